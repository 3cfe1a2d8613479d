/*
 * A registration screen for Line that only logs an error when created. The parent's hooks have
 * empty bodies, so no pager, dialogs or UI updates are set up.
 */
package de.miralor.applike.registration;

import android.os.Bundle;

import unnamed.AppLog;

public class RegisterLineActivity extends RegisterActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppLog.error("App tried to launch RegisterLineActivity but Line login is not supported!", this);
  }

  @Override public void setupDialogs() {
  }

  @Override public void updateUI() {
  }

  @Override public void initAdapter() {
  }
}
