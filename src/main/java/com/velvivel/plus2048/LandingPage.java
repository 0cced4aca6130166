package com.velvivel.plus2048;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * Splash screen that opens MainActivity after a fixed delay and then closes itself.
 */
public class LandingPage extends Activity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.landingpage);
                final int TIMER = 999;// Splash screen timer
                
                // The Handler posts to this thread's looper, so the start runs on the UI thread
                // after TIMER (999) milliseconds.
                new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                                
                                	
                                	Intent i = new Intent(getApplicationContext(),MainActivity.class);
                                        startActivity(i);
                                        // when user presses back key from next screen
                                        // he won't get back to this screen
                                        finish();
                                }
                        
                }, TIMER);
                        
	}
}
