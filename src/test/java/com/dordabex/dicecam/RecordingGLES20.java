package com.dordabex.dicecam;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test shadow of GLES20 that records what reaches GL: uniform values and attribute arrays by
 * name, texture uploads, and each draw with its program, framebuffer and textures by unit.
 */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {

    public record Draw(int program, int framebuffer, Map<Integer, Integer> textures) {
    }

    private static final List<String> locationNames = new ArrayList<>();
    public static final Map<String, Number> uniforms = new HashMap<>();
    public static final Map<String, float[]> attributes = new HashMap<>();
    public static final Map<Integer, String> uploads = new HashMap<>();
    private static final Map<Integer, Integer> boundTextures = new HashMap<>();
    public static final List<Draw> draws = new ArrayList<>();
    public static int framebufferTexture;
    private static int activeUnit;
    private static int program;
    private static int framebuffer;

    public static void reset() {
        locationNames.clear();
        uniforms.clear();
        attributes.clear();
        uploads.clear();
        boundTextures.clear();
        draws.clear();
        framebufferTexture = activeUnit = program = framebuffer = 0;
    }

    private static int location(String name) {
        if (!locationNames.contains(name)) {
            locationNames.add(name);
        }
        return locationNames.indexOf(name);
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        return location(name);
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        return location(name);
    }

    @Implementation
    protected static void glUniform1i(int location, int x) {
        uniforms.put(locationNames.get(location), x);
    }

    @Implementation
    protected static void glUniform1f(int location, float x) {
        uniforms.put(locationNames.get(location), x);
    }

    @Implementation
    protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer pointer) {
        float[] values = new float[8];
        ((FloatBuffer) pointer).duplicate().get(values);
        attributes.put(locationNames.get(index), values);
    }

    @Implementation
    protected static void glUseProgram(int used) {
        program = used;
    }

    @Implementation
    protected static void glActiveTexture(int unit) {
        activeUnit = unit - GLES20.GL_TEXTURE0;
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        boundTextures.put(activeUnit, texture);
    }

    @Implementation
    protected static void glTexImage2D(int target, int level, int internalformat, int width, int height,
                                       int border, int format, int type, Buffer pixels) {
        uploads.put(boundTextures.get(activeUnit), internalformat + " " + width + "x" + height);
    }

    @Implementation
    protected static void glBindFramebuffer(int target, int bound) {
        framebuffer = bound;
    }

    @Implementation
    protected static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        framebufferTexture = texture;
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        draws.add(new Draw(program, framebuffer, new HashMap<>(boundTextures)));
    }
}
