/*
 * Declares an empty class with no fields or methods.
 */
package com.belrelix.dictionary.cloud;

public class CloudApiResult {
}
