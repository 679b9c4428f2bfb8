/*
 * Checks Bluetooth once a scheduled ReportTask fires. It sends one of four "cpc" events, chosen by
 * the intended state and by whether the probe found that state.
 */
package com.syvabex.lockscreen.controlpanel;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.toggle.BluetoothCommand;
import com.syvabex.lockscreen.toggle.ToggleCommand;

class BluetoothReportTask extends ToolUsageReporter.ReportTask {
	BluetoothReportTask(ToolUsageReporter reporter) {
		// ReportTask is an inner class of ToolUsageReporter, so it is built with reporter.super()
		// on this enclosing instance.
		reporter.super();
		this.reporter = reporter;
	}
	
	final ToolUsageReporter reporter;
	
	@Override
	ToggleCommand createProbe() {
		return new BluetoothCommand(LockerApp.appContext);
	}
	
	@Override
	void report(boolean intend, boolean state) {
		
		if (intend) {
			StatsReporter.reportEventNumber("cpc", 
					state ? "cpbtoc" : "cpbtoc_f", 1);
		}
		else {
			StatsReporter.reportEventNumber("cpc", 
					state ? "cpbtcc" : "cpbtcc_f", 1);
		}
	}
}
