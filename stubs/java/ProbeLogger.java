/* Stand-in for the probe appliance's logger: prints to standard output. A key such as "PRBLI_[%S]_..." is the format of its arguments. */
public class ProbeLogger {

	public static void log(String key, Object... args) {
		System.out.println(String.format(key, args));
	}

	public static void log(LogCategory category, LogLevel level, String format, Object... args) {
		System.out.println(category + " " + level + " " + String.format(format, args));
	}

	public static void info(String message) {
		log(LogCategory.PROBE, LogLevel.INFO, "%s", message);
	}

	public static void error(String message) {
		log(LogCategory.PROBE, LogLevel.ERROR, "%s", message);
	}

	public static void trace(Throwable e, String format, Object... args) {
		log(LogCategory.PROBE, LogLevel.ERROR, "%s %s", String.format(format, args), e);
	}
}
