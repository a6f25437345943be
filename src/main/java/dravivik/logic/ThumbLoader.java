/*
 * Queues thumbnail requests and decodes them into bitmaps on four worker threads, which the static
 * block starts when the class loads, then hands each result back through ThumbLoaderInterface.
 * Each doDownloadBitmap overload fills a DataHolder, rewrites the shared decode options and cache
 * flag, and offers the holder to an unbounded blocking queue. A worker takes a holder and tries
 * three sources in turn: the disk cache if the flag is on, then a plain URL stream, then an HTTP
 * GET. It then calls one of the two callbacks. Decode options, the cache flag, the cancel flag,
 * the cancelled-id list and the last memory error are shared by all workers and callers. The disk
 * cache exists only after getInstance has been called.
 */
package dravivik.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;

import dravivik.constants.Constants;
import dravivik.util.HttpUtil;

/**
 * サムネイル（小さめの画像）を取得し画像をまとめて管理するシングルトンクラス。
 */
public class ThumbLoader {

	/**
	 * All of these threads block on the same queue, so up to four downloads run at once.
	 */
	private static final int THREAD_MAX_NUM = 4;
	/**
	 * Written by getThumb and by the workers, and never reset in this class, so every later
	 * id/view callback receives the last error recorded.
	 */
	private OutOfMemoryError mException; // メモリ不足エラー取得用

	/** シングルトンオブジェクト */
	private static ThumbLoader sThumbLoader = new ThumbLoader();

	/** サムネイル読み込み用のディスクキャッシュ管理クラス */
	private static ThumbDiscCache thumbDiscCache;

	/** サムネイル読み込み用BitmapFactory.Options */
	private static BitmapFactory.Options sOptions = new BitmapFactory.Options();

	/** サムネイル読み込み用のhttp通信クラス */
	private static RequestForChirashiThumb sRequestForChirashiThumb;

	/** ダウンロードキュー */
	private static BlockingQueue<DataHolder> sDownloadQueue;

	/**
	 * Static and rewritten by most request methods, so a worker reads the value set by the latest
	 * request, not by the one it is processing.
	 */
	private static boolean mCacheFlg;

	/** 通信中断フラグ */
	private boolean mCancelFlag;

	/** 通信中断用ID格納リスト */
	private ArrayList<String> mChirashiIds = new ArrayList<>();

	/**
	 * サムネイル読み込み用httpクライアント
	 */
	private class RequestForChirashiThumb {

		/** httpリクエスト */
		private HttpGet mGet;

		/**
		 * httpクライアントの接続を中断します。
		 */
		private void cancelRequest() {
			// mGet is shared by all workers, so only the request most recently started by any
			// worker is aborted.
			if (mGet != null) {
				mGet.abort();
			}
			// A worker sets this back to false once the queue has drained. Until then, each worker
			// skips the items it takes.
			mCancelFlag = true;
		}

		/**
		 * サムネイル取得処理。
		 * 
		 * @param url
		 */
		private Bitmap getThumb(final String url) {
			Bitmap thumb = null;
			try {
				HttpClient client = HttpUtil.getDefaultClient(30000, 30000);
				// A null URL returns null before any request is built.
				if (url == null) {
					return null;
				}
				// Kept in the field so that cancelRequest can abort this request from another
				// thread.
				mGet = HttpUtil.getGzipedHttpGet(url);
				try {
					thumb = client.execute(mGet, new ResponseHandler<Bitmap>() {
						@Override
						public Bitmap handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
							Bitmap bitmap = null;
							// A 200 response is decoded unless a cancel is pending, in which case
							// the result is null. A 404 also gives null. Any other status throws
							// an IOException, which the catch below swallows, so thumb stays null.
							switch (response.getStatusLine().getStatusCode()) {
							case HttpStatus.SC_OK:
								if (!mCancelFlag) {
									bitmap = BitmapFactory.decodeStream(response.getEntity().getContent(), null, sOptions);
								}
								break;
							case HttpStatus.SC_NOT_FOUND: // 404 Not Found
								return null;
							default:
								throw new IOException("connection error:" + response.getStatusLine().getStatusCode());
							}
							return bitmap;
						}
					});
				} catch (Exception e1) {
					// Abort, timeout and bad-status exceptions all end here, and the method then
					// returns null.
					e1.printStackTrace();
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				// Recorded so the next id/view callback can report the memory shortage.
				mException=e;
			}
			return thumb;
		}
	}

	/** ワーカースレッドへのデータ受け渡しクラス */
	public static class DataHolder {
		/**
		 * id is matched against cancelDownload ids, and a non-null layout selects the
		 * three-argument callback.
		 */
		public String url;
		public String id;
		public View view;
		public TextView button;
		public ThumbLoaderInterface thumbLoaderInterface;
		public RelativeLayout layout;
	}

