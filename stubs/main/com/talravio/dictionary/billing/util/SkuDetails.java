package com.talravio.dictionary.billing.util;

/**
 * Stand-in for the store billing client's product details (price, title and so on). No caller reads
 * a detail, so it holds none.
 */
public class SkuDetails {
}
