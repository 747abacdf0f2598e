/*
 * Builds and shows an AlertDialog from its arguments. The three shorter overloads fill in an empty
 * negative text and null listeners, then pass everything to the nine-argument version. That
 * version adds each part only when it has content. The instance is lazily created, shared, and
 * holds no state.
 */
package com.norroza.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows the app's alert dialogs. An empty title or button text leaves that part out, and an icon
 * of 0 shows none.
 */
public class DialogFactory {

    private static DialogFactory mInstance;

    public static synchronized DialogFactory getInstance() {
        if (mInstance == null) {
            mInstance = new DialogFactory();
        }
        return mInstance;
    }

    public void showAlertDialog(Context context, String title, int icon, String message, String positive,
                                boolean cancelable) {
        showAlertDialog(context, title, icon, message, positive, null, "", null, cancelable);
    }

    public void showAlertDialog(Context context, String title, int icon, String message, String positive,
                                DialogInterface.OnClickListener positiveListener, boolean cancelable) {
        showAlertDialog(context, title, icon, message, positive, positiveListener, "", null, cancelable);
    }

    public void showAlertDialog(Context context, String title, int icon, String message, String positive,
                                DialogInterface.OnClickListener positiveListener, String negative,
                                boolean cancelable) {
        showAlertDialog(context, title, icon, message, positive, positiveListener, negative, null, cancelable);
    }

    /**
     * title, positive and negative must be non-null, since isEmpty is called on each. A null
     * listener leaves that button simply closing the dialog.
     */
    public void showAlertDialog(Context context, String title, int icon, String message, String positive,
                                DialogInterface.OnClickListener positiveListener, String negative,
                                DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!title.isEmpty()) {
            builder.setTitle(title);
        }
        if (icon != 0) {
            builder.setIcon(icon);
        }
        builder.setMessage(message);
        // With cancelable false, neither the back button nor a tap outside dismisses the dialog,
        // so a button has to be shown for the user to close it.
        builder.setCancelable(cancelable);
        if (!positive.isEmpty()) {
            builder.setPositiveButton(positive, positiveListener);
        }
        if (!negative.isEmpty()) {
            builder.setNegativeButton(negative, negativeListener);
        }
        builder.show();
    }
}