	/** ダウンロード用ワーカースレッドの親となるインタフェース */
	public interface ThumbLoaderInterface {
		/**
		 * チラシサムネイル用ワーカースレッドの親のthumbLoadDidEndメソッド
		 * 
		 * @param thumbLoaderself
		 * @param e
		 *            メモリ不足エラー
		 * @param id
		 *            ロードした画像と関連づけるid
		 * @param url
		 *            ロードした画像と関連づけるurl
		 * @param thumb
		 *            ロードした画像
		 * @param view
		 *            ロードした画像と関連づけるview
		 */
		void thumbLoadDidEnd(ThumbLoader thumbLoaderself,OutOfMemoryError e,String id, String url, Bitmap thumb, View view);

		/**
		 * 
		 * @param url
		 *            ロードした画像と関連づけるurl
		 * @param view
		 *            ロードした画像と関連づけるview
		 * @param thumb
		 *            ロードした画像
		 */
		void thumbLoadDidEnd(String url, RelativeLayout view, Bitmap thumb);
	}

	/**
	 * ワーカースレッド<br>
	 * メインスレッドから受け取ったデータを元に処理を行う
	 */
	private static class ChirashiThumbDownloadWorker implements Runnable {
		@Override
		public void run() {
			while (true) {
				DataHolder data;
				try {
					// take blocks until an item arrives. An interrupt ends this thread's loop, and
					// any other failure just retries.
					data = sDownloadQueue.take();
				} catch (InterruptedException e) {
					break;
				} catch (Exception e) {
					continue;
				}
				// Both checks skip this one item. A cancel skips the items queued until the queue
				// drains, and a cancelled id is skipped once.
				if (sThumbLoader.mCancelFlag) {
					// Example: after a cancel with three items queued, the takes leave 2, 1 and 0
					// items. All three are skipped, and the last take clears the flag, so later
					// requests run again.
					if (sDownloadQueue.isEmpty()) {
						sThumbLoader.mCancelFlag = false;
					}
					continue;
				} else if (sThumbLoader.mChirashiIds.size() != 0) {
					// An id cancelled after its item was already processed stays in the list and
					// skips the next item that carries the same id.
					if (sThumbLoader.mChirashiIds.remove(data.id)) {
						continue;
					}
				}

				// 表示したい画像のURL
				URL url;
				String imageUrl = data.url;

				// キャッシュ利用時はディスクキャッシュから取得
				Bitmap bitmap = null;
				// The cache is consulted only while the shared flag is on.
				if (mCacheFlg) {
					// ローカルファイル存在チェック＆ファイル取得
					bitmap = thumbDiscCache.getCache(imageUrl);
				}

				if (bitmap == null) {
					try {
						// ウェブ上の画像をURLからbitmapにデコードする
						url = new URL(String.valueOf(imageUrl));
						bitmap = BitmapFactory.decodeStream(url.openStream(), null, sOptions);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						// The error is recorded for the callback and the item falls through to the
						// HTTP attempt.
						System.gc();
						sThumbLoader.mException=e;
						bitmap = null;
					} catch (Exception e) {
						e.printStackTrace();
						bitmap = null;
					}
				}

				// This second attempt honours the cancel flag and treats 404 as no image.
				if (bitmap == null) {
					// httpから画像を取得
					bitmap = sRequestForChirashiThumb.getThumb(imageUrl);
				}

				// Runs even when every attempt failed and bitmap is null.
				if (mCacheFlg) {
					// 画像をローカルに保存
					thumbDiscCache.saveCache(imageUrl, bitmap);
				}
				try {
					// Callbacks run on this worker thread, not on the UI thread. A set layout
					// picks the short callback; otherwise the loader, the last error, the id and
					// the view are passed.
					if ((data.thumbLoaderInterface != null)) {
						if (data.layout != null) {
							data.thumbLoaderInterface.thumbLoadDidEnd(data.url, data.layout, bitmap);
						} else {
							data.thumbLoaderInterface.thumbLoadDidEnd(sThumbLoader.mSelf, sThumbLoader.mException, data.id, data.url, bitmap, data.view);
						}
					}
				} catch (NullPointerException e) {
					// A NullPointerException from the callback is logged and the worker moves on
					// to the next item.
					Log.i("shufoo", "サムネイル取得、activity破棄中のためスルー");
				}
			}
		}
	}

	/**
	 * Passed to callbacks as the loader that produced the image.
	 */
	private final ThumbLoader mSelf = this;

	/**
	 * ディスクキャッシュを設定し、インスタンスを返します。
	 */
	public static ThumbLoader getInstance(Context context) {
		// ダウンロードの保存先を設定
		thumbDiscCache = new ThumbDiscCache(context);
		// Each call replaces the single cache that all workers share.
		return sThumbLoader;
	}

	/**
	 * キャッシュを利用するかどうかのフラグを設定する
	 * 
	 * @param cacheFlg
	 */
	public void setImageCacheFlg(boolean cacheFlg) {
		mCacheFlg = cacheFlg;
	}

	/**
	 * httpクライアントの接続を中断します。
	 */
	public void cancelRequest() {
		sRequestForChirashiThumb.cancelRequest();
	}

	/**
	 * サムネイル取得処理を中断します。
	 * 
	 * @param id
	 */
	public void cancelDownload(String id) {
		// Each add cancels one queued item with this id; adding the id twice cancels two.
		sThumbLoader.mChirashiIds.add(id);
	}

