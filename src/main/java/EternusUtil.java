/**
 * Sequences the Eternus connection test. It checks that every input is present, asks the PMCC
 * status script for the tool's state, and runs storage verification only when that state is OFF.
 * Every outcome is reported through the message buffer, which each script reader clears before
 * writing.
 */
public class EternusUtil {

    public static boolean testConnection2(String serverIp, String siteName, String confUserId,
            String confPassword, String perfUserId, String perfPassword, StringBuilder storageModel,
            StringBuilder pmccStatus, StringBuilder message) {
        ProbeLogger.info("EternusUtil::testConnection() => Entered.");
        // All three output buffers are emptied first, so a false return never carries values from
        // a previous call.
        pmccStatus.setLength(0);
        storageModel.setLength(0);
        message.setLength(0);
        if (FileUtil.isEmpty(serverIp) || FileUtil.isEmpty(siteName) || FileUtil.isEmpty(confUserId)
                || FileUtil.isEmpty(perfUserId) || FileUtil.isEmpty(confPassword) || FileUtil.isEmpty(perfPassword)) {
            ProbeLogger.log("CORLE_ETERNUSUTIL<COL>TESTCONNECTION<COL>_INSUFFICIENT_DATA");
            message.append("Insufficient data");
            return false;
        }
        // getPmccStatus returns only ON, OFF or empty, so a status that passes both checks below
        // is ON. For ON the caller gets false plus a question asking whether to continue.
        String status = EternusScripts.getPmccStatus(serverIp, siteName, message);
        pmccStatus.append(status);
        if (FileUtil.isEmpty(status)) {
            ProbeLogger.error("[Eternus-"+ serverIp + "] : PMCC Status is found empty.");
            return false;
        } else if (status.equalsIgnoreCase("OFF")) {
            /*If pmcc status is found OFF, then only try to verify connection */
            return EternusScripts.verifyConnection(serverIp, siteName, confUserId, confPassword, perfUserId,
                    perfPassword, storageModel, message);
        }
        message.append("PMCC tool is already turned on for this storage system. MARS Probe appliance will"
                + " try to first turn off PMCC tool and then try to turn it on with connection interval set to 60 seconds."
                + " Do you want to continue?");
        return false;
    }

    /**
     * Delegates to EternusScripts.runCommand, which splits the string on whitespace and returns
     * the exit code.
     */
    public static int runCommand(String command) throws Exception {
        return EternusScripts.runCommand(command);
    }
}
