/*
 * Converts between Unix timestamps held as int seconds and java.util.Date, with a variant that
 * treats zero as no date.
 */
package com.talravio.dictionary.model.database;

import java.util.Date;

public class UnixTimestampUtils {
  public static int now() {
    return (int) (System.currentTimeMillis() / 1000);
  }

  public static Date timestampToDate(int timestamp) {
     // 1000L makes the multiplication long, so large second counts don't overflow int.
     return new Date(1000L * timestamp);
  }

  public static Date timestampToDateOrNull(int timestamp) {
    if (timestamp == 0) {
      return null;
    } else {
      return timestampToDate(timestamp);
    }
  }
}
