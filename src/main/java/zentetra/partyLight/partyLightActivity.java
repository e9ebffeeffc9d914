/*
 * Full-screen activity hosting the GameView. It keeps the view, the GameThread and the current
 * orientation in static fields, so they persist when the activity is recreated. onCreate requests
 * the orientation from GameThread.orient when a thread already exists, and portrait otherwise.
 * Once the view's surface has created the thread, GameView calls grabThread, and it calls
 * setOrient when a rotation is wanted. The back key is handled according to the thread's mode, and
 * pause, resume and destroy are passed on to the thread.
 */
package zentetra.partyLight;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class partyLightActivity extends Activity {

	private static GameView mGameView;
	public static GameThread mGameThread;
	private static FrameLayout layout;
	/**
	 * 0 stands for portrait and 1 for landscape, the same mapping used for GameThread.orient.
	 */
	public static int curOrient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (mGameThread != null && GameThread.orient == 0)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (mGameThread != null && GameThread.orient == 1)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			if (mGameThread != null)
				curOrient = GameThread.orient;
			else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				curOrient = 0;
			}
		} catch (Exception e) {
		}

		// Prevent Activity from doing onCreate() twice
		if (!isTaskRoot()) {
			// A non-root instance started by a launcher MAIN intent finishes at once and skips all
			// setup below.
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& intentAction != null
					&& intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}
		try {
			// requestWindowFeature must run before setContentView; failures here are ignored and
			// the window keeps its title.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Exception e) {
		}
		setContentView(R.layout.main);
		mGameView = (GameView) findViewById(R.id.game);
		layout = (FrameLayout) findViewById(R.id.mainLayout);
		mGameView.bringToFront();
		mGameView.setPLA(this);
		mGameView.setKeepScreenOn(true);
		layout.requestLayout();
		AppRater.app_launched(this);
	}

	/**
	 * Called from GameView.surfaceCreated before the thread starts running. It copies the view's
	 * current size into the thread, then runs doStart and sets state 2. It throws if mGameView is
	 * not set yet.
	 */
	public static void grabThread() {
		mGameThread = mGameView.getThread();
		mGameThread.mCanvasWidth = mGameView.getWidth();
		mGameThread.mCanvasHeight = mGameView.getHeight();
		mGameThread.doStart();
		mGameThread.setState(2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = true;
		// Back is intercepted only once the thread exists and reports initd. Mode 4 closes the
		// camera and sensor and sets state 2. Mode 2 pauses the thread and finishes the activity.
		// Mode 5 switches straight to mode 2. Any other mode gets the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mGameThread != null
				&& mGameThread.initd) {
			if (mGameThread.mMode == 4) {
				mGameThread.closeCamera();
				mGameThread.unregisterSensor();
				mGameThread.setState(2);
			} else if (mGameThread.mMode == 2) {
				mGameThread.pause();
				finish();
			} else if (mGameThread.mMode == 5) {
				mGameThread.mMode = 2;
			} else {
				retval = super.onKeyDown(keyCode, event);
			}
		} else
			retval = super.onKeyDown(keyCode, event);
		return retval;
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (mGameThread != null) {
				// The sensor is unregistered on every pause; onResume does not register it again,
				// it only unpauses the thread.
				mGameThread.unregisterSensor();
				mGameThread.pause();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mGameThread != null)
			mGameThread.unpause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (mGameThread != null) {
			// The thread is only paused, not ended, and it remains in the static field for the
			// next instance.
			mGameThread.pause();
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void updateFullscreenStatus() {
		if (mGameView != null)
			mGameView.requestLayout();
		if (layout != null)
			layout.requestLayout();
	}

	public void setOrient(int orient) { // do update from mGameView
		// A new orientation is requested only when orient differs from curOrient. A value other
		// than 0 or 1 requests nothing but still becomes curOrient. Layout is requested again in
		// every case.
		if (curOrient != orient) {
			try {
				if (orient == 0)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				if (orient == 1)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				curOrient = orient;
			} catch (Exception e) {
			}
		}
		updateFullscreenStatus();
	}

	private void share(String subject, String text) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "Share"));
	}

}
