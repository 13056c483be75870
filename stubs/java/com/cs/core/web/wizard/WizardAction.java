/* Stand-in for the probe appliance: an action of the add-probe wizard. */
package com.cs.core.web.wizard;

import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;

import java.util.Locale;

public abstract class WizardAction {
	protected WizardData wizardData;

	public WizardAction(WizardData wizardData) {
		this.wizardData = wizardData;
	}

	public abstract WizardActionResult process(Locale locale);
}
