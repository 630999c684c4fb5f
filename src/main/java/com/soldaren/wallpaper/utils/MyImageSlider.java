/*
 * Shows a horizontally swipeable strip of wallpapers from a WallpaperSource using three reused
 * ImageViews: slot 0 holds the previous item, slot 1 the current one and slot 2 the next, laid out
 * at minus one, zero and plus one screen widths. setWallpapers must run first, because it creates
 * the views, the Scroller and the touch listener, then fills the slots through loadPage. When a
 * Scroller animation ends a full screen width away, computeScroll rotates the view, width and
 * matrix arrays together, shifts currentIndex, loads the newly exposed slot and requests a layout.
 * onLayout then recentres the strip and reports the load state to the listener, while onScrolled
 * pans the current page and the two capture methods turn that panned page into bitmaps.
 */
package com.soldaren.wallpaper.utils;

import com.umeng.analytics.MobclickAgent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.soldaren.wallpaper.category.WallpaperSource;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.kernel.ImageSize;
import com.soldaren.wallpaper.kernel.LoadState;
import com.soldaren.wallpaper.kernel.DDLog;

import java.io.File;

/**
 * Implements SlideCallback so that slide start and end can freeze and release layout, and
 * onScrolled can pan the current page.
 */
public class MyImageSlider extends ViewGroup implements SlideCallback {
    static final String TAG = MyImageSlider.class.getSimpleName();
    int screenWidth;
    int screenHeight;
    WallpaperSource adapter;
    /**
     * A sixth of the screen width, set in setWallpapers; on a 1080 px wide screen it is 180.
     */
    int swipeThreshold;
    Scroller scroller;
    TabStripListener listener;
    ImageView[] pageViews = new ImageView[3];
    /**
     * pageWidths and pageMatrices are indexed like pageViews and computeScroll rotates all three
     * arrays together, so entry 1 always describes the page drawn at the origin.
     */
    int[] pageWidths = new int[3];
    /**
     * Index into the adapter of the item in slot 1.
     */
    int currentIndex = 0;
    /**
     * Compared with plus or minus screenWidth when an animation ends to pick the swipe direction;
     * onLayout resets it to 0.
     */
    int scrollPos = 0;
    /**
     * While true, onLayout returns at once, so relayouts cannot snap the pages back in the middle
     * of a slide.
     */
    private boolean layoutLocked = false;
    Matrix[] pageMatrices = new Matrix[3];
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(false)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    /**
     * Reused by every loadPage call and reset to null at its start, so it only ever holds the
     * drawable of the most recent request.
     */
    private Drawable placeholder = null;
    boolean loadEnabled = true;
    private OnTouchListener touchListener = new ImageSliderTouchListener(this);
    /**
     * Horizontal pan of the centre page in pixels, 0 when centred and kept by onScrolled within
     * plus or minus half of the amount pageWidths[1] exceeds screenWidth.
     */
    private int scrollOffset = 0;
    /**
     * Reset to true by both capture methods and cleared only when the bitmap they return is the
     * very bitmap shown by the centre view, marking it as shared.
     */
    public boolean ownsBitmap = true;
    private Context context;

    public MyImageSlider(Context context) {
        super(context);
        this.context = context;
    }

