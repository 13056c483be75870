/* Stand-in for the probe appliance: the categories of its log. */
public enum LogCategory {
	PROBE, PERF
}