	/**
	 * 画像のimageUrlを取得し小さめの画像のBitmapを返します。
	 * 
	 * @param imageUrl
	 * @param thumLoaderInterface
	 */
	public void doDownloadBitmap(String imageUrl, ThumbLoaderInterface thumLoaderInterface, String id) {
		setImageCacheFlg(false);
		final DataHolder data = new DataHolder();
		data.id = id;
		data.url = imageUrl;
		data.thumbLoaderInterface = thumLoaderInterface;

		// デコード設定
		sOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		// A sample size of 2 decodes at half width and height, so a 400×300 image becomes 200×150,
		// at 2 bytes per pixel in RGB_565.
		sOptions.inSampleSize = 2;

		sDownloadQueue.offer(data);
	}

	/**
	 * 画像のimageUrlを取得し小さめの画像のBitmapを返します。
	 * 
	 * @param imageUrl
	 * @param thumLoaderInterface
	 * @param view
	 */
	public void doDownloadBitmap(String imageUrl, ThumbLoaderInterface thumLoaderInterface, View view) {
		setImageCacheFlg(false);
		final DataHolder data = new DataHolder();
		data.view = view;
		data.url = imageUrl;
		data.thumbLoaderInterface = thumLoaderInterface;

		// デコード設定
		sOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		// Options are global, so an item still queued from an earlier call is decoded with these
		// settings.
		sOptions.inSampleSize = 1;

		sDownloadQueue.offer(data);
	}
	
	/**
	 * cache指定付き
	 * 画像のimageUrlを取得し小さめの画像のBitmapを返します。
	 * @param imageUrl
	 * @param thumLoaderInterface
	 * @param view
	 * @param cache キャッシュを利用するかどうか
	 */
	public void doDownloadBitmap(String imageUrl, ThumbLoaderInterface thumLoaderInterface, View view, boolean cache){
		// The only overload that can turn the disk cache on.
		setImageCacheFlg(cache);
		final DataHolder data = new DataHolder();
		data.view = view;
		data.url = imageUrl;
		data.thumbLoaderInterface = thumLoaderInterface;

		// デコード設定
		sOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		sOptions.inSampleSize = 1;

		sDownloadQueue.offer(data);
	}

	/**
	 * ボタン付き
	 * 画像のimageUrlを取得し小さめの画像のBitmapを返します。
	 * 
	 * @param imageUrl
	 * @param thumLoaderInterface
	 * @param view
	 * @param button
	 */
	public void doDownloadBitmap(String imageUrl, ThumbLoaderInterface thumLoaderInterface, View view, TextView button) {
		setImageCacheFlg(false);
		final DataHolder data = new DataHolder();
		data.view = view;
		data.url = imageUrl;
		data.button = button;
		data.thumbLoaderInterface = thumLoaderInterface;

		// デコード設定
		sOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		sOptions.inSampleSize = 1;

		sDownloadQueue.offer(data);
	}

	/**レイアウト用のサムネイル取得
	 * 
	 * @param imageUrl
	 * @param thumLoaderInterface
	 * @param layout
	 */
	public void doDownloadBitmap(String imageUrl, ThumbLoaderInterface thumLoaderInterface, RelativeLayout layout) {
		setImageCacheFlg(false);
		final DataHolder data = new DataHolder();
		data.url = imageUrl;
		data.thumbLoaderInterface = thumLoaderInterface;
		// A non-null layout makes the worker use the three-argument callback.
		data.layout = layout;

		// デコード設定
		sOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		sOptions.inSampleSize = 1;

		sDownloadQueue.offer(data);
	}

	/**
	 * 画像のimageUrlを取得し小さめの画像のBitmapを返します。<br>
	 * リスト用（ARGB_4444でデコード）
	 * 
	 * @param imageUrl
	 * @param thumLoaderInterface
	 * @param id
	 */
	public void doDownloadBitmap4List(String imageUrl, final ThumbLoaderInterface thumLoaderInterface, String id) {
		// The cache flag is left as the previous request set it.
		final DataHolder data = new DataHolder();
		data.id = id;
		data.url = imageUrl;
		data.thumbLoaderInterface = thumLoaderInterface;

		// デコード設定
		sOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
		sOptions.inSampleSize = 1;

		sDownloadQueue.offer(data);
	}

	static {
		sOptions.inPurgeable = true;
		sOptions.inScaled = true;
		// inDensity equals inTargetDensity, so inScaled causes no resizing.
		sOptions.inDensity = Constants.DENSITY_DPI_160;
		sOptions.inTargetDensity = Constants.DENSITY_DPI_160;
		// Bound to the singleton, so its cancelRequest sets that instance's cancel flag, which the
		// workers read.
		sRequestForChirashiThumb = sThumbLoader.new RequestForChirashiThumb();
		sDownloadQueue = new LinkedBlockingQueue<>();
		for (int i = 0; i < THREAD_MAX_NUM; i++) {
			// Started once when the class loads, before getInstance returns.
			new Thread(new ChirashiThumbDownloadWorker()).start();
		}
	}
}
