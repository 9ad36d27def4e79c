// Stand-in for FMOD's Java audio device, which is not in the sources: no sound is played.
package org.fmod;

import android.util.Log;

public class FMODAudioDevice {
	public void start() {
		Log.i("FMODAudioDevice", "start");
	}

	public void stop() {
		Log.i("FMODAudioDevice", "stop");
	}
}
