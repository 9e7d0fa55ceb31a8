/*
 * Unit tests for SignUtils: nonce format, building the sign source from a JSON request, and
 * signing then checking with each SignType. Each check test also changes one input and expects the
 * check to fail.
 */
package com.huawei.mobilepayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.mobilepayment.tools.data.SignType;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.Test;

public class SignUtilsTest {

    @Test
    public void nonceIs32HexAndRandom() {
        String nonce = SignUtils.generateNonceStr();
        assertTrue(nonce.matches("[0-9a-f]{32}"));
        // Two calls in a row must differ, so a fixed nonce fails.
        assertNotEquals(nonce, SignUtils.generateNonceStr());
    }

    @Test
    public void signSrcIsSortedFlatAndFiltered() {
        String request = "{\"sign\":\"s\",\"sign_type\":\"t\",\"header\":{\"h\":\"1\"},\"b\":\" x y \","
                + "\"blank\":\"  \",\"list\":[1],\"a\":{\"c\":2,\"d\":true}}";
        // The expected string shows the rules: keys sign, sign_type and header are dropped, values
        // are trimmed, blank values and arrays are left out, the nested object's fields are pulled
        // up, and pairs are sorted by key.
        assertEquals("b=x y&c=2&d=true", SignUtils.generateSignSrc(request));
    }

    @Test
    public void sha256AndHmacSignAndCheck() throws Exception {
        // Plain SHA256 is called with a null key here.
        String sign = SignUtils.generateSign(null, SignType.SHA256, "abc");
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", sign);
        assertTrue(SignUtils.checkSign(null, SignType.SHA256, "abc", sign));
        assertFalse(SignUtils.checkSign(null, SignType.SHA256, "abd", sign));

        String data = "what do ya want for nothing?";
        sign = SignUtils.generateSign("Jefe", SignType.HMAC_SHA256, data);
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843", sign);
        assertTrue(SignUtils.checkSign("Jefe", SignType.HMAC_SHA256, data, sign));
        assertFalse(SignUtils.checkSign("Jefe", SignType.HMAC_SHA256, data + "!", sign));
    }

    @Test
    public void rsaSignAndCheck() throws Exception {
        // A fresh key pair is made on each run, so only the sign-then-check round trip is
        // asserted, not a fixed signature.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Base64.Encoder encoder = Base64.getEncoder();
        // An RSA private key encodes as PKCS#8 and the public key as X.509, both passed as Base64
        // text.
        String privateKey = encoder.encodeToString(pair.getPrivate().getEncoded());
        String publicKey = encoder.encodeToString(pair.getPublic().getEncoded());
        String sign = SignUtils.generateSign(privateKey, SignType.SHA256_RSA, "a=1");
        assertTrue(SignUtils.checkSign(publicKey, SignType.SHA256_RSA, "a=1", sign));
        assertFalse(SignUtils.checkSign(publicKey, SignType.SHA256_RSA, "a=2", sign));
    }
}
