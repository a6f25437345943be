/*
 * Downloads one HTTP resource on a background thread and reports a status code plus optional bytes
 * through IppfLib.sendDownloadResult on the given Handler. requestDownload sets the busy flag and
 * starts a thread, and download runs doDownload and turns each exception into a status code. It
 * clears the flag before sending the result. doDownload either collects the body in memory and
 * returns it, or writes it to a ".tmp" file under the app files directory, renames that over the
 * target and returns null. While the flag is set, a further request throws IllegalStateException.
 */
package jp.co.draratro.ips.ippf.sdk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessControlException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class for files download.
 */
class FileDownloader {

    private static final String LOG = "FileDownloader";

    /** Success code. */
    public static final int SUCCESS             = 0;
    /** Error codes. */
    public static final int ERROR_INVALID_PARAM = 6;
    public static final int ERROR_IO            = 9;
    public static final int ERROR_PERMISSION    = 12;

    /**
     * Each read pulls at most 200 * 1024 = 204800 bytes into the buffer before copying it to the
     * output stream.
     */
    private static final int BUFFER_SIZE            = 200 * 1024;
    /**
     * A connect or read that exceeds 10 seconds ends in an IOException, which download reports as
     * ERROR_IO.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 10 * 1000;
    private static final int READ_TIMEOUT_MILLIS    = 10 * 1000;

    /**
     * Volatile because requestDownload sets it on the caller's thread and download clears it on
     * the worker thread.
     */
    private volatile boolean downloading = false;

    private Handler replyHandler;

    /**
     * Default constructor.
     *
     * @param replyHandler  Handler to reply callback event
     */
    public FileDownloader(Handler replyHandler) {
        this.replyHandler = replyHandler;
    }

