/*
 * Background thread that records the microphone at 8000 Hz as 16-bit mono. After each buffer read
 * it writes a zero-crossing frequency estimate and loudness flags into the shared GameThread's af,
 * base and peaked fields. It loops until recording becomes false, starting the recorder whenever
 * it is initialized but stopped, then stops and releases it. Each buffer's mean amplitude is
 * compared against the average of all reads so far, not against a two-term running average.
 */
package zentetra.partyLight;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

// Provide visualization by processing the microphone's data !!!
class recorderThread extends Thread {
	public boolean recording = true;
	private GameThread mGameThread;
	private int start, end;

	public recorderThread(GameThread gt) {
		mGameThread = gt;
	}

	public void run() {
		// 100 is the fallback when getMinBufferSize throws or returns zero or a negative error
		// code.
		int bufferSize = 100;
		try {
			bufferSize = AudioRecord.getMinBufferSize(8000,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
		} catch (Exception e) {
		}
		if (bufferSize < 1)
			bufferSize = 100;
		AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
					8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			short[] audioData = new short[bufferSize];
			// Sum of per-read mean amplitudes and the number of reads it covers; their quotient is
			// the long-run average loudness.
			long peakHeight = 0;
			int numPeaks = 0;
			while (recording) {
				if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
					if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED)
						recorder.startRecording();
					else {
						float peaks = 0;
						int numCrossing = 0;
						int numSamples = 0;
						recorder.read(audioData, 0, bufferSize);
						// Only whole blocks of 10 samples are analysed; up to 9 trailing samples
						// are neither scanned nor counted in numSamples.
						int mod = (audioData.length / 10) * 10;
						int p;
						for (p = 0; p < mod - 1; p += 10) {
							peaks += Math.abs(audioData[p])
									+ Math.abs(audioData[p + 1])
									+ Math.abs(audioData[p + 2])
									+ Math.abs(audioData[p + 3])
									+ Math.abs(audioData[p + 4])
									+ Math.abs(audioData[p + 5])
									+ Math.abs(audioData[p + 6])
									+ Math.abs(audioData[p + 7])
									+ Math.abs(audioData[p + 8])
									+ Math.abs(audioData[p + 9]);
							if (audioData[p] > 0 && audioData[p + 1] <= 0)
								numCrossing++;
							if (audioData[p] < 0 && audioData[p + 1] >= 0)
								numCrossing++;
							if (audioData[p + 1] > 0 && audioData[p + 2] <= 0)
								numCrossing++;
							if (audioData[p + 1] < 0 && audioData[p + 2] >= 0)
								numCrossing++;
							if (audioData[p + 2] > 0 && audioData[p + 3] <= 0)
								numCrossing++;
							if (audioData[p + 2] < 0 && audioData[p + 3] >= 0)
								numCrossing++;
							if (audioData[p + 3] > 0 && audioData[p + 4] <= 0)
								numCrossing++;
							if (audioData[p + 3] < 0 && audioData[p + 4] >= 0)
								numCrossing++;
							if (audioData[p + 4] > 0 && audioData[p + 5] <= 0)
								numCrossing++;
							if (audioData[p + 4] < 0 && audioData[p + 5] >= 0)
								numCrossing++;
							if (audioData[p + 5] > 0 && audioData[p + 6] <= 0)
								numCrossing++;
							if (audioData[p + 5] < 0 && audioData[p + 6] >= 0)
								numCrossing++;
							if (audioData[p + 6] > 0 && audioData[p + 7] <= 0)
								numCrossing++;
							if (audioData[p + 6] < 0 && audioData[p + 7] >= 0)
								numCrossing++;
							if (audioData[p + 7] > 0 && audioData[p + 8] <= 0)
								numCrossing++;
							if (audioData[p + 7] < 0 && audioData[p + 8] >= 0)
								numCrossing++;
							if (audioData[p + 8] > 0 && audioData[p + 9] <= 0)
								numCrossing++;
							if (audioData[p + 8] < 0 && audioData[p + 9] >= 0)
								numCrossing++;
							numSamples += 10;
						}
						// Crossings per sample times 8000 samples per second, e.g. 100 crossings
						// over 800 samples gives 10*100 = 1000. The base threshold here is 350.
						mGameThread.af = (int) ((8000f / numSamples) * numCrossing);
						if (mGameThread.af < 350) {
							mGameThread.base = true;
						}
						peaks /= numSamples;
						// Restarts the average before numPeaks can overflow int.
						if (numPeaks > Integer.MAX_VALUE - 5) {
							peakHeight = 0;
							numPeaks = 0;
						}
						peakHeight += (long) peaks;
						numPeaks++;
						// peaked needs a mean above five times the long-run average, computed with
						// integer division and already including this read. E.g. an average of 100
						// needs a mean above 500.
						if (peaks > (peakHeight / numPeaks) * 5.0f) {
							mGameThread.peaked = true;
						} else {
							mGameThread.peaked = false;
						}
					}
				}
			}
		// The recorder is stopped only if it is still recording, then released.
		if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
			recorder.stop();
		}
		recorder.release();
	}
}
