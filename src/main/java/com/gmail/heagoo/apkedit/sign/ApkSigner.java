/*
 * Builds a v1-signed copy of an APK. sign loads the certificate and a PKCS#8 key, then reads every
 * file entry of the input into memory, taking replaced content from the given paths and skipping
 * old signature files. It builds MANIFEST.MF with a SHA-1 digest per entry, and CERT.SF with
 * digests of the whole manifest and of each manifest section. The .SF bytes are signed into a
 * detached CMS block. The output zip gets the three signature files first, then the entries in
 * input order, with wrap keeping manifest lines within 72 bytes.
 */
package com.gmail.heagoo.apkedit.sign;

import android.util.Base64;

import com.gmail.heagoo.common.FileUtil;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Writes a copy of an APK with some entries replaced, and signs it as a JAR (v1 scheme).
 */
public final class ApkSigner {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	/**
	 * Shared header line, CRLF-terminated, placed in both MANIFEST.MF and CERT.SF.
	 */
	private static final String CREATED_BY = "Created-By: 1.0 (APK Permission Remover)\r\n";

	/**
	 * @param certificate  the signer's X.509 certificate, PEM or DER
	 * @param privateKey   its PKCS#8 private key, DER
	 * @param replacements entry name to the path of the file that takes its place
	 * @param level        deflate level, 0 to 9
	 */
	public static void sign(InputStream certificate, InputStream privateKey, String inApk,
			String outApk, Map replacements, int level) throws Exception {
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(certificate);
		// The key algorithm comes from the certificate's public key, for example RSA, and the same
		// name later picks "SHA1withRSA" and the entry name CERT.RSA.
		PrivateKey key = KeyFactory.getInstance(cert.getPublicKey().getAlgorithm())
				.generatePrivate(new PKCS8EncodedKeySpec(FileUtil.readAll(privateKey)));

		ZipFile zip = new ZipFile(inApk);
		try {
			// Every entry but the old signature, with its new content.
			Map<String, byte[]> contents = new LinkedHashMap<String, byte[]>();
			// A LinkedHashMap keeps zip order, so the output lists entries in the same order as
			// the input.
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
				ZipEntry entry = e.nextElement();
				String name = entry.getName();
				// Old signature files are left out because their digests would describe the old
				// content; directory entries are not copied.
				if (entry.isDirectory() || isOldSignature(name)) {
					continue;
				}
				// A null map, or a name missing from it, keeps the original bytes.
				String replacement = replacements == null ? null : (String) replacements.get(name);
				InputStream input = replacement != null ? new FileInputStream(replacement)
						: zip.getInputStream(entry);
				try {
					contents.put(name, FileUtil.readAll(input));
				} finally {
					input.close();
				}
			}

			// MANIFEST.MF digests each entry; the .SF file digests the manifest and each of its
			// sections.
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			// The extra CRLF ends the main attributes with a blank line; the .SF header gets its
			// blank line only after SHA1-Digest-Manifest is appended.
			StringBuilder manifest = new StringBuilder("Manifest-Version: 1.0\r\n" + CREATED_BY + "\r\n");
			StringBuilder sf = new StringBuilder("Signature-Version: 1.0\r\n" + CREATED_BY);
			StringBuilder sections = new StringBuilder();
			for (Map.Entry<String, byte[]> entry : contents.entrySet()) {
				// The .SF digest below hashes exactly these section bytes, so the Name line must
				// be folded the same way in both files.
				String section = wrap("Name: " + entry.getKey()) + "SHA1-Digest: "
						+ base64(sha.digest(entry.getValue())) + "\r\n\r\n";
				manifest.append(section);
				sections.append(wrap("Name: " + entry.getKey())).append("SHA1-Digest: ")
						.append(base64(sha.digest(section.getBytes(UTF_8))))
						.append("\r\n\r\n");
			}
			// Hashed only after every section has been appended, since the digest covers the
			// complete manifest.
			byte[] manifestBytes = manifest.toString().getBytes(UTF_8);
			sf.append("SHA1-Digest-Manifest: ").append(base64(sha.digest(manifestBytes)))
					.append("\r\n\r\n").append(sections);
			byte[] sfBytes = sf.toString().getBytes(UTF_8);

			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			// Direct signature means no signed attributes; together with generate(..., false),
			// which leaves the content out, this yields a detached block that verifiers pair with
			// CERT.SF.
			generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().build())
					.setDirectSignature(true)
					.build(new JcaContentSignerBuilder("SHA1with" + key.getAlgorithm()).build(key), cert));
			generator.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
			byte[] block = generator.generate(new CMSProcessableByteArray(sfBytes), false).getEncoded();

			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outApk));
			try {
				out.setLevel(level);
				put(out, "META-INF/MANIFEST.MF", manifestBytes);
				put(out, "META-INF/CERT.SF", sfBytes);
				// The extension follows the key algorithm, such as CERT.RSA or CERT.EC, which are
				// names isOldSignature strips on a later run.
				put(out, "META-INF/CERT." + key.getAlgorithm(), block);
				for (Map.Entry<String, byte[]> entry : contents.entrySet()) {
					put(out, entry.getKey(), entry.getValue());
				}
			} finally {
				out.close();
			}
		} finally {
			zip.close();
		}
	}

	private static boolean isOldSignature(String name) {
		// indexOf('/', 9) searches past the 9-character "META-INF/" prefix, so only files directly
		// in META-INF count: META-INF/CERT.RSA matches, but META-INF/services/x.SF does not.
		if (!name.startsWith("META-INF/") || name.indexOf('/', 9) != -1) {
			return false;
		}
		return name.equals("META-INF/MANIFEST.MF") || name.endsWith(".SF") || name.endsWith(".RSA")
				|| name.endsWith(".DSA") || name.endsWith(".EC");
	}

	/**
	 * A manifest header line, folded so that no line is longer than 72 bytes.
	 */
	private static String wrap(String line) {
		StringBuilder result = new StringBuilder();
		int max = 72;
		// The first line may hold 72 bytes; continuation lines hold 71 after their leading space.
		// Example: a 106-byte ASCII line becomes 72 characters, then a space and the remaining 34.
		while (line.getBytes(UTF_8).length > max) {
			// Starting at max characters is enough, because each character takes at least one
			// UTF-8 byte; cut then shrinks until the prefix fits in bytes.
			int cut = max;
			while (line.substring(0, cut).getBytes(UTF_8).length > max) {
				cut--;
			}
			result.append(line, 0, cut).append("\r\n ");
			line = line.substring(cut);
			max = 71;
		}
		return result.append(line).append("\r\n").toString();
	}

	private static void put(ZipOutputStream out, String name, byte[] content) throws IOException {
		out.putNextEntry(new ZipEntry(name));
		out.write(content);
		out.closeEntry();
	}

	private static String base64(byte[] bytes) {
		// NO_WRAP keeps each digest on one line, since an inserted line break would split the
		// header value.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
