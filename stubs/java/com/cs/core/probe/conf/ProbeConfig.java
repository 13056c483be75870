/* Stand-in for the probe appliance: one probe's saved settings. */
package com.cs.core.probe.conf;

import java.util.Properties;

public class ProbeConfig {
	private Properties props;

	public ProbeConfig(Properties props) {
		this.props = props;
	}

	public Properties getProps() {
		return props;
	}
}
