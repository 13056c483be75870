/* Stand-in for the probe appliance: the definition of a wizard step. */
package com.cs.core.web.wizard.data;

public class WizardStepDef {
}
