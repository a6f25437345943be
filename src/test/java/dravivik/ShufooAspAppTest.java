package dravivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;

import dravivik.dao.DeviceIDDao;
import dravivik.dao.ShufooDBAccessor;
import dravivik.logic.LoginStatus;

@RunWith(RobolectricTestRunner.class)
public class ShufooAspAppTest {

    @Test
    public void theAppStartsWithEverythingInitialised() throws Exception {
        // the manifest's Application is the one both the app and the viewer see
        assertTrue(RuntimeEnvironment.getApplication() instanceof ShufooAspApp);
        assertSame(RuntimeEnvironment.getApplication(), ShufooAspApp.getInstance());
        assertSame(ShufooAspApp.getInstance(), viewer.chirashi.chirashiviewer.app.ShufooAspApp.getInstance());

        // login status reads the app's preferences: nobody is logged in yet
        assertFalse(LoginStatus.getInstance().isLoggedIn());

        // the database opens with its tables
        SQLiteDatabase db = ShufooDBAccessor.getWritableDatabase();
        assertTrue(db.isOpen());
        db.rawQuery("SELECT * FROM FavoriteTable", null).close();
        ShufooDBAccessor.release();

        // the SUID is the MD5 of the device id, the app class and the app id
        String deviceId = new DeviceIDDao().getDeviceId(ShufooAspApp.getInstance());
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(deviceId.getBytes())));
        assertEquals(md5 + "aspapp0peldeza", Common.getSUID(ShufooAspApp.getInstance()));
        assertEquals(md5, Common.getMd5id(ShufooAspApp.getInstance()));

        // the push channels the notifications are posted to exist
        NotificationManager notifications = ShufooAspApp.getInstance().getSystemService(NotificationManager.class);
        for (int channel : new int[] {R.string.channel_id_chirashi, R.string.channel_id_minichira,
                R.string.channel_id_shop_oshirase, R.string.channel_id_all_oshirase}) {
            assertNotNull(notifications.getNotificationChannel(ShufooAspApp.getInstance().getString(channel)));
        }
    }
}
