/*
 * Header view for a pull-to-refresh list, showing an arrow, a main label, an optional sub label
 * and a progress spinner. The constructor inflates the header layout into this FrameLayout, builds
 * the two arrow animations, picks the labels and the arrow by mode, and applies colors and a
 * background from the styled attributes. Callers then step it through its states: reset() when
 * idle, pullToRefresh() and releaseToRefresh() while dragging, refreshing() while loading, then
 * reset() again. The label setters only store text, which appears at the next state call.
 */
package cn.symetix.aichang.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.symetix.aichang.res.AppResources;

public class LoadingLayout extends FrameLayout {

    /**
     * Milliseconds for each arrow flip.
     */
    static final int DEFAULT_ROTATION_ANIMATION_DURATION = 100;

    private final ImageView mHeaderImage;

    private final TextView mHeaderText;
    private final TextView mSubHeaderText;

    private String mPullLabel;
    private String mRefreshingLabel;
    private String mReleaseLabel;

    private ProgressBar headerProgress;

    /**
     * rotateAnimation turns the arrow from 0 to -180 degrees about its center and
     * resetRotateAnimation turns it back. fillAfter keeps the arrow at the end angle once the
     * animation stops instead of snapping back.
     */
    private final Animation rotateAnimation, resetRotateAnimation;

    public LoadingLayout(Context context, final PullToRefreshBase.Mode mode, TypedArray attrs) {
        super(context);
        // Inflating with this view as root attaches the layout to it, so the returned ViewGroup is
        // this layout and the lookups below search the inflated children.
        ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(AppResources.Layouts.pull_to_refresh_header, this);
        mHeaderText = (TextView) header.findViewById(AppResources.Ids.pull_to_refresh_text);
        mSubHeaderText = (TextView) header.findViewById(AppResources.Ids.pull_to_refresh_sub_text);
        mHeaderImage = (ImageView) header.findViewById(AppResources.Ids.pull_to_refresh_image);
        headerProgress = (ProgressBar) header.findViewById(AppResources.Ids.pull_to_refresh_progress);

        final LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(interpolator);
        rotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
        rotateAnimation.setFillAfter(true);

        resetRotateAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        resetRotateAnimation.setInterpolator(interpolator);
        resetRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
        resetRotateAnimation.setFillAfter(true);

        // PULL_UP_TO_REFRESH uses the from-bottom labels and the up arrow; BOTH and every other
        // mode use the pull-down labels and the down arrow.
        switch (mode) {
            case PULL_UP_TO_REFRESH:
                mPullLabel = context.getString(AppResources.Strings.pull_to_refresh_from_bottom_pull_label);
                mRefreshingLabel = context.getString(AppResources.Strings.pull_to_refresh_from_bottom_refreshing_label);
                mReleaseLabel = context.getString(AppResources.Strings.pull_to_refresh_from_bottom_release_label);
                mHeaderImage.setImageResource(AppResources.Drawables.pulltorefresh_up_arrow);
                break;

            case BOTH:
            case PULL_DOWN_TO_REFRESH:
            default:
                mPullLabel = context.getString(AppResources.Strings.pull_to_refresh_pull_label);
                mRefreshingLabel = context.getString(AppResources.Strings.pull_to_refresh_refreshing_label);
                mReleaseLabel = context.getString(AppResources.Strings.pull_to_refresh_release_label);
                mHeaderImage.setImageResource(AppResources.Drawables.pulltorefresh_down_arrow);
                break;
        }

        // An attribute that is present but gives no color list falls back to black. The main color
        // is set on both labels first, and the sub-text color, if given, then overrides the sub
        // label, so this order matters.
        if (attrs.hasValue(AppResources.Styleable.PullToRefresh_ptrHeaderTextColor)) {
            ColorStateList colors = attrs.getColorStateList(AppResources.Styleable.PullToRefresh_ptrHeaderTextColor);
            if (null == colors) {
                colors = ColorStateList.valueOf(Color.BLACK);
            }
            setTextColor(colors);
        } 
        if (attrs.hasValue(AppResources.Styleable.PullToRefresh_ptrHeaderSubTextColor)) {
            ColorStateList colors = attrs.getColorStateList(AppResources.Styleable.PullToRefresh_ptrHeaderSubTextColor);
            if (null == colors) {
                colors = ColorStateList.valueOf(Color.BLACK);
            }
            setSubTextColor(colors);
        } 

        if (attrs.hasValue(AppResources.Styleable.PullToRefresh_ptrHeaderBackground)) {
            Drawable background = attrs.getDrawable(AppResources.Styleable.PullToRefresh_ptrHeaderBackground);
            if (null != background) {
                setBackgroundDrawable(background);
            }
        }
    }

    /**
     * The sub label is shown or hidden according to whether it currently holds text.
     */
    public void reset() {
        // Labels pass through Html.fromHtml, so they may carry simple markup, and a literal '<' or
        // '&' must be escaped.
        mHeaderText.setText(Html.fromHtml(mPullLabel));
        mHeaderImage.setVisibility(View.VISIBLE);
        headerProgress.setVisibility(View.GONE);
        if (TextUtils.isEmpty(mSubHeaderText.getText())) {
            mSubHeaderText.setVisibility(View.GONE);
        } else {
            mSubHeaderText.setVisibility(View.VISIBLE);
        }
    }

    public void releaseToRefresh() {
        mHeaderText.setText(Html.fromHtml(mReleaseLabel));
        // clearAnimation stops any running flip so the new one starts from its own start angle.
        mHeaderImage.clearAnimation();
        mHeaderImage.startAnimation(rotateAnimation);
    }

    public void setPullLabel(String pullLabel) {
        mPullLabel = pullLabel;
    }

    public void refreshing() {
        mHeaderText.setText(Html.fromHtml(mRefreshingLabel));
        mHeaderImage.clearAnimation();
        // INVISIBLE rather than GONE keeps the arrow's space, so the label does not shift while
        // the spinner shows.
        mHeaderImage.setVisibility(View.INVISIBLE);
        headerProgress.setVisibility(View.VISIBLE);
    }

    public void setRefreshingLabel(String refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    public void setReleaseLabel(String releaseLabel) {
        mReleaseLabel = releaseLabel;
    }

    public void pullToRefresh() {
        mHeaderText.setText(Html.fromHtml(mPullLabel));
        mHeaderImage.clearAnimation();
        mHeaderImage.startAnimation(resetRotateAnimation);
    }

    /**
     * Colors both labels; call setSubTextColor afterwards to give the sub label its own color.
     */
    public void setTextColor(ColorStateList color) {
        mHeaderText.setTextColor(color);
        mSubHeaderText.setTextColor(color);
    }


    public void setSubTextColor(ColorStateList color) {
        mSubHeaderText.setTextColor(color);
    }

    public void setTextColor(int color) {
        setTextColor(ColorStateList.valueOf(color));
    }

    public void setSubTextColor(int color) {
        setSubTextColor(ColorStateList.valueOf(color));
    }

    /**
     * Empty or null clears and hides the sub label; any other text is set and shown.
     */
    public void setSubHeaderText(CharSequence label) {
        mSubHeaderText.setText(label);
        if (TextUtils.isEmpty(label)) {
            mSubHeaderText.setVisibility(View.GONE);
        } else {
            mSubHeaderText.setVisibility(View.VISIBLE);
        }
    }
}
