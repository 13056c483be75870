/* Stand-in for the probe appliance: the base of a probe's collector thread; its callbacks log what they are given. */
import com.cs.core.probe.conf.ProbeConfig;

import java.util.Date;

public abstract class ProbeThreadBase extends Thread implements ConfigTask {
	protected volatile boolean shutdownRequested = false;
	protected boolean completed = false;

	public abstract ConfigTask configure(ProbeContext context, ProbeConfig config);

	protected void sendEvent(String event, boolean error, ProbeConfig config) {
		ProbeLogger.log(LogCategory.PROBE, error ? LogLevel.ERROR : LogLevel.INFO, "Event: %s", event);
	}

	protected void recordTime(Date time, ProbeConfig config) {
		ProbeLogger.log(LogCategory.PROBE, LogLevel.INFO, "Recorded time: %s", time);
	}
}
