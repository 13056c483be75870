/*
 * Runs external Perl scripts against an Eternus server and reads their answers from text files the
 * scripts leave under RootDrive/siteName/Eternus_serverIp. Each reader clears the caller's error
 * buffer, launches its script and waits for it to exit. It then lets the first line of the result
 * file that holds a token decide the outcome, ignoring the script's exit code. Errors come back as
 * HTML paragraphs appended to the buffer.
 */
import com.cs.core.AppProperties;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

public class EternusScripts {

    /**
     * Returns ON or OFF when the first tokenized line is Status with that value, and an empty
     * string otherwise. For example, Status:off yields OFF, while Status:MAYBE yields an empty
     * string with nothing added to errors. Error lines, unknown tokens, an empty file or any
     * exception leave an HTML message in errors.
     */
    public static String getPmccStatus(String serverIp, String siteName, StringBuilder errors) {
        String resultLine = "";
        errors.setLength(0);
        BufferedReader bufferedReader = null;
        try {
            // cmd is built only for logging; the process itself receives the arguments separately.
            String cmd = "perl " + AppProperties.get("Eternus.runtime.location") + "/eternusCheckPmccStatus.pl" + " " + serverIp + " " + siteName;
            ProbeLogger.info("[Eternus-"+serverIp + "] : Executing the command to check the status of PMCC tool. Command: [" + cmd + "].");
            runCommand(new String[] { "perl", AppProperties.get("Eternus.runtime.location") + "/eternusCheckPmccStatus.pl", serverIp, siteName });
            // The file is read only after runCommand returns, and runCommand waits for the script
            // process to exit.
            String statusFile = AppProperties.get("RootDrive") + "/" + siteName + "/" + "Eternus_" + serverIp + "/eternusPmccStatus.txt";
            bufferedReader = new BufferedReader(new FileReader(statusFile));
            String line = "";
            // Lines yielding no token, such as blank lines or lines made only of colons, are
            // skipped; the first line with a token ends the loop through one of the returns.
            while (null != (line = bufferedReader.readLine())) {
                StringTokenizer stringTokenizer = new StringTokenizer(line, ":");
                if (stringTokenizer.hasMoreTokens()) {
                    String firstToken = stringTokenizer.nextToken();
                    if (firstToken.equals("Error")) {
                        errors.append("<p style='color:red'><u> " + line + "</u></p>");
                        ProbeLogger.error("[Eternus-"+serverIp + "] : Error found while checking the PMCC tool status. Error = [" + line + "].");
                        return resultLine;
                    } else if (firstToken.equals("Status")) {
                        // A line of just Status has no second token, so nextToken throws
                        // NoSuchElementException, which the catch turns into an Error message.
                        String secondToken = stringTokenizer.nextToken();
                        if (secondToken.equalsIgnoreCase("ON")) {
                            ProbeLogger.info("[Eternus-"+ serverIp + "] : PMCC Monitor is found to be in ON state");
                            resultLine = "ON";
                        } else if (secondToken.equalsIgnoreCase("OFF")) {
                            ProbeLogger.info("[Eternus-"+ serverIp + "] : PMCC Monitor is found to be in OFF state");
                            resultLine = "OFF";
                        }
                        return resultLine;
                    } else {
                        ProbeLogger.error("[Eternus-"+ serverIp + "] Some invalid token found in " + statusFile + ". Token = " + firstToken);
                        errors.append("<p style='color:red'><u> Invalid token found in " + statusFile + ". Token = " + firstToken + ". </u></p>");
                        return resultLine;
                    }
                }
            }
            // Reached only when no line produced a token, including a file with no lines at all.
            ProbeLogger.error("[Eternus-"+ serverIp + "] "+ statusFile + " is found empty.");
            errors.append("<p style='color:red'><u> " + statusFile + " is found empty." + "</u></p>");
            return resultLine;
        } catch (Exception ex) {
            ProbeLogger.trace(ex, "EternusUtil::testConnection => Got exception for Eternus server: [%s].", serverIp);
            errors.append("<p style='color:red'><u> " + "Error:" + ex.getMessage() + "</u></p>");
        } finally {
            try {
                if (bufferedReader != null) bufferedReader.close();
            } catch (Exception ex) {
            }
        }
        // Only the exception path falls through to here, so the result is the empty string.
        return resultLine;
    }

