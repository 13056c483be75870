/*
 * Sets up and runs periodic performance collection for one Eternus storage device, identified by
 * its configured IP. run first reads settings, then installs two cron entries into /etc/cron.d: a
 * generator script every 2 minutes and a processor script every 15 minutes. It then loops every
 * five minutes while the probe is within its allowed runtime, turning each *.DONE folder under the
 * perf folder into a zip, optionally encrypted, plus a catalog file in rootDrive/data.
 * readPerfConfig must run first, because cron file names, folder paths and log prefixes all come
 * from the fields it fills. On shutdown, runtime end or an exception, the cron entries are removed
 * and a stop script is run.
 */
import com.cs.core.AppProperties;
import com.cs.core.probe.conf.ProbeConfig;
import com.cs.probe.ProbeController;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Date;

public class EternusPerfThread extends PerfTaskBase {
	private String rootDrive = "";
	private String siteName = "";
	/**
	 * Device IP used in cron file names, script arguments, folder names and every log prefix; it
	 * is copied from serverIp after stray backslashes and line breaks are stripped.
	 */
	private String eternusIp = "";
	private String eternusUserId = "";
	private String serverIp = "";
	/**
	 * Kept as "10" unless the config lookup returns a non-null Version.
	 */
	private String m_version = "10";
	/**
	 * Root of the raw data tree, rootDrive/siteName/Eternus_<ip>/<PerfFolderName>, filled by
	 * readPerfConfig and scanned for *.DONE folders.
	 */
	private String perfFolderPath = "";
	private ProbeContext probeSettings;
	private ProbeConfig probeConfig;
	/**
	 * Passed to the base class setLastRun after each processed folder: 15 * 60 = 900 seconds.
	 */
	private static int maxAgeSeconds = 15 * 60;
	/**
	 * Length of one loop period in run: 5 * 60 = 300 seconds, so processing plus sleep aims at one
	 * pass every 300000 ms.
	 */
	private static int sleepSeconds = 5 * 60;
	private static int processIntervalMinutes = 15;
	/**
	 * Volatile because requestShutdown is called from another thread while run polls it at the top
	 * of each loop pass.
	 */
	private volatile boolean shutdownRequested = false;
	private boolean runtimeOver = false;

	public EternusPerfThread(ProbeContext probeSettings) {
		this.probeSettings = probeSettings;
	}

	public EternusPerfThread(ProbeContext _settings, ProbeConfig _config, ConfigTask _taskBase) {
		this.probeSettings = _settings;
		this.probeConfig = _config;
	}

	public void run() {
		try {
			long now = 0L;
			long startTime = 0L;

			// read configuration attributes.
			readPerfConfig();

			// install the cron entry that generates the raw performance data.
			this.writeGeneratorCron();

			// install the cron entry that processes the generated data.
			this.writeProcessorCron();

			// set probe's flags.
			setProbeFlag("PADUL_DATA_COLLECTION_IS_STARTED", false, this.probeConfig);
			setProbeFlag("PADUL_DATA_COLLECTION_IS_IN_PROGRESS", false, this.probeConfig);

			// Same path that processDoneFolders builds as its staging folder; each DONE folder is
			// copied here and this folder is zipped.
			String tempDir = this.perfFolderPath + "/" + "temp";

			while (true) {
				// The flag is checked only here, so a shutdown request can wait up to one full
				// sleep before the loop notices it.
				if (getShutdownRequested()) {
					break;
				}

				boolean checkVal = ProbeController.getInstance().isWithinRuntime(this.probeConfig);

				if (checkVal) {
					startTime = System.currentTimeMillis();
					// Any entry counts here, including the temp folder; processDoneFolders does
					// the filtering for *.DONE directories.
					String[] doneList = (new File(this.perfFolderPath)).list();

					if (doneList.length > 0) {
						this.processDoneFolders(this.perfFolderPath, tempDir);
					}

					now = System.currentTimeMillis();

					// The sleep is the rest of the 300 s period. If processing took 40 s, 300000 -
					// 40000 = 260000 ms is slept; if it took over 300 s the value is negative and
					// the sleep is skipped.
					long timeToSleep = sleepSeconds * 1000 - (now - startTime);

					if (timeToSleep >= 0L) {
						this.logPerf(LogLevel.INFO, true, "Sleeping for " + timeToSleep + " millisecs.");
						Thread.sleep(timeToSleep);
					} else {
						this.logPerf(LogLevel.INFO, true, "Skipping sleep due to excessive processing time ...");
					}

					continue;
				}

				this.logPerf(LogLevel.WARN, true, "Configured run-time is over. Stopping now.");
				setProbeFlag("PADUL_RUNTIME_OVER_DUE_TO_LICENSE_EXPIRATION", false, this.probeConfig);
				break;
			}

			// Cleanup order: stop cron from launching new runs, stop any running generation, then
			// process whatever DONE folders are left so finished data is not stranded.
			this.deleteCronFiles();
			this.stopPerfDataGeneration();
			setProbeFlag("PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED", false, this.probeConfig);
			String[] doneList = (new File(this.perfFolderPath)).list();

			if (doneList.length > 0) {
				this.processDoneFolders(this.perfFolderPath, tempDir);
			}
		} catch (Exception e) {
			ProbeLogger.trace(e, "Exception raised: [%s]", new Object[] { e.getMessage() });
			this.deleteCronFiles();
			this.stopPerfDataGeneration();
		}
	}

