/*
 * Universal Image Loader displayer that replaces a loaded bitmap with an oval-cornered copy sized
 * to the target view, passing mLineWidth (4 by default) as the line width to
 * ImageUtil.getOvaledCornerBitmap.
 */
package cn.symetix.aichang.widget;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.symetix.aichang.utils.ImageUtil;
import cn.symetix.aichang.utils.ULog;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class OvaledCornerBitmapDisplayer implements BitmapDisplayer {

    int mLineWidth = 4;

    public OvaledCornerBitmapDisplayer() {
    }

    public OvaledCornerBitmapDisplayer(int lineWidth) {
        mLineWidth = lineWidth;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // The cast assumes the ImageAware wraps an ImageView; any other view type throws
        // ClassCastException.
        ImageView imageView = (ImageView) imageAware.getWrappedView();
        
        try {
            ULog.d("ImageUtil", "imageView: width: " + imageView.getWidth() + "; height: " + imageView.getHeight());
            // Width and height are read at display time, so both are 0 if the view has not been
            // laid out yet.
            Bitmap bmpOval = getOvaledCornerBitmap(bitmap, imageView.getWidth(), imageView.getHeight());
            imageView.setImageBitmap(bmpOval);
        } catch (OutOfMemoryError memErr) {
            // 内存不足时显示原图
            imageView.setImageBitmap(bitmap);
        }
    }

    private Bitmap getOvaledCornerBitmap(Bitmap bitmap, int width, int height) {
        return ImageUtil.getOvaledCornerBitmap(bitmap, mLineWidth, width, height);
    }
}
