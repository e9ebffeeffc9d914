/*
 * Uses the camera flash as a light: the constructor opens the camera, attaches the activity's
 * hidden preview surface, builds off and torch parameter sets, starts the preview and leaves the
 * torch on. The torch and strobe methods switch between those saved sets, and quit releases the
 * camera. The camera and parameters are static, so every instance shares them.
 */
package zentetra.partyLight;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class strobeCamera {

	public static Camera flash;
	private static Camera.Parameters flashOff, flashOn;
	private static boolean flashable;
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	public boolean cameraInit;
	
	public strobeCamera(Context con) {
		flashable = true;
		Activity activity = (Activity) con;
		try {
			surfaceView = (SurfaceView) activity.findViewById(R.id.hiddenSurfaceView);
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				flash = Camera.open();
				flash.setPreviewDisplay(surfaceHolder);
				flashOn = flash.getParameters();
				flashOff = flash.getParameters();
				flashOn.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				flashOn.set("flash-mode", "torch");
				flashOff.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				// Flash is set off before the preview starts and switched to torch only after it,
				// so the light comes on once preview runs.
				flash.setParameters(flashOff);
				flash.startPreview();
				flash.setParameters(flashOn);
				cameraInit = true;
	
		} catch (Exception e) { flashable = false; }
	}

    public void torch(){
    	turnOn();
    }
    
    public boolean hasFlash(){
    	return flashable;
    }
	
	public void strobe(boolean onOff) {
        //turn on or off, never both
        if(onOff) {
                turnOn();
        } else {
                turnOff();
        }   
}
	
	public void quit() {
		try{
			turnOff();
		} catch (Exception e){}
		if (flash != null){
			try {
				turnOff();
				flash.stopPreview();
			} catch (Exception e){}
			// Release runs even if stopping the preview failed, and clearing the shared field
			// makes later on/off calls do nothing.
			flash.release();
			flash = null;	
		}

	
}
	//below are private methods 

	private void turnOn() {
	        if(flash != null) {
	        	try {
	                flash.setParameters(flashOn);
	        	} catch (Exception e){}
	        }
	}

	private void turnOff() {
	        if(flash != null) {
	        	try {
	                flash.setParameters(flashOff);
	        	} catch (Exception e){}
	        }
	}
}
