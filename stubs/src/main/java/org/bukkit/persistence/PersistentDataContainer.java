// Stand-in for the Paper API's PersistentDataContainer (not the real API): values by key, saved by the stand-in server.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    /** Keyed by "namespace:key"; the host saves and loads this map. */
    public final Map<String, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
        return (C) values.getOrDefault(key.toString(), defaultValue);
    }

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key.toString(), value);
    }
}
