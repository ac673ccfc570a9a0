/*
 * Talks to the cloud API over HTTPS on the configured host through one shared DefaultHttpClient.
 * perform builds the api/v1 base URI with the apikey, lets the CloudRequest add its path and
 * parameters, and hands the result to execute. execute sends the request, parses the body as JSON
 * and turns an "error" field into a CloudApiFailure. sendImprovementSuggestion builds its own URI
 * and form body but goes through the same execute, so I/O, JSON and server-reported errors all
 * surface as CloudApiFailure.
 */
package com.belrelix.dictionary.cloud.server;

import android.net.Uri;
import android.util.Log;

import com.talravio.dictionary.model.Language;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects to the cloud RESTful API and performs the server calls.
 */
public class CloudServer {
    private static final String TAG = "CloudServer";
    private final String apiKey;
    private final String host;
    private HttpClient client;

    public CloudServer(String host, String apiKey) {
        this.host = host;
        this.apiKey = apiKey;
        this.client = new DefaultHttpClient();
    }

    /**
     * @throws CloudApiFailure
     */
    public JSONObject perform(CloudRequest request) throws CloudApiFailure {
        // A new builder is made per call because CloudRequest appends to it; encodedAuthority
        // leaves host unescaped, so a host with a port passes through unchanged.
        Uri.Builder builder = new Uri.Builder().scheme("https").encodedAuthority(host).appendPath(
                "api").appendPath("v1");
        builder.appendQueryParameter("apikey", apiKey);

        return execute(request.createHttpRequest(builder));
    }

    /**
     * @throws CloudApiFailure
     */
    JSONObject execute(HttpRequestBase httpRequest) throws CloudApiFailure {
        String body;
        int statusCode;
        try {
            // The query carries the API key and token, so only the path is logged
            Log.i(TAG, "Accessing cloud API at " + httpRequest.getURI().getPath());

            HttpResponse response;
            // The body is read before the status, and the status is only logged: non-2xx replies
            // are parsed like successes, and only the "error" key marks a failure.
            response = client.execute(httpRequest);
            body = EntityUtils.toString(response.getEntity());
            statusCode = response.getStatusLine().getStatusCode();
        } catch (IOException e) {
            Log.e(TAG, "Failed to connect to the server", e);
            // Aborting releases the connection after a failed exchange.
            httpRequest.abort();
            throw new CloudApiFailure(e);
        }

        Log.i(TAG, "API response code = " + statusCode + ", body: " + body);
        try {
            JSONObject json;
            json = new JSONObject(body);
            // An absent key yields null and the parsed JSON is returned; a present code such as
            // "ETOKEN" becomes a failure of kind AUTH_REQUIRED.
            String error = json.optString("error", null);
            if (error != null) {
                String message = json.optString("message");
                // Thrown inside the try but not caught there, since the catch handles only
                // JSONException.
                throw new CloudApiFailure(error, message);
            }
            return json;
        } catch (JSONException e) {
            Log.e(TAG, "Not a valid JSON response", e);
            // A non-JSON body, such as an HTML error page, is reported as NOT_RESPONDING through
            // the Throwable constructor.
            throw new CloudApiFailure(e);
        }
    }

    /**
     * @throws CloudApiFailure
     */
    public void sendImprovementSuggestion(Language sourceLanguage, Language destinationLanguage,
            String word, String message, String token) throws CloudApiFailure {
        Log.i(TAG, "sendImprovementSuggestion: begin encoding '" + word + "'");
        // Language short names are appended as encoded segments, so the builder does not escape
        // them. The word is escaped whole, so "a/b?" stays one segment, "a%2Fb%3F".
        Uri.Builder builder = new Uri.Builder().scheme("https").encodedAuthority(host).appendPath(
                "api").appendPath("v1").appendPath("articles").appendEncodedPath(
                sourceLanguage.getShortName()).appendEncodedPath(destinationLanguage.getShortName())
                .appendPath(word).appendPath("suggestions");
        Log.i(TAG, "sendImprovementSuggestion: URL = " + builder.build());

        // Query parameters are added only after the earlier log so that log shows no key.
        builder.appendQueryParameter("apikey", apiKey);
        builder.appendQueryParameter("platform", "android");
        // A null token is sent as an empty value.
        builder.appendQueryParameter("token", (token == null ? "" : token));
        // The query carries the API key and token, so only the path is logged
        Log.i(TAG, "sendImprovementSuggestion: URL' = " + builder.build().getEncodedPath());
        // appendPath has already escaped spaces, so "ice cream" is "ice%20cream" and this changes
        // nothing.
        String uri = builder.build().toString().replaceAll(" ", "%20");
        Log.i(TAG, "sendImprovementSuggestion: URL'' = " + uri.split("\\?", 2)[0]);
        
        HttpPost http = new HttpPost(uri);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The suggestion text travels in the form body rather than in the URI.
        add(params, "message", message);
        try {
            http.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Should never happen
            throw new RuntimeException(e);
        }
        // The returned JSON is discarded; only the failure matters to callers.
        execute(http);
    }

    protected static void add(List<NameValuePair> params, String name, Object value) {
        params.add(new BasicNameValuePair(name, String.valueOf(value)));
    }
}
