/*
 * Displays loaded bitmaps in an ImageView in one of two modes, chosen at construction. In crop
 * mode, a reused matrix scales the bitmap to fill the view and pins it to the top, so any extra
 * height is cut off at the bottom. In the default mode, the bitmap is set and one of four entrance
 * animations is played at random.
 */
package cn.symetix.aichang.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.symetix.aichang.res.AppResources;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.util.Random;

public class PlayerImageAminDisplayer implements BitmapDisplayer {
    
    private final static String TAG = PlayerImageAminDisplayer.class.getCanonicalName();
    
    /**
     * display checks only for CROP_BITMAP_FROM_BOTTOM. Any other value behaves like
     * NO_CROP_BITMAP.
     */
    public static final int NO_CROP_BITMAP = 0;
    public static final int CROP_BITMAP_FROM_BOTTOM = 1;
    private int cropBitmapType = NO_CROP_BITMAP;
    
    /**
     * display picks an entry with random.nextInt(4), so only the first four entries are ever
     * reached.
     */
    private int[] aniIDs = new int[] { AppResources.Anims.playmusic_alpha_in, AppResources.Anims.playmusic_left_in, AppResources.Anims.push_bottom_in,
            AppResources.Anims.playmusic_slide_left_in };
    
    private Random random = new Random();
    /**
     * The matrix is created in crop mode and reused on every display call.
     */
    private Matrix mMatrix; 
    
    public PlayerImageAminDisplayer(int cropType) {
        cropBitmapType = cropType;
        if(cropType == CROP_BITMAP_FROM_BOTTOM) {
            mMatrix = new Matrix();
        }
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        
        // A null bitmap leaves the view untouched.
        if (bitmap == null)
            return;
        
        // The wrapped view must be an ImageView, otherwise the cast throws ClassCastException.
        ImageView imageView = (ImageView) imageAware.getWrappedView();
        
        if(cropBitmapType == CROP_BITMAP_FROM_BOTTOM) {
            if(mMatrix == null) {
                mMatrix = new Matrix();
            }
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int viewWidth = imageView.getWidth();
            int viewHeight = imageView.getHeight();
            float scale;
            float distX = 0, distY = 0;
            // Scale to fill the view; a wider bitmap is centered horizontally
            if (bitmapWidth * viewHeight > viewWidth * bitmapHeight) {
                // The cross-multiplied test compares aspect ratios without dividing. For a 200x100
                // bitmap in a 100x100 view, 20000 > 10000, so scale = 1 and distX = (100 - 200) *
                // 0.5 = -50, which shifts the bitmap left to center it.
                scale = (float) viewHeight / (float) bitmapHeight;
                distX = (viewWidth - bitmapWidth * scale) * 0.5f;
            } else {
                // For a 100x200 bitmap in a 100x100 view, scale = 1. The lower 100 rows fall
                // outside the view because the vertical offset stays 0.
                scale = (float) viewWidth / (float) bitmapWidth;
            }

            mMatrix.setScale(scale, scale);
            // distY is never changed, so the top edge always stays at the view's top. The 0.5 is
            // added before the int cast to round the offset to whole pixels.
            mMatrix.postTranslate((int) (distX + 0.5f), (int) (distY + 0.5f));
            imageView.setImageMatrix(mMatrix);
            ULog.d(TAG, "imageView.setImageBitmap="+imageView.getId());
            // Clears any background drawable, so only the matrix-placed bitmap shows.
            imageView.setBackgroundDrawable(null);
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageBitmap(bitmap);
            
            try {
                // Failures to load or start the animation are caught, so the bitmap stays
                // displayed, just without an animation.
                Animation anim = AnimationUtils.loadAnimation(imageView.getContext(), aniIDs[random.nextInt(4)]);
                imageView.startAnimation(anim);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
