/*
 * Static helpers that turn UTF-8 text into digests and signatures. SHA-256 and HMAC-SHA256 results
 * come back as lowercase hex through toHex. SHA256withRSA signing takes a Base64 PKCS#8 private
 * key and returns a Base64 signature, and verifySign checks such a signature against a Base64
 * X.509 public key. Each call builds its own MessageDigest, Mac or Signature, so calls share no
 * state.
 */
package com.huawei.mobilepayment;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

    private EncryptUtil() {
    }

    public static String encodeSHA256(String data) throws Exception {
        return toHex(MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)));
    }

    public static String encodeHMACSHA256(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // The key string's own UTF-8 bytes are the HMAC key; it is not Base64-decoded, unlike the
        // RSA keys.
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    public static String encodeSHA256withRSA(String key, String data) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key))));
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    public static boolean verifySign(String key, String data, String signed) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key))));
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        // A wrong signature returns false, but a malformed key or Base64 input throws instead.
        return signature.verify(Base64.getDecoder().decode(signed));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : bytes) {
            // %02x prints each byte as two lowercase digits even when negative, e.g. -1 gives "ff"
            // and 10 gives "0a", so a 32-byte digest becomes 64 characters.
            stringBuilder.append(String.format("%02x", b));
        }
        return stringBuilder.toString();
    }
}
