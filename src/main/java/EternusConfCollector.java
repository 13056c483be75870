/*
 * Runs a configuration collector for one Eternus storage device as a probe thread. run() first
 * loads settings through loadPerfConfig(), and every later method builds its paths from the fields
 * filled there. It then runs a Perl generator script once and installs a cron entry that reruns
 * the script every four hours. Next it loops once a minute, turning each ".DONE" file the script
 * leaves in the config folder into a zip, encrypted if the setting is on, plus a catalog file in
 * the data folder. On shutdown or when the run time ends it removes the cron entry and archives
 * what is left.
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
import java.nio.file.StandardOpenOption;
import java.util.Date;
import java.util.TimeZone;

public class EternusConfCollector extends ProbeThreadBase {
	
	/**
	 * Defaults for the device settings; loadPerfConfig overwrites each of them before any path or
	 * command is built from them.
	 */
	private String rootDrive = "";
	private String siteName= "";
	private String eternusIp = "";
	private String extraInfo="";
	private String configFolder = "";
	private String rawEternusIp = "";
	/**
	 * Version suffix for the snapshot file name; it stays "10" only if the configured value comes
	 * back null.
	 */
	private String m_version = "10";
	private String snapshotFileName = "";
	/**
	 * Seconds between full snapshots: 14400 s is 4 hours, which matches the every-4-hours cron
	 * schedule written by writeCronFile.
	 */
	private int fullSnapshotInterval = 14400;
	/**
	 * Becomes true once the first generator run has produced a file in the config folder. While it
	 * stays true, later runConfDataGenerator calls skip the wait loop.
	 */
	private boolean firstConfCollected = false;
	
	private ProbeContext probeContext;
	private ProbeConfig probeConfig;
	
	//Constructor
	public EternusConfCollector(ProbeContext context) {
		this.probeContext=context;
	}
	
	public EternusConfCollector(ProbeContext context, ProbeConfig config) {
		this.probeContext=context;
		this.probeConfig=config;
	}
	
	/**
	 * Entry point of the thread: initialise, collect once, install cron, then loop until shutdown
	 * or run time ends, then clean up. Any exception outside the loop ends the thread with an
	 * error event.
	 */
	public void run() {
		try {
			sendEvent("PADUL_INITIALIZING_PROBE", false, probeConfig);
			
			loadPerfConfig();
						
			runConfDataGenerator();
			
			// The first collection is only logged as failed; the thread carries on and relies on
			// later cron runs and archiving passes.
			if(firstConfCollected == false) {
				logConf(LogLevel.ERROR, false, "First Time conf data Collection failed");
			}
			
			//Creating a cron file
			writeCronFile();
			
			snapshotFileName = configFolder + "/" + siteName + "_" + eternusIp + "_" + "snapshot" + "_" +
	                ProbeContext.getTime(TimeZone.getTimeZone("UTC")) + "_" + m_version + ".txt";
			logConf(LogLevel.INFO, true, "Snapshot file name: (" + snapshotFileName + ").");
			
			recordTime(new Date(),probeConfig);
			sendEvent("PADUL_CONFIGURATION_FILE_HAS_BEEN_CREATED", false, probeConfig);
			
	        // With the default 14400 seconds this is 14,400,000 ms, the deadline step for the next
	        // full snapshot.
	        long snapshotIntervalMillis = fullSnapshotInterval * 1000;
	        
	        long end = System.currentTimeMillis() + snapshotIntervalMillis;
	        
	        Date lastFullSnapshot = new Date();
	        
	        sendEvent("PADUL_DATA_COLLECTION_IS_STARTED", false,probeConfig);
	        
	        // run till probe has been not shutdown
	        while( false == isShutdownRequested() ){
	        	
	        	try {
					
					// Reruns the generator only if a full interval has passed since
					// lastFullSnapshot. This check uses the same interval as the deadline reset
					// below.
					collectData(lastFullSnapshot, fullSnapshotInterval, probeConfig);
					
					// Once the configured run time has passed, the loop breaks instead of
					// sleeping, which leads into the shutdown cleanup below.
					if(ProbeController.getInstance().isWithinRunTime(probeConfig) == true) {
						
						// When the deadline is reached, the snapshot time and the deadline move
						// forward together, so collectData sees a fresh start on the next pass.
						if(System.currentTimeMillis() >= end) {
							sendEvent("PADUL_DATA_COLLECTION_IS_STARTED", false,probeConfig);
							recordTime(new Date(),probeConfig);
							lastFullSnapshot = new Date();
							end = System.currentTimeMillis() + snapshotIntervalMillis;
						}
						
						File _configFolder = new File(configFolder);
						
						// Counts every entry, the "temp" subfolder included. archiveConfFiles
						// recounts only the plain files before it does any work.
						int noOfConfFile = _configFolder.listFiles().length;
				        
				        if(noOfConfFile > 0) {
				        	archiveConfFiles();
						}
				        
					
						// Polls the config folder once a minute. Cron drops new files there on its
						// own schedule.
						Thread.sleep(60000);
					}
					
					else {
						logConf(LogLevel.WARN, true, "Configured run-time is over. Stopping now.");
						break;
					}
				}
	        	
	        	catch(Exception e) {
	        		// An exception is logged and the while loop keeps going, so one failed pass
	        		// does not stop collection.
	        		ProbeLogger.log("PRBLF_[%S]_[%S]_EXCEPTION_IN_MAIN_<COL>_%S", new Object[]{siteName,eternusIp,ProbeContext.getStackTrace(e)});
	        	}
				
			} 	
	        sendEvent("PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED", false,probeConfig);
	        
	        //Deleting a cron file
			removeCronFile();
			
			// Final archiving pass after the loop, so files the script produced while the loop was
			// ending are still packed up.
			File _configFolder = new File(configFolder);
	        
			int noOfConfFile = _configFolder.listFiles().length;
	        
	        if(noOfConfFile > 0) {
	        	archiveConfFiles();
			}
			
			sendEvent("PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED", false,probeConfig);
			
		}
		
		catch(Exception e) {
			sendEvent("PADUL_ERROR_IN_DATA_COLLECTION", true,probeConfig);
			ProbeLogger.log("PRBLF_[%S]_[%S]_EXCEPTION_IN_MAIN_<COL>_%S", new Object[]{siteName,eternusIp,ProbeContext.getStackTrace(e)});
			System.err.println("Exception found. Msg = (" + e.getMessage() + ").");
		}
	}
	
	/**
	 * Reads the probe settings and fills the shared fields. It then creates the config folder,
	 * which the rest of the class expects to exist. Any exception is traced and the fields keep
	 * the values set so far.
	 */
	private void loadPerfConfig(){
		
		try {
			//Root drive
			rootDrive = probeContext.getPerfConfigVal("RootDrive", "C:");
			logConf(LogLevel.INFO, true, "Root drive = (" + rootDrive + ").");
			
			//Site name
			siteName = probeContext.getPerfConfigVal("SiteName", "");
			logConf(LogLevel.INFO, true, "Site name = (" + siteName + ").");
			
			//Full Snapshot Interval
			
			try {
				// A non-numeric value leaves fullSnapshotInterval at its current value; the
				// NumberFormatException is only traced.
				fullSnapshotInterval = Integer.parseInt(probeContext.getPerfConfigVal("FullSnapshotInterval", "20"));
			}
			catch(NumberFormatException e) {
				ProbeLogger.trace(e, "Exception raised: [%s].", new Object[] {e.getMessage()});
			}
			logConf(LogLevel.INFO, true, "Full snapshot interval = (" + fullSnapshotInterval + ").");
			
			//Version
			m_version = (probeContext.getPerfConfigVal("Version", "10") != null) ? probeContext.getPerfConfigVal("Version", "10") : m_version;
			logConf(LogLevel.INFO, true, "Probe version = (" + m_version + ").");
			
			//Eternus Device IP
			rawEternusIp = probeContext.getPerfConfigVal("EternusServerIP", "");
			// Backslashes are removed from the configured address before it is used in paths, cron
			// names and commands.
			rawEternusIp = rawEternusIp.replace("\\", "");
			eternusIp = rawEternusIp;
			
			logConf(LogLevel.INFO, true, "eternus device IP = (" + eternusIp + ").");
			
			//Config folder path
			String _configPath = probeContext.getPerfConfigVal("ConfigFolderName", "Configuration");
			configFolder = rootDrive + "/" + siteName + "/" + "Eternus" + "_" + eternusIp + "/" + _configPath;
			logConf(LogLevel.INFO, true, "Config folder path = (" + configFolder + ").");
			
			//Create a config folder
			(new File(configFolder)).mkdirs();
			// mkdirs returns false when the folder already exists or cannot be made, but this
			// message is logged in every case.
			logConf(LogLevel.INFO, true, "Created conf folder. Path = (" + configFolder + ").");
		}
		
		catch(Exception e) {
			ProbeLogger.trace(e, "Exception raised: [%s].", new Object[] {e.getMessage()});
		}
		
	}
	
	/**
	 * Runs the generator script for the device. Until the first file appears, it then polls the
	 * config folder every second and archives that file. It returns early, with firstConfCollected
	 * false, if the address check fails or the script exits non-zero.
	 */
	public void runConfDataGenerator() {
		
		String runtimePath = AppProperties.get("Eternus.runtime.location"); 
		
		// The address is pasted into a shell command, so anything outside the allowed character
		// set stops the run before the command is built.
		if(!isValidDeviceAddress(eternusIp)) {
			firstConfCollected = false;
			logConf(LogLevel.ERROR, false, "Invalid eternus device IP. Value: [" + eternusIp + "].");
			return;
		}
		
		//Command to run
		String command = "perl " + " " + runtimePath + "/" + "eternusConfDataGenerator.pl" + " " + eternusIp;
		logConf(LogLevel.INFO, false, "Executing command: " + command);
		
		
		try {
			//Running eternusConfDataGenerator.pl
			int res = EternusUtil.runCommand(command);
			
			// Only exit code 0 counts as success; any other code returns at once without waiting
			// for output files.
			if(0==res) {
				//Successfully executed the command
				logConf(LogLevel.INFO, false, "Successfully executed the command. Command: " + command);
			}
			
			else {
				//Error while executing the command
				firstConfCollected = false;
				logConf(LogLevel.ERROR, false,"Error while executing the command. Command: " + command);
				return;
			}
			
			// Blocks until the first output appears or shutdown is requested. Once
			// firstConfCollected is true, this loop is skipped entirely.
			while(firstConfCollected == false && false == isShutdownRequested()) {
				
				File _configFolder = new File(configFolder);
				
				int noOfConfFile = _configFolder.listFiles().length;
				
				if(noOfConfFile > 0) {
					
					//Archive the first collected conf data
					archiveConfFiles();
										
					logConf(LogLevel.INFO, false, "First Conf data collected at time. Time: " + new Date());
					
					firstConfCollected = true;
				}
				
				else {
					Thread.sleep(1000);
				}
			}
		}
		
		catch(Exception e) {
			ProbeLogger.trace(e, "Exception raised: Message", new Object[] {e.getMessage()});
		}
	}
	
	//Takes a new full snapshot once fullSnapshotInterval seconds have passed since the last one
	public void collectData(Date _lastFullSnapshot, int _fullSnapshotInterval, ProbeConfig _config) {
		
		// Example: an interval of 14400 s needs at least 14,400,000 ms since the last full
		// snapshot. The 1000L makes this product a long.
		if(System.currentTimeMillis() - _lastFullSnapshot.getTime() >= _fullSnapshotInterval * 1000L) {
			runConfDataGenerator();
		}
	}
	
	/**
	 * For each ".DONE" file, copies it under its plain name into a "temp" subfolder and zips that
	 * folder. The zip is optionally encrypted, copied to "<root>/data" with a one-line catalog
	 * file, and then the source file and temp folder are deleted. completed is false while this
	 * runs.
	 */
	private void archiveConfFiles() {
		
		try {
			
			File confPath = new File(configFolder);
			int noOfFiles = 0;
			File[] files = confPath.listFiles();
	        
	        // Only plain files count, because the "temp" working folder lives in the same
	        // directory and must not trigger archiving by itself.
	        for (int i = 0; i < files.length; i++) {
	            if (!files[i].isDirectory()) {
	            	noOfFiles++;
	            }
	        }
	        
	        // setCompleted(true) is reached only when the loop finishes; the early returns after a
	        // copy or temp-delete failure leave completed false.
	        if(noOfFiles > 0) {
	        	logConf(LogLevel.INFO, false, "No of Files found: [" + noOfFiles + "] in Folder: [" + configFolder + "].");
	        	
	        	for(File file : files) {
	        		
	        		//Temporary Folder where complete conf will be stored
					String tempFolderPath = configFolder + "/" + "temp";
					
					if(!(new File(tempFolderPath).exists()))
						(new File(tempFolderPath)).mkdirs();
					
					// Only files marked with the ".DONE" suffix are handled. Example:
					// "A_snapshot_123_10.txt.DONE" becomes "A_snapshot_123_10.txt" in temp.
					if(file.isFile() && file.getName().endsWith(".DONE")) {
						
						String newFile = file.getName().substring(0, file.getName().indexOf(".DONE"));
						
						// A copy failure stops the whole pass, so later ".DONE" files wait for the
						// next call.
						if(!copyFile(file, new File(tempFolderPath, newFile))) {
							logConf(LogLevel.INFO, false, "Error while copying file. Source File: [" + file.getAbsolutePath() + "]. "+ 
	    							 "Dest File: [" + tempFolderPath + "/" + newFile +"].");
							return;
						}
						
						// Marks the collector as busy through setCompleted(false) right after this
						// event; it is set back to true only at the end of a full pass.
						sendEvent("PADUL_ARCHIVING_DATA", false,probeConfig);
						
						//Make completed data as false
						setCompleted(false);
	        			
						//Final Data Folder Path
						String finalDataFolder = rootDrive + "/" + "data";
						logConf(LogLevel.INFO, false, "Final Data Folder: [" + finalDataFolder + "].");
						
						boolean isArchived = false;
						
						//Getting time stamp from file name
						String timeStamp = extractTimeStamp(newFile);
						
						// With no timestamp, the temp folder is removed and the source ".DONE"
						// file is kept, so that file is tried again on the next pass.
						if("" == timeStamp) {
							//Empty time stamp
							logConf(LogLevel.ERROR, false, "Error while fetching time stamp from file name. File Name: [" + newFile + "].");
							
							if( (new File(tempFolderPath)).exists())
									deleteRecursively((new File(tempFolderPath)));
						}
						
						else {
			        		// Example: timestamp "123_10" gives "Conf123_10_<encoded
			        		// site_ip>_Eternus.zip". The site and IP pair goes through
			        		// CryptoUtil.encodeName rather than appearing raw.
			        		String ZipfileName = "Conf" + timeStamp + "_" + CryptoUtil.encodeName(siteName + "_" + eternusIp) + "_Eternus.zip";
							
							// The zip is built one level above the config folder, in the device
							// folder, so it is not inside the directory being scanned.
							String ZipfilePath = rootDrive + "/" + siteName + "/" + "Eternus_" + eternusIp;
							
							try {
								
								// The whole temp folder is zipped. It holds only the current file
								// because temp is deleted after each file.
								ProbeContext.zipDirectory(ZipfilePath + "/" + ZipfileName, tempFolderPath, false);
								isArchived = true;
								
								logConf(LogLevel.INFO, true, "Zipped [" + tempFolderPath + "] into [" + ZipfilePath + "/" + ZipfileName + "].");
							} 
							
							catch (Exception e) {
								sendEvent("PADUL_ERROR_WHILE_ARCHIVING_FILE", true,probeConfig);
								ProbeLogger.log("PRBLF_[%S]_[%S]_EXCEPTION_%S_IN_ZIPUTIL", new Object[]{siteName,eternusIp,e.toString()});
							}
			        		
							
							if(isArchived) {
								
								//Encrypt data
								sendEvent("PADUL_ENCRYPTING_DATA", false,probeConfig);
								
								//MOVE ZIPPED FILE TO Data Folder
								File _finalDataFolder = new File(finalDataFolder);
								if(!_finalDataFolder.exists()) {
									_finalDataFolder.mkdirs();
									logConf(LogLevel.INFO, true, "Created final data folder. Path = [" + _finalDataFolder + "].");
								}
								
								//Check encryption is enabled or disabled
								boolean isEncEnabled = AppProperties.getBoolean("import.decrypt.raw.data.files", true);
								
								// The property defaults to true. When it is on, the plain zip is
								// deleted and only the ".enc" file continues down the pipeline.
								if(isEncEnabled) {
									CryptoUtil.encryptFile(ZipfilePath + "/" + ZipfileName, ZipfilePath + "/" + ZipfileName + ".enc");
									
									(new File(ZipfilePath + "/" + ZipfileName)).delete();
									
									ZipfileName = ZipfileName + ".enc";
									
								}
								
								
								// ZipfileName now carries ".enc" if encryption ran, so the copy,
								// the delete and the catalog all use the final name.
								FileUtil.copyFile(ZipfilePath + "/" + ZipfileName, finalDataFolder + "/" + ZipfileName);
								
								logConf(LogLevel.INFO, true, "Copied [" + ZipfilePath + "/" + ZipfileName + "] file into [" + finalDataFolder + "].");
								
								(new File(ZipfilePath + "/" + ZipfileName)).delete();
								logConf(LogLevel.INFO, true, "Deleted [" + ZipfilePath + "/" + ZipfileName + "].");
								
								//Create ListOfFiles
								String listOfFileName = finalDataFolder + "/" + "ListOfFiles" + 
										timeStamp + "_" + CryptoUtil.encodeName(siteName + "_" + eternusIp) + 
										"_Eternus" + "_Conf.txt";
								
								//creating a catalog file
								try (BufferedWriter bw = new BufferedWriter(new FileWriter(listOfFileName))) {
									// The catalog lists just the one archive name; its name
									// repeats the timestamp and encoded site/IP of the archive.
									logConf(LogLevel.INFO, true, "Created catalog file = [" + listOfFileName + "].");
									
									//Writing the zipped file name in catalog file
									bw.write(ZipfileName);
									bw.newLine();
								}
								
								//Deleting the source .DONE file
								if(file.exists()) {
									// The source is deleted only after the archive and catalog
									// exist. A failed delete is logged as an error, yet the
									// success message below is still written.
									boolean deleted = file.delete();
									
									if(!deleted) {
										logConf(LogLevel.ERROR, false, "Error in deleting file. File: " + file.getAbsolutePath() + "/" + file.getName());
									}
									
									logConf(LogLevel.INFO, true, "Deleted file: [" + file.getAbsolutePath() + "].");
								}
								
								
								//Deleting the temp folder
								
								if((new File(tempFolderPath)).exists()) {
									
									// A temp folder that cannot be removed stops the pass, since
									// the next file would otherwise be zipped together with
									// leftovers.
									if(!deleteRecursively((new File(tempFolderPath)))) {
										logConf(LogLevel.ERROR, false, "Error in deleting directory. Directory: [" + tempFolderPath+ "].");
										return;
									}
								}
							}
							 					
							// One-second pause between files.
							Thread.sleep(1000);
						}
					}
				}
	        	
	        	//Making completion as True
	        	setCompleted(true);
	        
	        }
	        
		}
		
		catch(Exception e) {
			sendEvent("PADUL_ERROR_WHILE_ARCHIVING_FILE", true,probeConfig);
			ProbeLogger.log("PRBLF_[%S]_[%S]_EXCEPTION_IN_DUMPCONFIG_<COL>_%S", new Object[]{siteName,eternusIp,ProbeContext.getStackTrace(e)});
		}
	}
	
	/**
	 * Copies a file in 1 KB blocks and returns true only when the whole copy ran. Null arguments
	 * and any I/O exception return false; both streams are closed in the finally block.
	 */
	public boolean copyFile(File _sourceFile, File _destFile) {
		
		if(null == _sourceFile) {
			logConf(LogLevel.INFO, false, "Empty parameter received. Parameter: _sourceFile");
			return false;
		}
		
		if(null == _destFile) {
			logConf(LogLevel.INFO, false, "Empty parameter received. Parameter: _destFile");
			return false;
		}
		
		InputStream inFile = null;
		OutputStream outFile = null;
		
				
		try {

			// The destination is created empty first; the output stream opened below then
			// truncates and fills it.
			if (!_destFile.exists()) {
				_destFile.createNewFile();
			} 
			
			inFile = new FileInputStream(_sourceFile);
			outFile = new FileOutputStream(_destFile);
			
			// read returns -1 at end of file, which ends the loop; each write uses the actual
			// count read, so a short last block is not padded.
			byte[] buffer = new byte[1024];
			int length;
			//copy the file content in bytes 
			while ((length = inFile.read(buffer)) > 0){
				
			   outFile.write(buffer, 0, length);
			   
			}
							
			logConf(LogLevel.INFO, false, "Successfully file copied. Source File: [" + _sourceFile.getAbsolutePath() + "]. "+ 
					 "Destination file: [" + _destFile.getAbsolutePath() +"].");
			return true;
		}
		
		catch(Exception e) {
			ProbeLogger.trace(e, "Exception raised: Message", new Object[] {e.getMessage()});
		}
		
		finally {
			try {
				inFile.close();
				outFile.close();
			}
			
			catch(Exception e) {
				ProbeLogger.trace(e, "Exception raised: Message", new Object[] {e.getMessage()});
			}
		}
		
		return false;
	}
	
	/**
	 * Deletes depth first, because File.delete fails on a non-empty directory. A child that fails
	 * is logged and the rest are still tried; the result reflects only the top-level delete.
	 */
	private boolean deleteRecursively(File file) {
		if (file.isDirectory()) {

	      // list() gives names only, so each child is rebuilt against its parent directory.
	      String[] children = file.list();
	      for (int i = 0; i < children.length; i++) {
	        boolean returnValue = deleteRecursively(new File(file, children[i]));
	      	if(!returnValue){
		  		ProbeLogger.log("PRBLE_[%S]_[%S]_COULDN'T_DELETE_%S",new Object[]{siteName,eternusIp,file.getName()});
	      	}
	      }
	    }
		 
	    logConf(LogLevel.INFO, true, "Deleting: [" + file + "].");
	    return file.delete();
	}
	
	/**
	 * Returns the text between the last "snapshot_" and ".txt", or "" if the name is null or
	 * empty, lacks the marker, starts with it, or does not end in ".txt".
	 */
	public String extractTimeStamp(String _name) {
		
		String _timestamp  = "";
		
		String fileName = nullToEmpty(_name);
		
		if("" == fileName) {
			return fileName;
		}
		else {
			
			int index = fileName.lastIndexOf("snapshot_");
			
			// An index of 0 also returns "": a name that starts with "snapshot_" has no prefix and
			// is rejected.
			if(0 >= index) {
				return "";
			}
			
			else {
				
				if(fileName.endsWith(".txt")) {
					// The 9 skips the length of "snapshot_". Example: "A_snapshot_123_10.txt" has
					// the marker at 2 and ".txt" at 17, giving substring(11, 17) = "123_10".
					_timestamp = fileName.substring(index + 9, fileName.indexOf(".txt"));
					
					logConf(LogLevel.INFO, false, "File Name: [" + _name + "]. Time stamp: [" + _timestamp + "].");
					return _timestamp;
				}
			}
		}
		
		return "";
	}
	
	private String nullToEmpty(String _input) {
		
		if(_input == null) {
			return "";
		}
		
		return _input;
	}
	
	/**
	 * Allows only letters, digits, '.', ':', '_' and '-'. Because of '*', an empty or null address
	 * also passes.
	 */
	private boolean isValidDeviceAddress(String _address) {
		return nullToEmpty(_address).matches("[A-Za-z0-9.:_-]*");
	}
		
	public void logShutdownRequest() {
		ProbeLogger.log("PRBLI_[%S]_[%S]_GOT_REQUEST_FOR_SHUTDOWN._CONFIGURATION_THREAD_IS_GOING_TO_SHUTDOWN.",new Object[]{siteName,eternusIp});
	}

	/**
	 * Requests the main execution routine of the collector to stop.
	 */
	public void setShutdownRequested() {
		ProbeLogger.log("PRBLI_[%S]_[%S]_ENTERED_IN_SETSHUTDOWNREQUESTED().",new Object[]{siteName,eternusIp});
		// Only sets the flag; the loops in run and runConfDataGenerator notice it on their next
		// check.
		shutdownRequested = true;
	}
	
	public boolean isShutdownRequested() {
		return shutdownRequested;
	}

	/**
	 * Set to false at the start of each archive and true after a full pass, so callers can tell
	 * whether archiving is in progress.
	 */
	public void setCompleted(boolean _completed) {
		completed = _completed;
	}

	public boolean isCompleted() {
		return completed;
	}

	/**
	 * Configuration comes from the constructor and loadPerfConfig, so both arguments are ignored
	 * and the same instance is returned.
	 */
	@Override
	public ConfigTask configure(ProbeContext _p, ProbeConfig _pc) {
		return this;
	}
	
	
	//LINUX METHOD FOR CRON FILE CREATION
	private void writeCronFile()
	{
		// The address becomes part of the file name and of the cron command line, so an invalid
		// value stops before anything is written.
		if(!isValidDeviceAddress(eternusIp)) {
			logConf(LogLevel.ERROR, false, "Invalid eternus device IP. Cron file not created. Value: [" + eternusIp + "].");
			return;
		}
		
		//Temp Path
		String confFileLoc = "/tmp";
		
		//Cron File name
		
		String runtimePath = AppProperties.get("Eternus.runtime.location");
		
		// One cron file per device IP, so several collectors can each install their own entry.
		String cronFileName = "eternusConfDataGenerator_"+ eternusIp + ".cron";
		
		String cronFilePath =  confFileLoc+"/"+cronFileName;
		
		File cronFile = new File(cronFilePath);
		
		// Creating a directory
		try
		{
			(new File(confFileLoc)).mkdirs();
		}
		catch(Exception e)
		{
			ProbeLogger.trace(e, "Exception raised. Message: [%s]", new Object[]{e.getMessage()});
		}
		
		// Any stale copy in /tmp is removed first, because CREATE_NEW below fails if the file
		// already exists.
		if(cronFile.exists()){
			if(cronFile.delete()){
				logConf(LogLevel.INFO, false, "Cron file deleted. File Name: [" + cronFileName + "]");
			}
			else{
				logConf(LogLevel.INFO, false, "Failed in deleting the Cron file. File Name: [" + cronFileName + "]");
				return;
			}
		}
				
		/*Creating Cron file for fetching conf file from Eternus device.*/
		BufferedWriter bw = null;
		
		try{
			
		// CREATE_NEW fails if the file appeared in between; that error is traced and the method
		// returns before installing.
		bw = Files.newBufferedWriter(cronFile.toPath(), StandardOpenOption.CREATE_NEW);
		
		bw.write("# This file contains crontab entries for generating Configuration data for a specific Eternus Storage.");
		bw.newLine();
		
		bw.write("# It is created into /etc/cron.d at the time of Eternus Probe creation.");
		bw.newLine();					
		
		//Path
		bw.newLine();
		bw.write("# Path to executable programs.");
		bw.newLine();
		bw.write("PATH=.:/usr/local/lib/cumulus:/usr/local/sbin:/usr/local/bin:/sbin:/bin:/usr/sbin:/usr/bin");
		bw.newLine();
		
		bw.newLine();
		
		bw.write("# Run eternusConfDataGenerator.pl script after every 4 hours (240 minutes) to generate the Eternus Configuration data in MARS format.");
		bw.newLine();
		
		bw.write("# <minute> <hour> <month_day> <month> <day_of_week>   <user>   <command>");
		bw.newLine();
		bw.newLine();
		
		// Runs at minute 0 of every fourth hour as probeuser. It changes into the runtime folder,
		// exits quietly if that folder is missing, and discards all script output.
		bw.write("0 */4 * * *   probeuser   Dir=" + runtimePath + "; test -d $Dir || exit 0; cd $Dir && perl eternusConfDataGenerator.pl " + eternusIp +  " > /dev/null 2>&1 || exit 0");
		bw.newLine();
		
		bw.flush();
		}
		
		catch(Exception e){
			ProbeLogger.trace(e, "Exception raised. Message: [%s]", new Object[]{e.getMessage()});
			return;
		}
		
		finally{
			try{
				if(bw!=null)
					bw.close();
			}
			catch (Exception e){
				ProbeLogger.trace(e, "Exception raised. Message: [%s]", new Object[]{e.getMessage()});
			}
		}				
		// Reached only if writing succeeded, since the catch returns first.
		installCronFile(confFileLoc, cronFileName);
		
		logConf(LogLevel.INFO, true, "Eternus configuration cron file. Location: = " + confFileLoc + ". File name: " + cronFileName);
		
		return;
	}
	
	/**
	 * Deletes the installed cron entry with sudo rm, only if it exists; a non-zero exit code is
	 * logged as an error.
	 */
	private void removeCronFile(){
	
		// Original Cron file path
		String cronFilePath = "/etc/cron.d";
		String cronFileName = "eternusConfDataGenerator_" + eternusIp + ".cron";
		
		String origCronFileLoc = cronFilePath + "/" + cronFileName;
		
		File cronFile = new File(origCronFileLoc);
		try{
			if(cronFile.exists()){
				if(0 == EternusScripts.runCommand(new String[]{"sudo", "rm", origCronFileLoc})){
					logConf(LogLevel.INFO, false, "Cron file deleted. File: " + origCronFileLoc);
				}
				else{
					logConf(LogLevel.ERROR, false, "Error while deleting cron file. File: " + origCronFileLoc);
					return;
				}
			}
		}
		catch(Exception e){
			ProbeLogger.trace(e, "Exception raised. Message: [%s]", new Object[]{e.getMessage()});
		}
	}
	
	/**
	 * Runs chown, chgrp and mv in that order with sudo, moving the temp cron file into /etc/cron.d
	 * owned by root. A failed command is logged and the next one still runs.
	 */
	private void installCronFile(String _path, String _name){
		
		String path = nullToEmpty(_path);
		String fileName = nullToEmpty(_name);
		if(path != "" && fileName !="" ){
		
			//CHANGING PERMISSION OF CRON FILE SINCE IT IS STORED TEMPORARILY IN /tmp/
			try
			{
				String fullPath = path + "/" +fileName;

				String changeOwnerCommand = "sudo chown root " +  fullPath;
				
				logConf(LogLevel.INFO, false, "Executing command: " + changeOwnerCommand);
				
				int res = EternusUtil.runCommand(changeOwnerCommand);
				if(res==0){
					logConf(LogLevel.INFO, false, "Successfully executed the command: Command: " + changeOwnerCommand);
				}
				else{
					logConf(LogLevel.ERROR, false, "Error in executing the command. Command: " + changeOwnerCommand);
				}
				
				String changeGroupCommand = "sudo chgrp root " +  fullPath;
				
				logConf(LogLevel.INFO, false, "Executing command: " + changeGroupCommand);
				
				res = EternusUtil.runCommand(changeGroupCommand);
				if(res==0){
					logConf(LogLevel.INFO, false, "Successfully executed the command: Command: " + changeGroupCommand);
				}
				else{
					logConf(LogLevel.ERROR, false, "Error in executing the command. Command: " + changeGroupCommand);
				}
				
				
				//Moving cron file from temp directory to cron directory.
				String etcCronDir = "/etc/cron.d";
				// mv is run last, after the ownership changes.
				String moveFileCommand = "sudo mv" + " " + fullPath + " " + etcCronDir;
				
				logConf(LogLevel.INFO, false, "Executing command: " + moveFileCommand);
				
				res = EternusUtil.runCommand(moveFileCommand);
				if(res==0){
					logConf(LogLevel.INFO, false, "Successfully executed the command: Command: " + moveFileCommand);
				}
				else{
					logConf(LogLevel.ERROR, false, "Error in executing the command. Command: " + moveFileCommand);
				}
								
			}
			catch (Exception e) {
				ProbeLogger.trace(e, "Exception raised. Message: [%s]", new Object[]{e.getMessage()});
			}
		}
		else{
			logConf(LogLevel.ERROR, false, "Insufficient data. Error in changing Owner and Group of file. File path: " + path +", File Name: " +fileName);
			return;
		}
	}
	
	/**
	 * Moves a file into a folder by rename, replacing any file of the same name there. A missing
	 * source or a failed rename is logged and ends the method.
	 */
	private void moveFileToDir(String _sourceFile, String _destDir){
				
		File sourceFile = new File(_sourceFile);
		if(!sourceFile.exists()){
			logConf(LogLevel.ERROR, false, "File Does not exist. File Dir: " + sourceFile.getAbsolutePath() + ", FileName: " + sourceFile.getName());
			return;
		}
		
		File destDir = new File(_destDir);
		File destFile = PathUtil.getFile(new String[]{destDir.getAbsolutePath(), sourceFile.getName()});
		
		//Delete dest file if it exists.
		if(destFile.exists()){
			destFile.delete();
		}
		
		// renameTo returns false rather than throwing when the move fails.
		boolean success = sourceFile.renameTo(destFile);
		if(!success){
			logConf(LogLevel.ERROR, false, "Error in copying the file. Source Dir: " + sourceFile.getAbsolutePath() + "Source File Name: " + sourceFile.getName()+ ", Dest Dir : " + destFile.getAbsolutePath());
			return;
		}
		
		logConf(LogLevel.INFO, false, "File copyied. Source File Dir : " + sourceFile.getAbsolutePath() + ", Source File Name: " + sourceFile.getName()+ "Dest Dir : " + destFile.getAbsolutePath());
	}
	
	/**
	 * Adds the site name and device IP to every message; the _debug flag is not used when building
	 * the entry.
	 */
	private void logConf(LogLevel level, boolean _debug, String _msg){
		
		ProbeLogger.log(LogCategory.PROBE, level, "[%s] [%s] [Conf] %s", new Object[]{siteName, eternusIp, _msg});
		
	}
}
