/*
 * Drives the SCHP activity under Robolectric the way Android, the GL thread and the device would,
 * and checks what reaches the engine by reading the calls it logs under the "Vendor" tag. setUp
 * and tearDown reset the static flags, screen size, instance and default locale, because those
 * statics outlive each test in the same JVM. launch builds the activity with an accelerometer and
 * a device id, runs it to window focus, and keeps the controller and the GL view in fields the
 * tests then use; startGame first marks the installer as done. Tests call engine() before and
 * after an action so each assertion sees only that action's calls.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.solsatra.android.GAND.GloftSCHP.ML.installer.GameInstaller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import vendor.VendorServer;

/** The game shell as Android, the GL thread and the device drive it, down to what reaches the engine. */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
    /**
     * Marker file that the installed-game test creates and expects launch to delete; tearDown
     * deletes it again in case a test fails before that.
     */
    private static final File CHECK = new File("/sdcard/vendor/games/SCHP/checkInst.dat");
    /**
     * Directories the test itself created above CHECK, deepest first, so deleting them in list
     * order empties each child before its parent and leaves pre-existing directories alone.
     */
    private final List<File> made = new ArrayList<>();
    /**
     * Captured when the test object is built, before setUp changes the default, so tearDown can
     * restore the host's locale.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Both fields are set only by launch; tests that never launch leave them null.
     */
    private ActivityController<SCHP> game;
    private GameGLSurfaceView view;

    @Before
    public void setUp() {
        ShadowLog.clear();
        // -1 marks the screen size as unset so the renderer test can prove launch fills it with
        // positive values.
        SCHP.pauseState = 0;
        GameInstaller.gameLaunched = false;
        GLiveMain.isActive = false;
        IGPActivity.isActive = false;
        GameGLSurfaceView.screenWidth = GameGLSurfaceView.screenHeight = -1;
        // Fixed build values and locale make the engine's info call and the page addresses
        // predictable: the expectations show manufacturer and model joined by an underscore in
        // nativeGetInfo and with the space dropped in the addresses.
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Phone 1");
        ShadowBuild.setVersionRelease("9");
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        CHECK.delete();
        for (File dir : made) dir.delete();
        SCHP.pauseState = 0;
        GameInstaller.gameLaunched = false;
        GLiveMain.isActive = false;
        GLiveMain.language = 0;
        IGPActivity.isActive = false;
        GameGLSurfaceView.screenWidth = GameGLSurfaceView.screenHeight = -1;
        // Cleared so a later test does not find a running game, which the IGP test with no game
        // depends on.
        SCHP.instance = null;
        Locale.setDefault(locale);
    }

    /** Starts SCHP as the installer does when done with its work. */
    private SCHP startGame() {
        // With this flag set, SCHP starts even without the marker file instead of handing over to
        // the installer.
        GameInstaller.gameLaunched = true;
        return launch();
    }

    /** Starts SCHP as Android does, on a device with an accelerometer and a device id, up to window focus. */
    private SCHP launch() {
        // Added before the activity exists so SCHP finds an accelerometer when it registers its
        // listener on resume.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        game = Robolectric.buildActivity(SCHP.class);
        // Needs game.get() to reach the phone service, so it comes after buildActivity, yet before
        // setup because the id is read during start-up and appears in nativeGetInfo.
        shadowOf(phone()).setDeviceId("351234");
        // setup runs create through resume; the focus change then completes the state the game's
        // pause and resume logic watches.
        game.setup().windowFocusChanged(true);
        // The GL surface view is the first child of the content view.
        view = (GameGLSurfaceView) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
        return game.get();
    }

    private TelephonyManager phone() {
        return game.get().getSystemService(TelephonyManager.class);
    }

    private static SensorManager sensors() {
        return RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
    }

    private static List<String> engine() {
        // Each logged message is one engine call as text; clearing afterwards makes the next call
        // return only newer calls.
        List<String> calls = ShadowLog.getLogsForTag("Vendor").stream().map(l -> l.msg).collect(Collectors.toList());
        ShadowLog.clear();
        return calls;
    }

    /**
     * Takes x,y pairs, one per pointer, so three ints per pointer is never needed and an odd
     * trailing value is dropped by the integer halving.
     */
    private static MotionEvent touch(int action, int... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = 2 * i; // past the first finger, a pointer's id differs from its index
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // Zero times, meta and button state, precision 1 in both axes and zero device, edge flags,
        // source and flags; only action, pointer ids and coordinates matter to the view.
        return MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void installedGameStartsFullScreenAndTellsTheEngine() throws Exception {
        // Walks up from CHECK's parent while a directory is missing, recording each one before
        // mkdirs creates them.
        for (File dir = CHECK.getParentFile(); !dir.exists(); dir = dir.getParentFile()) made.add(dir);
        CHECK.getParentFile().mkdirs();
        assertTrue(CHECK.createNewFile());
        SCHP schp = launch();

        // Launch consumes the marker, so a second start without it would go to the installer.
        assertFalse(CHECK.exists());
        assertFalse(schp.isFinishing());
        assertSame(schp, SCHP.instance);
        assertTrue(((ViewGroup) schp.findViewById(android.R.id.content)).getChildAt(0) instanceof GameGLSurfaceView);
        assertTrue((schp.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Arguments are country, device id, manufacturer_model and release, all from the values
        // fixed in setUp and launch.
        assertTrue(engine().contains("SCHP.nativeGetInfo(US, 351234, Acme_Phone 1, 9)"));
        assertTrue(shadowOf(phone()).getListener() instanceof SchpCallStateListener);
        assertEquals(1, shadowOf(sensors()).getListeners().size());
        // Pausing asks the engine only whether it can be interrupted; nothing else reaches it.
        game.pause();
        assertEquals(Arrays.asList("SCHP.nativeCanInterrupt()"), engine());
    }

    @Test
    public void withoutDataTheGameStartsTheInstallerAndFinishes() {
        // Neither the launched flag nor the marker file is present, so create alone ends the game:
        // it finishes, starts the installer and calls the engine not at all.
        SCHP schp = Robolectric.buildActivity(SCHP.class).create().get();
        assertTrue(schp.isFinishing());
        assertEquals(GameInstaller.class.getName(), shadowOf(schp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(engine().isEmpty());
    }

    @Test
    public void keysTouchesAndTheAccelerometerReachTheEngine() {
        SCHP schp = startGame();
        // Drains the start-up calls.
        engine();
        // The centre key is consumed both ways; volume up and camera still reach the engine as raw
        // Android key codes but return false, leaving them to the system.
        assertTrue(schp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
        assertTrue(schp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)));
        assertFalse(schp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(schp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA)));
        assertEquals(Arrays.asList("SCHP.nativeOnKeyDown(23)", "SCHP.nativeOnKeyUp(23)",
                "SCHP.nativeOnKeyDown(24)", "SCHP.nativeOnKeyUp(27)"), engine());

        // Pointer index 1 encoded into the action, as Android does for the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        assertTrue(view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20)));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 30, 40));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 11, 21, 31, 41));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 11, 21));
        // Each call carries an action code, x, y and pointer id: the first finger goes down as 1,
        // a second pointer-down reports only the new finger with id 2, a move reports every finger
        // with 2, and each up reports only the lifted finger with 0.
        assertEquals(Arrays.asList("GameGLSurfaceView.nativeOnTouch(1, 10, 20, 0)", "GameGLSurfaceView.nativeOnTouch(1, 30, 40, 2)",
                "GameGLSurfaceView.nativeOnTouch(2, 11, 21, 0)", "GameGLSurfaceView.nativeOnTouch(2, 31, 41, 2)",
                "GameGLSurfaceView.nativeOnTouch(0, 31, 41, 2)", "GameGLSurfaceView.nativeOnTouch(0, 11, 21, 0)"), engine());

        SensorManager sensors = sensors();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorEventListener listener = shadowOf(sensors).getListeners().get(0);
        // While accuracy is low the next reading is dropped; only after accuracy rises to medium
        // is a reading passed on.
        listener.onAccuracyChanged(accelerometer, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 3}).build());
        listener.onAccuracyChanged(accelerometer, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 3}).build());
        // The one reading that got through reaches the engine with every axis negated.
        assertEquals(Arrays.asList("SCHP.nativeAccelerator(-1, -2, -3)"), engine());
    }

    @Test
    public void rendererStartsTheEngineAndWindowFocusPausesAndResumesIt() {
        // These build values and the locale are set before launch so they shape what the renderer
        // hands to nativeInit below.
        ShadowBuild.setManufacturer("motorola");
        ShadowBuild.setModel("DROID2");
        Locale.setDefault(Locale.JAPAN);
        SCHP schp = startGame();
        GameRenderer renderer = view.renderer;
        assertTrue(GameGLSurfaceView.screenWidth > 0 && GameGLSurfaceView.screenHeight > 0);
        // nativeInit gets the display's real size, not the 480x800 given later to
        // onSurfaceChanged.
        Point real = new Point();
        schp.getWindowManager().getDefaultDisplay().getRealSize(real);
        // Cleared so the asserts after the frames show surface creation builds the sound pool and
        // the resource loader again.
        GLSoundPool.soundPool = null;
        GLResLoader.appResources = null;
        engine();
        // A frame drawn before the surface exists reaches the engine not at all; the expected
        // calls begin with nativeInit.
        renderer.onDrawFrame(null);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
        renderer.onDrawFrame(null);
        // Surface creation inits renderer, media player with its sound counts, resource loader and
        // game in that order; the size change resizes and only the later frame renders.
        assertEquals(Arrays.asList("GameRenderer.nativeInit(3, " + real.x + ", " + real.y + ", 5)", "GLMediaPlayer.nativeInit(0)",
                "GLMediaPlayer.nativeGetTotalSounds()", "GLMediaPlayer.nativeGetTotalSoundsOfSameInstance()", "GLResLoader.nativeInit(0)",
                "SCHP.nativeInit()", "GameRenderer.nativeResize(480, 800)", "GameRenderer.nativeRender()"), engine());
        assertNotNull(GLSoundPool.soundPool);
        assertNotNull(GLResLoader.appResources);

        // Gives sound 0 a 60 s duration so the shadow media player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(GLMediaPlayer.SOUND_DATA_DIR + "raw_000.ogg"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Empty slot and zero last-play time keep the short repeat guard on playSoundBig from
        // ignoring this play.
        GLMediaPlayer.bigPlayers[0] = null;
        GLMediaPlayer.lastPlayTime[0] = 0;
        GLMediaPlayer.playSoundBig(0, 0, true);
        assertEquals(1, GLMediaPlayer.isMediaPlaying(0));
        // Losing focus pauses the engine, the next frame renders nothing, and the playing big
        // sound is paused with it.
        game.windowFocusChanged(false);
        renderer.onDrawFrame(null);
        assertEquals(Arrays.asList("GameGLSurfaceView.nativePause()"), engine());
        assertEquals(GLMediaPlayer.STATE_PAUSED, GLMediaPlayer.bigPlayerStates[0]);

        // With GLive marked open, regaining focus resumes and renders, then reopens GLiveMain with
        // the stored language as an extra.
        GLiveMain.isActive = true;
        GLiveMain.language = 3;
        game.windowFocusChanged(true);
        renderer.onDrawFrame(null);
        assertEquals(Arrays.asList("GameGLSurfaceView.nativeResume()", "GameRenderer.nativeRender()"), engine());
        Intent glive = shadowOf(schp).getNextStartedActivity();
        assertEquals(GLiveMain.class.getName(), glive.getComponent().getClassName());
        assertEquals(3, glive.getIntExtra("language", 0));
    }

    /**
     * The IGP activity is built from the intent launchGetGames started, and the device id is set
     * before setup because the page address is built during start-up; a null id models a device
     * without one.
     */
    private IGPActivity openIgp(String deviceId) {
        startGame();
        SCHP.launchGetGames();
        ActivityController<IGPActivity> igp = Robolectric.buildActivity(IGPActivity.class, shadowOf(game.get()).getNextStartedActivity());
        shadowOf(igp.get().getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
        return igp.setup().get();
    }

    private static void assertBackInGame(IGPActivity page) {
        assertTrue(page.isFinishing());
        assertFalse(IGPActivity.isActive);
        assertEquals(SCHP.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void getGamesOpensTheIgpPageAndItsBackWaysReturnToTheGame() throws Exception {
        // Language index 2 shows up as the DE code in the loaded address.
        SCHP.SetIGPLanguage(2);
        IGPActivity page = openIgp("351234");
        assertTrue(IGPActivity.isActive);
        // The address also carries the device id, the device string with its space dropped, the
        // release and the display height read at load time.
        assertEquals("http://ads.vendor.example/redir/android/index.php?from=SCHP&lg=DE&udid=351234&d=Acme_Phone1&f=9&ver=3.0.4&country=US&height="
                + page.getWindowManager().getDefaultDisplay().getHeight(), shadowOf(IGPActivity.webView).getLastLoadedUrl());
        // A full back press, down then up, leaves the page for the game.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertBackInGame(page);

        page = openIgp("351234");
        WebView web = IGPActivity.webView;
        // A link carrying the back signal is taken over by the page's client, which returns true
        // and goes back to the game.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, IGPActivity.SIGNAL_BACK_URL + "/back"));
        assertBackInGame(page);
        // the running game is brought forward, not started again
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), SCHP.class), 0).launchMode);
    }

    @Test
    public void igpOpenedWithNoGameRunningRestartsTheGame() {
        // No running game: the IGP page finishes as soon as it is created and starts SCHP itself.
        SCHP.instance = null;
        assertBackInGame(Robolectric.buildActivity(IGPActivity.class).create().get());
    }

    @Test
    public void igpOnAnEmulatorWithAnUnknownLanguageUsesTheEmulatorIdAndEnglish() {
        // An index equal to the table length is past its end and falls back to English; the null
        // device id brings in the emulator id.
        SCHP.SetIGPLanguage(IGPActivity.LANGUAGE_CODES.length);
        openIgp(null);
        String url = shadowOf(IGPActivity.webView).getLastLoadedUrl();
        assertTrue(url, url.contains("lg=EN&udid=VENDOR_EMU_001&"));
    }

    @Test
    public void igpPagesLoadInTheWebViewAndTheBackKeyWalksBackThroughThem() {
        SCHP.SetIGPLanguage(0);
        IGPActivity page = openIgp("351234");
        WebView web = IGPActivity.webView;
        String first = shadowOf(web).getLastLoadedUrl();
        // Other links are loaded in the same web view and reported as handled.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://ads.vendor.example/game/2"));
        assertEquals("http://ads.vendor.example/game/2", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(first); // the host's web engine keeps the pages it has shown
        shadowOf(web).pushEntryToHistory("http://ads.vendor.example/game/2");
        // With history present, back goes back one page and the page stays open and active.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        assertTrue(IGPActivity.isActive);
    }

    @Test
    public void aRingingCallSendsTheGameToTheBack() {
        SCHP schp = startGame();
        // A ringing call moves the game's task back and records the call state as the pause state.
        shadowOf(phone()).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        assertTrue(shadowOf(schp).isTaskMovedToBack());
        assertEquals(TelephonyManager.CALL_STATE_RINGING, SCHP.pauseState);
    }

    @Test
    public void withGLiveOpenARingingCallLeavesTheGameButAnOffHookResumeSendsItBack() {
        // With GLive marked open the calls leave the task where it is; the resume that follows is
        // what moves it back.
        SCHP schp = startGame();
        GLiveMain.isActive = true;
        shadowOf(phone()).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        shadowOf(phone()).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "555");
        assertFalse(shadowOf(schp).isTaskMovedToBack());
        game.pause().resume();
        assertTrue(shadowOf(schp).isTaskMovedToBack());
    }

    @Test
    public void engineServicesReachTheSystemAndTheVendor() throws Exception {
        SCHP schp = startGame();
        // An empty address opens nothing.
        SCHP.openBrowser("");
        assertNull(shadowOf(schp).getNextStartedActivity());
        SCHP.openBrowser("http://www.vendor.example/");
        Intent browser = shadowOf(schp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.vendor.example/", browser.getDataString());

        SCHP.enableWifi(1);
        assertEquals(1, SCHP.isWifiEnabled());
        SCHP.enableWifi(0);
        assertEquals(0, SCHP.isWifiEnabled());

        // The language index follows this order, from 0 for English to 5 for Japanese.
        String[] languages = {"en", "fr", "de", "es", "it", "ja"};
        for (int i = 0; i < languages.length; i++) {
            Locale.setDefault(new Locale(languages[i], "US"));
            assertEquals(languages[i], i, SCHP.GetDeviceLanguage());
        }
        Locale.setDefault(Locale.US);

        // reset clears requests left from earlier tests so the contains check sees only this
        // tracking call.
        VendorServer.start();
        VendorServer.reset();
        SCHP.sendTrackingInfo();
        assertTrue(VendorServer.requests.contains("GET ingameads.vendor.example/redir/hdloading.php?game=SCHP&country=US&lg=en"
                + "&ver=2.1&device=Acme_Phone1&f=9&udid=351234&g_ver=304"));

        // Pause only shows the home screen; moving the game's own task back is done by
        // sendAppToBackground.
        SCHP.Pause();
        Intent home = shadowOf(schp).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(shadowOf(schp).isTaskMovedToBack());
        SCHP.sendAppToBackground();
        assertTrue(shadowOf(schp).isTaskMovedToBack());
    }

    @Test
    public void onAMotorolaType11TouchesPastTheSecondPointerAreRefused() {
        // On this device the game refuses a pointer-down for a third finger, returning false and
        // telling the engine nothing, but accepts the second.
        ShadowBuild.setManufacturer("motorola");
        ShadowBuild.setModel("MB860");
        startGame();
        engine();
        assertFalse(view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 1, 2, 3, 4, 5, 6)));
        assertTrue(view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 1, 2, 3, 4)));
        assertEquals(Arrays.asList("GameGLSurfaceView.nativeOnTouch(1, 3, 4, 2)"), engine());
    }

    @Test
    public void stoppingDropsTheAccelerometerAndTheNextResumeRegistersItAgain() {
        startGame();
        // Stopping unregisters the accelerometer and the next resume registers exactly one
        // listener, not a second copy.
        game.pause().stop();
        assertTrue(shadowOf(sensors()).getListeners().isEmpty());
        game.restart().start().resume();
        assertEquals(1, shadowOf(sensors()).getListeners().size());
    }
}
