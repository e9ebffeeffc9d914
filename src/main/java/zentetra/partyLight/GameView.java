/*
 * Surface view that creates one shared GameThread the first time its surface appears and hands the
 * new holder to that same thread on later surface creations. The thread is static, so it outlives
 * any single GameView instance. Size changes, focus gains and touch events are forwarded to it,
 * and orientation requests go back to the activity through the static pla reference set by setPLA.
 */
package zentetra.partyLight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/*
 * GameView owns the GameThread that draws on its surface and receives its touch events.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback {
	
	private Context mContext;
	public static partyLightActivity pla;
	private static GameThread thread;
	private static boolean handled;
	private FrameLayout layout;
	public int curOrient;
	
	public GameView(Context context1, AttributeSet attr) {
		super(context1, attr);
		mContext = context1;
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);
	}
	
	public void setPLA(partyLightActivity pl) {
		pla = pl;
	}
	
	public GameThread getThread() {
		return thread;
	}
	
	public boolean onTouchEvent(MotionEvent ev) {
		handled = false;
		try {
			// Any exception from the thread's touch handling is swallowed, and the event is then
			// reported as unhandled.
			if(thread != null) handled = thread.doTouchEvent(ev);
		} catch(Exception e) { }
		return handled;
	}
	
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if(hasWindowFocus && thread != null) {
			thread.unpause();
		}
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if(thread != null) thread.setSurfaceSize(width, height);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if(thread == null) {
			thread = new GameThread(this, holder, mContext);
			// grabThread reads the thread back through getThread, so it must be assigned above
			// before this call; the thread is configured before it starts running.
			partyLightActivity.grabThread();
			thread.setRunning(true);
			thread.start();
		} else {
			thread.setHolder(this, holder, mContext);
		}
		thread.unpause();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if(thread != null) thread.pause(); // pause game when Surface is destroyed
	}
	
	public void setOrient(int orient) {
		// pla must have been set through setPLA first, otherwise this throws NullPointerException.
		pla.setOrient(orient);
	}
}
