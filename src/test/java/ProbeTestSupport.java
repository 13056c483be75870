/*
 * Test helper: the appliance settings file the tests run on (the pom points APPLIANCE_SETTINGS at it), its
 * devices, saved probes and archives, and the output of a command.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class ProbeTestSupport {
	static final Path ROOT = Paths.get("target/test-root").toAbsolutePath();
	static final String KEY = "00112233445566778899aabbccddeeff";
	static final String MODEL = "ETERNUS DX100 S4";

	static void reset() throws IOException {
		if (Files.exists(ROOT)) {
			try (Stream<Path> paths = Files.walk(ROOT)) {
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		Files.createDirectories(ROOT.resolve("devices"));
		settings(true);
	}

	static void settings(boolean encrypt) throws IOException {
		Files.write(ROOT.resolve("appliance.properties"), List.of("CustomerName=TestSite", "RootDrive=" + ROOT.resolve("root"),
				"ProbeConfigFolder=" + ROOT.resolve("probes"), "Eternus.runtime.location=" + Paths.get("stubs/eternus").toAbsolutePath(),
				"Eternus.device.folder=" + ROOT.resolve("devices"), "import.decrypt.raw.data.files=" + encrypt, "crypto.key=" + KEY));
	}

	/* A device like the sample one, with its PMCC tool ON or OFF. */
	static void device(String ip, String pmcc) throws IOException {
		Files.writeString(ROOT.resolve("devices/" + ip), Files.readString(Paths.get("stubs/devices/127.0.0.1")).replaceAll("Pmcc=\\w+", "Pmcc=" + pmcc));
	}

	static String pmcc(String ip) throws IOException {
		return Files.readString(ROOT.resolve("devices/" + ip)).replaceAll("(?s).*Pmcc=(\\w+).*", "$1");
	}

	/* A probe saved for the device, as the add-probe wizard saves it. */
	static Path probeFile(String ip) throws IOException {
		Path probe = ROOT.resolve("Eternus_TestSite_" + ip + ".properties");
		Files.write(probe, List.of("EternusServerIP=" + ip, "SiteName=TestSite", "StorageModel=" + MODEL, "ConfUserId=confadmin",
				"ConfPassword=conf-secret", "PerfUserId=perfadmin", "PerfPassword=perf-secret"));
		return probe;
	}

	/* Runs a device script by hand, as its cron entry would. */
	static void script(String name, String ip) throws Exception {
		ProcessBuilder builder = new ProcessBuilder("perl", "stubs/eternus/" + name + ".pl", ip);
		builder.environment().put("APPLIANCE_SETTINGS", ROOT.resolve("appliance.properties").toString());
		if (builder.inheritIO().start().waitFor() != 0) {
			throw new IllegalStateException(name + " failed");
		}
	}

	/* What the action prints, the probe's log among it. */
	static String output(Callable<?> action) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream original = System.out;
		System.setOut(new PrintStream(buffer, true));
		try {
			action.call();
		} finally {
			System.setOut(original);
		}
		original.print(buffer);
		return buffer.toString();
	}

	/* The one file of the data folder with this prefix and suffix. */
	static Path dataFile(String prefix, String suffix) throws IOException {
		try (Stream<Path> files = Files.list(ROOT.resolve("root/data"))) {
			List<Path> found = files.filter(file -> file.getFileName().toString().startsWith(prefix) && file.getFileName().toString().endsWith(suffix)).toList();
			if (found.size() != 1) {
				throw new IllegalStateException(prefix + "*" + suffix + ": " + found);
			}
			return found.get(0);
		}
	}

	/* The entries of an archive, decrypted with the settings' key when it is a .enc. */
	static List<String> entries(Path archive) throws Exception {
		byte[] bytes = Files.readAllBytes(archive);
		if (archive.toString().endsWith(".enc")) {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HexFormat.of().parseHex(KEY), "AES"), new IvParameterSpec(bytes, 0, 16));
			bytes = cipher.doFinal(bytes, 16, bytes.length - 16);
		}
		List<String> names = new ArrayList<>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				names.add(entry.getName());
			}
		}
		return names;
	}
}
