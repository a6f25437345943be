/*
 * Handles the chirashi viewer's favorite button by running guards in order: a dialog already
 * showing, a shop already registered, and the favorite count at its limit. If all pass, it asks
 * for confirmation. On Yes, saveFavorite reads the shop's address from the local ShopTable,
 * registers the shop on the server through PushDeliveryDao, and inserts the local favorite row
 * only after the server call succeeds. mAlert and mProgressDialog are instance state shared by the
 * click handler, saveFavorite and the asynchronous endRead callback.
 */
package dravivik.listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;

import dravivik.R;
import dravivik.constants.CommonExConstants;
import dravivik.dao.FavoriteShopDao;
import dravivik.dao.PushDeliveryDao;
import dravivik.dao.impl.ShopTableImpl;
import dravivik.util.Asp_DialogUtility;
import dravivik.util.StringUtils;
import dravivik.util.ViewUtil;

import viewer.chirashi.chirashiviewer.api.APIContents;
import viewer.chirashi.chirashiviewer.listener.OnFavoriteButtonClickListener;

/**
 * チラシviewerの「お気に入り」ボタンが押された時の動作
 *
 */
public class ChirashiFavoriteButtonClickListener implements OnFavoriteButtonClickListener {

    /**
     * Holds the last already-added or confirmation dialog so a second tap while it shows is
     * ignored; the limit dialog is never stored here, so it does not block later taps.
     */
    private AlertDialog mAlert;
    /**
     * Progress dialog handle shared with the asynchronous endRead callback; every exit path ends
     * it and keeps the handle returned by endProgressDialog.
     */
    private ProgressDialog mProgressDialog;

    public ChirashiFavoriteButtonClickListener() {
    }

    @Override
    public void onClick(
            View view, final Activity activity, final APIContents contents) {
        ViewUtil.controllRepeatClick(view);

        // ダイアログを出していたらなにもしない
        if (mAlert != null && mAlert.isShowing()) {
            return;
        }

        // すでに登録されているか
        if (FavoriteShopDao.isRegistered(contents.chirashi_.shopId_)) {
            mAlert = new AlertDialog.Builder(activity)
            .setTitle("すでに追加されています。")
            .setPositiveButton(activity.getString(R.string.dialog_button_close), null)
            .create();
            mAlert.show();
            return;
        }

        // 件数オーバー
        if (CommonExConstants.FAVORITE_REGISTER_UPPER_LIMIT == FavoriteShopDao.count()) {
            new AlertDialog.Builder(activity)
            .setMessage(R.string.message_id_q_002_06)
            .setPositiveButton(activity.getString(R.string.dialog_button_yes), null)
            .create().show();

            return;
        }
        // Confirmation dialog titled with the shop name as returned by getSplitShopName; only Yes
        // saves, and No just dismisses.
        mAlert = new AlertDialog.Builder(activity)
        .setTitle(StringUtils.getSplitShopName(contents.chirashi_.shopName_))
        .setMessage("お気に入りに追加しますか？")
        .setPositiveButton(activity.getString(R.string.dialog_button_yes),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveFavorite(activity, contents);
            }
        })
        .setNegativeButton(activity.getString(R.string.dialog_button_no), null)
        .create();
        mAlert.show();
    }

    /**
     * お気に入りを保存
     *
     */
    private void saveFavorite(final Activity activity, APIContents contents) {
        // Shown before the local lookup; it is ended on the missing-shop path, in endRead and in
        // the catch block.
        mProgressDialog = Asp_DialogUtility.showProgressDialog(activity, mProgressDialog,
                activity.getResources().getString(R.string.message_favorite_add), "");

        // 店舗住所の取得
        StringBuilder query = new StringBuilder();
        query = query.append("SELECT ");
        query = query.append("_id,");
        query = query.append("id_,");
        query = query.append("name_,");
        query = query.append("shopIndex_,");
        query = query.append("newShop_,");
        query = query.append("zipCode_,");
        query = query.append("address_,");
        query = query.append("tel_,");
        query = query.append("url_,");
        query = query.append("lat_,");
        query = query.append("lng_,");
        query = query.append("relatedUrl1_,");
        query = query.append("relatedUrl2_,");
        query = query.append("relatedUrl3_,");
        query = query.append("minichira_,");
        query = query.append("shopOshirase_,");
        query = query.append("shopGroupId_,");
        query = query.append("shopCompanyId_ FROM ShopTable");
        query = query.append(" WHERE id_ = ?;");
        // Selects the shop row whose id_ matches the chirashi's shop ID, passed as a bound
        // parameter; only the address is used.
        Cursor c = new ShopTableImpl(activity).select(activity, query.toString(),
                new String[] { contents.chirashi_.shopId_ });
        String address = null;
        if (c.moveToFirst()) {
            // 6列目は address_
            address = c.getString(6);
            c.close();
        } else {
            // A shop missing from the local table means nothing is saved and no message is shown;
            // only the progress dialog closes.
            c.close();
            mProgressDialog = Asp_DialogUtility.endProgressDialog(mProgressDialog);
            return;
        }

        // Shop ID, name and address, in this order. Only the ID goes to the server, and the whole
        // array is inserted locally after success.
        final String[] params = new String[] {
                contents.chirashi_.shopId_,
                contents.chirashi_.shopName_,
                address
        };

        try {
            // endRead runs when the server update finishes; the local row is inserted only when no
            // exception is delivered, so a server failure leaves the local favorites unchanged.
            new PushDeliveryDao() {
                @Override
                protected void endRead(Exception e) throws Exception {
                    if (e == null) {
                        // お気に入りに追加成功
                        FavoriteShopDao.insert(params);
                    } else {
                        showErrorDialog(activity);
                    }
                    mProgressDialog = Asp_DialogUtility.endProgressDialog(mProgressDialog);
                }

            }.updateServerDeliveryFavoriteInsert(activity, params[0], 1);
        } catch (Exception e) {
            // Catches exceptions thrown while starting the request, as opposed to errors delivered
            // later to endRead.
            mProgressDialog = Asp_DialogUtility.endProgressDialog(mProgressDialog);
            // サーバのエラーを受けている場合
            showErrorDialog(activity);
        }
    }

    /**
     * Add-failed alert with an empty title; its close button only dismisses.
     */
    private void showErrorDialog(Activity activity) {
        Asp_DialogUtility.showAlert(activity, "",
                R.string.message_favorite_add_non, R.string.dialog_button_close,
                null);
    }
}