    /**
     * Request to download file.
     *
     * @param type          type of request
     * @param param         parameter object
     * @param url           URL string
     * @param token         an access token for Authorization header or null
     * @param apiKey        an API key for x-api-key header or null
     * @param filePath      a relative path to save a file or null
     * @param context       Context, required if filePath is given
     * @param ifModified    whether add If-Modified-Since header or not
     * @throws IllegalStateException IllegalStateException is thrown if still downloading
     */
    public void requestDownload(final int type, final Object param, final String url, final String token, final String apiKey, final String filePath, final Context context, final boolean ifModified) throws IllegalStateException {
        Log.d(LOG, "requestDownload");

        if (downloading) {
            throw new IllegalStateException();
        }
        downloading = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                download(type, param, url, token, apiKey, filePath, context, ifModified);
            }
        }).start();
    }

    /**
     * Runs on the worker thread. Each caught failure maps to one status code, and the result is
     * sent with data left null.
     */
    private void download(int type, Object param, String url, String token, String apiKey, String filePath, Context context, boolean ifModified) {
        Log.d(LOG, "download:start");

        byte[] data = null;
        int status;
        try {
            data = doDownload(url, token, apiKey, filePath, context, ifModified);
            status = SUCCESS;
        } catch (IOException e) {
            Log.d(LOG, "download:err:io");
            status = ERROR_IO;
        } catch (IllegalArgumentException e) {
            Log.d(LOG, "download:err:arg");
            status = ERROR_INVALID_PARAM;
        } catch (AccessControlException e) {
            Log.d(LOG, "download:err:access");
            status = ERROR_PERMISSION;
        } catch (RuntimeException e) {
            Log.d(LOG, "download:err:runtime");
            status = ERROR_INVALID_PARAM;
        }

        // The flag is cleared before the result is sent, so code reacting to the result can call
        // requestDownload again without getting IllegalStateException.
        downloading = false;

        IppfLib.sendDownloadResult(replyHandler, type, param, url, filePath, status, data);

        Log.d(LOG, "download:end");
    }

    private byte[] doDownload(String url, String token, String apiKey, String filePath, Context context, boolean ifModified) throws IOException, IllegalArgumentException, AccessControlException {
        Log.d(LOG, "doDownload:start:" + url);

        // HTTP date format in GMT with US locale, so day and month names are English. The same
        // formatter writes If-Modified-Since and parses Last-Modified.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        File outFile = null;
        File tempFile = null;
        if (filePath != null) {
            outFile = new File(context.getFilesDir(), filePath);
            // The body goes to a sibling file first, e.g. "map/a.dat" is written as
            // "map/a.dat.tmp", so a failed download leaves the existing target untouched.
            tempFile = new File(context.getFilesDir(), filePath + ".tmp");
        }
        OutputStream os = null;

        URL httpUrl;

        // check url param
        try {
            httpUrl = new URL(url);
        } catch (MalformedURLException e) {
            Log.d(LOG, "doDownload:err:url");

            // A malformed URL string is reported as ERROR_INVALID_PARAM instead of ERROR_IO.
            throw new IllegalArgumentException();
        }

        // If the URL's connection is not an HttpURLConnection, the cast throws ClassCastException,
        // which download reports as ERROR_INVALID_PARAM.
        HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();

        conn.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
        conn.setReadTimeout(READ_TIMEOUT_MILLIS);
        conn.setInstanceFollowRedirects(true);

        if (token != null) {
            conn.setRequestProperty("Authorization", String.format("Bearer %s", token));
        }
        if (apiKey != null) {
            conn.setRequestProperty("x-api-key", apiKey);
        }
        // The header is sent only when the target file exists. Its modification time was set from
        // the server's Last-Modified by an earlier download, so the server compares against its
        // own clock.
        if (ifModified && outFile != null && outFile.exists()) {
            // add If-Modified-Since header
            conn.setRequestProperty("If-Modified-Since", sdf.format(new Date(outFile.lastModified())));
        }

        // connect and get response code
        conn.connect();

        int responseCode = conn.getResponseCode();

        // check response code
        if (responseCode == 403 || responseCode == 401) {
            // Both 401 and 403 become AccessControlException, reported as ERROR_PERMISSION.
            Log.d(LOG, "doDownload:err:auth");
            throw new AccessControlException("unauthorized");
        } else if (ifModified && outFile != null && responseCode == 304) {
            // if not modified, return null
            Log.d(LOG, "doDownload:not-modified");

            // The result is SUCCESS with null data and the saved file is kept. A 304 without
            // ifModified or without a file path falls through to the IOException below.
            return null;
        } else if (responseCode != HttpURLConnection.HTTP_OK) {
            Log.d(LOG, "doDownload:err:response:" + responseCode);
            // Any other code, including other 2xx codes such as 204, is reported as ERROR_IO.
            throw new IOException();
        }

        // get last-modified
        Date lastModified = null;
        // A missing or unparsable Last-Modified leaves lastModified null, so the file keeps its
        // local modification time.
        String httpLastModified = conn.getHeaderField("Last-Modified");
        if (httpLastModified != null) {
            Log.d(LOG, "last-modified:" + httpLastModified);

            try {
                lastModified = sdf.parse(httpLastModified);
            } catch (ParseException e) {
                Log.d(LOG, "doDownload:err:parse");
            }
        }

        // get content-length
        int contentLength = -1;
        // The value -1 means the length is unknown, whether the header is missing or not an
        // integer, and the length check below is then skipped.
        String httpContentLength = conn.getHeaderField("Content-Length");
        if (httpContentLength != null) {
            Log.d(LOG, "content-length:" + httpContentLength);

            try {
                contentLength = Integer.parseInt(httpContentLength);
            } catch (NumberFormatException e) {
                Log.d(LOG, "doDownload:err:parse:length");
            }
        }

        int totalRead = 0;

        if (tempFile != null) {
            // Parent directories are not created here. A missing directory makes this throw
            // FileNotFoundException, reported as ERROR_IO.
            os = new FileOutputStream(tempFile);
        } else {
            os = new ByteArrayOutputStream();
        }

        try {
            InputStream is = conn.getInputStream();
            try {
                // read data from InputStream and write to OutputStream
                byte[] buf = new byte[BUFFER_SIZE];
                int n;
                while ((n = is.read(buf)) != -1) {
                    os.write(buf, 0, n);
                    totalRead += n;
                }
            } finally {
                is.close();
            }
        } finally {
            os.close();
        }

        // A truncated body is rejected. For example, Content-Length 1000 with 800 bytes read
        // deletes the temp file and reports ERROR_IO.
        if (contentLength != -1 && totalRead != contentLength) {
            Log.d(LOG, "doDownload:err:invalid read length");

            if (tempFile != null) {
                tempFile.delete();
            }

            throw new IOException();
        }

        if (tempFile != null) {
            // rename temp file
            outFile.delete();
            tempFile.renameTo(outFile);
        }

        if (outFile != null && lastModified != null) {
            // set last modified
            outFile.setLastModified(lastModified.getTime());
        }

        Log.d(LOG, "doDownload:end");

        // With a file path the data goes to disk only, so the caller gets null bytes. Otherwise os
        // is the ByteArrayOutputStream created above.
        if (filePath != null) {
            return null;
        } else {
            return ((ByteArrayOutputStream) os).toByteArray();
        }
    }
}
