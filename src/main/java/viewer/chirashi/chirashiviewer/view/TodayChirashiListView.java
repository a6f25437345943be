/*
 * A vertical strip that shows a page of chirashi thumbnails between a header bar and a footer bar,
 * inside a ScrollView that springs back with an overshoot animation after a drag. A caller runs
 * the Activity-based constructor, sets an explicit layout width, then calls addChirashis for each
 * page. addChirashis rebuilds the thumbnail column and starts a LoadThumbThread, which downloads
 * each thumbnail off the UI thread. The thread posts every result through mHandler, where the
 * bitmap and the click and touch listeners are attached. Each new page halts the previous loader
 * first, so only the newest page's thread keeps posting.
 */
package viewer.chirashi.chirashiviewer.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import viewer.chirashi.chirashiviewer.R;
import viewer.chirashi.chirashiviewer.listener.chirashi.ilist.OnChirashiListButtonListener;
import viewer.chirashi.chirashiviewer.listener.chirashi.ilist.OnChirashiListListener;
import viewer.chirashi.chirashiviewer.listener.chirashi.ilist.OnChirashiTouchListener;
import viewer.chirashi.chirashiviewer.model.Chirashi;
import viewer.chirashi.chirashiviewer.util.Common;
import viewer.chirashi.chirashiviewer.util.HttpUtil;

// チラシのサムネイルを表示するリスト部分view
public class TodayChirashiListView extends LinearLayout implements View.OnClickListener {
    private static final int MP = LayoutParams.MATCH_PARENT;

    /**
     * Static, so every instance shares it; only the two-argument constructor sets it, and later
     * instances overwrite it.
     */
    private static float sScaledDensity ;
    LoadThumbThread mLoadThumbThread;

    private int mPaddingNum = 0; // mBaseLayout の Padding値を調整
    /**
     * Decided in addChirashis and enforced in setVisibility; it stays false until a page has been
     * added.
     */
    private boolean mShouldShow;

    /**
     * Created on the thread that builds the view, so runnables posted from LoadThumbThread run on
     * that thread.
     */
    private Handler mHandler = new Handler();
    private AlphaAnimation mBlinkAlphaAnimation, mAddedAlphaAnimation
            , mHideAlphaAnimation;

    private LinearLayout mHeaderLayout; // 今日のチラシヘッダ枠 背景画像付き
    private TextView mTextView; // 今日のチラシテキスト部分
    private ScrollView mScrollView;
    private LinearLayout mBaseLayout;
    private LinearLayout mPriorListLayout; // クリックあり リストを表示する
    private LinearLayout mLeaveListLayout;
    private ImageView mFrameImageView; // サムネイル表示されていない状態での白枠
    private LinearLayout mFooterLayout; // 今日のチラシフッタ枠 背景画像付き
    private OnChirashiTouchListener mOnChirashiTouchListener;
    private OnChirashiListListener mOnChirashiListListener;

    public TodayChirashiListView(Context context) { super(context); }

