/*
 * Shows a dialog whose text view shows the message, or is hidden when the message is null. Both
 * clickable views call cancel(), and the cancel listener set in onCreate passes every cancel on to
 * the DismissListener.
 */
package com.melnodex.ui.cailing;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class MessageDialog extends Dialog
{
	private String message;
	private DismissListener dismissListener;

	/**
	 * The listener may be null; cancelling then notifies no one.
	 */
	public MessageDialog(Context context, String message, DismissListener listener)
	{
		super(context, 2131755218);
		dismissListener = listener;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(2131492945);

		TextView textView = (TextView) findViewById(2131297082);
		if (message != null)
			textView.setText(message);
		else
			textView.setVisibility(View.GONE);

		// cancel() is used rather than dismiss() because only cancel() fires the OnCancelListener,
		// so the DismissListener is told.
		findViewById(2131297084).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MessageDialog.this.cancel();
			}
		});
		
		findViewById(2131297081).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MessageDialog.this.cancel();
			}
		});

		// 对话框取消时通知监听者
		this.setOnCancelListener(new OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (dismissListener != null)
					dismissListener.onDismiss();
			}
		});
	}

	public interface DismissListener
	{
		void onDismiss();
	}
}
