/*
 * Checks the light show against a microphone fed through a queue, an accelerometer event and an
 * LED whose last flash mode LedCamera records. Each test starts the show through the Start button,
 * and the queue lets the test decide exactly which tone each microphone read gets. Pixels are read
 * around the screen centre, at (160, 235), to see the colour, size and rotation of the picture.
 */
package zentetra.partyLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zentetra.partyLight.Screen.*;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShowTest {

	static final int FLARE = 0xffff3030, TRIPPY5 = 0xff60ff60;
	/* Each read of the microphone takes one tone from here, waiting for it as a phone waits for sound. */
	static final SynchronousQueue<short[]> microphone = new SynchronousQueue<short[]>();

	@Before
	public void feedTheMicrophone() {
		// Each read waits up to 2 seconds for a tone. When none comes, the buffer is left as it
		// was, but the read still reports a full buffer, so the recorder never stalls for good.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				try {
					short[] tone = microphone.poll(2, TimeUnit.SECONDS);
					// A tone shorter than the buffer repeats from its start until the buffer is
					// full.
					for (int i = 0; tone != null && i < size; i++)
						data[offset + i] = tone[i % tone.length];
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
	}

	@After
	public void stopTheShow() throws Exception {
		// The recorder is fetched before setState(2) sets the field to null. Silent tones are then
		// offered until it exits, since it may be blocked in a read.
		recorderThread recorder = ReflectionHelpers.getField(thread(), "mRecorder");
		thread().setState(2);
		while (recorder != null && recorder.isAlive())
			microphone.offer(tone(0, 2), 10, TimeUnit.MILLISECONDS);
	}

	/* A square wave: a low tone with a long period, a high one with a short one. */
	static short[] tone(int amplitude, int period) {
		short[] tone = new short[period];
		for (int i = 0; i < period; i++)
			tone[i] = (short) (i < period / 2 ? amplitude : -amplitude);
		return tone;
	}

	static Activity startShow(ActivityController<partyLightActivity> controller) throws Exception {
		touch(controller.get(), 160, 180);
		for (int i = 0; i < 6; i++)
			microphone.put(tone(100, 4));
		return controller.get();
	}

	static ShadowSensorManager sensors(Activity activity) {
		return shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
	}

	@Test
	public void beatsColourTheScreenAndLightTheLed() throws Exception {
		startShow(RunPartyLight.launch());
		// The test expects a loud tone with a short period to set peaked, giving a coloured screen
		// and a lit LED.
		microphone.put(tone(20000, 4));
		assertEquals(Color.HSVToColor(new float[] {thread().af % 360, 1, 1}), pixel(5, 5));
		assertEquals("torch", LedCamera.flashMode);
		microphone.put(tone(100, 4));
		assertEquals(Color.BLACK, pixel(5, 5));
		assertEquals("off", LedCamera.flashMode);
	}

	@Test
	public void lowToneDoublesThePictureForOneFrame() throws Exception {
		startShow(RunPartyLight.launch());
		// 120 pixels below the centre lies outside the picture at normal size.
		assertEquals(Color.BLACK, pixel(160, 235 + 120));
		// Holding the lock stops any frame from drawing and clearing base between the tone and the
		// check.
		synchronized (thread()) {
			microphone.put(tone(100, 80));
			Thread.sleep(50);
			assertTrue(thread().base);
		}
		// This waits until drawShow has cleared base, that is, until one doubled frame has been
		// drawn.
		while (thread().base)
			Thread.sleep(1);
		synchronized (thread()) {
			assertEquals(FLARE, RunPartyLight.screen.getPixel(160, 235 + 120));
		}
		assertEquals(Color.BLACK, pixel(160, 235 + 120));
		// The test expects a tone with a short period to leave base unset.
		microphone.put(tone(100, 4));
		Thread.sleep(50);
		assertFalse(thread().base);
	}

	@Test
	public void tiltTurnsThePicture() throws Exception {
		Activity activity = startShow(RunPartyLight.launch());
		// Before any tilt, the point (75, 70) from the centre lies on the picture.
		assertEquals(FLARE, pixel(160 + 75, 235 + 70));
		Sensor accelerometer = ((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE))
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensors(activity).sendSensorEventToListeners(SensorEventBuilder
				.newBuilder(accelerometer, new float[] {5, 0, 0}).build());
		// A tilt of 5 turns the picture by -45 degrees, so the first point falls off it and a
		// point 105 below the centre comes on.
		assertEquals(Color.BLACK, pixel(160 + 75, 235 + 70));
		assertEquals(FLARE, pixel(160, 235 + 105));
	}

	@Test
	public void nextAndPreviousWrapAndAreSaved() throws Exception {
		Activity activity = startShow(RunPartyLight.launch());
		// (10, 460) hits the previous arrow, so the picture wraps from 0 to 5.
		touch(activity, 10, 460);
		assertEquals("5", settings().getSettings()[3]);
		assertEquals(TRIPPY5, pixel(160, 235));
		// Three presses on next step the picture from 5 to 0, 1 and then 2.
		touch(activity, 310, 460);
		touch(activity, 310, 460);
		touch(activity, 310, 460);
		assertEquals("2", settings().getSettings()[3]);
		pixel(5, 5);
		// Picture 2 keeps the LED on with torch.
		assertEquals("torch", LedCamera.flashMode);
	}

	@Test
	public void cameraInUseHasNoFlash() throws Exception {
		Activity activity = RunPartyLight.launch().get();
		// inUse makes Camera.open throw, and it is cleared right after so that other code can open
		// the camera.
		LedCamera.inUse = true;
		strobeCamera camera = new strobeCamera(activity);
		LedCamera.inUse = false;
		assertFalse(camera.hasFlash());
		assertFalse(camera.cameraInit);
	}

	@Test
	public void backClosesTheShow() throws Exception {
		ActivityController<partyLightActivity> controller = RunPartyLight.launch();
		Activity activity = startShow(controller);
		controller.pause();
		// The test expects pausing to unregister the accelerometer listener and resuming to
		// register it again.
		assertTrue(sensors(activity).getListeners().isEmpty());
		controller.resume();
		assertFalse(sensors(activity).getListeners().isEmpty());
		recorderThread recorder = ReflectionHelpers.getField(thread(), "mRecorder");
		back(activity);
		assertNull(strobeCamera.flash);
		assertEquals("off", LedCamera.flashMode);
		assertTrue(sensors(activity).getListeners().isEmpty());
		// One more tone lets the recorder finish a read that may still be blocked.
		microphone.offer(tone(100, 4), 1, TimeUnit.SECONDS);
		recorder.join(1000);
		assertFalse(recorder.isAlive());
		assertEquals(LOGO, pixel(160, 30));
	}
}
