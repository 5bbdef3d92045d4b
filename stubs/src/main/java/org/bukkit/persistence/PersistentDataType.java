// Stand-in for the Paper API's PersistentDataType (not the real API): the stored types the plug-in uses.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Integer, Integer> INTEGER = new PersistentDataType<>() { };
}
