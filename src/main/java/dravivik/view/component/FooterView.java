/*
 * Lays out a horizontal footer whose button slots are filled from a resource array named by a
 * styled attribute. Construction reads the attributes and registers a one-shot pre-draw listener.
 * That listener binds each configured slot to a FooterButton role and sets its image and click
 * route. It then highlights the button for the current Activity and notifies the Activity if it
 * implements OnInitFooterViewListener. The six button fields are null until that first pre-draw,
 * and a field stays null when its role is absent from the array.
 */
package dravivik.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import dravivik.R;
import dravivik.ShopInfoListActivity;
import dravivik.diff.LoginLogic;
import dravivik.util.Logger;
import dravivik.util.StringUtils;

/**
 * ただのLinearLayoutには出来ないフッター特有の処理を扱う
 */
public class FooterView extends LinearLayout {

    // ------------------------------------------------------------
    // マジックナンバーとか
    // ------------------------------------------------------------

    public interface OnInitFooterViewListener {
        /**
         * Called once, after the buttons are bound and highlighted, so the Activity can read the
         * getters safely.
         */
        void onInitFooterViewCompleted(FooterView footerView);
    }

    /** @see #setOnClickedIfNeeded()*/
    public interface RelativeHomeOrSearchHighlight {}
    /**
     * Marker interface: an Activity that implements it gets the setting button shown as pressed.
     */
    public interface RelativeSettingActivity {}

    /**
     * フッターボタンのビューID（最大6個）
     */
    int FOOTER_BUTTON_IDS[] = {
            R.id.footer_button_1,
            R.id.footer_button_2,
            R.id.footer_button_3,
            R.id.footer_button_4,
            R.id.footer_button_5,
            R.id.footer_button_6,
    };


    // ------------------------------------------------------------
    // Instance fields / constructers
    // ------------------------------------------------------------

    private Context mContext;
    /**
     * Each role field stays null when that role is missing from the configured array or its slot
     * view is absent.
     */
    private FooterButton mTopButton;
    private FooterButton mSearchButton;
    private FooterButton mFavoriteButton;
    private FooterButton mCustom1Button;
    private FooterButton mCustom2Button;
    private FooterButton mSettingButton;
    /**
     * Styled FooterView attributes; index 0 holds the resource id of the button-type array.
     */
    private TypedArray mArray;