	/**
	 * Any exception is logged and swallowed, so fields set before the failure keep their new
	 * values and the rest keep their defaults.
	 */
	private void readPerfConfig() {

		try {
			this.rootDrive = this.probeSettings.getPerfConfigVal("RootDrive", "C:");
			this.logPerf(LogLevel.INFO, true, "Root drive = (" + this.rootDrive + ").");
			this.siteName = this.probeSettings.getPerfConfigVal("SiteName", "");
			this.logPerf(LogLevel.INFO, true, "Site name = (" + this.siteName + ").");

			String version = this.probeSettings.getPerfConfigVal("Version", "10");
			this.m_version = version != null ? version : this.m_version;

			this.logPerf(LogLevel.INFO, true, "Probe version = (" + this.m_version + ").");

			this.serverIp = this.probeSettings.getPerfConfigVal("EternusServerIP", "");
			// Strips backslashes, CR and LF so the IP can be embedded in file names and cron
			// command lines.
			this.serverIp = this.serverIp.replace("\\", "").replace("\r", "").replace("\n", "");
			this.eternusIp = this.serverIp;
			this.logPerf(LogLevel.INFO, true, "eternus device IP = (" + this.eternusIp + ").");

			String thePerfFolderName = this.probeSettings.getPerfConfigVal("PerfFolderName", "Performance");
			// Example: RootDrive "C:", SiteName "S1", IP "X" and default folder name give
			// "C:/S1/Eternus_X/Performance".
			this.perfFolderPath = this.rootDrive + "/" + this.siteName + "/Eternus_" + this.eternusIp + "/"
					+ thePerfFolderName;
			this.logPerf(LogLevel.INFO, true, "Perf folder path = (" + this.perfFolderPath + ").");
			(new File(this.perfFolderPath)).mkdirs();
			this.logPerf(LogLevel.INFO, true, "Created perf folder. Path = (" + this.perfFolderPath + ").");
		} catch (Exception e) {
			ProbeLogger.trace(e, "Exception occurred: Message: [%s]", new Object[] { e.getMessage() });
		}

	}

