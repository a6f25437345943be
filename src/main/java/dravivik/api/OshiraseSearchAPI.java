/*
 * Requests the app's notice list from the ASP endpoint as XML and turns it into OshiraseBean
 * objects through SAX callbacks. oshiraseSearchRequest resets the per-request state, builds the
 * query URL and hands it to doAPI. startElement and endElement then fill one bean per oshirase
 * element, using a base URL that has to appear in the response before the notices it applies to.
 * endAPI can store the server's Date header, then delivers the list through callBack. If doAPI
 * throws, the catch calls callBack directly with a null list.
 */
package dravivik.api;

import android.content.Context;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import dravivik.Common;
import dravivik.bean.OshiraseBean;
import dravivik.constants.Constants;
import dravivik.manager.TopBadgeManager;

/**
 * APIクラス：お知らせ検索
 */
public class OshiraseSearchAPI extends APIBase {
    // APIパラメータ
    private static final String PARAM_UPDATES = "&updates=%s";
    /**
     * Only one of the two query parameters is ever appended, and each carries a %s that
     * String.format fills in oshiraseSearchRequest.
     */
    private static final String PARAM_COOPERATION_ID = "&cooperationId=%s";

    // APIレスポンスパラメータ名
    private static final String OSHIRASE = "oshirase";
    private static final String BASE_URL = "baseUrl";
    private static final String TITLE = "title";
    private static final String IMAGE = "image";
    private static final String LINK_URL = "linkUrl";
    private static final String BODY = "body";
    private static final String START_TIME = "startTime";
    private static final String END_TIME = "endTime";
    private static final String CONTENT_ID = "contentId";
    private static final String PUSH_MSG = "pushMsg";
    private static final String OSHIRASE_TYPE = "oshirase_type";
    private static final String COUNT = "count";
    private static final String ERROR_MESSAGE = "errorMessage";
    /**
     * When the count element's text equals this, callBack hands the listener null instead of the
     * parsed list.
     */
    private static final String COUNT_ZERO = "0";

    /**
     * Created fresh for each request; endElement appends a bean each time an oshirase element
     * closes, and endAPI delivers the list.
     */
    private ArrayList<OshiraseBean> mOshiraseBeanList;
    /**
     * Bean currently being filled; it is replaced at each oshirase start tag, and the field
     * setters in endElement write into it.
     */
    private OshiraseBean mOshiraseBean;

    private String mCount;
    /**
     * Text of the most recently closed baseUrl element; it is copied into each new bean and
     * prefixed to image paths, so it only reaches oshirase elements that come after it in the
     * response.
     */
    private String mBaseUrl;
    private int mDpi;
    private Context mContext;

    private OshiraseSearchAPIPostHolder mOshiraseSearchAPIPostHolder;
    /**
     * When true, endAPI stores the response Date header through TopBadgeManager before calling
     * back.
     */
    private boolean mShouldSaveSaverTime;

    public interface OshiraseSearchAPIPostHolder {
        void endOshiraseSearchAPI(ArrayList<OshiraseBean> oshiraseBeans, Exception e);
    }

