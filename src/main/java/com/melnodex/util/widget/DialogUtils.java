package com.melnodex.util.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 应用统一样式的提示对话框.
 */
public class DialogUtils {

	private static final int COLOR_TITLE = 0xFF333333;
	private static final int COLOR_MESSAGE = 0xFF666666;
	private static final int COLOR_DIVIDER = 0xFFE0E0E0;
	private static final int COLOR_POSITIVE = 0xFFFF6600;
	private static final int COLOR_NEGATIVE = 0xFF888888;

	/**
	 * 与 AlertDialog.Builder 用法相同: 链式设置标题, 内容(文字或自定义视图)和左右两个按钮, create 生成对话框.
	 * 点击按钮时先回调监听(监听为 null 时只关闭), 然后关闭对话框.
	 */
	public static class AlertDialogBuilder {
		private final Context context;
		private CharSequence title;
		private CharSequence message;
		private View contentView;
		private CharSequence positiveText;
		private DialogInterface.OnClickListener positiveListener;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener negativeListener;

		public AlertDialogBuilder(Context context) {
			this.context = context;
		}

		public AlertDialogBuilder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public AlertDialogBuilder setTitle(int titleId) {
			return setTitle(context.getText(titleId));
		}

		public AlertDialogBuilder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public AlertDialogBuilder setMessage(int messageId) {
			return setMessage(context.getText(messageId));
		}

		/** 用自定义视图代替文字内容 */
		public AlertDialogBuilder setView(View view) {
			this.contentView = view;
			return this;
		}

		public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getText(textId), listener);
		}

		public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getText(textId), listener);
		}

		public Dialog create() {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			GradientDrawable bkg = new GradientDrawable();
			bkg.setColor(Color.WHITE);
			bkg.setCornerRadius(dp(6));
			root.setBackgroundDrawable(bkg);

			if (title != null) {
				TextView titleView = new TextView(context);
				titleView.setText(title);
				titleView.setTextColor(COLOR_TITLE);
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				titleView.setTypeface(Typeface.DEFAULT_BOLD);
				titleView.setGravity(Gravity.CENTER);
				titleView.setPadding(dp(16), dp(16), dp(16), dp(8));
				root.addView(titleView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			if (contentView != null) {
				if (contentView.getParent() instanceof ViewGroup) {
					((ViewGroup) contentView.getParent()).removeView(contentView);
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(dp(16), dp(8), dp(16), dp(8));
				root.addView(contentView, lp);
			} else if (message != null) {
				ScrollView scroll = new ScrollView(context);
				TextView messageView = new TextView(context);
				messageView.setText(message);
				messageView.setTextColor(COLOR_MESSAGE);
				messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				messageView.setLineSpacing(dp(2), 1.0f);
				messageView.setPadding(dp(20), dp(8), dp(20), dp(16));
				scroll.addView(messageView);
				root.addView(scroll, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
			}

			if (positiveText != null || negativeText != null) {
				View divider = new View(context);
				divider.setBackgroundColor(COLOR_DIVIDER);
				root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

				LinearLayout buttonBar = new LinearLayout(context);
				buttonBar.setOrientation(LinearLayout.HORIZONTAL);
				if (negativeText != null) {
					buttonBar.addView(createButton(dialog, negativeText, COLOR_NEGATIVE,
							negativeListener, DialogInterface.BUTTON_NEGATIVE), buttonParams());
				}
				if (positiveText != null && negativeText != null) {
					View sep = new View(context);
					sep.setBackgroundColor(COLOR_DIVIDER);
					buttonBar.addView(sep, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				if (positiveText != null) {
					buttonBar.addView(createButton(dialog, positiveText, COLOR_POSITIVE,
							positiveListener, DialogInterface.BUTTON_POSITIVE), buttonParams());
				}
				root.addView(buttonBar, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
			}

			int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
			dialog.setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
			Window window = dialog.getWindow();
			if (window != null) {
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			return dialog;
		}

		private TextView createButton(final Dialog dialog, CharSequence text, int color,
				final DialogInterface.OnClickListener listener, final int which) {
			TextView button = new TextView(context);
			button.setText(text);
			button.setTextColor(color);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			button.setGravity(Gravity.CENTER);
			button.setClickable(true);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
			return button;
		}

		private LinearLayout.LayoutParams buttonParams() {
			return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		}

		private int dp(float value) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
					context.getResources().getDisplayMetrics());
		}
	}
}
