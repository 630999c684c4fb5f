/*
 * android-styled-dialogs stand-in (eu.inmite.android.lib.dialogs; the library is not served by any registry): a small
 * working replacement with the members the app calls.
 * A support DialogFragment whose dialog is put together by the subclass in build(Builder): title, message, a custom
 * view and up to two buttons, shown here as a platform AlertDialog. The buttons do not close the dialog by
 * themselves; their listeners decide (the subclass dismisses the fragment).
 */
package eu.inmite.android.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Builder builder = new Builder(getActivity());
        return build(builder).create();
    }

    /** The subclass fills the builder with its title, message, view and buttons. */
    protected abstract Builder build(Builder initialBuilder);

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        private CharSequence mPositiveText;
        private View.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private View.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Dialog create() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            if (!TextUtils.isEmpty(mTitle)) {
                builder.setTitle(mTitle);
            }
            if (!TextUtils.isEmpty(mMessage)) {
                builder.setMessage(mMessage);
            }
            if (mView != null) {
                builder.setView(mView);
            }
            if (!TextUtils.isEmpty(mPositiveText)) {
                builder.setPositiveButton(mPositiveText, null);
            }
            if (!TextUtils.isEmpty(mNegativeText)) {
                builder.setNegativeButton(mNegativeText, null);
            }
            final AlertDialog dialog = builder.create();
            // AlertDialog closes itself on any button; hand the clicks to the listeners instead
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    bindButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE), mPositiveListener);
                    bindButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), mNegativeListener);
                }
            });
            return dialog;
        }

        private static void bindButton(Button button, View.OnClickListener listener) {
            if (button != null && listener != null) {
                button.setOnClickListener(listener);
            }
        }
    }
}
