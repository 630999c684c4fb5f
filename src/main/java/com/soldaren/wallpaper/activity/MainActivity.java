/*
 * Hosts a tabbed wallpaper screen. onCreate builds a MainPagerAdapter and binds it to a FixViewPager,
 * whose PagerTabStrip keeps tab taps and swipes in step. The activity
 * registers itself as the page-change listener and as WallpaperHelper's context, and wires the
 * menu button to a popup. Back is intercepted with an exit confirmation. onDestroy tears down the
 * shared singletons and then ends the whole process.
 */
package com.soldaren.wallpaper.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.soldaren.wallpaper.category.CategoryManager;
import com.soldaren.wallpaper.category.WallpaperDatabase;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.FixViewPager;
import com.soldaren.wallpaper.utils.MainMenuPopup;
import com.soldaren.wallpaper.utils.WallpaperApi;
import com.soldaren.wallpaper.utils.WallpaperHelper;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener{
	static final String TAG = MainActivity.class.getSimpleName();
	
	private MainPagerAdapter pagerAdapter = null;
	private PagerTabStrip tabStrip = null;
	private FixViewPager viewPager = null;
	
	ImageButton menuButton = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
		// The adapter needs only the fragment manager, so it can be built before the layout is
		// inflated; it must exist before setAdapter below.
		pagerAdapter = new MainPagerAdapter(this, fm);
		setContentView(AppUtils.getResId("R.layout.wallpaperdd_main_activity"));
		
		tabStrip = (PagerTabStrip) findViewById(AppUtils.getResId("R.id.main_tab"));
		
		viewPager = (FixViewPager) findViewById(AppUtils.getResId("R.id.main_viewpager"));
		viewPager.setAdapter(pagerAdapter);
		// The strip inside the pager builds its tabs from the pager's adapter by itself; the
		// three page callbacks in this class do nothing.
		viewPager.addOnPageChangeListener(this);
		viewPager.setCurrentItem(0);

		// WallpaperHelper keeps a reference to this activity until onDestroy sets it back to null.
		WallpaperHelper.getInstance().setContext(this);

		menuButton = (ImageButton)findViewById(AppUtils.getResId("R.id.menu_button"));
		ShowPopupClickListener showPopupClickListener = new ShowPopupClickListener(this);
		menuButton.setOnClickListener(showPopupClickListener);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		// Shared state is cleared in this order before the process is killed: helper context,
		// database, category cache, then the downloadedIds list.
		WallpaperHelper.getInstance().setContext(null);
		WallpaperDatabase.getInstance().close();
		CategoryManager.getInstance().reset();
		
		WallpaperApi.downloadedIds = null;
		// Ending the process discards all static state, so the next launch starts from fresh
		// singletons instead of reusing any left in memory.
		Process.killProcess(Process.myPid());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not finish the activity here; the dialog's OK listener handles leaving, and
		// Cancel has its own listener.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)  
			.setTitle(getResources().getString(AppUtils.getResId("R.string.wallpaperdd_alert_dialog_header")))  
			.setMessage(getResources().getString(AppUtils.getResId("R.string.wallpaperdd_on_exit_prompt")))  
			.setIcon(android.R.drawable.ic_dialog_alert)  
			.setPositiveButton(getResources().getString(AppUtils.getResId("R.string.wallpaperdd_text_ok_button")), new ExitDialogClickListener(this))
			.setNegativeButton(getResources().getString(AppUtils.getResId("R.string.wallpaperdd_text_cancel_button")),  
			new CancelDialogClickListener(this)).show();
		} else if (keyCode == KeyEvent.KEYCODE_MENU){
			// The Menu key opens a MainMenuPopup anchored at the bottom centre of the
			// topWindow view.
			MainMenuPopup menuPopup = new MainMenuPopup(this, true);
			menuPopup.showAtLocation((View) findViewById(AppUtils.getResId("R.id.topWindow")), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Returning true consumes Back and Menu, so the default handling does not also run.
		return true;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
