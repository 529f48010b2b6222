/*
 * Reads engine data through GLResLoader after the same static set-up the game performs: init()
 * loads SCHP, points GameRenderer.mContext at the application and runs GLResLoader.init. Expected
 * bytes come straight from the files in the source tree, so the loader is checked against the real
 * asset and raw resource. The private byte and length readers are reached through reflection with
 * the parameter types the engine's calls use.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/** The engine's data reads through GLResLoader: by engine path from the app's assets, by id from res/raw. */
@RunWith(RobolectricTestRunner.class)
public class ResLoaderTest {

    static Context init() throws Exception {
        Class.forName(SCHP.class.getName()); // loads the engine, as the game's start does
        // Set before GLResLoader.init, which runs after it with this context in place.
        GameRenderer.mContext = RuntimeEnvironment.getApplication();
        GLResLoader.init();
        return GameRenderer.mContext;
    }

    /**
     * Reads length bytes from offset start of the resource at path through the private reader.
     */
    static byte[] bytes(String path, int start, int length) {
        return ReflectionHelpers.callStaticMethod(GLResLoader.class, "getResourceBytes", ClassParameter.from(String.class, path),
                ClassParameter.from(int.class, start), ClassParameter.from(int.class, length));
    }

    static int length(String path) {
        return ReflectionHelpers.callStaticMethod(GLResLoader.class, "getResourceLength", ClassParameter.from(String.class, path));
    }

    @Test
    public void engineReadsAssetsByPathAndRawResourcesById() throws Exception {
        Context context = init();
        byte[] asset = Files.readAllBytes(Paths.get("src/main/assets/data/placeholder.bin"));
        // A leading ./ or .// and no prefix at all name the same asset; offset 5 with length 11
        // returns bytes 5 to 15.
        assertArrayEquals(asset, GLResLoader.getResourceFull("./data/placeholder.bin"));
        assertArrayEquals(Arrays.copyOfRange(asset, 5, 16), bytes(".//data/placeholder.bin", 5, 11));
        assertEquals(asset.length, length("data/placeholder.bin"));
        byte[] raw = Files.readAllBytes(Paths.get("src/main/res/raw/infoversion"));
        // A raw resource id gives the same bytes whether or not a context is passed.
        assertArrayEquals(raw, GLResLoader.getResourceFull(R.raw.infoversion));
        assertArrayEquals(raw, GLResLoader.getRawResource(R.raw.infoversion, context));
        assertEquals("SCHP", GLResLoader.getString(R.string.app_name, context));
    }

    @Test
    public void missingDataGivesNothing() throws Exception {
        Context context = init();
        // A missing asset gives null for both readers and 0 for its length; an unknown string id
        // gives null.
        assertNull(GLResLoader.getResourceFull("./data/missing.bin"));
        assertNull(bytes("./data/missing.bin", 0, 4));
        assertEquals(0, length("./data/missing.bin"));
        assertNull(GLResLoader.getString(0x7f7fffff, context));
    }
}
