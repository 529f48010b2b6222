/*
 * Checks how Tracker's notifications travel through XPlayer to VendorServer. On success a boolean
 * is kept in shared preferences and a repeat call sends nothing. On failure XPlayer's last error
 * code is left behind and no flag is stored. An unanswered request becomes a timeout. Each test
 * starts with an empty request log, blank operator names, a context set on SUtils and empty
 * preferences. One further test compares a text asset read through SUtils with the raw file.
 */
package com.solsatra.android.GAND.GloftSCHP.ML.installer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.nio.file.Files;
import java.nio.file.Paths;

import vendor.VendorServer;

/** The tracking notifications' rules (Tracker, XPlayer) against the vendor stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Before
    public void setUp() throws Exception {
        // Start comes before reset; the tests rely on reset emptying the request log, so counts
        // such as requests.size() begin at zero in every test.
        VendorServer.start();
        VendorServer.reset();
        ShadowTelephonyManager phone = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        // Both operator names are set empty, so the requests do not depend on the emulated
        // telephony defaults.
        phone.setNetworkOperatorName("");
        phone.setSimOperatorName("");
        SUtils.setContext(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so no flag from an earlier test is visible when the test
        // body runs.
        prefs().edit().clear().commit();
    }

    @Test
    public void successStoresTheFlagAndTheEventIsNotSentAgain() {
        assertTrue(Tracker.hasContext());
        assertTrue(Tracker.TrackingResourcesDownloadStart());
        assertEquals(XPlayer.NO_ERROR, XPlayer.getLastErrorCode());
        assertTrue(prefs().getBoolean(Tracker.PREF_RES_DOWNLOAD_START, false));
        // The second call returns true without a new request, which is why exactly one request is
        // logged below: the stored flag alone makes it succeed.
        assertTrue(Tracker.TrackingResourcesDownloadStart());
        assertEquals(1, VendorServer.requests.size());
        assertTrue(VendorServer.requests.get(0), VendorServer.requests.get(0).matches(
                "POST confirmation.example/php5/tryandbuy/notifications/ game=SCHP&.*&action=ResourcesFirstDownloadStart&d=.+"));
    }

    @Test
    public void failureLeavesItsCodeAndTheEventIsSentAgain() {
        // With a failure code set the call returns false and stores no flag, so the retry after
        // clearing it sends again, giving two logged requests.
        VendorServer.failureCode = XPlayer.SERVER_ERROR_100003;
        assertFalse(Tracker.TrackingRegisterFirstRun());
        assertEquals(XPlayer.SERVER_ERROR_100003, XPlayer.getLastErrorCode());
        assertFalse(prefs().getBoolean(Tracker.PREF_FIRST_RUN, false));
        VendorServer.failureCode = 0;
        assertTrue(Tracker.TrackingRegisterFirstRun());
        assertEquals(2, VendorServer.requests.size());
        assertTrue(prefs().getBoolean(Tracker.PREF_FIRST_RUN, false));
    }

    @Test
    public void noAnswerWithinEightSecondsTimesOut() {
        // The one-second delay keeps the request outstanding while the helper thread waits for it
        // to be logged. It then moves requestStartMillis back by 8001 ms, so XPlayer's elapsed
        // time passes its 8 s limit. For example, started at 1000 and checked at 1500, the elapsed
        // time becomes 8501.
        VendorServer.delayMs = 1000;
        new Thread(() -> {
            while (VendorServer.requests.isEmpty()) {
                Thread.onSpinWait();
            }
            // the request is out and unanswered: let its 8 s pass (the host clock is real here)
            XPlayer.requestStartMillis -= 8001;
        }).start();
        assertFalse(Tracker.TrackingResourcesDownloaded());
        assertEquals(XPlayer.REQUEST_TIMED_OUT, XPlayer.getLastErrorCode());
        assertFalse(prefs().getBoolean(Tracker.PREF_RES_DOWNLOADED, false));
    }

    @Test
    public void aTextAssetKeepsItsLastLineWithoutANewline() throws Exception {
        // ISO-8859-1 maps every byte to one char, so the strings compare byte for byte; joining
        // with "\n" reproduces the file only if the final line is returned even without a trailing
        // newline.
        String text = new String(Files.readAllBytes(Paths.get("src/main/assets/data/placeholder.bin")), "ISO-8859-1");
        assertEquals(text, String.join("\n", SUtils.readTextFile("data/placeholder.bin", "ISO-8859-1")));
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Tracker.PREFERENCES_NAME, 0);
    }
}