    /**
     * This constructor skips init, so no background, attributes or pre-draw listener are set up
     * and the buttons are never bound.
     */
    public FooterView(Context context) {
        super(context);
        mContext = context;
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // In the layout editor there are no real resources or Activity, so all setup is skipped.
        if (isInEditMode()) {
            return;
        }

        // ------------------------------------------------------------
        // Footer background color
        // ------------------------------------------------------------
        setBackgroundColor(ContextCompat.getColor(context, R.color.footer_color));

        mArray = context.obtainStyledAttributes(attrs, R.styleable.FooterView);
        mContext = context;
        setOrientation(LinearLayout.HORIZONTAL);

        // The binding is deferred to the first pre-draw because the child button views must
        // already be inflated for findViewById to find them.
        getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // If either value is null, the listener stays registered and the check runs again
                // on every pre-draw.
                if (mArray == null || mContext == null) {
                    Logger.debug("mArray=" + mArray);
                    Logger.debug("mContext=" + mContext);
                    return true;
                }

                // Buttons must be bound before highlighting, because setOnClickedIfNeeded reads
                // the button fields.
                initFooterButtons();
                setOnClickedIfNeeded();

                if (mContext instanceof OnInitFooterViewListener) {
                    ((OnInitFooterViewListener)mContext).onInitFooterViewCompleted(FooterView.this);
                }

                // Removing the listener makes the binding run once; otherwise it would repeat
                // before every frame.
                getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
     * Entry i of the configured array gives the role of slot FOOTER_BUTTON_IDS[i], so the array
     * may hold at most six entries. For example, [footer_top, footer_search, footer_favorite]
     * binds slot 1 to top, slot 2 to search and slot 3 to favorite, and leaves slots 4 to 6
     * untouched.
     */
    private void initFooterButtons() {
        // ------------------------------------------------------------
        // フッターの構築に必要なデータの取得
        // ------------------------------------------------------------
        // 定義ファイルから直接取得
        int footerTypeArrayId = mArray.getResourceId(0, 0);

        TypedArray footerButtonTypedArray =
                getResources().obtainTypedArray(footerTypeArrayId);

        // ------------------------------------------------------------
        // TypedArrayから確認して
        // ------------------------------------------------------------
        for(int i = 0; i < footerButtonTypedArray.length(); i++) {
            // Returns null when the layout lacks this slot; initButton then only logs the role.
            FooterButton button = (FooterButton) findViewById(FOOTER_BUTTON_IDS[i]);
            int buttonType = footerButtonTypedArray.getResourceId(i, 0);

            switch (buttonType) {
                case R.string.footer_top:
                    mTopButton = button;
                    initButton(mTopButton, buttonType, R.drawable.ft_button_selecter_0_oshirase);
                    break;

                case R.string.footer_favorite:
                    mFavoriteButton = button;
                    initButton(mFavoriteButton, buttonType, LoginLogic.getInstance().getFavoriteFooterDrawableId());
                    break;


                case R.string.footer_setting:
                    mSettingButton = button;
                    initButton(mSettingButton, buttonType, LoginLogic.getInstance().getSettingFooterDrawableId());
                    break;

                case R.string.footer_search:
                    mSearchButton = button;
                    initButton(mSearchButton, buttonType, R.drawable.ft_button_selecter_0);
                    break;

                case R.string.footer_custom1:
                    // カスタムボタンの初期化と画像設定
                    if (StringUtils.isNotEmpty("http://shop.example/shop/?utm_source=ap&utm_medium=referral&utm_campaign=appfoot")) {
                        mCustom1Button = button;
                        initButton(mCustom1Button, buttonType, R.drawable.ft_button_selecter_2);
                    }
                    break;

                case R.string.footer_custom2:
                    if (StringUtils.isNotEmpty("")) {
                        mCustom2Button = button;
                        initButton(mCustom2Button, buttonType, R.drawable.ft_button_selecter_3);
                    }
                    break;

                default:
                    // do nothing.
            }
        }
        // The TypedArray is released after the loop; it must not be read after this point.
        footerButtonTypedArray.recycle();
    }

    /**
     * A button becomes visible only here, so a slot whose role is unknown or skipped keeps the
     * visibility set in the layout.
     */
    private void initButton(FooterButton button, int buttonTypeId, @DrawableRes int imageId) {
        if (button == null) {
            Logger.debug("存在しないbuttonTypeId: " + buttonTypeId);
            return;
        }

        button.setVisibility(View.VISIBLE);
        button.setDrawableImage(imageId);
        button.setFooterOnClickListener(buttonTypeId);
        Logger.debug("設定されたフッターボタンは"
                + getResources().getString(buttonTypeId));
    }

    /**
     * 表示中のActivityに対応するフッターボタンを押された状態にする
     */
    private void setOnClickedIfNeeded() {
        // mContext must be an Activity at this point, or this cast throws.
        Activity activity = (Activity)mContext;

        // The checks run in order and the first match wins, so an Activity that implements both
        // marker interfaces only highlights the top button.
        if (activity instanceof RelativeHomeOrSearchHighlight) {
            setOnClicked(mTopButton, R.drawable.asp_nav_top_on);
        } else if (activity instanceof RelativeSettingActivity) {
            setOnClicked(mSettingButton, LoginLogic.getInstance().getSettingFooterImageId());
        } else if (activity instanceof ShopInfoListActivity) {
            setOnClicked(mSearchButton, R.drawable.asp_nav_search_on);
        }
    }

    /**
     * A null button means the role is not in this footer, so nothing is highlighted.
     */
    private void setOnClicked(FooterButton button, @DrawableRes int onClickedImageId) {
        if (button == null) {
            return;
        }
        button.setDrawableImage(onClickedImageId);
        // Making the button unclickable stops the current screen's button from reopening the same
        // screen.
        button.setClickable(false);
    }

    // ------------------------------------------------------------
    // Getters
    // ------------------------------------------------------------

    public FooterButton getTopButton() {
        return mTopButton;
    }

    public FooterButton getSearchButton() {
        return mSearchButton;
    }

    public FooterButton getFavoriteButton() {
        return mFavoriteButton;
    }

    public FooterButton getCustom1Button() {
        return mCustom1Button;
    }

    public FooterButton getCustom2Button() {
        return mCustom2Button;
    }

    public FooterButton getSettingButton() {
        return mSettingButton;
    }
}
