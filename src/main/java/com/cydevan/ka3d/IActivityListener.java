/*
 * Each method answers one activity callback; onNewIntent receives the intent that arrived.
 */
package com.cydevan.ka3d;

import android.content.Intent;

/**
 * Follows the life cycle of App. Registered with App.registerActivityListener.
 */
public interface IActivityListener {

	public void onResume();

	public void onPause();

	public void onDestroy();

	public void onNewIntent(Intent intent);
}
