/*
 * Wizard step that checks the entered Eternus storage connection when it opens and, on Next,
 * writes the entered settings to a properties file in the probe configuration folder. onInit reads
 * StorageStatus. When it is OFF, onInit moves straight to onNext. Otherwise it runs
 * EternusValidationAction, which starts an EternusProbeValidator whose success stores
 * storageModelName in the shared wizardData. onNext then calls saveConfigFile, which reads that
 * value back, so validation must run before saving for the model to be present.
 */
import com.cs.core.i18n.AppMessages;
import com.cs.core.web.wizard.WizardPage;
import com.cs.core.web.wizard.WizardStatusStep;
import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardStepDef;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;

public class EternusConfigStep extends WizardStatusStep
{
	private static final long serialVersionUID = 1L;
	Locale						locale				= AppMessages.getDefaultAppLocale();
	String						eternusServerIp	= "";
	String						siteName			= "";
	String						confUserId	= "";
	String						confPassword	= "";
	String						perfUserId	= "";
	String						perfPassword	= "";
	String						storageStatus 	= "";
	String 						storageModelName = "";


	public EternusConfigStep(WizardPage page, WizardStepDef wizardStepDef, WizardData wizardData) {
		super(page, wizardStepDef, wizardData);
	}

	@Override
	public void onInit() {
		super.onInit();
		WizardActionResult wizardActionResult = new WizardActionResult();
		// If StorageStatus is empty, onInit does nothing more: no validation and no automatic
		// advance.
		storageStatus = wizardData.getFieldValue("StorageStatus", null);
		if( false == FileUtil.isEmpty( storageStatus )){
			super.onInit();
			if (storageStatus.equalsIgnoreCase("OFF")) {
				onNext();
				return;
			}
			
			// The action's result is false only when a probe with the same details already exists.
			// That message is shown on the page; any exception is printed and shown as text.
			EternusValidationAction eternusValidationAction = new EternusValidationAction(wizardData);	
			try{
				wizardActionResult = eternusValidationAction.process(locale);
				if(!wizardActionResult.isStatus()){
					addMessage(wizardActionResult.getMessage());
				}
			}catch(Exception e) {
				e.printStackTrace();
				addMessage(e.toString());
			}
		}
	}

	@Override
	protected boolean onNext() {

		// The file is written before the wizard advances, so a failed save keeps the user on this
		// step with the form error set in saveConfigFile.
		if (false == saveConfigFile()) {
			return false;
		}

		return super.onNext();
	}

	private boolean saveConfigFile() {

		Properties properties = new Properties();
		eternusServerIp = wizardData.getFieldValue("EternusServerIP",null);
		
		try {
			// If the config lookup throws, siteName keeps its earlier value, which starts as "",
			// and the file name then has an empty site part.
			siteName = ConfigHolder.getConfig().getProperty("CustomerName");
		} catch (Exception e) {
			ProbeLogger.trace(e, "", "");
		}
		
		properties.setProperty("EternusServerIP", eternusServerIp);
		properties.setProperty("SiteName", siteName);
		// storageModelName is added to wizardData by EternusProbeValidator.process after a
		// successful connection check and is saved here under the key StorageModel.
		properties.setProperty("StorageModel", wizardData.getFieldValue("storageModelName", null));
		properties.setProperty("ConfUserId", wizardData.getFieldValue("ConfUserId", null));
		properties.setProperty("ConfPassword", wizardData.getFieldValue("ConfPassword", null));
		properties.setProperty("PerfUserId", wizardData.getFieldValue("PerfUserId", null));
		properties.setProperty("PerfPassword", wizardData.getFieldValue("PerfPassword", null));

		File confDir = PathUtil.getProbeConfigFolder();
		String destFileName = confDir.getAbsolutePath() + File.separator + "Eternus_" + siteName + "_" + eternusServerIp + ".properties";
		OutputStream output = null;

		try {
            // Site name and IP are inserted into the path, so a value holding ".." or separators
            // could resolve outside confDir. The IOException sends that case to the same
            // save-failed error.
            if (!isInsideFolder(confDir, destFileName)) {
                throw new IOException(destFileName);
            }
            output = new FileOutputStream(destFileName);
            properties.store(output, "#");
		} catch (Exception e) {
			form.setError(AppMessages.get(locale, "PADUR_FAILED_TO_SAVE_TO_FILE_<COL>_%S", destFileName));
			return false;
		}
		finally {
            // A failure while closing is ignored, so only an error thrown before or during store
            // makes the method return false.
            try {
                if (output != null) output.close();
            } catch (Exception ex) {
            }
        }
		return true;
	}

	private static boolean isInsideFolder(File folder, String fileName) throws IOException {
		// A trailing separator is added so that a sibling such as /conf2 is not accepted as inside
		// /conf just because of a shared prefix.
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return new File(fileName).getCanonicalPath().startsWith(base);
	}

	// stop wizard to execute onclick event on back button.
	@Override
	protected boolean canShowOnPreviousClick(){
		return false;
	}
}
