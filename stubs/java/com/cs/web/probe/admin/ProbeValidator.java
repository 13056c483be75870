/*
 * Stand-in for the probe appliance: a wizard validator. Its thread runs process() and leaves the status and
 * the message for the page.
 */
package com.cs.web.probe.admin;

import com.cs.core.AppProperties;
import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardRepetitiveStepData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public abstract class ProbeValidator extends Thread {
	protected WizardData wizardData;
	protected String message = "";
	protected ValidatorStatusEnum status;
	private String type;
	private String[] keyFields;

	public ProbeValidator(WizardData wizardData, List<WizardRepetitiveStepData> dataList, int maxInstancesAllowed, String type, String[] keyFields) {
		this.wizardData = wizardData;
		this.type = type;
		this.keyFields = keyFields;
	}

	protected abstract void process(WizardRepetitiveStepData repetitiveStepData) throws InterruptedException;

	protected abstract void process() throws InterruptedException;

	public void run() {
		try {
			process();
			if (status == null) {
				status = ValidatorStatusEnum.Succeeded;
			}
		} catch (InterruptedException e) {
			status = ValidatorStatusEnum.Failed;
		}
	}

	protected String getFieldValue(String name) {
		return wizardData.getFieldValue(name, "");
	}

	/* True when a saved probe of the same type holds the same values in all the key fields. */
	public boolean hasProbeWithSameConfiguration() {
		File[] savedProbes = new File(AppProperties.get("ProbeConfigFolder")).listFiles((folder, name) -> name.startsWith(type + "_") && name.endsWith(".properties"));
		for (File savedProbe : savedProbes == null ? new File[0] : savedProbes) {
			Properties probe = new Properties();
			try (InputStream input = new FileInputStream(savedProbe)) {
				probe.load(input);
			} catch (IOException e) {
				continue;
			}
			if (Arrays.stream(keyFields).allMatch(key -> getFieldValue(key).equals(probe.getProperty(key)))) {
				return true;
			}
		}
		return false;
	}

	public ValidatorStatusEnum getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
