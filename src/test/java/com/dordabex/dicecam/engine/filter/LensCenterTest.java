package com.dordabex.dicecam.engine.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dordabex.dicecam.DiceCamera;
import com.dordabex.dicecam.setting.Settings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LensCenterTest {

    private LensCenter center;

    /**
     * LensCenter and the dice counter are process-wide; every test starts without them.
     */
    public static void resetLensCenter() throws Exception {
        Field instance = LensCenter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LensCenter.setDefaultContext(null);
        DiceCamera.irandom = 1;
    }

    @Before
    public void setUp() throws Exception {
        resetLensCenter();
        LensCenter.initializeDefaultCenter(RuntimeEnvironment.getApplication());
        center = LensCenter.defaultCenter();
    }

    @Test
    public void loadsTheShippedCatalogue() {
        assertEquals(2, center.sizeOfPacks());
        assertEquals(3, center.getPackAt(0).size());
        assertEquals(2, center.getPackAt(1).size());
        assertEquals(5, center.sizeOfAllLens());
        assertEquals("F1_soft", center.firstLens().getID());
    }

    @Test
    public void looksUpLensesByIndexAndId() {
        assertEquals("P1_noir", center.getLensAt(3).getID());
        assertNull(center.getLensAt(5));
        assertNull(center.getLensAt(-1));
        assertNull(center.getPackAt(2));
        assertNull(center.lensAtIndex(0, 3));
        assertEquals("F1_glow", center.lensAtIndex(0, 2).getID());

        DicecamLens halo = center.getLensWithID("P1_halo");
        assertSame(center.getPackAt(1), center.getPackOfLens(halo));
        assertEquals(1, center.getLensIndex("P1_halo"));
        assertEquals(1, center.getPackIndex("P1_halo"));
        assertNull(center.getLensWithID("nope"));
        assertEquals(-1, center.getLensIndex("nope"));
        assertEquals(-1, center.getPackIndex("nope"));
    }

    @Test
    public void diceCyclesThroughEveryLensWithoutNull() {
        List<String> rolled = new ArrayList<>();
        rolled.add(center.rollDiceFilter(0).getID());
        for (int i = 0; i < 6; i++) {
            rolled.add(center.rollDiceFilter(1).getID());
        }
        assertEquals(List.of("F1_soft", "F1_dark", "F1_glow", "P1_noir", "P1_halo", "F1_soft", "F1_dark"), rolled);
    }

    @Test
    public void proLensesStayLockedUntilTheUpgrade() {
        DicecamLens pro = center.getLensWithID("P1_noir");
        DicecamLens free = center.getLensWithID("F1_soft");
        assertTrue(center.lensIsLocked(pro));
        assertFalse(center.lensIsLocked(free));

        RuntimeEnvironment.getApplication()
                .getSharedPreferences(Settings.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(Settings.KEY_PRO_UPGRADE, true).commit();
        assertFalse(center.lensIsLocked(pro));
    }

    @Test
    public void clearMemoryReleasesEveryLensButTheOneKept() {
        List<DicecamVignetteFilter> filters = new ArrayList<>();
        for (int i = 0; i < center.sizeOfAllLens(); i++) {
            DicecamVignetteFilter filter = center.getLensAt(i).getFilter();
            filter.init();
            filters.add(filter);
        }

        DicecamLens kept = center.getLensAt(1);
        center.clearMemory(kept);

        for (int i = 0; i < center.sizeOfAllLens(); i++) {
            DicecamLens lens = center.getLensAt(i);
            if (lens == kept) {
                assertSame(filters.get(i), lens.getFilter());
                assertTrue(filters.get(i).isInitialized());
            } else {
                assertFalse(filters.get(i).isInitialized());
                assertNotSame(filters.get(i), lens.getFilter());
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void packsFromJsonSkipNonObjectEntries() throws Exception {
        Method fromString = LensCenter.class.getDeclaredMethod("lensPacksFromString", String.class);
        fromString.setAccessible(true);
        List<LensPack> packs = (List<LensPack>) fromString.invoke(center,
                "[7, {\"id\": \"Pz\", \"title\": \"Z\", \"lenses\": [{\"id\": \"z1\"}]}, \"x\"]");

        assertEquals(1, packs.size());
        assertEquals("z1", packs.get(0).get(0).getID());
        assertEquals("pk_pz", packs.get(0).getSampleImageFilename());
    }

    @Test
    public void malformedPacksKeepTheirValidLenses() throws Exception {
        LensPack noId = new LensPack(new JSONObject("{\"title\": \"T\", \"lenses\": []}"));
        assertEquals(0, noId.size());
        LensPack noLenses = new LensPack(new JSONObject("{\"id\": \"Pn\"}"));
        assertEquals(0, noLenses.size());
        LensPack oneBad = new LensPack(new JSONObject(
                "{\"id\": \"Pb\", \"lenses\": [{\"id\": \"b1\"}, {\"type\": 1}, 3, {\"id\": \"b2\"}]}"));
        assertEquals(2, oneBad.size());
        assertTrue(oneBad.hasLensID("b2"));
    }

    @Test
    public void defaultCenterNeedsAContext() throws Exception {
        resetLensCenter();
        assertThrows(Exception.class, LensCenter::defaultCenter);
    }
}
