/*
 * Drives the GameInstaller activity under Robolectric by setting installer.state and calling
 * update step by step, against the local VendorServer, which records every request as a string.
 * Tests click buttons after idling the main looper, then check the layout name, the state and the
 * files under DIR against the copies in stubs/vendor/pack. The order of setup matters: the server
 * is started and reset and storage and phone are set before the activity is created, and the
 * network is set after it, because network uses the installer's connectivityManager. One test
 * instead lets the installer's own thread run through controller.start and polls for states.
 */
package com.solsatra.android.GAND.GloftSCHP.ML.installer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftSCHP.ML.R;
import com.solsatra.android.GAND.GloftSCHP.ML.installer.utils.Tracker;
import com.solsatra.android.GAND.GloftSCHP.glive.SCHP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vendor.VendorServer;

/** The installer's jobs, begun behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class InstallerTest {
    /**
     * Where the installer keeps the game data; setUp and tearDown delete it, so every test starts
     * without files.
     */
    static final File DIR = new File("/sdcard/vendor/games/SCHP/");
    /**
     * The four data files in list order; the positions match the indexes in fileIndexes.
     */
    static final String[] FILES = {"data/sound/raw_001.ogg", "data/sound/raw_147.ogg", "data/intro/logo.mp4", "data/tex_pvrt.bin"};
    ActivityController<GameInstaller> controller;
    GameInstaller installer;

    @Before
    public void setUp() throws Exception {
        delete(DIR);
        VendorServer.start();
        VendorServer.reset();
        // the host's part: a mounted SD card with 4 MB free, a phone with an id, wifi up
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 1024, 1024);
        ShadowTelephonyManager phone = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        phone.setNetworkOperatorName("");
        phone.setSimOperatorName("");
        phone.setDeviceId("356938035643809");
        // The installer must exist before network, which sets the active network on its
        // connectivityManager.
        newInstaller();
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        delete(DIR);
        // Deletes each parent folder until one still holds something, since delete fails on a
        // folder that is not empty.
        for (File dir = DIR.getParentFile(); dir != null && dir.delete(); dir = dir.getParentFile()) {
            // the empty folders above the data dir, which the installer made too
        }
        // gameLaunched is static and would otherwise carry over to the next test.
        GameInstaller.gameLaunched = false;
    }

    // files missing -> logo, after 3 s the download question.
    @Test
    public void dataCheckShowsTheLogoThenTheDownloadQuestion() {
        installer.state = installer.stateCheckDevice;
        // One step of the device check finds all four files missing.
        installer.update();
        assertEquals("gi_layout_logo", screen());
        assertEquals(Arrays.asList(0, 1, 2, 3), new ArrayList<Object>(installer.fileIndexes));
        // 2.9 s is still the logo and 3.1 s moves on, so the switch lies between the two.
        logoShownFor(2900);
        assertEquals(installer.stateLogo, installer.state);
        logoShownFor(3100);
        assertEquals(installer.stateDownloadQuestion, installer.state);
        assertEquals("gi_layout_download_files_question", screen());
    }

    // "yes" with wifi streams the pack, skipping what is present, into the data dir.
    @Test
    public void yesWithWifiDownloadsTheMissingFiles() throws Exception {
        copy(FILES[2]);
        // A fixed old modification time; it is checked at the end to show the present file was not
        // rewritten.
        file(FILES[2]).setLastModified(1000000L);
        ask();
        click(R.id.bt_ly_download_files_question_yes);
        assertEquals("gi_layout_download_files", screen());
        ProgressBar bar = installer.findViewById(R.id.donloadProgressBar);
        // The bar counts whole kilobytes plus one: 14264 bytes / 1024 = 13, so the maximum is 14
        // while a finished download shows 13.
        assertEquals((3000 + 2048 + 5120 + 4096) / 1024 + 1, bar.getMax());
        List<Integer> progress = new ArrayList<>();
        // At most 100 steps, so a stuck download fails the test instead of hanging it.
        while (installer.state == installer.stateDownloadFiles && progress.size() < 100) {
            installer.update();
            progress.add(bar.getProgress());
        }
        assertEquals("gi_layout_success_downloaded", screen());
        assertEquals(13, bar.getProgress());
        // A value strictly between 0 and 13 shows the bar moved during the download, not only at
        // its end.
        assertTrue(progress.stream().anyMatch(kb -> kb > 0 && kb < 13));
        for (String name : FILES) {
            assertArrayEquals(Files.readAllBytes(Path.of("stubs/vendor/pack", name)), Files.readAllBytes(file(name).toPath()));
        }
        assertEquals(1000000L, file(FILES[2]).lastModified());
        // All missing files come from a single GET of the pack, and each tracking action is sent
        // once.
        assertEquals(1, requests("GET dl.vendor.example/SCHP/pvrt.pak"));
        assertEquals(1, requests("action=ResourcesFirstDownloadStart"));
        assertEquals(1, requests("action=ResourcesFileDownloaded"));
        assertTrue(installer.getSharedPreferences(Tracker.PREFERENCES_NAME, 0).getBoolean(Tracker.PREF_RES_DOWNLOAD_START, false));
        assertTrue(installer.getSharedPreferences(Tracker.PREFERENCES_NAME, 0).getBoolean(Tracker.PREF_RES_DOWNLOADED, false));
    }

    // without wifi, the no-wifi question, the wifi settings and back.
    @Test
    public void withoutWifiTheNoWifiQuestionLeadsToTheSettingsAndBack() {
        // Mobile data is connected, but not wifi.
        network(ConnectivityManager.TYPE_MOBILE);
        ask();
        click(R.id.bt_ly_download_files_question_yes);
        assertEquals("gi_layout_download_files_no_wifi_question", screen());
        assertEquals(installer.getString(R.string.ERROR_NO_WIFI_DETECTED_MINIMAL), text(R.id.txtDownloadNoWifiQ));
        click(R.id.bt_ly_download_files_no_wifi_question_no);
        assertEquals(installer.stateDownloadAnytime, installer.state);
        assertEquals("gi_layout_download_anytime", screen());

        ask();
        click(R.id.bt_ly_download_files_question_yes);
        click(R.id.bt_ly_download_files_no_wifi_question_yes);
        assertEquals(installer.stateWifiSettings, installer.state);
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(installer).getNextStartedActivity().getAction());
        controller.pause().resume();
        // the main thread leaves the connection check to the installer's thread
        assertEquals(installer.stateWifiSettings, installer.state);
        // The next step checks again; with mobile data still active, the question comes back.
        installer.update();
        assertEquals(installer.stateNoWifiQuestion, installer.state);
        click(R.id.bt_ly_download_files_no_wifi_question_yes);
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(installer).getNextStartedActivity().getAction());
        network(ConnectivityManager.TYPE_WIFI);
        controller.pause().resume();
        // With wifi up after returning, the next step starts the download.
        installer.update();
        assertEquals(installer.stateDownloadFiles, installer.state);
        assertEquals("gi_layout_download_files", screen());
    }

    // the cancel question during the download.
    @Test
    public void cancelQuestionNoGoesOnYesEndsAtDownloadAnytime() {
        ask();
        click(R.id.bt_ly_download_files_question_yes);
        // Three steps have written 3000 bytes.
        installer.update();
        installer.update();
        installer.update();
        assertEquals(3000, installer.bytesWritten);
        // The cancel button becomes visible through a posted change, so the looper runs first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, installer.findViewById(R.id.bt_ly_download_files_cancel).getVisibility());
        click(R.id.bt_ly_download_files_cancel);
        assertEquals("gi_layout_download_files_cancel_question", screen());
        // While the cancel question is open, a step writes nothing more.
        installer.update();
        assertEquals(3000, installer.bytesWritten);
        click(R.id.bt_ly_download_files_cancel_question_no);
        assertEquals(installer.subStateDownload, installer.substate);
        assertEquals("gi_layout_download_files", screen());
        click(R.id.bt_ly_download_files_cancel);
        click(R.id.bt_ly_download_files_cancel_question_yes);
        // Yes closes both streams and turns off the update check before leaving the download.
        assertNull(installer.dataStream);
        assertNull(installer.outputStream);
        assertFalse(installer.updateCheckEnabled);
        assertEquals(installer.stateDownloadAnytime, installer.state);
        assertEquals("gi_layout_download_anytime", screen());
    }

    // a week-old check asks the stand-in; no live release or the same version -> no new version.
    @Test
    public void weeklyCheckWithoutANewerVersionShowsNoNewVersion() throws Exception {
        for (String version : new String[] {null, "3.0.4"}) {
            // A fresh installer for each version, so the first answer cannot affect the second.
            newInstaller();
            checkForUpdate(version, 8);
            assertEquals(installer.stateSuccessUpdate, installer.state);
            assertEquals("gi_layout_success_downloaded", screen());
            assertEquals(installer.getString(R.string.STATE_NO_NEW_VERSION), text(R.id.txtMessageInfo));
        }
        // Two checks, one POST each, both with the key field.
        assertEquals(2, requests("POST confirmation.studio.example/partners/android/update_check.php key="));
    }

    // the running installer, behind the licence screen, hands over to the game on OK.
    @Test
    public void okOnTheSuccessScreenHandsOverToTheGame() throws Exception {
        // start runs the installer's own thread, so this test polls the state in 10 ms steps, up
        // to 5 s, instead of calling update.
        controller.start();
        for (int i = 0; i < 500 && installer.state != installer.stateLicense; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("gi_layout_license_info", screen());
        for (String name : FILES) {
            copy(name);
        }
        // The same time file checkForUpdate writes, set to a check 8 days old.
        Files.writeString(new File(DIR, "InsTime").toPath(), (System.currentTimeMillis() / 1000 - 8 * 86400) + "/");
        // Moving the thread's state back to the device check makes it run again with all files
        // present.
        installer.state = installer.stateCheckDevice;
        for (int i = 0; i < 500 && installer.state != installer.stateSuccessUpdate; i++) {
            Thread.sleep(10);
        }
        assertEquals(installer.stateSuccessUpdate, installer.state);
        click(R.id.bt_ly_success_downloaded_ok);
        for (int i = 0; i < 500 && !installer.isFinishing(); i++) {
            Thread.sleep(10);
        }
        assertTrue(GameInstaller.gameLaunched);
        Intent intent = shadowOf(installer).getNextStartedActivity();
        assertEquals(SCHP.class.getName(), intent.getComponent().getClassName());
        // The redirect GET comes after launch on another thread, so it is waited for, up to 2 s,
        // then counted exactly once.
        for (int i = 0; i < 200 && requests("GET ingameads.example/redir/hdloading.php?game=SCHP") == 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, requests("GET ingameads.example/redir/hdloading.php?game=SCHP"));
        // The game, created with the installer's intent, stays open and starts no other activity.
        Activity game = Robolectric.buildActivity(SCHP.class, intent).create().get();
        assertFalse(game.isFinishing());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void aTimeFileThatCannotBeWrittenSkipsTheCheck() throws Exception {
        DIR.getParentFile().mkdirs();
        Files.write(DIR.toPath(), new byte[0]); // a file where the data dir should be: nothing can be written in it
        installer.state = installer.stateInitUpdate;
        installer.update();
        // The installer goes straight to finalize without sending any update request.
        assertEquals(installer.stateFinalize, installer.state);
        assertEquals(0, requests("update_check.php"));
    }

    @Test
    public void aNetworkErrorDuringTheDownloadIsRetriedOnTheReopenedPack() throws Exception {
        ask();
        click(R.id.bt_ly_download_files_question_yes);
        ProgressBar bar = installer.findViewById(R.id.donloadProgressBar);
        for (int i = 0; i < 4; i++) {
            installer.update();
        }
        // Four steps leave the installer on the second file.
        assertEquals(1, installer.currentListPos);
        // the connection drops after the first file
        installer.dataStream = new DataInputStream(new InputStream() {
            public int read() throws IOException {
                throw new SocketException("Connection reset");
            }
        });
        // download has to reopen the pack: a second GET, every file complete, and progress at the
        // same 13 as an uninterrupted download.
        download();
        assertEquals("gi_layout_success_downloaded", screen());
        for (String name : FILES) {
            assertArrayEquals(Files.readAllBytes(Path.of("stubs/vendor/pack", name)), Files.readAllBytes(file(name).toPath()));
        }
        assertEquals(2, requests("GET dl.vendor.example/SCHP/pvrt.pak"));
        assertEquals(13, bar.getProgress());
    }

    @Test
    public void noSdCardOrTooLittleSpaceShowsTheSpaceScreen() {
        // Both cases pass the logo first and put the same {SIZE} value into their message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        installer.state = installer.stateCheckDevice;
        installer.update();
        logoShownFor(3100);
        assertEquals("gi_layout_sd_space_info", screen());
        assertEquals(installer.getString(R.string.NO_EXTERNAL_STORAGE_FOUND).replace("{SIZE}", "1"), text(R.id.txSdSpaceText));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted, but with only 100 free blocks instead of 1024.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 100, 100);
        installer.state = installer.stateCheckDevice;
        installer.update();
        logoShownFor(3100);
        assertEquals("gi_layout_sd_space_info", screen());
        assertEquals(installer.getString(R.string.NO_ENOUGH_SPACE_AVAILABLE).replace("{SIZE}", "1"), text(R.id.txSdSpaceText));
    }

    @Test
    public void filesWithTheirListedSizeAreNotFetchedAShorterOneIs() throws Exception {
        for (String name : FILES) {
            copy(name);
        }
        installer.state = installer.stateCheckDevice;
        installer.update();
        // With all files present, two steps reach finalize and the server sees no request at all.
        installer.update();
        assertEquals(installer.stateFinalize, installer.state);
        assertTrue(installer.fileIndexes.isEmpty());
        assertTrue(VendorServer.requests.isEmpty());

        // 100 bytes instead of the listed size: only that file counts as missing, and the logo
        // shows again.
        Files.write(file(FILES[1]).toPath(), new byte[100]);
        installer.state = installer.stateCheckDevice;
        installer.update();
        assertEquals(installer.stateLogo, installer.state);
        assertEquals(Arrays.asList(1), new ArrayList<Object>(installer.fileIndexes));
    }

    @Test
    public void atcDeviceTakesTheAtcListAndUrl() {
        // This manufacturer selects the ATC list: the last entry, its checksum and the pack
        // address all change.
        ShadowBuild.setManufacturer("HTC");
        installer.state = installer.stateCheckDevice;
        installer.update();
        assertEquals("data/tex_atc.bin", installer.fileNames[3]);
        assertEquals("1678916858", installer.fileChecksums[3]);
        assertEquals("http://dl.vendor.example/SCHP/atc.pak", ReflectionHelpers.getField(installer, "downloadUrl"));
    }

    @Test
    public void changedFileFailsItsCrcRetryDownloadsAgainNoEndsAtDownloadAnytime() {
        // The server alters FILES[2], so its CRC check fails on every download.
        VendorServer.changedFile = FILES[2];
        ask();
        click(R.id.bt_ly_download_files_question_yes);
        download();
        assertEquals("gi_layout_download_files_error", screen());
        // The failed file is deleted; the retry keeps the files before it and fetches only it and
        // the files after it.
        assertFalse(file(FILES[2]).exists());
        click(R.id.bt_ly_download_files_error_yes);
        assertEquals(Arrays.asList(2, 3), new ArrayList<Object>(installer.fileIndexes));
        download();
        // The retry GETs the pack again and fails the same way.
        assertEquals(2, requests("GET dl.vendor.example/SCHP/pvrt.pak"));
        assertEquals("gi_layout_download_files_error", screen());
        click(R.id.bt_ly_download_files_error_no);
        assertEquals(installer.stateDownloadAnytime, installer.state);
        assertEquals("gi_layout_download_anytime", screen());
    }

    @Test
    public void newerVersionConfirmedOpensItsDownloadUrl() throws Exception {
        // 3.1.0 is newer than the version the null and 3.0.4 cases treat as current, so the
        // confirm screen opens.
        checkForUpdate("3.1.0", 8);
        assertEquals("gi_layout_confirm_update", screen());
        click(R.id.bt_ly_confirm_update_yes);
        installer.update();
        Intent view = shadowOf(installer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent carries the address the server answered with.
        assertEquals(VendorServer.downloadUrl, view.getDataString());
        assertEquals(installer.stateFinalize, installer.state);
    }

    @Test
    public void unansweredCheckShowsTheRetryScreen() throws Exception {
        // The server leaves the check unanswered.
        VendorServer.answer = false;
        checkForUpdate("3.1.0", 8);
        assertEquals(installer.stateRetryUpdate, installer.state);
        assertEquals("gi_layout_retry_update_version", screen());
    }

    @Test
    public void checkWithinTheWeekSendsNoRequest() throws Exception {
        // 6 days is inside the week: no request, straight to finalize.
        checkForUpdate("3.1.0", 6);
        assertEquals(installer.stateFinalize, installer.state);
        assertEquals(0, requests("update_check.php"));
    }

    private void newInstaller() {
        controller = Robolectric.buildActivity(GameInstaller.class).create();
        installer = controller.get();
    }

    private void network(int type) {
        shadowOf(installer.connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Lets the logo's time pass (the host clock is real here) and runs one step. */
    private void logoShownFor(long ms) {
        // Moving logoStartMs back by ms makes the installer see that much time already passed.
        ReflectionHelpers.setField(installer, "logoStartMs", System.currentTimeMillis() - ms);
        installer.update();
    }

    /** Data check, then the logo's 3 s: the download question. */
    private void ask() {
        installer.state = installer.stateCheckDevice;
        installer.update();
        logoShownFor(3100);
    }

    private void download() {
        for (int i = 0; i < 100 && installer.state == installer.stateDownloadFiles; i++) {
            installer.update();
        }
    }

    /** All files present, the last check daysAgo old, then the weekly check as far as the answer. */
    private void checkForUpdate(String version, int daysAgo) throws Exception {
        VendorServer.version = version;
        for (String name : FILES) {
            copy(name);
        }
        // InsTime holds the last check as seconds since the epoch followed by a slash; 8 days ago
        // is 691200 s before now.
        Files.writeString(new File(DIR, "InsTime").toPath(), (System.currentTimeMillis() / 1000 - daysAgo * 86400) + "/");
        installer.state = installer.stateCheckDevice;
        installer.update();
        installer.update();
        // The searching screen is checked only when a check is due; within the week the second
        // step has already finalized.
        if (installer.state == installer.stateSearchingVersion) {
            assertEquals("gi_layout_searching_for_new_version", screen());
        }
        installer.update();
        installer.update();
    }

    private void click(int id) {
        // Posted layout changes run first, so the button exists and is current.
        shadowOf(Looper.getMainLooper()).idle();
        installer.findViewById(id).performClick();
    }

    private String screen() {
        return installer.layoutName(installer.currentLayoutId);
    }

    private String text(int id) {
        return ((TextView) installer.findViewById(id)).getText().toString();
    }

    private static int requests(String part) {
        // Counts recorded requests that contain part as a substring, so a partial address matches.
        return (int) VendorServer.requests.stream().filter(r -> r.contains(part)).count();
    }

    private static File file(String name) {
        return new File(DIR, name);
    }

    private static void copy(String name) throws Exception {
        Files.createDirectories(file(name).toPath().getParent());
        Files.copy(Path.of("stubs/vendor/pack", name), file(name).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    static void delete(File file) {
        // listFiles is null for a plain file or a missing path, which are then deleted directly.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
