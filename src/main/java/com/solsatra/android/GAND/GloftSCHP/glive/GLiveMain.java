/*
 * Builds the GLive screen in code and tracks where the user is among the GLive pages. onCreate
 * lays out the title bar, interact bar, web view and tab bar from one bar height, then loads the
 * home page. As each page loads, GLiveWebViewClient records the address history, and the page's
 * call to showTitle through the GLive JavaScript interface counts the depth, stores the title and
 * posts a runnable that sets the title bar. Nearly all state is static and shared by the activity,
 * the client, the interface and the runnables, so onCreate resets the navigation fields for each
 * new screen. The menu and alerts share dialogShowing, so at most one of them is open.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * The GLive social screen: the GLive pages in a web view under a title bar, four tabs, the
 * interact menu and the page history, the menu of the menu key, and the JavaScript interface
 * that the pages call.
 */
public class GLiveMain extends Activity implements DialogInterface.OnDismissListener {

	// GLive is open (the game reopens it when it regains focus)
	public static boolean isActive = false;
	/**
	 * Both are read from the launching intent in onCreate; ggiGame names the game in the rate,
	 * game page, login and trophy requests.
	 */
	static int language = 0;
	static String ggiGame = "";
	static int callState = 0;
	/**
	 * Set while the menu or an alert is open; showMenu and showAlert do nothing while it holds,
	 * and onDismiss clears it.
	 */
	static boolean dialogShowing = false;

	// the GLive pages
	static String serverUrl = "http://livewebapp.vendor.example/glive";
	static String homeUrl = serverUrl + "/home";
	static String profileUrl = serverUrl + "/profile";

	// the views, in one absolute layout
	static AbsoluteLayout rootLayout;
	static WebView webView;
	static TextView titleView;
	static View titleBar, interactBar, tabBar;
	static ImageButton interactBackButton, interactEditButton;
	/**
	 * 1 once updateWebView has added the interact buttons to rootLayout; 0 means they are not in
	 * the layout yet.
	 */
	static int interactMenuShown = 0;
	static boolean interactMenuHidden = true;
	static View gameView;
	static boolean hasGameView = false;
	static int screenWidth, screenHeight;
	ImageButton homeTab, friendsTab, gamesTab, messagesTab;
	private int barHeight;
	private AlertDialog menuDialog;
	private TelephonyManager telephonyManager;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so call-state updates stop with the
	 * screen.
	 */
	private final PhoneStateListener callListener = new LiveCallStateListener(this);

	// the page history and the titles of the page stack
	static Stack<String> urlHistory = new Stack<String>();
	/**
	 * Each entry is the navigationCount of the address pushed beside it on urlHistory;
	 * onPageStarted pushes both together, so the two stacks stay the same size.
	 */
	static Stack<Integer> pageCountHistory = new Stack<Integer>();
	static String currentUrl;
	/**
	 * onPageStarted resets navigationCount to 0 for each new page and showTitle counts it up along
	 * with currentPageDepth.
	 */
	static Integer currentPageDepth = 0, navigationCount = 0;
	static boolean isBack = false, isNewPage = true, pageReady = false, webViewUpdated = false, useSectionTitles = false;
	/**
	 * Indexed by depth, so titles are kept only for depths 0 to 63.
	 */
	static String[] pageTitles = new String[64];
	static String[] sectionTitles = { "Home", "Friends", "Games", "Messages" };
	static String[] sectionParentTitles = { "GLive", "GLive", "GLive", "GLive" };
	static int selectedSection = 0;

	// the values that the pages report
	static String isFriend = "", autoLogin = "", currentUserName = "", currentUserUid = "", userId = "", gameId = "", subject = "";
	static String friendsMessages = "", gamesMessages = "", inboxMessages = "", addFriendOption = "", rateOption = "";
	static String userName = "", password = "", loginUserName = "", loginPassword = "";
	static boolean loginPending = false;
	/**
	 * Only the first pendingTrophyCount entries count; getUserID sets the count to 0 once the
	 * server accepts them.
	 */
	static int[] pendingTrophies = new int[64];
	static int pendingTrophyCount = 0;

