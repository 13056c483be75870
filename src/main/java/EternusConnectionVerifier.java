/*
 * Validates the Eternus settings held in a probe configuration and, if they are all present, runs
 * the connection test in EternusUtil.testConnection2. A failure leaves a reason in the caller's
 * message buffer and returns false. On success the detected storage model is written back into the
 * same Properties object under StorageModel.
 */
import com.cs.core.probe.conf.ProbeConfig;

import java.util.Properties;

import org.apache.click.Context;

public class EternusConnectionVerifier implements ConfigTestable {

    @Override
    public boolean test(ProbeConfig config, StringBuilder message, Context context) {
        ProbeLogger.info("EternusConnectionVerifier::test() => Entered.");
        // The buffer is cleared first so the caller sees only this run's reason, never text left
        // over from an earlier test.
        message.setLength(0);
        Properties props = config.getProps();
        if (null == props) {
            message.append("Insufficient data");
            ProbeLogger.log("CORLE_ETERNUSCONNECTIONVERIFIER<COL>TEST<COL>_EMPTY_CONFIG_PROPERTIES");
            return false;
        }
        String siteName = props.getProperty("SiteName");
        String serverIp = props.getProperty("EternusServerIP");
        String confUserId = props.getProperty("ConfUserId");
        String perfUserId = props.getProperty("PerfUserId");
        String confPassword = props.getProperty("ConfPassword");
        String perfPassword = props.getProperty("PerfPassword");
        // Fields are checked in a fixed order and only the first empty one is reported. SiteName
        // is checked last, so a config missing both the server IP and the site name reports only
        // EternusServerIP.
        if (FileUtil.isEmpty(serverIp)) {
            message.append("EternusServerIP is found empty.");
            ProbeLogger.log("EternusServerIP is found empty.");
            return false;
        } else if (FileUtil.isEmpty(confUserId)) {
            message.append("ConfUserId is found empty.");
            ProbeLogger.log("ConfUserId is found empty.");
            return false;
        } else if (FileUtil.isEmpty(perfUserId)) {
            message.append("PerfUserId is found empty.");
            ProbeLogger.log("PerfUserId is found empty.");
            return false;
        } else if (FileUtil.isEmpty(confPassword)) {
            message.append("ConfPassword is found empty.");
            ProbeLogger.log("ConfPassword is found empty.");
            return false;
        } else if (FileUtil.isEmpty(perfPassword)) {
            message.append("PerfPassword is found empty.");
            ProbeLogger.log("PerfPassword is found empty.");
            return false;
        } else if (FileUtil.isEmpty(siteName)) {
            message.append("SiteName is found empty");
            ProbeLogger.log("SiteName is found empty.");
            return false;
        }
        // testConnection2 fills pmccStatus, but nothing reads it afterwards; storageModel carries
        // the model back when verification succeeds.
        StringBuilder pmccStatus = new StringBuilder();
        StringBuilder storageModel = new StringBuilder();
        /* First testConnection2() will check PMCC tool status and then verify connection. */
        if (false == EternusUtil.testConnection2(serverIp, siteName, confUserId, confPassword, perfUserId,	perfPassword, storageModel, pmccStatus, message)) {
            return false;
        }
        // This line is reached only on success, so StorageModel is written only for a
        // configuration whose connection was verified.
        props.setProperty("StorageModel", storageModel.toString());
        return true;
    }
}
