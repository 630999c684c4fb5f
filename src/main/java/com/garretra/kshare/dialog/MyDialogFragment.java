/*
 * Describes a dialog whose title, message, optional custom layout and up to two button labels
 * reach the fragment through its arguments Bundle. MyDialogFragment.Builder collects those values
 * and writes them under the static key strings in prepareArguments(). The fragment reads them back
 * with the get* methods while filling the BaseDialogFragment.Builder passed to build(). Button clicks and cancellation are reported
 * with requestCode to a callback found by getButtonCallback or getCancelCallback. requestCode is
 * only filled in onActivityCreated, so it stays 0 before then.
 */
package com.garretra.kshare.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.symetix.aichang.res.AppResources;
import eu.inmite.android.lib.dialogs.BaseDialogBuilder;
import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

public class MyDialogFragment extends BaseDialogFragment
{
	
    /**
     * Bundle keys shared by Builder.prepareArguments(), which writes them, and the get* methods, which read them;
     * renaming one side without the other loses the value.
     */
    protected static String messageKey = "message";
	protected static String titleKey = "title";
	protected static String layoutIdKey = "layout_id";
	protected static String positiveTextKey = "positive_button";
	protected static String negativeTextKey = "negative_button";
    /**
     * Passed to every callback so the receiver can tell dialogs apart; it defaults to 0 and is set
     * in onActivityCreated.
     */
    protected int requestCode;

    /**
     * Explicitly set callbacks take priority over any target fragment, parent fragment or activity
     * that implements the same type.
     */
    private ISimpleDialogListener buttonCallback;
    private ISimpleDialogCancelListener cancelCallback;

