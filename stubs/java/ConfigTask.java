/* Stand-in for the probe appliance: a probe's configuration task. */
public interface ConfigTask {
}
