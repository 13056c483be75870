/*
 * Stand-in for the probe appliance's controller. isWithinRunTime is the licence's run-time check: no licence
 * is held here, so it always answers that the run-time is over.
 */
package com.cs.probe;

import com.cs.core.probe.conf.ProbeConfig;

public class ProbeController {
	private static final ProbeController instance = new ProbeController();

	public static ProbeController getInstance() {
		return instance;
	}

	public boolean isWithinRunTime(ProbeConfig config) {
		return false;
	}

	public boolean isWithinRuntime(ProbeConfig config) {
		return isWithinRunTime(config);
	}
}