    /**
     * Passes MyDialogFragment.class so the builder is bound to this fragment class.
     */
    public static MyDialogFragment.Builder createBuilder(Context context, FragmentManager fm) {
		return new MyDialogFragment.Builder(context, fm, MyDialogFragment.class);
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A target fragment's request code wins; otherwise the int stored in the arguments under
        // the ARG_REQUEST_CODE key is used, and with no arguments requestCode keeps its default of 0.
        if(getTargetFragment() != null) {
            this.requestCode = getTargetRequestCode();
        } else {
            final Bundle arguments = getArguments();
            if (arguments != null) {
                this.requestCode = arguments.getInt(BaseDialogBuilder.ARG_REQUEST_CODE, 0);
            }
        }
          
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
    	
        // Each part is added only when present, so a null or empty title, message or button label
        // is skipped.
        final String title = getTitle();
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        
        final int layoutId = getLayoutId();
        // Builder stores -1 when no layout was set, so only a positive resource id is inflated;
        // the view is inflated with a null parent.
        if (layoutId > 0) {
        	builder.setView(LayoutInflater.from(getActivity()).inflate(layoutId, null));
		}

        final CharSequence message = getMessage();
        if (!TextUtils.isEmpty(message)) 
        {
        	builder.setMessage(message);
        }
        
        final String positiveText = getPositiveText();
        if(!TextUtils.isEmpty(positiveText))
        {
        	builder.setPositiveButton(positiveText, new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The callback is looked up at click time, so a callback set after the dialog
					// was created is still used.
					ISimpleDialogListener buttonCallback = getButtonCallback();
		            if (buttonCallback != null) 
		            {
		                buttonCallback.onPositiveButtonClicked(requestCode);
		            }
		            // Dismisses whether or not a callback was found.
		            dismiss();
					
				}
        		
        	});
        }
        
        final String negativeText = getNegativeText();
        if(!TextUtils.isEmpty(negativeText))
        {
        	// Mirrors the positive button, but reports onNegativeButtonClicked.
        	builder.setNegativeButton(negativeText, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 ISimpleDialogListener buttonCallback = getButtonCallback();
			            if (buttonCallback != null) 
			            {
			                buttonCallback.onNegativeButtonClicked(requestCode);
			            }
			            dismiss();
					
				}
			});
        }

        return builder;
    }
    
    /**
     * These readers expect the arguments Bundle to hold the values written by Builder.prepareArguments(); being
     * protected, a subclass can supply them another way.
     */
    protected CharSequence getMessage()
    {
    	return getArguments().getCharSequence(messageKey);
    }
    
    protected int getLayoutId()
    {
    	// Returns 0 when the key is absent, which build() treats like the -1 default: no layout is
    	// inflated.
    	return getArguments().getInt(layoutIdKey);
    }
    
    protected String getTitle()
    {
    	return getArguments().getString(titleKey);
    }
    
    protected String getPositiveText()
    {
    	return getArguments().getString(positiveTextKey);
    }
    
    protected String getNegativeText()
    {
    	return getArguments().getString(negativeTextKey);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reports the cancel with the same requestCode the buttons use; with no callback found,
        // the cancel is not reported.
        ISimpleDialogCancelListener cancelCallback = getCancelCallback();
        if (cancelCallback != null) {
            cancelCallback.onCancelled(this.requestCode);
        }
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    }

    /**
     * Fluent builder whose setters only store values; nothing is packed until prepareArguments()
     * builds the Bundle. The int overloads resolve resource ids at call time through mContext.
     */
    public static class Builder extends BaseDialogBuilder {

        private String title;
        private String positiveText;
        private String negativeText;
        private CharSequence message;
        /**
         * No setter changes this, so the default close button in prepareArguments() always applies when neither
         * button text was given.
         */
        private boolean cancelable = true;
        /**
         * -1 marks no custom layout; build() only inflates ids above 0.
         */
        private int layoutId = -1;
        
        protected Builder(Context context, FragmentManager fm, Class<? extends BaseDialogFragment> fragmentClass) {
            super(context, fm, fragmentClass);
        }

        @Override
        protected Builder self() {
            return this;
        }

        public Builder setTitle(int resId) {
            this.title = mContext.getString(resId);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int resId) {
            this.message = mContext.getText(resId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }
        
        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setPositiveText(int resId) {
            this.positiveText = mContext.getString(resId);
            return this;
        }
        
        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }
        
        public Builder setNegativeText(int resId) {
            this.negativeText = mContext.getString(resId);
            return this;
        }
        
        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }
        
        @Override
        protected Bundle prepareArguments() {
        	// 没有设置任何按钮时，默认显示一个关闭按钮
        	if(cancelable && positiveText == null && negativeText == null)
        	{
         		   // The check is against null, so an empty string set explicitly suppresses this
         		   // default and, because build() skips empty labels, leaves the dialog without
         		   // buttons.
         		   this.positiveText = mContext.getString(AppResources.Strings.dialog_close);
        	}
            // Every key is written even when its value is null or -1, so the readers get null or
            // -1 rather than a missing entry.
            final Bundle args = new Bundle();
            args.putCharSequence(messageKey, message);
            args.putString(titleKey, title);
            args.putString(positiveTextKey, positiveText);
            args.putString(negativeTextKey, negativeText);
            args.putInt(layoutIdKey, layoutId);
            return args;
        }
    }

    /**
     * Overrides the target, parent and activity lookup; the field is not stored in the arguments,
     * so it lasts only as long as this fragment instance.
     */
    public void setButtonCallback(ISimpleDialogListener buttonCallback) {
        this.buttonCallback = buttonCallback;
    }

    public void setCancelCallback(ISimpleDialogCancelListener cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    /**
     * Search order is the explicit field, then the target fragment; only when there is no target
     * fragment are the parent fragment and then the activity tried. A target fragment that does
     * not implement ISimpleDialogListener ends the search with null, even if the activity implements it.
     */
    protected ISimpleDialogListener getButtonCallback() {
        if (this.buttonCallback != null) {
            return this.buttonCallback;
        } else {
            final Fragment targetFragment = getTargetFragment();
            if (targetFragment != null) {
                if (targetFragment instanceof ISimpleDialogListener) {
                    return (ISimpleDialogListener) targetFragment;
                }
            } else {
                if (getParentFragment() != null && getParentFragment() instanceof ISimpleDialogListener) {
                    return (ISimpleDialogListener) getParentFragment();
                }
                if (getActivity() instanceof ISimpleDialogListener) {
                    return (ISimpleDialogListener) getActivity();
                }
            }
        }
        return null;
    }

    /**
     * Same lookup order as getButtonCallback, applied to ISimpleDialogCancelListener.
     */
    protected ISimpleDialogCancelListener getCancelCallback() {
        if (this.cancelCallback != null) {
            return this.cancelCallback;
        } else {
            final Fragment targetFragment = getTargetFragment();
            if (targetFragment != null) {
                if (targetFragment instanceof ISimpleDialogCancelListener) {
                    return (ISimpleDialogCancelListener) targetFragment;
                }
            } else {
                if (getParentFragment() != null && getParentFragment() instanceof ISimpleDialogCancelListener) {
                    return (ISimpleDialogCancelListener) getParentFragment();
                }
                if (getActivity() instanceof ISimpleDialogCancelListener) {
                    return (ISimpleDialogCancelListener) getActivity();
                }
            }
        }
        return null;
    }
    
}
