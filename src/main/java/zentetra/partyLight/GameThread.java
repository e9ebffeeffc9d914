/*
 * Runs a loop that draws one frame about every 30 ms on the GameView's surface, choosing the
 * picture by mMode. doStart must run once first: it loads the settings and bitmaps that doDraw and
 * doTouchEvent read, and it sets initd. Touches, setState and each frame take the lock on this
 * thread object, so a frame never sees a half-made change of mode or settings. In mode 4 the frame
 * colour, the LED and the picture size follow af, peaked and base, which other classes set, while
 * tilt comes from the accelerometer listener.
 */
package zentetra.partyLight;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/*
 * GameThread draws the current mode on the GameView's surface: 2 the menu, 4 the light show,
 * 5 the settings. It keeps the five settings of saveSet:
 * {marker, sound source, flash, picture, screen}.
 */
class GameThread extends Thread {

	/**
	 * Shared through the class: 1 means landscape and 0 portrait, kept in step with settings[4].
	 */
	static int orient;
	int mCanvasWidth, mCanvasHeight, mMode, af;
	/**
	 * base is read and cleared by drawShow, so a doubled picture lasts only one frame.
	 */
	boolean initd, base, peaked;

	private GameView mGameView;
	private SurfaceHolder mSurfaceHolder;
	private Context mContext;
	private boolean mRun, mPaused;
	private saveSet mSaveSet;
	private String[] settings;
	private Bitmap bgtile, logo, button, next, previous;
	private Bitmap[] pictures;
	private Paint textPaint;
	private strobeCamera mCamera;
	private recorderThread mRecorder;
	private ReflectVisualizer mVisualizer;
	private float tilt;
	private final SensorEventListener mSensorListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			// tilt is the accelerometer's x-axis value, later turned into the picture's rotation.
			tilt = event.values[0];
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public GameThread(GameView view, SurfaceHolder holder, Context context) {
		setHolder(view, holder, context);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(22);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public synchronized void setHolder(GameView view, SurfaceHolder holder, Context context) {
		mGameView = view;
		mSurfaceHolder = holder;
		mContext = context;
	}

	public void setRunning(boolean running) {
		mRun = running;
	}

	public synchronized void setSurfaceSize(int width, int height) {
		mCanvasWidth = width;
		mCanvasHeight = height;
	}

	public void doStart() {
		mSaveSet = new saveSet(mContext, "partyLightSettings", 5);
		settings = mSaveSet.getSettings();
		Resources res = mContext.getResources();
		bgtile = BitmapFactory.decodeResource(res, R.drawable.bgtile);
		logo = BitmapFactory.decodeResource(res, R.drawable.logo);
		button = BitmapFactory.decodeResource(res, R.drawable.button);
		next = BitmapFactory.decodeResource(res, R.drawable.next);
		previous = BitmapFactory.decodeResource(res, R.drawable.previous);
		int[] ids = {R.drawable.flare, R.drawable.heart, R.drawable.lighter,
				R.drawable.trippy3, R.drawable.trippy4, R.drawable.trippy5};
		pictures = new Bitmap[ids.length];
		for (int i = 0; i < ids.length; i++)
			pictures[i] = BitmapFactory.decodeResource(res, ids[i]);
		// settings[4] is always "landscape" or "portrait", so orient starts as 1 or 0.
		orient = settings[4].equals("landscape") ? 1 : 0;
		mGameView.setOrient(orient);
		initd = true;
	}

	/**
	 * Only mode 4 starts the camera, sensor and audio source; every other mode drops the audio
	 * source. The camera stays open after the show and is released only by closeCamera.
	 */
	public synchronized void setState(int mode) {
		if (mode == 4) {
			if (settings[2].equals("true"))
				mCamera = new strobeCamera(mContext);
			registerSensor();
			if (settings[1].equals("reflect")) {
				mVisualizer = new ReflectVisualizer(this);
			} else {
				mRecorder = new recorderThread(this);
				mRecorder.start();
			}
		} else {
			if (mRecorder != null)
				mRecorder.recording = false;
			if (mVisualizer != null)
				mVisualizer.stop();
			mRecorder = null;
			mVisualizer = null;
		}
		mMode = mode;
	}

	public void pause() {
		mPaused = true;
	}

	public void unpause() {
		mPaused = false;
		if (mMode == 4)
			registerSensor();
	}

	public synchronized void closeCamera() {
		if (mCamera != null) {
			mCamera.quit();
			mCamera = null;
		}
	}

	private SensorManager sensorManager() {
		return (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
	}

	private void registerSensor() {
		SensorManager sm = sensorManager();
		sm.registerListener(mSensorListener,
				sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void unregisterSensor() {
		sensorManager().unregisterListener(mSensorListener);
	}

	public void run() {
		while (mRun) {
			if (!mPaused) {
				synchronized (this) {
					Canvas c = mSurfaceHolder.lockCanvas();
					// lockCanvas can give null while the surface is not ready, and then that frame
					// is skipped.
					if (c != null) {
						try {
							doDraw(c);
						} finally {
							mSurfaceHolder.unlockCanvasAndPost(c);
						}
					}
				}
			}
			// The sleep is outside the lock, so touches and setState can take it between frames.
			try {
				sleep(30);
			} catch (InterruptedException e) {
			}
		}
	}

	private void doDraw(Canvas c) {
		if (mMode == 4) {
			drawShow(c);
			return;
		}
		// The tiles start at 0 and step by the tile size, so the last row and column may run past
		// the edge.
		for (int x = 0; x < mCanvasWidth; x += bgtile.getWidth())
			for (int y = 0; y < mCanvasHeight; y += bgtile.getHeight())
				c.drawBitmap(bgtile, x, y, null);
		if (mMode == 2) {
			c.drawBitmap(logo, (mCanvasWidth - logo.getWidth()) / 2, 0, null);
			drawButton(c, 0, "Start");
			drawButton(c, 1, "Settings");
		} else if (mMode == 5) {
			drawButton(c, 0, settings[1].equals("reflect") ? "Sound: phone" : "Sound: microphone");
			drawButton(c, 1, settings[2].equals("true") ? "Flash: on" : "Flash: off");
			drawButton(c, 2, "Screen: " + settings[4]);
		}
	}

	private void drawShow(Canvas c) {
		int picture = Integer.parseInt(settings[3]);
		// The hue wraps at 360, so af 400 gives hue 40.
		c.drawColor(peaked ? Color.HSVToColor(new float[] {af % 360, 1, 1}) : Color.BLACK);
		if (mCamera != null && mCamera.hasFlash()) {
			// Picture index 2 keeps the LED lit steadily; the other pictures make it follow
			// peaked.
			if (picture == 2)
				mCamera.torch();
			else
				mCamera.strobe(peaked);
		}
		Bitmap b = pictures[picture];
		float scale = base ? 2 : 1;
		base = false;
		c.save();
		// Translating first makes the rotation and scaling turn about the screen centre. A tilt of
		// 5 turns the picture by -45 degrees.
		c.translate(mCanvasWidth / 2f, mCanvasHeight / 2f);
		c.rotate(-9 * tilt);
		c.scale(scale, scale);
		c.drawBitmap(b, -b.getWidth() / 2f, -b.getHeight() / 2f, null);
		c.restore();
		c.drawBitmap(previous, 0, mCanvasHeight - previous.getHeight(), null);
		c.drawBitmap(next, mCanvasWidth - next.getWidth(), mCanvasHeight - next.getHeight(), null);
	}

	private int buttonTop(int i) {
		// With a height of 480 and a 48-pixel button, the tops are 160, 256 and 352, leaving one
		// button height between buttons.
		return mCanvasHeight / 3 + i * 2 * button.getHeight();
	}

	private void drawButton(Canvas c, int i, String label) {
		int left = (mCanvasWidth - button.getWidth()) / 2;
		c.drawBitmap(button, left, buttonTop(i), null);
		// Subtracting half of ascent plus descent moves the baseline so the text is centred
		// vertically on the button.
		c.drawText(label, left + button.getWidth() / 2f, buttonTop(i) + button.getHeight() / 2f
				- (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}

	private boolean onButton(int i, float x, float y) {
		int left = (mCanvasWidth - button.getWidth()) / 2;
		// The left and top edges count as inside and the right and bottom edges do not, so a point
		// on the shared edges of two areas hits only one.
		return x >= left && x < left + button.getWidth() && y >= buttonTop(i)
				&& y < buttonTop(i) + button.getHeight();
	}

	public boolean doTouchEvent(MotionEvent event) {
		// Before doStart no touch is handled, and any action other than a press is ignored.
		if (!initd || event.getAction() != MotionEvent.ACTION_DOWN)
			return false;
		float x = event.getX(), y = event.getY();
		synchronized (this) {
			if (mMode == 2) {
				if (onButton(0, x, y))
					setState(4);
				else if (onButton(1, x, y))
					mMode = 5;
			} else if (mMode == 4 && y >= mCanvasHeight - next.getHeight()
					&& (x < previous.getWidth() || x >= mCanvasWidth - next.getWidth())) {
				// Stepping by length - 1 is the same as -1 modulo length: with 6 pictures,
				// previous from 0 gives (0 + 5) % 6 = 5, and next from 5 gives 0.
				int step = x < previous.getWidth() ? pictures.length - 1 : 1;
				settings[3] = String.valueOf((Integer.parseInt(settings[3]) + step) % pictures.length);
				mSaveSet.saveSettings(settings);
			} else if (mMode == 5) {
				if (onButton(0, x, y))
					settings[1] = settings[1].equals("reflect") ? "standard" : "reflect";
				else if (onButton(1, x, y))
					settings[2] = settings[2].equals("true") ? "false" : "true";
				else if (onButton(2, x, y)) {
					orient = 1 - orient;
					settings[4] = orient == 1 ? "landscape" : "portrait";
					mGameView.setOrient(orient);
				} else
					return true;
				mSaveSet.saveSettings(settings);
			}
		}
		// Every press after doStart reports true, even one that hits nothing in modes 2 and 4.
		return true;
	}
}
