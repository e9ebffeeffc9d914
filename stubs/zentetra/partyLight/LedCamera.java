package zentetra.partyLight;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/*
 * Device stand-in: the camera's LED under Robolectric. ShadowCamera hands every caller one shared
 * Parameters object, so strobeCamera's flashOn and flashOff would be the same; this shadow hands
 * out a copy each time and notes the flash mode that was set last: "torch" is lit, "off" dark.
 * A test may set inUse: the camera is held elsewhere, and open() fails as a phone's does.
 */
@Implements(Camera.class)
public class LedCamera extends ShadowCamera {

	public static volatile String flashMode;
	public static volatile boolean inUse;

	@Implementation
	protected static Camera open() {
		if (inUse)
			throw new RuntimeException("Fail to connect to camera service");
		return ShadowCamera.open();
	}

	@Implementation
	protected Camera.Parameters getParameters() {
		Camera.Parameters p = ReflectionHelpers.callConstructor(Camera.Parameters.class,
				ClassParameter.from(Camera.class, null));
		p.unflatten(super.getParameters().flatten());
		return p;
	}

	@Implementation
	protected void setParameters(Camera.Parameters p) {
		flashMode = p.get("flash-mode");
		super.setParameters(p);
	}
}
