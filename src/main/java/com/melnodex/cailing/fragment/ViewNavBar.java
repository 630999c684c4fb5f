/*
 * A horizontal scrolling tab bar. setData turns a list of RingInfo items into text tabs, adding
 * them while a rough width estimate still fits the screen width in dip, and then always appends a
 * final "more" tab tagged -1. Each tab's tag holds the item index it shows. selectedIndex,
 * moreSelected and childCount are the shared state that updateTabStyles paints from. Tapping a
 * data tab selects it and passes the tab view to the listener given through setOnClickListener.
 * Tapping "more" opens a popup list; its picks, like matches found by selectByText, are swapped
 * into the last data tab before the listener is told. setData must run before selectByText or any
 * tab click, since both read items and childCount.
 */
package com.melnodex.cailing.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnodex.cailing.R;
import com.melnodex.base.bean.RingInfo;
import com.melnodex.cailing.util.DensityUtil;
import com.melnodex.cailing.util.GlobalState;
import com.melnodex.cailing.util.ResUtil;

import java.util.List;

public class ViewNavBar extends HorizontalScrollView implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private LinearLayout.LayoutParams weightParams;
    private LinearLayout.LayoutParams wrapParams;
    private LinearLayout container;
    public List items;
    public int childCount;
    /**
     * Running width estimate of the tabs added so far, in the same units as screenWidth; it is
     * raised even for a tab that then does not fit.
     */
    private int usedWidth = 0;
    /**
     * Screen width converted from pixels to dip in the constructor; it is the limit that addTab
     * compares usedWidth against.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int selectedIndex = 0;
    /**
     * Colours for the selected tab and for the rest; updateTabStyles applies them on each repaint.
     */
    private int selectedTextColor = Color.WHITE;
    private int selectedBackground = Color.parseColor("#bf36c7c8");
    private int normalTextColor = Color.parseColor("#8ad6d8");
    private int normalBackground = Color.WHITE;

    /**
     * True while the "more" tab was the last one tapped; selectedIndex then keeps the earlier data
     * tab, which stays highlighted.
     */
    private boolean moreSelected = false;
    /**
     * The last list position picked in the popup, set by onItemClick; -1 before any pick.
     */
    public int popupPosition = -1;
    private PopupWindow popupWindow;
    private BaseAdapter adapter;

    /**
     * Builds the single tab container and measures the screen; setData adds the tabs later.
     */
    public ViewNavBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        container = new LinearLayout(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(lp);
        weightParams = new LinearLayout.LayoutParams(0, -1, 1.0f);
        wrapParams = new LinearLayout.LayoutParams(-2, -1);
        // All tabs live in this one LinearLayout, so child i is tab i and the "more" tab is always
        // the last child.
        this.addView(container);

        // Converted to dip so it can be compared with the unit-less per-character estimate in
        // addTab.
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        screenWidth = DensityUtil.pxToDip(getContext(), screenWidth);
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public ViewNavBar(Context context) {
        this(context, null);
    }

    public ViewNavBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setData(List items) {
        // Clearing first keeps child indexes aligned with item indexes when the bar is filled
        // again.
        container.removeAllViews();
        this.items = items;

        // Stops at the first item that does not fit, so the visible tabs are always items 0 to
        // childCount - 2 in order.
        for (int i = 0; i < this.items.size(); i++) {
            boolean visible = addTab(i, ((RingInfo) this.items.get(i)).name);
            if (!visible)
                break;
        }

        // Index -1 skips the width check and tags this tab as the "more" tab.
        addTab(-1, ResUtil.getString(R.string.navbar_more));
        updateTabStyles();
    }

    View.OnClickListener clickListener = null;

    /**
     * Replaces the view's own click handling: the stored listener receives tab views, not clicks
     * on the bar itself.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    /**
     * Adds one tab if the estimated width still fits and reports whether it did. Index 0 restarts
     * the count, and so does a tab whose name equals the literal string checked below.
     */
    private boolean addTab(int index, String name) {
        boolean visible = false;
        if (index == 0)
            usedWidth = 0;
        int padding = DensityUtil.dipToPx(getContext(), 8);
        if ("开启智慧".equals(name)) {
            usedWidth = 0;
        }

        // 粗略估算页签宽度
        usedWidth += name.length() * 15 + 20;

        if ((usedWidth + 50) <= screenWidth
                || index == -1) {
            TextView tv = new TextView(getContext());
            tv.setText(name);
            tv.setFocusable(true);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine();
            // The same LayoutParams object is shared by every tab, so these margins apply to all
            // of them.
            wrapParams.setMargins(padding / 2, padding * 2 / 3, padding * 2 / 3,
                    padding / 2);
            tv.setLayoutParams(wrapParams);
            tv.setOnClickListener(this);
            // The tag is the item index, or -1, that onClick and selectByText read back.
            tv.setTag(index);
            tv.setPadding(padding / 2, 0, padding / 2, 0);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            container.addView(tv);

            visible = true;
        }

        return visible;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Repaints every tab from selectedIndex and refreshes childCount, which the click handlers use
     * to find the last data tab at childCount - 2.
     */
    private void updateTabStyles() {
        childCount = container.getChildCount();
        TextView child = null;
        for (int i = 0; i < childCount; i++) {
            child = (TextView) container.getChildAt(i);
            if (selectedIndex == i) {
                child.setTextColor(selectedTextColor);
                child.setBackgroundColor(selectedBackground);
            } else {
                child.setTextColor(normalTextColor);
                child.setBackgroundColor(normalBackground);
            }
        }
        // After the loop, child is the last tab, the "more" one, so this recolours only its text
        // while it is active.
        if (child != null && moreSelected)
            child.setTextColor(Color.parseColor("#1aa6a8"));
    }

    @Override
    public void onClick(View v) {
        // The last data tab's tag can have been rewritten to an item index beyond the visible
        // tabs, so the index is clamped to childCount - 2; with childCount 5, a tag of 7 selects
        // tab 3.
        int tag = (Integer) v.getTag();
        if (tag != -1) {
            selectedIndex = (Integer) v.getTag();
            if (selectedIndex > childCount - 2)
                selectedIndex = childCount - 2;
            moreSelected = false;
        } else
            moreSelected = true;

        updateTabStyles();

        if (clickListener != null && !moreSelected) {
            // Every path that notifies the listener sets this same id on the tab first.
            v.setId(10000123);
            clickListener.onClick(v);
        }

        if (moreSelected) {
            // If a popup already exists it is dismissed, otherwise one is created; either way it
            // is configured and shown below, anchored top right and 160 dp down.
            togglePopup();
            popupWindow.setAnimationStyle(R.style.AnimationPreview);
            popupWindow.setFocusable(true);
            popupWindow.update();
            int offY = DensityUtil.dipToPx(getContext(), 160);
            popupWindow.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, 0, offY);
        }
    }

    private void togglePopup() {
        if (popupWindow != null)
            popupWindow.dismiss();
        else
            createPopup();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any touch on the bar closes an open popup and drops it, so the next "more" tap builds a
        // fresh one.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Height fits the pager of the main activity less 50 dp when that activity is known, else the
     * screen height less 280 dp; width is fixed at 150 dp.
     */
    private void createPopup() {
        View contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.popup_nav_window, null);
        int height;
        if (GlobalState.MainActivity != null) {
            View viewPager = GlobalState.MainActivity.findViewById(R.id.pager);
            height = viewPager.getMeasuredHeight() - DensityUtil.dipToPx(getContext(), 50);
        } else {
            height = getContext().getResources().getDisplayMetrics().heightPixels
                    - DensityUtil.dipToPx(getContext(), 280);
        }
        int width = DensityUtil.dipToPx(getContext(), 150);
        popupWindow = new PopupWindow(contentView, width, height);
        // A background together with outside-touchable lets a touch outside the popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        adapter = new NavMenuAdapter(this);
        ListView listView = (ListView) contentView.findViewById(R.id.lv_nav);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Picks from the list come back through onItemClick.
        listView.setOnItemClickListener(this);
    }

    /**
     * Selects the first item whose name equals the given text and notifies the listener as a tap
     * would. Returns false, and changes nothing, when no name matches.
     */
    public boolean selectByText(String name) {
        boolean handled = false;
        for (int i = 0; i < items.size(); i++) {
            if (((RingInfo) items.get(i)).name.equals(name)) {
                handled = true;
                selectedIndex = i;
                // An item on the last data tab or beyond is swapped into that tab, which takes the
                // item's index as its tag and the item's name as its text.
                if (i >= childCount - 2) {
                    // 如果是更多当中的项 将之放到“更多”之前的最后一个页签
                    selectedIndex = childCount - 2;
                    moreSelected = false;
                    TextView child = (TextView) container.getChildAt(childCount - 2);
                    child.setTag(i);
                    child.setText(((RingInfo) items.get(i)).name);
                    updateTabStyles();
                }
                if (clickListener != null) {
                    updateTabStyles();
                    TextView child = (TextView) container.getChildAt(selectedIndex);
                    child.setId(10000123);
                    clickListener.onClick(child);
                }
                break;
            }
        }

        return handled;
    }

    /**
     * Popup position p maps to item childCount - 2 + p; with three data tabs (childCount 4),
     * position 0 is item 2 and position 1 is item 3. The chosen item replaces the last data tab's
     * tag and text, that tab becomes selected, and the listener is told.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        selectedIndex = childCount - 2;
        moreSelected = false;
        this.popupPosition = position;
        int dataPos = childCount + position - 2;
        TextView child = (TextView) container.getChildAt(childCount - 2);
        child.setTag(dataPos);
        child.setText(((RingInfo) items.get(dataPos)).name);
        RingInfo item = ((RingInfo) items.get(dataPos));
        adapter.notifyDataSetChanged();
        updateTabStyles();
        if (clickListener != null) {
            child.setId(10000123);
            clickListener.onClick(child);
        }
    }
}
