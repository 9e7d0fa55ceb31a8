/*
 * Names the three signing schemes that callers choose between.
 */
package com.huawei.mobilepayment.tools.data;

public enum SignType {
    SHA256,
    SHA256_RSA,
    HMAC_SHA256
}
