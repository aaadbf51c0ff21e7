package com.dordabex.dicecam;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dordabex.dicecam.engine.filter.DicecamLens;
import com.dordabex.dicecam.engine.filter.LensCenter;

import java.io.IOException;

/**
 * Launcher activity: shows the camera through the current lens. A tap rolls the dice for the next
 * lens; a locked lens is refused until the pro upgrade.
 */
public class DiceCamera extends Activity implements Camera.PreviewCallback {

    /**
     * Flat index of the lens that the next LensCenter.rollDiceFilter(1) gives.
     */
    public static int irandom = 1;

    private LensCenter mLensCenter;
    private GLSurfaceView mSurfaceView;
    CameraRenderer mRenderer;
    Camera mCamera;
    private Camera.Size mPreviewSize;
    private boolean mAskedForCamera = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LensCenter.initializeDefaultCenter(getApplicationContext());
        try {
            mLensCenter = LensCenter.defaultCenter();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        DicecamLens lens = mLensCenter.rollDiceFilter(0);
        setTitle(lens.getID());

        mRenderer = new CameraRenderer(lens);
        mSurfaceView = new GLSurfaceView(this);
        mSurfaceView.setEGLContextClientVersion(2);
        mSurfaceView.setRenderer(mRenderer);
        mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mSurfaceView.setOnClickListener(view -> rollDice());
        setContentView(mSurfaceView);
    }

    private void rollDice() {
        final DicecamLens lens = mLensCenter.rollDiceFilter(1);
        if (mLensCenter.lensIsLocked(lens)) {
            Toast.makeText(this, lens.getID() + " needs the pro upgrade", Toast.LENGTH_SHORT).show();
            return;
        }

        setTitle(lens.getID());
        mRenderer.setLens(lens);
        mSurfaceView.queueEvent(() -> mLensCenter.clearMemory(lens));
        mSurfaceView.requestRender();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSurfaceView.onResume();
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else if (!mAskedForCamera) {
            // Once granted, the activity resumes again and opens the camera then.
            mAskedForCamera = true;
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mSurfaceView.onPause();
        super.onPause();
    }

    private void startCamera() {
        mCamera = Camera.open();
        mPreviewSize = mCamera.getParameters().getPreviewSize();
        try {
            // The preview needs a target to run; the frames are drawn from the callback.
            mCamera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException e) {
            Log.e("dicecam", "camera preview texture", e);
        }
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        mRenderer.setFrame(data, mPreviewSize.width, mPreviewSize.height);
        mSurfaceView.requestRender();
    }
}
