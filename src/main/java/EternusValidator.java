/*
 * Validates the Eternus probe wizard input by testing a connection with the entered configuration
 * and performance credentials. It then records the outcome as this validator's message and status
 * and adds device details to the wizard data.
 */
import com.cs.core.probe.conf.ProbeConfig;
import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardRepetitiveStepData;
import com.cs.web.probe.admin.ProbeValidator;

import java.util.List;

import org.apache.click.Context;

public class EternusValidator extends ProbeValidator implements ConfigTestable
{
  public EternusValidator(WizardData wizardData, List<WizardRepetitiveStepData> list, int maxInstancesAllowed)
  {
    super(wizardData, list, maxInstancesAllowed, "Eternus", new String[] { "SiteName", "EternusServerIP" });
  }
  protected void process(WizardRepetitiveStepData repetitiveStepData) throws InterruptedException
  {
  }
  /**
   * testConnection2 fills three builders: model, status and message. The result depends on the
   * returned flag and the status text.
   */
  protected void process() throws InterruptedException {
    String cName = "";
    try
    {
      // If the customer name cannot be read, the failure is traced and an empty name is passed on.
      cName = ConfigHolder.getConfig().getProperty("CustomerName");
    }
    catch (Exception e) {
      ProbeLogger.trace(e, "", new Object[] { "" });
    }
    String serverIp = getFieldValue("EternusServerIP").trim(); //ipAddress
    String confUserId = getFieldValue("ConfUserId").trim(); //loginName
    String perfUserId = getFieldValue("PerfUserId").trim(); //loginName
    String confPassword = getFieldValue("ConfPassword").trim(); //password
    String perfPassword = getFieldValue("PerfPassword").trim(); //password

    StringBuilder returnMessage = new StringBuilder();  
    StringBuilder storageModel = new StringBuilder();
    StringBuilder storageStatus = new StringBuilder();
    
    boolean flag = EternusUtil.testConnection2(serverIp, cName, confUserId, confPassword, perfUserId, perfPassword, storageModel, storageStatus, returnMessage);
      // A failed connection with no status or a status of "OFF" (any case) fails validation. Any
      // other status still succeeds, with the error message shown and StorageStatus stored.
      if (!flag) {
        if (FileUtil.isEmpty(storageStatus.toString())) {
          // "Unknown error" is used so the wizard never shows an empty failure message.
          if (returnMessage.length() == 0) {
            returnMessage.append("Unknown error");
          }
          message = returnMessage.toString();
          status = ValidatorStatusEnum.Failed;
          return;
        }
        if (storageStatus.toString().equalsIgnoreCase("OFF")) {
          if (returnMessage.length() == 0) {
            returnMessage.append("Unknown error");
          }
          message = returnMessage.toString();
          status = ValidatorStatusEnum.Failed;
          return;
        }
        if (returnMessage.length() == 0) {
          returnMessage.append("Unknown error");
        }
        if (!FileUtil.isEmpty(storageStatus.toString())) {
          wizardData.addFieldData("StorageStatus", storageStatus.toString());
        }
  
        
        message = returnMessage.toString();
        status = ValidatorStatusEnum.Succeeded;
        return;
      }
      else {
        // On success these fields describe the probe type and its two key fields; status and model
        // are added only when a status was returned.
        if (!FileUtil.isEmpty(storageStatus.toString())) {
          wizardData.addFieldData("StorageStatus", storageStatus.toString());
          wizardData.addFieldData("storageModelName", storageModel.toString());
        }
          wizardData.addFieldData("type", "Eternus");
          wizardData.addFieldData("firstToken", "SiteName");
          wizardData.addFieldData("secondToken", "EternusServerIP");
      }
  }

  /**
   * Always passes; the real connection check is done in process().
   */
  @Override
  public boolean test(ProbeConfig conf, StringBuilder message, Context context) {
    return true;
  }
}
