/* Stand-in for the probe appliance: the result of a wizard action. */
package com.cs.core.web.wizard.data;

public class WizardActionResult {
	private boolean status;
	private String message;

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
