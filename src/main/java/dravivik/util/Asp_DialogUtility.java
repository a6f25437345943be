/*
 * Static helpers that build and show alert and progress dialogs. The one-button showAlert
 * overloads turn resource ids into strings and funnel into the String version taking a dismiss
 * listener. The two-button overloads funnel into the version with an isCenter flag. Apart from
 * showUpdateDialog, every show() is wrapped so a display failure is ignored and the dialog is
 * still returned. Progress helpers dismiss a caller-supplied previous dialog before creating a new
 * one, so callers replace their reference with the return value.
 */
package dravivik.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import dravivik.R;
import dravivik.model.settings.Update;

public class Asp_DialogUtility {

    public static AlertDialog showAlert(Context con,
                                         String title,
                                         String msg,
                                         int resid,
                                         DialogInterface.OnClickListener listener) {

        // The message is text and only the button label is a resource id; no dismiss listener is
        // set.
        return Asp_DialogUtility.showAlert(con, title, msg, con.getResources().getString(resid), listener, null);


    }

    public static AlertDialog showAlert(Context con,
                                         String title,
                                         int resid,
                                         int btnResid,
                                         DialogInterface.OnClickListener listener) {

        Resources res = con.getResources();
        // Message and button come from resource ids; the title is text.
        return Asp_DialogUtility.showAlert(con, title, res.getString(resid), res.getString(btnResid), listener, null);
    }

    public static AlertDialog showAlert(Context con,
                                         int titleResid,
                                         int resid,
                                         int btnResid,
                                         DialogInterface.OnClickListener listener) {

        Resources res = con.getResources();
        // Title, message and button all come from resource ids.
        return Asp_DialogUtility.showAlert(con, res.getString(titleResid), res.getString(resid), res.getString(btnResid), listener, null);

    }

    public static AlertDialog showAlert(Context con,
                                         String title,
                                         int resid,
                                         int btnResid,
                                         DialogInterface.OnClickListener listener,
                                         DialogInterface.OnDismissListener dis) {

        Resources res = con.getResources();
        return Asp_DialogUtility.showAlert(con, title, res.getString(resid), res.getString(btnResid), listener, dis);
    }

