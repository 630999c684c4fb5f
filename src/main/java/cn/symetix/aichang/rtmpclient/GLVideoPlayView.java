/*
 * OpenGL ES 2.0 view that shows video frames. drawFrame hands each frame to a TextureRenderer and
 * requests a redraw. In RENDERMODE_WHEN_DIRTY, rendering happens only on such requests.
 */
package cn.symetix.aichang.rtmpclient;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class GLVideoPlayView extends GLSurfaceView implements VideoPlayerInterface
{

    public GLVideoPlayView(Context context)
    {
        super(context);
        mRenderer = new TextureRenderer(context);
        // The client version must be set before setRenderer, and setRenderer must run only once
        // per view.
        setEGLContextClientVersion(2);
        setRenderer(mRenderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    private TextureRenderer mRenderer;

    @Override
    public int getwidth()
    {
        return getWidth();
    }

    @Override
    public int getheight()
    {
        return getHeight();
    }

    @Override
    public void drawFrame(int width, int height, byte[] imageData)
    {
        if (mRenderer != null)
        {
            mRenderer.drawFrame(width, height, imageData);
            this.requestRender();
        }
    }

}
