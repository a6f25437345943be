/*
 * Geocodes an address: start puts the encoded search key into a request URL, and the SAX callbacks
 * turn each result element of the XML reply into a MapSearchAddressBean. Each bean holds a
 * formatted address, a JP short name, a latitude and a longitude. mSectionType records which
 * tracked element opened last, so endElement knows which field each piece of text belongs to. When
 * the request ends, endAPI clears the busy flag and hands the list and any error to the
 * ShopInfoListActivity.
 */
package dravivik.api;

import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import dravivik.ShopInfoListActivity;
import dravivik.bean.MapSearchAddressBean;
import dravivik.util.Logger;

public class APIGetAddress extends APIBase
{
    private static final int GEOCODE_SECTION_TYPE_STATUS = 0;
    private static final int GEOCODE_SECTION_TYPE_RESULT = 1;
    private static final int GEOCODE_SECTION_TYPE_LOCATION = 2;
    private static final int GEOCODE_SECTION_TYPE_VIEWPORT = 3;
    private static final int GEOCODE_SECTION_TYPE_BOUNDS = 4;

    private ShopInfoListActivity mShopInfoListActivity;
    /**
     * Set in startElement and read in endElement; it stays at its last value until another tracked
     * element opens.
     */
    private int mSectionType;
    private boolean mCanceled;

    private ArrayList<MapSearchAddressBean> mMapSearchAddressBeanList;
    private MapSearchAddressBean mMapSearchAddressBean;

    private String mAddress;
    private String mShortName;
    private String mLat;
    private String mLng;
    private String mStatus;

    private String mSearchKeyAddress;
    /**
     * True while a request runs; start ignores calls until endAPI clears it.
     */
    private boolean mDownloading;

    public APIGetAddress(ShopInfoListActivity shopInfoListActivity)
    {
        mShopInfoListActivity = shopInfoListActivity;
        mDownloading = false;
    }

    /**
     * Stores the key before starting; calling start alone reuses the last stored key.
     */
    public void getAddressData(String searchKeyAddress) throws MalformedURLException
    {
        mSearchKeyAddress = searchKeyAddress;
        start();
    }

    public void start() throws MalformedURLException
    {
        if (mDownloading)
        {
            return;
        }
        mDownloading = true;

        String urlStr = "https://asp.flyer-service.example/t/googlemapsapi/geocoding.php?id=YOUR_APP_ID&format=xml&address="
                + "%s";
        // The key is URL-encoded with the platform default charset and then placed at the %s slot.
        String urlFormed = String.format(urlStr, URLEncoder.encode(mSearchKeyAddress));
        doAPI(urlFormed);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        if (mCanceled)
        {
            Logger.debug("thread interrupted:" + Thread.currentThread());
            Thread.interrupted();
        }
        if (Flier.STATUS.equals(localName))
        {
            mSectionType = GEOCODE_SECTION_TYPE_STATUS;
            // The list is created only when a status element opens, so a reply without one passes
            // null to endAPI.
            mMapSearchAddressBeanList = new ArrayList<MapSearchAddressBean>();
        }
        else if (Flier.RESULT.equals(localName))
        {
            mSectionType = GEOCODE_SECTION_TYPE_RESULT;
            // Each result gets its own bean, which is added to the list when the result closes.
            mMapSearchAddressBean = new MapSearchAddressBean();
            mAddress = null;
            mShortName = null;
            mLat = null;
            mLng = null;
        }
        else if (Flier.LOCATION.equals(localName))
        {
            mSectionType = GEOCODE_SECTION_TYPE_LOCATION;
        }
        else if (Flier.VIEWPORT.equals(localName))
        {
            // Lat and lng that close while viewport or bounds is the current section match no
            // branch below, so they cannot replace the location's coordinates.
            mSectionType = GEOCODE_SECTION_TYPE_VIEWPORT;
        }
        else if (Flier.BOUNDS.equals(localName))
        {
            mSectionType = GEOCODE_SECTION_TYPE_BOUNDS;
        }
        stringBuilder_.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
        if (mCanceled)
        {
            Thread.interrupted();
        }
        if (GEOCODE_SECTION_TYPE_STATUS == mSectionType)
        {
            if (Flier.STATUS.equals(localName))
            {
                mStatus = stringBuilder_.toString();
            }
        }
        else if (GEOCODE_SECTION_TYPE_RESULT == mSectionType)
        {
            if (Flier.RESULT_ADDRESS.equals(localName))
            {
                mAddress = stringBuilder_.toString();
            }
            else if (Flier.RESULT_SHORT_NAME_JP.equals(localName))
            {
                // Only a short_name whose text is exactly JP is kept; any other short_name leaves
                // mShortName unchanged.
                if (stringBuilder_.toString().equals("JP"))
                {
                    mShortName = stringBuilder_.toString();
                }
            }
        }
        else if (GEOCODE_SECTION_TYPE_LOCATION == mSectionType)
        {
            if (Flier.RESULT_LAT.equals(localName))
            {
                mLat = stringBuilder_.toString();
            }
            else if (Flier.RESULT_LNG.equals(localName))
            {
                mLng = stringBuilder_.toString();
            }
        }
        // Fields are cleared when each result opens, so a result that lacks one passes null.
        if (Flier.RESULT.equals(localName))
        {
            mMapSearchAddressBean.setAddress(mAddress);
            mMapSearchAddressBean.setShortName(mShortName);
            mMapSearchAddressBean.setLat(mLat);
            mMapSearchAddressBean.setLng(mLng);
            mMapSearchAddressBeanList.add(mMapSearchAddressBean);
        }
    }

    @Override
    protected void endAPI(Exception e)
    {
        // The busy flag is cleared before the callback, so the activity can start a new search
        // from it; mCanceled is set afterwards, so isHalt reports true after any finished request.
        mDownloading = false;
        if (null != mShopInfoListActivity)
        {
            mShopInfoListActivity.endGetAddressAPI(mMapSearchAddressBeanList, e);
        }
        mCanceled = true;
    }

    /**
     * Sets the flag that the parse callbacks check.
     */
    public void halt()
    {
        mCanceled = true;
    }

    public boolean isHalt()
    {
        return mCanceled;
    }

    /**
     * Element names compared with localName in the parse callbacks.
     */
    private interface Flier
    {
        String STATUS = "status";
        String RESULT = "result";
        String RESULT_ADDRESS = "formatted_address";
        String RESULT_SHORT_NAME_JP = "short_name";
        String RESULT_GEOMETRY = "geometry";
        String RESULT_LOCATION = "location";
        String LOCATION = "location";
        String RESULT_LAT = "lat";
        String RESULT_LNG = "lng";
        String VIEWPORT = "viewport";
        String BOUNDS = "bounds";
    }
}
