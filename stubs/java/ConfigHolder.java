/* Stand-in for the probe appliance: its settings (CustomerName and the others), from the same file as AppProperties. */
import com.cs.core.AppProperties;

import java.util.Properties;

public class ConfigHolder {

	public static Properties getConfig() {
		return AppProperties.load();
	}
}
