package com.dordabex.dicecam;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.dordabex.dicecam.engine.filter.DicecamBaseFilter;
import com.dordabex.dicecam.engine.filter.DicecamFilter;
import com.dordabex.dicecam.engine.filter.DicecamLens;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws each NV21 camera frame: DicecamBaseFilter draws its Y and chroma planes into a framebuffer
 * texture the size of the view, and the current lens's filter draws that texture to the screen.
 */
class CameraRenderer implements GLSurfaceView.Renderer {

    private static final float[] CUBE = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    // The camera's first row is the top of the picture; framebuffer rows start at the bottom.
    private static final float[] CAMERA_TEXTURE = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    private static final float[] TEXTURE = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

    private final FloatBuffer mCubeBuffer = floatBuffer(CUBE);
    private final FloatBuffer mCameraTextureBuffer = floatBuffer(CAMERA_TEXTURE);
    private final FloatBuffer mTextureBuffer = floatBuffer(TEXTURE);
    private final DicecamBaseFilter mBaseFilter = new DicecamBaseFilter();
    private volatile DicecamLens mLens;

    private byte[] mFrame = null;
    private int mFrameWidth;
    private int mFrameHeight;

    private int mYTexture;
    private int mUVTexture;
    private int mFrameBuffer;
    private int mFrameBufferTexture;

    CameraRenderer(DicecamLens lens) {
        mLens = lens;
    }

    void setLens(DicecamLens lens) {
        mLens = lens;
    }

    synchronized void setFrame(byte[] frame, int width, int height) {
        mFrame = frame;
        mFrameWidth = width;
        mFrameHeight = height;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        mBaseFilter.init();
        mYTexture = newTexture();
        mUVTexture = newTexture();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);

        int[] frameBuffers = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        mFrameBuffer = frameBuffers[0];
        mFrameBufferTexture = newTexture();
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mFrameBufferTexture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        byte[] frame;
        int width;
        int height;
        synchronized (this) {
            frame = mFrame;
            width = mFrameWidth;
            height = mFrameHeight;
        }
        if (frame == null) {
            return;
        }

        // NV21: the Y plane, then interleaved V and U samples at half width and half height.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        upload(mYTexture, GLES20.GL_LUMINANCE, width, height, ByteBuffer.wrap(frame, 0, width * height));
        upload(mUVTexture, GLES20.GL_LUMINANCE_ALPHA, width / 2, height / 2,
                ByteBuffer.wrap(frame, width * height, width * height / 2));

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        mBaseFilter.onDraw(mYTexture, mUVTexture, mCubeBuffer, mCameraTextureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        DicecamFilter lensFilter = mLens.getFilter();
        if (!lensFilter.isInitialized()) {
            lensFilter.init();
        }
        lensFilter.onDraw(mFrameBufferTexture, mCubeBuffer, mTextureBuffer);
    }

    private static void upload(int texture, int format, int width, int height, ByteBuffer pixels) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
                GLES20.GL_UNSIGNED_BYTE, pixels);
    }

    private static int newTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
