/* Stand-in for the probe appliance: the add-probe wizard's field values and its running validator. */
package com.cs.core.web.wizard.data;

import com.cs.web.probe.admin.ProbeValidator;

import java.util.HashMap;
import java.util.Map;

public class WizardData {
	private Map<String, String> fields = new HashMap<>();
	private ProbeValidator validator;

	public String getFieldValue(String name, String defaultValue) {
		return fields.getOrDefault(name, defaultValue);
	}

	public void addFieldData(String name, String value) {
		fields.put(name, value);
	}

	public ProbeValidator getValidator() {
		return validator;
	}

	public void setValidator(ProbeValidator validator) {
		this.validator = validator;
	}
}
