// Stand-in for the Paper API's DisplaySlot (not the real API).
package org.bukkit.scoreboard;

public enum DisplaySlot {
    SIDEBAR
}
