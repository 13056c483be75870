/* Jobs 5 to 7: run a saved probe's configuration and performance collectors, and stop them; the rules they rest on. */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cs.core.probe.conf.ProbeConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The tests share one test root, which is reset once for the class, so each test uses its own
 * device address. That keeps the archive names apart, since they carry the encoded site and
 * address, and dataFile throws unless exactly one file matches.
 */
class CollectionTest {

	@BeforeAll
	static void setUp() throws Exception {
		// Wipes target/test-root, recreates its devices folder and writes the settings file with
		// encryption on. Later tests see whatever earlier ones leave there.
		ProbeTestSupport.reset();
	}

	private static String encodedName(String ip) {
		// Archive names carry this URL-safe Base64 of "TestSite_" plus the address, without
		// padding, so the name has to be built the same way to find them.
		return CryptoUtil.encodeName("TestSite_" + ip);
	}

	private static String[] probeFolder(String ip, String folder) {
		// Lists root/TestSite/Eternus_<ip>/<folder>. File.list gives null when that folder does
		// not exist, so callers rely on the collectors having made it.
		return ProbeTestSupport.ROOT.resolve("root/TestSite/Eternus_" + ip + "/" + folder).toFile().list();
	}

	/* The configuration archive in the data folder, its catalogue naming it; returns the archive's entries. */
	private static List<String> confArchive(String ip, String suffix) throws Exception {
		// The suffix is ".enc" for an encrypted archive or "" for a plain one. With "" the name
		// must end in ".zip", so an encrypted archive does not match.
		Path archive = ProbeTestSupport.dataFile("Conf", "_" + encodedName(ip) + "_Eternus.zip" + suffix);
		// Keeps the 14 digits after "Conf", so "Conf20261217120000_..." gives "20261217120000". A
		// name not of that form comes back whole, and the catalogue lookup then finds nothing and
		// throws.
		String timeStamp = archive.getFileName().toString().replaceAll("Conf(\\d{14})_.*", "$1");
		Path catalogue = ProbeTestSupport.dataFile("ListOfFiles" + timeStamp, "_" + encodedName(ip) + "_Eternus_Conf.txt");
		// The catalogue must hold exactly one line, the archive's own file name.
		assertEquals(List.of(archive.getFileName().toString()), Files.readAllLines(catalogue));
		return ProbeTestSupport.entries(archive);
	}

	/* The performance archive of the .DONE folder, its catalogue naming it; returns the archive's entries. */
	private static List<String> perfArchive(String ip, String doneFolder) throws Exception {
		// The archive and catalogue names carry the .DONE folder's name without that ending.
		String date = doneFolder.replace(".DONE", "");
		// Only the .enc name is looked for, because the tests calling this run with encryption on.
		Path archive = ProbeTestSupport.dataFile("Perf" + date + "_" + encodedName(ip), "_Eternus.zip.enc");
		Path catalogue = ProbeTestSupport.dataFile("ListOfFiles" + date + "_" + encodedName(ip), "_Eternus_Perf.txt");
		assertEquals(List.of(archive.getFileName().toString()), Files.readAllLines(catalogue));
		return ProbeTestSupport.entries(archive);
	}

	/* Samples gathered and processed by hand, as the cron entries would; returns the .DONE folder. */
	private static String performanceSamples(String ip) throws Exception {
		// Generates the samples, then processes them, each script run under perl with
		// APPLIANCE_SETTINGS pointing at the test settings. A script that exits non-zero throws.
		ProbeTestSupport.script("eternusPerfDataGenerator", ip);
		ProbeTestSupport.script("eternusPerfDataProcessor", ip);
		// The device was set OFF, so the scripts have turned its PMCC flag on; the run is later
		// expected to turn it off again.
		assertEquals("ON", ProbeTestSupport.pmcc(ip));
		// Takes the first entry, so the Performance folder must hold just the one .DONE folder,
		// since File.list gives no order.
		return probeFolder(ip, "Performance")[0];
	}

	private static void assertCronFileInstalledAndRemoved(String output, String name) {
		// The log must show the cron file moved from /tmp into /etc/cron.d.
		assertTrue(output.contains("Successfully executed the command: Command: sudo mv /tmp/" + name + " /etc/cron.d"));
		// Afterwards it must be gone from both places, so the run removed what it installed. These
		// are real system paths, outside the test root.
		assertFalse(new File("/tmp/" + name).exists() || new File("/etc/cron.d/" + name).exists());
	}