	// the menu: nine actions on the page it was opened on (address, title, user shown)
	static final String[] MENU_WORDS = { "Reload", "Profile", "Add friend", "Rate", "This game", "Log in", "Log out", "Share", "Browser" };
	/**
	 * Captured by showMenu as the menu opens, so they describe the page the menu was opened on
	 * even if another one loads meanwhile.
	 */
	static String menuUrl, menuTitle, menuUserUid;
	/**
	 * View ids that onButtonClick tells apart.
	 */
	static final int TITLE_ID = 1, MENU_ID = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		language = getIntent().getIntExtra("language", 0);
		ggiGame = getIntent().getStringExtra("gginame");
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// Every bar is a tenth of the screen height: on an 800-pixel-high screen barHeight is 80.
		barHeight = screenHeight / 10;
		// a new screen starts with no history, at depth 0, with no dialog and no interact menu
		currentUrl = null;
		currentPageDepth = 0;
		navigationCount = 0;
		interactMenuShown = 0;
		dialogShowing = false;

		// bars: title bar, interact bar, tab bar; the web view between them
		rootLayout = new AbsoluteLayout(this);
		titleBar = bar(0, Color.DKGRAY);
		interactBar = bar(barHeight, Color.GRAY);
		tabBar = bar(screenHeight - barHeight, Color.DKGRAY);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new GLiveWebViewClient());
		webView.addJavascriptInterface(new GLiveJavaScriptInterface(this), "GLive");
		// The web view fills what three bars leave: at height 800 it is 560 high from y 160, under
		// the title and interact bars, ending where the tab bar starts at 720.
		rootLayout.addView(webView, new AbsoluteLayout.LayoutParams(screenWidth, screenHeight - 3 * barHeight, 0, 2 * barHeight));

		// title bar: back to game, title, menu, info, add friends
		titleView = new TextView(this);
		titleView.setId(TITLE_ID);
		titleView.setTextColor(Color.WHITE);
		titleView.setGravity(Gravity.CENTER);
		titleView.setOnClickListener(new GLiveClickListener(this));
		// The title takes what four bar-square buttons leave: at width 480 and bar 80 it spans x
		// 80 to 240, with menu at 240, info at 320, add at 400 and back at 0.
		rootLayout.addView(titleView, new AbsoluteLayout.LayoutParams(screenWidth - 4 * barHeight, barHeight, barHeight, 0));
		Button menuButton = new Button(this);
		menuButton.setId(MENU_ID);
		menuButton.setText("Menu");
		menuButton.setOnClickListener(new ButtonClickListener(this));
		rootLayout.addView(menuButton, new AbsoluteLayout.LayoutParams(barHeight, barHeight, screenWidth - 3 * barHeight, 0));
		rootLayout.addView(button(R.drawable.back, new BackTouchListener(this), 0, 0, barHeight));
		rootLayout.addView(button(R.drawable.info, new InfoTouchListener(this), screenWidth - 2 * barHeight, 0, barHeight));
		rootLayout.addView(button(R.drawable.add, new AddFriendsTouchListener(this), screenWidth - barHeight, 0, barHeight));

		// interact menu, added by updateWebView at depth 2
		interactBackButton = button(R.drawable.back_button, new GLiveBackTouchListener(this), 0, barHeight, barHeight);
		// Created here but not added to the layout; updateWebView adds them the first time the
		// depth reaches 2.
		interactEditButton = button(R.drawable.interact, new GLiveInteractTouchListener(this), screenWidth - barHeight, barHeight, barHeight);

		// tabs
		homeTab = tab(0, new GLiveHomeTouchListener(this));
		friendsTab = tab(1, new GLiveFriendsTouchListener(this));
		gamesTab = tab(2, new GLiveGamesTouchListener(this));
		messagesTab = tab(3, new GLiveMessagesTouchListener(this));
		// Home is marked selected, matching the home page loaded below.
		homeTab.setBackgroundResource(R.drawable.selected);
		setContentView(rootLayout);

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		webView.loadUrl(homeUrl);
		isActive = true;
	}

	@Override
	protected void onDestroy() {
		telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	private View bar(int y, int color) {
		View bar = new View(this);
		bar.setBackgroundColor(color);
		rootLayout.addView(bar, new AbsoluteLayout.LayoutParams(screenWidth, barHeight, 0, y));
		return bar;
	}

	private ImageButton button(int background, View.OnTouchListener listener, int x, int y, int width) {
		ImageButton button = new ImageButton(this);
		button.setBackgroundResource(background);
		button.setOnTouchListener(listener);
		button.setLayoutParams(new AbsoluteLayout.LayoutParams(width, barHeight, x, y));
		return button;
	}

	// a tab shows its word, drawn on its image over the selected/unselected background
	private ImageButton tab(int section, View.OnTouchListener listener) {
		// Four equal tabs: at width 480 each is 120 wide, at x 0, 120, 240 and 360 in the bottom
		// bar.
		int width = screenWidth / 4;
		ImageButton tab = button(R.drawable.unselected, listener, section * width, screenHeight - barHeight, width);
		Bitmap word = Bitmap.createBitmap(width, barHeight, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		// Text a third of the bar high, centred, with its baseline two thirds of the way down.
		paint.setTextSize(barHeight / 3);
		paint.setTextAlign(Paint.Align.CENTER);
		new Canvas(word).drawText(sectionTitles[section], width / 2, barHeight * 2 / 3, paint);
		tab.setImageBitmap(word);
		tab.setContentDescription(sectionTitles[section]);
		rootLayout.addView(tab);
		return tab;
	}

	// shows the interact menu once the page depth reaches 2, then refreshes the web view
	static void updateWebView() {
		// interactMenuShown keeps the buttons from being added twice, which a view that already
		// has a parent would not allow; only onCreate sets it back to 0.
		if (currentPageDepth.intValue() >= 2 && interactMenuShown == 0) {
			rootLayout.addView(interactBackButton);
			rootLayout.addView(interactEditButton);
			interactMenuShown = 1;
			interactMenuHidden = false;
		}
		webView.invalidate();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				showMenu();
				return true;
			case KeyEvent.KEYCODE_BACK:
				// GLive is left with its back button, which clears isActive
				return true;
			default:
				return super.onKeyUp(keyCode, event);
		}
	}

	void onButtonClick(int id) {
		switch (id) {
			case MENU_ID:
				showMenu();
				break;
			case TITLE_ID:
				// Tapping the title shows the title and the current address in an alert.
				showAlert(titleView.getText().toString(), webView.getUrl());
				break;
		}
	}

	void showMenu() {
		// A second press while a dialog is open is ignored.
		if (!dialogShowing) {
			dialogShowing = true;
			menuUrl = webView.getUrl();
			menuTitle = titleView.getText().toString();
			menuUserUid = currentUserUid;
			// Nine listeners in the order of MENU_WORDS, so button i gets action i; the grid lays
			// them out three per row.
			View.OnClickListener[] actions = { new ClickAction0Listener(this), new ClickAction1Listener(this), new ClickAction2Listener(this),
				new ClickAction3Listener(this), new ClickAction4Listener(this), new ClickAction5Listener(this),
				new ClickAction6Listener(this), new ClickAction7Listener(this), new ClickAction8Listener(this) };
			GridLayout grid = new GridLayout(this);
			grid.setColumnCount(3);
			for (int i = 0; i < actions.length; i++) {
				Button button = new Button(this);
				button.setText(MENU_WORDS[i]);
				button.setOnClickListener(actions[i]);
				grid.addView(button);
			}
			// The dialog reports to onDismiss, which clears dialogShowing however the dialog
			// closes, including on cancel.
			menuDialog = new AlertDialog.Builder(this).setTitle("GLive").setView(grid)
				.setNegativeButton("Close", new DialogCancelListener(this))
				.setOnCancelListener(new GLiveCancelListener(this)).setOnDismissListener(this).show();
		}
	}

	void handleMenuButton(int action, String url, String title, String uid) {
		// Closes the menu before acting; menuDialog is null only if the menu never opened on this
		// screen.
		if (menuDialog != null)
			menuDialog.dismiss();
		switch (action) {
			case 0:
				webView.loadUrl(url);
				break;
			case 1:
				webView.loadUrl(profileUrl);
				break;
			case 2:
				// The user id is URL-encoded as a single path segment.
				webView.loadUrl(serverUrl + "/friends/add/" + Uri.encode(uid));
				break;
			case 3:
				webView.loadUrl(serverUrl + "/games/rate/" + ggiGame);
				break;
			case 4:
				webView.loadUrl(serverUrl + "/games/" + ggiGame);
				break;
			case 5:
				// the login page reports name and password; getPassword then logs in
				loginPending = true;
				webView.loadUrl(serverUrl + "/login");
				break;
			case 6:
				// Cancels any login still waiting and forgets the reported name and password.
				loginPending = false;
				userName = "";
				password = "";
				webView.loadUrl(serverUrl + "/logout");
				break;
			case 7:
				// Shares "title url" as plain text through the system chooser.
				startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, title + " " + url), title));
				break;
			case 8:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				break;
		}
	}

	void showAlert(String title, String message) {
		// An alert requested while another dialog is open is dropped, not queued.
		if (!dialogShowing) {
			dialogShowing = true;
			new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("OK", new DialogDismissListener(this))
				.setOnCancelListener(new DialogCancelHandler(this)).setOnDismissListener(this).show();
		}
	}

	// a dialog closed by its button is no longer showing either
	public void onDismiss(DialogInterface dialog) {
		dialogShowing = false;
	}

	// sends the login name and password with the game to the GLive server; an alert reports the answer
	void login() {
		// Runs on the calling thread. getPassword calls it from the JavaScript bridge thread, not
		// the UI thread, so the blocking POST stays off the UI thread and only the alert is posted
		// back to it.
		String result;
		try {
			HttpPost post = new HttpPost(serverUrl + "/login");
			List params = new ArrayList();
			params.add(new BasicNameValuePair("user_name", loginUserName));
			params.add(new BasicNameValuePair("password", loginPassword));
			params.add(new BasicNameValuePair("ggi_game", ggiGame));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			int status = new DefaultHttpClient().execute(post).getStatusLine().getStatusCode();
			// Only status 200 counts as success; any other status, such as 302, reports "Login
			// failed (302)".
			result = (status == 200) ? "Logged in as " + loginUserName : "Login failed (" + status + ")";
		} catch (Exception e) {
			result = "Login failed (" + e + ")";
		}
		Log.d("GLIVE", result);
		final String report = result;
		runOnUiThread(new Runnable() {
			public void run() {
				showAlert("GLive", report);
			}
		});
	}

	/** Keeps the page history as the pages load. */
	static class GLiveWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The same address again replaces the page; another one, or the back button's, is a new page.
			isNewPage = isBack || !url.equals(currentUrl);
			if (currentPageDepth.intValue() == 0) {
				// the first page, a tab or back at the start: the history starts anew
				urlHistory.clear();
				pageCountHistory.clear();
			} else if (!url.equals(currentUrl)) {
				// the page left goes on the history with the depth it added
				urlHistory.push(currentUrl);
				pageCountHistory.push(navigationCount);
			}
			// Only a new page restarts navigationCount; a reload keeps counting, which showTitle
			// balances by stepping back first.
			if (isNewPage)
				navigationCount = 0;
			// Example: at depth 2 on page A, loading B pushes A with its count, resets the count
			// to 0 and makes B current; showTitle then moves to depth 3.
			currentUrl = url;
		}
	}

