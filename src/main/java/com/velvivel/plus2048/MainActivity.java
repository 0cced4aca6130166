package com.velvivel.plus2048;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game: shows the board.
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new BoardView(this));
	}
}
