/*
 * Fills the screen with a BoardView, then calls getValue on myAlerts only when isInternetConnected
 * returns true.
 */
package com.velvivel.plus2048;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game: shows the board, and posts a new alert when the device is online.
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new BoardView(this));
		myAlerts alerts = new myAlerts(this);
		if (alerts.isInternetConnected())
			alerts.getValue();
	}
}