final class GLiveJavaScriptInterface
{
  final GLiveMain activity;
  /**
   * The depth showTitle reached last; ShowPageTitleRunnable reads it when it runs, so it is one
   * shared value, not a copy per title.
   */
  int pageDepth;

  GLiveJavaScriptInterface(GLiveMain main)
  {
    this.activity = main;
    this.pageDepth = 0;
  }

  /**
   * Most of the methods called by the page only store their argument in the matching static field
   * of GLiveMain for later use.
   */
  @JavascriptInterface
  public void checkIsFriend(String isFriend)
  {
    GLiveMain.isFriend = isFriend;
  }

  @JavascriptInterface
  public void getAutoLogin(String autoLogin)
  {
    GLiveMain.autoLogin = autoLogin;
  }

  @JavascriptInterface
  public void getCurentUserName(String currentUserName)
  {
    GLiveMain.currentUserName = currentUserName;
  }

  @JavascriptInterface
  public void getCurentUserUid(String currentUserUid)
  {
    GLiveMain.currentUserUid = currentUserUid;
  }

  @JavascriptInterface
  public void getFriendsMessages(String friendsMessages)
  {
    GLiveMain.friendsMessages = friendsMessages;
  }

  @JavascriptInterface
  public void getGameId(String gameId)
  {
    GLiveMain.gameId = gameId;
  }

