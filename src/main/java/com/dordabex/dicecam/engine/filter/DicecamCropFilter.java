/*
 * Remaps a quad's texture coordinates into a sub-rectangle of the source texture, so the parent
 * filter draws only that region. On each call, onDraw builds new cropped coordinates from the
 * incoming texture buffer and passes them to DicecamFilter.onDraw. The crop rectangle and an
 * axis-swap flag are the only state, and either may change between draws.
 */
package com.dordabex.dicecam.engine.filter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class DicecamCropFilter extends DicecamFilter {

    /**
     * The default covers the whole texture. When the flag is set, croppedBuffer reads this array
     * as {minX, minY, maxX, maxY}.
     */
    private float[] mCropRegion = new float[]{0.0f, 0.0f, 1.0f, 1.0f};
    private boolean mFlipAspectRatio;

    public DicecamCropFilter() {
    }

    public DicecamCropFilter(String vertexShaderSource, String fragmentShaderSource) {
        super(vertexShaderSource, fragmentShaderSource);
    }

    public boolean isFlipAspectRatio() {
        return mFlipAspectRatio;
    }

    public void setFlipAspectRatio(boolean flipAspectRatio) {
        this.mFlipAspectRatio = flipAspectRatio;
    }

    public float[] getCropRegion() {
        return mCropRegion;
    }

    public void setCropRegion(float[] cropRegion) {
        // The array is stored as given, so later writes to it change the crop of the next draw.
        this.mCropRegion = cropRegion;
    }

    protected FloatBuffer croppedBuffer(final FloatBuffer textureBuffer) {

        float min_x, max_x, min_y, max_y;
        // Without the flag the axes swap: region {0.1, 0.2, 0.9, 0.8} gives x in 0.2..0.8 and y in
        // 0.1..0.9.
        if (mFlipAspectRatio) {
            min_x = mCropRegion[0];
            max_x = mCropRegion[2];
            min_y = mCropRegion[1];
            max_y = mCropRegion[3];
        } else {
            min_x = mCropRegion[1];
            max_x = mCropRegion[3];
            min_y = mCropRegion[0];
            max_y = mCropRegion[2];
        }

        float textureCords[] = new float[]{
                0.0f, 0.0f,
                0.0f, 0.0f,
                0.0f, 0.0f,
                0.0f, 0.0f
        };

        // Each input coordinate snaps to an edge: a value above 0.5 takes the max, otherwise the
        // min. In the example above, corner (1, 0) becomes (0.8, 0.1). Only the first eight floats
        // are used, read by absolute index.
        textureCords[0] = (textureBuffer.get(0) > 0.5f) ? max_x : min_x;
        textureCords[1] = (textureBuffer.get(1) > 0.5f) ? max_y : min_y;

        textureCords[2] = (textureBuffer.get(2) > 0.5f) ? max_x : min_x;
        textureCords[3] = (textureBuffer.get(3) > 0.5f) ? max_y : min_y;

        textureCords[4] = (textureBuffer.get(4) > 0.5f) ? max_x : min_x;
        textureCords[5] = (textureBuffer.get(5) > 0.5f) ? max_y : min_y;

        textureCords[6] = (textureBuffer.get(6) > 0.5f) ? max_x : min_x;
        textureCords[7] = (textureBuffer.get(7) > 0.5f) ? max_y : min_y;

        final FloatBuffer croppedTextureBuffer = ByteBuffer.allocateDirect(textureCords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Rewinding to 0 lets the draw read from the first coordinate.
        croppedTextureBuffer.put(textureCords).position(0);


        return croppedTextureBuffer;
    }

    @Override
    public void onDraw(int cameraTextureId,
                              FloatBuffer cubeBuffer,
                              FloatBuffer textureBuffer) {
        // Draw with the texture coordinates mapped into the crop region
        super.onDraw(cameraTextureId, cubeBuffer, croppedBuffer(textureBuffer));
    }

}
