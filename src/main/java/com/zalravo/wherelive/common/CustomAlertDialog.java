/*
 * Extends the support library's AlertDialog.Builder so that title, message, button labels and
 * listeners are kept in fields. These are given either as strings or as string resource IDs, which
 * AndroidUtil.getString looks up at construction. createDialog copies each non-null field onto the
 * builder and keeps the dialog it creates, and show, isShowing and dismiss then act on that kept
 * dialog. A field changed after createDialog reaches the screen only if createDialog is called
 * again, because the built dialog has already taken the builder's values.
 */
package com.zalravo.wherelive.common;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class CustomAlertDialog extends AlertDialog.Builder {

    private Context context_;

    private String title_;

    private String message_;

    private String positiveButtonString_;

    private String negativeButtonString_;

    private DialogInterface.OnClickListener positiveListener_;

    private DialogInterface.OnClickListener negativeListener_;

    private AlertDialog alertDialog;

    /**
     * Leaves every field null, so createDialog adds nothing unless the setters fill the fields
     * first.
     */
    public CustomAlertDialog(Context context) {
        super(context);
    }


    public CustomAlertDialog(Context context, String message) {
        super(context);
        this.context_ = context;
        this.message_ = message;
    }

    public CustomAlertDialog(Context context, String title, String message) {
        super(context);
        this.context_ = context;
        this.title_ = title;
        this.message_ = message;
    }

    /**
     * Gives only a positive button; with negativeButtonString_ null, createDialog adds no negative
     * one.
     */
    public CustomAlertDialog(Context context, String title, String message, String positiveButtonString) {
        super(context);
        this.context_ = context;
        this.title_ = title;
        this.message_ = message;
        this.positiveButtonString_ = positiveButtonString;
    }

    /**
     * The int arguments are string resource IDs; their text is looked up and stored.
     */
    public CustomAlertDialog(Context context, int title, int message, int positiveButtonString) {
        super(context);
        this.context_ = context;
        this.title_ = AndroidUtil.getString(context, title);
        this.message_ = AndroidUtil.getString(context, message);
        this.positiveButtonString_ = AndroidUtil.getString(context, positiveButtonString);
    }

    public CustomAlertDialog(Context context, String title, String message, String positiveButtonString, String negativeButtonString) {
        super(context);
        this.context_ = context;
        this.title_ = title;
        this.message_ = message;
        this.positiveButtonString_ = positiveButtonString;
        this.negativeButtonString_ = negativeButtonString;
    }

    /**
     * Each ID is looked up once, here, so a later locale change does not alter the stored text.
     */
    public CustomAlertDialog(Context context, int title, int message, int positiveButtonString, int negativeButtonString) {
        super(context);
        this.context_ = context;
        this.title_ = AndroidUtil.getString(context, title);
        this.message_ = AndroidUtil.getString(context, message);
        this.positiveButtonString_ = AndroidUtil.getString(context, positiveButtonString);
        this.negativeButtonString_ = AndroidUtil.getString(context, negativeButtonString);
    }

    /**
     * Calling it again builds a new dialog and replaces alertDialog, so isShowing and dismiss no
     * longer reach a dialog already on screen from the earlier call.
     */
    public void createDialog() {
        // setTitle here is the builder's own method, not setTitle_, which only changes the field.
        if(title_ != null) {
            setTitle(title_);
        }
        if(message_ != null) {
            setMessage(message_);
        }
        if(positiveButtonString_ != null) {
            // A null listener is allowed; the button still closes the dialog when tapped.
            setPositiveButton(positiveButtonString_, positiveListener_);
        }
        if(negativeButtonString_ != null) {
            setNegativeButton(negativeButtonString_, negativeListener_);
        }
        // Only builds the dialog; show() then shows this one.
        alertDialog = create();
    }

    /**
     * Shows the dialog built by createDialog, so isShowing and dismiss act on the one on screen.
     */
    @Override
    public AlertDialog show() {
        // Before createDialog the fields were never copied onto the builder, so super.show builds
        // and shows a dialog without them. alertDialog stays null, so isShowing returns false and
        // dismiss does nothing for that dialog.
        if (alertDialog == null) {
            return super.show();
        }
        alertDialog.show();
        return alertDialog;
    }

    public String getTitle_() {
        return title_;
    }

    public void setTitle_(String title_) {
        this.title_ = title_;
    }

    public String getMessage_() {
        return message_;
    }

    public void setMessage_(String message_) {
        this.message_ = message_;
    }

    public String getPositiveButtonString_() {
        return positiveButtonString_;
    }

    public void setPositiveButtonString_(String positiveButtonString_) {
        this.positiveButtonString_ = positiveButtonString_;
    }

    public String getNegativeButtonString_() {
        return negativeButtonString_;
    }

    public void setNegativeButtonString_(String negativeButtonString_) {
        this.negativeButtonString_ = negativeButtonString_;
    }

    public DialogInterface.OnClickListener getPositiveListener_() {
        return positiveListener_;
    }

    public void setPositiveListener_(DialogInterface.OnClickListener positiveListener_) {
        this.positiveListener_ = positiveListener_;
    }

    public DialogInterface.OnClickListener getNegativeListener_() {
        return negativeListener_;
    }

    public void setNegativeListener_(DialogInterface.OnClickListener negativeListener_) {
        this.negativeListener_ = negativeListener_;
    }

    public AlertDialog getAlertDialog() {
        return alertDialog;
    }

    /**
     * Swaps the tracked dialog: show, isShowing and dismiss act on whatever is passed, and null
     * makes show build a fresh one again.
     */
    public void setAlertDialog(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    /**
     * False until createDialog or setAlertDialog has supplied a dialog.
     */
    public boolean isShowing() {
        return alertDialog != null ? alertDialog.isShowing() : false;
    }

    public void dismiss() {
        if(alertDialog != null) {
            alertDialog.dismiss();
        }
    }

}
