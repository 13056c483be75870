/*
 * Stand-in for the probe appliance's part in a run: it creates the probe's classes and sets them going, as the
 * appliance would.
 *   configure FIELD=VALUE ...  the add-probe wizard, as its pages drive it
 *   test PROBE_FILE            tests a saved probe's connection
 *   run PROBE_FILE             runs a saved probe's collectors until they end, or until Ctrl-C stops them
 */
import com.cs.core.i18n.AppMessages;
import com.cs.core.web.wizard.WizardPage;
import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardStepDef;
import com.cs.core.probe.conf.ProbeConfig;
import com.cs.web.probe.admin.ProbeValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

public class ProbeAppliance {

	public static void main(String[] args) throws Exception {
		if (args.length > 1 && args[0].equals("test")) {
			test(args[1]);
		} else if (args.length > 1 && args[0].equals("run")) {
			run(args[1]);
		} else if (args.length > 0 && args[0].equals("configure")) {
			configure(Arrays.copyOfRange(args, 1, args.length));
		} else {
			System.out.println("Usage: configure FIELD=VALUE ... | test PROBE_FILE | run PROBE_FILE");
		}
	}

	static WizardData configure(String[] fields) throws InterruptedException {
		WizardData wizardData = new WizardData();
		for (String field : fields) {
			String[] pair = field.split("=", 2);
			wizardData.addFieldData(pair[0], pair.length > 1 ? pair[1] : "");
		}
		String siteName = ConfigHolder.getConfig().getProperty("CustomerName");
		wizardData.addFieldData("SiteName", siteName);

		WizardActionResult result = new ProbeValidationAction(wizardData).process(AppMessages.getDefaultAppLocale());
		if (!result.isStatus()) {
			System.out.println(result.getMessage());
			return wizardData;
		}
		ProbeValidator validator = wizardData.getValidator();
		if (!awaitValidator(validator)) {
			return wizardData;
		}
		EternusConfigStep step = new EternusConfigStep(new WizardPage(), new WizardStepDef(), wizardData);
		step.onInit();
		if (wizardData.getValidator() != validator && awaitValidator(wizardData.getValidator())) {
			step.onNext();
		}
		step.getMessages().forEach(System.out::println);
		if (step.getForm().getError() != null) {
			System.out.println("Form error: " + step.getForm().getError());
		}
		File saved = new File(PathUtil.getProbeConfigFolder(), "Eternus_" + siteName + "_" + wizardData.getFieldValue("EternusServerIP", "") + ".properties");
		if (saved.exists()) {
			System.out.println("Saved: " + saved);
		}
		return wizardData;
	}

	private static boolean awaitValidator(ProbeValidator validator) throws InterruptedException {
		validator.join();
		System.out.println("Validation " + validator.getStatus() + ": " + validator.getMessage());
		return validator.getStatus() == ValidatorStatusEnum.Succeeded;
	}

	static boolean test(String probeFile) throws IOException {
		Properties probe = load(probeFile);
		StringBuilder message = new StringBuilder();
		boolean result = new EternusConnectionVerifier().test(new ProbeConfig(probe), message, null);
		System.out.println("Result: " + result + ". Message: " + message + ". StorageModel: " + probe.getProperty("StorageModel"));
		return result;
	}

	static void run(String probeFile) throws Exception {
		Properties probe = load(probeFile);
		ProbeContext context = new ProbeContext(probe);
		ProbeConfig config = new ProbeConfig(probe);
		EternusConfCollector confCollector = new EternusConfCollector(context, config);
		EternusPerfThread perfThread = new EternusPerfThread(context, config, confCollector.configure(context, config));
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			if (confCollector.isAlive() || perfThread.isAlive()) {
				stop(confCollector, perfThread);
				try {
					confCollector.join();
					perfThread.join();
				} catch (InterruptedException e) {
					ProbeLogger.trace(e, "Interrupted while stopping the probe.");
				}
			}
		}));
		confCollector.start();
		perfThread.start();
		confCollector.join();
		perfThread.join();
	}

	static void stop(EternusConfCollector confCollector, EternusPerfThread perfThread) {
		confCollector.logShutdownRequest();
		confCollector.setShutdownRequested();
		perfThread.logShutdownRequest();
		perfThread.requestShutdown();
	}

	static Properties load(String probeFile) throws IOException {
		Properties probe = new Properties();
		try (InputStream input = new FileInputStream(probeFile)) {
			probe.load(input);
		}
		return probe;
	}
}
