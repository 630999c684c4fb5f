package cn.symetix.aichang.rtmpclient;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import cn.symetix.aichang.utils.ULog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 把解码出来的视频帧 (YUV420P / I420：Y 平面后跟 U、V 平面) 用 OpenGL ES 2.0 画出来。
 * drawFrame 在取数据的线程里调用，只保存这一帧；onDrawFrame 在 GL 线程里上传三个平面并换算成 RGB。
 */
public class TextureRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "TextureRenderer";

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D yTexture;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform sampler2D vTexture;\n"
            + "void main() {\n"
            + "  float y = texture2D(yTexture, vTexCoord).r;\n"
            + "  float u = texture2D(uTexture, vTexCoord).r - 0.5;\n"
            + "  float v = texture2D(vTexture, vTexCoord).r - 0.5;\n"
            + "  float r = y + 1.402 * v;\n"
            + "  float g = y - 0.344 * u - 0.714 * v;\n"
            + "  float b = y + 1.772 * u;\n"
            + "  gl_FragColor = vec4(r, g, b, 1.0);\n"
            + "}\n";

    // 整个视口的两个三角形 (TRIANGLE_STRIP)，纹理坐标的 y 向下
    private static final float[] VERTICES = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    private static final float[] TEX_COORDS = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    private final FloatBuffer mVertexBuffer;
    private final FloatBuffer mTexBuffer;

    private int mProgram = 0;
    private int mPositionHandle;
    private int mTexCoordHandle;
    private final int[] mSamplerHandles = new int[3];
    private final int[] mTextures = new int[3];

    // 最新一帧，drawFrame 写、onDrawFrame 读
    private final Object mFrameLock = new Object();
    private ByteBuffer mYPlane;
    private ByteBuffer mUPlane;
    private ByteBuffer mVPlane;
    private int mFrameWidth = 0;
    private int mFrameHeight = 0;
    private boolean mNewFrame = false;
    private boolean mHasFrame = false;

    public TextureRenderer(Context context) {
        mVertexBuffer = toFloatBuffer(VERTICES);
        mTexBuffer = toFloatBuffer(TEX_COORDS);
    }

    private static FloatBuffer toFloatBuffer(float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data);
        buffer.position(0);
        return buffer;
    }

    /**
     * 保存一帧 I420 数据，等 GL 线程画出。
     */
    public void drawFrame(int width, int height, byte[] data) {
        if (data == null || width <= 0 || height <= 0) {
            return;
        }
        int ySize = width * height;
        int uvWidth = (width + 1) / 2;
        int uvHeight = (height + 1) / 2;
        int uvSize = uvWidth * uvHeight;
        if (data.length < ySize + uvSize * 2) {
            ULog.d(TAG, "frame too short: " + data.length + " for " + width + " x " + height);
            return;
        }
        synchronized (mFrameLock) {
            if (mYPlane == null || mFrameWidth != width || mFrameHeight != height) {
                mYPlane = ByteBuffer.allocateDirect(ySize);
                mUPlane = ByteBuffer.allocateDirect(uvSize);
                mVPlane = ByteBuffer.allocateDirect(uvSize);
                mFrameWidth = width;
                mFrameHeight = height;
            }
            mYPlane.clear();
            mYPlane.put(data, 0, ySize).position(0);
            mUPlane.clear();
            mUPlane.put(data, ySize, uvSize).position(0);
            mVPlane.clear();
            mVPlane.put(data, ySize + uvSize, uvSize).position(0);
            mNewFrame = true;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        mProgram = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        if (mProgram == 0) {
            return;
        }
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        mSamplerHandles[0] = GLES20.glGetUniformLocation(mProgram, "yTexture");
        mSamplerHandles[1] = GLES20.glGetUniformLocation(mProgram, "uTexture");
        mSamplerHandles[2] = GLES20.glGetUniformLocation(mProgram, "vTexture");

        GLES20.glGenTextures(3, mTextures, 0);
        for (int i = 0; i < 3; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // 新的 GL 上下文里纹理是空的，已有的帧要重新上传
        synchronized (mFrameLock) {
            mHasFrame = false;
            mNewFrame = mYPlane != null;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (mProgram == 0) {
            return;
        }
        synchronized (mFrameLock) {
            if (mNewFrame) {
                int uvWidth = (mFrameWidth + 1) / 2;
                int uvHeight = (mFrameHeight + 1) / 2;
                GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
                uploadPlane(0, mFrameWidth, mFrameHeight, mYPlane);
                uploadPlane(1, uvWidth, uvHeight, mUPlane);
                uploadPlane(2, uvWidth, uvHeight, mVPlane);
                mNewFrame = false;
                mHasFrame = true;
            }
        }
        if (!mHasFrame) {
            return;
        }

        GLES20.glUseProgram(mProgram);
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
            GLES20.glUniform1i(mSamplerHandles[i], i);
        }
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);
        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTexBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordHandle);
    }

    private void uploadPlane(int index, int width, int height, ByteBuffer plane) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[index]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            ULog.d(TAG, "shader compile error: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            return 0;
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            ULog.d(TAG, "program link error: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }
}
