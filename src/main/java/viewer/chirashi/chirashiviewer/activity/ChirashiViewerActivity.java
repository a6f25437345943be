/*
 * Shows one flyer at a time as a series of page spreads, with a header, a footer and a paged
 * sidebar of flyers from the same shop or of new arrivals. At startup a ViewerManager data binder
 * fetches the flyer list; endListDetailXmlAPI sorts it newest first, finds the requested content
 * id and slices out the sidebar page, and endAPIContents receives one flyer's contents and
 * rebuilds the views through setViewer. Swipes past an edge, sidebar taps and footer arrows move
 * between spreads or flyers. They all read and update the same navigation fields:
 * mSelectedPositionArray, mLeftCurrentPage and mCurrentChirashiPage. A restartable timer hides the
 * toolbars and the sidebar after a few seconds without input.
 */
package viewer.chirashi.chirashiviewer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import viewer.chirashi.chirashiviewer.R;
import viewer.chirashi.chirashiviewer.api.APIContents;
import viewer.chirashi.chirashiviewer.api.APILog;
import viewer.chirashi.chirashiviewer.constants.Constants;
import viewer.chirashi.chirashiviewer.listener.chirashi.OnChirashiSingleTapListener;
import viewer.chirashi.chirashiviewer.listener.chirashi.OnChirashiSwipeForEndListener;
import viewer.chirashi.chirashiviewer.listener.chirashi.OnChirashiTileLoadListener;
import viewer.chirashi.chirashiviewer.listener.chirashi.ilist.OnChirashiListButtonListener;
import viewer.chirashi.chirashiviewer.listener.chirashi.ilist.OnChirashiListListener;
import viewer.chirashi.chirashiviewer.listener.chirashi.ilist.OnChirashiTouchListener;
import viewer.chirashi.chirashiviewer.manager.ViewerManager;
import viewer.chirashi.chirashiviewer.model.Chirashi;
import viewer.chirashi.chirashiviewer.model.ChirashiTableBean;
import viewer.chirashi.chirashiviewer.model.ChirashiViewerItem;
import viewer.chirashi.chirashiviewer.model.ShopTableBean;
import viewer.chirashi.chirashiviewer.util.ActivityResumeChecker;
import viewer.chirashi.chirashiviewer.util.ChirashiViewerPreferences;
import viewer.chirashi.chirashiviewer.util.Common;
import viewer.chirashi.chirashiviewer.util.DialogUtil;
import viewer.chirashi.chirashiviewer.util.StringUtils;
import viewer.chirashi.chirashiviewer.util.ViewerLogger;
import viewer.chirashi.chirashiviewer.view.ChirashiContainerView;
import viewer.chirashi.chirashiviewer.view.ChirashiView;
import viewer.chirashi.chirashiviewer.view.TodayChirashiListView;

/**
 * Implements the manager's loading callbacks and the view listeners for taps, edge swipes, tile
 * loads, touches and sidebar paging. These callbacks share the navigation fields below, so a
 * change to one navigation path has to keep those fields consistent for the others.
 */