	@Test
	void collectsAndArchivesTheFirstConfigurationSnapshot() throws Exception {
		ProbeTestSupport.device("127.0.0.21", "OFF");
		// The logger prints to standard output, so the captured text holds the probe's log.
		String output = ProbeTestSupport.output(() -> {
			ProbeAppliance.run(ProbeTestSupport.probeFile("127.0.0.21").toString());
			return null;
		});
		// The run takes one snapshot and archives it encrypted, because the settings have
		// encryption on.
		List<String> entries = confArchive("127.0.0.21", ".enc");
		assertEquals(1, entries.size());
		assertTrue(entries.get(0).matches("TestSite_127\\.0\\.0\\.21_snapshot_\\d{14}\\.txt"));
		// Archiving leaves the Configuration folder empty.
		assertEquals(0, probeFolder("127.0.0.21", "Configuration").length);
		assertCronFileInstalledAndRemoved(output, "eternusConfDataGenerator_127.0.0.21.cron");
		// The collector ends on its own once the configured run-time is over, which is what lets
		// run return.
		assertTrue(output.contains("[Conf] Configured run-time is over. Stopping now."));
	}

	@Test
	void copiesTheConfigurationArchiveUnencryptedWhenEncryptionIsOff() throws Exception {
		ProbeTestSupport.device("127.0.0.22", "OFF");
		// Writes import.decrypt.raw.data.files=false to the shared settings file. The finally sets
		// it back to true, so later tests still get encrypted archives even if the run throws.
		ProbeTestSupport.settings(false);
		try {
			ProbeAppliance.run(ProbeTestSupport.probeFile("127.0.0.22").toString());
		} finally {
			ProbeTestSupport.settings(true);
		}
		// Suffix "" finds the plain .zip.
		assertEquals(1, confArchive("127.0.0.22", "").size());
	}

	@Test
	void archivesEachPerformanceFolderAndStopsGenerationAtTheRunTimesEnd() throws Exception {
		ProbeTestSupport.device("127.0.0.23", "OFF");
		// The samples come first so that the run has a .DONE folder to archive.
		String doneFolder = performanceSamples("127.0.0.23");
		String output = ProbeTestSupport.output(() -> {
			ProbeAppliance.run(ProbeTestSupport.probeFile("127.0.0.23").toString());
			return null;
		});
		List<String> entries = perfArchive("127.0.0.23", doneFolder);
		assertEquals(1, entries.size());
		// Entries are named relative to the zipped folder, so the sample sits under the date
		// folder as "<date>/<14 digits>.txt".
		assertTrue(entries.get(0).matches(doneFolder.replace(".DONE", "") + "/\\d{14}\\.txt"));
		// The archived folder is removed, leaving Performance empty.
		assertEquals(0, probeFolder("127.0.0.23", "Performance").length);
		assertCronFileInstalledAndRemoved(output, "eternusPerfDataGenerator_127.0.0.23.cron");
		assertCronFileInstalledAndRemoved(output, "eternusPerfDataProcessor_127.0.0.23.cron");
		// Stopping generation switches PMCC back off.
		assertEquals("OFF", ProbeTestSupport.pmcc("127.0.0.23"));
		// The end of the run-time is reported as this probe flag, which setProbeFlag logs.
		assertTrue(output.contains("Probe flag: PADUL_RUNTIME_OVER_DUE_TO_LICENSE_EXPIRATION"));
	}

