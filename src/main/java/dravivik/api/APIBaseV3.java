/*
 * Sends GET or POST requests with Apache HttpClient on AsyncTask's thread pool and returns the
 * response body as a UTF-8 string to onResponse on the UI thread. Each task is also its own
 * ResponseHandler: a 200 status reads the body, 404 yields null, and any other status throws an
 * IOException, which becomes the exception passed on. The GET path also calls an APIBaseHolder
 * from the background thread before onResponse. cancelRequest sets the shared mCancelFlag and
 * aborts the request. The flag is checked before and after the body is read, and again before
 * onResponse is called.
 */
package dravivik.api;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import dravivik.constants.Constants;
import dravivik.util.HttpUtil;
import dravivik.util.Logger;

/**
 * Base class for APIs. Uses HttpClient.
 * 
 * 
 */
public abstract class APIBaseV3 {


    protected URL mUrl;
    /**
     * Records the method of the most recent doAPI call so cancelRequest can pick the matching
     * task.
     */
    private String mMode;
    private AsyncGetRequest mAsyncGetRequest;
    private AsyncPostRequest mAsyncPostRequest;
    /**
     * Once set by either requestCancel it stays true for this instance, because nothing here
     * clears it; later requests on the same object then also skip onResponse.
     */
    public boolean mCancelFlag = false;

    /**
     * Assigned only by the GET overload, and only the GET task calls it.
     */
    private APIBaseHolder mAPIBaseHolder;

    /**
     * APIBaseHolder after finish loading.
     *
     */
    public static interface APIBaseHolder {
        /**
         * @param res
         *            loading result.
         * @param ex
         *            Exception.
         */
        public void apiBaseDidLoad(String res, Exception ex);
    }

    /**
     * Access to the URL.
     * 
     * @param url
     *            The URL to access.
     * @throws MalformedURLException
     *             if the URL is malformed.
     */
    protected void doAPI(APIBaseHolder holder, String url) throws MalformedURLException {
        // Uses the shared default timeout from Constants.
        doAPI(holder, url, Constants.API_TIMEOUT);
    }

