package dravivik;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import dravivik.constants.CommonExConstants;
import dravivik.constants.Constants;
import dravivik.dao.DeviceIDDao;

/**
 * アプリ共通で使用するメソッド。プログレスダイアログはビューアのCommonのもの。
 */
public class Common extends viewer.chirashi.chirashiviewer.util.Common {

    /**
     * 端末IDのMD5（16進32桁）
     */
    public static String getMd5id(Context context) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(new DeviceIDDao().getDeviceId(context).getBytes());
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * SUID：端末IDのMD5 + APP_CLASS + APP_ID。MD5が取れないときは0を32桁。
     */
    public static String getSUID(Context context) {
        String md5;
        try {
            md5 = getMd5id(context);
        } catch (NoSuchAlgorithmException e) {
            md5 = "00000000000000000000000000000000";
        }
        return String.format(Constants.SUID_FORMAT, md5, CommonExConstants.APP_ID);
    }

    /**
     * ChirashiTableに保存する検索種別
     */
    public static int changeSearchType(int searchType) {
        return searchType;
    }

    /**
     * 期間表示の「から」
     */
    public static String kara() {
        return "～";
    }
}
