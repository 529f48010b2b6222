/*
 * Exercises GLiveMain's in-app browser screen and its link with the SCHP game activity. The open()
 * helper follows the engine's path: GLMediaPlayer.OpenGLive starts the activity, the test builds
 * it and takes the JavaScript interface registered as "GLive". It then plays the browser's page
 * start and the page's title call. GLiveMain keeps its views, flags, titles and URL history in
 * static fields, so reset() runs before and after every test and the assertions read those statics
 * directly. Helpers simulate touches, the menu key and the game's focus change, and VendorServer
 * logs the login and trophy requests.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.solsatra.android.GAND.GloftSCHP.ML.installer.GameInstaller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.List;

import vendor.VendorServer;

/** GLive as the engine opens it; the tests play the browser (page starts, the pages' JavaScript calls) and the user. */
@RunWith(RobolectricTestRunner.class)
public class GLiveTest {
    /**
     * Base address on which every expected page URL below is built.
     */
    static final String S = GLiveMain.serverUrl;
    GLiveMain.GLiveJavaScriptInterface js;

    @Before
    @After
    public void reset() {
        // Chained assignments set all four flags false and both strings empty in one statement
        // each.
        GLiveMain.isActive = GLiveMain.dialogShowing = GLiveMain.loginPending = GLiveMain.isBack = false;
        GLiveMain.userName = GLiveMain.password = "";
        GLiveMain.pendingTrophyCount = GLiveMain.callState = SCHP.pauseState = 0;
        GameInstaller.gameLaunched = false;
    }

    // the engine opens GLive; the browser starts the home page, which reports its title
    private GLiveMain open() {
        // The static context is set before OpenGLive so the activity it starts is recorded on the
        // application, where the next line reads it.
        GameRenderer.mContext = RuntimeEnvironment.getApplication();
        // The argument 2 reappears as GLiveMain.language, as the first test checks.
        GLMediaPlayer.OpenGLive(2);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() runs create, start, postCreate, resume and visible, which creates the static
        // webView the next line reads.
        GLiveMain main = Robolectric.buildActivity(GLiveMain.class, intent).setup().get();
        js = (GLiveMain.GLiveJavaScriptInterface) shadowOf(GLiveMain.webView).getJavascriptInterface("GLive");
        page("Home");
        return main;
    }

    // the browser starts the page last loaded, and the page calls showTitle
    private void page(String title) {
        ShadowWebView web = shadowOf(GLiveMain.webView);
        // Robolectric's WebView runs no pages, so the test itself calls the client's onPageStarted
        // with the last loaded URL and then makes the title call the page would; idle() runs
        // anything these posted.
        web.getWebViewClient().onPageStarted(GLiveMain.webView, web.getLastLoadedUrl(), null);
        js.showTitle(title);
        idle();
    }

    // the user follows a link in the page
    private void go(String url, String title) {
        // loadUrl only records the address on the shadow; page() then plays that page's start and
        // title.
        GLiveMain.webView.loadUrl(url);
        page(title);
    }

