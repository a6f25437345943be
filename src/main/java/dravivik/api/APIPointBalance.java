/*
 * Posts the logged-in user's cooperation ID to the balance endpoint and parses the XML reply for
 * the cooperation ID and point balance. The constructor sends the request at once. onResponse,
 * called by the base class, walks the body with a pull parser and passes whatever it found, with
 * any error, to the holder. The same two strings serve as the POST key and as the tag names read
 * from the reply.
 */
package dravivik.api;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import dravivik.logic.LoginStatus;

public class APIPointBalance extends APIBaseV3
{
    private String CO_ID = "cooperation_id";
    private String POINT = "point";

    private APIPointBalanceHolder mHolder;

    private String mCoid;
    private String mPoint;

    public APIPointBalance(APIPointBalanceHolder holder)
    {
        super();
        mHolder = holder;

        // The request starts during construction, so the holder must be supplied here.
        sendPostRequest();
    }

    private void sendPostRequest()
    {
        String urlString =
                "https://asp.flyerapp.example/t/aspapp/v3/YOUR_APP_KEY/logic/balance.php";
        ArrayList<BasicNameValuePair> postData = new ArrayList<>();
        postData.add(new BasicNameValuePair(
                CO_ID, LoginStatus.getInstance()
                .getCooperationId()));
        try
        {
            // If doAPI throws MalformedURLException, it is ignored and this method makes no holder
            // call.
            doAPI(urlString, postData, 20 * 1000);
        }
        catch (MalformedURLException e)
        {
        }
    }

    @Override
    protected void onResponse(Exception error, String body)
    {
        if (error == null)
        {
            XmlPullParserFactory factory = null;
            try
            {
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xparser = factory.newPullParser();
                xparser.setInput(new StringReader(body));
                int eventType = xparser.getEventType();
                // stag holds the most recently opened tag; END_TAG clears it so that text between
                // elements is not stored as a value.
                String stag = "";
                while (eventType != XmlPullParser.END_DOCUMENT)
                {
                    switch (eventType)
                    {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            stag = xparser.getName();
                            break;
                        case XmlPullParser.TEXT:
                            // If a tag repeats or its text comes in several TEXT events, the last
                            // one wins.
                            if (CO_ID.equals(stag))
                            {
                                mCoid = xparser.getText();
                                break;
                            }

                            if (POINT.equals(stag))
                            {
                                mPoint = xparser.getText();
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            stag = "";
                            break;
                    }
                    eventType = xparser.next();
                }
            }
            catch (IOException e)
            {
                error = e;
                e.printStackTrace();
            }
            catch (XmlPullParserException e)
            {
                error = e;
                e.printStackTrace();
            }
            // After a parse error the holder still gets the values read before it, along with the
            // error.
            if (mHolder != null)
            {
                mHolder.endAPITPoint(error, mCoid, mPoint);
            }
        }
        else
        {
            // coid and point are whatever an earlier parse left, or null if there was none.
            if (mHolder != null)
            {
                mHolder.endAPITPoint(error, mCoid, mPoint);
            }
        }
    }

    /**
     * 呼び出し元Activityにデータの読み込みを通知し、連携IDとポイント残高を渡すインターフェース
     */
    public interface APIPointBalanceHolder
    {
        public void endAPITPoint(Exception error, String coid, String point);
    }

}
