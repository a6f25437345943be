/*
 * Tests two rules of the positioning SDK. The first is that the upload queue's dump returns an
 * oversized batch on its own, so the queue still drains. The second is that a downloader refuses a
 * second request until its first has posted a result, and that a failed result frees it too.
 * Results come back as messages on a main-looper Handler, and the test thread polls them with
 * PositioningHost.await.
 */
package jp.co.draratro.ips.ippf.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.Handler;
import android.os.Looper;

import com.peldeza.ipff.plugin.PositioningHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Rules the positioning jobs rest on: the uploader's unsent-data dump and the downloader's busy state. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    @Test
    public void aBatchOverTheDumpLimitIsDumpedAloneSoTheQueueEmpties() {
        // Batches come back in the order they were added: 4000 records first, then one record.
        DataUploader.UploadingDataQueue queue = new DataUploader.UploadingDataQueue();
        queue.add(DataUploader.UploadingData.UNSENT_SEQ, new byte[DataUploader.MEASURED_DATA_SIZE * 4000]);
        queue.add(DataUploader.UploadingData.UNSENT_SEQ, new byte[DataUploader.MEASURED_DATA_SIZE]);
        // 4000 records of MEASURED_DATA_SIZE bytes come to 96000, more than the 86400 passed to
        // dump, yet the batch is returned whole and by itself.
        assertEquals(96000, queue.dump(86400).length);
        assertEquals(24, queue.dump(86400).length);
        // Both batches have been taken, so the empty queue answers null.
        assertNull(queue.dump(86400));
    }

    @Test
    public void aDownloaderIsBusyFromItsRequestUntilItsResultEvenAFailedOne() throws Exception {
        PositioningHost.server();
        List<IppfLib.DownloadResultMsg> results = new ArrayList<>();
        // The Handler takes each result from msg.obj on the main looper, and the test reads the
        // list once await has let that looper run.
        FileDownloader downloader = new FileDownloader(new Handler(Looper.getMainLooper(), msg -> results.add((IppfLib.DownloadResultMsg) msg.obj)));
        String url = new IppfLib.ConfigBuilder().build().apiServerUrl + "/accounts/a0c1e2f3a4b5c6d7e8f90a1b2c3d4e5f/beacon2maplist";

        downloader.requestDownload(1, null, url, null, null, null, null, false);
        // The first request has not reported a result yet, so this second request is refused at
        // once and never posts a message.
        assertThrows(IllegalStateException.class, () -> downloader.requestDownload(1, null, url, null, null, null, null, false));
        PositioningHost.await("refused download", () -> results.size() == 1);
        // The first request's only message carries ERROR_PERMISSION.
        assertEquals(FileDownloader.ERROR_PERMISSION, results.get(0).result);

        // a URL of another scheme fails as a bad parameter and leaves the downloader free
        downloader.requestDownload(1, null, "ftp://127.0.0.1/beacon2maplist", null, null, null, null, false);
        PositioningHost.await("failed download", () -> results.size() == 2);
        assertEquals(FileDownloader.ERROR_INVALID_PARAM, results.get(1).result);
        // This call does not throw and it yields a third result, which shows the failed ftp
        // request freed the downloader.
        downloader.requestDownload(1, null, url, null, null, null, null, false);
        PositioningHost.await("next download", () -> results.size() == 3);
    }
}
