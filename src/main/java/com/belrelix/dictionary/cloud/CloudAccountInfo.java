/*
 * Holds a subscription expiry as a Unix timestamp in seconds and derives expired and active states
 * from it against the current clock. The state round-trips through a JSON string memento with a
 * single "expiration" key: getMemento writes it and from(String) reads it back.
 */
package com.belrelix.dictionary.cloud;

import com.talravio.android.dictionary.BelreLixLogging;
import com.talravio.dictionary.model.database.UnixTimestampUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudAccountInfo {
    private final int expiration;

    public CloudAccountInfo(int subscriptionExpiration) {
        this.expiration = subscriptionExpiration;
    }

    public int getSubscriptionExpiration() {
        return expiration;
    }

    public Date getSubscriptionExpirationDate() {
        return UnixTimestampUtils.timestampToDateOrNull(expiration);
    }

    /**
     * Zero is never expired. Multiplying by 1000L widens to long before converting seconds to
     * milliseconds, so large timestamps do not overflow int; for example, 1000 becomes 1,000,000
     * ms, which is long past.
     */
    public boolean isExpired() {
        return expiration != 0 && expiration * 1000L < System.currentTimeMillis();
    }

    /**
     * Zero or negative values count as no subscription even though isExpired is false for zero.
     */
    public boolean hasActiveSubscription() {
        return expiration > 0 && !isExpired();
    }

    /**
     * Null, empty or unparsable input yields null; parse failures are logged rather than thrown.
     */
    public static CloudAccountInfo from(String memento) {
        CloudAccountInfo info = null;
        if (memento == null || memento.length() == 0) {
            info = null;
        } else {
            try {
                JSONObject json = new JSONObject(memento);
                info = from(json);
            } catch (JSONException e) {
                BelreLixLogging.error(CloudAccountInfo.class, "Cannot_Parse_State", e);
            }
        }
        return info;
    }

    public static CloudAccountInfo from(JSONObject json) throws JSONException {
        // getInt throws JSONException when the key is missing or not numeric.
        int expiration = json.getInt("expiration");
        CloudAccountInfo info = new CloudAccountInfo(expiration);
        return info;
    }

    public String getMemento() {
        JSONObject memento = new JSONObject();
        try {
            memento.put("expiration", expiration);
        } catch (JSONException e) {
            // put with a plain int key/value is not expected to fail, so this is wrapped as
            // unchecked.
            throw new RuntimeException(e);
        }
        return memento.toString();
    }
}