    public MyImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MyImageSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    // Nearest non-null bitmap before the given one, wrapping around.
    private static Bitmap previousBitmap(Bitmap[] arr, Bitmap bmp) {
        // Finds bmp by identity, falling back to index 0 if absent, then steps left with
        // wraparound past null entries; with {L, M, null}, the entry before M is L and the one
        // before L wraps to M. buildWallpaperBitmap always passes an array whose middle entry is
        // set, so the scan ends.
        int length = arr.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                i = 0;
                break;
            }
            if (bmp == arr[i]) {
                break;
            }
            i++;
        }
        int prev = i - 1;
        if (prev < 0) {
            prev = length - 1;
        }
        while (arr[prev] == null) {
            prev = prev - 1 < 0 ? length - 1 : prev - 1;
        }
        return arr[prev];
    }

    /**
     * Fills one slot: first a placeholder from the file the thumb lookup returns, or
     * App.placeholderDrawable, then the request for the full image with listeners bound to this item.
     */
    private void loadPage(int index, ImageView container) {
        DDLog.info(TAG, "pos = " + index);
        if (index >= 0 && index < adapter.size()) {
            placeholder = null;
            File nativeImg = DiskCacheUtils.findInCache(adapter.get(index).thumbUrl, ImageLoader.getInstance().getDiskCache());
            if (nativeImg != null) {
                DDLog.info(TAG, "cache thumb path: " + nativeImg.getAbsolutePath());
            }
            if (nativeImg != null) {
                // An out-of-memory error while decoding the cached thumb is swallowed, leaving
                // placeholder null so the stub drawable is used.
                try {
                    placeholder = Drawable.createFromPath(nativeImg.getAbsolutePath());
                } catch (OutOfMemoryError e) {
                }
            }
            if (placeholder == null) {
                placeholder = App.placeholderDrawable;
            }
            // The placeholder is shown centre-cropped before ImageLoader.getInstance().displayImage is handed the full
            // imageUrl, displayOptions and the listeners for this item.
            container.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.setImageDrawable(placeholder);
            ImageLoader.getInstance().displayImage(adapter.get(index).url, container, displayOptions,
                    new SliderLoadListener(this, adapter.get(index)), new SliderImageLoadingListener(this));
        } else {
            // Out-of-range index: the slot is left as it was and only the EVENT_LIST_POS_ERROR
            // call is made.
            MobclickAgent.onEvent(context, "EVENT_LIST_POS_ERROR");
        }
    }

    // Nearest non-null bitmap after the given one, wrapping around.
    private static Bitmap nextBitmap(Bitmap[] arr, Bitmap bmp) {
        // Same lookup as previousBitmap but stepping right; with {L, M, null}, the entry after M
        // skips the null and wraps to L.
        int length = arr.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                i = 0;
                break;
            }
            if (bmp == arr[i]) {
                break;
            }
            i++;
        }
        int next = (i + 1) % length;
        while (arr[next] == null) {
            next = (next + 1) % length;
        }
        return arr[next];
    }

    private void loadVisiblePages() {
        // Slot k gets item currentIndex + k - 1, so with currentIndex 0 slot 0 is skipped and
        // slots 1 and 2 receive items 0 and 1.
        for (int k = 0; k < pageViews.length; k++) {
            if (currentIndex + k - 1 >= 0 && currentIndex + k - 1 < adapter.size()) {
                loadPage(currentIndex + k - 1, pageViews[k]);
            }
        }
    }

    /**
     * Builds a targetW by targetH wallpaper from the centre bitmap: scales it to screen height,
     * cuts out the panned visible part and, if that is narrower than the target, tiles the cut-off
     * left and right parts cyclically around it.
     */
    public Bitmap buildWallpaperBitmap(int targetW, int targetH) {
        ownsBitmap = true;
        Bitmap returnBmp = null;
        Bitmap orig = ((BitmapDrawable) pageViews[1].getDrawable()).getBitmap();
        // Rescales the target to screen height keeping its aspect; a 1440 by 1280 target on a 1920
        // px high screen becomes 2160 by 1920.
        if (targetH != screenHeight) {
            targetW = (int) (targetW * ((float) screenHeight / targetH));
            targetH = screenHeight;
        }
        // Width keeping the source aspect at the target height: a 1000 by 1000 source at height
        // 1920 gives 1920.
        int scaledWidth = (targetH * orig.getWidth()) / orig.getHeight();
        Bitmap scaled = Bitmap.createScaledBitmap(orig, scaledWidth, targetH, true);
        // Split the scaled image into left part, visible part and right part.
        Bitmap[] protions = new Bitmap[3];
        if (scaledWidth > screenWidth) {
            // With scaledWidth 1920, screenWidth 1080 and scrollOffset 0, sizeDiff is 420: the
            // visible part spans x 420 to 1500, the left part 0 to 420 and the right part 1500 to
            // 1920.
            int sizeDiff = (scaledWidth - screenWidth) / 2 + scrollOffset;
            protions[1] = Bitmap.createBitmap(scaled, sizeDiff, 0, screenWidth, screenHeight);
            if (sizeDiff != 0) {
                protions[0] = Bitmap.createBitmap(scaled, 0, 0, sizeDiff, screenHeight);
            }
            if (screenWidth + sizeDiff < scaledWidth) {
                protions[2] = Bitmap.createBitmap(scaled, screenWidth + sizeDiff, 0, scaledWidth - sizeDiff - screenWidth, screenHeight);
            }
        } else {
            protions[1] = scaled;
        }
        // RGB_565 halves the memory of the result compared with a bitmap carrying alpha.
        returnBmp = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(returnBmp);
        int targetWidth = protions[1].getWidth();
        if (targetWidth < targetW) {
            // Center the visible part and tile the remaining parts to both sides.
            canvas.drawBitmap(protions[1], (targetW - targetWidth) / 2, 0, null);
            int offset = (targetW - targetWidth) / 2;
            Bitmap currentBmp = protions[1];
            // Continuing the example, the middle sits at 540; the 420 wide left part goes at 120,
            // then the part before it wraps to the right part, whose last 120 px fill 0 to 120.
            while (offset > 0) {
                currentBmp = previousBitmap(protions, currentBmp);
                if (offset >= currentBmp.getWidth()) {
                    canvas.drawBitmap(currentBmp, offset - currentBmp.getWidth(), 0, null);
                    offset -= currentBmp.getWidth();
                } else {
                    canvas.drawBitmap(currentBmp, new Rect(currentBmp.getWidth() - offset, 0, currentBmp.getWidth(), currentBmp.getHeight()), new Rect(0, 0, offset, currentBmp.getHeight()), null);
                    offset = 0;
                }
            }
            // The right side starts at 1620: the right part fills 1620 to 2040, then the left part
            // wraps in at 2040 and the canvas clips what passes 2160.
            offset = (targetW - targetWidth) / 2 + targetWidth;
            currentBmp = protions[1];
            while (offset < targetW) {
                currentBmp = nextBitmap(protions, currentBmp);
                if (offset + currentBmp.getWidth() > targetW) {
                    canvas.drawBitmap(currentBmp, offset, 0, null);
                    offset = targetW;
                } else {
                    canvas.drawBitmap(currentBmp, offset, 0, null);
                    offset += currentBmp.getWidth();
                }
            }
            // Every piece and the scaled copy are recycled, while orig is left alone because it is
            // still displayed by the centre view.
            if (protions[1] != scaled && protions[1] != null) {
                protions[1].recycle();
                protions[1] = null;
            }
            if (protions[0] != null) {
                protions[0].recycle();
                protions[0] = null;
            }
            if (protions[2] != null) {
                protions[2].recycle();
                protions[2] = null;
            }
            if (scaled != orig && scaled != null) {
                scaled.recycle();
            }
        } else {
            // The visible part already covers the target width, so it is returned as is and only
            // the unused pieces are recycled.
            if (protions[0] != null) {
                protions[0].recycle();
                protions[0] = null;
            }
            if (protions[2] != null) {
                protions[2].recycle();
                protions[2] = null;
            }
            if (scaled != protions[1] && scaled != orig && scaled != null) {
                scaled.recycle();
            }
            if (protions[1] == orig) {
                ownsBitmap = false;
            }
            return protions[1];
        }
        return returnBmp;
    }

    @Override
    public void onScrolled(int xOffset, int min, int max) {
        int minOffset = -(pageWidths[1] - screenWidth) / 2;
        scrollOffset = (int) (xOffset * (float)(pageWidths[1] - screenWidth) / (float)(max - min)) + minOffset;
        if (scrollOffset < minOffset) {
            scrollOffset = minOffset;
        } else if (scrollOffset > -minOffset) {
            scrollOffset = -minOffset;
        }
        // Works on a copy so the stored matrix keeps the unpanned transform that computeScroll
        // restores when the page leaves the centre.
        Matrix matrix = new Matrix();
        matrix.set(pageMatrices[1]);
        matrix.postTranslate(-scrollOffset, 0);
        pageViews[1].setImageMatrix(matrix);
    }

    /**
     * onLayout and computeScroll dereference scroller, adapter and the views, so this must run
     * before the first layout pass.
     */
    public void setWallpapers(WallpaperSource adapter, int initialPos) {
        this.adapter = adapter;
        this.currentIndex = initialPos;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        swipeThreshold = screenWidth / 6;
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        scroller = new Scroller(context, interpolator);
        setOnTouchListener(touchListener);
        for (int k = 0; k < pageViews.length; k++) {
            pageMatrices[k] = new Matrix();
            pageViews[k] = new ImageView(context);
            // These positions are only a starting point; onLayout places the views at (k - 1)
            // times screenWidth.
            AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(screenWidth, screenHeight, k * screenWidth, 0);
            pageViews[k].setLayoutParams(param);
            pageViews[k].setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(pageViews[k]);
        }
        loadVisiblePages();
    }

    public void setLoadEnabled(boolean loadEnabled) {
        this.loadEnabled = loadEnabled;
    }

    /**
     * Returns a bitmap of the centre page, or null if any step throws; on one device brand the
     * centre bitmap is scaled and cropped directly, otherwise the view is drawn or its bitmap
     * scaled depending on limitSize.
     */
    public Bitmap captureCurrentPage(boolean limitSize) {
        ownsBitmap = true;
        Bitmap result = null;
        if ("samsung".equalsIgnoreCase(Build.BRAND)) {
            Bitmap orig = ((BitmapDrawable) pageViews[1].getDrawable()).getBitmap();
            try {
                Bitmap scaled = Bitmap.createScaledBitmap(orig, pageWidths[1], screenHeight, true);
                boolean shouldScroll = pageWidths[1] > screenWidth && pageWidths[1] > screenHeight;
                if (shouldScroll) {
                    // Centres a square screenHeight wide crop on the pan; with pageWidths[1] 2400,
                    // screenHeight 1920 and scrollOffset 0 the offset is 240, clamped to between 0
                    // and 480.
                    int offset = scrollOffset + pageWidths[1] / 2 - screenHeight / 2;
                    if (offset < 0) {
                        offset = 0;
                    }
                    if (screenHeight + offset > pageWidths[1]) {
                        offset = pageWidths[1] - screenHeight;
                    }
                    result = Bitmap.createBitmap(scaled, offset, 0, screenHeight, screenHeight);
                    if (scaled != orig) {
                        scaled.recycle();
                        scaled = null;
                    }
                } else {
                    result = scaled;
                    if (result == orig) {
                        ownsBitmap = false;
                    }
                }
            } catch (Exception e) {
                result = null;
            }
        } else if (!limitSize || pageWidths[1] <= screenWidth) {
            try {
                result = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(result);
                pageViews[1].draw(canvas);
            } catch (Exception e) {
                result = null;
            }
        } else {
            // limitSize with a page wider than the screen: the whole page is returned scaled to
            // pageWidths[1] by screenHeight rather than just the visible part.
            Bitmap orig = ((BitmapDrawable) pageViews[1].getDrawable()).getBitmap();
            if (orig == null) {
                result = null;
            } else {
                try {
                    result = Bitmap.createScaledBitmap(orig, pageWidths[1], screenHeight, true);
                    if (result == orig) {
                        ownsBitmap = false;
                    }
                } catch (Exception e) {
                    result = null;
                }
            }
        }
        return result;
    }

    @Override
    public void computeScroll() {
        if (scroller != null && scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            if (scroller.isFinished()) {
                DDLog.info(TAG, "scroll animation finished! mScrollPos = " + scrollPos);
                // The strip ended one screen to the right and a next item exists: slots rotate
                // left so the old next page becomes the centre.
                if (scrollPos == screenWidth && currentIndex < adapter.size() - 1) {
                    ImageView tmpImageView = null;
                    int tmpWidth;
                    Matrix tmpMatrix = null;
                    // The new centre page starts unpanned.
                    scrollOffset = 0;
                    tmpImageView = pageViews[0];
                    pageViews[0] = pageViews[1];
                    pageViews[1] = pageViews[2];
                    pageViews[2] = tmpImageView;
                    tmpWidth = pageWidths[0];
                    pageWidths[0] = pageWidths[1];
                    pageWidths[1] = pageWidths[2];
                    pageWidths[2] = tmpWidth;
                    tmpMatrix = pageMatrices[0];
                    pageMatrices[0] = pageMatrices[1];
                    pageMatrices[1] = pageMatrices[2];
                    pageMatrices[2] = tmpMatrix;
                    // The page leaving the centre gets its stored matrix back, dropping the pan
                    // added in onScrolled.
                    pageViews[0].setImageMatrix(pageMatrices[0]);
                    if (currentIndex < adapter.size() - 1) {
                        currentIndex++;
                        // On the last item slot 2 has nothing to load and shows the background
                        // drawable instead.
                        if (currentIndex+1 < adapter.size()) {
                            loadPage(currentIndex+1, pageViews[2]);
                        } else {
                            // 后续超出范围，显示背景图
                            pageViews[2].setImageResource(AppUtils.getResourceIdByName(AppUtils.getAppContext().getPackageName(), "drawable", "wallpaperdd_background"));
                        }
                        if (listener != null) {
                            listener.onItemSelected(currentIndex);
                        }
                    }
                    // onLayout then moves the rotated views into place and scrolls back to 0; it
                    // does nothing while layoutLocked is still true.
                    requestLayout();
                } else if (scrollPos == -screenWidth && currentIndex > 0) {
                    int tmpWidth;
                    ImageView tmpImageView = null;
                    Matrix tmpMatrix = null;
                    scrollOffset = 0;
                    tmpImageView = pageViews[0];
                    pageViews[0] = pageViews[2];
                    pageViews[2] = pageViews[1];
                    pageViews[1] = tmpImageView;
                    tmpWidth = pageWidths[0];
                    pageWidths[0] = pageWidths[2];
                    pageWidths[2] = pageWidths[1];
                    pageWidths[1] = tmpWidth;
                    tmpMatrix = pageMatrices[0];
                    pageMatrices[0] = pageMatrices[2];
                    pageMatrices[2] = pageMatrices[1];
                    pageMatrices[1] = tmpMatrix;
                    pageViews[2].setImageMatrix(pageMatrices[2]);
                    if (currentIndex > 0) {
                        currentIndex--;
                        if (currentIndex-1 >= 0 && currentIndex-1 < adapter.size()) {
                            loadPage(currentIndex-1, pageViews[0]);
                        } else {
                            // 前序超出范围，显示背景图
                            pageViews[0].setImageResource(AppUtils.getResourceIdByName(AppUtils.getAppContext().getPackageName(), "drawable", "wallpaperdd_background"));
                        }
                        if (listener != null) {
                            listener.onItemSelected(currentIndex);
                        }
                    }
                    requestLayout();
                } else if (layoutLocked) {
                    layoutLocked = false;
                    requestLayout();
                }
            }
            postInvalidate();
        }
    }

    public ImageSize getOriginalBmpSize() {
        Bitmap origBmp = ((BitmapDrawable) pageViews[1].getDrawable()).getBitmap();
        if (origBmp != null) {
            return new ImageSize(origBmp.getWidth(), origBmp.getHeight());
        }
        return null;
    }

    @Override
    public void onSlideStart() {
        layoutLocked = true;
    }

    @Override
    public void onSlideEnd() {
        layoutLocked = false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Skipped during a slide or an animation so views are not moved under the scroll.
        if (layoutLocked || !scroller.isFinished()) {
            return;
        }
        DDLog.info(TAG, "scroll, onLayout");
        for (int i = 0; i < pageViews.length; i++) {
            // Slot 0 spans -screenWidth to 0, slot 1 spans 0 to screenWidth and slot 2 the next
            // screen, which is why scrollPos of plus or minus screenWidth means a full move.
            pageViews[i].layout((i-1)*screenWidth, 0, screenWidth*i, screenHeight);
        }
        scrollTo(0, 0);
        // The centre view's tag selects the reported state; any tag other than failed or finished,
        // including none, is reported as LOADING.
        String tag = (String)pageViews[1].getTag();
        if (currentIndex >= 0 && currentIndex < adapter.size()) {
            if (tag == "loading") {
                if (listener != null) {
                    listener.onLoadStateChanged(adapter.get(currentIndex).imageId, LoadState.LOADING);
                }
            } else if (tag == "failed") {
                if (listener != null) {
                    listener.onLoadStateChanged(adapter.get(currentIndex).imageId, LoadState.LOAD_FAILED);
                }
            } else if (tag == "finished") {
                if (listener != null) {
                    listener.onLoadStateChanged(adapter.get(currentIndex).imageId, LoadState.LOAD_FINISHED);
                }
            } else {
                if (listener != null) {
                    listener.onLoadStateChanged(adapter.get(currentIndex).imageId, LoadState.LOADING);
                }
            }
        }
        // Cleared so a later animation end does not repeat the last page rotation.
        scrollPos = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child is measured with the parent's own specs, so each page can be as large as
        // this view.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setListener(TabStripListener listener) {
        this.listener = listener;
    }
}
