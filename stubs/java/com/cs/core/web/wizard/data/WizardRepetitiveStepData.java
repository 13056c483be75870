/* Stand-in for the probe appliance: the data of a repeated wizard step. */
package com.cs.core.web.wizard.data;

public class WizardRepetitiveStepData {
}
