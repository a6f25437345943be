/*
 * Builds and shows AlertDialog and ProgressDialog instances. The overloads resolve string resource
 * ids and fill in defaults, then delegate to one builder for one-button alerts and another for
 * two-button alerts. Each button listener is wrapped, so a null callback still gives a working
 * button that just closes the dialog. Failures of show() are swallowed, so callers get no signal
 * when the window is gone. The progress helpers dismiss a dialog that is still showing before
 * creating a new one, and return it for the caller to keep and later pass to endProgressDialog.
 */
package viewer.chirashi.chirashiviewer.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.TextView;

/**
 * AlertDialogとProgressDialogをまとめたUtilクラス
 */
public class DialogUtil {

    /**
     * One-button alert with a literal title and message; only the button label comes from
     * resources, and no dismiss listener is set.
     */
    public static void showAlert(Context context, String title, String message,
                                 int okId, DialogInterface.OnClickListener onOK) {

        showAlert(context, title, message, context.getResources().getString(okId), onOK, null);
    }

    public static void showAlert(Context context, String title, int msgId, int okId,
                                 DialogInterface.OnClickListener onOK) {
        Resources resources = context.getResources();
        showAlert(context, title, resources.getString(msgId), resources
                .getString(okId), onOK, null);

    }

    public static void showAlert(Context context, int titleId, int msgId, int okId,
                                 DialogInterface.OnClickListener onOK) {
        Resources resources = context.getResources();
        showAlert(context, resources.getString(titleId), resources.getString(msgId), resources
                .getString(okId), onOK, null);

    }

    /**
     * The only resource-id one-button overload that forwards a dismiss listener.
     */
    public static void showAlert(Context context, String title, int msgId, int okId,
                                 DialogInterface.OnClickListener onOK,
                                 DialogInterface.OnDismissListener onDismiss) {
        Resources resources = context.getResources();
        showAlert(context, title, resources.getString(msgId), resources
                .getString(okId), onOK, onDismiss);

    }

    public static void showAlert(Context context, String title, String message, String okLabel,
                                 final DialogInterface.OnClickListener onOK,
                                 DialogInterface.OnDismissListener onDismiss) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null or empty title leaves the dialog without a title.
        if (StringUtils.isNotEmpty(title)) {
            builder.setTitle(title);
        }

        builder.setMessage(message);
        // Not cancelable, so the back key does not close it and the OK button is the only way out.
        builder.setCancelable(false);

        builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                if (onOK != null) {
                    onOK.onClick(dialogInterface, which);
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        if (null != onDismiss) {
            alertDialog.setOnDismissListener(onDismiss);
        }
        // The dialog is built even if show() fails, but nothing is returned or reported in that
        // case.
        try {
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Two-button alert with no dismiss listener and the message left at its default gravity.
     */
    public static void showAlert(Context context, String title, String message, String cancelLabel,
                                 final DialogInterface.OnClickListener onCancel, String okLabel,
                                 final DialogInterface.OnClickListener onOK) {
        showAlert(context, title, message, cancelLabel, onCancel, okLabel, onOK, null, false);
    }

    public static AlertDialog showAlert(Context context, String title, String message, String cancelLabel,
                                        final DialogInterface.OnClickListener onCancel,
                                        String okLabel, final DialogInterface.OnClickListener onOK,
                                        DialogInterface.OnDismissListener onDismiss) {
        return showAlert(context, title, message, cancelLabel, onCancel, okLabel, onOK, onDismiss, false);
    }

    public static AlertDialog showAlert(Context context, String title, String message, String cancelLabel,
                                        final DialogInterface.OnClickListener onCancel,
                                        String okLabel, final DialogInterface.OnClickListener onOK,
                                        DialogInterface.OnDismissListener onDismiss, boolean isMessageCenter) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The later setCancelable(false) replaces this value, so the dialog ends up not cancelable
        // by the back key.
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);

        // cancelLabel goes on the negative button and okLabel on the positive one; each click
        // closes the dialog after its callback runs.
        builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                if (onCancel != null) {
                    onCancel.onClick(dialogInterface, which);
                }
            }
        });

        builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                if (onOK != null) {
                    onOK.onClick(dialogInterface, which);
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        if (null != onDismiss) {
            alertDialog.setOnDismissListener(onDismiss);
        }
        alertDialog.setCanceledOnTouchOutside(false);
        try {
            alertDialog.show();
        } catch (Exception e) {
        }
        // Centering runs after show() because the message TextView is looked up in the dialog's
        // window; the null check covers a message view that is not present.
        if (isMessageCenter) {
            TextView msg = (TextView) alertDialog.findViewById(android.R.id.message);
            if (msg != null) {
                msg.setGravity(Gravity.CENTER);
            }
        }
        // Returned even when show() failed, so a caller may hold a dialog that never appeared.
        return alertDialog;
    }

    /**
     * Resolves the message and cancel-button text ids and delegates to the private builder below.
     */
    public static ProgressDialog showProgress(Context context, ProgressDialog progressDialog, String title, int messageId,
                                              int cancelTextId, DialogInterface.OnClickListener onCancel) {
        Resources resources = context.getResources();
        return showProgress(context, progressDialog, title, resources.getString(messageId), resources.getString(cancelTextId), onCancel);
    }

    private static ProgressDialog showProgress(Context context, ProgressDialog progressDialog, String title, String message,
                                               String cancelTextId, final DialogInterface.OnClickListener onCancel) {

        // Replaces a dialog the caller still holds; only a showing one is dismissed, and any error
        // from dismiss() is ignored.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (title != null) {
            dialog.setTitle(title);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                cancelTextId, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onCancel != null) {
                            onCancel.onClick(dialog, which);
                        }
                    }
                });

        // setCancelable is left at its default here, so the back key can close the dialog without
        // calling onCancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
        } catch (Exception e) {
        }

        return dialog;
    }


    /**
     * Note the argument order: message comes before title. Either may be null and is then left
     * unset.
     */
    public static ProgressDialog showProgressDialog(Context context, ProgressDialog progressDialog, String message, String title) {

        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                // Only IllegalArgumentException from dismiss() is caught here; other exceptions
                // reach the caller.
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
            }
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // No button and not cancelable, so the dialog stays until endProgressDialog or another
        // dismiss call.
        dialog.setCancelable(false);
        if (title != null) {
            dialog.setTitle(title);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
        } catch (Exception e) {
        }

        return dialog;
    }

    /**
     * Returns null so a caller can write dialog = endProgressDialog(dialog); a dialog that is not
     * showing is left as it is.
     */
    public static ProgressDialog endProgressDialog(ProgressDialog dialog) {

        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
        return null;
    }

}