	/**
	 * Writes the 15-minute processor cron file into /tmp and hands it to installCronFile; it
	 * follows the same steps as writeGeneratorCron.
	 */
	private void writeProcessorCron() {
		String cronFilePath = "/tmp";
		BufferedWriter bufferedWriter = null;
		String cronFileName = "eternusPerfDataProcessor_" + this.eternusIp + ".cron";
		String filePath = cronFilePath + "/" + cronFileName;
		File toBeDeleted = new File(filePath);
		try {
			new File(cronFilePath).mkdirs();
		} catch (Exception ex) {
			ProbeLogger.trace(ex, "Exception raised. Message: [%s]", new Object[] { ex.getMessage() });
		}
		// The file is opened with CREATE_NEW below, which fails if the file exists, so a leftover
		// file must be removed first; if that removal fails nothing is installed.
		if (toBeDeleted.exists()) {
			if (!toBeDeleted.delete()) {
				logPerf(LogLevel.INFO, false, "Failed in deleting the Cron file. File Name: [" + cronFileName + "]");
				return;
			} else {
				logPerf(LogLevel.INFO, false, "Cron file deleted. File Name: [" + cronFileName + "]");
			}
		}

		String runtimeLocation = AppProperties.get("Eternus.runtime.location");
		try {
			bufferedWriter = Files.newBufferedWriter(Paths.get(filePath), StandardOpenOption.CREATE_NEW);

			bufferedWriter.write(
					"# This file contains crontab entries for processing the Raw Performance data for a specific Eternus Storage.");
			bufferedWriter.newLine();

			bufferedWriter.write("# It is created into /etc/cron.d at the time of Eternus Probe creation.");
			bufferedWriter.newLine();
			bufferedWriter.newLine();

			bufferedWriter.write("# Path to executable programs.");
			bufferedWriter.newLine();

			bufferedWriter.write(
					"PATH=.:/usr/local/lib/cumulus:/usr/local/sbin:/usr/local/bin:/sbin:/bin:/usr/sbin:/usr/bin");
			bufferedWriter.newLine();
			bufferedWriter.newLine();

			bufferedWriter.write(
					"# Run eternusPerfDataProcessor.pl script after every 15 minute to generate the Eternus Performance data in MARS format.");

			bufferedWriter.newLine();

			bufferedWriter.write("# <minute> <hour> <month_day> <month> <day_of_week>   <user>   <command>");
			bufferedWriter.newLine();
			bufferedWriter.newLine();
			// Runs as probesvc every 15 minutes; the command exits quietly when the runtime folder
			// is missing, and the IP goes through cronShellArg so it reaches perl as one literal
			// argument.
			bufferedWriter.write("*/15 * * * *   probesvc   Dir="+runtimeLocation+"; test -d $Dir || exit 0; cd $Dir && perl eternusPerfDataProcessor.pl "+cronShellArg(this.eternusIp)+" > /dev/null 2>&1 || exit 0");

			bufferedWriter.newLine();
			bufferedWriter.flush();
		} catch (Exception e) {
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (Exception ex) {
					ProbeLogger.trace(ex, "Exception raised. Message: [%s]", new Object[] { ex.getMessage() });
				}
			}
			return;
		} finally {
			try {
				if (bufferedWriter != null) {
					bufferedWriter.close();
					bufferedWriter = null;
				}
			} catch (Exception ex) {
				ProbeLogger.trace(ex, "Exception raised. Message: [%s]", new Object[] { ex.getMessage() });
			}
		}
		this.installCronFile(cronFilePath, cronFileName);
		this.logPerf(LogLevel.INFO, true,
				"Eternus performance cron file. Location: = " + cronFilePath + ". File name: " + cronFileName);
	}

	/**
	 * Writes the 2-minute generator cron file into /tmp and hands it to installCronFile. A stale
	 * /tmp copy is deleted first because the file is opened with CREATE_NEW.
	 */
	private void writeGeneratorCron() {
		String cronFilePath = "/tmp";
		BufferedWriter bufferedWriter = null;
		String cronFileName = "eternusPerfDataGenerator_" + this.eternusIp + ".cron";
		String filePath = cronFilePath + "/" + cronFileName;
		File toBeDeleted = new File(filePath);
		try {
			new File(cronFilePath).mkdirs();
		} catch (Exception ex) {
			ProbeLogger.trace(ex, "Exception raised. Message: [%s]", new Object[] { ex.getMessage() });
		}
		if (toBeDeleted.exists()) {
			if (!toBeDeleted.delete()) {
				logPerf(LogLevel.INFO, false, "Failed in deleting the Cron file. File Name: [" + cronFileName + "]");
				return;
			} else {
				logPerf(LogLevel.INFO, false, "Cron file deleted. File Name: [" + cronFileName + "]");
			}
		}
		String runtimeLocation = AppProperties.get("Eternus.runtime.location");
		try {
			bufferedWriter = Files.newBufferedWriter(Paths.get(filePath), StandardOpenOption.CREATE_NEW);

			bufferedWriter.write(
					"# This file contains crontab entries for generating Raw Performance data for a specific Eternus Storage.");
			bufferedWriter.newLine();

			bufferedWriter.write("# It is created into /etc/cron.d at the time of Eternus Probe creation.");
			bufferedWriter.newLine();
			bufferedWriter.newLine();

			bufferedWriter.write("# Path to executable programs.");
			bufferedWriter.newLine();

			bufferedWriter.write(
					"PATH=.:/usr/local/lib/cumulus:/usr/local/sbin:/usr/local/bin:/sbin:/bin:/usr/sbin:/usr/bin");
			bufferedWriter.newLine();
			bufferedWriter.newLine();

			bufferedWriter.write("# Run eternusPerfDataGenerator.pl script after every 2 minute to generate the Raw Eternus Performance data.");

			bufferedWriter.newLine();

			bufferedWriter.write("# <minute> <hour> <month_day> <month> <day_of_week>   <user>   <command>");
			bufferedWriter.newLine();
			bufferedWriter.newLine();
			// Runs every 2 minutes as probesvc, with output discarded and a zero exit forced, so
			// cron never reports failures from this entry.
			bufferedWriter.write("*/2 * * * *   probesvc   Dir="+runtimeLocation+"; test -d $Dir || exit 0; cd $Dir && perl eternusPerfDataGenerator.pl "+cronShellArg(this.eternusIp)+" > /dev/null 2>&1 || exit 0");

			bufferedWriter.newLine();
			bufferedWriter.flush();
		} catch (Exception e) {
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (Exception ex) {
					ProbeLogger.trace(ex, "Exception raised. Message: [%s]", new Object[] { ex.getMessage() });
				}
			}
			return;
		} finally {
			try {
				if (bufferedWriter != null) {
					bufferedWriter.close();
					bufferedWriter = null;
				}
			} catch (Exception ex) {
				ProbeLogger.trace(ex, "Exception raised. Message: [%s]", new Object[] { ex.getMessage() });
			}
		}
		// Reached only when the file was fully written and closed.
		this.installCronFile(cronFilePath, cronFileName);
		this.logPerf(LogLevel.INFO, true,
				"Eternus performance cron file. Location: = " + cronFilePath + ". File name: " + cronFileName);
	}

	/**
	 * Makes the staged file owned by root:root and then moves it into /etc/cron.d using sudo. Each
	 * step runs even if the one before it failed; failures are only logged.
	 */
	private void installCronFile(String _filePath, String _fileName) {
		String filePath = nullToEmpty(_filePath);
		String fileName = nullToEmpty(_fileName);
		// nullToEmpty maps a null argument to the "" literal, so a null path or name takes the
		// error branch.
		if (filePath != "" && fileName != "") {
			try {
				String command = "sudo chown root " + filePath + "/" + fileName;
				logPerf(LogLevel.INFO, false, "Executing command: " + command);

				if (0 == EternusUtil.runCommand(command)) {
					logPerf(LogLevel.INFO, false, "Successfully executed the command: Command: " + command);
				} else {
					logPerf(LogLevel.ERROR, false, "Error in executing the command. Command: " + command);
				}
				command = "sudo chgrp root " + filePath + "/" + fileName;
				logPerf(LogLevel.INFO, false, "Executing command: " + command);
				if (0 == EternusUtil.runCommand(command)) {
					logPerf(LogLevel.INFO, false, "Successfully executed the command: Command: " + command);
				} else {
					logPerf(LogLevel.ERROR, false, "Error in executing the command. Command: " + command);
				}
				command = "sudo mv " + filePath + "/" + fileName + " /etc/cron.d";
				logPerf(LogLevel.INFO, false, "Executing command: " + command);
				if (0 == EternusUtil.runCommand(command)) {
					logPerf(LogLevel.INFO, false, "Successfully executed the command: Command: " + command);
				} else {
					logPerf(LogLevel.ERROR, false, "Error in executing the command. Command: " + command);
				}

			} catch (Exception ex) {
				ProbeLogger.trace(ex, "Exception raised. Message: [%s]", new Object[] { ex.getMessage() });
			}
		}

		else {
			logPerf(LogLevel.ERROR, false, "Insufficient data. Error in changing Owner and Group of file. File path: "
					+ filePath + ", File Name: " + fileName);
		}
	}

	/**
	 * Removes both installed cron entries from /etc/cron.d with sudo rm. If removing the generator
	 * entry fails, the method returns and does not try the processor entry.
	 */
	private void deleteCronFiles() {
		String cronFilePath = "/etc/cron.d";
		String generatorCronFileName = "eternusPerfDataGenerator_" + this.eternusIp + ".cron";
		String processorCronFileName = "eternusPerfDataProcessor_" + this.eternusIp + ".cron";

		String perfDataGenFilePath = cronFilePath + "/" + generatorCronFileName;
		File generatorCronFile = new File(perfDataGenFilePath);

		String perfDataProcessorFilePath = cronFilePath + "/" + processorCronFileName;
		File processorCronFile = new File(perfDataProcessorFilePath);
		try {

			if (generatorCronFile.exists()) {
				if (0 != EternusScripts.runCommand(new String[] { "sudo", "rm", perfDataGenFilePath })) {
					this.logPerf(LogLevel.ERROR, false, "Error while deleting cron file. File: " + perfDataGenFilePath);
					return;
				} else {
					this.logPerf(LogLevel.INFO, false, "Cron file deleted. File: " + perfDataGenFilePath);
				}
			}
			if (processorCronFile.exists()) {
				if (0 != EternusScripts.runCommand(new String[] { "sudo", "rm", perfDataProcessorFilePath })) {
					this.logPerf(LogLevel.ERROR, false, "Error while deleting processor cron file. File: " + perfDataProcessorFilePath);
					return;
				} else {
					this.logPerf(LogLevel.INFO, false, "Cron file deleted. File: " + perfDataProcessorFilePath);
				}
			}
		} catch (Exception ex) {
			ProbeLogger.trace(ex, "Exception raised. Message: [%s]", new Object[] { ex.getMessage() });
		}
	}

	private void stopPerfDataGeneration() {

		try {
			// Asks the stop script in the configured runtime folder to end generation for this
			// device IP.
			String command = "perl " + AppProperties.get("Eternus.runtime.location") + "/eternusStopPerfDataGeneration.pl "
					+ this.eternusIp;
			if (0 == EternusUtil.runCommand(command))
				this.logPerf(LogLevel.INFO, false, "Command executed successfully. Command: " + command);
			else
				this.logPerf(LogLevel.ERROR, true, "Error while executing the command. Command: " + command);
		} catch (Exception ex) {
			ProbeLogger.trace(ex, "Exception raised. Message: [%s]", new Object[] { ex.getMessage() });

		}
	}

	/**
	 * For each *.DONE subfolder: copy it into the temp staging folder, zip the staging folder,
	 * optionally encrypt the zip, move it to rootDrive/data, write a one-line catalog file, then
	 * delete the source and staging folders and record the last run.
	 */
	private void processDoneFolders(String _perfFolder, String _tempDir) throws Exception {
		ProbeLogger.log("PRBLI_[%S]_[%S]_ENTERED_DOZIPCLEANUP()", new Object[] { this.siteName, this.eternusIp });

		String outputTempPerfDir = _perfFolder + "/" + "temp";
		String outputPerfDataDir = this.rootDrive + "/data";
		this.logPerf(LogLevel.INFO, true, "Final Data Folder........ " + outputPerfDataDir);
		_perfFolder = nullToEmpty(_perfFolder);
		// nullToEmpty returns the "" literal for null, so a null folder argument stops here.
		if (_perfFolder == "") {
			this.logPerf(LogLevel.INFO, false, "Empty value received for " + _perfFolder + " varaible");
			return;
		}
		// List the entries of the perf folder
		File[] dirsList = (new File(_perfFolder)).listFiles();

		this.logPerf(LogLevel.INFO, false, "No of files: " + dirsList.length);
		for (File itsFile : dirsList) {
			this.logPerf(LogLevel.INFO, false, "Folder path: " + itsFile);
			// Process only directories marked as .DONE
			if (itsFile.isDirectory() && itsFile.getName().endsWith(".DONE")) {
				// The date part is the name up to the first ".DONE"; for folder "abc.DONE" it is
				// "abc".
				String fileDate = itsFile.getName().substring(0, itsFile.getName().indexOf(".DONE"));

				// A copy failure ends the whole pass; folders not yet handled stay in place for
				// the next call.
				if (!this.copyDirectory(itsFile.getAbsolutePath(), outputTempPerfDir + "/" + fileDate)) {
					this.logPerf(LogLevel.INFO, false,
							"Error while copying directory. Source Dir: " + itsFile.getAbsolutePath()
									+ ", Destination Dir: " + outputTempPerfDir + "/" + itsFile.getName());
					return;
				}
				boolean isZipDone = false;

				// For fileDate "abc" the name is "Perfabc_<key>_Eternus.zip", where the key comes
				// from CryptoUtil.buildKey on "siteName_ip".
				String zipFileName = "Perf" + fileDate
						+ "_" + CryptoUtil.buildKey(this.siteName + "_" + this.eternusIp) + "_Eternus.zip";
				String outputDirEternus = this.rootDrive + "/" + this.siteName + "/" + "Eternus_"
						+ this.eternusIp;
				try {
					this.logPerf(LogLevel.INFO, true,
							"Zipping " + _tempDir + " into " + zipFileName + "");
					// The whole staging folder is zipped into the device folder, one level above
					// the perf folder, so the zip is not placed inside the folder being zipped.
					ProbeContext.zipDirectory(outputDirEternus + "/" + zipFileName, _tempDir, true);
					isZipDone = true;
				} catch (Exception e) {
					ProbeLogger.log("PRBLF_[%S]_[%S]_EXCEPTION_%S_WHILE_ZIPPING",
							new Object[] { this.siteName, this.eternusIp, e.toString() });
				}
				if (isZipDone) {
					(new File(outputPerfDataDir)).mkdirs();

					// Encryption is the default when the property is absent. The plain zip is
					// deleted and later steps use the ".enc" name, so the catalog lists the
					// encrypted file.
					if( AppProperties.getBoolean("import.decrypt.raw.data.files", true)) {
						CryptoUtil.encryptFile(outputDirEternus+"/"+zipFileName, outputDirEternus+"/"+zipFileName+".enc");
						(new File(outputDirEternus+"/"+zipFileName)).delete();
						
						zipFileName = zipFileName+".enc";
					}
					
					FileUtil.copy(outputDirEternus + "/" + zipFileName, outputPerfDataDir + "/" + zipFileName);
					this.logPerf(LogLevel.INFO, true, "Copied (" + outputDirEternus + "/" + zipFileName
							+ ") file into (" + outputPerfDataDir + ").");

					(new File(outputDirEternus + "/" + zipFileName)).delete();
					this.logPerf(LogLevel.INFO, true, "Deleted (" + outputDirEternus + "/" + zipFileName + ").");

					// The catalog file holds the final zip file name on a single line and shares
					// its date and key with the zip name.
					String catEntPath = outputPerfDataDir + "/" + "ListOfFiles" + fileDate + "_"
							+ CryptoUtil.buildKey(this.siteName + "_" + this.eternusIp) + "_" + "Eternus_Perf.txt";
					try (BufferedWriter writer = new BufferedWriter(new FileWriter(catEntPath))) {
						this.logPerf(LogLevel.INFO, true, "Created catalog file = (" + catEntPath + ").");
						writer.write(zipFileName);
						writer.newLine();
					}

					
					this.logPerf(LogLevel.INFO, true,
							"doZipCleanup: deleting " + outputTempPerfDir);

					// The source DONE folder and the staging folder are removed only after the zip
					// and catalog reach the data folder, so each zip holds one DONE folder's copy.
					if (!deleteRecursive(itsFile)) {
						this.logPerf(LogLevel.ERROR, false, "Error in deleting directory. Directory: " + itsFile);
					}
					if (!deleteRecursive(new File(outputTempPerfDir))) {
						this.logPerf(LogLevel.ERROR, false,
								"Error in deleting directory. Directory: " + outputTempPerfDir);
					}

					// Records the last run both through this class and through the base class with
					// the 900-second max age.
					setLastRun(new Date(), this.probeConfig);

					super.setLastRun(new Date(), maxAgeSeconds, this.probeConfig);

					Thread.sleep(1000L);
				}
			}
		}
	}

	/**
	 * Copies a tree depth first, creating destination folders as needed, and returns false at the
	 * first folder or file that fails so the caller can abort.
	 */
	private boolean copyDirectory(String _source, String _dest) {
		String _destDir = nullToEmpty(_dest);
		if (_destDir == "") {
			this.logPerf(LogLevel.ERROR, false, "Empty parameter received: _destDir");
			return false;
		}
		String _srcDir = nullToEmpty(_source);
		if (_srcDir == "") {
			this.logPerf(LogLevel.ERROR, false, "Empty parameter received: _srcDir");
			return false;
		}

		File itsDestDir = new File(_destDir);
		if (!itsDestDir.exists()) {
			itsDestDir.mkdirs();
		}

		File[] files = (new File(_srcDir)).listFiles();
		for (File itsFile : files) {

			String itsFileName = itsFile.getName();
			File toFile = new File(_destDir, itsFileName);
			if (itsFile.isDirectory()) {
				if (!this.copyDirectory(itsFile.getAbsolutePath(), toFile.getAbsolutePath())) {
					logPerf(LogLevel.ERROR, false, "Failed in copying directory. Source directory: "
							+ itsFile.getAbsolutePath() + ", Destination directory: " + toFile.getAbsolutePath());
					return false;
				}
			} else {
				if (!copyFile(itsFile, toFile)) {
					this.logPerf(LogLevel.ERROR, false,
							"Failed in copying File. Source File: " + itsFile.getPath() + "/" + itsFile.getName()
									+ ", Destination File: " + toFile.getPath() + "/" + toFile.getName());
					return false;
				}
			}

		}

		this.logPerf(LogLevel.INFO, false,
				"Succesfully copyied directory. Source Directory: " + _source + ", Destination Directory: " + _dest);
		return true;
	}

	/**
	 * Copies bytes in 1024-byte chunks, overwriting any existing destination. It returns false for
	 * a null argument or any exception during the copy.
	 */
	public boolean copyFile(File _srcFile, File _destFile) {

		if (_srcFile == null) {
			logPerf(LogLevel.ERROR, false, "Empty paranmeter received. Parameter: sourceFile");
			return false;
		}
		if (_destFile == null) {
			this.logPerf(LogLevel.ERROR, false, "Empty paranmeter received. Parameter: destFile");
			return false;
		}

		InputStream input = null;
		OutputStream output = null;
		try {
			if (!_destFile.exists()) {
				_destFile.createNewFile();
			}

			input = new FileInputStream(_srcFile);
			output = new FileOutputStream(_destFile);
			byte[] buf = new byte[1024];
			int bytesRead;
			while ((bytesRead = input.read(buf)) > 0) {
				output.write(buf, 0, bytesRead);
			}

			this.logPerf(LogLevel.INFO, false,
					"Successfully file copyied.  Source File: " + _srcFile + ", Destination File: " + _destFile);
			return true;
		} catch (Exception ex) {
			ProbeLogger.trace(ex, "Exception raised: Message", new Object[] { ex.getMessage() });
			return false;
		} finally {
			try {
				input.close();
				output.close();
			} catch (Exception ex) {
				ProbeLogger.trace(ex, "Exception raised: Message", new Object[] { ex.getMessage() });
			}
		}

	}

	/**
	 * Moves a file into a folder by deleting any same-named file there and then renaming. A failed
	 * rename is only logged.
	 */
	private void moveFile(String sourceFilePath, String outputPerfDataDir) {
		File sourceFile = new File(sourceFilePath);
		if (!sourceFile.exists()) {
			this.logPerf(LogLevel.ERROR, false,
					"File Does not exist. File Dir: " + sourceFile.getAbsolutePath() + ", FileName: " + sourceFile.getName());
			return;
		}
		File toDir = new File(outputPerfDataDir);
		File destFile = PathUtil.getFile(new String[] { toDir.getAbsolutePath(), sourceFile.getName() });
		if (destFile.exists()) {
			destFile.delete();
		}
		if (!sourceFile.renameTo(destFile)) {
			this.logPerf(LogLevel.ERROR, false,
					"Error in copying the file. Source Dir: " + sourceFile.getAbsolutePath() + "Source File Name: "
							+ sourceFile.getName() + ", " + "Dest Dir : " + destFile.getAbsolutePath());
		} else {
			this.logPerf(LogLevel.INFO, false,
					"File copyied. Source File Dir : " + sourceFile.getAbsolutePath() + ", " + "Source File Name: "
							+ sourceFile.getName() + "Dest Dir : " + destFile.getAbsolutePath());
		}
	}

	private String nullToEmpty(String _arg) {
		if (_arg == null) {
			return "";
		}
		return _arg;
	}

	/**
	 * Wraps the value in single quotes for the shell, turning each embedded quote into '\'' and
	 * escaping % as \%, which cron would otherwise treat as a line break. Example: ab'c%d becomes
	 * 'ab'\''c\%d'.
	 */
	private String cronShellArg(String _arg) {
		String quoted = "'" + nullToEmpty(_arg).replace("'", "'\\''") + "'";
		return quoted.replace("%", "\\%");
	}

	/**
	 * Deletes children first so the parent folder is empty when it is deleted. A failed child is
	 * logged and the loop continues, and the final delete then reports failure for the parent.
	 */
	private boolean deleteRecursive(File _top) {

		if (_top.isDirectory()) {
			for (String child : _top.list()) {
				if (!deleteRecursive(new File(_top, child))) {
					ProbeLogger.log("PRBLE_[%S]_[%S]_COULDN'T_DELETE_%S",
							new Object[] { this.siteName, this.eternusIp, _top.getName() });
				}
			}
		}
		return _top.delete();
	}

	private void logPerf(LogLevel _level, boolean _debug, String _message) {
		// Every perf log line is prefixed with the site name and device IP under the PERF
		// category.
		ProbeLogger.log(LogCategory.PERF, _level, "[%s] [%s] [Perf] %s",
				new Object[] { this.siteName, this.eternusIp, _message });
	}

	/**
	 * Called from another thread; run notices the flag at the start of its next loop pass, then
	 * runs its cleanup.
	 */
	public void requestShutdown() {
		ProbeLogger.log("PRBLI_[%S]_[%S]_ENTERED_IN_SETSHUTDOWNREQUESTED().",
				new Object[] { this.siteName, this.eternusIp });
		this.shutdownRequested = true;
	}

	public boolean getShutdownRequested() {
		return this.shutdownRequested;
	}

	public void setRuntimeOver(boolean runtimeOver) {
		this.runtimeOver = runtimeOver;
	}

	public boolean getRuntimeOver() {
		return this.runtimeOver;
	}

	public void logShutdownRequest() {
		ProbeLogger.log("PRBLI_[%S]_[%S]_GOT_REQUEST_FOR_SHUTDOWN._PERFORMANCE_THREAD_IS_GOING_TO_SHUTDOWN.",
				new Object[] { this.siteName, this.eternusIp });
	}
}
