/* Stand-in for the probe appliance: what tests a probe's settings. */
import com.cs.core.probe.conf.ProbeConfig;

import org.apache.click.Context;

public interface ConfigTestable {
	boolean test(ProbeConfig config, StringBuilder message, Context context);
}
