// Stand-in for the Paper API's Team (not the real API): a named, coloured set of entries.
package org.bukkit.scoreboard;

import java.util.HashSet;
import java.util.Set;

import net.kyori.adventure.text.format.NamedTextColor;

public class Team {
    private final String name;
    private final Set<String> entries = new HashSet<>();
    private NamedTextColor color;

    Team(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void color(NamedTextColor color) {
        this.color = color;
    }

    public void addEntry(String entry) {
        entries.add(entry);
    }

    public boolean removeEntry(String entry) {
        return entries.remove(entry);
    }

    public boolean hasEntry(String entry) {
        return entries.contains(entry);
    }
}
