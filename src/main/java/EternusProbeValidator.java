/*
 * Checks an Eternus connection with the entered server IP and the two user/password pairs, and
 * records the storage model that the check reports. It is used in the per-instance process(),
 * while the repetitive-step overload does nothing.
 */
import com.cs.core.probe.conf.ProbeConfig;
import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardRepetitiveStepData;
import com.cs.web.probe.admin.ProbeValidator;

import java.util.List;

import org.apache.click.Context;

public class EternusProbeValidator extends ProbeValidator implements ConfigTestable
{
	public EternusProbeValidator(WizardData wizardData, List<WizardRepetitiveStepData> dataList, int mainInstance) {
		// The type name "Eternus" and the field keys SiteName and EternusServerIP are passed to
		// the base ProbeValidator.
		super(wizardData, dataList, mainInstance, "Eternus", new String[] { "SiteName", "EternusServerIP" });
	}

	@Override
	protected void process(WizardRepetitiveStepData repetitiveStepData) throws InterruptedException {

	}

	@Override
	protected void process() throws InterruptedException {

		// site stays "" if the config lookup throws, and that empty value is then passed both to
		// the trace call and to verifyConnection.
		String site = "";
		try {
			site = ConfigHolder.getConfig().getProperty("CustomerName");
		} catch (Exception e) {
			ProbeLogger.trace(e, "", site);
		}

		// trim() is called directly, so each of these fields is expected to have a non-null value.
		String serverIp = getFieldValue("EternusServerIP").trim();
		String confUserId = getFieldValue("ConfUserId").trim();
		String perfUserId = getFieldValue("PerfUserId").trim();
		String confPassword = getFieldValue("ConfPassword").trim();
		String perfPassword = getFieldValue("PerfPassword").trim();
	
		StringBuilder sbError = new StringBuilder();
		StringBuilder sbMessage = new StringBuilder();
		// On failure, sbError is copied into the inherited message and status becomes Failed. On
		// success, status is left unchanged and sbMessage is taken as the storage model name.
		if (false == EternusScripts.verifyConnection(serverIp, site, confUserId, confPassword, perfUserId, perfPassword, sbMessage, sbError)) {
			message = sbError.toString();
			status = ValidatorStatusEnum.Failed;
			return;
		} else {
			wizardData.addFieldData("storageModelName", sbMessage.toString());
		}
	}

	@Override
	public boolean test(ProbeConfig probeConfig, StringBuilder result, Context context) {
		// Always reports success without examining probeConfig or writing to result.
		return true;
	}
}
