/* Stand-in for the probe appliance: the levels of its log. */
public enum LogLevel {
	INFO, WARN, ERROR
}
