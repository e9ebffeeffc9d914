/*
 * Checks the rating prompt through real activity launches, reading back the latest dialog after
 * each launch. Within a test the preferences persist, so the launch count builds up from one
 * launch to the next.
 */
package zentetra.partyLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	private AlertDialog launch() {
		Robolectric.buildActivity(partyLightActivity.class).setup();
		// The latest dialog is the last one shown in this test, so a launch that shows none
		// returns the previous dialog. That is why assertSame proves that no new dialog appeared.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs the work queued by the click, so any started activity is
		// recorded.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void thirdLaunchAsksAndRateOpensTheStore() {
		launch();
		// The second launch shows nothing, and because no dialog has been shown yet the result is
		// null.
		assertNull(launch());
		AlertDialog dialog = launch();
		assertEquals("Rate Party Light", shadowOf(dialog).getTitle().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=zentetra.partyLight", store.getDataString());
		assertSame(dialog, launch());
	}

	@Test
	public void laterAsksAgainAndNoThanksStopsForGood() {
		launch();
		launch();
		AlertDialog third = launch();
		click(third, AlertDialog.BUTTON_NEUTRAL);
		AlertDialog fourth = launch();
		assertNotSame(third, fourth);
		click(fourth, AlertDialog.BUTTON_NEGATIVE);
		// After No, thanks, no later launch shows a new dialog.
		assertSame(fourth, launch());
		assertSame(fourth, launch());
	}
}
