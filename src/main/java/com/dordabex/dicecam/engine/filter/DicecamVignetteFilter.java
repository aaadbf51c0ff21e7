/*
 * A GPU image filter that pairs the shared pass-through vertex shader with a fragment shader whose
 * source comes from decrypting a bundled byte array, kept in a static field after the first call.
 * Constructors only record six uniform values in fields. onInit runs the base initialisation,
 * looks up each uniform location by name, then replays every stored value through the setters.
 * After that, each setter updates its field and pushes the value to its cached location, so the
 * field and the uniform stay in step.
 */
package com.dordabex.dicecam.engine.filter;

import android.opengl.GLES20;

import com.dordabex.dicecam.util.EncryptionProvider;

public class DicecamVignetteFilter extends DicecamFilter {
    /**
     * Sent to the shader as the integer uniform "type"; 0 is also what the shorter constructors
     * pass.
     */
    private int mType = 0;

    /**
     * This and the other location fields are only filled in onInit; until then they hold Java's
     * default 0.
     */
    private int mTypeLocation;

    private float mVignetteStart;

    private int mVignetteStartLocation;

    private float mVignetteEnd;

    private int mVignetteEndLocation;

    /**
     * An int rather than a boolean because it is sent with setInteger to the "useHighlight"
     * uniform; the shorter constructors pass 0.
     */
    private int mUseHighlight;

    private int mUseHighlightLocation;

    private float mHighlightEnd;

    private int mHighlightEndLocation;

    private float mHighlightWeight;

    private int mHighlightWeightLocation;

    private static final byte[] encryptedShader = new byte[] {76,-111,25,42,-21,-69,-103,91,57,84,88,-16,-89,58,21,34,-90,-80,77,118,-114,48,-76,5,115,-10,55,122,-120,54,27,-121,17,-50,112,-78,-68,10,79,68,9,-88,121,-4,-4,-125,-42,84,107,24,-111,-43,-35,-11,75,28,32,-59,26,29,-13,-27,33,-14,-44,96,-86,-54,-62,31,-50,112,95,44,-17,42,-96,-38,60,-43,-95,18,-66,-10,-25,72,-79,84,57,-102,-42,-7,-42,-50,-117,-31,88,-76,-39,116,-63,102,-120,-92,-126,-70,-28,-81,63,106,-105,-59,82,-90,87,-100,-72,-96,51,61,105,57,-31,-87,56,68,7,82,104,-6,-122,-41,33,-22,109,-128,84,43,-100,-119,-61,-95,-69,43,84,-71,77,-83,-96,-97,59,93,-74,-51,29,12,-72,-1,-101,-108,84,-42,126,-85,0,42,45,-118,124,69,-117,79,-37,-97,75,33,99,6,53,-87,-112,-4,-120,89,30,-122,77,-112,72,24,-23,27,-73,-125,-106,12,-67,113,68,-121,-96,-75,-43,59,89,49,90,-76,17,73,48,-119,110,90,-16,-67,94,97,7,122,123,84,9,26,30,55,110,114,-37,-100,-62,-103,-32,41,-101,-66,36,-46,-35,91,74,-123,3,85,15,-97,24,-42,-22,13,103,114,120,-80,-58,99,110,-21,121,-79,-116,-31,-108,52,1,-73,-21,95,-57,-87,-32,-68,-58,29,59,-110,4,114,-37,93,18,-33,-22,39,-123,116,-83,4,26,-88,76,103,-37,2,89,-77,-122,20,-118,-96,99,-115,103,3,-91,-46,47,126,-49,100,86,48,-95,11,-81,-2,97,-111,-94,120,66,6,89,70,-66,-65,-31,34,105,43,34,21,-117,-110,-110,-106,-123,-106,89,-123,-95,100,-22,125,98,87,39,-78,85,73,-44,-32,-33,-37,51,-40,73,-21,0,-90,26,7,-56,17,1,106,59,56,-34,81,-3,-90,6,-74,125,35,-85,-41,-108,-98,-122,-90,-109,120,-105,110,109,49,122,123,114,25,3,-26,112,-116,58,63,5,122,-18,45,26,-4,117,-94,-120,32,117,-82,34,-126,53,122,-85,-85,-105,-54,17,112,-96,63,-84,104,-58,-49,19,45,-6,48,-60,85,5,72,-127,-16,-113,69,-57,-111,-33,37,101,-38,64,36,22,119,-72,-121,58,9,-63,-35,-15,-21,-45,72,-49,-119,20,-91,6,89,21,127,39,99,-5,-47,6,-8,27,-47,117,-82,-56,-111,-82,-5,-25,107,-118,112,-25,116,76,82,-99,41,-110,-51,-99,-18,123,37,82,113,-108,121,-36,7,26,-39,86,-109,67,0,-70,-48,-28,73,-114,-107,-82,98,113,75,96,-13,-59,-53,-111,-72,-77,66,106,-52,-37,92,-128,-40,-109,-79,2,35,70,-67,105,-76,-102,58,-80,15,61,-115,38,51,61,67,61,127,-79,112,124,-125,114,-67,-18,31,-98,122,105,-22,-109,-26,21,76,-58,-5,-7,-91,-34,-42,-11,-71,-34,-114,-92,97,-116,-76,-100,120,-71,-72,104,-34,-94,-70,96,23,-72,-34,29,12,-52,-14,94,112,95,-45,35,-126,100,-7,66,-19,67,-47,83,-45,5,-89,-22,-13,-125,30,116,36,-85,45,-85,-48,12,-109,55,115,-101,113,78,-20,102,-23,114,18,-114,-87,112,-100,-1,-65,12,-40,67,33,96,17,53,-106,-49,-24,-24,-123,-40,29,-1,-37,88,119,-60,-105,-123,26,-1,104,107,11,23,-1,-108,-31,35,-117,-107,50,95,78,-49,112,-116,29,126,-37,18,-70,29,-122,-116,-81,126,90,-60,-78,-110,-72,34,61,104,46,94,-76,-58,3,-29,-15,71,104,44,31,12,-127,-111,-95,-36,61,64,-114,89,-101,117,14,-74,81,-49,-26,-110,106,-38,96,69,-34,-44,-87,-5,110,64,-28,-122,120,-39,-34,101,-40,-11,41,120,-42,-40,21,-113,56,-36,-123,-26,-23,-99,86,29,-78,76,-58,-33,27,97,75,67,113,78,12,69,-16,-41,-38,61,87,-53,-11,-54,87,31,-5,-80,-61,17,-44,-97,70,-14,-27,80,-34,-122,90,-6,-88,-63,-64,-110,-106,-80,-64,108,70,-83,85,22,-49,-75,-42,-99,-97,49,64,4,25,31,90,-73,-101,-27,-82,-90,-37,81,44,44,-67,63,52,45,43,-69,104,28,-6,-36,102,-50,115,15,-6,94,-62,60,-21,-115,-108,-43,-82,-121,-9,35,85,-18,-2,-47,-90,-108,124,22,-90,125,47,-49,-14,-3,-18,-120,57,-114,12,-34,2,-85,80,121,-104,-47,-79,97,-45,15,-83,26,-74,-16,70,99,53,127,36,-40,-101,13,-106};