  @JavascriptInterface
  public void getGamesMessages(String gamesMessages)
  {
    GLiveMain.gamesMessages = gamesMessages;
  }

  @JavascriptInterface
  public void getInboxMessages(String inboxMessages)
  {
    GLiveMain.inboxMessages = inboxMessages;
  }

  @JavascriptInterface
  public void getPassword(String password)
  {
    // The user name must arrive first: getUserName only stores it, so a password reported before
    // the name starts no login.
    GLiveMain.password = password;
    // Once both credentials are known, log in with them if a login is pending.
    if ((GLiveMain.loginPending) && (!"".equals(GLiveMain.userName)) && (!"".equals(GLiveMain.password))) {
      GLiveMain.loginUserName = GLiveMain.userName;
      GLiveMain.loginPassword = GLiveMain.password;
      this.activity.login();
      GLiveMain.loginPending = false;
    }
  }

  @JavascriptInterface
  public void getSubject(String subject)
  {
    GLiveMain.subject = subject;
    // Only posts JsUpdateYieldRunnable to the UI thread after storing the subject.
    this.activity.runOnUiThread(new JsUpdateYieldRunnable(this));
  }

  @JavascriptInterface
  public void getUserID(String userId)
  {
    GLiveMain.userId = userId;
    // Upload the trophies collected before the user id was known.
    if (GLiveMain.pendingTrophyCount > 0)
    {
      HttpClient client = new DefaultHttpClient();
      // The user id is encoded into the address; the game name is inserted as it is.
      String url = GLiveMain.serverUrl + "/android_uid" + "/" + Uri.encode(GLiveMain.userId) + "/" + "ggi_game" + "/" + GLiveMain.ggiGame;
      HttpPost post = new HttpPost(url);
      try
      {
        List params = new ArrayList(GLiveMain.pendingTrophyCount);
        for (int i = 0; i < GLiveMain.pendingTrophyCount; i++)
          params.add(new BasicNameValuePair("trophy_id[]", "" + GLiveMain.pendingTrophies[i]));
        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        // The trophies stay pending, for the next user id, until the server has taken them.
        if (client.execute(post).getStatusLine().getStatusCode() == 200)
          GLiveMain.pendingTrophyCount = 0;
      }
      catch (Exception e)
      {
        Log.d("GLIVE", e.toString());
      }
      // Runs after success or failure, freeing the client's connections either way.
      client.getConnectionManager().shutdown();
    }
  }

