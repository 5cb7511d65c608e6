package com.ixneren.vc.android.common.sharing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ixneren.common.android.Logger;
import com.ixneren.vc.android.common.AnalyticsTracker;
import com.ixneren.vc.common.UploadRequest;
import com.ixneren.vc.common.UploadService;

import java.util.ArrayList;

/**
 * Obtains a YouTube auth token for a Google account and queues the upload of the video given by
 * "mid".
 */
public class YouTubeAccountActivity extends UploadActivityBase {

  AccountManager accountManager;
  SharedPreferences preferences;
  ArrayList<Account> accounts;
  YouTubeAccount authResult; 
  
  /**
   * If a message is asked for the video.
   */
  private String pendingMessage;
  
  ProgressDialog loadingDialog;
  
  @Override 
  protected void onCreate(Bundle savedInstanceState) { 
   super.onCreate(savedInstanceState); 
   
   accountManager = AccountManager.get(this);
   
   preferences = PreferenceManager.getDefaultSharedPreferences(this);
   
   final Bundle extras = getIntent().getExtras();
   
   // Marks the saved token as expired if asked to do so.
   if (extras != null) {
     // getBoolean gives false when "t" is absent. When true, expiry becomes 0 + 22 h = 79,200,000
     // ms, long past, so the next refreshTokenIfExpired invalidates the token.
     final Boolean expireToken = extras.getBoolean("t");
     if (expireToken != null && expireToken) {
       saveExpiry(PreferenceManager.getDefaultSharedPreferences(this), 0);
     }

     // Optional text passed on with the upload request; null when absent.
     pendingMessage = extras.getString("msg");
   }
  }

  
  
  /**
   * Queues the upload and finishes this activity right away.
   */
  public void onAuthSuccess(YouTubeAccount authResult) {
    Logger.log("_VC_sandroids.vc.YTUpload", "OnAuthenticated");
    this.authResult = authResult;
    uploadAndFinish();
  }

  /**
   * Displays a "retry" or "cancel" dialog.
   */
  public void onAuthError(Exception ex) {
    Logger.log("_VC_sandroids.vc.YTUpload", 
      "OnAuthenticationError: "+ (ex == null ? "NotAutheticated!" : ex.getMessage()));
    
    runOnUiThread(new RetryDialogTask(this));

  }

  public void onAuthCanceled() {
    Logger.log("_VC_sandroids.vc.YTUpload", "OnNotAuthenticated");
    // The dialog is built on the UI thread because callers may be on another thread.
    runOnUiThread(new AuthDialogTask(this));
  }

  @Override
  protected void onStart() {
    super.onStart();
    
    // Registered only while started; removed again in onStop.
    AnalyticsTracker.getInstance().startSession(this);
    new BackgroundTask(this).execute();
  }
  
  @Override
  public void onStop() {
	    super.onStop();
	    AnalyticsTracker.getInstance().endSession(this);
  }
  
  /**
   * Finishes with RESULT_OK, even when no token is held and nothing is uploaded; an expired token
   * is first renewed, and the upload waits for the new one.
   */
  private void uploadAndFinish() {
    if (authResult != null) {
      // Run before the token is read, so an expired token is invalidated first.
      refreshTokenIfExpired();
      if (authResult == null) {
        // A fresh token comes back through onAuthSuccess, which calls this again.
        authenticate();
        return;
      }
      final String authToken = authResult.authToken;
      final boolean uploadPrivate = Config.privateUploads;
      startUpload(new UploadRequest(null, null, authToken, null,
        mediaId, uploadPrivate, UploadService.YOUTUBE, pendingMessage, null));
    } else {
      // Should not happen. user should be authenticated if we got here.
      Logger.log("Should not happen. user should be authenticated if we got here.");
    }
    setResult(RESULT_OK);
    finish();
  }
  