    /**
     * The context must be an Activity, because the cast is needed to read the display metrics.
     */
    public TodayChirashiListView(Context context, int screenHeightPx) { super(context);
		
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		sScaledDensity = metrics.scaledDensity;
        super.setOrientation(LinearLayout.VERTICAL);
        // The vertical padding scales with the font density; at a scaled density of 2.0 it is 120
        // px above and below.
        super.setPadding(0,  (int) (60 * sScaledDensity), 0,  (int) (60 * sScaledDensity));
        mPaddingNum = 0;

        // アニメーション初期設定
        mBlinkAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        mBlinkAlphaAnimation.setDuration(500);
        mBlinkAlphaAnimation.setRepeatCount(Animation.INFINITE);
        mAddedAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        mAddedAlphaAnimation.setStartOffset(100);
        mAddedAlphaAnimation.setDuration(300);
        mAddedAlphaAnimation.setRepeatCount(0);
        mHideAlphaAnimation = new AlphaAnimation(0.0f, 0.0f);
        mHideAlphaAnimation.setStartOffset(0);
        mHideAlphaAnimation.setDuration(0);
        mHideAlphaAnimation.setRepeatCount(0);
        mHideAlphaAnimation.setFillAfter(true);

        // 今日のチラシヘッダ枠
        mHeaderLayout = new LinearLayout(context);
        mHeaderLayout.setBackgroundResource(R.drawable.lib_v_chirashi_viewer_list_header_viewer);
        // The header takes one sixteenth of the given screen height, for example 120 px for a 1920
        // px screen.
        mHeaderLayout.setLayoutParams(new LinearLayout.LayoutParams(MP, screenHeightPx / 16));
        mTextView = new TextView(context);
        mTextView.setLayoutParams(new LinearLayout.LayoutParams(MP, MP));
        mTextView.setBackgroundColor(0x00000000);
        mTextView.setTextSize(getTextSize(metrics.widthPixels, metrics.heightPixels, sScaledDensity));
        mTextView.setTextColor(Color.WHITE);
        mTextView.setGravity(Gravity.CENTER);
        mHeaderLayout.addView(mTextView);
        super.addView(mHeaderLayout);

        // サムネイル枠
        mScrollView = new ScrollView(context);
        mScrollView.setVerticalScrollBarEnabled(false);
        // A height of 1 with weight 1 lets the scroll view take all the height left over after the
        // header, the footer and the padding.
        mScrollView.setLayoutParams(new LinearLayout.LayoutParams(MP, 1, 1.0f));
        mScrollView.setFadingEdgeLength(0);
        mScrollView.setBackgroundColor(Color.argb(178, 0, 0, 0));
        mScrollView.setPadding(0, 5, 0, 10);

        // The OvershootInterpolator makes the spring-back run past its target and then settle.
        final Scroller scroller = new Scroller(context, new OvershootInterpolator());
        // Drives the Scroller one step per frame by posting itself again until the animation ends.
        final Runnable scrollRunnable = new Runnable() {
            @Override
            public void run() {
                scroller.computeScrollOffset();
                mScrollView.scrollTo(0, scroller.getCurrY());
                if (!scroller.isFinished()) {
                    mScrollView.post(this);
                }
            }
        };

        // 縦スクロールのタッチ処理
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A new touch stops any running spring-back, so the finger and the animation do
                // not fight over the scroll position.
                scroller.forceFinished(true);
                ((ScrollView) v).removeCallbacks(scrollRunnable);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (null != mOnChirashiTouchListener) {
                        mOnChirashiTouchListener.onChirashiTouchedUp();
                    }

                    // The scroll limits come from the padding of mBaseLayout; with mPaddingNum at
                    // 0, minScroll is 0.
                    int minScroll = mBaseLayout.getPaddingTop();
                    int maxScroll = mBaseLayout.getHeight() - mBaseLayout.getPaddingBottom() - mScrollView.getHeight();
                    int scroolY = mScrollView.getScrollY();

                    if (minScroll > scroolY) {
                        scroller.startScroll(0, scroolY, 0, minScroll - scroolY, 500);
                        mScrollView.post(scrollRunnable);
                    } else if (maxScroll < scroolY) {
                        // When all the content fits inside the viewport, there is nothing to
                        // scroll to at the bottom, so the spring-back returns to the top instead
                        // of to maxScroll.
                        if (mScrollView.getHeight() >= mBaseLayout.getHeight() - mPaddingNum * 2) {
                            scroller.startScroll(0, scroolY, 0, minScroll - scroolY, 500);
                            mScrollView.post(scrollRunnable);
                        } else {
                            scroller.startScroll(0, scroolY, 0, maxScroll - scroolY, 500);
                            mScrollView.post(scrollRunnable);
                        }
                    }
                    invalidate();

                }

