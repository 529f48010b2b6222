/*
 * Plays movies the way the engine asks for them: GLMediaPlayer.loadMovie starts MyVideoView from
 * the SCHP activity, and play builds that activity from the intent it started. The tests check
 * where playback resumes through MyVideoView.pausedPosition, the timing of the skip button, focus
 * loss, completion and the intro's call and back handling, reading GLMediaPlayer.isVideoCompleted
 * as the flag the engine sees. setUp and tearDown reset the shared statics and remove the game
 * directory, so no test sees another's position, pause state or files.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.GAND.GloftSCHP.ML.installer.GameInstaller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/** Movies as the engine plays them: GLMediaPlayer.loadMovie, MyVideoView, back to SCHP. */
@RunWith(RobolectricTestRunner.class)
public class MovieTest {
    static final String MOVIE = "/sdcard/vendor/games/SCHP/data/movie/m.mp4";
    static final String INTRO = "sdcard/vendor/games/SCHP/data/intro/logo.mp4"; // as the engine names it
    /**
     * Created in setUp so the intro can write its marker file there when it ends.
     */
    static final File GAME_DIR = new File(GLMediaPlayer.GAME_DIR);
    SCHP game;

    @Before
    public void setUp() {
        GameInstaller.gameLaunched = true; // the installer has handed over to the game
        // Only created, which is enough to give loadMovie an activity to start from.
        game = Robolectric.buildActivity(SCHP.class).create().get();
        // Clears the completion flag so each test starts at 0.
        GLMediaPlayer.resetVideo();
        GAME_DIR.mkdirs();
    }

    @After
    public void tearDown() {
        GameInstaller.gameLaunched = false;
        SCHP.instance = null;
        // The intro's call listener sets this static, so it is reset for later tests.
        MyVideoView.pauseState = 0;
        GLMediaPlayer.resetVideo();
        // The intro's marker must go first, or the directories below would not be empty and would
        // stay.
        new File(GAME_DIR, "checkInst.dat").delete();
        for (File f = GAME_DIR; !f.getPath().equals("/"); f = f.getParentFile()) f.delete(); // only empty dirs go
    }

    /** The engine asks for a movie; Android starts the activity that loadMovie asked for. */
    ActivityController<MyVideoView> play(String name) {
        GLMediaPlayer.loadMovie(name);
        // setup carries the movie activity through resume, where playback starts.
        return Robolectric.buildActivity(MyVideoView.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    static void touch(MyVideoView movie) {
        movie.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    static void assertBackInTheGame(MyVideoView movie) {
        assertEquals(SCHP.class.getName(), shadowOf(movie).getNextStartedActivity().getComponent().getClassName());
        assertTrue(movie.isFinishing());
        assertEquals(1, GLMediaPlayer.isVideoCompleted());
    }

    @Test
    public void movieStartsWhereItWasAndSkipReturnsToTheGame() {
        // A remembered position of 3000 ms is where the next movie starts.
        MyVideoView.pausedPosition = 3000;
        MyVideoView movie = play(MOVIE).get();
        ShadowVideoView video = shadowOf(movie.videoView);
        assertEquals(MOVIE, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(3000, movie.videoView.getCurrentPosition());
        View skip = movie.findViewById(R.id.skip);
        // A touch at 3 s leaves the skip button hidden.
        touch(movie);
        assertEquals(View.GONE, skip.getVisibility()); // not before 8 s
        movie.videoView.seekTo(9000); // the movie has played on
        touch(movie);
        // After 8 s each touch toggles the button, so the fourth touch shows it again for the
        // click.
        assertEquals(View.VISIBLE, skip.getVisibility());
        touch(movie);
        assertEquals(View.GONE, skip.getVisibility());
        touch(movie);
        skip.performClick();
        assertBackInTheGame(movie);
        GLMediaPlayer.resetVideo();
        assertEquals(0, GLMediaPlayer.isVideoCompleted());
    }

    @Test
    public void focusLossRemembersThePositionAndTheEndReturnsToTheGame() {
        ActivityController<MyVideoView> first = play(MOVIE);
        // Paused at 5000 of 20000 ms, so not at the end: focus loss pauses, finishes the activity
        // and leaves the movie uncompleted.
        first.get().videoView.seekTo(5000);
        shadowOf(first.get().videoView).setDuration(20000);
        first.windowFocusChanged(false);
        assertEquals(ShadowVideoView.PAUSE, shadowOf(first.get().videoView).getCurrentVideoState());
        assertTrue(first.get().isFinishing());
        assertEquals(0, GLMediaPlayer.isVideoCompleted());
        // The next play of the same movie picks up at the remembered 5000 ms.
        MyVideoView again = play(MOVIE).get();
        assertEquals(5000, again.videoView.getCurrentPosition());
        // Reaching the end through the completion listener also returns to the game and marks the
        // movie completed.
        shadowOf(again.videoView).getOnCompletionListener().onCompletion(null);
        assertBackInTheGame(again);
    }

    @Test
    public void introSendsTheGameBackOnBackKeyOrCallAndMarksItselfSeen() {
        ActivityController<MyVideoView> controller = play(INTRO);
        MyVideoView intro = controller.get();
        // The intro listens to calls itself: ringing records the state and moves its task back.
        shadowOf(MyVideoView.telephonyManager).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertEquals(TelephonyManager.CALL_STATE_RINGING, MyVideoView.pauseState);
        assertTrue(shadowOf(intro).isTaskMovedToBack());
        // Back during the intro moves the game's task back, not just the intro's.
        intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(game).isTaskMovedToBack());
        // Position equal to duration means the intro sits at its end, so focus loss counts as
        // completion, clears the remembered position and writes the marker.
        intro.videoView.seekTo(4000);
        shadowOf(intro.videoView).setDuration(4000);
        controller.windowFocusChanged(false); // left at its end
        assertEquals(1, GLMediaPlayer.isVideoCompleted());
        assertEquals(0, MyVideoView.pausedPosition);
        assertTrue(new File(GAME_DIR, "checkInst.dat").exists());
    }
}
