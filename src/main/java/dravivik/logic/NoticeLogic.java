/*
 * Decides whether the notice to show has changed. checkNoticeUpdate stores the context and holder,
 * then either reports no notice at once when the no-service flag is set, or creates an APINotice
 * with this object as holder. noticeContentsDidLoad then reads the server time and picks the first
 * notice already published. It compares that notice with the stored one, saves or deletes as
 * needed, and reports the result to the holder. The context and holder fields carry state between
 * the two calls, so starting a new check replaces them.
 */
package dravivik.logic;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.List;

import dravivik.api.APINotice;
import dravivik.dao.NoticeDao;
import dravivik.entities.Notice;
import dravivik.util.AndroidUtil;
import dravivik.util.HttpUtil;

public class NoticeLogic implements APINotice.APINoticeHolder {

    private NoticeDao noticeDao;
    Context context;
    NoticeUpdateHolder holder;

    public NoticeLogic() {
        noticeDao = new NoticeDao();
    }

    public Notice getNotice(Context context) {
        return noticeDao.getNotice(context);
    }

    public void updateNotice(Context context, Notice notice) {
        noticeDao.updateNotice(context, notice);
    }

    public void deleteNotice(Context context) {
        noticeDao.deleteNotice(context);
    }

    public Date getLastModified(URL url) {
        try {
            URLConnection connection = url.openConnection();
            // URLConnection returns 0 when the header is absent, giving the 1970 epoch rather than
            // null; null comes only from an IOException.
            long timestamp = connection.getLastModified();
            Date date = new Date(timestamp);
            return date;
        } catch (IOException e) {
            // 取得できない場合はnullを返す
        }
        return null;
    }

    public void checkNoticeUpdate(Context context, NoticeUpdateHolder holder) {
        this.context = context;
        this.holder = holder;

        if (AndroidUtil.getNoServiceFlag(context) == true) {
            holder.noticeDidUpload(null, false, (Notice) null);
        } else {
            // APINotice is given this object as its holder, whose callback is
            // noticeContentsDidLoad.
            new APINotice(this);
        }
    }

    @Override
    public void noticeContentsDidLoad(Exception e, List<Notice> notices) {

        Date timeStamp = null;
        try {
            timeStamp = HttpUtil.getServerTime(context);
        } catch (IOException e1) {
            Log.w("Shufoo", "サーバ時刻読み取りエラー", e1);
        } catch (Exception e1) {
            Log.w("Shufoo", "サーバ時刻取得エラー", e1);
        }

        // Without server time no notice can be judged published, so the stored notice is deleted
        // and no update is reported, even if the API call succeeded.
        if (timeStamp == null) {
            deleteNotice(context);
            holder.noticeDidUpload(e, false, (Notice) null);
            return;
        }

        if (e != null) {
            deleteNotice(context);
            holder.noticeDidUpload(e, false, (Notice) null);
            return;
        }

        boolean updated = false;
        Notice currentNotice = getNotice(context);
        Notice notice = null;
        // 掲載開始済みの最初のお知らせを探す
        for (Notice aNotice : notices) {
            // Takes the first entry in list order whose start is strictly before server time;
            // later entries are not examined.
            if (aNotice.getPublishStartTime().getTime() < timeStamp.getTime()) {
                notice = aNotice;
                break;
            }
        }

        // Nothing published deletes the stored notice. With no stored notice, or any difference in
        // URL, last-modified or start time, the new notice is saved and reported as updated.
        // Identical values keep the stored object and report no update.
        if (notice == null) {
            deleteNotice(context);
            updated = false;
            notice = null;
        } else if (currentNotice == null) {
            updateNotice(context, notice);
            updated = true;
        } else if (!(currentNotice.getUrl().equals(notice.getUrl()) &&
                currentNotice.getLastModified().equals(notice.getLastModified()) &&
                currentNotice.getPublishStartTime().equals(notice.getPublishStartTime()))) {
            updateNotice(context, notice);
            updated = true;
        } else {
            updated = false;
            notice = currentNotice;
        }

        holder.noticeDidUpload(null, updated, notice);
    }


    /**
     * Receives the error, whether the notice changed, and the notice to show, or null.
     */
    public interface NoticeUpdateHolder {
        public void noticeDidUpload(Exception e, boolean updated, Notice notice);
    }


}