    /**
     * Shared by all instances, so decryption runs only while this is still null, normally on the
     * first construction.
     */
    private static String shaderSource = null;

    /**
     * Static because it is evaluated inside the super(...) argument list, before the instance
     * exists.
     */
    private static String getShaderSource() {
        if (shaderSource == null) {
            shaderSource = EncryptionProvider.decrypt(encryptedShader);
        }
        return shaderSource;
    }

    /**
     * Defaults are type 0 and a vignette from 0.3 to 0.75, with highlight off.
     */
    public DicecamVignetteFilter() {
        this(0, 0.3f, 0.75f);
    }

    public DicecamVignetteFilter(float vignetteStart, float vignetteEnd) {
        this(0, vignetteStart, vignetteEnd);
    }

    /**
     * Chains to the full constructor with useHighlight 0 and a highlight end and weight of 0.0.
     */
    public DicecamVignetteFilter(int type, float vignetteStart, float vignetteEnd) {
        this(type, vignetteStart, vignetteEnd, 0, 0.0f, 0.0f);
    }

    public DicecamVignetteFilter(int type, float vignetteStart, float vignetteEnd, int useHighlight, float highlightEnd, float highlightWeight) {
        // In Java the super call must come first, so the fragment source is obtained through the
        // static helper here.
        super(DicecamFilter.no_filter_vertex_shader(), getShaderSource());

        // Only fields are set here and no GL calls are made, because uniform locations are not
        // known until onInit.
        mType = type;
        mVignetteStart = vignetteStart;
        mVignetteEnd = vignetteEnd;
        mUseHighlight = useHighlight;
        mHighlightEnd = highlightEnd;
        mHighlightWeight = highlightWeight;
    }

    @Override
    public void onInit() {
        // Runs first so that getProgram returns the program used by the lookups below.
        super.onInit();

        // Each name must match a uniform in the fragment shader; under OpenGL ES, a name the
        // program lacks yields location -1.
        mTypeLocation = GLES20.glGetUniformLocation(getProgram(), "type");
        mVignetteStartLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteStart");
        mVignetteEndLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteEnd");

        mUseHighlightLocation = GLES20.glGetUniformLocation(getProgram(), "useHighlight");
        mHighlightEndLocation = GLES20.glGetUniformLocation(getProgram(), "highlightEnd");
        mHighlightWeightLocation = GLES20.glGetUniformLocation(getProgram(), "highlightWeight");

        // Replays values from the constructor or from earlier setter calls, so they reach the
        // program now that the locations exist.
        setType(mType);
        setVignetteStart(mVignetteStart);
        setVignetteEnd(mVignetteEnd);

        setUseHighlight(mUseHighlight);
        setHighlightEnd(mHighlightEnd);
        setHighlightWeight(mHighlightWeight);
    }

    /**
     * Each setter records the value before forwarding it, so a later onInit replays the latest
     * value rather than the constructor's.
     */
    public void setType(int type) {
        mType = type;
        setInteger(mTypeLocation, mType);
    }

    public void setVignetteStart(float vignetteStart) {
        mVignetteStart = vignetteStart;
        setFloat(mVignetteStartLocation, mVignetteStart);
    }

    public void setVignetteEnd(float vignetteEnd) {
        mVignetteEnd = vignetteEnd;
        setFloat(mVignetteEndLocation, mVignetteEnd);
    }

    /**
     * Any nonzero int is passed through unchanged; the shader decides how to read it.
     */
    public void setUseHighlight(int useHighlight) {
        mUseHighlight = useHighlight;
        setInteger(mUseHighlightLocation, mUseHighlight);
    }

    public void setHighlightEnd(float highlightEnd) {
        mHighlightEnd = highlightEnd;
        setFloat(mHighlightEndLocation, mHighlightEnd);
    }

    public void setHighlightWeight(float highlightWeight) {
        mHighlightWeight = highlightWeight;
        setFloat(mHighlightWeightLocation, mHighlightWeight);
    }
}
