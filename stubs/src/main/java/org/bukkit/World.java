// Stand-in for the Paper API's World (not the real API): only its border.
package org.bukkit;

public class World {
    private final WorldBorder worldBorder = new WorldBorder();

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }
}
