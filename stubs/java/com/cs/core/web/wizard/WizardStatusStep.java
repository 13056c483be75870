/* Stand-in for the probe appliance: a step of the add-probe wizard, with its form and its messages. */
package com.cs.core.web.wizard;

import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardStepDef;

import java.util.ArrayList;
import java.util.List;

import org.apache.click.control.Form;

public class WizardStatusStep {
	protected WizardData wizardData;
	protected Form form = new Form("form");
	private List<String> messages = new ArrayList<>();

	public WizardStatusStep(WizardPage page, WizardStepDef wizardStepDef, WizardData wizardData) {
		this.wizardData = wizardData;
	}

	public void onInit() {
	}

	protected boolean onNext() {
		return true;
	}

	protected boolean canShowOnPreviousClick() {
		return true;
	}

	public void addMessage(String message) {
		messages.add(message);
	}

	public List<String> getMessages() {
		return messages;
	}

	public Form getForm() {
		return form;
	}
}