	@Test
	void stopsBothThreadsWhenAskedBeforeTheRunTimeCheck() throws Exception {
		ProbeTestSupport.device("127.0.0.24", "OFF");
		String doneFolder = performanceSamples("127.0.0.24");
		// Builds the pair the way ProbeAppliance.run does, with the performance thread taking what
		// confCollector.configure returns.
		Properties probe = ProbeAppliance.load(ProbeTestSupport.probeFile("127.0.0.24").toString());
		ProbeContext context = new ProbeContext(probe);
		ProbeConfig config = new ProbeConfig(probe);
		EternusConfCollector confCollector = new EternusConfCollector(context, config);
		EternusPerfThread perfThread = new EternusPerfThread(context, config, confCollector.configure(context, config));
		String output = ProbeTestSupport.output(() -> {
			// Shutdown is requested before either thread starts. Each thread must still archive
			// what is waiting and remove its cron files, without reaching the run-time check.
			ProbeAppliance.stop(confCollector, perfThread);
			confCollector.start();
			perfThread.start();
			confCollector.join();
			perfThread.join();
			return null;
		});
		// There is no run-time message, because both threads ended on the request.
		assertFalse(output.contains("Configured run-time is over"));
		assertEquals(1, confArchive("127.0.0.24", ".enc").size());
		assertEquals(1, perfArchive("127.0.0.24", doneFolder).size());
		// The configuration generator's cron file and the performance processor's cron file were
		// both still installed and then removed.
		assertCronFileInstalledAndRemoved(output, "eternusConfDataGenerator_127.0.0.24.cron");
		assertCronFileInstalledAndRemoved(output, "eternusPerfDataProcessor_127.0.0.24.cron");
		assertEquals("OFF", ProbeTestSupport.pmcc("127.0.0.24"));
	}

	/* A probe saved under an older site name: the generator writes its snapshot under the appliance's. */
	@Test
	void stopsWaitingForAFirstSnapshotThatDoesNotComeWhenAsked() throws Exception {
		ProbeTestSupport.device("127.0.0.26", "OFF");
		Path probeFile = ProbeTestSupport.probeFile("127.0.0.26");
		// Rewrites only the saved SiteName, so it no longer matches the CustomerName setting.
		Files.writeString(probeFile, Files.readString(probeFile).replace("SiteName=TestSite", "SiteName=OldSite"));
		Properties probe = ProbeAppliance.load(probeFile.toString());
		EternusConfCollector confCollector = new EternusConfCollector(new ProbeContext(probe), new ProbeConfig(probe));
		// Runs as a daemon, so a collector that never ends cannot keep the test JVM alive.
		confCollector.setDaemon(true);
		confCollector.start();
		// Gives the collector a second to start and begin waiting.
		Thread.sleep(1000);
		confCollector.setShutdownRequested();
		// Waits at most five seconds, so the collector has to notice the request while it is still
		// waiting for the snapshot.
		confCollector.join(5000);
		assertFalse(confCollector.isAlive());
	}

	@Test
	void readsTheTimeStampFromTheSnapshotName() {
		// extractTimeStamp needs no context, so null is enough here.
		EternusConfCollector confCollector = new EternusConfCollector(null);
		// Only a "..._snapshot_<14 digits>.txt" name gives its digits. A name without
		// "_snapshot_", one with another extension, or null gives "".
		assertEquals("20261217120000", confCollector.extractTimeStamp("TestSite_127.0.0.1_snapshot_20261217120000.txt"));
		assertEquals("", confCollector.extractTimeStamp("TestSite_127.0.0.1_20261217120000.txt"));
		assertEquals("", confCollector.extractTimeStamp("TestSite_127.0.0.1_snapshot_20261217120000.csv"));
		assertEquals("", confCollector.extractTimeStamp(null));
	}

	@Test
	void takesAFullSnapshotOnlyWhenItIsDue() throws Exception {
		ProbeTestSupport.device("127.0.0.25", "OFF");
		Properties probe = ProbeAppliance.load(ProbeTestSupport.probeFile("127.0.0.25").toString());
		ProbeConfig config = new ProbeConfig(probe);
		EternusConfCollector confCollector = new EternusConfCollector(new ProbeContext(probe), config);
		// Calls run() on the calling thread rather than start(). It takes and archives the first
		// snapshot, leaving the Configuration folder in place and empty.
		confCollector.run();
		// With the last snapshot 19000 ms back and an interval of 20, nothing is due yet, so the
		// folder stays empty.
		confCollector.collectData(new Date(System.currentTimeMillis() - 19000), 20, config);
		assertEquals(0, probeFolder("127.0.0.25", "Configuration").length);
		// At 20000 ms back the interval of 20 is reached, so one snapshot is written and marked
		// .DONE.
		confCollector.collectData(new Date(System.currentTimeMillis() - 20000), 20, config);
		String[] snapshots = probeFolder("127.0.0.25", "Configuration");
		assertEquals(1, snapshots.length);
		assertTrue(snapshots[0].matches("TestSite_127\\.0\\.0\\.25_snapshot_\\d{14}\\.txt\\.DONE"));
	}
}
