/*
 * Fetches the notice XML feed, turns each noticeContent element into a Notice and hands the sorted
 * list to a holder. The constructor fills in the feed URL and starts the inherited doAPI. The SAX
 * callbacks then fill notice_ from stringBuilder_, and endAPI delivers the result. A notice joins
 * the list only when its publish time, URL and last-modified date are all set; any parse failure
 * on the way discards it by nulling notice_.
 */
package dravivik.api;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import dravivik.R;
import dravivik.ShufooAspApp;
import dravivik.entities.Notice;
import dravivik.logic.NoticeLogic;

/**
 * お知らせapiにアクセスするためのクラスです。
 */
public class APINotice extends APIBase
{
    Notice notice_ = null;
    APINoticeHolder holder_ = null;
    List<Notice> noticeList_ = new ArrayList<>();

    public APINotice(APINoticeHolder holder)
    {
        super();
        holder_ = holder;
        try
        {
            // The string resource is a format filled with the host and app key; if the result is
            // not a valid URL, the exception is swallowed and the holder never hears back.
            String urlString = ShufooAspApp.getInstance()
                    .getString(R.string.oshirase_xml_url, "asp.flyerapp.example",
                            "YOUR_APP_KEY");
            doAPI(urlString);
        }
        catch (MalformedURLException e)
        {
        }
    }

    @Override
    protected void endAPI(Exception error)
    {
        if (holder_ != null)
        {
            // Sorts by Notice's natural ordering, even when error is non-null; with no holder
            // nothing is sorted or delivered.
            Collections.sort(noticeList_);
            holder_.noticeContentsDidLoad(error, noticeList_);
        }
    }

    /*
     * XmlHandler
     */

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes)
        throws SAXException
    {
        super.startElement(uri, localName, name, attributes);

        // The test calls endsWith on the literal, so it is true when localName equals it or is a
        // tail of it; this branch does not clear the text buffer.
        if ("noticeContent".endsWith(localName))
        {
            notice_ = new Notice();
        }
        else
        {
            // Clearing at each other element's start means the buffer holds just that element's
            // text when its end tag arrives.
            stringBuilder_.setLength(0);
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException
    {
        super.endElement(uri, localName, name);

        if ("noticeContent".endsWith(localName))
        {
            if (notice_ != null
                    && notice_.getPublishStartTime() != null
                    && notice_.getUrl() != null
                    && notice_.getLastModified() != null)
            {
                noticeList_.add(notice_);
            }
        }
        else if ("publishStartTime".endsWith(localName))
        {
            if (notice_ != null)
            {
                String publishStartTimeString = stringBuilder_.toString();

                // The text must match the slash-and-colon pattern exactly, or the whole notice is
                // dropped.
                SimpleDateFormat sdf =
                        new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPANESE);
                Date publishStartTime;
                try
                {
                    publishStartTime = sdf.parse(publishStartTimeString);
                    notice_.setPublishStartTime(publishStartTime);
                }
                catch (ParseException e)
                {
                    notice_ = null;
                }
            }
        }
        else if ("contentURI".endsWith(localName))
        {
            if (notice_ != null)
            {
                try
                {
                    String urlString = stringBuilder_.toString();
                    notice_.setUrl(urlString);
                    // The URL is set before the last-modified lookup; a malformed URL nulls
                    // notice_, and a null date keeps the notice out at the end check.
                    Date date = new NoticeLogic().getLastModified(new URL(urlString));
                    notice_.setLastModified(date);
                }
                catch (MalformedURLException e)
                {
                    notice_ = null;
                }
            }
        }

    }

    /**
     * 呼び出し元Activityにデータの読み込みを通知し、お知らせ一覧を渡すインターフェース
     */
    public interface APINoticeHolder
    {
        public void noticeContentsDidLoad(Exception error, List<Notice> noticeList);
    }

}