    private static String url() {
        return shadowOf(GLiveMain.webView).getLastLoadedUrl();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Down at (1,1) and up at (upX,1) 10 ms later; an upX of -5 or width+5 lets listeners that
     * check where the press ended treat it as ending outside.
     */
    private static void tap(View view, float upX) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, upX, 1, 0));
    }

    private static void tap(View view) {
        tap(view, 1);
    }

    // the title-bar button whose listener is of the given kind
    private static View button(Class<?> listener) {
        for (int i = 0; i < GLiveMain.rootLayout.getChildCount(); i++) {
            View view = GLiveMain.rootLayout.getChildAt(i);
            if (listener.isInstance(shadowOf(view).getOnTouchListener()) || listener.isInstance(shadowOf(view).getOnClickListener()))
                return view;
        }
        throw new AssertionError("no button with " + listener.getSimpleName());
    }

    private static int background(View view) {
        // getCreatedFromResId returns the drawable resource the background was loaded from, so tab
        // selection is compared as R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    // the menu key opens the menu; the user presses one of its nine buttons
    private static void menu(GLiveMain main, int button) {
        // The menu appears as the latest AlertDialog; its custom view holds the buttons as direct
        // children in order, so the index picks one, and idle() runs what the click posted.
        main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(button).performClick();
        idle();
    }

    // the game, started with its data installed
    private static SCHP game(Intent intent) {
        // Only create() runs; each test sends the focus change itself when it needs one.
        GameInstaller.gameLaunched = true;
        return Robolectric.buildActivity(SCHP.class, intent).create().get();
    }

    @Test
    public void openingShowsTheHomePageWithTabsAndTitle() {
        GLiveMain main = open();
        assertTrue(GLiveMain.isActive);
        assertEquals(S + "/home", url());
        assertTrue(GLiveMain.webView.isShown());
        assertEquals("Home", GLiveMain.titleView.getText().toString());
        assertTrue(GLiveMain.titleView.isShown());
        ImageButton[] tabs = { main.homeTab, main.friendsTab, main.gamesTab, main.messagesTab };
        for (int i = 0; i < 4; i++) {
            assertTrue(tabs[i].isShown());
            // Content descriptions follow sectionTitles index for index, and only the Home tab
            // starts selected.
            assertEquals(GLiveMain.sectionTitles[i], tabs[i].getContentDescription());
            assertEquals(i == 0 ? R.drawable.selected : R.drawable.unselected, background(tabs[i]));
        }
        assertEquals(2, GLiveMain.language);
        assertEquals("24415", GLiveMain.ggiGame);
    }

    @Test
    public void eachTabLoadsItsPageSelectsItselfAndStartsAnew() {
        GLiveMain main = open();
        ImageButton[] tabs = { main.homeTab, main.friendsTab, main.gamesTab, main.messagesTab };
        String[] pages = { S + "/home", S + "/friends", S + "/games", S + "/messages/index" };
        // Tabs are visited last to first, each after following a link to a page at depth two, so
        // the back button is attached and the tab has state to reset.
        for (int i = 3; i >= 0; i--) {
            go(S + "/page" + i, "Page");
            assertSame(GLiveMain.rootLayout, GLiveMain.interactBackButton.getParent());
            tap(tabs[i]);
            assertEquals(pages[i], url());
            for (int j = 0; j < 4; j++)
                assertEquals(j == i ? R.drawable.selected : R.drawable.unselected, background(tabs[j]));
            // A tab press resets depth to 0 and detaches both interact buttons at once; the page
            // start that follows brings depth to 1 and leaves urlHistory empty.
            assertEquals(0, GLiveMain.currentPageDepth.intValue());
            assertNull(GLiveMain.interactBackButton.getParent());
            assertNull(GLiveMain.interactEditButton.getParent());
            page(GLiveMain.sectionTitles[i]);
            assertTrue(GLiveMain.urlHistory.empty());
            assertEquals(1, GLiveMain.currentPageDepth.intValue());
        }
        assertTrue(shadowOf(GLiveMain.webView).wasClearHistoryCalled());
    }

    @Test
    public void titlesStackWithDepthAndTheInteractMenuGoesBackAndEdits() {
        open();
        // Each page reached by a link pushes its title: pageTitles ends as Home, Ann, Edit and
        // depth counts 3 after the edit page starts.
        go(S + "/friends/42", "Ann");
        assertEquals("Ann", GLiveMain.titleView.getText().toString());
        assertSame(GLiveMain.rootLayout, GLiveMain.interactBackButton.getParent());
        tap(GLiveMain.interactEditButton);
        assertEquals(S + "/profile/edit", url());
        page("Edit");
        assertEquals(List.of("Home", "Ann", "Edit"), Arrays.asList(GLiveMain.pageTitles).subList(0, 3));
        assertEquals("Edit", GLiveMain.titleView.getText().toString());
        assertEquals(3, GLiveMain.currentPageDepth.intValue());

        // Back loads the previous URL from urlHistory and detaches itself until that page starts;
        // at depth 2 the button is attached again, while on reaching home it is not.
        tap(GLiveMain.interactBackButton);
        assertEquals(S + "/friends/42", url());
        assertNull(GLiveMain.interactBackButton.getParent());
        page("Ann");
        assertEquals("Ann", GLiveMain.titleView.getText().toString());
        assertEquals(2, GLiveMain.currentPageDepth.intValue());
        assertSame(GLiveMain.rootLayout, GLiveMain.interactBackButton.getParent());

        tap(GLiveMain.interactBackButton);
        assertEquals(S + "/home", url());
        assertTrue(GLiveMain.urlHistory.empty());
        assertEquals(0, GLiveMain.currentPageDepth.intValue());
        assertNull(GLiveMain.interactEditButton.getParent());
    }

    @Test
    public void infoAndAddFriendsLoadTheirPagesAndAPressEndingOutsideDoesNothing() {
        open();
        View info = button(InfoTouchListener.class), add = button(AddFriendsTouchListener.class);
        // Both presses end outside their views (5 px left of one, 5 px past the other's right
        // edge), so the URL stays on home; full taps then load two fixed addresses not built on S.
        tap(add, -5);
        tap(info, info.getWidth() + 5);
        assertEquals(S + "/home", url());
        tap(info);
        assertEquals("http://livewebapp.example/glive/info/", url());
        tap(add);
        assertEquals("http://livewebapp.example/glive/friends/add-friends/", url());
    }

    @Test
    public void backLeavesForTheGameWhichNoLongerReopensGLive() {
        GLiveMain main = open();
        // Leaving clears isActive, finishes the activity, detaches the title bar, interact bar,
        // tab bar and WebView, and starts SCHP.
        tap(button(BackTouchListener.class));
        assertFalse(GLiveMain.isActive);
        assertTrue(main.isFinishing());
        for (View view : new View[] { GLiveMain.titleBar, GLiveMain.interactBar, GLiveMain.tabBar, GLiveMain.webView })
            assertNull(view.getParent());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SCHP.class.getName(), next.getComponent().getClassName());
        SCHP schp = game(next);
        ((ViewGroup) schp.findViewById(android.R.id.content)).getChildAt(0).onWindowFocusChanged(true);
        assertNull(shadowOf(schp).getNextStartedActivity());
    }

    @Test
    public void pageValuesFillTheFieldsLogInOnceAndUploadPendingTrophies() throws Exception {
        VendorServer.start();
        VendorServer.reset();
        GLiveMain main = open();
        // Each call stores its argument in a static field; joining them checks all eleven in one
        // comparison.
        js.checkIsFriend("yes");
        js.getAutoLogin("1");
        js.getCurentUserName("Ann");
        js.getCurentUserUid("77");
        js.getFriendsMessages("2");
        js.getGameId("24415");
        js.getGamesMessages("3");
        js.getInboxMessages("4");
        js.showAddFriendOption("on");
        js.showRateOption("off");
        js.getSubject("Hi");
        assertEquals("yes 1 Ann 77 2 24415 3 4 on off Hi", String.join(" ", GLiveMain.isFriend, GLiveMain.autoLogin, GLiveMain.currentUserName,
                GLiveMain.currentUserUid, GLiveMain.friendsMessages, GLiveMain.gameId, GLiveMain.gamesMessages, GLiveMain.inboxMessages,
                GLiveMain.addFriendOption, GLiveMain.rateOption, GLiveMain.subject));

        // Button 5 sets loginPending. A password alone sends nothing; once the user name and then
        // a password arrive, one request carrying the game id from getGameId is sent and
        // loginPending is cleared, so the third call sends no second request.
        menu(main, 5);
        js.getPassword("pw");
        assertTrue(VendorServer.requests.isEmpty());
        js.getUserName("ann");
        js.getPassword("pw");
        js.getPassword("pw");
        assertFalse(GLiveMain.loginPending);
        assertEquals(List.of("POST livewebapp.vendor.example/glive/login user_name=ann&password=pw&ggi_game=24415"), VendorServer.requests);
        // Running the looper lets the login result's dialog appear.
        idle();
        assertEquals("Logged in as ann", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        VendorServer.reset();
        // Two trophy ids are pending. With the server stopped the upload in getUserID fails and
        // the count stays at 2; once it is restarted, both ids go in one request, with "u 1"
        // URL-encoded into the path and trophy_id[] encoded, and the count drops to 0.
        GLiveMain.pendingTrophies[0] = 5;
        GLiveMain.pendingTrophies[1] = 9;
        GLiveMain.pendingTrophyCount = 2;
        VendorServer.stop(); // the network is down: the trophies stay pending
        js.getUserID("u 1");
        assertEquals(2, GLiveMain.pendingTrophyCount);
        VendorServer.start();
        js.getUserID("u 1");
        assertEquals("u 1", GLiveMain.userId);
        assertEquals(0, GLiveMain.pendingTrophyCount);
        assertEquals(List.of("POST livewebapp.vendor.example/glive/android_uid/u%201/ggi_game/24415 trophy_id%5B%5D=5&trophy_id%5B%5D=9"),
                VendorServer.requests);
    }

    @Test
    public void eachMenuButtonRunsItsActionAndCancellingClearsDialogShowing() {
        GLiveMain main = open();
        js.getCurentUserUid("77");
        // Buttons 0 to 6 load these pages, the add-friend and rate pages using uid 77 and game id
        // 24415. After each one dialogShowing is false, and only button 5 leaves loginPending set.
        String[] loads = { S + "/home", S + "/profile", S + "/friends/add/77", S + "/games/rate/24415", S + "/games/24415", S + "/login", S + "/logout" };
        for (int i = 0; i < 7; i++) {
            menu(main, i);
            assertEquals(loads[i], url());
            assertEquals(i == 5, GLiveMain.loginPending);
            assertFalse(GLiveMain.dialogShowing);
        }
        // Button 7 starts a chooser whose share text is the title and the last loaded URL; no page
        // start has happened since opening, so the title is still Home. Button 8 opens the same
        // URL with ACTION_VIEW.
        menu(main, 7);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("Home " + S + "/logout", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        menu(main, 8);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(S + "/logout", browser.getDataString());

        // the Menu button opens the menu; while it shows, the title's alert does not
        button(ButtonClickListener.class).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(GLiveMain.dialogShowing);
        // While the menu shows, clicking the title leaves the latest dialog unchanged; after
        // cancelling, the same click shows an alert with the current URL.
        GLiveMain.titleView.performClick();
        assertSame(menu, ShadowAlertDialog.getLatestAlertDialog());
        menu.cancel();
        idle();
        assertFalse(GLiveMain.dialogShowing);
        GLiveMain.titleView.performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(menu, alert);
        assertEquals(S + "/logout", shadowOf(alert).getMessage().toString());
        alert.cancel();
        idle();
        assertFalse(GLiveMain.dialogShowing);
    }

    @Test
    public void ringingCallSendsGLiveBackWhileTheGameStaysWhereItIs() {
        GLiveMain main = open();
        SCHP schp = game(null);
        ShadowTelephonyManager phone = shadowOf(main.getSystemService(TelephonyManager.class));
        // OFFHOOK is recorded in callState without moving GLive back; RINGING moves GLive's task
        // back while the game's task stays put and SCHP.pauseState records the state.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "");
        assertEquals(TelephonyManager.CALL_STATE_OFFHOOK, GLiveMain.callState);
        assertFalse(shadowOf(main).isTaskMovedToBack());
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertEquals(TelephonyManager.CALL_STATE_RINGING, GLiveMain.callState);
        assertFalse(shadowOf(schp).isTaskMovedToBack());
        assertEquals(TelephonyManager.CALL_STATE_RINGING, SCHP.pauseState);
    }

    @Test
    public void whileGLiveIsOpenTheGameReopensItOnFocus() {
        open();
        SCHP schp = game(null);
        ((ViewGroup) schp.findViewById(android.R.id.content)).getChildAt(0).onWindowFocusChanged(true);
        Intent again = shadowOf(schp).getNextStartedActivity();
        assertEquals(GLiveMain.class.getName(), again.getComponent().getClassName());
        assertEquals("24415", again.getStringExtra("gginame"));
    }

    @Test
    public void reloadingTheSamePageKeepsItsDepthAndHistory() {
        GLiveMain main = open();
        go(S + "/games/1", "Game");
        // Button 0 reloads the current page; reloading the same URL adds no history and no depth,
        // so depth stays 2 and the history holds only home.
        menu(main, 0);
        assertEquals(S + "/games/1", url());
        page("Game");
        assertEquals(2, GLiveMain.currentPageDepth.intValue());
        assertEquals(List.of(S + "/home"), GLiveMain.urlHistory);
        assertEquals("Game", GLiveMain.titleView.getText().toString());
    }
}
