/*
 * Builds one flyer page as a frame that stacks a full-page thumbnail under one grid of tile images
 * per zoom level (1, 2, 4, ...), each sized to the book width and height. The constructor creates
 * the thumbnail and every tile grid up front, and the tiles start without images.
 * setTilesVisibility reads the parent container's offset and scale and picks the grid for that
 * scale. It hides tiles outside the visible rectangle and starts Glide loads for tiles that come
 * into view. A tag on each ImageView marks a load in progress, and cleanupTileView frees all tile
 * bitmaps and empties the lists.
 */
package viewer.chirashi.chirashiviewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;

import viewer.chirashi.chirashiviewer.api.APIContents;
import viewer.chirashi.chirashiviewer.listener.chirashi.OnChirashiTileLoadListener;

/**
 *
 * チラシ1ページ分の描画View。構成は以下の3つ
 * ・ChirashiView                   1枚のチラシは、1枚のサムネイル+スケールごとのタイルImageViewから構成される
 * ・TableLayout                    スケールごとにタイルを行(Row)と列(Column)の格子状に並べる表
 * ・TileView(tile画像)             各スケールのタイル画像ImageView
 */
public class ChirashiView extends FrameLayout {
	/**
	 * Stored as the ImageView tag while a Glide request runs; loadImage refuses to start a load
	 * while any non-null tag is present.
	 */
	private static final String TAG_IS_LOADING = "tag_is_loading";
	private Context mContext;
	// サムネイルImageView
	private ImageView mThumbView;
	// スケールごとのTableLayoutリスト
	private ArrayList<TableLayout> mTableList;
	// スケールごとのタイル画像リスト
	private ArrayList<ArrayList<TileView>> mTileViewLists;
	// タイル表示Listener
	private OnChirashiTileLoadListener mOnChirashiLoadListener;
	// 表示中のタイルリスト
	private ArrayList<TileView> mCurrentTileViewList = new ArrayList<>();
	private Handler mHandler = new Handler();
	// 表示判定用の座標
	private RectF mRectF = new RectF();    // 現在画面に表示中の座標（倍率が反映された結果）
	private RectF mTileRectF = new RectF(); // 各タイルの座標
	// チラシパラメータ(呼び出し親から)
	private APIContents mApiContents;
	// 親のChirashiContainerView参照
	private ChirashiContainerView mParentChirashiContainerView;
	private int mStartDownloaderCount = 0;
	private int mEndDownloaderCount = 0;
	private int mPage;    // ページ番号
	/**
	 * When false, setTilesVisibility shifts the visible rectangle left by this view's own width.
	 */
	private boolean mIsLeft;    // 左寄り/右寄り判定:true=左

	public ChirashiView(Context context) {
		super(context);
	}

	public ChirashiView(Context context, ChirashiContainerView pParent, APIContents pApiContents, int pPage, boolean pIsLeft) {
		super(context);
		mContext = context;
		// 呼び出し親
		mParentChirashiContainerView = pParent;
		mApiContents = pApiContents;
		mPage = pPage;
		mIsLeft = pIsLeft;
		// Bitmapデコード設定
		mOptions.inPurgeable = true;
		// mOptions is declared below the constructor, but field initializers run before the
		// constructor body, so it is already non-null here.
		mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		// チラシ1ページの背景
		this.setBackgroundResource(viewer.chirashi.chirashiviewer.R.drawable.lib_v_thumb_white);
		// 1ページのチラシはサムネイル＋スケールごとのタイルから
		// サムネイル(ページ全体のサイズ)設定＆座標は(0,0)で
		mThumbView = new ImageView(getContext());
		// Added first, so every table added afterwards draws above the thumbnail in the frame.
		this.addView(mThumbView, mApiContents.getBookW(), mApiContents.getBookH());
		loadThumbImage();
		// スケールごとのTableリストを生成
		mTableList = new ArrayList<>();
		// タイル画像リストの複数種類生成
		mTileViewLists = new ArrayList<>();
		// 各スケールレベルのTableを生成(拡大率は1,2,4,..)
		for (int scaleIdx = 0; scaleIdx < mApiContents.getScaleSizes(); scaleIdx++) {
			// scaleIdx 0,1,2,3 gives scales 1,2,4,8, and each table's list position equals
			// scaleIdx. setTilesVisibility relies on this when it uses pScaleIndex. For example, 3
			// levels build tables for 1, 2 and 4.
			setTable((int) Math.pow(2.0, scaleIdx));
		}
	}

	// Bitmapの拡大縮小・省メモリ化の目的
	private BitmapFactory.Options mOptions = new BitmapFactory.Options();


	//---ロード/レイアウト--------------------------------------------------------------------------------

