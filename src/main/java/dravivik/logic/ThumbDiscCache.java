/*
 * Stores thumbnails as PNG files in the inherited rcache directory, keyed by URL with every slash
 * replaced by an underscore. A read returns a bitmap only while the inherited hourly time check
 * passes; a failed check also deletes the directory.
 */
package dravivik.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import dravivik.util.Logger;

public class ThumbDiscCache extends DiscCache {
    public ThumbDiscCache(Context cont) {
        super(cont);
    }

    public void saveCache(String url, Bitmap thumb) {
        if (thumb == null) {
            return;
        }

        //ファイル名モジュール
        /*
         * ファイル名をhttpから始まるurlにするとNGなので
         * ／_をつけてつかえるようにする
         */

        String fileName = url.replaceAll("/", "_");

        //保存したいアイコンの場所（ファイル名）
        File fileData = new File(tmpDir.getAbsolutePath() + "/" + fileName);

        //ファイル書き込みモジュール
        /*
         * tmpDirがない場合は作成する
         */
        FileOutputStream fos = null;

        // Recreated here because clearCache deletes the directory itself.
        if (!tmpDir.exists()) {
            tmpDir.mkdir();
        }

        // Existing files are never overwritten, so a changed image at the same URL keeps the old
        // file until the cache is cleared.
        if (!fileData.exists()) {
            //もしこのキャッシュ（ファイル）が存在しなければ

            try {
                fos = new FileOutputStream(fileData);
                // PNG is lossless, so compress ignores the quality argument 0.
                thumb.compress(Bitmap.CompressFormat.PNG, 0, fos);
            } catch (IOException e) {
                // 書き込めない場合は保存しない
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        // クローズ失敗は無視する
                    }
                }
            }
        }
    }

    public Bitmap getCache(String url) {
        Bitmap b = null;
        // Checked first: an expired hour wipes the directory and returns null without looking for
        // the file.
        if (checkEnabledTime()) {
            String fileName = url.replaceAll("/", "_");

            File fileData = new File(tmpDir.getAbsolutePath() + "/" + fileName);

            //もしファイルが存在すれば
            if (fileData.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(fileData);
                    // decodeStream returns null for undecodable data, so a corrupt file reads like
                    // a miss.
                    Bitmap bitmap = BitmapFactory.decodeStream(fis);
                    b = bitmap;
                } catch (IOException e) {
                    // 読み込めない場合はキャッシュなし
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            // クローズ失敗は無視する
                        }
                    }
                }
            }
        }

        Logger.debug("ThumbDiscCache() : getCache() : " + (b != null));

        return b;
    }
}