  @JavascriptInterface
  public void getUserName(String userName)
  {
    GLiveMain.userName = userName;
  }

  @JavascriptInterface
  public void showAddFriendOption(String addFriendOption)
  {
    GLiveMain.addFriendOption = addFriendOption;
  }

  @JavascriptInterface
  public void showRateOption(String rateOption)
  {
    GLiveMain.rateOption = rateOption;
  }

  @JavascriptInterface
  public void showTitle(String title)
  {
    // A page that replaces the current one keeps the depth unchanged.
    if ((!GLiveMain.isNewPage) && (GLiveMain.currentPageDepth.intValue() > 0))
    {
      // Example: a reload at depth 3 steps back to 2 here, and the steps below bring it to 3 again
      // and overwrite pageTitles[2].
      GLiveMain.currentPageDepth = Integer.valueOf(-1 + GLiveMain.currentPageDepth.intValue());
      GLiveMain.navigationCount = Integer.valueOf(-1 + GLiveMain.navigationCount.intValue());
    }
    Log.d("GLIVE", "\n showTitle; isBack:" + GLiveMain.isBack);
    if (!GLiveMain.isBack)
    {
      // A negative depth only counts up, with no title stored or shown.
      if (GLiveMain.currentPageDepth.intValue() > -1)
      {
        // With section titles, depth 1 stores the section's parent and name in slots 0 and 1, so
        // the bar then shows the section name; at depth 0 nothing is stored and the bar shows
        // whatever slot 0 holds.
        if (GLiveMain.useSectionTitles)
        {
          if (GLiveMain.currentPageDepth.intValue() > 0)
          {
            GLiveMain.pageTitles[(-1 + GLiveMain.currentPageDepth.intValue())] = GLiveMain.sectionParentTitles[GLiveMain.selectedSection];
            GLiveMain.pageTitles[GLiveMain.currentPageDepth.intValue()] = GLiveMain.sectionTitles[GLiveMain.selectedSection];
          }
        }
        else
          GLiveMain.pageTitles[GLiveMain.currentPageDepth.intValue()] = title;
        Log.d("GLIVE", "\npageDepth 0:" + GLiveMain.currentPageDepth);
        GLiveMain.currentPageDepth = Integer.valueOf(1 + GLiveMain.currentPageDepth.intValue());
        GLiveMain.navigationCount = Integer.valueOf(1 + GLiveMain.navigationCount.intValue());
        Log.d("GLIVE", "\npageDepth 1:" + GLiveMain.currentPageDepth);
        GLiveMain.pageReady = false;
        // Copied for ShowPageTitleRunnable, which shows slot pageDepth - 1, the one just written.
        this.pageDepth = GLiveMain.currentPageDepth.intValue();
        this.activity.runOnUiThread(new ShowPageTitleRunnable(this));
      }
      else
      {
        GLiveMain.currentPageDepth = Integer.valueOf(1 + GLiveMain.currentPageDepth.intValue());
        GLiveMain.navigationCount = Integer.valueOf(1 + GLiveMain.navigationCount.intValue());
        Log.d("GLIVE", "\n 2. GLiveMain.pageDepth:" + GLiveMain.currentPageDepth);
      }
    }
    else
    {
      Log.d("GLIVE", "\npageDepth 3:" + GLiveMain.currentPageDepth);
      GLiveMain.currentPageDepth = Integer.valueOf(1 + GLiveMain.currentPageDepth.intValue());
      GLiveMain.navigationCount = Integer.valueOf(1 + GLiveMain.navigationCount.intValue());
      Log.d("GLIVE", "\n 3. GLiveMain.pageDepth:" + GLiveMain.currentPageDepth);
      this.activity.runOnUiThread(new ShowBackPageTitleRunnable(this));
    }
    // isBack covers one title only.
    GLiveMain.isBack = false;
  }
}
}
