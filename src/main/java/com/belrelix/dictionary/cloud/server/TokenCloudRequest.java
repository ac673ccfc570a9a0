package com.belrelix.dictionary.cloud.server;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Base for requests that carry a token, which is added as the "token" query parameter after the
 * parent's parameters, even for POST requests.
 */
public abstract class TokenCloudRequest extends CloudRequest {
    private final String token;

    public TokenCloudRequest(String token) {
        this.token = token;
    }

    @Override
    protected void configureGetParameters(List<NameValuePair> params) {
        super.configureGetParameters(params);
        // A null token is sent as the text "null" because add uses String.valueOf.
        add(params, "token", token);
    }
}