	/**
	 * サムネ画像のロード
	 */
	private void loadThumbImage() {
		// ページサムネ
		String url = mApiContents.chirashi_.contentURI_ + "/" + mApiContents.getImgPrefix() + "/" + String.format("%d_tmb.jpg", mPage);
		// The overload loads only when the given view is mThumbView, which is true here.
		loadThumbImage(mThumbView, url);
	}

	/**
	 * 指定拡大率のTableのセット
	 *
	 * @param pScaleSize 拡大率
	 */
	private void setTable(int pScaleSize) {
		// 割り切れない分は右端/下端のタイルの縦/横の長さに含める
		int pHorizontalTiles = mApiContents.horizontalTiles(pScaleSize);
		int pVerticalTiles = mApiContents.verticalTiles(pScaleSize);
		// タイルの定義
		PointF pSliceSize = mApiContents.sliceSize();                    // Slice画像1枚の通常部分のサイズ
		// Float division keeps the fraction. For example, a slice width of 300 at scale 8 gives
		// 37.5, which the parity rule below turns into cells of 37 and 38.
		float tWidth = pSliceSize.x / pScaleSize;                        // div 拡大率
		float tHeight = pSliceSize.y / pScaleSize;
		PointF pEndSliceSize = mApiContents.endSliceSize(pScaleSize);    // 右端/下端のSlice画像のサイズ
		float endTWidth = pEndSliceSize.x / pScaleSize;                            // div 拡大率
		float endTHeight = pEndSliceSize.y / pScaleSize;
		// Table作成
		TableLayout tTableLayout = new TableLayout(getContext());
		addView(tTableLayout, mApiContents.getBookW(), mApiContents.getBookH());
		// このループで生成されるタイル画像のリスト
		ArrayList<TileView> tTableImageViews = new ArrayList<>();
		for (int tRow = 0; tRow < pVerticalTiles; tRow++) {
			// 行
			TableRow tRowLayout = new TableRow(getContext());
			int tRowHeight = mApiContents.getSliceH();                                        // このRowの高さは共通
			tTableLayout.addView(tRowLayout, new TableLayout.LayoutParams(mApiContents.getBookW(), tRowHeight));
			// このRowのColumn(列)をtRowLayoutに追加
			for (int tColumn = 0; tColumn < pHorizontalTiles; tColumn++) {
				// Row/Columnのindexの偶奇で切り捨て/切り上げを交互にする
				int wid;
				int hei;
				// Alternating floor and ceil keeps the summed width near the fractional total.
				// With 37.5, columns get 37, 38, 37, 38, so each pair adds up to 75.
				if (tColumn % 2 == 0) wid = (int) Math.floor(tWidth);                    // 偶数
				else wid = (int) Math.ceil(tWidth);
				if (tRow % 2 == 0) hei = (int) Math.floor(tHeight);
				else hei = (int) Math.ceil(tHeight);
				// 最終列は端のサイズ
				if (tColumn == pHorizontalTiles - 1) {
					// The last column uses the edge slice width, rounded by the same parity rule.
					if (tColumn % 2 == 0) wid = (int) Math.floor(endTWidth);                    // 偶数
					else wid = (int) Math.ceil(endTWidth);
				}
				// 最終行は端のサイズ
				if (tRow == pVerticalTiles - 1) {
					if (tRow % 2 == 0) hei = (int) Math.floor(endTHeight);
					else hei = (int) Math.ceil(endTHeight);
				}
				// タイル画像URL: contentURI + imgPrefix + /ページ_拡大率00_Table内の通し番号.jpg
				String tileUrl = mApiContents.chirashi_.contentURI_ + mApiContents.getImgPrefix() + String.format("/%d_%d00_%d.jpg", mPage, pScaleSize, tTableImageViews.size());
				// タイル画像ごとの生成
				TileView tTile = new TileView(getContext(), tileUrl);
				tRowLayout.addView(tTile, new TableRow.LayoutParams(wid, hei));
				tTableImageViews.add(tTile);
			}
		}
		mTableList.add(tTableLayout);
		// タイル画像リストを追加
		mTileViewLists.add(tTableImageViews);
	}


	//---画像(1タイルごとの表示/非表示)--------------------------------------------------------------------------

