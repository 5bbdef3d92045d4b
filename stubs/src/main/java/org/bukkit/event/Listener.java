// Stand-in for the Paper API's Listener (not the real API).
package org.bukkit.event;

public interface Listener {
}
