/*
 * Attaches an audio Visualizer to the output mix (session 0). On each waveform capture it derives
 * a rough loudness flag and a zero-crossing frequency estimate and writes them into the shared
 * GameThread's peaked, af and base fields. These fields are written from the Visualizer's
 * callback, not from the game thread. The constructor starts capture and stop releases it. Any
 * failure during setup is swallowed, so capture may simply never start.
 */
package zentetra.partyLight;

import android.media.audiofx.Visualizer;
import android.media.audiofx.Visualizer.OnDataCaptureListener;

public class ReflectVisualizer {

	Visualizer mVisualizer;
	GameThread mGameThread;
	/**
	 * Running average of per-capture mean amplitude; it is static, so all instances share it, and
	 * each constructor resets it.
	 */
	private static float peakHeight;

	public ReflectVisualizer(GameThread mGame) {
		mGameThread = mGame;
		peakHeight = 0;
		try {
			mVisualizer = new Visualizer(0);
			mVisualizer.setEnabled(false);
			// Uses the largest supported capture size; the size can only be set while capture is
			// disabled, hence the setEnabled(false) first.
			mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
			OnDataCaptureListener captureListener = new OnDataCaptureListener() {
				
				public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
						int samplingRate) {

					// waveform bytes are unsigned 8-bit, centred at 128: centre them at 0
					for (int i = 0; i < bytes.length; i++)
						bytes[i] -= 128;
					float peaks = 0;
					int numCrossing = 0;
					int numSamples = 0;
					// mod is the length rounded down to a multiple of 10, e.g. 1024 gives 1020.
					// The unrolled loop covers whole blocks and the tail loop the rest.
					int mod = (bytes.length / 10) * 10;
					int p;
					for (p = 0; p < mod - 1; p += 10) {
						peaks += Math.abs(bytes[p]) + Math.abs(bytes[p + 1])
								+ Math.abs(bytes[p + 2])
								+ Math.abs(bytes[p + 3])
								+ Math.abs(bytes[p + 4])
								+ Math.abs(bytes[p + 5])
								+ Math.abs(bytes[p + 6])
								+ Math.abs(bytes[p + 7])
								+ Math.abs(bytes[p + 8])
								+ Math.abs(bytes[p + 9]);
						// A crossing is a positive sample followed by zero or negative, or a
						// negative one followed by zero or positive. Only the nine pairs inside a
						// block are compared, not p+9 against p+10.
						if (bytes[p] > 0 && bytes[p + 1] <= 0)
							numCrossing++;
						if (bytes[p] < 0 && bytes[p + 1] >= 0)
							numCrossing++;
						if (bytes[p + 1] > 0 && bytes[p + 2] <= 0)
							numCrossing++;
						if (bytes[p + 1] < 0 && bytes[p + 2] >= 0)
							numCrossing++;
						if (bytes[p + 2] > 0 && bytes[p + 3] <= 0)
							numCrossing++;
						if (bytes[p + 2] < 0 && bytes[p + 3] >= 0)
							numCrossing++;
						if (bytes[p + 3] > 0 && bytes[p + 4] <= 0)
							numCrossing++;
						if (bytes[p + 3] < 0 && bytes[p + 4] >= 0)
							numCrossing++;
						if (bytes[p + 4] > 0 && bytes[p + 5] <= 0)
							numCrossing++;
						if (bytes[p + 4] < 0 && bytes[p + 5] >= 0)
							numCrossing++;
						if (bytes[p + 5] > 0 && bytes[p + 6] <= 0)
							numCrossing++;
						if (bytes[p + 5] < 0 && bytes[p + 6] >= 0)
							numCrossing++;
						if (bytes[p + 6] > 0 && bytes[p + 7] <= 0)
							numCrossing++;
						if (bytes[p + 6] < 0 && bytes[p + 7] >= 0)
							numCrossing++;
						if (bytes[p + 7] > 0 && bytes[p + 8] <= 0)
							numCrossing++;
						if (bytes[p + 7] < 0 && bytes[p + 8] >= 0)
							numCrossing++;
						if (bytes[p + 8] > 0 && bytes[p + 9] <= 0)
							numCrossing++;
						if (bytes[p + 8] < 0 && bytes[p + 9] >= 0)
							numCrossing++;
						numSamples += 10;
						// Every tenth block publishes a running estimate: crossings scaled as if
						// 8000 samples were one second. E.g. 5 crossings over 100 samples gives
						// 80*5 = 400.
						if (p % 100 == 0) {
							mGameThread.af = (int) ((8000f / numSamples) * numCrossing);
							// This code only ever sets base to true, never back to false.
							if (mGameThread.af < 200)
								mGameThread.base = true;
						}
					}
					for (; p < bytes.length - 1; p++) {
						peaks += Math.abs(bytes[p]);
						if (bytes[p] > 0 && bytes[p + 1] <= 0)
							numCrossing++;
						if (bytes[p] < 0 && bytes[p + 1] >= 0)
							numCrossing++;
						numSamples++;
					}
					peaks /= numSamples;
					// True when this capture's mean exceeds 95% of the running average, e.g.
					// average 20 and mean 19.5: 19.5 > 19.
					if (peaks > peakHeight * 0.95) {
						mGameThread.peaked = true;
					} else {
						mGameThread.peaked = false;
					}
					// Each step halves the weight of older captures: 20 averaged with a new 10
					// becomes 15.
					peakHeight = (peakHeight + peaks) / 2;
					mGameThread.af = (int) ((8000f / numSamples) * numCrossing);
					if (mGameThread.af < 200)
						mGameThread.base = true;
				}
				public void onFftDataCapture (Visualizer visualizer, byte[] bytes,
				        int samplingRate) { }
			};
			// Requests waveform callbacks only (no FFT) at half the maximum capture rate.
			mVisualizer.setDataCaptureListener(captureListener,Visualizer.getMaxCaptureRate() / 2, true, false);
			mVisualizer.setEnabled(true);
		} catch (Exception e) {
		}
	}
	
	public void stop() {
		// Does nothing if the Visualizer was never created; errors from disabling or releasing it
		// are ignored.
		if(mVisualizer != null) {
			try {
				mVisualizer.setEnabled(false);
				mVisualizer.release();
			} catch (Exception e) {
			}
		}
	}
}
