/*
 * The only two methods createHttpRequest can build requests for.
 */
package com.belrelix.dictionary.cloud.server;

public enum HttpVerb {
    GET, POST
}
