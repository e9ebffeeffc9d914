/*
 * Drives the menu through real launches and touches, then checks the result both in mMode and in
 * pixels read from the drawn frame. The pixels chosen fall on the tiles, the logo and the two
 * buttons.
 */
package zentetra.partyLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zentetra.partyLight.Screen.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void launchDrawsTheMenu() throws Exception {
		RunPartyLight.launch();
		assertEquals(2, thread().mMode);
		// The bottom-left corner lies far from the logo and the buttons, so only the tiles are
		// drawn there.
		assertEquals(TILE, pixel(5, 465));
		assertEquals(LOGO, pixel(160, 30));
		assertEquals(BUTTON, pixel(62, 158));
		assertEquals(BUTTON, pixel(62, 254));
		boolean label = false;
		// Row 180 crosses the Start button, and a white pixel there can come only from its label.
		for (int x = 60; x < 260; x++)
			label |= RunPartyLight.screen.getPixel(x, 180) == 0xffffffff;
		assertTrue(label);
	}

	@Test
	public void startAndSettingsButtons() throws Exception {
		Activity activity = RunPartyLight.launch().get();
		// A press at y 276 lands on the second button, Settings; a press at y 180 lands on the
		// first, Start.
		touch(activity, 160, 276);
		assertEquals(5, thread().mMode);
		back(activity);
		touch(activity, 160, 180);
		assertEquals(4, thread().mMode);
		back(activity);
		assertEquals(2, thread().mMode);
	}

	@Test
	public void backInTheMenuFinishes() {
		Activity activity = RunPartyLight.launch().get();
		back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseStopsDrawingAndResumeDrawsAgain() throws Exception {
		ActivityController<partyLightActivity> controller = RunPartyLight.launch();
		controller.pause();
		// The sleep lets any frame already being drawn finish before the erase, so a pixel still
		// at 0 later shows that nothing was drawn while paused.
		Thread.sleep(100);
		RunPartyLight.screen.eraseColor(0);
		assertEquals(0, pixel(5, 465));
		controller.resume();
		assertEquals(TILE, pixel(5, 465));
	}
}
