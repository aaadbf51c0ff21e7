package com.dordabex.dicecam.engine.filter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One lens of a pack, built from JSON keys id and the vignette values named as
 * DicecamVignetteFilter's constructor parameters. An absent value takes that filter's default.
 */
public class DicecamLens {

    protected final static String kID = "id";

    private final String mId;
    private final int mType;
    private final float mVignetteStart;
    private final float mVignetteEnd;
    private final int mUseHighlight;
    private final float mHighlightEnd;
    private final float mHighlightWeight;

    private DicecamVignetteFilter mFilter = null;

    /**
     * A missing id throws, and LensPack skips that lens.
     */
    public DicecamLens(JSONObject jsLens) throws JSONException {
        mId = jsLens.getString(kID);
        mType = jsLens.optInt("type", 0);
        mVignetteStart = (float) jsLens.optDouble("vignetteStart", 0.3);
        mVignetteEnd = (float) jsLens.optDouble("vignetteEnd", 0.75);
        mUseHighlight = jsLens.optInt("useHighlight", 0);
        mHighlightEnd = (float) jsLens.optDouble("highlightEnd", 0.0);
        mHighlightWeight = (float) jsLens.optDouble("highlightWeight", 0.0);
    }

    public String getID() {
        return mId;
    }

    /**
     * Made on first use; it still needs init() on the GL thread before it draws.
     */
    public DicecamVignetteFilter getFilter() {
        if (mFilter == null) {
            mFilter = new DicecamVignetteFilter(mType, mVignetteStart, mVignetteEnd,
                    mUseHighlight, mHighlightEnd, mHighlightWeight);
        }
        return mFilter;
    }

    /**
     * Deletes the filter's GL program; must run on the GL thread.
     */
    public void unloadFilter() {
        if (mFilter != null) {
            mFilter.destroy();
        }
    }

    public void destroy() {
        mFilter = null;
    }
}
