/*
 * Stand-in for the probe appliance's encryption: AES/CBC with the hex key of the crypto.key setting; the file
 * holds the 16-byte IV, then the cipher text.
 */
import com.cs.core.AppProperties;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

	/* A file-name-safe encoding of the name. */
	public static String encodeName(String name) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(name.getBytes(StandardCharsets.UTF_8));
	}

	public static String buildKey(String name) {
		return encodeName(name);
	}

	public static void encryptFile(String source, String dest) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HexFormat.of().parseHex(AppProperties.get("crypto.key")), "AES"), new IvParameterSpec(iv));
		try (OutputStream output = new FileOutputStream(dest)) {
			output.write(iv);
			output.write(cipher.doFinal(Files.readAllBytes(Paths.get(source))));
		}
	}
}
