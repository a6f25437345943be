/*
 * Robolectric tests of the app's storage rules: favourite shops in the database, push preferences
 * with their defaults and separate keys, and chirashi rows written in bulk and read back. Each
 * test starts with the favourites table emptied. The chirashi test clears its own table and
 * releases the database when done.
 */
package dravivik.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import dravivik.bean.ChirashiTableBean;
import dravivik.bean.FavoriteTableBean;
import dravivik.entities.Chirashi;

@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {

    private Context context;

    @Before
    public void emptyFavourites() {
        // The application context that the push preference getters and setters take.
        context = RuntimeEnvironment.getApplication();
        // The table is emptied before each test so the counts and orders asserted below come only
        // from that test's own inserts.
        FavoriteShopDao.deleteAll();
    }

    /**
     * Collects shop ids in list order, so a whole ordering can be compared in one assertEquals.
     */
    private static List<String> ids(List<FavoriteTableBean> favourites) {
        List<String> ids = new ArrayList<>();
        for (FavoriteTableBean favourite : favourites) {
            ids.add(favourite.getShopId());
        }
        return ids;
    }

    @Test
    public void favouritesGoLastAndListNewestFirst() {
        // Each insert takes shop id, name and address in that order, as the name and address read
        // back for shop 200 show.
        FavoriteShopDao.insert(new String[] {"100", "ピアモール南店", "渋谷区1-1"});
        FavoriteShopDao.insert(new String[] {"200", "ピアモール北店", "渋谷区2-2"});
        FavoriteShopDao.insert(new String[] {"300", "ピアモール東店", "渋谷区3-3"});

        // These are two orders of the same three rows: the index-descending list puts the last
        // insert first, while the android-id list keeps insertion order.
        assertEquals(List.of("300", "200", "100"), ids(FavoriteShopDao.getListOrderByIndexDesc()));
        assertEquals(List.of("100", "200", "300"), FavoriteShopDao.getFavoriteShopIDsOrderByAndroidId());
        assertEquals(3, FavoriteShopDao.count());

        FavoriteTableBean north = FavoriteShopDao.getList("200").get(0);
        assertEquals("ピアモール北店", north.getShopName());
        assertEquals("渋谷区2-2", north.getAddress());
        assertTrue(FavoriteShopDao.isRegistered("200"));

        FavoriteShopDao.delete("200");
        assertFalse(FavoriteShopDao.isRegistered("200"));
        assertTrue(FavoriteShopDao.getList("200").isEmpty());
        // a new favourite still goes after the highest index
        FavoriteShopDao.insert(new String[] {"400", "ピアモール西店", "渋谷区4-4"});
        assertEquals("400", FavoriteShopDao.getListOrderByIndexDesc().get(0).getShopId());
    }

    @Test
    public void pushPreferencesReadTheirDefaultsAndTheirOwnKeys() {
        // With nothing stored, the code-conversion getter returns "-1" while the plain notice
        // getter returns "1", so the two read the same setting differently.
        assertEquals("1", PushDeliveryDao.getNoticeConfig(context));
        assertEquals("-1", PushDeliveryDao.getNoticeConfigForCodeConversion(context));
        assertEquals("0", PushDeliveryDao.getPushPostingMode(context));

        PushDeliveryDao.setShopOshiraseConfig(context, "0", PushDeliveryDao.DELIVERY_TYPE_2);
        // The config is kept per delivery type: setting type 2 to "0" leaves type 1 at its default
        // "1".
        assertEquals("0", PushDeliveryDao.getShopOshiraseConfig(context, PushDeliveryDao.DELIVERY_TYPE_2));
        assertEquals("1", PushDeliveryDao.getShopOshiraseConfig(context, PushDeliveryDao.DELIVERY_TYPE_1));

        PushDeliveryDao.setPushPostingMode(context, "1");
        assertEquals("1", PushDeliveryDao.getPushPostingMode(context));
        PushDeliveryDao.setNoticeConfig(context, "0");
        // Once a value is set, the code-conversion getter gives back the stored "0" instead of its
        // "-1" default.
        assertEquals("0", PushDeliveryDao.getNoticeConfigForCodeConversion(context));
    }

    private static ChirashiTableBean chirashi(String id, String displayPeriod) {
        // Only id, show permit and display period are set; each row's period must come back with
        // its own id.
        ChirashiTableBean bean = new ChirashiTableBean();
        bean.setId(id);
        bean.setTimeShowPermit(1);
        bean.setPublishDisplayTime(displayPeriod);
        return bean;
    }

    @Test
    public void bulkInsertedChirashisAreStoredEachWithItsOwnDisplayPeriod() {
        // Clearing the table means the query below sees only the two rows inserted here.
        ShufooDBAccessor.clearChirashis();
        Chirashi.bulkInsert(new ArrayList<>(List.of(chirashi("c1", "06/01 〜 06/07"), chirashi("c2", "06/08 〜 06/14"))));

        List<String> stored = new ArrayList<>();
        // ORDER BY id_ fixes the row order the final assertion expects, and try-with-resources
        // closes the cursor before the database is released.
        try (Cursor cursor = ShufooDBAccessor.getReadableDatabase().rawQuery("SELECT * FROM ChirashiTable ORDER BY id_", null)) {
            while (cursor.moveToNext()) {
                // Rows are read back through the entity's own cursor mapping, so the check covers
                // both the write and the read of the period column.
                Chirashi row = Chirashi.createChirashi(cursor);
                stored.add(row.id_ + " " + row.publishDisplayTime_);
            }
        }
        ShufooDBAccessor.release();
        assertEquals(List.of("c1 06/01 〜 06/07", "c2 06/08 〜 06/14"), stored);
    }
}