                // Returning false lets the ScrollView keep handling its own drag and fling.
                return false;
            }
        });
        super.addView(mScrollView);

        // リストフレーム
        mBaseLayout = new LinearLayout(context);
        mBaseLayout.setOrientation(LinearLayout.VERTICAL);
        mBaseLayout.setPadding(0, mPaddingNum, 0, mPaddingNum);
        // リスト表示部分
        mPriorListLayout = new LinearLayout(context);
        mPriorListLayout.setLayoutParams(new LinearLayout.LayoutParams(MP, MP));
        mPriorListLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mPriorListLayout.setOrientation(LinearLayout.VERTICAL);
        mLeaveListLayout = new LinearLayout(context);
        mLeaveListLayout.setLayoutParams(new LinearLayout.LayoutParams(MP, MP));
        mLeaveListLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mLeaveListLayout.setOrientation(LinearLayout.VERTICAL);
        // 下部
        int nResId = Build.VERSION.SDK_INT < 11 ?
                R.drawable.lib_v_chirashi_viewer_list_footer : R.drawable.lib_v_chirashi_viewer_list_footer_3over;
        mFooterLayout = new LinearLayout(context);
        mFooterLayout.setBackgroundResource(nResId);
        // The footer is one forty-eighth of the screen height, for example 40 px for a 1920 px
        // screen.
        mFooterLayout.setLayoutParams(new LinearLayout.LayoutParams(MP, screenHeightPx / 48));
        super.addView(mFooterLayout);

        mBaseLayout.addView(mPriorListLayout);
        mBaseLayout.addView(mLeaveListLayout);
        mScrollView.addView(mBaseLayout);

        // 白枠
        mFrameImageView = new ImageView(context);
        mFrameImageView.setPadding(0,  (int) (4 * sScaledDensity), 0,  (int) (4 * sScaledDensity));
        mFrameImageView.setImageResource(R.drawable.lib_v_chirashi_viewer_list_frame);
        mFrameImageView.startAnimation(mBlinkAlphaAnimation);

    }

    /**
     * 今日のチラシテキストを設定
     * @param title
     */
    public void setSideBarTitle(String title){
        mTextView.setText(title);
        mTextView.setGravity(Gravity.CENTER);
    }

    /**
     * TextSizeを設定している端末に渡すメソッド
     *
     * @param width
     * @param height
     * @param density
     * @return
     *      設定しているTextSize
     */
    private int getTextSize(int width, int height, float density) {

        // The decision uses only the longer side of the display, so it is the same in either
        // orientation.
        int max = Math.max(width, height);
        // density is cast to int before it is multiplied, so any density below 2 passes this test;
        // for example 1.5 becomes 1, and 1 × 10 = 10 is not above 10.
        if (max > 1000 && (int) density * 10 <= 10) {
            return 20;
        }
        if (max > 480) {
            return 12;
        }
        return  9;
    }

    @Override
    public void setAlpha(float alpha) {
        // The fill-after animation holds the alpha on the header and the footer only; the scroll
        // view and the thumbnails keep their own opacity.
        AlphaAnimation anim = new AlphaAnimation(alpha, alpha);
        anim.setFillAfter(true);
        mHeaderLayout.startAnimation(anim);
        mFooterLayout.startAnimation(anim);
    }

    /**
     * 矢印部分を初期化します
     *
     * @param context
     * @param width
     * @param isLeft
     *            true=前へ矢印　false=次へ矢印
     * @return
     *            設定された矢印イメージ
     */
    private ImageView createArrowView(Context context, int width, boolean isLeft) {
        ImageView img = new ImageView(context);
        // The ids -1 and -2 are how onClick tells the previous arrow from the next arrow.
        img.setId(isLeft ? -1 : -2);
        // Arrows use the same box as the thumbnails, so the column stays evenly spaced.
        img.setLayoutParams(new LinearLayout.LayoutParams(width - 10, (int) (0.75 * width)));
        img.setPadding(0, (int) (4 * sScaledDensity), 0, (int) (4 * sScaledDensity));
        img.setFocusable(true);
        img.setImageResource(isLeft ? R.drawable.lib_v_btn_prev : R.drawable.lib_v_btn_next);
        // The context is stored as the tag, and onClick calls it only when it implements
        // OnChirashiListButtonListener.
        img.setTag(context);
        return img;
    }

    /**
     * イメージ部分を初期化します。
     * @param id
     * @param width
     * @param context
     * @return
     *            設定されたimageview
     */
    private ImageView createImageView(int id, int width, Context context) {
        ImageView iv = new ImageView(context);
        // The id is the thumbnail's index in the list; LoadThumbThread later finds the view with
        // findViewById using that index.
        iv.setId(id);
        // With a width of 200 the box is 190 × 150 px.
        iv.setLayoutParams(new LinearLayout.LayoutParams(width - 10, (int) (0.75 * width)));
        iv.setPadding(0, (int) (4 * sScaledDensity), 0, (int)(4 * sScaledDensity));
        iv.setFocusable(true);
        iv.setBackgroundResource(R.drawable.lib_v_chirashi_viewer_list_off);
        iv.setImageResource(R.drawable.lib_v_chirashi_viewer_list_frame);
        return iv;
    }

    /**
     * チラシリストを追加します
     *
     * @param context
     * @param chirashis
     *            表示するチラシデータ
     * @param hasNext
     *            true＝次のリストあり　false＝次のリストなし
     * @param hasPrevious
     *            true＝一つ前のリストあり　false＝一つ前のリストなし
     * @param nowChirashiIndex
     *            選択しているチラシのインデックス.非選択の場合は "-1"
     * @param lastPageIndex
     * @throws NullPointerException
     * @throws SocketException
     */

    public void addChirashis(Context context, List<Chirashi> chirashis,
                             boolean hasNext, boolean hasPrevious, int nowChirashiIndex, int lastPageIndex)
            throws NullPointerException, SocketException {
        int size = -1;
        ViewGroup.LayoutParams lp = super.getLayoutParams();
        // Relies on the caller having set layout params with an explicit pixel width; null params
        // throw a NullPointerException.
        size = lp.width;

        // The list is shown only when there is more than one chirashi or a previous page exists.
        mShouldShow = 1 < chirashis.size() || hasPrevious;

        // Clears the thumbnails and arrows of the previous page before this page is built.
        Common.cleanupView(mPriorListLayout);
        if (hasPrevious) {
            ImageView iv = createArrowView(context, size, true);
            iv.setOnClickListener(this);
            mPriorListLayout.addView(iv);
        }
        ImageView iv = null;
        for (int i = 0; i < chirashis.size(); i++) {
            iv = createImageView(i, size, context);
            mPriorListLayout.addView(iv);
        }
        if (hasNext) {
            iv = createArrowView(context, size, false);
            iv.setOnClickListener(this);
            mPriorListLayout.addView(iv);
        }

        mPriorListLayout.setPadding(0, 0, 0, 25);

        if (-1 != nowChirashiIndex) {
            // The previous arrow takes child 0, so every thumbnail moves down by one; with index 2
            // and a previous arrow, child 3 is highlighted.
            if (hasPrevious) {
                nowChirashiIndex++;
            }
            // An index past the last child is ignored rather than causing an error.
            if (mPriorListLayout.getChildCount() > nowChirashiIndex) {
                ImageView selectImageView = (ImageView) mPriorListLayout.getChildAt(nowChirashiIndex);
                selectImageView.setBackgroundResource(R.drawable.lib_v_chirashi_viewer_list_on);
            }
        }

        // サムネイルロード
        if (null != mLoadThumbThread) {
            // Stops the loader for the previous page, so its late results do not land on this
            // page's views.
            mLoadThumbThread.halt();
        }
        mLoadThumbThread = new LoadThumbThread(context, chirashis);
        mLoadThumbThread.start();
    }

    /**
     * ListViewを移動します
     *
     * @param destinationPositionY
     *            移動するy軸 を指定
     */
    public void move(int destinationPositionY) {
        int minScroll = mBaseLayout.getPaddingTop();
        int maxScroll = mBaseLayout.getHeight() - mBaseLayout.getPaddingBottom() - mScrollView.getHeight();
        int scroolY = mScrollView.getScrollY();
        // The margin kept at the bottom of the viewport is 90% of the view width, slightly more
        // than one thumbnail height, which is 75% of the width.
        int adjust = (int) (super.getLayoutParams().width * 0.9);

        // A target above the visible top scrolls straight to it; a target below the visible area,
        // less the margin, scrolls until it sits one margin above the bottom; a target already in
        // view does not move the list.
        if (scroolY > destinationPositionY) {
            if (maxScroll  < destinationPositionY) {
                // maxScroll drops below minScroll when the content is shorter than the viewport;
                // the list then stays at the top.
                if (maxScroll  < minScroll) {
                    mScrollView.smoothScrollTo(0, minScroll);
                } else  {
                    mScrollView.smoothScrollTo(0, maxScroll);
                }
            } else {
                mScrollView.smoothScrollTo(0, destinationPositionY);
            }
        } else if (destinationPositionY > scroolY + mScrollView.getHeight() - adjust) {
            if (maxScroll  < destinationPositionY) {
                if (maxScroll  < minScroll) {
                    mScrollView.smoothScrollTo(0, minScroll);
                } else  {
                    mScrollView.smoothScrollTo(0, maxScroll);
                }
            } else {
                // Example: a height of 800, a width of 200, so a margin of 180, and scrollY 0. A
                // target of 700 lies past 620, so the list scrolls to 700 − 800 + 180 = 80.
                mScrollView.smoothScrollTo(0, destinationPositionY - mScrollView.getHeight() + adjust);
            }
        }
    }

    /**
     * Stops thumbnail loading; a later addChirashis starts a fresh thread.
     */
    public void halt() {
        if (null != mLoadThumbThread) {
            mLoadThumbThread.halt();
            mLoadThumbThread = null;
        }
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        if (!(obj instanceof OnChirashiListButtonListener)) {
            return;
        }

        OnChirashiListButtonListener listener = (OnChirashiListButtonListener) obj;
        // Only the previous arrow has id -1; any other view that reaches this method counts as the
        // next arrow.
        if (-1 == v.getId()) {
            listener.onPrevChirasiListMoved();
        } else {
            listener.onNextChirashiListMoved();
        }
    }

    /**
     * ListViewの表示設定を行う
     *
     * @param visibility
     *           表示設定
     */
    @Override
    public void setVisibility(int visibility) {
        // While the page does not qualify, any requested visibility, even VISIBLE, is turned into
        // INVISIBLE.
        if (mShouldShow == false) {
            super.setVisibility(View.INVISIBLE);
            return;
        }

        super.setVisibility(visibility);
    }


    /**
     * スクロールタッチリスナ設定
     */
    public void setOnListAutoInvisibleListener(OnChirashiTouchListener listener) {
        mOnChirashiTouchListener = listener;
    }

    /**
     * リストタッチリスナ設定
     */
    public void setOnChirashiListListener(OnChirashiListListener listener) {
        mOnChirashiListListener = listener;
    }

    // サムネイル読み込みスレッド
    private class LoadThumbThread extends Thread {

        private Context context_;
        private ArrayList<Chirashi> chirashis_;
        private boolean halt_;

        public LoadThumbThread(Context context, List<Chirashi> chirashis) {
            this.halt_ = false;

            this.context_     = context;
            // The list is copied, so later changes the caller makes to its own list do not affect
            // the loop.
            this.chirashis_   = new ArrayList<Chirashi>(chirashis);
        }

        public void run() {

            int size = chirashis_.size();
            for (int i = 0; i < size; ++i) {
                if (halt_) {
                    break;
                }
                StringBuilder uri = new StringBuilder();
                // The thumbnail address is the chirashi's contentURI_ with a fixed path suffix
                // appended.
                uri.append(chirashis_.get(i).contentURI_).append("/index/img/pc/0_tmb.jpg");
                final Chirashi chirashi = chirashis_.get(i);
                try {
                    Bitmap thumb = null;
                    try {
                        thumb = HttpUtil.getThumbBitmap(uri.toString());
                    } catch (Exception e) {
                        // Without its thumbnail the chirashi can still be selected.
                        e.printStackTrace();
                    }
                    // A failed download leaves tmb null; the item is still posted, so it gets its
                    // click listener and shows no image.
                    final Bitmap tmb = thumb;
                    // A second check after the download, which may block, keeps a halted thread
                    // from posting a result for a page that has been replaced.
                    if (halt_) {
                        break;
                    }

                    final int position = i;
                    mHandler.post(new Runnable() {
                        public void run() {
                            if (0 == position) {
                                // The first result resets the scroll to the top of the list.
                                mScrollView.scrollTo(0, mPaddingNum);
                            }
                            ImageView iv = (ImageView) findViewById(position);
                            // The view can be missing when the list was rebuilt before this
                            // runnable ran.
                            if (null == iv) {
                                return;
                            }
                            iv.setImageBitmap(tmb);
                            iv.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (null != mOnChirashiListListener) {
                                        // The view id is the index of the chirashi within the
                                        // current page.
                                        mOnChirashiListListener.onChirashiChanged(chirashi, v.getId());
                                    }
                                }
                            });
                            iv.setOnTouchListener(new View.OnTouchListener() {
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        if (null != mOnChirashiTouchListener) {
                                            mOnChirashiTouchListener.onChirashiTouchedDown();
                                        }
                                    }
                                    // Returning false lets the click listener above still receive
                                    // the tap.
                                    return false;
                                }
                            });

                        }
                    });
                } catch (Exception e) {
                    // Any other failure on one item is only logged; the loop goes on to the next one.
                    e.printStackTrace();
                }
            }
        }

        public void halt() {
            this.halt_ = true;
            // The interrupt can wake a thread that is blocked in a download.
            interrupt();
        }

    }

}
