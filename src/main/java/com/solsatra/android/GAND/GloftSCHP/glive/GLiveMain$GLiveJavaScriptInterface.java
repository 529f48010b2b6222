package com.solsatra.android.GAND.GloftSCHP.glive;

import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

final class GLiveMain$GLiveJavaScriptInterface
{
  final GLiveMain activity;
  int pageDepth;

  GLiveMain$GLiveJavaScriptInterface(GLiveMain main)
  {
    this.activity = main;
    this.pageDepth = 0;
  }

  public void checkIsFriend(String isFriend)
  {
    GLiveMain.isFriend = isFriend;
  }

  public void getAutoLogin(String autoLogin)
  {
    GLiveMain.autoLogin = autoLogin;
  }

  public void getCurentUserName(String currentUserName)
  {
    GLiveMain.currentUserName = currentUserName;
  }

  public void getCurentUserUid(String currentUserUid)
  {
    GLiveMain.currentUserUid = currentUserUid;
  }

  public void getFriendsMessages(String friendsMessages)
  {
    GLiveMain.friendsMessages = friendsMessages;
  }

  public void getGameId(String gameId)
  {
    GLiveMain.gameId = gameId;
  }

  public void getGamesMessages(String gamesMessages)
  {
    GLiveMain.gamesMessages = gamesMessages;
  }

  public void getInboxMessages(String inboxMessages)
  {
    GLiveMain.inboxMessages = inboxMessages;
  }

  public void getPassword(String password)
  {
    GLiveMain.password = password;
    // Once both credentials are known, log in with them if a login is pending.
    if ((GLiveMain.loginPending) && (!"".equals(GLiveMain.userName)) && (!"".equals(GLiveMain.password))) {
      GLiveMain.loginUserName = GLiveMain.userName;
      GLiveMain.loginPassword = GLiveMain.password;
      this.activity.login();
      GLiveMain.loginPending = false;
    }
  }

  public void getSubject(String subject)
  {
    GLiveMain.subject = subject;
    this.activity.runOnUiThread(new JsUpdateYieldRunnable(this));
  }

  public void getUserID(String userId)
  {
    GLiveMain.userId = userId;
    // Upload the trophies collected before the user id was known.
    if (GLiveMain.pendingTrophyCount > 0)
    {
      HttpClient client = new DefaultHttpClient();
      String url = GLiveMain.serverUrl + "/android_uid" + "/" + Uri.encode(GLiveMain.userId) + "/" + "ggi_game" + "/" + GLiveMain.ggiGame;
      HttpPost post = new HttpPost(url);
      try
      {
        List params = new ArrayList(GLiveMain.pendingTrophyCount);
        for (int i = 0; i < GLiveMain.pendingTrophyCount; i++)
          params.add(new BasicNameValuePair("trophy_id[]", "" + GLiveMain.pendingTrophies[i]));
        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        client.execute(post);
      }
      catch (Exception e)
      {
        Log.d("GLIVE", e.toString());
      }
      GLiveMain.pendingTrophyCount = 0;
    }
  }

  public void getUserName(String userName)
  {
    GLiveMain.userName = userName;
  }

  public void showAddFriendOption(String addFriendOption)
  {
    GLiveMain.addFriendOption = addFriendOption;
  }

  public void showRateOption(String rateOption)
  {
    GLiveMain.rateOption = rateOption;
  }

  public void showTitle(String title)
  {
    // A page that replaces the current one keeps the depth unchanged.
    if ((!GLiveMain.isNewPage) && (GLiveMain.currentPageDepth.intValue() > 0))
    {
      GLiveMain.currentPageDepth = Integer.valueOf(-1 + GLiveMain.currentPageDepth.intValue());
      GLiveMain.navigationCount = Integer.valueOf(-1 + GLiveMain.navigationCount.intValue());
    }
    Log.d("GLIVE", "\n showTitle; isBack:" + GLiveMain.isBack);
    if (!GLiveMain.isBack)
    {
      if (GLiveMain.currentPageDepth.intValue() > -1)
      {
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
        this.pageDepth = GLiveMain.currentPageDepth.intValue();
        this.activity.runOnUiThread(new LiveJsPageDepth2Runnable(this));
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
      int k = 1 + GLiveMain.navigationCount.intValue();
      GLiveMain.navigationCount = Integer.valueOf(k);
      Log.d("GLIVE", "\n 3. GLiveMain.pageDepth:" + GLiveMain.currentPageDepth);
      this.activity.runOnUiThread(new LiveJsPageDepth4Runnable(this));
    }
    GLiveMain.isBack = false;
  }
}
