/*
 * Drives GLMediaPlayer the way the engine's calls do: most sound indices get their own media
 * player in bigPlayers, while pool indices go through GLSoundPool. media() creates an empty file
 * in the sound directory and registers its duration with ShadowMediaPlayer so a player can prepare
 * and play it, and call() reaches private methods by reflection. setUp rebuilds the player's
 * tables with both volumes at 1 so expected volumes come from the distance and index rules alone;
 * tearDown frees the pool, rebuilds the tables and empties the directory. Ends and errors are seen
 * through the engine calls logged under the "Vendor" tag.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.invoke.MethodType;
import java.time.Duration;

/** Sounds and music as the engine plays them: media players for most indices, the SoundPool for the rest. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    static final File DIR = new File(GLMediaPlayer.SOUND_DATA_DIR);

    @Before
    public void setUp() throws Exception {
        Class.forName(SCHP.class.getName()); // loads the engine, as the game's start does
        ShadowLog.clear();
        // Clearing initialized before init() gives each test freshly built tables.
        GLMediaPlayer.initialized = false;
        GLMediaPlayer.init();
        GLMediaPlayer.musicVolume = GLMediaPlayer.voiceVolume = 1f;
        DIR.mkdirs();
    }

    @After
    public void tearDown() {
        // Frees the pool and rebuilds the tables before deleting the files, leaving no player
        // pointed at a file about to go.
        GLMediaPlayer.destroySoundPool();
        GLMediaPlayer.releaseSoundPool();
        GLMediaPlayer.initialized = false;
        GLMediaPlayer.init();
        for (File f : DIR.listFiles()) f.delete();
        for (File f = DIR; !f.getPath().equals("/"); f = f.getParentFile()) f.delete(); // only empty dirs go
    }

    /** The device holds data/sound/raw_NNN.ogg, duration ms long. */
    static void media(int index, int duration) throws Exception {
        // Index padded to three digits, so 50 becomes raw_050.ogg, matching the name the player
        // opens.
        File file = new File(DIR, String.format("raw_%03d.ogg", index));
        file.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    /** Calls a GLMediaPlayer method as the engine does through JNI, private or not. */
    static Object call(String name, Object... args) {
        ClassParameter<?>[] params = new ClassParameter<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            // Unwraps boxed arguments to their primitive types, Integer to int and Float to float,
            // so the lookup matches the method's signature; a null argument would fail on
            // getClass.
            params[i] = ClassParameter.from(MethodType.methodType(args[i].getClass()).unwrap().returnType(), args[i]);
        }
        return ReflectionHelpers.callStaticMethod(GLMediaPlayer.class, name, params);
    }

    static ShadowMediaPlayer player(int index) {
        // Fails if the slot is empty, so use it only while the sound is held.
        return shadowOf(GLMediaPlayer.bigPlayers[index]);
    }

    @Test
    public void bigSoundPlaysFromTheDataDirAtItsDistanceVolume() throws Exception {
        media(50, 5000);
        GLMediaPlayer.musicVolume = 0.5f;
        // Distance 200 falls in the 0.3 step; with music volume 0.5 that gives 0.15.
        GLMediaPlayer.playSoundBig(50, 200f, false);
        ShadowMediaPlayer p = player(50);
        assertEquals(DataSource.toDataSource(GLMediaPlayer.SOUND_DATA_DIR + "raw_050.ogg"), p.getDataSource());
        assertEquals(0.15f, p.getLeftVolume(), 1e-6); // 200 is in the 0.3 step, times the music volume
        assertEquals(State.STARTED, p.getState());
        assertEquals(1, GLMediaPlayer.isMediaPlaying(50));
        GLMediaPlayer.playSoundBig(50, 0f, false); // within 100 ms: ignored
        assertEquals(0.15f, p.getLeftVolume(), 1e-6);
        Thread.sleep(100); // the game's clock is the wall clock
        GLMediaPlayer.playSoundBig(50, 0f, true); // restarted in place
        assertSame(p, player(50));
        // Distance 0 is the full step, 1 times 0.5.
        assertEquals(0.5f, p.getLeftVolume(), 1e-6);
        assertTrue(GLMediaPlayer.bigPlayers[50].isLooping());
        assertEquals(1, GLMediaPlayer.isMediaPlaying(50));
    }

    @Test
    public void stopFadesOverTicksOrStopsAtOnceAndTheEndTellsTheEngine() throws Exception {
        media(50, 5000);
        media(51, 5000);
        media(60, 1000);
        GLMediaPlayer.playSoundBig(50, 0f, true);
        GLMediaPlayer.playSoundBig(51, 0f, false);
        GLMediaPlayer.playSoundBig(60, 0f, false);
        ShadowMediaPlayer fading = player(50), now = player(51), ending = player(60);
        call("stopSoundBig", 50, 500); // fades from 1.0 in steps of 1000 / 5000
        int ticks = 0;
        // last starts above any volume so the first tick passes; the loop stops once the slot is
        // freed or after 10 ticks, each tick having to lower the volume.
        for (float last = 2f; GLMediaPlayer.bigPlayers[50] != null && ticks < 10; ticks++) {
            GLMediaPlayer.updateSoundVolume();
            assertTrue(GLMediaPlayer.bigPlayers[50] == null || fading.getLeftVolume() < last);
            last = fading.getLeftVolume();
        }
        assertTrue("ticks " + ticks, ticks > 5 && ticks < 10); // five steps down, then the stop
        assertEquals(State.END, fading.getState());
        assertEquals(0, GLMediaPlayer.isMediaPlaying(50));
        // A fade time of 0 stops and frees the slot at once.
        call("stopSoundBig", 51, 0);
        assertNull(GLMediaPlayer.bigPlayers[51]);
        assertEquals(State.END, now.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // sound 60 plays to its end
        assertNull(GLMediaPlayer.bigPlayers[60]);
        assertEquals(State.END, ending.getState());
        // The natural end frees the slot and tells the engine which index stopped.
        assertTrue(ShadowLog.getLogsForTag("Vendor").stream().anyMatch(l -> l.msg.equals("GLMediaPlayer.nativeSetStopOnMusic(60)")));
    }

    @Test
    public void soundPoolIndicesGoThroughGLSoundPool() {
        GLSoundPool.init(RuntimeEnvironment.getApplication());
        GLMediaPlayer.musicVolume = 0.6f;
        call("loadSoundBig", 7);
        // A loaded pool sound reports 0; after unloading it reports -1.
        assertEquals(0, call("isSoundLoadedBig", 7));
        // The pool plays at the music volume 0.6 unscaled despite distance 3000, and looping maps
        // to the pool's loop value -1; no media player is made for a pool index.
        GLMediaPlayer.playSoundBig(7, 3000f, true);
        ShadowSoundPool.Playback played = shadowOf(GLSoundPool.soundPool).getPathPlaybacks(GLMediaPlayer.SOUND_DATA_DIR + "raw_007.ogg").get(0);
        assertEquals(-1, played.loop);
        assertEquals(0.6f, played.leftVolume, 1e-6);
        assertNull(GLMediaPlayer.bigPlayers[7]);
        GLMediaPlayer.pauseAllSoundBig();
        GLMediaPlayer.resumeAllSoundBig();
        assertEquals(played, shadowOf(GLSoundPool.soundPool).getPathPlaybacks(GLMediaPlayer.SOUND_DATA_DIR + "raw_007.ogg").get(0));
        assertTrue(GLSoundPool.streamIds[7] > 0); // kept through pause and resume
        call("stopSoundBig", 7, 0);
        // Stopping clears the stored stream id to 0.
        assertEquals(0, GLSoundPool.streamIds[7]);
        call("unloadSoundBig", 7);
        assertEquals(-1, call("isSoundLoadedBig", 7));
        GLMediaPlayer.refreshSoundPool(); // unloads all and loads every pool index again
        for (int i = 0; i < GLMediaPlayer.totalSounds; i++) {
            // After a refresh, exactly the pool indices have a sound id of 0 or more.
            assertEquals("sound " + i, GLMediaPlayer.useSoundPool(i), GLSoundPool.soundIds[i] >= 0);
        }
        GLMediaPlayer.playSoundBig(160, 0f, false);
        // Non-looping maps to loop 0.
        assertEquals(0, shadowOf(GLSoundPool.soundPool).getPathPlaybacks(GLMediaPlayer.SOUND_DATA_DIR + "raw_160.ogg").get(0).loop);
        GLMediaPlayer.releaseSoundPool();
        assertNull(GLSoundPool.soundPool);
        // Release drops the pool and resets every sound id to -1.
        assertEquals(-1, GLSoundPool.soundIds[160]);
    }

    @Test
    public void volumeFollowsTheDistanceStepsAndTheIndexRules() throws Exception {
        GLMediaPlayer.musicVolume = 0.5f;
        GLMediaPlayer.voiceVolume = 0.7f;
        // Each pair is a distance and the factor it yields; 3376, just past the last step, gives
        // 0, and each factor is scaled by the music volume 0.5.
        float[][] steps = {{1f, 1f}, {8f, .8f}, {125f, .6f}, {512f, .3f}, {3375f, .1f}, {3376f, 0f}};
        for (int i = 0; i < steps.length; i++) {
            media(50 + i, 5000);
            GLMediaPlayer.playSoundBig(50 + i, steps[i][0], false);
            assertEquals("distance " + steps[i][0], steps[i][1] * 0.5f, player(50 + i).getLeftVolume(), 1e-6);
        }
        int[] index = {300, 36, 147};
        float[] volume = {0.7f, 0.4f, 1f}; // voice ignores distance; 35-42 a further 0.8; 147 always full
        for (int i = 0; i < index.length; i++) {
            media(index[i], 5000);
            // Index 36 is played at distance 0, so 1 times 0.5 times 0.8 gives 0.4; the others use
            // 5000, which would be silent by distance alone.
            GLMediaPlayer.playSoundBig(index[i], i == 1 ? 0f : 5000f, false);
            assertEquals("sound " + index[i], volume[i], player(index[i]).getLeftVolume(), 1e-6);
        }
    }

    @Test
    public void rangeGuardsStopAtTotalSoundsAfterInitWithCounts() throws Exception {
        GLMediaPlayer.lastPlayTime = null; // the engine may size the arrays before init()
        // Sizes the arrays to 700, so 700 is the first index out of range: play, load and stop on
        // it do nothing and do not throw.
        GLMediaPlayer.init(700, 3);
        media(690, 1000);
        GLMediaPlayer.playSoundBig(690, 0f, false);
        assertEquals(1, GLMediaPlayer.isMediaPlaying(690));
        GLMediaPlayer.playSoundBig(700, 0f, false);
        call("loadSoundBig", 700);
        call("stopSoundBig", 700, 0);
        assertEquals(0, GLMediaPlayer.isMediaPlaying(700));
        assertEquals(700, GLMediaPlayer.bigPlayers.length);
    }

    @Test
    public void stopAllCoversItsIndexRanges() throws Exception {
        int[] index = {50, 281, 282, 395};
        for (int i : index) {
            media(i, 5000);
            GLMediaPlayer.playSoundBig(i, 0f, false);
        }
        // stopAllMusic stops only 282 of these; stopAllVoice then stops 281 and 395; stopAllSfx
        // stops 50.
        GLMediaPlayer.stopAllMusic();
        assertPlaying(index, true, true, false, true);
        GLMediaPlayer.stopAllVoice();
        assertPlaying(index, true, false, false, false);
        GLMediaPlayer.stopAllSfx();
        assertPlaying(index, false, false, false, false);
    }

    static void assertPlaying(int[] index, boolean... playing) {
        // Each flag says whether the sound at the same position in index must still be playing.
        for (int i = 0; i < index.length; i++) assertEquals("sound " + index[i], playing[i] ? 1 : 0, GLMediaPlayer.isMediaPlaying(index[i]));
    }

    @Test
    public void setVolumeBigLeavesFadingPlayersAlone() throws Exception {
        for (int i : new int[] {50, 60, 300}) {
            media(i, 5000);
            GLMediaPlayer.playSoundBig(i, 0f, false);
        }
        // Sound 60 is fading, so the volume changes leave it at 1 while music 50 takes 0.5 and
        // voice 300 takes 0.3.
        call("stopSoundBig", 60, 500);
        call("setVolumeBig", GLMediaPlayer.VOLUME_MUSIC, 0.5f);
        call("setVolumeBig", GLMediaPlayer.VOLUME_VOICE, 0.3f);
        assertEquals(0.5f, player(50).getLeftVolume(), 1e-6);
        assertEquals(1f, player(60).getLeftVolume(), 1e-6);
        assertEquals(0.3f, player(300).getLeftVolume(), 1e-6);
    }

    @Test
    public void pauseAndResumeAllAndAnErrorFreesTheSlot() throws Exception {
        media(50, 5000);
        media(51, 5000);
        GLMediaPlayer.playSoundBig(50, 0f, false);
        GLMediaPlayer.playSoundBig(51, 0f, false);
        // Pause and resume act on every held player, and a paused player reports not playing.
        GLMediaPlayer.pauseAllSoundBig();
        assertEquals(State.PAUSED, player(50).getState());
        assertEquals(0, GLMediaPlayer.isMediaPlaying(50));
        GLMediaPlayer.resumeAllSoundBig();
        assertEquals(State.STARTED, player(50).getState());
        assertEquals(1, GLMediaPlayer.isMediaPlaying(50));
        // A player error frees its slot and tells the engine which index stopped, as a normal end
        // does.
        player(51).invokeErrorListener(1, 0);
        assertNull(GLMediaPlayer.bigPlayers[51]);
        assertTrue(ShadowLog.getLogsForTag("Vendor").stream().anyMatch(l -> l.msg.equals("GLMediaPlayer.nativeSetStopOnMusic(51)")));
    }
}
