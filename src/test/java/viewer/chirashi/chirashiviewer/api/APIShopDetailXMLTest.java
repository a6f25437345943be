/*
 * Runs APIShopDetailXML under Robolectric against the flyer host's served shop-detail XML and
 * checks the shops and flyers it hands to its callback. Each of the callback's three arguments
 * goes into its own list. The test waits until the error list has an entry, because every callback
 * call adds one, whether it is null or not. A null first error marks success. The first call's
 * shop list and flyer list are then read by position.
 */
package viewer.chirashi.chirashiviewer.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import viewer.chirashi.chirashiviewer.activity.FlyerHost;
import viewer.chirashi.chirashiviewer.model.ChirashiTableBean;
import viewer.chirashi.chirashiviewer.model.ShopTableBean;

@RunWith(RobolectricTestRunner.class)
public class APIShopDetailXMLTest {

    @Test
    public void eachShopAndItsFlyersComeOutOfTheDetailXml() throws Exception {
        // These are lists rather than plain variables so that the lambda can record each callback
        // call; only the first call, at index 0, is checked.
        List<ArrayList<ChirashiTableBean>> chirashis = new ArrayList<>();
        List<ArrayList<ShopTableBean>> shops = new ArrayList<>();
        List<Exception> errors = new ArrayList<>();
        new APIShopDetailXML(RuntimeEnvironment.getApplication(), (chirashiList, shopList, e) -> {
            chirashis.add(chirashiList);
            shops.add(shopList);
            errors.add(e);
        }, 0, "200", null).start(FlyerHost.server().base() + "/shops/%s/detail.xml");
        FlyerHost.await("detail XML", () -> !errors.isEmpty());
        assertNull(errors.get(0));

        // two shops, each with the fields of its own section
        ShopTableBean north = shops.get(0).get(0);
        ShopTableBean second = shops.get(0).get(1);
        assertEquals("200", north.getId());
        assertEquals("ピアモール北店", north.getName());
        // The shop index and company id come back as ints, while the id, zip code and latitude
        // stay strings.
        assertEquals(200, north.getShopIndex());
        assertEquals(10, north.getCompanyId());
        assertEquals("150-0001", north.getZipCode());
        assertEquals("35.6700", north.getLat());
        assertEquals("201", second.getId());
        assertEquals(2, shops.get(0).size());

        // each flyer carries its shop's id and coupon, and its ticker and time flags as numbers
        ChirashiTableBean coupon = chirashis.get(0).get(0);
        ChirashiTableBean plain = chirashis.get(0).get(1);
        assertEquals("2001", coupon.getId());
        assertEquals("200", coupon.getShopId());
        assertEquals(1, coupon.getCoupon());
        assertEquals(3, coupon.getTicker());
        assertEquals(1, coupon.getTimeShowPermit());
        assertEquals("2002", plain.getId());
        assertEquals("201", plain.getShopId());
        assertEquals(0, plain.getCoupon());
        // only the first flyer of the listing's first shop is marked as the group's first shop
        assertEquals(1, coupon.getGroupIdFirstShop());
        assertEquals(0, plain.getGroupIdFirstShop());
    }
}