	/**
	 * 現在の表示範囲と倍率に応じたタイル画像の表示/非表示とロード
	 */
	public void setTilesVisibility() {
		// 現在画面に表示中の座標mRect(ここでタイルの座標と当たり比較して判断)の計算
		float pLeft = -(mParentChirashiContainerView.getX() / mParentChirashiContainerView.getScale()) - (mIsLeft ? 0 : getWidth());    // 右ページは自身の幅分ずらす
		// The parent offset divided by its scale gives page coordinates. With parent x = -600,
		// scale 2 and width 800, a left page gets left 300 and right 700.
		float pTop = -(mParentChirashiContainerView.getY() / mParentChirashiContainerView.getScale());
		float pRight = pLeft + (mParentChirashiContainerView.getWidth() / mParentChirashiContainerView.getScale());
		float pBottom = pTop + (mParentChirashiContainerView.getHeight() / mParentChirashiContainerView.getScale());
		// 現在画面に表示中の座標（倍率が反映された結果）
		mRectF.set(pLeft, pTop, pRight, pBottom);
		// 倍率から使用するスケールを決定
		double scaleSize = mParentChirashiContainerView.getScale();
		int pScaleSize;
		int pScaleIndex;
		// The first branch that matches wins, and a level count that has run out caps the choice.
		// Scale 3.0 with 3 levels gives 2 (index 1), and scale 5.0 with 2 levels also gives 2.
		if (scaleSize < 2 || mApiContents.getScaleSizes() == 1) {
			pScaleSize = 1;
			pScaleIndex = 0;
		} else if (scaleSize < 4 || mApiContents.getScaleSizes() == 2) {
			pScaleSize = 2;
			pScaleIndex = 1;
		} else if (scaleSize < 8 || mApiContents.getScaleSizes() == 3) {
			pScaleSize = 4;
			pScaleIndex = 2;
		} else {
			pScaleSize = 8;
			pScaleIndex = 3;    // 8以上も8タイルのまま
		}
		// 予防対応
		if (mTileViewLists.size() <= pScaleIndex) return;
		// After cleanupTileView the lists are empty, so the guard just above returns before any
		// indexing.
		ArrayList<TileView> tileImageViewList = mTileViewLists.get(pScaleIndex);
		// タイル1枚のサイズ
		float width = mApiContents.getSliceW() / pScaleSize;
		float height = mApiContents.getSliceH() / pScaleSize;														// div 拡大率
		// Walks the tiles in the same row-major order as setTable, so tIndex matches the list
		// position.
		int tIndex = 0;
		ArrayList<TileView> willBeDisplayImageViewList = new ArrayList<>();
		for (int tRow = 0; tRow < mApiContents.verticalTiles(pScaleSize); tRow++) {
			for (int tColumn = 0; tColumn < mApiContents.horizontalTiles(pScaleSize); tColumn++) {
				// Rectangles use the uniform slice size divided by the scale, and the edge sizes
				// from setTable are not used here.
				mTileRectF.set(width * tColumn, height * tRow, width * tColumn + width, height * tRow + height);
				// タイル情報取得
				TileView tile = tileImageViewList.get(tIndex);
				// 現在画面に表示中の座標mRectとタイルの座標の重なり判定
				if (mTileRectF.intersect(mRectF)) {    // intersectCheck
					willBeDisplayImageViewList.add(tile);
				} else {
					// At scale 1 hidden tiles keep their images. At higher scales
					// setImageBitmap(null) goes through TileView's override, which recycles the
					// old bitmap.
					tile.setVisibility(INVISIBLE);
					// 最小スケール以外は非表示タイルの画像を解放
					if (1 < pScaleSize) tile.setImageBitmap(null);
				}
				tIndex++;
			}
		}
		// 新たに表示されるか画像のないタイルをロード
		for (int wbdIdx = 0, wbdSize = willBeDisplayImageViewList.size(); wbdIdx < wbdSize; wbdIdx++) {
			TileView view = willBeDisplayImageViewList.get(wbdIdx);
			// A tile is loaded when it was not shown last time or has no drawable, for example
			// after its bitmap was freed. Tiles that are already shown and loaded are skipped. The
			// listener fires only if the last entry of this list is one that gets loaded.
			if (!mCurrentTileViewList.contains(view) || view.getDrawable() == null) {
				view.setVisibility(VISIBLE);
				loadImage(view, view.mUrlStr, wbdIdx, willBeDisplayImageViewList.size() - 1);
			}
		}
		// This becomes the reference for the "newly visible" test on the next call.
		mCurrentTileViewList = willBeDisplayImageViewList;
		// Tableの表示/非表示
		for (int tIdx = 1; tIdx < mTableList.size(); tIdx++) {
			// The loop starts at 1, so the scale-1 table is never hidden and stays underneath as
			// the base layer.
			if (tIdx != pScaleIndex) mTableList.get(tIdx).setVisibility(INVISIBLE);
			else mTableList.get(tIdx).setVisibility(VISIBLE);
		}
	}

