package com.dordabex.dicecam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.opengl.GLES20;
import android.view.View;
import android.view.ViewGroup;

import com.dordabex.dicecam.engine.filter.LensCenter;
import com.dordabex.dicecam.engine.filter.LensCenterTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class DiceCameraTest {

    @Before
    public void setUp() throws Exception {
        LensCenterTest.resetLensCenter();
        RecordingGLES20.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void showsRollsAndDrawsLenses() throws Exception {
        DiceCamera activity = Robolectric.buildActivity(DiceCamera.class).setup().get();
        View surface = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("F1_soft", activity.getTitle());

        surface.performClick();
        assertEquals("F1_dark", activity.getTitle());
        surface.performClick();
        surface.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("F1_glow", activity.getTitle());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("P1_noir needs the pro upgrade"));

        CameraRenderer renderer = activity.mRenderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 240);
        shadowOf(activity.mCamera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        renderer.onDrawFrame(null);

        assertEquals(2, RecordingGLES20.draws.size());
        RecordingGLES20.Draw base = RecordingGLES20.draws.get(0);
        RecordingGLES20.Draw lens = RecordingGLES20.draws.get(1);
        assertEquals(GLES20.GL_LUMINANCE + " 640x480", RecordingGLES20.uploads.get(base.textures().get(0)));
        assertEquals(GLES20.GL_LUMINANCE_ALPHA + " 320x240", RecordingGLES20.uploads.get(base.textures().get(1)));
        assertTrue(base.framebuffer() != 0);
        assertEquals(0, lens.framebuffer());
        assertEquals(RecordingGLES20.framebufferTexture, (int) lens.textures().get(0));
        assertEquals(GLES20.GL_RGBA + " 320x240", RecordingGLES20.uploads.get(RecordingGLES20.framebufferTexture));
        assertEquals(LensCenter.defaultCenter().getLensWithID("F1_glow").getFilter().getProgram(), lens.program());
    }
}
