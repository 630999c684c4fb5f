/*
 * android-styled-dialogs stand-in (eu.inmite.android.lib.dialogs; the library is not served by any registry): a small
 * working replacement with the members the app calls.
 * Builds a BaseDialogFragment subclass: the subclass's prepareArguments() gives the arguments, the request code and
 * the cancelable flag are added here, and show() puts the fragment on the FragmentManager.
 */
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public abstract class BaseDialogBuilder {

    public static final String ARG_REQUEST_CODE = "request_code";
    public static final String DEFAULT_TAG = "simple_dialog";

    protected final Context mContext;
    protected final FragmentManager mFragmentManager;
    protected final Class<? extends BaseDialogFragment> mClass;

    private boolean mCancelable = true;
    private int mRequestCode = 0;

    public BaseDialogBuilder(Context context, FragmentManager fragmentManager, Class<? extends BaseDialogFragment> clazz) {
        mContext = context;
        mFragmentManager = fragmentManager;
        mClass = clazz;
    }

    protected abstract BaseDialogBuilder self();

    protected abstract Bundle prepareArguments();

    public BaseDialogBuilder setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return self();
    }

    public BaseDialogBuilder setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return self();
    }

    public DialogFragment show() {
        final Bundle args = prepareArguments();
        args.putInt(ARG_REQUEST_CODE, mRequestCode);
        final BaseDialogFragment fragment = (BaseDialogFragment) Fragment.instantiate(mContext, mClass.getName(), args);
        fragment.setCancelable(mCancelable);
        fragment.show(mFragmentManager, DEFAULT_TAG);
        return fragment;
    }
}