    /**
     * Access to the URL.
     * 
     * @param url
     *            The URL to access.
     * 
     * @throws MalformedURLException
     *             if the URL is malformed.
     */
    protected void doAPI(APIBaseHolder holder, String url, int timeOut) throws MalformedURLException {
        Logger.debug(url);

        mMode = "GET";
        mUrl = new URL(url);
        mAPIBaseHolder = holder;

        // The same timeout value is passed twice to HttpUtil.getDefaultClient.
        mAsyncGetRequest = new AsyncGetRequest(timeOut);

        /*
         * AsyncTask accesses on a background thread, and the response is
         * delivered on the UI thread.
         */
        mAsyncGetRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The POST overload takes no holder, so the result reaches subclasses only through onResponse.
     */
    protected void doAPI(String url, ArrayList<BasicNameValuePair> param,int timeOut) throws MalformedURLException {
        Logger.debug(url);

        mMode = "POST";
        mUrl = new URL(url);
        mAsyncPostRequest = new AsyncPostRequest(param,timeOut);

        /*
         * AsyncTask accesses on a background thread, and the response is
         * delivered on the UI thread.
         */
        mAsyncPostRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Because the task is its own ResponseHandler, mClient.execute calls handleResponse on the
     * background thread and returns its string as res.
     */
    private class AsyncGetRequest extends AsyncTask<Void, Void, String> implements ResponseHandler<String> {

        private HttpGet mGet;
        private HttpClient mClient;
        private Exception mException = null;
        private int mTimeout;

        public AsyncGetRequest(int timeout) {
            mTimeout = timeout;
        }

        /**
         * Sets the flag first so handleResponse and onPostExecute see it even when mGet does not
         * exist yet and there is nothing to abort.
         */
        private void requestCancel() {
            mCancelFlag = true;
            if (mGet != null) {
                if (!mGet.isAborted()) {
                    mGet.abort();
                }
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // Starts as an empty string, so a thrown exception delivers "" together with the
            // exception, while a 404 delivers null.
            String res = "";
            try {
                mClient = HttpUtil.getDefaultClient(mTimeout, mTimeout);
                mGet = HttpUtil.getGzipedHttpGet(mUrl.toString());
                res = mClient.execute(mGet, this);
            } catch (SocketException e) {
                e.printStackTrace();
                mException = e;
            } catch (Exception e) {
                e.printStackTrace();
                mException = e;
            } finally {
                // Runs on the background thread inside finally, so the holder hears about every
                // outcome, including cancelled and failed requests, before onPostExecute.
                if (mAPIBaseHolder != null) {
                    mAPIBaseHolder.apiBaseDidLoad(res, mException);
                }
                // A new client is made for each request, so its connection manager is shut down
                // here each time.
                mClient.getConnectionManager().shutdown();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!mCancelFlag) onResponse(mException, result);
            else Log.i("shufoo", "already halted");
        }

        @Override
        public String handleResponse(HttpResponse response) throws IOException {
            // For example, status 200 reads the body, 404 returns null with no exception, and 500
            // throws "connection error:500"; execute rethrows that, and doInBackground stores it
            // in mException.
            switch (response.getStatusLine().getStatusCode()) {
            case HttpStatus.SC_OK:
                // Do nothing
                break;
            case HttpStatus.SC_NOT_FOUND:
                return null;
            default:
                throw new IOException("connection error:" + response.getStatusLine().getStatusCode());
            }

            // Checked both before and after reading so that a cancel arriving during the read
            // discards the body.
            if (mCancelFlag) {
                return null;
            }
            String str = HttpUtil.readResponseAsString(response, "UTF-8");
            if (mCancelFlag) {
                return null;
            }
            return str;
        }

    }

    /**
     * Same flow as the GET task, but it sends mParam as a URL-encoded form body and makes no
     * holder callback.
     */
    private class AsyncPostRequest extends AsyncTask<Void, Void, String> implements ResponseHandler<String> {
        private HttpPost mPost;
        private HttpClient mClient;
        private Exception mException;
        private ArrayList<BasicNameValuePair> mParam;
        private int mTimeOut;

        public AsyncPostRequest(ArrayList<BasicNameValuePair> param,int timeout) {
            mParam = param;
            mTimeOut = timeout;
        }

        private void requestCancel() {
            mCancelFlag = true;
            if (mPost != null) {
                if (!mPost.isAborted()) {
                    mPost.abort();
                }
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String res = "";
            try {
                mClient = HttpUtil.getDefaultClient(mTimeOut, mTimeOut);
                mPost = HttpUtil.getGzipedHttpPost(mUrl.toString());
                mPost.setEntity(new UrlEncodedFormEntity(mParam));
                res = mClient.execute(mPost, this);
            } catch (SocketException e) {
                e.printStackTrace();
                mException = e;
            } catch (Exception e) {
                e.printStackTrace();
                mException = e;
            } finally {
                // Shuts down the client made for this single request, whether it succeeded or
                // failed.
                mClient.getConnectionManager().shutdown();
            }

            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread; a set cancel flag suppresses onResponse.
            if (!mCancelFlag) onResponse(mException, result);
            else Log.i("shufoo", "already halted");
        }

        @Override
        public String handleResponse(HttpResponse response) throws IOException {
            // Status handling matches the GET task: 200 reads the body, 404 returns null, anything
            // else throws.
            switch (response.getStatusLine().getStatusCode()) {
            case HttpStatus.SC_OK:
                // Do nothing
                break;
            case HttpStatus.SC_NOT_FOUND:
                return null;
            default:
                throw new IOException("connection error:" + response.getStatusLine().getStatusCode());
            }

            if (mCancelFlag) {
                return null;
            }
            String str = HttpUtil.readResponseAsString(response, "UTF-8");
            if (mCancelFlag) {
                return null;
            }

            return str;
        }
    }

    /**
     * Any mode other than "GET", including null before any doAPI call, goes to the POST task.
     */
    public void cancelRequest() {
        if ("GET".equals(mMode)) {
            mAsyncGetRequest.requestCancel();
        } else {
            mAsyncPostRequest.requestCancel();
        }
        
    }
    
    /**
     * Called on the UI thread with a null exception on success; res is null for a 404 and "" when
     * an exception was caught.
     */
    protected abstract void onResponse(Exception ex, String res);

}
