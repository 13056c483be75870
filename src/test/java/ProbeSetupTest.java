/* Jobs 1 to 4: add a probe through the wizard, with the PMCC tool off or on, the mistakes it checks, and test a saved probe. */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cs.core.web.wizard.WizardPage;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardStepDef;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The tests share one test root, reset once, and each uses its own address, so saved probe files,
 * which are named by site and address, don't collide.
 */
class ProbeSetupTest {

	@BeforeAll
	static void setUp() throws Exception {
		ProbeTestSupport.reset();
	}

	/**
	 * Builds the wizard input as FIELD=VALUE pairs. configure splits each pair at the first "=",
	 * so an empty password stays an empty value.
	 */
	private static String[] fields(String ip, String confPassword, String perfPassword) {
		return new String[] { "EternusServerIP=" + ip, "ConfUserId=confadmin", "ConfPassword=" + confPassword, "PerfUserId=perfadmin", "PerfPassword=" + perfPassword };
	}

	private static Path saved(String ip) {
		// This is where configure saves: under the ProbeConfigFolder setting, with the
		// CustomerName TestSite in the file name.
		return ProbeTestSupport.ROOT.resolve("probes/Eternus_TestSite_" + ip + ".properties");
	}

	@Test
	void savesTheProbeWhenThePmccToolIsOff() throws Exception {
		ProbeTestSupport.device("127.0.0.11", "OFF");
		// StorageModel is not among the fields. The saved file gets it from the device, and gets
		// SiteName from the CustomerName setting.
		ProbeAppliance.configure(fields("127.0.0.11", "conf-secret", "perf-secret"));
		Properties probe = ProbeAppliance.load(saved("127.0.0.11").toString());
		assertEquals(ProbeTestSupport.MODEL, probe.getProperty("StorageModel"));
		assertEquals("TestSite", probe.getProperty("SiteName"));
		assertEquals("perf-secret", probe.getProperty("PerfPassword"));
	}

	@Test
	void asksToContinueThenValidatesAgainWhenThePmccToolIsOn() throws Exception {
		ProbeTestSupport.device("127.0.0.12", "ON");
		WizardData[] wizardData = new WizardData[1];
		// Uses a one-element array so the lambda can hand the WizardData out.
		String output = ProbeTestSupport.output(() -> wizardData[0] = ProbeAppliance.configure(fields("127.0.0.12", "conf-secret", "perf-secret")));
		// With PMCC already on, the first validator still succeeds and reports it.
		assertTrue(output.contains("Validation Succeeded: PMCC tool is already turned on for this storage system."));
		assertEquals("ON", wizardData[0].getFieldValue("StorageStatus", null));
		// The step swapped in a second validator, which configure awaits before calling onNext.
		// That validator, left on the data, is expected to be an EternusProbeValidator.
		assertTrue(wizardData[0].getValidator() instanceof EternusProbeValidator);
		assertEquals(ProbeTestSupport.MODEL, ProbeAppliance.load(saved("127.0.0.12").toString()).getProperty("StorageModel"));
	}

	@Test
	void refusesAnEmptyFieldAWrongLoginNoDeviceAndADuplicate() throws Exception {
		ProbeTestSupport.device("127.0.0.13", "OFF");
		// An empty password gets past process and is refused by the validator, which is why the
		// output reads "Validation Failed".
		String empty = ProbeTestSupport.output(() -> ProbeAppliance.configure(fields("127.0.0.13", "", "perf-secret")));
		assertTrue(empty.contains("Validation Failed: Insufficient data"));
		String wrongConf = ProbeTestSupport.output(() -> ProbeAppliance.configure(fields("127.0.0.13", "wrong", "perf-secret")));
		assertTrue(wrongConf.contains("Validation Failed: <p style='color:red'><u> Error: login failed for the configuration user confadmin"));
		String wrongPerf = ProbeTestSupport.output(() -> ProbeAppliance.configure(fields("127.0.0.13", "conf-secret", "wrong")));
		assertTrue(wrongPerf.contains("Validation Failed: <p style='color:red'><u> Error: login failed for the performance user perfadmin"));
		// No device file exists for 127.0.0.14.
		String noDevice = ProbeTestSupport.output(() -> ProbeAppliance.configure(fields("127.0.0.14", "conf-secret", "perf-secret")));
		assertTrue(noDevice.contains("Validation Failed: <p style='color:red'><u> Error: no Eternus storage system answers at 127.0.0.14"));
		// None of the refused attempts saved a file.
		assertFalse(Files.exists(saved("127.0.0.13")) || Files.exists(saved("127.0.0.14")));

		// Saves a good probe first, so that the next identical one is a duplicate.
		ProbeAppliance.configure(fields("127.0.0.13", "conf-secret", "perf-secret"));
		String duplicate = ProbeTestSupport.output(() -> ProbeAppliance.configure(fields("127.0.0.13", "conf-secret", "perf-secret")));
		assertTrue(duplicate.contains("PADUR_PROBE_WITH_SAME_DETAILS_IS_ALREADY_FOUND"));
		// The output has no "Validation" text because process refused the probe, so configure
		// printed its message and returned before awaiting any validator.
		assertFalse(duplicate.contains("Validation"));
	}

	@Test
	void refusesToSaveOutsideTheProbeConfigFolder() throws Exception {
		WizardData wizardData = new WizardData();
		// The address "1/../../escaped" makes the file name
		// Eternus_TestSite_1/../../escaped.properties, which from probes resolves to the test
		// root.
		for (String field : fields("1/../../escaped", "conf-secret", "perf-secret")) {
			// split("=") works here because no value holds "=".
			wizardData.addFieldData(field.split("=")[0], field.split("=")[1]);
		}
		// Sets these fields by hand, in place of a validation run.
		wizardData.addFieldData("StorageStatus", "OFF");
		wizardData.addFieldData("storageModelName", ProbeTestSupport.MODEL);
		// Creates the folder so the path would resolve, which means the refusal has to come from
		// the step and not from a missing directory.
		Files.createDirectories(ProbeTestSupport.ROOT.resolve("probes/Eternus_TestSite_1"));
		EternusConfigStep step = new EternusConfigStep(new WizardPage(), new WizardStepDef(), wizardData);
		step.onInit();
		// The save fails with this error key, and no file appears at the test root.
		assertTrue(step.getForm().getError().startsWith("PADUR_FAILED_TO_SAVE_TO_FILE_<COL>_"));
		assertFalse(Files.exists(ProbeTestSupport.ROOT.resolve("escaped.properties")));
	}

	@Test
	void testsASavedProbeAndNamesAMissingSetting() throws Exception {
		ProbeTestSupport.device("127.0.0.15", "OFF");
		Path probe = ProbeTestSupport.probeFile("127.0.0.15");
		// Removes the StorageModel line from the saved file.
		Files.writeString(probe, Files.readString(probe).replace("StorageModel=" + ProbeTestSupport.MODEL, ""));
		String output = ProbeTestSupport.output(() -> ProbeAppliance.test(probe.toString()));
		// The test passes with an empty message. The StorageModel printed afterwards is the
		// device's, filled by the verifier into the same Properties that ProbeConfig holds.
		assertTrue(output.contains("Result: true. Message: . StorageModel: " + ProbeTestSupport.MODEL));

		// With the ConfPassword line gone, the test fails and names the empty setting.
		Files.writeString(probe, Files.readString(probe).replace("ConfPassword=conf-secret", ""));
		String missing = ProbeTestSupport.output(() -> ProbeAppliance.test(probe.toString()));
		assertTrue(missing.contains("Result: false. Message: ConfPassword is found empty."));
	}
}
