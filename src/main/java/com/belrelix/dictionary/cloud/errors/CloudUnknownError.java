/*
 * Concrete CloudError with only a no-argument constructor and no data.
 */
package com.belrelix.dictionary.cloud.errors;

public class CloudUnknownError extends CloudError {
    private static final long serialVersionUID = 1L;

    public CloudUnknownError() {

    }
}