  @Override
  protected Dialog onCreateDialog(int id) {
    // The list ends with an extra "add account" item at index accounts.size(): with two accounts,
    // items 0 and 1 are accounts and 2 adds one. accounts must be loaded first.
    final String[] accountStrs = new String[accounts.size() + 1];
    
      for (int i = 0; i < accounts.size(); i++) {
        Account account = accounts.get(i);
        accountStrs[i] = account.name;
      }
      
      accountStrs[accounts.size()] = getString(Config.addAccountResId);
      
      return new AlertDialog.Builder(this)
      .setTitle(Config.authPromptResId)
      .setItems(accountStrs, new AccountSelectListener(this))
      .setOnCancelListener(new AccountCancelListener(this)).create();
  }
  
  
  /**
   * Asks the account manager to add a Google account.
   */
  final void requestNewAccount() {
    accountManager.addAccount(
        "com.google", "youtube", accountFeatures,
        null, this,
      new AuthResultCallback(this), null);
  }
  
  
  private static final String[] accountFeatures = new String[]{
      "service_youtube"
  };

  /**
   * Uses a cached result first, then asks for the saved account's token without notifying on
   * failure. No saved or matching account leads to the prompt dialog.
   */
  public synchronized void authenticate() {

    if (authResult != null) {
      onAuthSuccess(authResult);
    } else {
      final String accountName =
        preferences.getString("yt_user_account", null);
      
      Account account = findAccount(accountName);
      if (account != null) {
        accountManager.getAuthToken(account, "youtube",
          false, new AuthListenerAdapter(this), null);
      } else {
        onAuthCanceled();
      }
    }
  }

  /**
   * Invalidates and drops the cached token once its saved expiry time has passed.
   */
  public synchronized void refreshTokenIfExpired() {
    final SharedPreferences prefs =
      PreferenceManager.getDefaultSharedPreferences(this);
    long now = System.currentTimeMillis();

    // A missing expiry defaults to now, which counts as expired.
    long expires = prefs.getLong("yt_expires", now);
    if (authResult != null) {
      // After invalidating, a new 22-hour window starts from now.
      if (expires <=now) {
        accountManager.invalidateAuthToken(
          "com.google",
          authResult.authToken);
        saveExpiry(prefs, now);
        authResult = null;
      }
    }
  }

  /**
   * Example: now = 1,000 gives 79,201,000 (22 × 3,600,000 added).
   */
  public static void saveExpiry(SharedPreferences prefs, long now) {
    final Editor editor = prefs.edit();
    //  The token is treated as expired 22 hours after the given time.
    editor.putLong("yt_expires", now + 22*3600*1000);
    editor.commit();
  }
  
  /**
   * Unlike authenticate this may prompt: a saved account requests its token interactively,
   * otherwise the account list is loaded.
   */
  public synchronized void pickAccount() {
    if (authResult != null) {
     onAuthSuccess(authResult);
    } else {

      final String accountName =
        preferences.getString("yt_user_account", null);
      
      Account account = findAccount(accountName);
        if (account != null) {
          requestAuthToken(account);
        } else {
         loadAccounts();
      }
    }
  }

  /**
   * Loads the accounts to choose from, showing a progress dialog meanwhile.
   */
  private void loadAccounts() {
    accountManager.getAccountsByTypeAndFeatures(
        "com.google",
        accountFeatures,
        new AccountsCallback(this),
        //This handler pushes the callback into the UI thread for us.
        null);
    // Not cancelable, so only a dismiss call removes it.
    loadingDialog = ProgressDialog.show(this, "",
      "Loading Accounts...", true);
    loadingDialog.setCancelable(false);
  }

  /**
   * Requests an auth token for the given account, prompting the user if needed.
   * 
   * @param account the account for which the token should be (re)loaded.
   */
  void requestAuthToken(Account account) {
   // Passing this activity lets the account manager launch any needed prompt itself.
   accountManager.getAuthToken(
       account,
       "youtube", null,
       this,
       new YouTubeAuthCallback(this),
       null);
  }

  /**
   * Finds an account given a name, <TT>null</TT> if not found.
   * @param acctStr the account name to find
   * @return the {@link Account}
   */
  Account findAccount(String acctStr) {
    // A null name matches nothing; only "com.google" accounts are searched.
    if (acctStr != null) {
      for (Account account : accountManager.getAccountsByType("com.google")) {
        if (acctStr.equals(account.name)) {
          return account;
        }
      }
    }
    return null;
  }
  
  /**
   * Removes the saved YouTube account from the preferences.
   * @param context
   */
  public static void clearAccountPrefs(Context context) {
    // "yt_expires" is left in place.
    final Editor edit =
      PreferenceManager.getDefaultSharedPreferences(context).edit();
    
    edit
     .remove("yt_user_account")
     .remove("yt_username")
    .commit();

  }
  
}
