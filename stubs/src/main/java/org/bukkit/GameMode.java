// Stand-in for the Paper API's GameMode (not the real API): the modes the plug-in uses.
package org.bukkit;

public enum GameMode {
    SURVIVAL, SPECTATOR
}
