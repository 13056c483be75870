/* Stand-in for the probe appliance: the result of a wizard validator. */
package com.cs.core.web.wizard.api;

public enum ValidatorStatusEnum {
	Succeeded, Failed
}
