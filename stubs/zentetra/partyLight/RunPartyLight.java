package zentetra.partyLight;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/*
 * The start. Robolectric is the host here and this class does only the host's part: it launches
 * partyLightActivity, gives its GameView a surface that draws into a bitmap, lets the thread draw
 * about a second and writes the screen to target/partyLight.png. The device stand-ins of stubs/
 * (LedCamera, CaptureVisualizer) are set for every run in src/test/resources/robolectric.properties,
 * and the phone's accelerometer is added here.
 */
@RunWith(RobolectricTestRunner.class)
public class RunPartyLight {

	static Bitmap screen;

	static ActivityController<partyLightActivity> launch() {
		GameThread old = ReflectionHelpers.getStaticField(GameView.class, "thread");
		if (old != null) {
			old.setRunning(false);
			old.setState(2);
		}
		ReflectionHelpers.setStaticField(GameView.class, "thread", null);
		ReflectionHelpers.setStaticField(partyLightActivity.class, "mGameThread", null);
		ReflectionHelpers.setStaticField(partyLightActivity.class, "mGameView", null);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<partyLightActivity> controller = Robolectric
				.buildActivity(partyLightActivity.class).setup();
		GameView view = (GameView) controller.get().findViewById(R.id.game);
		screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(screen);
			}
		};
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, PixelFormat.RGBA_8888, screen.getWidth(), screen.getHeight());
		return controller;
	}

	@Test
	public void run() throws Exception {
		launch();
		Thread.sleep(1000);
		try (FileOutputStream out = new FileOutputStream("target/partyLight.png")) {
			synchronized (partyLightActivity.mGameThread) {
				screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
