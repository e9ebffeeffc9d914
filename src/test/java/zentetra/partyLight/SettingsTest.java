/*
 * Checks the settings screen and saveSet. Each toggle must change the stored value and the
 * button's look, and the screen toggle must also turn the activity's requested orientation. Stored
 * settings must decide the next show, choosing the sound source and whether a camera is opened.
 * Reading a short settings file must fill the missing fields with defaults.
 */
package zentetra.partyLight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static zentetra.partyLight.Screen.*;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.OutputStreamWriter;
import java.io.Writer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * pixel waits for a whole new frame. The lock then keeps the next frame from drawing while the
	 * 200 by 48 region of button i is copied.
	 */
	static Bitmap button(int i) throws InterruptedException {
		pixel(0, 0);
		synchronized (thread()) {
			return Bitmap.createBitmap(RunPartyLight.screen, 60, 156 + 96 * i, 200, 48);
		}
	}

	@Test
	public void togglesAreSavedShownAndTurnTheScreen() throws Exception {
		Activity activity = RunPartyLight.launch().get();
		touch(activity, 160, 276);
		// Each value is the opposite of its default, because the test starts from a fresh store.
		String[] toggled = {"reflect", "false", "landscape"};
		int[] slot = {1, 2, 4};
		for (int i = 0; i < 3; i++) {
			Bitmap before = button(i);
			// 180 + 96 * i is the vertical centre of button i.
			touch(activity, 160, 180 + 96 * i);
			assertEquals(toggled[i], settings().getSettings()[slot[i]]);
			assertFalse(before.sameAs(button(i)));
		}
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// A second press on the screen button turns the orientation back to portrait.
		touch(activity, 160, 372);
		assertEquals("portrait", settings().getSettings()[4]);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		back(activity);
		assertEquals(LOGO, pixel(160, 30));
	}

	@Test
	public void savedSettingsDriveTheNextStart() throws Exception {
		// "reflect" makes setState build the visualizer, and "false" keeps it from opening the
		// camera.
		settings().saveSettings(new String[] {"noSettings", "reflect", "false", "0", "landscape"});
		Activity activity = RunPartyLight.launch().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		touch(activity, 160, 180);
		assertNull(ReflectionHelpers.getField(thread(), "mCamera"));
		ReflectVisualizer reflect = ReflectionHelpers.getField(thread(), "mVisualizer");
		ShadowVisualizer visualizer = Shadow.extract(reflect.mVisualizer);
		final int[] amplitude = {1};
		visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
			public int getWaveForm(byte[] wave) {
				for (int i = 0; i < wave.length; i++)
					wave[i] = (byte) (128 + (i % 4 < 2 ? amplitude[0] : -amplitude[0]));
				return 0;
			}
		});
		// Two quiet captures are followed by a loud one, and the test expects that loud capture to
		// colour the screen.
		for (int a : new int[] {1, 1, 100}) {
			amplitude[0] = a;
			visualizer.triggerDataCapture();
		}
		// The expected colour is computed from the live af, the same way drawShow does it.
		assertEquals(Color.HSVToColor(new float[] {thread().af % 360, 1, 1}), pixel(5, 5));
		amplitude[0] = 1;
		visualizer.triggerDataCapture();
		assertEquals(Color.BLACK, pixel(5, 5));
		back(activity);
	}

	@Test
	public void saveSetDefaultsPadsAndReadsBack() throws Exception {
		assertArrayEquals(new String[] {"noSettings", "standard", "true", "0", "portrait"},
				settings().getSettings());
		// The file holds only the first two fields; the assertion that follows expects the three
		// missing ones to take their defaults.
		try (Writer out = new OutputStreamWriter(RuntimeEnvironment.getApplication()
				.openFileOutput("partyLightSettings", Context.MODE_PRIVATE))) {
			out.write("mark&reflect~");
		}
		assertArrayEquals(new String[] {"mark", "reflect", "true", "0", "portrait"},
				settings().getSettings());
		String[] saved = {"mark", "standard", "false", "4", "landscape"};
		settings().saveSettings(saved);
		assertArrayEquals(saved, settings().getSettings());
	}
}
