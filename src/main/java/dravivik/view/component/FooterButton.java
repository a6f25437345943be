/*
 * Wires a footer image button to a screen change chosen by a button-type string resource id.
 * setFooterOnClickListener records the type in a click listener, and onFooterClicked maps it to
 * one of the on*Clicked handlers. Most handlers start the target screen and then finish the
 * current Activity. The favorite handler also starts a background badge fetch. All handlers work
 * on the Context passed to the constructor, which must be an Activity for any listener to be
 * installed.
 */
package dravivik.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import lib.shufoo.net.api.RetrofitBasicListener;

import dravivik.FavoriteActivity;
import dravivik.FavoriteDeliveryConfigActivity;
import dravivik.FavoriteInfoListActivity;
import dravivik.LaunchActivity;
import dravivik.MinichirashiDeliveryConfigActivity;
import dravivik.R;
import dravivik.SettingActivity;
import dravivik.ShopInfoListActivity;
import dravivik.WebControllerActivity;
import dravivik.api.controller.ApiController;
import dravivik.manager.TopBadgeManager;
import dravivik.model.topbadge.TopBadgeInfoData;
import dravivik.util.Logger;

/**
 * アプリのフッター部分にあるボタンのカスタムビュー
 */
public class FooterButton extends CustomImageView {

    /**
     * The Context given at construction; every click path casts it to Activity.
     */
    private Context mContext;

    public FooterButton(Context context) {
        super(context);
        mContext = context;
    }

    public FooterButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FooterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * If the context is null or not an Activity, this only logs and returns, so the button gets no
     * click listener; the type id is captured by the anonymous listener.
     */
    public void setFooterOnClickListener(final int buttonTypeId) {
        if (mContext == null || !(mContext instanceof Activity)) {
            Logger.debug("context異常:" + mContext);
            return;
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFooterClicked(buttonTypeId);
            }
        });
    }

    private void onFooterClicked(int buttonTypeId) {
        // This cast cannot fail here, because setFooterOnClickListener installs the listener only
        // when mContext is an Activity.
        Activity activity = (Activity)mContext;

        switch (buttonTypeId) {
            case R.string.footer_top:
                onTopClicked(activity);
                break;

            case R.string.footer_favorite:
                onFavoriteClicked(activity);
                break;

            case R.string.footer_setting:
                onSettingClicked(activity);
                break;

            case R.string.footer_search:
                onSearchClicked(activity);
                break;

            case R.string.footer_custom1:
                onCustom1Clicked(activity);
                break;

            case R.string.footer_custom2:
                onCustom2Clicked(activity);
                break;

            default:
                // An unknown type id is only logged, so the click does nothing.
                Logger.debug("unexpected buttonTypeId:" + buttonTypeId);
        }
    }

    public void onTopClicked(Activity activity) {
        Intent launchIntent = new Intent(activity, LaunchActivity.class);
        // CLEAR_TOP clears any screens above an existing launch screen in the task, and the
        // current screen is then finished as well.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(launchIntent, 0);
        activity.finish();
    }

    public void onSearchClicked(Activity activity) {
        Intent searchIntent = new Intent(activity, ShopInfoListActivity.class);
        activity.startActivityForResult(searchIntent, 0);
        activity.finish();
    }

    /** これを実装したActivityはカスタムボタン押下時にfinishされない */
    public interface GuardFinishCustomButtonClicked {}

    public void onCustom1Clicked(Activity activity) {
        String clickedUrl = "http://shop.example/shop/?utm_source=ap&utm_medium=referral&utm_campaign=appfoot";
        customUrlButtonClicked(activity, clickedUrl);
    }

    public void onCustom2Clicked(Activity activity) {
        String clickedUrl = "";
        customUrlButtonClicked(activity, clickedUrl);
    }

    /**
     * Opens the URL with ACTION_VIEW in a new task. Any exception from parsing or starting the
     * Activity is logged, and in that case the current screen is not finished.
     */
    public void customUrlButtonClicked(Activity activity, String clickedUrl) {
        try {
            Intent appLaunchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickedUrl));
            appLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivityForResult(appLaunchIntent, 0);

            // Screens that implement GuardFinishCustomButtonClicked stay open underneath the
            // opened link.
            if (!(activity instanceof GuardFinishCustomButtonClicked)) {
                activity.finish();
            }

        } catch (Exception e) {
            Logger.error(e);
        }
    }


    /**
     * 設定画面へ遷移する（設定関連の画面からは遷移しない）
     * @param activity
     */
    public void onSettingClicked(Activity activity) {
        // The match is on the exact class name, so a subclass of one of these five screens does
        // not match and will still open settings.
        if (SettingActivity.class.getName().equals(activity.getClass().getName())
                || FavoriteDeliveryConfigActivity.class.getName().equals(activity.getClass().getName())
                || MinichirashiDeliveryConfigActivity.class.getName().equals(activity.getClass().getName())
                || WebControllerActivity.class.getName().equals(activity.getClass().getName())
                || FavoriteActivity.class.getName().equals(activity.getClass().getName())) {
            return;
        }

        Intent appLaunchIntent = new Intent(activity, SettingActivity.class);
        activity.startActivity(appLaunchIntent);
        activity.finish();
    }


    /**
     * トップバッジ情報を更新し、お気に入り一覧へ遷移する
     * @param activity
     */
    public void onFavoriteClicked(Activity activity) {
        // The badge fetch runs asynchronously and navigation does not wait for it; saving the
        // favorite date happens only if the response arrives, and a failure is only logged.
        ApiController.fetchTopBadgeInfo(
                new RetrofitBasicListener<TopBadgeInfoData>() {
                    @Override
                    public void onSuccess(TopBadgeInfoData response) {
                        // The fetched badge info is compared with the stored state, and the result
                        // of that comparison is saved as the favorite date.
                        TopBadgeManager.saveFavDate(TopBadgeManager.compareTopBadgeApi(response.getBadgeInfo()));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Logger.error(t);
                    }
                });
        Intent launchIntent = new Intent(activity, FavoriteInfoListActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(launchIntent, 0);
        activity.finish();
    }
}
