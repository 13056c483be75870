/* Stand-in for the probe appliance: the page of the add-probe wizard. */
package com.cs.core.web.wizard;

public class WizardPage {
}
