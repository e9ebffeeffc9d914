package zentetra.partyLight;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/*
 * Device stand-in: the phone's own playback under Robolectric. ShadowVisualizer gives no capture
 * size range, so ReflectVisualizer could not start; this shadow answers one as a phone does.
 */
@Implements(Visualizer.class)
public class CaptureVisualizer extends ShadowVisualizer {

	@Implementation
	protected static int[] getCaptureSizeRange() {
		return new int[] {128, 1024};
	}
}
