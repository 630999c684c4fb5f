/*
 * Asks the user to confirm setting a RingData as the latest ring. Confirm passes the ring to
 * RingSelectListener and dismisses, and cancel only dismisses. From onStart to onStop,
 * PlayerService auto-next is blocked. VIP users see one view, and everyone else sees a price text
 * with its prices coloured.
 */
package com.melnodex.ui.cailing;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.melnodex.modules.ModuleRegistry;
import com.melnodex.base.bean.RingData;
import com.melnodex.player.PlayerService;

public class SetLatestRingDialog extends Dialog implements View.OnClickListener
{
	private Context context;
	private RingData ringData;
	private RingSelectListener listener;

	public SetLatestRingDialog(Context context, RingData ring, int theme, RingSelectListener listener)
	{
		super(context, theme);
		this.context = context;
		this.listener = listener;
		ringData = ring;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case 2131296962:
		{
			if (listener != null)
			{
				listener.onRingSelected(ringData);
			}
			this.dismiss();
			break;
		}
		// This is the last case, so no break is needed.
		case 2131296875:
			this.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(2131492955);
		this.setCanceledOnTouchOutside(false);
		View confirmButton = findViewById(2131296962);
		confirmButton.setOnClickListener(this);
		View cancelButton = findViewById(2131296875);
		cancelButton.setOnClickListener(this);
		TextView tv_desc = (TextView) findViewById(2131297539);
		// A null ring hides the description, and confirm then passes null to the listener.
		if (ringData == null)
			tv_desc.setVisibility(View.GONE);
		else
		{
			tv_desc.setVisibility(View.VISIBLE);
			String displayname = ringData.name;
			// Long names are cut to 20 characters plus "...". For example, a 25-character name
			// shows its first 20 characters and then "...", which makes 23 characters.
			if (displayname.length() > 20)
			{
				displayname = displayname.substring(0, 20) + "...";
			}
			tv_desc.setText("确定将 “" + displayname + "” 设置为最新彩铃吗？");
		}
		View owningView = findViewById(2131297088);
		TextView opening_tv = (TextView) findViewById(2131297087);

		if (ModuleRegistry.getUserInfoMgr().isVip())
		{
			owningView.setVisibility(View.VISIBLE);
			opening_tv.setVisibility(View.GONE);
		}
		else
		{
			owningView.setVisibility(View.GONE);
			opening_tv.setVisibility(View.VISIBLE);
			String html = getContext().getString(2131689813);
			// The span ends use the length of each search string. "6元/月" is 4 characters and
			// "5-6元/月" is 6. If the resource text changes, these offsets must change with it.
			int priceIndex = html.indexOf("6元/月");
			int priceRangeIndex = html.indexOf("5-6元/月");
			SpannableStringBuilder ssb = new SpannableStringBuilder(html);
			ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fc6e11")), priceIndex, priceIndex + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fc6e11")), priceRangeIndex, priceRangeIndex + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			opening_tv.setText(ssb);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Stays blocked while the dialog is visible. onStop clears the block, so the two calls
		// must stay paired.
		PlayerService.setAutoNextBlocked(true);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		PlayerService.setAutoNextBlocked(false);
	}

	public interface RingSelectListener
	{
		void onRingSelected(RingData data);
	}
}
