/* Stand-in for the probe appliance's file helpers. */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileUtil {

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static void copyFile(String source, String dest) throws IOException {
		Files.copy(Paths.get(source), Paths.get(dest), StandardCopyOption.REPLACE_EXISTING);
	}

	public static void copy(String source, String dest) throws IOException {
		copyFile(source, dest);
	}
}
