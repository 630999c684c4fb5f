/*
 * Builds a two-page picker for replacing one kind of ring. The "type" argument chooses which two
 * RingListSource lists fill the pages, and each list is shown by a DDListFragment held in the
 * fragments list and handed to the ViewPager through RingPagerAdapter. The tab buttons switch
 * pages. The page-change listener recolours the tabs and slides a scaled indicator image under
 * them, using the widths that initIndicator measures. PlayerService.setAutoNextBlocked(true) stays in
 * force while this view exists; onDestroyView lifts it and stops any playback.
 */
package com.melnodex.ui.mine.changering;

import com.melnodex.util.DeviceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.melnodex.base.bean.ListTypes.ListType;
import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.R;
import com.melnodex.list.RingListSource;
import com.melnodex.player.PlayerService;
import com.melnodex.ui.utils.DDListFragment;
import com.melnodex.util.PlayerHolder;

import java.util.ArrayList;
import java.util.List;

public class ChangeRingFragment extends Fragment {

    private ViewPager pager;
    /**
     * Index 0 switches to page 0 and index 1 to page 1, and onPageSelected recolours the buttons
     * by that same index.
     */
    private Button[]  tabButtons = new Button[2];

    /**
     * Gap around the indicator bar in pixels: a quarter of half the screen width, split evenly on
     * both sides of the bar.
     */
    private int     indicatorPadding;
    private int     halfScreenWidth;
    private int     screenWidth = 0;
    /**
     * Horizontal scale that stretches the page_bar bitmap to halfScreenWidth minus
     * indicatorPadding; the vertical scale stays 1.
     */
    private float   indicatorScale;
    private ImageView separatorView;

    /**
     * Page sources in pager order, filled by the type switch in onCreateView and handed to the two
     * DDListFragments.
     */
    private RingListSource[]   ringLists  = new RingListSource[2];
    /**
     * Backing list for RingPagerAdapter, whose page count is this list's size; onCreateView
     * appends one fragment per page.
     */
    private List<DDListFragment> fragments = new ArrayList<DDListFragment>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug("ChangeRingFragment", "onCreateView");
        View result = inflater.inflate(R.layout.fragment_change_ring, container, false);
        // Runs first so that separatorView and the scale and offset fields are set before any
        // scroll callback reads them.
        initIndicator(result);

        // Paired with setAutoNextBlocked(false) in onDestroyView, so the block lasts only as long as
        // this view.
        PlayerService.setAutoNextBlocked(true);

