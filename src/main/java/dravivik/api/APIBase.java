/*
 * Builds an HTTP GET request with HttpURLConnection on AsyncTask's thread pool and passes the
 * response body to a SAX parse. The object itself is the SAX handler, so subclass element
 * callbacks run on the background thread. Character data collects into stringBuilder_. Subclasses
 * set cookie_ if needed, call doAPI, and then receive endAPI on the UI thread with any stored
 * exception. halt_ can stop the parse after connecting and stop endAPI from being called.
 */
package dravivik.api;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import dravivik.constants.Constants;
import dravivik.constants.ExConstants;
import dravivik.util.HttpUtil;

/**
 * Base Class for APIs.
 * 
 */
public abstract class APIBase extends DefaultHandler {

    /**
     * Created again by each startDocument, so every parse starts empty; it is not cleared between
     * elements here, so subclasses needing per-element text must read or reset it themselves.
     */
    protected StringBuilder stringBuilder_;
    protected URL url_;
    /**
     * Set only after a successful parse of a response whose URL file part does not contain
     * link.xml; otherwise it keeps its previous value.
     */
    protected Map<String, List<String>> headerFields_;
    /**
     * Sent as the Cookie request header only when non-null and non-empty.
     */
    protected String cookie_;
    /**
     * Checked after connect (to skip parsing) and again in onPostExecute (to skip endAPI).
     */
    public boolean halt_ = false;
    Header[] arrHeader =null;
    String sHeaderName;
    String sHeaderValue;
    /**
     * Access to the URL.
     * 
     * @param url
     *            The URL to access.
     * @throws MalformedURLException
     *             if the URL is malformed.
     */
    protected void doAPI(String url) throws MalformedURLException {
        if(ExConstants.isDebug){
            Log.d("Shufoo", url);
        }
        // Built here so a malformed URL throws to the caller at once, before any task is started.
        url_ = new URL(url);

        AsyncAPI asyncAPI = new AsyncAPI(this);

        /*
         * AsyncTask accesses and parses the response on a background thread.
         */
        try {
            // The thread pool lets several requests run in parallel. If the pool rejects the task,
            // the rejection is only printed and endAPI is never called.
            asyncAPI.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Resets collected text so data from an earlier parse by the same handler does not carry
        // over.
        stringBuilder_ = new StringBuilder();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        stringBuilder_.append(ch, start, length);
    }

    /**
     * Do processes after API access finished.
     * 
     * @param exception
     *            If there is exception during access.
     */
    protected abstract void endAPI(Exception exception);

    /**
     * Runs the request and parse in doInBackground, then reports on the UI thread in
     * onPostExecute; it passes the outer instance as the SAX handler.
     */
    private class AsyncAPI extends AsyncTask<Void, Void, Void> {

        private Exception exception_;
        private APIBase base_;

        public AsyncAPI(APIBase base) {
            base_ = base;
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            InputStream input = null;
            try {
                connection = ApiClientUtil.getHttpURLConnection(url_);

                // The timeout constant is used for both the connect phase and each read.
                connection.setRequestProperty("User-Agent", HttpUtil.getCustomUserAgent());
                connection.setReadTimeout(Constants.API_TIMEOUT);
                connection.setConnectTimeout(Constants.API_TIMEOUT);
                connection.setRequestMethod("GET");

                // Include cookie if not empty
                if (!TextUtils.isEmpty(cookie_)) {
                    connection.setRequestProperty("Cookie", cookie_);
                }

                // The connection is opened before the halt check, so a halt set earlier still
                // costs one connect.
                connection.connect();
                // Already halted
                if (halt_) return null;

                // link.xml is read as Shift_JIS and its ampersands are escaped before parsing.
                if (!url_.getFile().contains("link.xml")) {
                    // Parsing reads the stream directly, and headers are saved only after the
                    // parse returns without throwing.
                    SAXParserFactory.newInstance().newSAXParser().parse(connection.getInputStream(), base_);
                    headerFields_ = connection.getHeaderFields();
                } else {
                    // readLine drops line terminators, so all lines are joined with no separator
                    // before escaping.
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "Shift_JIS"));
                    StringBuffer buffer = new StringBuffer();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    line = buffer.toString();
                    // Every ampersand is replaced, including those already starting an entity:
                    // "&amp;" becomes "&#38;amp;", which the parser reports as the literal text
                    // "&amp;".
                    line = line.replaceAll("&", "&#38;");
                    // Re-encoded with the same charset the body was decoded with.
                    input = new ByteArrayInputStream(line.getBytes("Shift_JIS"));
                    SAXParserFactory.newInstance().newSAXParser().parse(input, base_);
                }
            } catch (Exception e) {
                // For link.xml URLs the exception is neither printed nor stored, so endAPI then
                // receives null even though the parse failed.
                if (!url_.getFile().contains("link.xml")) {
                    e.printStackTrace();
                    exception_ = e;
                }
            } finally {
                // Only the reader and byte stream opened on the link.xml path are closed here.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    Log.e("Shufoo", "", e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread; endAPI is skipped when halt_ was set at any point before
            // this.
            if (!halt_) endAPI(exception_);
            else Log.i("shufoo", "already halted");
        }

    }
}
