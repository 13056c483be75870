/* Stand-in for the probe appliance's path helpers: the probe config folder is the ProbeConfigFolder setting. */
import com.cs.core.AppProperties;

import java.io.File;

public class PathUtil {

	public static File getFile(String[] parts) {
		return new File(String.join(File.separator, parts));
	}

	public static File getProbeConfigFolder() {
		File folder = new File(AppProperties.get("ProbeConfigFolder"));
		folder.mkdirs();
		return folder;
	}
}
