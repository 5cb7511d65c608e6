/*
 * Stores session values in the private "sso_facebook-session" preferences. saveSession writes the
 * string from b() and the long from c(). restoreSession passes them back to the two a(...)
 * overloads and returns a(). clearSession empties the store.
 */
package com.ixneren.common.android.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {

  @SuppressWarnings("deprecation")
  public static boolean saveSession(com.a.a.e session, Context context) {
    SharedPreferences.Editor editor = context.getSharedPreferences("sso_facebook-session",
        Context.MODE_PRIVATE).edit();
    editor.putString("sso_access_token", session.b());
    editor.putLong("sso_expires_in", session.c());
    return editor.commit();
  }

  @SuppressWarnings("deprecation")
  public static boolean restoreSession(com.a.a.e session, Context context) {
    SharedPreferences savedSession = context.getSharedPreferences("sso_facebook-session",
        Context.MODE_PRIVATE);
    // Missing keys give null and 0L, so restoring a store that was never saved passes those
    // defaults.
    session.a(savedSession.getString("sso_access_token", null));
    session.a(savedSession.getLong("sso_expires_in", 0L));
    return session.a();
  }

  public static void clearSession(Context context) {
    SharedPreferences.Editor editor = context.getSharedPreferences("sso_facebook-session",
        Context.MODE_PRIVATE).edit();
    editor.clear();
    editor.commit();
  }
}
