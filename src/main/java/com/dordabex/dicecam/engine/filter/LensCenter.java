/*
 * Loads lens packs once from the JSON asset filters.json and serves them through a process-wide
 * singleton. initializeDefaultCenter, or defaultCenter after setDefaultContext, reads the asset
 * and parses a JSON array of pack objects into LensPack instances; later calls reuse that
 * instance. Lenses are found by a flat index across all packs, by pack and lens index, or by id.
 * rollDiceFilter steps through the flat index using the counter DiceCamera.irandom.
 */
package com.dordabex.dicecam.engine.filter;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.dordabex.dicecam.DiceCamera;
import com.dordabex.dicecam.setting.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LensCenter {

    private List<LensPack> mLensPacks = null;

    /**
     * Static, so one center and one context are shared by every caller.
     */
    static private LensCenter instance = null;
    static private Context mDefaultContext = null;

    static public void setDefaultContext(Context context) {
        mDefaultContext = context;
    }

    static public Context defaultContext() {
        return mDefaultContext;
    }

    /**
     * Needs setDefaultContext or initializeDefaultCenter to run first, or it throws.
     */
    static public LensCenter defaultCenter() throws Exception {
        if (instance == null) {
            if (mDefaultContext == null) {
                throw new Exception("YOU MUST set Default Context!!!");
            } else {
                initializeDefaultCenter(mDefaultContext);
            }
        }

        return instance;
    }

    static public void initializeDefaultCenter(Context context) {
        // A later call with another context is ignored and does not replace the stored context.
        if (instance != null) {
            return;
        }
        mDefaultContext = context;
        instance = new LensCenter(context);
    }

    protected LensCenter(Context context) {
        mLensPacks = loadDefaultLensPacks(context);
    }

    public List<LensPack> packs() {
        return mLensPacks;
    }

    public int sizeOfPacks() {
        return mLensPacks.size();
    }

    public LensPack getPackAt(int location) {
        // Out-of-range indices give null rather than throwing.
        if (location < 0 || location > mLensPacks.size() - 1) {
            return null;
        }
        return mLensPacks.get(location);
    }

    public int sizeOfAllLens() {
        int size = 0;
        for (LensPack pack : mLensPacks) {
            size += pack.size();
        }
        return size;
    }

    /**
     * Treats all packs as one list in order. With pack sizes 3 and 5, location 4 passes the first
     * pack (4 - 3 = 1) and returns lens 1 of the second; location 8 or more gives null.
     */
    public DicecamLens getLensAt(int location) {
        if (location < 0) {
            return null;
        }

        int lensIndex = location;
        for (LensPack pack : mLensPacks) {
            if (lensIndex < pack.size())
                return pack.get(lensIndex);
            lensIndex -= pack.size();
        }

        return null;
    }


    /**
     * Returns null if the asset cannot be opened or read, or if its text is not a JSON array.
     * Lines are joined without separators before parsing.
     */
    private List<LensPack> loadDefaultLensPacks(Context context) {
        AssetManager manager = context.getAssets();
        InputStream is = null;
        try {
            is = manager.open("filters.json");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        StringBuilder string = new StringBuilder();
        try {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);

            String line = null;
            while ((line = reader.readLine()) != null) {
                string.append(line);
                Log.i("dicecamera", "ZXQ " + line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return lensPacksFromString(string.toString());
    }

    private List<LensPack> lensPacksFromString(String string) {
        JSONArray jsPacks = null;
        try {
            jsPacks = new JSONArray(string);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        final ArrayList<LensPack> newPacks = new ArrayList<>(jsPacks.length());
        // Entries that are not JSON objects are skipped, so there can be fewer packs than array
        // entries.
        for (int i = 0; i < jsPacks.length(); i++) {
            JSONObject jsPack = null;
            try {
                jsPack = jsPacks.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }

            LensPack pack = new LensPack(jsPack);
            newPacks.add(pack);
        }
        return newPacks;
    }


    public DicecamLens lensAtIndex(int pack, int lens) {
        LensPack aPack = getPackAt(pack);
        if (aPack == null) return null;

        // LensPack.get also returns null for an out-of-range lens index.
        return aPack.get(lens);
    }


    /**
     * A first of 0 always yields lens 0. Otherwise it walks the shared DiceCamera.irandom counter,
     * post-incrementing it. Once the index passes the last lens, that call gives lens 0 and the
     * counter resets to 1, so the next roll gives the second lens.
     */
    public DicecamLens rollDiceFilter(int first) {
        int rn = randomRange(1, sizeOfAllLens());
        if(first == 0){
            rn = 0;
        }else{
            rn = DiceCamera.irandom++;
        }
        // With 4 lenses, a nonzero first and DiceCamera.irandom at 4, rn is 4, so lens 0 is
        // returned and the counter restarts at 1.
        if(rn > sizeOfAllLens()-1){
            DiceCamera.irandom = 1;
            rn = 0;
        }
		Log.i("dicecam", "ZXQ count of filters"+rn + " of " +sizeOfAllLens());
        return getLensAt(rn);
    }

    /**
     * Gives an integer from n1 to n2 inclusive. For 1 and 5, Math.random() is below 1, so times 5
     * it floors to 0..4, and adding 1 gives 1..5.
     */
    private int randomRange(int n1, int n2) {
        return (int) (Math.random() * (n2 - n1 + 1)) + n1;
    }

    public DicecamLens getLensByGesture(boolean left_or_right) {
        return null;
    }

    /**
     * Only the first pack is checked; an empty first pack gives null even if later packs have
     * lenses.
     */
    public DicecamLens firstLens() {
        if (mLensPacks.size() < 1) return null;
        LensPack pack = mLensPacks.get(0);
        if (pack.size() < 1) return null;
        return pack.get(0);
    }

    /**
     * Returns the first match in pack order. lensID must not be null, since equals is called on
     * it.
     */
    public DicecamLens getLensWithID(String lensID) {
        for (LensPack pack : mLensPacks) {
            for (DicecamLens lens : pack) {
                if (lensID.equals(lens.getID())) {
                    return lens;
                }
            }
        }

        return null;
    }

    public LensPack getPackOfLens(DicecamLens lens) {
        for (LensPack pack : mLensPacks) {
            if (pack.has(lens)) {
                return pack;
            }
        }
        return null;
    }

    /**
     * A pro upgrade unlocks everything. Otherwise a lens is locked when its pack id starts with
     * "P"; a lens in no pack is not locked.
     */
    public boolean lensIsLocked(DicecamLens lens) {
        if (Settings.getInstance().getProUpgrade()) return false;

        LensPack pack = getPackOfLens(lens);
        if (pack == null) return false;

        String packId = pack.getId();

        return (packId != null && packId.startsWith("P"));
    }

    public void clearMemory(DicecamLens dicecamLens) {
        Log.d("dicecam", "clearMemory except: " + dicecamLens);

        for (LensPack pack : packs()) {
            for (DicecamLens lens : pack) {
                // Compared by identity, so only that exact object keeps its filter; passing null
                // clears every lens.
                if (lens == dicecamLens) {
                    continue;
                }

                lens.unloadFilter();
                lens.destroy();
            }
        }
    }

    /**
     * Returns the position within the lens's pack, not the flat index; pair it with getPackIndex
     * for lensAtIndex. Only the first pack containing the id is searched, and -1 means not found.
     */
    public int getLensIndex(String id) {

        for (int packIndex = 0; packIndex < mLensPacks.size(); packIndex++) {
            LensPack pack = mLensPacks.get(packIndex);
            if (!pack.hasLensID(id)) continue;

            for (int lensIndex = 0; lensIndex < pack.size(); lensIndex++) {
                DicecamLens lens = pack.get(lensIndex);
                if (lens.getID().equals(id)) {
                    return lensIndex;
                }
            }
            return -1;
        }
        return -1;
    }

    public int getPackIndex(String id) {

        for (int packIndex = 0; packIndex < mLensPacks.size(); packIndex++) {
            LensPack pack = mLensPacks.get(packIndex);
            if (pack.hasLensID(id)) {
                return packIndex;
            }
        }
        return -1;
    }
}