        tabButtons[0] = (Button) result.findViewById(R.id.btn_list);
        tabButtons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // pager is assigned further down, but a click can only arrive after onCreateView
                // has returned, so the field is set by then.
                pager.setCurrentItem(0);
            }
        });
        tabButtons[1] = (Button) result.findViewById(R.id.btn_system);
        tabButtons[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pager.setCurrentItem(1);
            }
        });

        pager = (ViewPager) result.findViewById(R.id.vp_myring_setting_pager);
        // A missing key gives type 0. The Bundle itself must exist, and CurrentRingSettingActivity
        // always sets one before showing this fragment.
        int type = getArguments().getInt("type", 0);
        AppLog.debug("ChangeRingFragment", "change type:" + type);
        // The type picks the first tab's label and both page sources; a value outside 0–3 leaves
        // ringLists empty.
        switch (type) {
            case 0:// ring
                tabButtons[0].setText(R.string.hot_ringtone);
                ringLists[0] = new RingListSource(ListType.list_ring_recommon, "1", false, "");
                ringLists[1] = new RingListSource(ListType.sys_ringtone);
                break;
            case 1:// notify
                tabButtons[0].setText(R.string.hot_notification);
                ringLists[0] = new RingListSource(ListType.list_ring_recommon, "5", false, "");
                ringLists[1] = new RingListSource(ListType.sys_notify);
                break;
            case 2:// alarm
                tabButtons[0].setText(R.string.hot_alarm);
                ringLists[0] = new RingListSource(ListType.list_ring_search, "闹钟", "input");
                ringLists[1] = new RingListSource(ListType.sys_alarm);
                break;
            case 3:// coloring
                tabButtons[0].setText(R.string.hot_coloring);
                tabButtons[1].setText(R.string.manage_coloring);
                // For type 3, the first carrier check that matches chooses both the recommended
                // list and the management list; the later checks are then skipped.
                if ( (DeviceInfo.getCarrierType() == DeviceInfo.CarrierType.cm)) {
                    ringLists[0] = new RingListSource(ListType.list_ring_recommon, "20", false, "");
                    ringLists[1] = new RingListSource(ListType.list_ring_cmcc, "", false, "");
                } else if ((DeviceInfo.getCarrierType() == DeviceInfo.CarrierType.ct)) {
                    ringLists[0] = new RingListSource(ListType.list_ring_recommon, "21", false, "");
                    ringLists[1] = new RingListSource(ListType.list_ring_ctcc, "", false, "");
                } else if ((DeviceInfo.getCarrierType() == DeviceInfo.CarrierType.cu)) {
                    ringLists[0] = new RingListSource(ListType.list_ring_recommon, "26", false, "");
                    ringLists[1] = new RingListSource(ListType.list_ring_cucc, "", false, "");
                }
                break;
        }
        // The first page always uses ring_list_adapter and is not marked for lazy loading. The
        // second page differs in its adapter type and in setting support_lazy_load.
        DDListFragment firstPage = new DDListFragment();
        Bundle args = new Bundle();
        args.putString("adapter_type", "ring_list_adapter");
        firstPage.setArguments(args);
        firstPage.setRingList(ringLists[0]);
        fragments.add(firstPage);
        // Type 3 manages carrier lists, so its second page uses cailing_list_adapter instead of
        // system_ring_list_adapter.
        if (type == 3) {
            DDListFragment secondPage = new DDListFragment();
            Bundle secondArgs = new Bundle();
            secondArgs.putString("adapter_type", "cailing_list_adapter");
            secondArgs.putBoolean("support_lazy_load", true);
            secondPage.setArguments(secondArgs);
            secondPage.setRingList(ringLists[1]);
            fragments.add(secondPage);
        } else {
            DDListFragment secondPage = new DDListFragment();
            Bundle secondArgs = new Bundle();
            secondArgs.putString("adapter_type", "system_ring_list_adapter");
            secondArgs.putBoolean("support_lazy_load", true);
            secondPage.setArguments(secondArgs);
            secondPage.setRingList(ringLists[1]);
            fragments.add(secondPage);
        }
        // The child fragment manager nests the page fragments under this fragment rather than
        // under the activity.
        pager.setAdapter(new RingPagerAdapter(getChildFragmentManager()));

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // The selected tab gets the select colour and the other tab the normal colour;
                // selecting page 1 highlights only button 1.
                for (int i = 0; i < tabButtons.length; i++) {
                    AppLog.debug("ChangeRingFragment", "i:" + i + "  arg0:" + arg0);
                    tabButtons[i].setTextColor(getResources().getColor(
                            i == arg0 ? R.drawable.home_list_button_text_selectcolor : R.drawable.home_list_button_text_color));
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // 随页面滑动移动指示条
                Matrix matrix = new Matrix();
                matrix.setScale(indicatorScale, 1);
                // The offset is the page start, plus half the gap, plus the scrolled fraction of a
                // page. For example, with a width of 1080 the half width is 540 and the gap 135,
                // so page 0 scrolled 40% gives 0 + 67 + 216 = 283 px.
                matrix.postTranslate(halfScreenWidth * arg0 + indicatorPadding / 2 + (int) (halfScreenWidth * arg1), 0);
                separatorView.setImageMatrix(matrix);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.debug("ChangeRingFragment", "onDestroyView");

        // Clears the block set in onCreateView before stopping playback, so leaving the page
        // resets the player.
        PlayerService.setAutoNextBlocked(false);
        PlayerService playerSrv = PlayerHolder.getInstance().getPlayerService();
        // Stops only when the service is bound and playing; a null service means there is nothing
        // to stop.
        if (playerSrv != null && playerSrv.isPlaying()) {
            playerSrv.stopPlayback();
        }
    }

    @Override
    public void onDestroy() {
        AppLog.debug("ChangeRingFragment", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        AppLog.debug("ChangeRingFragment", "onDetach");
        super.onDetach();
    }

    @Override
    public void onPause() {
        AppLog.debug("ChangeRingFragment", "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        AppLog.debug("ChangeRingFragment", "onStop");
        super.onStop();
    }

    /**
     * 初始化动画
     */
    private void initIndicator(View parent) {
        separatorView = (ImageView) parent.findViewById(R.id.iv_myring_seperator);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        halfScreenWidth = screenWidth / 2;
        indicatorPadding = halfScreenWidth / 4;// 间隙
        // The bitmap is decoded only to read its width and is not kept.
        Bitmap pageBar = BitmapFactory.decodeResource(getResources(), R.drawable.page_bar);
        int bmpW = pageBar.getWidth();// 获取图片宽
        // Example: a width of 720 gives a half of 360, a gap of 90 and a shown width of 270, so a
        // 90 px bitmap gets a scale of 3.0.
        int showW = halfScreenWidth - indicatorPadding;
        AppLog.debug("ChangeRingFragment", "bmpW = " + bmpW + ", showW = " + showW);
        indicatorScale = ((float) showW) / bmpW;
        Matrix matrix = new Matrix();
        matrix.setScale(indicatorScale, 1);
        // Places the bar under page 0, indented by half the gap so the gap is split on both sides.
        matrix.postTranslate(indicatorPadding / 2, 0);
        separatorView.setImageMatrix(matrix);// 设置动画初始位置

    }

    /**
     * Serves the prebuilt fragments in list order. FragmentPagerAdapter asks getItem only for
     * pages it has not created yet.
     */
    private class RingPagerAdapter extends FragmentPagerAdapter {

        public RingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

    }

}
