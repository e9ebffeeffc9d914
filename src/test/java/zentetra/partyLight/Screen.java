package zentetra.partyLight;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

/* Test helpers: a finger on the GameView, the Back key, the screen read between frames, settings. */
class Screen {

	static final int TILE = 0xff102060, LOGO = 0xfff0d000, BUTTON = 0xff404040;

	static GameThread thread() {
		return partyLightActivity.mGameThread;
	}

	static void touch(Activity activity, float x, float y) {
		activity.findViewById(R.id.game).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	static void back(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/* The colour at (x, y) in a whole frame drawn after this call. */
	static int pixel(int x, int y) throws InterruptedException {
		Thread.sleep(150);
		synchronized (thread()) {
			return RunPartyLight.screen.getPixel(x, y);
		}
	}

	static saveSet settings() {
		return new saveSet(RuntimeEnvironment.getApplication(), "partyLightSettings", 5);
	}
}
