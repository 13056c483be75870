/*
 * Wizard action with the same flow as EternusValidationAction but built on EternusValidator: it
 * returns a failed result with a message when a matching probe exists, and otherwise registers and
 * starts the validator.
 */
import com.cs.core.i18n.AppMessages;
import com.cs.core.web.wizard.WizardAction;
import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;

import java.util.Locale;

public class ProbeValidationAction extends WizardAction 
{
	public ProbeValidationAction(WizardData wizardData) 
	{
		super(wizardData);
	}

	@Override
	public WizardActionResult process(Locale locale) 
	{
		WizardActionResult wizardActionResult = new WizardActionResult();
	
		// Null list and instance 1 mirror the construction used in EternusValidationAction.
		EternusValidator eternusValidator = new EternusValidator(wizardData, null, 1);
		
		//check if a probe is already configured with the same details
		if(eternusValidator.hasProbeWithSameConfiguration())
		{
			wizardActionResult.setMessage(AppMessages.get(locale, "PADUR_PROBE_WITH_SAME_DETAILS_IS_ALREADY_FOUND"));
			wizardActionResult.setStatus(false);			
			
			return wizardActionResult;
		}
		
		// Registration happens before start(), and the true status returned below does not wait
		// for the validator's outcome.
		wizardData.setValidator(eternusValidator);		
		eternusValidator.start();
		
		wizardActionResult.setStatus(true);
		return wizardActionResult; 
	}
}