public class ChirashiViewerActivity extends Activity implements ViewerManager.ApiContentsListener
        , ViewerManager.ApiDetailXmlListener
        , OnChirashiTileLoadListener
        , OnChirashiSwipeForEndListener
        , OnChirashiSingleTapListener
        , OnChirashiListButtonListener
        , OnChirashiTouchListener
        , OnChirashiListListener {


    /**
     * Sidebar pattern that onCreate chooses when the caller supplies no favorite listener;
     * getLeftPartBarTitleName maps it to the new-arrival title and maps any other value to the
     * same-shop title.
     */
    public static final int STATUS_NEW_CHIRASHI = 10;
    private static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * Indexes into mSelectedPositionArray: PAGE is the sidebar page of the selected flyer,
     * POSITION its slot on that page.
     */
    private static final int PAGE = 0;
    private static final int POSITION = 1;
    private static final int STATUS_NONE = 0;
    /**
     * Keys for the state saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_SELECTED_PAGE = "key_selected_page";
    private static final String KEY_SELECTED_POSITION = "key_selected_position";
    private static final String KEY_SELECTED_CONTENT_ID = "key_selected_content_id";
    /**
     * Extra under which both static starters put the caller's item; onCreate reads it back with
     * getSerializableExtra.
     */
    protected static final String EXTRA_CHIRASHI_VIEWER_ITEM = "extra_chirashi_viewer_item";
    /**
     * Null until setLeftListView first builds the sidebar; updateLeftList sets it back to null and
     * builds a new one whenever the sidebar page changes.
     */
    public TodayChirashiListView mTodayChirashiListView;
    private ChirashiContainerView mChirashiContainerView;
    private RelativeLayout mRootLayout;
    private RelativeLayout mHeaderLayout;
    private RelativeLayout mFooterLayout;
    private TextView mHeaderTitleView;
    private TextView mFooterPageTextView;
    private ImageButton mHeaderRightButton;
    private ImageButton mFooterRightButton;
    private ImageButton mFooterLeftButton;
    private Button mHeaderLeftButton;
    private Button mCouponButton;
    private Handler mHandler;
    //サイドバーに表示するチラシのList
    private List<Chirashi> mChirashiList;
    //見開き中の現在のページ
    private int mCurrentChirashiPage;
    //左サイドバーの現在のページ数
    private int mLeftCurrentPage;
    //左サイドバーの最大のページ数
    private int mLeftMaxPage;
    //左サイドバーのチラシの数
    private int mLeftTotalNum;
    //今表示されているﾁﾗｼの位置{page, position}←page:サイドバーのページ　position:page中のサイドバー上での位置
    private int[] mSelectedPositionArray = new int[2];
    //ディスプレイの大きさ
    private int mDisplayWidth;
    private int mDisplayHeight;
    /**
     * Set by setPrevNextFlag from mLeftCurrentPage against mLeftMaxPage and handed to the sidebar,
     * so it can offer paging to an earlier or later page.
     */
    private boolean mHasPrev;
    private boolean mHasNext;
    //ログを二重に送られるのを防ぐ
    private boolean mIsSendLog = false;
    /**
     * Contents of the flyer being shown. It is null before the first load and
     * changeListAndChirashi sets it to null while a new flyer loads, so setViewerSub returns early
     * and the retry dialog makes a full request instead of a contents retry.
     */
    private APIContents mApiContents;
    /**
     * Full flyer list, sorted newest first; sidebar pages are slices of it, and any flyer's index
     * is page * PAGESIZE + position.
     */
    private List<Chirashi> mApiChirashiList;
    private ProgressDialog mProgressDialog;
    /**
     * Built once in fetchChirashis and reused for every later flyer change and retry.
     */
    private ViewerManager.Builder.ChirashiDataBinder mChirashiDataBinder;
    /**
     * Replaced on each autoInvisibleToolbarAndChirashiListView call after the previous one is
     * stopped.
     */
    private AutoInvisibleTimer mAutoInvisibleTimer;
    private DisplayMetrics mMetrics;
    // 表示中のToastへの参照（画面操作や画面遷移時に消去するため保持しておく）
    private Toast mToast;
    //呼び出し元から渡されたビューアの設定
    private ChirashiViewerItem mChirashiViewerItem;
    /**
     * When true, setLeftListView does not highlight the selected thumbnail; changeChirashi and
     * changePrevChirashi reset it to false.
     */
    private boolean mIsViewingOther = false;
    /**
     * Guard against overlapping flyer changes from swipes. It is set in changeNextChirashi and
     * changePrevChirashi and cleared when setChirashiLayoutView builds the new container, when a
     * load fails, or on the paths that load nothing.
     */
    private boolean mIsChangingChirashi;
    private int mSearchType;
    private int mPattern = 0; //サイドバーの表示パターン（STATUS_NONE / STATUS_NEW_CHIRASHI）

    /**
     * Negating the comparison puts later publish start times first, so endListDetailXmlAPI sorts
     * the list newest first.
     */
    private Comparator<Chirashi> mChirashiComparator = new Comparator<Chirashi>() {
        @Override
        public int compare(Chirashi lhs, Chirashi rhs) {
            return -lhs.publishStartTime_.compareTo(rhs.publishStartTime_);
        }
    };

    /**
     * クリックリスナークラス
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Any shown toast is dismissed on every tap before the view id is dispatched.
            endToast();
            int id = v.getId();
            // The footer arrows map to spread indexes according to reading direction. When
            // getOpSpreadIsRight is true the left arrow advances (index + 1) and the right arrow
            // goes back; otherwise the left arrow goes back. Each press also restarts the hide
            // timer.
            if (id == R.id.lib_v_footer_left_button) {
                autoInvisibleToolbarAndChirashiListView();
                if (mApiContents.getOpSpreadIsRight()) {
                    changeContainer(mCurrentChirashiPage + 1);
                } else {
                    changeContainer(mCurrentChirashiPage - 1);
                }
            } else if (id == R.id.lib_v_footer_right_button) {
                autoInvisibleToolbarAndChirashiListView();
                if (mApiContents.getOpSpreadIsRight()) {
                    changeContainer(mCurrentChirashiPage - 1);
                } else {
                    changeContainer(mCurrentChirashiPage + 1);
                }
            } else if (id == R.id.lib_v_title_bar_left_button) {
                // onBackPressed sets RESULT_OK before closing.
                onBackPressed();
            } else if (id == R.id.lib_v_title_bar_rightbutton) {
                // Delegated to the caller's listener together with this activity and the current
                // contents; without a listener the tap does nothing, and setViewer keeps the
                // button invisible in that case.
                if (mChirashiViewerItem.getOnFavoriteButtonClickListener() != null) {
                    mChirashiViewerItem.getOnFavoriteButtonClickListener().onClick(v, ChirashiViewerActivity.this, mApiContents);
                }
            } else if (id == R.id.lib_v_today_chirashi_detail_header_layout
                    || id == R.id.lib_v_today_chirashi_detail_footer_layout) {
                // Taps on the header or footer background only restart the hide timer, which keeps
                // the bars visible while the user interacts with them.
                autoInvisibleToolbarAndChirashiListView();
            }

        }
    };

    /**
     * 他アプリからこのActivityを開くためのメソッド
     *
     * @param from         Context元
     * @param chirashiItem インテントに乗せて渡したいデータ
     */
    public static void startActivity(Activity from, ChirashiViewerItem chirashiItem) {
        // onCreate dereferences the item at once, so callers must always pass it under this extra
        // key.
        Intent intent = new Intent(from, ChirashiViewerActivity.class);
        intent.putExtra(EXTRA_CHIRASHI_VIEWER_ITEM, chirashiItem);
        from.startActivity(intent);
    }

    /**
     * 他アプリからこのActivityを開くためのメソッド
     *
     * @param from        Context元
     * @param requestCode リクエストコード
     * @param chirashi    インテントに乗せて渡したいデータ
     */
    public static void startActivityForResult(Activity from, int requestCode, ChirashiViewerItem chirashi) {
        // The caller gets RESULT_OK on back and RESULT_CANCELED when onResume finds the session no
        // longer alive.
        Intent intent = new Intent(from, ChirashiViewerActivity.class);
        intent.putExtra(EXTRA_CHIRASHI_VIEWER_ITEM, chirashi);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The item is read before super.onCreate and used at once; the favorite listener decides
        // the sidebar pattern.
        mChirashiViewerItem = (ChirashiViewerItem) getIntent().getSerializableExtra(EXTRA_CHIRASHI_VIEWER_ITEM);

        // With no favorite listener the sidebar lists new arrivals, and setViewer also hides the
        // favorite button.
        if (mChirashiViewerItem.getOnFavoriteButtonClickListener() == null) {
            mPattern = ChirashiViewerActivity.STATUS_NEW_CHIRASHI;
        }
        // The caller's user agent is stored in preferences before any fetch starts.
        ChirashiViewerPreferences.putUserAgent(getApplicationContext(), mChirashiViewerItem.getUserAgent());

        // メトリックスの取得
        mMetrics = new DisplayMetrics();
        // These metrics provide scaledDensity, which sizes the coupon button in setViewerSub.
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is called below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The display size decides how wide the sidebar is made in setLeftListView.
        mDisplayWidth = getWindowManager().getDefaultDisplay().getWidth();
        mDisplayHeight = getWindowManager().getDefaultDisplay().getHeight();

        mProgressDialog = new ProgressDialog(this);
        // Main-thread handler that showProgressDialog posts to.
        mHandler = new Handler();

        setContentView(R.layout.lib_v_activity_chirashi_viewer);

        // ウィンドウ全体のレイアウト
        mRootLayout = (RelativeLayout) findViewById(R.id.lib_v_today_chirashi_detail_root_layout);
        // ヘッダー
        mHeaderLayout = (RelativeLayout) findViewById(R.id.lib_v_today_chirashi_detail_header_layout);
        // フッター
        mFooterLayout = (RelativeLayout) findViewById(R.id.lib_v_today_chirashi_detail_footer_layout);

        // ヘッダータイトル
        mHeaderTitleView = (TextView) mHeaderLayout.findViewById(R.id.lib_v_title_bar_textview);
        // 「戻る」ボタン
        mHeaderLeftButton = (Button) mHeaderLayout.findViewById(R.id.lib_v_title_bar_left_button);
        // お気に入りボタン
        mHeaderRightButton = (ImageButton) mHeaderLayout.findViewById(R.id.lib_v_title_bar_rightbutton);
        // フッターの現在ページﾃｷｽﾄﾋﾞｭｰ
        mFooterPageTextView = (TextView) mFooterLayout.findViewById(R.id.lib_v_footer_textview);
        // フッター左のページ送りボタン
        mFooterLeftButton = (ImageButton) mFooterLayout.findViewById(R.id.lib_v_footer_left_button);
        // フッター右のページ送りボタン
        mFooterRightButton = (ImageButton) mFooterLayout.findViewById(R.id.lib_v_footer_right_button);

        // On a fresh launch the sidebar state is reset and the fetch uses the caller's content id.
        // On restore, the saved spread and sidebar position are reused and the fetch uses the
        // saved content id.
        if (savedInstanceState == null) {
            getSideChirashis();
        } else {
            mCurrentChirashiPage = savedInstanceState.getInt(KEY_SELECTED_PAGE);
            mSelectedPositionArray = savedInstanceState.getIntArray(KEY_SELECTED_POSITION);
            mLeftCurrentPage = mSelectedPositionArray[PAGE];
            // 保存していたチラシを再取得する
            fetchChirashis(savedInstanceState.getString(KEY_SELECTED_CONTENT_ID));
        }

        // Glide's disk cache has to be cleared off the main thread, so it runs on the pool
        // executor. Only after it finishes does the UI-thread runnable build the views, clear the
        // memory cache (a main-thread call) and report the creation to the caller.
        final Glide glide = Glide.get(this);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                glide.clearDiskCache();

                ChirashiViewerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This may run before any data has arrived; setViewerSub and
                        // setLeftListView return early while contents or the list are null, and
                        // endAPIContents calls setViewer again once data arrives.
                        setViewer();
                        glide.clearMemory();

                        // Resets the pause timestamp kept by ActivityResumeChecker, as onResume
                        // and onDestroy also do.
                        ActivityResumeChecker.clearLastPauseDate(getApplicationContext());

                        if (null != mChirashiViewerItem && null != mChirashiViewerItem.getOnChirashiViewerEventListener()) {
                            mChirashiViewerItem.getOnChirashiViewerEventListener().onChriashiViewerActivityCreated();
                        }
                    }
                });

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SELECTED_PAGE, mCurrentChirashiPage);
        outState.putSerializable(KEY_SELECTED_POSITION, mSelectedPositionArray);
        if (mApiChirashiList == null || mApiChirashiList.isEmpty()) {
            outState.putString(KEY_SELECTED_CONTENT_ID, mChirashiViewerItem.getContentId());
        } else {
            // This saves the content id of the selected chirashi, found with the same page * 36 +
            // position index, so a restored activity can fetch it again. If the list has not
            // loaded yet, or is empty, the id from the caller's item is saved instead.
            outState.putString(KEY_SELECTED_CONTENT_ID, mApiChirashiList.get(mSelectedPositionArray[PAGE] * Constants.PAGESIZE + mSelectedPositionArray[POSITION]).contentId_);
        }
    }

    /**
     * Only the stored display size and the container's padding are updated; the sidebar keeps the
     * width it was created with.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //ディスプレイの幅の取得
        mDisplayWidth = getWindowManager().getDefaultDisplay().getWidth();
        mDisplayHeight = getWindowManager().getDefaultDisplay().getHeight();
        if (mChirashiContainerView != null) {
            mChirashiContainerView.changePadding();
        }

    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The alive check must read the stored pause date before it is cleared on the next line;
        // clearing first would lose the value being judged.
        final boolean aliveActivity = ActivityResumeChecker.isAliveActivity(getApplicationContext());

        ActivityResumeChecker.clearLastPauseDate(getApplicationContext());

        // 未操作監視からの復帰時にActivityを終了させる
        if (!aliveActivity) {
            // Ends with RESULT_CANCELED when ActivityResumeChecker reports the activity as no
            // longer alive after the pause.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        endToast();

        // Records when the activity was paused, so the next onResume can judge how long it was
        // away.
        ActivityResumeChecker.updateLastPauseDate(getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        endToast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sidebar, the contents loader (through halt_) and the container timer are stopped, so
        // their work does not go on touching this activity after destruction.
        if (mTodayChirashiListView != null) {
            mTodayChirashiListView.halt();
        }
        if (mApiContents != null) {
            mApiContents.halt_ = true;
        }
        if (mChirashiContainerView != null) {
            mChirashiContainerView.cancelTimer();
        }

        // The memory cache is cleared on the main thread; the disk cache is cleared on a pool
        // thread, as Glide requires.
        Glide glide = Glide.get(this);
        glide.clearMemory();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                glide.clearDiskCache();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        System.gc();

        ActivityResumeChecker.clearLastPauseDate(getApplicationContext());
    }

    /**
     * 各ビューの設定メソッド
     */
    private void setViewer() {

        // View設定
        setViewerSub();

        // サイドバー設定
        setLeftListView();

        // ヘッダー
        mHeaderLayout.setBackgroundColor(mChirashiViewerItem.getBaseColor());
        // フッター
        mFooterLayout.setBackgroundColor(mChirashiViewerItem.getBaseColor());

        // マイ条件ボタンは非表示
        mFooterLayout.findViewById(R.id.lib_v_footer_search_myarea_button).setVisibility(View.GONE);

        // お気に入りボタンの有無設定
        mHeaderRightButton.setVisibility(mChirashiViewerItem.getOnFavoriteButtonClickListener() == null ? View.INVISIBLE : View.VISIBLE);

        // カスタムなﾃﾞｻﾞｲﾝにかえる
        if (mChirashiViewerItem.getSubColor() != 0) {
            // A non-zero sub color restyles the title, the back button's border and text, the
            // favorite button (only when it is shown) and the footer text and arrows; 0 keeps the
            // layout's defaults.
            mHeaderTitleView.setTextColor(mChirashiViewerItem.getSubColor());
            mHeaderLeftButton.setBackgroundDrawable(getCustomizeStateListDrawable());
            mHeaderLeftButton.setTextColor(mChirashiViewerItem.getSubColor());
            if (mChirashiViewerItem.getOnFavoriteButtonClickListener() != null) {
                mHeaderRightButton.setBackgroundDrawable(getCustomizeStateListDrawable());
                mHeaderRightButton.setColorFilter(mChirashiViewerItem.getSubColor());
            }
            mFooterPageTextView.setTextColor(mChirashiViewerItem.getSubColor());
            mFooterLeftButton.setColorFilter(mChirashiViewerItem.getSubColor());
            mFooterRightButton.setColorFilter(mChirashiViewerItem.getSubColor());
        }

        // Set here as well because setViewerSub returns early before contents arrive, which keeps
        // the back button working while loading.
        mHeaderLeftButton.setOnClickListener(mOnClickListener);
    }

    /**
     * カスタムしたドロワブルを返すメソッド
     */
    @SuppressWarnings("deprecation")
    private StateListDrawable getCustomizeStateListDrawable() {
        // カスタムにしたStateListDrawableを返すメソッド
        StateListDrawable drawable = new StateListDrawable();
        // Both the unpressed and pressed backgrounds get a 1-pixel border in the sub color.
        drawable.addState(new int[]{-android.R.attr.state_pressed}, getStrokeDrawable(R.drawable.lib_v_header_button_press_off, 1, mChirashiViewerItem.getSubColor()));
        drawable.addState(new int[]{android.R.attr.state_pressed}, getStrokeDrawable(R.drawable.lib_v_header_button_press_on, 1, mChirashiViewerItem.getSubColor()));
        return drawable;
    }

    /**
     * 特定のドロワブルの枠線の色や太さを変えるメソッド
     */
    @SuppressWarnings("deprecation")
    private Drawable getStrokeDrawable(int id, float strokeWidth, int strokeColor) {
        // The cast requires each resource passed in to be a shape drawable, which inflates as a
        // GradientDrawable.
        GradientDrawable gr = (GradientDrawable) getResources().getDrawable(id);
        gr.setStroke((int) strokeWidth, strokeColor);
        return gr;
    }

    /**
     * ViewのUIの設定メソッド
     */
    private void setViewerSub() {
        // Nothing can be laid out until a flyer's contents have arrived.
        if (mApiContents == null) {
            return;
        }

        //現在のﾍﾟｰｼﾞを設定する
        setChirashiLayoutView(mCurrentChirashiPage);

        // 戻るボタンの設定
        mHeaderLeftButton.setOnClickListener(mOnClickListener);

        // お気に入りボタンの設定
        mHeaderRightButton.setOnClickListener(mOnClickListener);

        // Header taps only restart the hide timer, so their click sound is switched off.
        mHeaderLayout.setSoundEffectsEnabled(false);
        mHeaderLayout.setOnClickListener(mOnClickListener);

        // ヘッダーの設定
        String headerText = StringUtils.getShortChirashiShopName(mChirashiViewerItem.isAbbreviatedBrandName() ? StringUtils.getSplitShopName(mApiContents.chirashi_.shopName_) : mApiContents.chirashi_.shopName_)
                + System.getProperty("line.separator") + StringUtils.getShortChirashiTitle(mApiContents.chirashi_.title_);
        // Two lines: the shop name, split first when isAbbreviatedBrandName is set, then the flyer
        // title, each shortened by StringUtils.
        mHeaderTitleView.setText(headerText);

        // 左ボタン、右ボタン、現在のページを表すテキストビューの設定
        mFooterLayout.setSoundEffectsEnabled(false);
        // The footer background behaves like the header: a tap restarts the timer without a click
        // sound.
        mFooterLayout.setOnClickListener(mOnClickListener);
        mFooterLeftButton.setOnClickListener(mOnClickListener);
        mFooterRightButton.setOnClickListener(mOnClickListener);
        // Refreshes the page counter and the arrow images and visibility for the current spread.
        setControlStates();

        // The previous flyer's coupon button goes, so only the current flyer's can show.
        if (mCouponButton != null) {
            mRootLayout.removeView(mCouponButton);
        }
        // A new coupon button is created on every load. Its size is 232 by 50 scaled by
        // scaledDensity; with a scaledDensity of 2.0 that is 464 by 100 pixels, sitting 100 pixels
        // above the bottom.
        mCouponButton = new Button(this);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) (232 * mMetrics.scaledDensity),
                (int) (50 * mMetrics.scaledDensity));

        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.setMargins(0, 0, 0, (int) (50 * mMetrics.scaledDensity));
        mCouponButton.setLayoutParams(param);

        int padding = (int) (50 * mMetrics.scaledDensity);
        mCouponButton.setPadding(0, 0, 0, padding);
        // The button joins the layout only when coupon_ is 1; otherwise it stays detached, and
        // setLayoutVisibility's changes to it have no visible effect.
        if (mApiContents.chirashi_.coupon_ == 1) {
            mRootLayout.addView(mCouponButton);
            mCouponButton.setVisibility(View.VISIBLE);
            mCouponButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    endToast();
                    // Opens the coupon page for this shop id and flyer id in another app through
                    // ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                    Uri uri = Uri.parse(String.format("https://mobile.flyer-service.example/sh/smartphone/login.jsp?target=qr&shopId=%s&chirashiId=%s"
                            , mApiContents.chirashi_.shopId_, mApiContents.chirashi_.id_));
                    Intent i = new Intent();
                    i.setData(uri);
                    i.setAction(Intent.ACTION_VIEW);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            });
        } else {
            mCouponButton.setVisibility(View.INVISIBLE);
        }
        // Fresh contents show the bars again for the full hide delay.
        autoInvisibleToolbarAndChirashiListView();
    }


    /**
     * ツールバーの表示、非表示を切り替えるメソッド
     *
     * @param visibility 表示状態(View.VISIBLE、View.INVISIBLE)
     */
    private void setLayoutVisibility(final int visibility) {
        // mCouponButton exists only once setViewerSub has run with loaded contents.
        mHeaderLayout.setVisibility(visibility);
        mFooterLayout.setVisibility(visibility);
        if (mCouponButton != null) {
            mCouponButton.setVisibility(visibility);
        }
    }

    /**
     * 各情報を表すリストを取って左サイドバーを設定するメソッド
     */
    private void setLeftListView() {
        // The sidebar cannot be built until a slice of the flyer list is ready.
        if (mChirashiList == null || mChirashiList.size() == 0) {
            return;
        }

        if (mTodayChirashiListView == null) {
            // The sidebar is a quarter of the shorter screen side wide, and the longer side is
            // passed to the view. For example, a 1080x1920 portrait screen gives a 270-pixel-wide
            // sidebar built with 1920.
            if (mDisplayHeight > mDisplayWidth) {
                mTodayChirashiListView = new TodayChirashiListView(this, mDisplayHeight);
                mTodayChirashiListView.setLayoutParams(new LinearLayout.LayoutParams((mDisplayWidth / 4), MP));
            } else if (mDisplayHeight <= mDisplayWidth) {
                mTodayChirashiListView = new TodayChirashiListView(this, mDisplayWidth);
                mTodayChirashiListView.setLayoutParams(new LinearLayout.LayoutParams((mDisplayHeight / 4), MP));
            }

            mTodayChirashiListView.setOnListAutoInvisibleListener(this);
            mTodayChirashiListView.setOnChirashiListListener(this);
            mTodayChirashiListView.setSideBarTitle(getLeftPartBarTitleName(mPattern));
            // The sidebar is translucent and stays invisible until its thumbnails have been added.
            mTodayChirashiListView.setAlpha(0.7f);
            mTodayChirashiListView.setVisibility(View.INVISIBLE);
            mRootLayout.addView(mTodayChirashiListView);


            try {
                int pageOnLeft = mSelectedPositionArray[POSITION];
                // The selected thumbnail is highlighted only when the sidebar shows the selected
                // flyer's page. For example, with the selection at {1, 4} and the sidebar on page
                // 0, the highlight is -1 (none).
                int highlight = mSelectedPositionArray[PAGE] != mLeftCurrentPage ? -1 : pageOnLeft;

                // Warns about an expired flyer before the list is shown.
                checkPublishEndTime();

                //サイドバーにチラシ一覧を追加して
                mTodayChirashiListView.addChirashis(this, mChirashiList, mHasNext, mHasPrev, highlight, mSearchType);
            } catch (NullPointerException e) {
                return;
            } catch (SocketException e) {
                e.printStackTrace();
                showCustomDialog();
            }
            mTodayChirashiListView.setVisibility(View.VISIBLE);
        } else {
            ((ViewGroup) mTodayChirashiListView.getParent()).removeView(mTodayChirashiListView);
            mTodayChirashiListView.setAlpha(0.7f);
            mRootLayout.addView(mTodayChirashiListView);
            // Thumbnails use their slot position as view id, which is also how removeSelection
            // finds them.
            ImageView v = (ImageView) mTodayChirashiListView.findViewById(mSelectedPositionArray[POSITION]);
            if (v != null) {
                if (!mIsViewingOther) {
                    v.setBackgroundResource(R.drawable.lib_v_chirashi_viewer_list_on);
                }

                mTodayChirashiListView.setVisibility(View.VISIBLE);
                int top = v.getTop();
                int rowTop = ((LinearLayout) v.getParent()).getTop();

                // The thumbnail's offset inside its row plus the row's top gives its offset in the
                // list; for example, a row at 400 with the thumbnail at 10 scrolls to 410.
                mTodayChirashiListView.move(top + rowTop);
            }
        }
        autoInvisibleToolbarAndChirashiListView();
    }

    /**
     * sidebarPatternの状態によってSideBar名を返す
     *
     * @return SideBar名
     */
    private String getLeftPartBarTitleName(final int pattern) {
        // STATUS_NEW_CHIRASHI gives the new-arrival title; every other pattern gives the same-shop
        // title.
        String leftPartBarTitle = null;
        switch (pattern) {
            case STATUS_NEW_CHIRASHI:
                //新着チラシのとき
                leftPartBarTitle = getString(R.string.lib_v_fresh_arrival_chirashi);
                break;
            default:
                leftPartBarTitle = getString(R.string.lib_v_same_shop_chirashi);

                break;
        }
        return leftPartBarTitle;
    }

    /**
     * チラシの終了時刻がきてるかを調べるﾒｿｯﾄﾞ
     * SimpleDateFormatをつかってみる
     */
    private void checkPublishEndTime() {

        // There is nothing to check until a sidebar slice exists.
        if (mChirashiList == null || mChirashiList.size() == 0) {
            return;
        }
        Date endDate;
        try {
            // Parses the end time of the flyer in the selected slot of the current slice using the
            // pattern above; an unparsable value skips the check.
            endDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPANESE).parse(mChirashiList.get(mSelectedPositionArray[POSITION]).publishEndTime_);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }

        //現在日時の取得
        Calendar nowCalendar = Calendar.getInstance();
        Date nowDate = nowCalendar.getTime();

        //現在日時と終了日時の比較
        if (!nowDate.after(endDate)) {
            return;
        }

        // When later flyers remain in this slice, the dialog's Next button calls
        // onChirashiBottomEndArrived. Otherwise the dialog offers Close, and dismissing it
        // finishes the activity.
        if (mChirashiList.size() - 1 > mSelectedPositionArray[POSITION]) {
            DialogUtil.showAlert(this, "", R.string.lib_v_message_chirashi_end, R.string.lib_v_dialog_button_next,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onChirashiBottomEndArrived();
                        }
                    });
        } else {
            DialogUtil.showAlert(this, "", getResources().getString(R.string.lib_v_message_chirashi_end),
                    getResources().getString(R.string.lib_v_dialog_button_close), null, "", null, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    }, true);
        }
    }

    /**
     * ﾁﾗｼ一覧で指定indexのﾁﾗｼの選択状態を解除するﾒｿｯﾄﾞ
     *
     * @param i 選択状態がすでに存在するindex
     */
    private void removeSelection(final int i) {
        // Finds the thumbnail by its slot id and resets its background to the unselected state.
        if (mTodayChirashiListView != null) {
            ImageView imageView = (ImageView) mTodayChirashiListView.findViewById(i);
            if (imageView != null) {
                imageView.setBackgroundResource(R.drawable.lib_v_chirashi_viewer_list_off);
            }
        }
    }

    /**
     * チラシを切り替えるメソッド
     *
     * @param chirashi 選択されたChirashiオブジェクト
     * @param position 選択されたChirashiのposition
     */
    private void changeChirashi(final Chirashi chirashi, final int position) {
        // Keeps the current sidebar slice instead of rebuilding it.
        changeChirashi(chirashi, position, false);
    }

    /**
     * チラシを切り替えるメソッド
     *
     * @param chirashi 選択されたChirashiオブジェクト
     * @param position 選択されたChirashiのposition
     */
    private void changeChirashi(final Chirashi chirashi, final int position, final boolean hasChangedList) {

        // 同じチラシをタップした場合はサイドバーの再設定のみ
        if (position == mSelectedPositionArray[POSITION] && mLeftCurrentPage == mSelectedPositionArray[PAGE]) {
            // Tapping the already selected flyer only re-shows and scrolls the sidebar; nothing is
            // reloaded.
            setLeftListView();
            return;
        }
        // 現在の選択解除
        removeSelection(mSelectedPositionArray[POSITION]);
        //選択位置の更新
        mSelectedPositionArray = new int[]{mLeftCurrentPage, position};
        showProgressDialog();
        // Loading is asynchronous; endAPIContents arrives later and rebuilds the views.
        mChirashiDataBinder.changeChirashi(chirashi);

        // Lets onFocusChirashiLoadCompleted send one log for the new flyer.
        mIsSendLog = false;
        mIsViewingOther = false;

        if (hasChangedList) {
            // Needed when the target lies on another sidebar page, because mLeftCurrentPage has
            // already moved there.
            updateLeftList();
        }
    }

    /**
     * toastをとめるメソッド
     */
    private void endToast() {
        // Cancels and forgets the toast, so a later call does nothing.
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    /**
     * ﾘｽﾄ移動に伴ってﾁﾗｼを変えるときに使われるメソッド
     *
     * @param selectedPositionArray 移動先の{page, position}
     */
    private void changeListAndChirashi(int[] selectedPositionArray) {
        //現在を表すものがなくなるので
        mApiContents = null;
        // The new flyer opens at its first spread.
        mCurrentChirashiPage = 0;
        //サイドバーのページ変更
        mLeftCurrentPage = selectedPositionArray[PAGE];
        // Global index of the target. With a PAGESIZE of 36, for example, {2, 5} gives 2 * 36 + 5
        // = 77.
        final int index = selectedPositionArray[PAGE] * Constants.PAGESIZE + selectedPositionArray[POSITION];
        // mLeftCurrentPage already equals the target page, so the same-flyer check in
        // changeChirashi compares against the page being moved to; true rebuilds the sidebar for
        // that page.
        changeChirashi(mApiChirashiList.get(index), selectedPositionArray[POSITION], true);
    }

    /**
     * チラシ画像の画面上の配置をセットするメソッド
     *
     * @param currentChirashiPage 表示チラシページ
     */
    private void setChirashiLayoutView(int currentChirashiPage) {

        //現ﾍﾟｰｼﾞの更新
        mCurrentChirashiPage = currentChirashiPage;
        // The old container's timer is stopped, its views emptied and it leaves the layout before
        // it is replaced, so it does not keep running after replacement.
        if (mChirashiContainerView != null) {
            mChirashiContainerView.cancelTimer();
            mRootLayout.removeView(mChirashiContainerView);
            cleanUpView(mChirashiContainerView);
            mChirashiContainerView = null;
        }
        // The container draws the given spread of the current contents.
        mChirashiContainerView = new ChirashiContainerView(this, mApiContents, currentChirashiPage);

        //各リスナの登録
        mChirashiContainerView.setOnChirashiSingleTapListener(this);
        mChirashiContainerView.setOnChirashiSwipeForEndListener(this);
        mChirashiContainerView.setOnChirashiTileLoadListener(this);
        //チラシのコンテナビューをルートレイアウトに追加
        mRootLayout.addView(mChirashiContainerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Building the new container ends a flyer change, so swipes may start another one.
        mIsChangingChirashi = false;
    }

    /**
     * 見開きでチラシを変えるメソッド
     *
     * @param page 表示するページ
     */
    private void changeContainer(int page) {
        // viewの更新
        mRootLayout.removeView(mChirashiContainerView);
        // The old container is detached and emptied before setChirashiLayoutView creates the
        // replacement.
        cleanUpView(mChirashiContainerView);
        mChirashiContainerView = null;

        // 再度設定
        setChirashiLayoutView(page);
        // The page counter and the arrows must follow the new spread index.
        setControlStates();
    }

    /**
     * 各バーの状態設定メソッド
     */
    private void setControlStates() {

        // 前後ページボタンの状態
        mFooterPageTextView.setText(String.format("%d / %d", mCurrentChirashiPage + 1, mApiContents.containers()));

        boolean isSpreadRight = mApiContents.getOpSpreadIsRight();
        mFooterLeftButton.setImageResource(isSpreadRight ? R.drawable.lib_v_arrow_left_next : R.drawable.lib_v_arrow_left_previous);
        mFooterRightButton.setImageResource(isSpreadRight ? R.drawable.lib_v_arrow_right_previous : R.drawable.lib_v_arrow_right_next);
        // Each arrow is shown only when the contents allow a move in that direction from the
        // current spread.
        mFooterLeftButton.setVisibility(mApiContents.canChangeContainerLeft(mCurrentChirashiPage) ? View.VISIBLE : View.INVISIBLE);
        mFooterRightButton.setVisibility(mApiContents.canChangeContainerRight(mCurrentChirashiPage) ? View.VISIBLE : View.INVISIBLE);

        // ヘッダー・フッターが隠れないようにするおまじないが必要のよう
        // （ChirashiViewContainerがレイアウト上後方にあるので消えてしまう）
        mHeaderLayout.bringToFront();
        mFooterLayout.bringToFront();
        // The sidebar is raised after the bars, so it stays on top of the new container too.
        if (mTodayChirashiListView != null) {
            mTodayChirashiListView.bringToFront();
        }
    }

    /**
     * ツールバーとチラシリストを表示するメソッド
     */
    private void showToolbars() {
        mHeaderLayout.setVisibility(View.VISIBLE);
        mFooterLayout.setVisibility(View.VISIBLE);
        // Forces the bars and the sidebar visible and restarts the hide timer, so the user sees
        // the new position after a page or flyer change.
        mTodayChirashiListView.setVisibility(View.VISIBLE);
        autoInvisibleToolbarAndChirashiListView();
    }

    @Override
    public void onChirashiSingleTapped() {
        // A single tap on the flyer toggles the bars and the sidebar.
        toggleToolbars();
    }

    private void toggleToolbars() {
        // Both tests read the header before setLayoutVisibility changes it: the first sets the
        // sidebar, the second the bars, so all of them flip together and the timer restarts only
        // when they are being shown.
        if (View.VISIBLE == mHeaderLayout.getVisibility()) {
            mTodayChirashiListView.setVisibility(View.INVISIBLE);
            if (mAutoInvisibleTimer != null) {
                mAutoInvisibleTimer.stop();
            }
        } else {
            mTodayChirashiListView.setVisibility(View.VISIBLE);
            autoInvisibleToolbarAndChirashiListView();
        }

        if (View.VISIBLE == mHeaderLayout.getVisibility()) {
            endToast();
            setLayoutVisibility(View.INVISIBLE);
            mAutoInvisibleTimer.stop();
        } else {
            setLayoutVisibility(View.VISIBLE);
            autoInvisibleToolbarAndChirashiListView();
        }
    }

    /**
     * 一定時間たったら自動でチラシリストとツールバーを隠すメソッド
     */
    private void autoInvisibleToolbarAndChirashiListView() {
        // Stopping the old timer keeps an earlier pending hide from firing early. For example, a
        // tap at 0 s and another at 2 s hide the bars at 5 s with the 3000 ms default.
        if (mAutoInvisibleTimer != null) {
            mAutoInvisibleTimer.stop();
        }
        mAutoInvisibleTimer = new AutoInvisibleTimer(new Runnable() {
            @Override
            public void run() {
                // The runnable hides the bars only when a sidebar exists.
                if (mTodayChirashiListView != null) {
                    mTodayChirashiListView.setVisibility(View.INVISIBLE);
                    setLayoutVisibility(View.INVISIBLE);
                }
            }
        });
        mAutoInvisibleTimer.start();
    }

    @Override
    public void onChirashiTouchedUp() {
        // Lifting the finger restarts the full delay, so the bars stay visible while the finger is
        // down.
        if (mAutoInvisibleTimer != null) {
            mAutoInvisibleTimer.start();
        }
    }

    @Override
    public void onChirashiTouchedDown() {
        if (mAutoInvisibleTimer != null) {
            // A touch cancels the pending hide until onChirashiTouchedUp starts it again.
            mAutoInvisibleTimer.stop();
        }
    }

    /**
     * サイドバーにのせるチラシ一覧を取得する
     */
    private void getSideChirashis() {
        // サイドバー関連を初期化
        mChirashiList = null;
        // Paging state is reset before fetching, so setPrevNextFlag and the focus search in
        // endListDetailXmlAPI start from page 0.
        mLeftCurrentPage = 0;
        mLeftTotalNum = 0;
        mLeftMaxPage = 0;
        mHasNext = false;
        mHasPrev = false;

        fetchChirashis(mChirashiViewerItem.getContentId());
    }

    /**
     * サイドバーのページングを行う
     *
     * @param totalNum チラシの総数
     */
    private void setPrevNextFlag(int totalNum) {
        // 前のページ＆次のページのフラグを立てる
        mLeftTotalNum = totalNum;
        // Zero-based index of the last sidebar page. With a PAGESIZE of 36, 73 flyers give (72) /
        // 36 = 2 (pages 0 to 2), 72 flyers give 1, and 0 flyers give 0.
        mLeftMaxPage = (totalNum == 0) ? 0 : (totalNum - 1) / Constants.PAGESIZE;
        mHasPrev = mLeftCurrentPage > 0;
        mHasNext = mLeftCurrentPage < mLeftMaxPage;
    }

    /**
     * サイドバーのチラシの配列を準備するメソッド
     */
    private void arrangeLeftList() {
        // Listを切り出してページング
        int totalChi = mApiChirashiList.size();
        // Number of flyers on the current page; with 80 flyers, page 2 and a PAGESIZE of 36 this
        // is min(36, 80 - 72) = 8.
        int size = Math.min(Constants.PAGESIZE, totalChi - mLeftCurrentPage * Constants.PAGESIZE);

        // With more than one page the slice is a subList view over mApiChirashiList; with at most
        // one page it is a copy of the whole list.
        if (Constants.PAGESIZE < totalChi) {
            int current = mLeftCurrentPage * Constants.PAGESIZE;
            mChirashiList = mApiChirashiList.subList(current, current + size);
        } else {
            mChirashiList = new ArrayList<>(mApiChirashiList);
        }

        // 前のページ＆次のページのフラグを立てる
        setPrevNextFlag(totalChi);
    }

    private void fetchChirashis(final String contentId) {
        // The binder is built only on the first call, so contentId is used only then; later calls
        // reuse the binder.
        if (mChirashiDataBinder == null) {

            final ViewerManager.Builder builder = ViewerManager.newChirasiViewBuilder(mChirashiViewerItem.getShopDetailXmlUrl(), mChirashiViewerItem.getShopId());

            mChirashiDataBinder = builder.setContentsId(contentId).setUpdates(mChirashiViewerItem.getUpdates()).
                    setApiDetailXmlListener(this).setApiContentsListener(this).build();
        }
        // The spinner stays up until a loading callback closes it.
        showProgressDialog();

        mChirashiDataBinder.requestChirasiView(this);
    }

    /**
     * 詳細XMLの取得完了時にコールバック
     */

    @Override
    public void endListDetailXmlAPI(final List<Chirashi> chirashis, ArrayList<ChirashiTableBean> chirashiExList, final ArrayList<ShopTableBean> shopTableBean, final Exception e) {
        // エラー処理

        if (null != e) {
            // A failed list load closes the spinner and offers Back or Retry.
            DialogUtil.endProgressDialog(mProgressDialog);
            showCustomDialog();
        } else {

            if (mChirashiViewerItem.getOnShopDetailConnectListener() != null) {
                mChirashiViewerItem.getOnShopDetailConnectListener().onFinished(getApplicationContext());
            }

            // The received list is kept and sorted in place, newest first.
            mApiChirashiList = chirashis;
            Collections.sort(mApiChirashiList, mChirashiComparator);

            // An empty list only closes the spinner; no flyer is shown.
            if (mApiChirashiList.isEmpty()) {
                DialogUtil.endProgressDialog(mProgressDialog);
                return;
            }

            //contentIdの指定があれば指定したものにフォーカス
            if (mChirashiViewerItem.getContentId() != null) {
                // Moves the sidebar to the requested flyer. With a PAGESIZE of 36, index 40 gives
                // page 1 and slot 4.
                for (final Chirashi chirashi : mApiChirashiList) {
                    if (mChirashiViewerItem.getContentId().equals(chirashi.contentId_)) {
                        final int index = mApiChirashiList.indexOf(chirashi);
                        mLeftCurrentPage = index / Constants.PAGESIZE;
                        mSelectedPositionArray[PAGE] = mLeftCurrentPage;
                        mSelectedPositionArray[POSITION] = index % Constants.PAGESIZE;
                        break;
                    }
                }
                // Clearing the id stops later list loads from refocusing on it.
                mChirashiViewerItem.clearContentId();
            }
            // Slices the page and rebuilds the sidebar if one already exists.
            updateLeftList();
        }
    }

    @Override
    public void endAPIContents(final APIContents apiContents, final Chirashi chirashi, final Exception e) {

        // The previous contents are kept so the flyer ids can be compared after the overwrite.
        final APIContents previousApiContents = mApiContents;

        mApiContents = apiContents;

        // The spinner closes whether the load succeeded or failed.
        mProgressDialog = DialogUtil.endProgressDialog(mProgressDialog);
        if (e != null) {
            // Clears the swipe guard, so a later swipe can try again after an error.
            mIsChangingChirashi = false;
            ViewerLogger.error(e);
            showCustomDialog();
        } else {
            mIsSendLog = false;
            // A different flyer starts at spread 0; reloading the same flyer, as a retry does,
            // keeps the spread.
            if ((null != previousApiContents && null != apiContents)) {
                if (!previousApiContents.chirashi_.id_.equals(apiContents.chirashi_.id_)) {
                    mCurrentChirashiPage = 0;
                }
            }

            //ここでViewを更新する
            setViewer();

            // The caller is told about every successful flyer load.
            if (null != mChirashiViewerItem && null != mChirashiViewerItem.getOnChirashiViewerEventListener()) {
                mChirashiViewerItem.getOnChirashiViewerEventListener().onChirashiChanged(chirashi);
            }
        }
    }

    /**
     * カスタムダイアログ
     */
    private void showCustomDialog() {

        // Back finishes the activity. Retry re-requests only the contents when some are already
        // shown, and otherwise repeats the full request.
        DialogUtil.showAlert(this, "", getResources().getString(R.string.lib_v_message_network_non), getResources().getString(R.string.lib_v_dialog_button_back),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChirashiViewerActivity.this.finish();
                    }
                }, getResources().getString(R.string.lib_v_dialog_button_research), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //再取得
                        if (null != mApiContents) {
                            mChirashiDataBinder.retryApiContents();
                        } else {
                            mChirashiDataBinder.requestChirasiView(ChirashiViewerActivity.this);
                        }
                    }
                });
    }

    /**
     * プログレスダイアログ表示
     */
    private void showProgressDialog() {
        // すでに表示されていればしない
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // A dialog that is already showing is reused.
            return;
        }
        // Creation is posted to the main handler, so the dialog appears after the caller returns;
        // the field is replaced when the post runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = DialogUtil.showProgress(ChirashiViewerActivity.this, mProgressDialog, "", R.string.lib_v_message_get_data, R.string.lib_v_dialog_button_cancel, null);
            }
        });
    }

    @Override
    public void onFocusChirashiLoadCompleted() {
        // Sends one log per flyer; changeChirashi and endAPIContents reset the flag for the next
        // flyer.
        if (mIsSendLog == false && mApiContents != null) {
            ViewerLogger.debug("Asp Log send request");
            new APILog(this, mApiContents.chirashi_, mChirashiViewerItem);


            mIsSendLog = true;
        }
    }

    @Override
    public synchronized <T> void onChirashiChanged(T item, int position) {
        // A sidebar tap; items that are not Chirashi are ignored.
        if (item instanceof Chirashi) {
            changeChirashi((Chirashi) item, position);
            if (mChirashiViewerItem != null && mChirashiViewerItem.getOnChirashiViewerEventListener() != null) {
                mChirashiViewerItem.getOnChirashiViewerEventListener().onChirashiChangedByListClick();
            }
        }
    }

    @Override
    public synchronized boolean onChirashiRightEndArrived() {

        // The result tells the container whether the edge swipe changed the spread.
        final boolean successToNext = changeNextPage();

        return successToNext;
    }

    /**
     * 見開きで次のページに変えるメソッド
     */
    private boolean changeNextPage() {

        // Acts like the right footer arrow: with right-to-left spreads "next" is index - 1,
        // otherwise index + 1.
        final boolean ret = mApiContents.canChangeContainerRight(mCurrentChirashiPage);

        if (ret) {
            showToolbars();
            setLayoutVisibility(View.VISIBLE);
            autoInvisibleToolbarAndChirashiListView();

            if (mApiContents.getOpSpreadIsRight()) {
                changeContainer(mCurrentChirashiPage - 1);
            } else {
                changeContainer(mCurrentChirashiPage + 1);
            }
        }
        return ret;
    }

    @Override
    public synchronized boolean onChirashiLeftEndArrived() {
        final boolean successToNext = changePrevPage();

        return successToNext;
    }

    /**
     * 見開きで1つ前のページに変えるメソッド
     */
    private boolean changePrevPage() {
        // Acts like the left footer arrow: index + 1 for right-to-left spreads, otherwise index -
        // 1.
        final boolean ret = mApiContents.canChangeContainerLeft(mCurrentChirashiPage);

        if (ret) {
            showToolbars();
            setLayoutVisibility(View.VISIBLE);
            autoInvisibleToolbarAndChirashiListView();

            if (mApiContents.getOpSpreadIsRight()) {
                changeContainer(mCurrentChirashiPage + 1);
            } else {
                changeContainer(mCurrentChirashiPage - 1);
            }
        }
        return ret;
    }

    @Override
    public synchronized boolean onChirashiBottomEndArrived() {
        // The caller is notified only when a flyer change was started.
        final boolean successToNext = changeNextChirashi();

        if (mChirashiViewerItem != null && mChirashiViewerItem.getOnChirashiViewerEventListener() != null && successToNext) {
            mChirashiViewerItem.getOnChirashiViewerEventListener().onChirashiChangedBySwipe();
        }

        return successToNext;
    }

    /**
     * 次のﾁﾗｼに変えるメソッド
     */
    private boolean changeNextChirashi() {

        // A change already under way blocks new swipes until the new container is built.
        if (mIsChangingChirashi) {
            return false;
        }
        //一番下でもう1回下スワイプしたときの処理
        showToolbars();
        boolean changed = true;
        mIsChangingChirashi = true;

        // The selected flyer's page is compared with the page shown in the sidebar to find where
        // the next flyer lies.
        final int page = mSelectedPositionArray[PAGE];
        final int pos = mSelectedPositionArray[POSITION];
        // サイドバーの表示が現在のページよりもこれから表示ページが後ろか前か
        if (page < mLeftCurrentPage) {
            // サイドバーの表示ページが、現在ページより前の時：位置番号を＋１する
            final int posNext = pos + 1;
            // The selection lies on an earlier sidebar page than the one shown, so the next slot
            // on the selected page is the target.
            int[] nextChi = new int[]{page, posNext};

            // サイドバーが端まで表示していて、次のページがある時：
            if (Constants.PAGESIZE == posNext) {
                // Past the end of its page, for example slot 35 + 1 = 36 with a PAGESIZE of 36. If
                // the next page is the one shown, its first thumbnail is selected directly and
                // false is returned, so the swipe callback is not fired.
                final int nextPage = page + 1;

                // サイドバー表示ページが、現在ページの直下の時：
                if (nextPage == mLeftCurrentPage) {
                    // サイドバー最初のチラシ表示へ
                    changeChirashi(mChirashiList.get(0), 0);
                    mIsChangingChirashi = false;
                    return false;

                } else {
                    // ページを更新して位置番号をリセット（0スタート）
                    nextChi = new int[]{nextPage, 0};
                }
            }
            // Switches the sidebar to the target's page and loads the target.
            changeListAndChirashi(nextChi);

            //今選択されている ｐａｇｅが現在表示中の ｐａｇｅよりしたの時
        } else if (mLeftCurrentPage < page) {
            // ページが最後（総数／36）と同じとき：
            int[] nextChi;

            // On the last page the last slot is (total - 1) % PAGESIZE. For example, 80 flyers
            // with a PAGESIZE of 36 give 79 % 36 = 7, so moving from slot 7 returns false.
            if (page == mLeftMaxPage) {
                // 位置番号＋１→その先にチラシがある時：次のチラシを表示
                final int posNext = pos + 1;
                if (posNext > (mLeftTotalNum - 1) % Constants.PAGESIZE) {
                    mIsChangingChirashi = false;
                    return false;
                } else {
                    nextChi = new int[]{page, posNext};
                }
            } else {
                // 位置番号を＋１する
                final int posNext = pos + 1;


                // On a full page, the slot after the last one is slot 0 of the following page.
                if (Constants.PAGESIZE == posNext) {
                    // サイドバーがページ端まで表示の時：
                    nextChi = new int[]{page + 1, 0};
                } else {
                    nextChi = new int[]{page, posNext};
                }

            }
            changeListAndChirashi(nextChi);

        } else {
            //最後がチラシの底だった場合
            if (mChirashiList.size() - 1 > mSelectedPositionArray[POSITION]) {
                // Same page: selects the next thumbnail in the slice. The guard stays set until
                // the new container is built.
                final int i = mSelectedPositionArray[POSITION] + 1;
                changeChirashi(mChirashiList.get(i), i);

            } else {
                // At the last thumbnail: moves to the first flyer of the next page when there is
                // one; otherwise returns false. The guard is cleared here in both cases.
                final int[] nextChirashi = {0, 0};
                if (mHasNext) {
                    nextChirashi[PAGE] = mLeftCurrentPage + 1;
                    changeListAndChirashi(nextChirashi);
                } else {
                    changed = false;
                }

                mIsChangingChirashi = false;
            }
        }

        // The end-time check runs for the selection on every path that reaches here.
        checkPublishEndTime();
        return changed;
    }

    @Override
    public synchronized boolean onChirashiTopEndArrived() {
        final boolean successToNext = changePrevChirashi();

        if (mChirashiViewerItem != null && mChirashiViewerItem.getOnChirashiViewerEventListener() != null && successToNext) {
            mChirashiViewerItem.getOnChirashiViewerEventListener().onChirashiChangedBySwipe();
        }

        return successToNext;
    }

    /**
     * 前のﾁﾗｼに変えるメソッド
     */
    private boolean changePrevChirashi() {
        // Same guard as changeNextChirashi.
        if (mIsChangingChirashi) {
            return false;
        }

        showToolbars();
        boolean changed = true;
        mIsChangingChirashi = true;
        mIsViewingOther = false;

        final int page = mSelectedPositionArray[PAGE];
        final int pos = mSelectedPositionArray[POSITION];
        // サイドバーの表示ページが現在のページより後ろの場合
        if (mLeftCurrentPage < page) {
            // サイドバーのページをさかのぼってるときに位置が一番上の場合
            int[] preChi;
            // At slot 0 of a later page. If the page before it is the one shown, slot 35 of the
            // shown slice is selected directly and false is returned; otherwise slot 35 of the
            // previous page is the target.
            if (pos == 0) {
                // ページがさかのぼって同じ値になった場合
                final int prePage = page - 1;
                if (prePage == mLeftCurrentPage) {
                    //サイドバー位置の現在よりも一つ前のチラシのある位置を変える
                    changeChirashi(mChirashiList.get(35), 35);
                    mIsChangingChirashi = false;
                    return false;

                } else {
                    // ページを(1ページ)さかのぼって,位置も一番下に
                    preChi = new int[]{prePage, 35};
                }
            } else {
                // 特別あたまでもないときはページをそのままで位置を(下に)さかのぼ
                preChi = new int[]{page, pos - 1};
            }
            changeListAndChirashi(preChi);
        } else if (page < mLeftCurrentPage) {
            // 今選択されてるページが現在のページより前の場合
            int[] preChi;
            // At slot 0 of page 0 there is no earlier flyer; otherwise slot 35 of the previous
            // page is the target.
            if (pos == 0) {
                // ページが一番左の場合
                if (page == 0) {
                    mIsChangingChirashi = false;
                    return false;

                } else {
                    preChi = new int[]{page - 1, 35};
                }
            } else {
                // ページの最初以外はかわらないのでページはそのままで位置を
                preChi = new int[]{page, pos - 1};
            }
            changeListAndChirashi(preChi);
            // 現在のページが同じ場合
        } else {
            // Same page: selects the previous thumbnail in the slice.
            if (mSelectedPositionArray[POSITION] > 0) {
                // 現在より前にチラシがある場合
                final int i = mSelectedPositionArray[POSITION] - 1;
                changeChirashi(mChirashiList.get(i), i);
            } else {
                // 最初のチラシの場合
                int[] preChi = {mLeftMaxPage, (mLeftTotalNum - 1) % Constants.PAGESIZE};
                if (mHasPrev) {
                    preChi[PAGE] = mLeftCurrentPage - 1;
                    preChi[POSITION] = 35;
                    changeListAndChirashi(preChi);
                } else {
                    changed = false;
                }
                mIsChangingChirashi = false;
            }
        }

        return changed;
    }

    @Override
    public void onNextChirashiListMoved() {
        // サイドバーの次ページに移動
        setNextListOnLeftBar();
    }

    /**
     * サイドバーの次ページに移動する
     */
    private void setNextListOnLeftBar() {

        // On page 0 to 1 this selects the global index PAGESIZE. The PAGE entry still holds the
        // old page, so the same-flyer check in changeChirashi does not block the switch.
        if (mLeftCurrentPage < mLeftMaxPage) {
            mLeftCurrentPage += 1;
            mSelectedPositionArray[POSITION] = 0;
            changeChirashi(mApiChirashiList.get(mLeftCurrentPage * Constants.PAGESIZE), 0);
            // サイドバー配列の再構築
            updateLeftList();

        }
    }

    @Override
    public void onPrevChirasiListMoved() {
        // サイドバーの前ページに移動
        setPrevListOnLeftBar();
    }

    /**
     * サイドバーの前ページに移動する
     */
    private void setPrevListOnLeftBar() {

        // Mirrors setNextListOnLeftBar: selects the first flyer of the previous page and rebuilds
        // the sidebar.
        if (mLeftCurrentPage > 0) {
            mLeftCurrentPage -= 1;
            mSelectedPositionArray[POSITION] = 0;
            changeChirashi(mApiChirashiList.get(mLeftCurrentPage * Constants.PAGESIZE), 0);
            // サイドバー配列の再構築
            updateLeftList();

        }
    }

    /**
     * 左サイドバーの更新を行う
     */
    private void updateLeftList() {

        // The slice is always rebuilt. The sidebar is rebuilt only if one exists; otherwise
        // setLeftListView builds it later from this slice when setViewer runs.
        arrangeLeftList();
        if (mTodayChirashiListView != null) {
            Common.cleanupView(mTodayChirashiListView);
            mTodayChirashiListView = null;
            setLeftListView();
        }
    }

    private void cleanUpView(View view) {

        // Recursively releases a view tree: flyer tiles, image drawables and their callbacks, text
        // and backgrounds.
        if (view instanceof ChirashiView) {
            ((ChirashiView) view).cleanupTileView();
        }

        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            if (imageView.getDrawable() instanceof BitmapDrawable) {
                imageView.getDrawable().setCallback(null);
            }
            imageView.setImageDrawable(null);
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setText("");
        }

        view.setBackgroundDrawable(null);

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                cleanUpView(viewGroup.getChildAt(i));
            }

            // AdapterView does not support removeAllViews and throws, so its children are left in
            // place.
            if (!(view instanceof AdapterView)) {
                viewGroup.removeAllViews();
            }
        }

    }

    /**
     * 一定時間後に指定の処理を実行するタイマー
     * Toolbar、SideBarの自動非表示に使う
     */
    private class AutoInvisibleTimer {

        /**
         * Hide delay in milliseconds.
         */
        private static final int DEFAULT_DELAY = 3000;

        private Runnable mRunnable;
        private int mDelay;
        /**
         * Posts to the looper of the thread that creates the timer, which is the main thread here.
         */
        private Handler mHandler = new Handler();

        private AutoInvisibleTimer(final Runnable runnable, final int delay) {
            mRunnable = runnable;
            mDelay = delay;
        }

        private AutoInvisibleTimer(final Runnable runnable) {
            this(runnable, DEFAULT_DELAY);
        }

        private void start() {
            start(mDelay);
        }

        private void start(final int delay) {
            // Removing first keeps at most one pending run of the runnable, and each start waits
            // the full delay.
            stop();
            mHandler.postDelayed(mRunnable, delay);
        }

        private void stop() {
            mHandler.removeCallbacks(mRunnable);
        }
    }

}
