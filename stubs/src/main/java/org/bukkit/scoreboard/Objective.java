// Stand-in for the Paper API's Objective (not the real API): a titled set of scores on one board.
package org.bukkit.scoreboard;

import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

public class Objective {
    final Map<String, Integer> scores = new HashMap<>();
    private final Scoreboard scoreboard;
    private final Component displayName;
    private DisplaySlot displaySlot;

    Objective(Scoreboard scoreboard, Component displayName) {
        this.scoreboard = scoreboard;
        this.displayName = displayName;
    }

    public Component displayName() {
        return displayName;
    }

    public DisplaySlot getDisplaySlot() {
        return displaySlot;
    }

    public void setDisplaySlot(DisplaySlot displaySlot) {
        this.displaySlot = displaySlot;
    }

    public Score getScore(String entry) {
        return new Score(this, entry);
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }
}