    public void oshiraseSearchRequest(Context context, OshiraseSearchAPIPostHolder oshiraseSearchAPIPostHolder, String cooperationId, String updates, int dpi, boolean shouldSaveSaverTime)  throws Exception {
        this.mContext = context;
        this.mOshiraseSearchAPIPostHolder = oshiraseSearchAPIPostHolder;
        mOshiraseBeanList = new ArrayList<OshiraseBean>();
        mDpi = dpi;
        mShouldSaveSaverTime = shouldSaveSaverTime;

        StringBuilder urlBuilder = new StringBuilder("https://asp.vendor.example/t/aspapp/api/appAllOshirase.php?aspappKey=YOUR_ASP_APP_KEY&responseFormat=xml");

        String url;
        // A non-empty cooperationId takes priority over updates; the ID is URL-encoded as UTF-8,
        // while updates is inserted unchanged.
        if(!TextUtils.isEmpty(cooperationId)){
            urlBuilder.append(PARAM_COOPERATION_ID);
            url = String.format(urlBuilder.toString(), URLEncoder.encode(cooperationId, "UTF-8"));
        }else if(!TextUtils.isEmpty(updates)){
            urlBuilder.append(PARAM_UPDATES);
            url = String.format(urlBuilder.toString(), updates);
        }else{
            url = urlBuilder.toString();
        }
        try {
            this.doAPI(url);
        }catch (Exception e){
            e.printStackTrace();
            callBack(null,e);
        }

    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        // Each oshirase start tag begins a new bean that inherits the base URL seen so far.
        if(OSHIRASE.equals(localName)){
            mOshiraseBean = new OshiraseBean();
            mOshiraseBean.setBaseUrl(mBaseUrl);
        }
        // The shared buffer is cleared at every start tag, so an end tag reads only the text
        // collected since the most recent start tag.
        stringBuilder_.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        if(BASE_URL.equals(localName)){
            mBaseUrl = stringBuilder_.toString();
        }else if(COUNT.equals(localName)){
            mCount = stringBuilder_.toString();
        }else if(TITLE.equals(localName)){
            mOshiraseBean.setTitle(stringBuilder_.toString());
        }else if(IMAGE.equals(localName)){
            // The image stays an empty string unless both the base URL and the path are non-empty;
            // in that case they are joined and passed with the density value to
            // Common.thumbSwitch.
            String url = "";
            if (!TextUtils.isEmpty(mBaseUrl) && !TextUtils.isEmpty(stringBuilder_.toString())) {
                url = new StringBuilder(mBaseUrl).append(stringBuilder_.toString()).toString();
                url = Common.thumbSwitch(mContext, url, mDpi);
            }
            mOshiraseBean.setImage(url);
        }else if(LINK_URL.equals(localName)){
            mOshiraseBean.setLinkUrl(stringBuilder_.toString());
        }else if(BODY.equals(localName)){
            mOshiraseBean.setBody(stringBuilder_.toString());
        }else if(PUSH_MSG.equals(localName)){
            mOshiraseBean.setPushMsg(stringBuilder_.toString());
        }else if(START_TIME.equals(localName)){
            // Keeps the first ten characters, parses them with the java.util.Date string
            // constructor and rewrites them as yyyy/MM/dd; the text needs at least ten characters
            // or substring throws.
            String old_dateStr = stringBuilder_.toString().substring(0,10);
            mOshiraseBean.setStartTime(new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE).format(new Date(old_dateStr)));
        }else if(END_TIME.equals(localName)){
            String old_dateStr = stringBuilder_.toString().substring(0,10);
            mOshiraseBean.setEndTime(new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE).format(new Date(old_dateStr)));
        }else if(CONTENT_ID.equals(localName)){
            mOshiraseBean.setContentId(stringBuilder_.toString());
        }else if(OSHIRASE_TYPE.equals(localName)){
            mOshiraseBean.setOshiraseType(stringBuilder_.toString());
        }else if(ERROR_MESSAGE.equals(localName)){
            mOshiraseBean.setErrorMessage(stringBuilder_.toString());
        }
        // This check sits outside the chain above, so the finished bean is added to the list as
        // soon as its own element closes.
        if(OSHIRASE.equals(localName)){
            mOshiraseBeanList.add(mOshiraseBean);
        }
    }

    /**
     * Nothing happens without a listener; a count of "0" turns the list into null while the
     * exception is still passed along.
     */
    private void callBack(ArrayList<OshiraseBean> oshiraseBeans, Exception e) {
        if (mOshiraseSearchAPIPostHolder != null) {
            if (COUNT_ZERO.equals(mCount)) {
                oshiraseBeans = null;
            }
            mOshiraseSearchAPIPostHolder.endOshiraseSearchAPI(oshiraseBeans, e);
        }
    }

    @Override
    protected void endAPI(Exception exception) {
        // Only the first value of the Date header is saved, and the list is delivered afterwards
        // whether or not it was saved.
        if (mShouldSaveSaverTime && headerFields_ != null) {
            TopBadgeManager.saveAllOshiraseDateOnApiDate(headerFields_.get(Constants.API_RES_HEADER_DATE).get(0));
        }
        callBack(mOshiraseBeanList, exception);
    }

}
