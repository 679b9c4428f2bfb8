/*
 * Holds one delayed report task for each of three toggles: Bluetooth, Wi-Fi and volume. Each task
 * probes the toggle some time after a change and reports whether the intended state was reached.
 */
package com.syvabex.lockscreen.controlpanel;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.toggle.ToggleCommand;

public class ToolUsageReporter {
	abstract class ReportTask implements Runnable {
		boolean enabled;
		
		void schedule(boolean enabled) {
			this.enabled = enabled;
			
			// Removing a pending run first means that, within 2000 ms, only the last request is
			// checked, with the last enabled value.
			LockerApp.removeCallbacks(this);
			LockerApp.postDelayed(this, 2000);
		}
		
		abstract void report(boolean intend, boolean state);
		
		abstract ToggleCommand createProbe();

		// after the delay, report whether the toggle reached the intended state
		@Override
		public void run() {
			
			ToggleCommand cmd = createProbe();
			// Success means the probe's state equals the requested one. A fresh probe is created
			// for each run and released afterwards.
			report(enabled, enabled == cmd.isEnabled());
			cmd.release();
		}
	}
	
	public ReportTask bluetoothReport;
	public ReportTask wifiReport;
	public ReportTask volumeReport;
	
	public ToolUsageReporter() {
		bluetoothReport = new BluetoothReportTask(this);
		wifiReport = new WifiReportTask(this);
		volumeReport = new VolumeReportTask(this);
	}
}