    /**
     * Runs the storage verifier with both credential pairs and reads its output file. A first
     * token of StorageModel appends the next field to storageModel and returns true; for example,
     * StorageModel:DX100 appends DX100. storageModel is appended to here, not cleared. Every other
     * outcome returns false with an HTML message in errors.
     */
    public static boolean verifyConnection(String serverIp, String siteName, String confUserId, String confPassword, String perfUserId, String perfPassword,
            StringBuilder storageModel, StringBuilder errors) {
        BufferedReader bufferedReader = null;
        try {
            errors.setLength(0);
            String resultLine = "";
            String[] cmd = { "perl", AppProperties.get("Eternus.runtime.location") + "/eternusStorageVerifier.pl", serverIp,
                    siteName, confUserId, confPassword, perfUserId, perfPassword };
            // Passwords are masked in the logged form of the command.
            String loggedCmd = "perl " + AppProperties.get("Eternus.runtime.location") + "/eternusStorageVerifier.pl" + " " + serverIp + " "
                    + siteName + " " + confUserId + " ******** " + perfUserId + " ********";
            ProbeLogger.info("[Eternus-"+ serverIp + "] : Executing the command to test the connection with Eternus server. Command: [" + loggedCmd + "].");
            runCommand(cmd);
            String statusFile = AppProperties.get("RootDrive") + "/" + siteName + "/" + "Eternus_" + serverIp + "/eternusVerificationOutput.txt";
            bufferedReader = new BufferedReader(new FileReader(statusFile));
            String line = "";
            while (null != (line = bufferedReader.readLine())) {
                StringTokenizer stringTokenizer = new StringTokenizer(line, ":");
                if (stringTokenizer.hasMoreTokens()) {
                    String firstToken = stringTokenizer.nextToken();
                    if (firstToken.equals("Error")) {
                        ProbeLogger.error("[Eternus-"+serverIp + "] Error found during Eternus probe verification = [" + line + "].");
                        errors.append("<p style='color:red'><u> " + line + "</u></p>");
                        return false;
                    } else if (firstToken.equals("StorageModel")) {
                        // Only the text up to the next colon is taken, so a model name containing
                        // a colon would be cut there.
                        String secondToken = stringTokenizer.nextToken();
                        storageModel.append(secondToken);
                        ProbeLogger.info("[Eternus-"+serverIp + "] : Storage model = [" + secondToken + "].");
                        ProbeLogger.info("[Eternus-"+serverIp + "] : Successfully connected to Eternus server.");
                        return true;
                    } else {
                        ProbeLogger.error("[Eternus-"+serverIp + "] : Some invalid token found in " + statusFile + ". Token = " + firstToken);
                        errors.append("<p style='color:red'><u> Invalid token found in " + statusFile + ". Token = " + firstToken + ". </u></p>");
                        return false;
                    }
                }
            }
            ProbeLogger.error("[Eternus-"+serverIp + "] "+ statusFile + " is found empty.");
            errors.append("<p style='color:red'><u> " + statusFile + " is found empty." + "</u></p>");
            return false;
        } catch (Exception ex) {
            ProbeLogger.trace(ex, "EternusUtil::testConnection => Got exception for Eternus server: [%s].", serverIp);
            errors.append("<p style='color:red'><u> " + "Error:" + ex.getMessage() + "</u></p>");
            return false;
        } finally {
            try {
                if (bufferedReader != null) bufferedReader.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Trims the command and splits it on runs of whitespace, so "  perl a.pl x " runs perl with
     * arguments a.pl and x. An argument containing spaces can't be passed this way. Returns the
     * process exit code.
     */
    public static int runCommand(String command) throws Exception {
        return runCommand(command.trim().split("\\s+"));
    }

    /**
     * Blocks until the child process exits and returns its exit value; an interrupt while waiting
     * propagates as InterruptedException.
     */
    static int runCommand(String[] command) throws Exception {
        // The output is discarded, so that a child that writes much can't block on a full pipe.
        Process process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        return process.waitFor();
    }
}
