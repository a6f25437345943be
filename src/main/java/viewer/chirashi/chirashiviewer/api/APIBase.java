/*
 * Fetches an XML document by HTTP GET on a background AsyncTask and feeds it to a SAX parser whose
 * handler is the subclass itself. When the task finishes, it reports to the subclass on the UI
 * thread through the abstract endAPI. doAPI stores the URL and starts the task. The task sends
 * cookie_ and a User-Agent taken from preferences, parses the body, and records the response
 * headers. startDocument and characters keep a shared text buffer that subclasses clear in
 * startElement and read in endElement, and halt_ set before the task ends suppresses the endAPI
 * callback.
 */
package viewer.chirashi.chirashiviewer.api;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import viewer.chirashi.chirashiviewer.util.ChirashiViewerPreferences;

/**
 * XML解析をするベース
 * @see org.xml.sax.helpers.DefaultHandler
 *
 */
public abstract class APIBase extends DefaultHandler{
	/**
	 * URL of the current request, set by doAPI and read again by the background task in its error
	 * handling.
	 */
	protected URL url_;
	/**
	 * Text gathered from character events since the last reset; recreated per document and cleared
	 * by subclasses at each start tag.
	 */
	protected StringBuilder stringBuilder_;
	/**
	 * Filled only after a successful parse of a URL whose file part does not contain link.xml;
	 * otherwise it stays null.
	 */
	protected Map<String, List<String>> headerFields_;
	/**
	 * Sent as the Cookie request header only when non-empty.
	 */
	protected String cookie_;
	private Context mContext;
	/**
	 * API通信タイムアウト
	 */
	private static final int TIME_OUT_MILLIS = 1000 * 30;	// 30秒
	/**
	 * 途中でAPIの通信を終了させるフラグ
	 */
	public boolean halt_ = false;
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	protected APIBase(Context context) {
		mContext = context;
	}
	
	/**
	 * String URLを解析するメソッド
	 * @param newurl XML解析する対象URL
	 * @throws MalformedURLException 
	 */
	protected void doAPI(String newurl) throws MalformedURLException{
		// A malformed URL throws here, before any task exists, so endAPI is not called for it.
		url_ = new URL(newurl);
		AsyncAPI async = new AsyncAPI(this);
		try {
			// The shared pool lets several requests, such as contents.xml and link.xml, run at the
			// same time. A rejected task is only printed, and endAPI then never runs.
			async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * APIの終了を明示して、その時点でのエラーを返す
	 * @param exception 返り値のエラー
	 */
	abstract protected void endAPI(Exception exception);
	
	
	/* (非 Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// characters() appends to this buffer, and SAX calls startDocument before any content.
		stringBuilder_ = new StringBuilder();
	}
	
	/* (非 Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// One element's text can arrive in several chunks, so it is appended rather than replaced.
		stringBuilder_.append(ch, start, length);
	}

	/*************************************************************************
	 * AsyncAPI
	 * 裏でXMLパースを行う
	 *************************************************************************/
	private class AsyncAPI extends AsyncTask<Void, Void, Void>{
		/**
		 * Error from fetching or parsing, handed to endAPI; it stays null on success and for any
		 * link.xml failure.
		 */
		private Exception exception_;
		private APIBase base_;
		/**
		 * コンストラクタ
		 * @param base_ パース結果を受け取るAPIBase
		 */
		public AsyncAPI(APIBase base_) {
			super();
			this.base_ = base_;
		}

		/**
		 * 外部エンティティを読み込まないパーサを生成する
		 * @return SAXパーサ
		 * @throws Exception
		 */
		private SAXParser newParser() throws Exception {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// With external entities off, the parser does not fetch other resources named inside
			// the downloaded XML.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			return factory.newSAXParser();
		}

		/* (非 Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Void... params) {
			HttpURLConnection connection;
			BufferedReader b_reader = null;
			StringBuffer stringBuffer;
			String data = null;
			ByteArrayInputStream in = null;
			
			/*
			 * インデックスの結果受取
			 */
			try {
				connection = (HttpURLConnection) url_.openConnection();
				connection.setReadTimeout(TIME_OUT_MILLIS);
				connection.setConnectTimeout(TIME_OUT_MILLIS);
				connection.setRequestMethod("GET");
				if(!TextUtils.isEmpty(cookie_)){
					connection.setRequestProperty("Cookie", cookie_);
				}
				String ua = ChirashiViewerPreferences.getUserAgent(mContext);
				if(!TextUtils.isEmpty(ua)){
					connection.setRequestProperty("User-Agent", ua);
				}
				connection.connect();
				// Checked only once, after connecting; a halt set later still lets parsing run,
				// and onPostExecute then skips the callback.
				if(halt_){
					return null;
				}
				// The branch is chosen by the URL path, so any file part containing link.xml takes
				// the Shift_JIS reread path.
				if(url_.getFile().contains("link.xml")){
					/* link.xmlはShift_JISで読み込み、&をエスケープしてからパースする */
					b_reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "Shift_JIS"));
					stringBuffer = new StringBuffer();
					while ((data = b_reader.readLine()) != null) {
						stringBuffer.append(data);
					}
					data = stringBuffer.toString();
					// readLine drops line endings, so lines are joined without them. Each & then
					// becomes the numeric reference &#38;, so a bare & is parsed as text instead
					// of aborting with an error.
					data = data.replaceAll("&", "&#38;"); 
					in = new ByteArrayInputStream(data.getBytes("Shift_JIS"));
					newParser().parse(in, base_);
				}else{
					newParser().parse(connection.getInputStream(), base_);
					// Headers are captured only on this path, and only if parsing did not throw.
					headerFields_ = connection.getHeaderFields();
				}
			} catch (Exception e) {
				// Errors on link.xml are dropped, so its endAPI always receives null and must
				// judge success from what was parsed.
				if(!url_.getFile().contains("link.xml")){
					e.printStackTrace();
					exception_ = e;
				}
			} finally {
				try {
					if (b_reader != null) {
						b_reader.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					// A failure to close is only logged and does not change exception_.
					Log.e("Shufoo", "", e);
				}
			}
			return null;
		}
		/* (非 Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so the subclass callbacks here and in the other requests
			// never overlap.
			if(halt_ == false){
				base_.endAPI(exception_);
			}else{
				Log.i("shufoo", "already halted");
			}
		}
	}
	
}
