/*
 * Base for XML APIs. doAPI fetches a URL on AsyncTask's thread pool, reads the body as Shift_JIS
 * and runs a SAX parse with the subclass itself as handler. startDocument and characters collect
 * element text into stringBuilder_, which subclasses read and reset in their own element
 * callbacks. When the background work ends, onPostExecute passes any exception to endAPI unless
 * mHalt is set. External entities resolve to empty input.
 */
package dravivik.api;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.RejectedExecutionException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import dravivik.util.HttpUtil;
import dravivik.util.Logger;

/**
 * XMLを返すAPIのベースクラス
 */
public abstract class APIParser extends DefaultHandler
{
    protected URL mUrl;
    protected StringBuilder stringBuilder_;
    protected boolean mHalt = false;

    /**
     * A bad URL throws before any task starts; if the executor rejects the task, the trace is
     * printed and endAPI is never called.
     */
    protected void doAPI(String urlString) throws MalformedURLException
    {
        Logger.debug("url:" + urlString);
        mUrl = new URL(urlString);
        AsyncAPI asyncApi = new AsyncAPI(this);
        try
        {
            asyncApi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (RejectedExecutionException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 読み込み完了時に呼ばれる
     *
     * @param error 読み込み中に発生したエラー
     */
    abstract protected void endAPI(Exception error);

    /*
     * XmlHandler
     */

    @Override
    public void startDocument() throws SAXException
    {
        super.startDocument();
        // A new buffer per document, so characters depends on startDocument having run first.
        stringBuilder_ = new StringBuilder();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        // SAX may split one element's text across several calls; the pieces accumulate here.
        stringBuilder_.append(ch, start, length);
    }

    /**
     * 外部エンティティは読み込まず、空の内容として扱う
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId)
    {
        return new InputSource(new StringReader(""));
    }

    private class AsyncAPI extends AsyncTask<Void, Void, Void>
    {
        private APIParser mAPIParser;
        private Exception mException;

        public AsyncAPI(APIParser apiParser)
        {
            mAPIParser = apiParser;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            Exception error = null;
            HttpURLConnection urlConnection = null;
            try
            {
                urlConnection = ApiClientUtil.getHttpURLConnection(mUrl);
                // Both the read and the connect timeout are 30 seconds.
                urlConnection.setReadTimeout(30 * 1000);
                urlConnection.setConnectTimeout(30 * 1000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("User-Agent", HttpUtil.getCustomUserAgent());
                urlConnection.connect();
                // A halt seen after connecting skips reading and parsing, and onPostExecute then
                // returns early as well.
                if (mHalt)
                {
                    return null;
                }
                BufferedReader reader =
                        new BufferedReader(
                                new InputStreamReader(
                                        urlConnection.getInputStream(),
                                        "Shift_JIS"));
                StringBuffer stringBuffer = new StringBuffer();
                String s;
                // readLine drops line terminators, so the lines are joined with no separator and
                // line breaks inside text content are lost.
                while ((s = reader.readLine()) != null)
                {
                    stringBuffer.append(s);
                }
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // Parsing runs on this background thread, so the subclass's SAX callbacks run here
                // and not on the main thread.
                SAXParser saxParser = factory.newSAXParser();
                // Re-encodes the text as Shift_JIS, the charset it was read in, before parsing.
                saxParser.parse(
                        new ByteArrayInputStream(stringBuffer.toString().getBytes("Shift_JIS")), mAPIParser);
            }
            catch (Exception e)
            {
                // Any network, charset or parse failure is stored for endAPI instead of being
                // thrown.
                error = e;
            }
            mException = error;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            if (mHalt)
            {
                return;
            }
            // Runs on the main thread after doInBackground, so endAPI gets null on success.
            mAPIParser.endAPI(mException);
        }
    }
}
