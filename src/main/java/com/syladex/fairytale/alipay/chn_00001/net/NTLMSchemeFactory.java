package com.syladex.fairytale.alipay.chn_00001.net;

/**
 * Hands out httpclient's NTLMScheme for the "ntlm" scheme that the media server's clients register.
 */
public class NTLMSchemeFactory extends org.apache.http.impl.auth.NTLMSchemeFactory {
}
