/*
 * Checks that JwtTokenValidator accepts RS256 tokens signed with a test CA's private key and
 * refuses expired ones and ones signed by another key. Before any test, the CA's key and
 * certificate are loaded from a PKCS12 test resource. The certificate's DER bytes are written to
 * conf/jwt/ca.crt under a temporary product directory, and a system property points at that
 * directory, where the tests expect the validator to find the certificate. token() builds each
 * token with the user name claim and an expiry relative to now.
 */
package com.ericsson.neptune.security.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.neptune.security.authprovider.TokenInfo;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Access tokens signed by the CA whose certificate is the key file conf/jwt/ca.crt of the product directory.
 */
public class JwtTokenValidatorTest {

	/**
	 * The CA's private key, set once in installCaCertificate and used to sign the tokens the
	 * validator should accept.
	 */
	private static Key caKey;

	@BeforeClass
	public static void installCaCertificate() throws Exception {
		KeyStore ca = KeyStore.getInstance("PKCS12");
		try (InputStream in = JwtTokenValidatorTest.class.getResourceAsStream("/jwt-ca.p12")) {
			ca.load(in, "changeit".toCharArray());
		}
		// The key entry and the certificate are both read under the alias ca, so the signing key
		// and the written key file belong together.
		caKey = ca.getKey("ca", "changeit".toCharArray());
		File productDir = Files.createTempDirectory("product").toFile();
		File keyFile = new File(productDir, "conf/jwt/ca.crt");
		// mkdirs creates conf and conf/jwt, because Files.write does not create parent folders.
		keyFile.getParentFile().mkdirs();
		Files.write(keyFile.toPath(), ca.getCertificate("ca").getEncoded());
		// Deletions on exit run in reverse order of registration, so the file goes first, then
		// jwt, conf and the temporary directory, each one empty by then.
		keyFile.deleteOnExit();
		keyFile.getParentFile().deleteOnExit();
		keyFile.getParentFile().getParentFile().deleteOnExit();
		productDir.deleteOnExit();
		// Set last, once the certificate exists, so the directory the property names already holds
		// conf/jwt/ca.crt.
		System.setProperty("com.sysavio.cms.product.dir", productDir.getPath());
	}

	/**
	 * A negative expiresInMillis puts the expiry in the past, which is how the expired token is
	 * made.
	 */
	private static String token(Key key, long expiresInMillis) {
		return Jwts.builder().claim("com.mirovio.auth", Collections.singletonMap("user_name", "admin"))
		        .setExpiration(new Date(System.currentTimeMillis() + expiresInMillis)).signWith(SignatureAlgorithm.RS256, key).compact();
	}

	@Test
	public void tokenSignedByTheCaValidates() {
		String token = token(caKey, 60000);
		TokenInfo tokenInfo = new JwtTokenValidator().validateToken(token);
		assertTrue(tokenInfo.isValid());
		assertEquals("admin", tokenInfo.getUser_name());
		assertEquals(token, tokenInfo.getAccessToken());
		// expires_in is checked in seconds: the 60000 ms expiry gives at most 60, and the lower
		// bound allows just under 10 s between building and validating.
		assertTrue(tokenInfo.getExpires_in() > 50 && tokenInfo.getExpires_in() <= 60);
	}

	@Test
	public void expiredOrForeignTokensAreRefused() throws Exception {
		// Signed by the CA but expired a minute ago, so the expired code is expected rather than a
		// signature failure.
		assertEquals(TokenInfo.EXPIRED_TOKEN, new JwtTokenValidator().validateToken(token(caKey, -60000)).getError_code());
		KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
		keys.initialize(2048);
		// A freshly generated key, not the CA's, so the signature check is the part expected to
		// fail.
		TokenInfo foreign = new JwtTokenValidator().validateToken(token(keys.generateKeyPair().getPrivate(), 60000));
		assertEquals(TokenInfo.INVALID_TOKEN, foreign.getError_code());
		assertEquals("Invalid Token", foreign.getError_message());
	}
}
