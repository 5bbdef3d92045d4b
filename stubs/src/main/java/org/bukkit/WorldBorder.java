// Stand-in for the Paper API's WorldBorder (not the real API): keeps its width and prints each change.
package org.bukkit;

public class WorldBorder {
    private double size = 59999968;

    public void setSize(double newSize, long seconds) {
        Bukkit.getServer().print(String.format("World border: %.0f -> %.0f blocks over %d s", size, newSize, seconds));
        size = newSize;
    }
}
