/* Stand-in for the probe appliance: the base of a probe's performance thread; its callbacks log what they are given. */
import com.cs.core.probe.conf.ProbeConfig;

import java.util.Date;

public class PerfTaskBase extends Thread {

	protected void setProbeFlag(String flag, boolean error, ProbeConfig config) {
		ProbeLogger.log(LogCategory.PERF, error ? LogLevel.ERROR : LogLevel.INFO, "Probe flag: %s", flag);
	}

	protected void setLastRun(Date time, ProbeConfig config) {
		ProbeLogger.log(LogCategory.PERF, LogLevel.INFO, "Last run: %s", time);
	}

	protected void setLastRun(Date time, int maxAgeSeconds, ProbeConfig config) {
		ProbeLogger.log(LogCategory.PERF, LogLevel.INFO, "Last run: %s, max age: %d seconds", time, maxAgeSeconds);
	}
}
