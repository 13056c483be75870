/*
 * Stand-in for the probe appliance: the context of one probe's run. getPerfConfigVal reads the probe's saved
 * settings, then the appliance settings, then the default.
 */
import com.cs.core.AppProperties;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ProbeContext {
	private Properties probeSettings;

	public ProbeContext(Properties probeSettings) {
		this.probeSettings = probeSettings;
	}

	public String getPerfConfigVal(String key, String defaultValue) {
		String value = probeSettings.getProperty(key);
		if (value == null) {
			value = AppProperties.get(key);
		}
		return value != null ? value : defaultValue;
	}

	public static String getTime(TimeZone timeZone) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		format.setTimeZone(timeZone);
		return format.format(new Date());
	}

	public static String getStackTrace(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/* Zips the files of the folder, and those of its subfolders when recursive, named relative to it. */
	public static void zipDirectory(String zipFile, String folder, boolean recursive) throws IOException {
		Path root = Paths.get(folder);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
				Stream<Path> paths = recursive ? Files.walk(root) : Files.list(root)) {
			for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
				zip.putNextEntry(new ZipEntry(root.relativize(path).toString()));
				Files.copy(path, zip);
				zip.closeEntry();
			}
		}
	}
}
