/*
 * Builds a canonical string from a JSON request and signs or checks a signature over it.
 * generateSignSrc parses the JSON and flattens it with transJson2Map, which drops excluded keys
 * and arrays. joinKeyValue then sorts the remaining pairs by key and joins them. generateSign and
 * checkSign choose an EncryptUtil routine based on the SignType.
 */
package com.huawei.mobilepayment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huawei.mobilepayment.tools.data.SignType;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class SignUtils {

    /**
     * Keys left out of the signed string at every nesting level, because transJson2Map passes this
     * set into each recursive call.
     */
    private static Set<String> excludeKey = new HashSet<String>(){{
       add("sign_type");
       add("sign");
       add("header");
    }};

    private SignUtils() {
    }

    public static String generateNonceStr() {
        // A UUID string has 36 characters, 4 of them hyphens, so removing the hyphens leaves
        // exactly 32 hex characters for substring to keep.
        return UUID.randomUUID().toString().replaceAll("-", "").substring(0, 32);
    }

    public static String joinKeyValue(Map<String,String> flatMap) {
        final StringBuilder stringBuilder = new StringBuilder(1024);
        // Values that are empty or only whitespace are skipped, and the rest are trimmed; for
        // example {b:" 2 ", a:"1", c:" "} becomes "a=1&b=2".
        flatMap.entrySet()
                .stream()
                .filter(keyVal -> StringUtils.isNotEmpty(keyVal.getValue()))
                .filter(keyVal -> keyVal.getValue().trim().length() > 0)
                .sorted(Entry.comparingByKey())
                .forEachOrdered(keyVal -> {
                    stringBuilder.append("&");
                    stringBuilder.append(keyVal.getKey()).append("=").append(keyVal.getValue().trim());
                });
        // Drops the leading "&"; if every entry was filtered out, the builder is empty and
        // substring throws.
        return stringBuilder.substring(1);
    }

    public static Map<String, String> transJson2Map(JSONObject waitSignData, Set<String> excludeSignKey) {
        Map<String, String> flatMap = new HashMap<>();
        for (Entry<String, Object> entry : waitSignData.entrySet()) {
            String key = entry.getKey();
            if (excludeSignKey.contains(key)) {
                continue;
            }
            Object value = entry.getValue();
            if (value instanceof JSONArray) {
                continue;
            } else if (value instanceof JSONObject) {
                // Nested keys go into the same flat map, so a key that repeats across levels keeps
                // whichever value is written last.
                flatMap.putAll(transJson2Map((JSONObject) value, excludeSignKey));
                continue;
            } else if (value!=null) {
                flatMap.put(entry.getKey(), String.valueOf(value));
            }
        }
        return flatMap;
    }

    public static String generateSignSrc(String request) {
        JSONObject jsonObject =  JSONObject.parseObject(request);
        Map<String, String> waitSignPair = SignUtils.transJson2Map(jsonObject, excludeKey);
        return SignUtils.joinKeyValue(waitSignPair);
    }

    public static String generateSign(String key, SignType signType, String waitSignData) throws Exception {
        switch (signType) {
            case SHA256:
                return EncryptUtil.encodeSHA256(waitSignData);
            case SHA256_RSA:
                return EncryptUtil.encodeSHA256withRSA(key, waitSignData);
            case HMAC_SHA256:
                return EncryptUtil.encodeHMACSHA256(key, waitSignData);
            default:
                return null;
        }
    }

    public static boolean checkSign(String key, SignType signType, String waitSignData, String signed) throws Exception {
        String sign = null;
        switch (signType) {
            case SHA256:
                sign = EncryptUtil.encodeSHA256(waitSignData);
                return signEquals(sign, signed);
            case SHA256_RSA:
                // RSA is verified against the key rather than by recomputing and comparing.
                return EncryptUtil.verifySign(key, waitSignData, signed);
            case HMAC_SHA256:
                sign = EncryptUtil.encodeHMACSHA256(key, waitSignData);
                return signEquals(sign, signed);
            default:
                return false;
        }
    }

    private static boolean signEquals(String expected, String actual) {
        if (expected == null || actual == null) {
            // Two nulls count as equal, while a single null does not.
            return expected == actual;
        }
        // Compares the bytes in time that does not depend on where they first differ.
        return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                actual.getBytes(StandardCharsets.UTF_8));
    }
}
