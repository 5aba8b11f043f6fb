package com.ellaza.mapdal;

import android.location.Location;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Replays the track one line per fix, sleeping for each recorded gap. It ends at end of file, on
 * an IOException, or once mThread no longer refers to this thread.
 */
class PlaybackRunnable implements Runnable {

	@Override
	public void run() {
		// read first line
		try {
			String firstLine = MockLocationProvider.mFileReader.readLine();
			String[] firstLineInfos = null;
			if (firstLine != null)
				firstLineInfos = firstLine.split(",");
			while (MockLocationProvider.mThread == Thread.currentThread() && firstLine != null) {
				// report firstLine as Location
				try {
					Location location = MockLocationProvider.getLocation(firstLineInfos);
					if (location != null)
						MockLocationProvider.mLocationManager.setTestProviderLocation(
								MockLocationProvider.PROVIDER, location);
				} catch (NumberFormatException e) {
				}
				// skip lines identical to the current one
				String secondLine;
				// Consecutive identical lines are skipped, so a repeated fix is neither reported
				// again nor timed.
				while (true) {
					secondLine = MockLocationProvider.mFileReader.readLine();
					if (TextUtils.equals(secondLine, firstLine) == false)
						break;
				}
				if (secondLine == null)
					break;
				String[] secondLineInfos = secondLine.split(",");
				// A malformed line on either side gets no wait. It still becomes the current line,
				// and nothing is reported for it.
				if (secondLineInfos != null && secondLineInfos.length == 11) {
					// wait
					long firstTime, secondTime;
					try {
						firstTime = Long.parseLong(firstLineInfos[0]);
						secondTime = Long.parseLong(secondLineInfos[0]);
					} catch (NumberFormatException e) {
						firstTime = secondTime = 0;
					}
					// For example, timestamps 1000 and 3000 at speed 2 give a 1000 ms wait.
					// Waiting on synObject lets a notify cut the wait short.
					long timeDiff = (secondTime - firstTime) / MockLocationProvider.mPlaySpeed;
					if (timeDiff > 0) {
						synchronized (MockLocationProvider.synObject) {
							try {
								MockLocationProvider.synObject.wait(timeDiff);
							} catch (InterruptedException e) {
							}
						}
					}
				}
				// prepare for next loop
				firstLine = secondLine;
				firstLineInfos = secondLineInfos;
			} 
		} catch (IOException e) {				
		} 
	}

}
