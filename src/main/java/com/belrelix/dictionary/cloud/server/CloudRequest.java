/*
 * Base for API calls: subclasses supply a relative path and a verb, and may add query or form
 * parameters through overridable hooks. createHttpRequest appends these to a Uri.Builder that
 * CloudServer.perform has already set to the https host, api/v1 and the apikey parameter, and
 * returns an Apache HttpGet or HttpPost.
 */
package com.belrelix.dictionary.cloud.server;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

public abstract class CloudRequest {
    public abstract String getRelativeUrl();

    public abstract HttpVerb getVerb();

    /**
     * Mutates the given builder, so each request needs a fresh one; a null verb throws
     * NullPointerException at equals.
     */
    public HttpRequestBase createHttpRequest(Uri.Builder builder) {
        HttpRequestBase httpRequest;
        HttpVerb verb = getVerb();
        if (verb.equals(HttpVerb.GET)) {
            httpRequest = new HttpGet(getUri(builder));
        } else if (verb.equals(HttpVerb.POST)) {
            httpRequest = new HttpPost(getUri(builder));
            // POST requests get query parameters in the URI and form parameters in the body.
            configurePostBody((HttpPost) httpRequest);
        } else {
            throw new RuntimeException("Unsupported HTTP verb: " + verb);
        }
        return httpRequest;
    }

    private String getUri(Uri.Builder builder) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        configureGetParameters(params);
        String relativeUrl = getRelativeUrl();
        // appendEncodedPath adds its own separator after "api/v1", so a leading slash would give
        // "v1//sync"; "/sync" becomes "sync".
        if (relativeUrl.startsWith("/")) {
            relativeUrl = relativeUrl.substring(1);
        }
        // Appended unescaped, so a relative URL may span several segments separated by slashes.
        builder.appendEncodedPath(relativeUrl);
        for (NameValuePair param : params) {
            // Names and values are percent-encoded by the builder.
            builder.appendQueryParameter(param.getName(), param.getValue());
        }

        return builder.build().toString();
    }

    protected void configureGetParameters(List<NameValuePair> params) {
        // Does nothing
    }

    protected void configurePostParameters(List<NameValuePair> params) {
        // Does nothing
    }

    protected void configurePostBody(HttpPost post) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        configurePostParameters(params);
        try {
            // An empty parameter list produces an empty form body.
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Should never happen
            throw new RuntimeException(e);
        }
    }

    protected static void add(List<NameValuePair> params, String name, Object value) {
        // String.valueOf turns a null value into the text "null" and 3 into "3".
        params.add(new BasicNameValuePair(name, String.valueOf(value)));
    }
}
