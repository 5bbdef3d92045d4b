// Stand-in for the Paper API's Criteria (not the real API).
package org.bukkit.scoreboard;

public enum Criteria {
    DUMMY
}