	/**
	 * 全タイルのBitmapを解放してリストを空にする
	 */
	public void cleanupTileView() {
		// mTableList is left as it is. Only the tile lists are freed and emptied.
		int size = mTileViewLists.size();
		for (int i = 0; i < size; i++) {
			ArrayList<TileView> list = mTileViewLists.get(i);
			int listSize = list.size();
			for (int j = 0; j < listSize; j++) {
				TileView view = list.get(j);
				view.recycleBitmap();
			}
			list.clear();
		}
		mTileViewLists.clear();
	}


	//--View表示ロード関係--------------------------------------------------------------------------------



	/**
	 * ImageViewへの画像の非同期ロード
	 *
	 * @param pImageView   Loadする対象のImageView
	 * @param pUrl         画像のURL
	 * @param loadIndex    今回ロードする画像のindex
	 * @param totalIndex   最後の画像のindex
	 */
	private void loadImage(final ImageView pImageView, String pUrl, final int loadIndex, final int totalIndex) {
		// タグありならすでにLoad中
		if (pImageView.getTag() != null) {
			// The tag is cleared on success, on failure, or when the Glide call throws. Until then
			// any repeat request for this view is dropped.
			return; // re-loadの防止
		}
		pImageView.setTag(TAG_IS_LOADING);    // Load中の識別
		try {
			// Every image, tiles included, is requested at the full book width and height.
			Glide.with(mContext)
					.load(pUrl)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.override(mApiContents.getBookW(), mApiContents.getBookH()) // ページ全体のサイズ
					.into(new SimpleTarget<GlideDrawable>() {
						@Override
						public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
							// After the drawable is set, the tag is cleared. Then the listener is
							// notified if this was the last index, and the parent is invalidated
							// so it redraws.
							pImageView.setImageDrawable(resource);
							pImageView.setTag(null);    // Load完了時にTagからも消す
							// 最後の画像のロード完了で通知
							if (loadIndex == totalIndex && mOnChirashiLoadListener != null)
								mOnChirashiLoadListener.onFocusChirashiLoadCompleted();
							// 追加された画像を反映
							mParentChirashiContainerView.invalidate();
						}

						@Override
						public void onLoadFailed(Exception e, Drawable errorDrawable) {
							// The tag is cleared first so a retry can start. The retry happens
							// only for the thumbnail. A failed tile keeps a null drawable, so the
							// next setTilesVisibility requests it again.
							pImageView.setTag(null);    // 失敗時もTagから消す
							// サムネならリトライ
							loadThumbImage(pImageView, pUrl);
						}
					});
		} catch (IllegalArgumentException iae) {
			Log.w("", iae.toString());
			pImageView.setTag(null);
		}
	}

	/**
	 * サムネイルImageViewへの画像ロード
	 *
	 * @param pThumbImg  Loadする対象のImageView
	 * @param pWebImgSrc 画像のURL
	 */
	private void loadThumbImage(final ImageView pThumbImg, String pWebImgSrc) {
		if (mThumbView != pThumbImg) return;        // サムネ以外は対象外
		// loadIndex 0 against totalIndex 1 means a thumbnail load never notifies the listener.
		loadImage(pThumbImg, pWebImgSrc, 0, 1);
	}


	//---View/ImageView Class---------------------------------------------------------------------

	/**
	 * タイル画像1枚分のImageView
	 */
	private class TileView extends ImageView {
		public String mUrlStr;

		/**
		 * @param context コンテキスト
		 * @param urlStr  タイル画像のURL
		 */
		public TileView(Context context, String urlStr) {
			super(context);
			// FIT_XY stretches each tile image to the width and height of its table cell.
			this.setScaleType(ScaleType.FIT_XY);
			mUrlStr = urlStr;
		}

		/**
		 * Overridden so that setting a new bitmap, or null, first recycles the old one.
		 */
		@Override
		public void setImageBitmap(Bitmap bitmap) {
			// 前のBitmapを解放してからセット
			recycleBitmap();
			super.setImageBitmap(bitmap);
		}

		public void recycleBitmap() {
			try {
				// Only a BitmapDrawable's bitmap is recycled, after its callback is detached. The
				// drawable is cleared in every case, even when an exception was caught.
				if (super.getDrawable() instanceof BitmapDrawable) {
					((BitmapDrawable) super.getDrawable()).setCallback(null);
					Bitmap bitmap = ((BitmapDrawable) super.getDrawable()).getBitmap();
					if (null != bitmap && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.setImageDrawable(null);
		}
	}

	/**
	 * Can stay null; loadImage checks for null before calling it.
	 */
	public void setOnChirashiTileLoadListener(OnChirashiTileLoadListener onChirashiTileLoadListener) {
		mOnChirashiLoadListener = onChirashiTileLoadListener;
	}
}