    public static AlertDialog showAlert(Context con,
                                         String title,
                                         String msg,
                                         String btnTitle,
                                         final DialogInterface.OnClickListener listener,
                                         DialogInterface.OnDismissListener dis) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);

        // An empty title is skipped, so no title is set.
        if (StringUtils.isNotEmpty(title)) {
            alertDialogBuilder.setTitle(title);
        }

        alertDialogBuilder.setMessage(msg);
        // The back key cannot cancel; the only way out is the button, which closes the dialog
        // after the listener runs.
        alertDialogBuilder.setCancelable(false);

        // Wrapping lets listener be null while the button still closes the dialog.
        alertDialogBuilder.setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // OKの時の処理
                if (listener != null) {
                    listener.onClick(dialog, id);
                }

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        if (dis != null) {
            alertDialog.setOnDismissListener(dis);
        }

        // Showing can fail, for instance when the activity is finishing; the exception is
        // swallowed and the dialog returned anyway.
        try {
            alertDialog.show();
        } catch (Exception e) {
            // no
        }

        return alertDialog;
    }

    public static AlertDialog showAlert(Context con,
            int titleResid,
            int msgResid,
            int btnTitleNegativeResid,
            DialogInterface.OnClickListener cancelListener,
            int btnTitlePositiveResid,
            DialogInterface.OnClickListener okListener){

        Resources res = con.getResources();

        // The negative label and listener come before the positive pair, in argument order; no
        // dismiss listener and no centering.
        return Asp_DialogUtility.showAlert(con, res.getString(titleResid), res.getString(msgResid), res.getString(btnTitleNegativeResid),
                cancelListener, res.getString(btnTitlePositiveResid), okListener, null, false);

    }

    public static AlertDialog showAlert(Context con,
                                         String title,
                                         String msg,
                                         String btnTitleNegative,
                                         final DialogInterface.OnClickListener cancelListener,
                                         String btnTitlePositive,
                                         DialogInterface.OnClickListener okListener) {

        return Asp_DialogUtility.showAlert(con, title, msg, btnTitleNegative, cancelListener, btnTitlePositive, okListener, null, false);
    }

    public static AlertDialog showAlert(Context con,
                                         String title,
                                         String msg,
                                         String btnTitleNegative,
                                         final DialogInterface.OnClickListener cancelListener,
                                         String btnTitlePositive,
                                         DialogInterface.OnClickListener okListener,
                                         DialogInterface.OnDismissListener dis){

        return Asp_DialogUtility.showAlert(con, title, msg, btnTitleNegative, cancelListener, btnTitlePositive, okListener, dis, false);
    }



    public static AlertDialog showAlert(Context con,
                                         String title,
                                         String msg,
                                         String btnTitleNegative,
                                         final DialogInterface.OnClickListener cancelListener,
                                         String btnTitlePositive,
                                         final DialogInterface.OnClickListener okListener,
                                         DialogInterface.OnDismissListener dis,
                                         boolean isCenter) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(msg);
        // This later call overrides setCancelable(true) above, so the back key does not close the
        // dialog.
        alertDialogBuilder.setCancelable(false);

        // Both buttons close the dialog after their listener runs; null listeners are allowed.
        alertDialogBuilder.setNegativeButton(btnTitleNegative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (cancelListener != null) {
                    cancelListener.onClick(dialog, id);
                }
            }
        });

        alertDialogBuilder.setPositiveButton(btnTitlePositive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


                // OKの時の処理
                if (okListener != null) {
                    okListener.onClick(dialog, id);
                }

            }

        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        if (dis != null) {
            alertDialog.setOnDismissListener(dis);
        }

        // Touches outside the dialog are ignored as well.
        alertDialog.setCanceledOnTouchOutside(false);

        try {
            alertDialog.show();
        } catch (Exception e) {
            // no
        }

        // Centering comes after show() because the message view belongs to the shown layout; the
        // null check covers a view that was not found, such as when show failed.
        if (isCenter) {
            TextView message = (TextView)alertDialog.findViewById(android.R.id.message);
            if (message != null) {
                message.setGravity(Gravity.CENTER);
            }
        }

        return alertDialog;

    }



    /**
     * Message and button label come from resource ids; the title is text and may be null.
     */
    public static ProgressDialog showProgress(Context con,
                                               ProgressDialog progDialog,
                                               String title,
                                               int mesResid,
                                               int btnResid,
                                               DialogInterface.OnClickListener listener) {

        Resources res = con.getResources();
        return Asp_DialogUtility.showProgress(con, progDialog, title, res.getString(mesResid), res.getString(btnResid), listener);

    }


    /**
     * Replaces progDialog with a new spinner dialog that has a negative button; the returned
     * dialog is the one to keep.
     */
    private static ProgressDialog showProgress(Context con,
                                               ProgressDialog progDialog,
                                               String title,
                                               String mesResid,
                                               String btnText,
                                               final DialogInterface.OnClickListener listener) {

        // progressDialog 非表示処理
        if (progDialog != null) {
            // Dismisses only if showing, and errors are swallowed so a new dialog is still
            // created.
            if (progDialog.isShowing()) {
                try{
                    progDialog.dismiss();
                } catch (Exception e) {
                    // no op
                }
            }
        }

        ProgressDialog progressDialog = null;
        progressDialog = new ProgressDialog(con);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        if (title != null) {
            progressDialog.setTitle(title);
        }
        if (mesResid != null) {
            progressDialog.setMessage(mesResid);
        }
        // The button closes the dialog and then reports through listener. Cancelable is left at
        // its default, so the back key can also close it without calling listener.
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, btnText, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                // cancelされたことを伝える
                if(listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        });

        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCanceledOnTouchOutside(false);

        //ダイアログ表示
        try{
            progressDialog.show();
        } catch (Exception e) {
            // no op
        }

        return progressDialog;

    }

    /**
     * Same replace-and-show pattern as showProgress but without a button and not cancelable, so it
     * stays until endProgressDialog or dismiss.
     */
    public static ProgressDialog showProgressDialog(Context con, ProgressDialog pDialog, String msg, String title) {
        // progressDialog 非表示処理
        if (pDialog != null) {
            if (pDialog.isShowing()) {
                try {
                    // Only IllegalArgumentException is swallowed here, unlike the other helpers,
                    // which catch every exception.
                    pDialog.dismiss();
                } catch (IllegalArgumentException e1) {
                    // no op
                }
            }
        }

        ProgressDialog progressDialog = new ProgressDialog(con);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        if (title != null) {
            progressDialog.setTitle(title);
        }
        if (msg != null) {
            progressDialog.setMessage(msg);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCanceledOnTouchOutside(false);

        //ダイアログ表示
        try {
            progressDialog.show();
        } catch (final Exception e) {
            // no op
        }
        return progressDialog;
    }

    /**
     * Always returns null so callers can write dialog = endProgressDialog(dialog); assigning the
     * parameter does not change the caller's variable.
     */
    public static ProgressDialog endProgressDialog(ProgressDialog pDialog) {
        if (pDialog != null) {
            if (pDialog.isShowing()) {
                try {
                    pDialog.dismiss();
                } catch (Exception e) {
                    // no op
                }
            }
        }

        pDialog = null;

        return pDialog;
    }

    /**
     * Shows an update dialog whose positive button opens update.getStoreurl(). Forced updates
     * cannot be closed by the user, while recommended ones get a later button.
     */
    public static AlertDialog showUpdateDialog(final Activity activity, final Update update) {
        Builder builder = new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.dialog_force_update_body))
                .setPositiveButton(activity.getString(R.string.dialog_force_update_button), null);

        AlertDialog dialog;
        if (update.isForce()) {
            dialog = createForceUpdateDialog(activity, builder);
        } else {
            dialog = createRecommendUpdateDialog(activity, builder);
        }

        final AlertDialog updateDialog = dialog;
        // Buttons exist only once the dialog is shown, so the click handler is attached in onShow.
        // A View.OnClickListener replaces the default handling, so tapping opens the store without
        // closing the dialog.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override public void onShow(DialogInterface dialog) {
                ((TextView)updateDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                // ダイアログ内ボタン押下処理
                updateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(update.getStoreurl()));
                        activity.startActivity(intent);
                    }
                });
            }
        });
        // Not wrapped in try, unlike showAlert, so a show failure reaches the caller.
        dialog.show();
        return dialog;
    }

    private static AlertDialog createRecommendUpdateDialog(final Activity activity, Builder builder) {
        // The later button has a null listener and just closes the dialog.
        builder.setNegativeButton(activity.getString(R.string.dialog_update_later_button), null);

        AlertDialog dialog = builder.create();
        // Any dismissal, by button or back key, notifies the activity if it implements
        // OnUpdateDialogDismissListener.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                if (activity instanceof OnUpdateDialogDismissListener) {
                    ((OnUpdateDialogDismissListener)activity).onDismissUpdateDialog();
                }
            }
        });
        return dialog;
    }

    /**
     * Not cancelable, and the back key finishes the hosting activity, so the user can only update
     * or leave.
     */
    private static AlertDialog createForceUpdateDialog(final Activity activity, Builder builder) {
        return builder
                .setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning false in both branches leaves the key to normal handling;
                        // since the dialog is not cancelable, it does not close.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            activity.finish();
                            return false;
                        } else {
                            return false;
                        }
                    }
                })
                .create();
    }

    /**
     * Implemented by an activity that wants to know when a recommended update dialog closes;
     * forced update dialogs never call it.
     */
    public interface OnUpdateDialogDismissListener {
        void onDismissUpdateDialog();
    }

}
