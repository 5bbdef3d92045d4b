// Stand-in for the Paper API's Player (not the real API): an online player's state, kept by the stand-in server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Setters for saturation, health and regen rate only store the value, unlike Paper, where they act
 * on the player and setHealth rejects out-of-range health.
 */
public class Player implements CommandSender {
    private final String name;
    private final PersistentDataContainer persistentDataContainer = new PersistentDataContainer();
    private GameMode gameMode = GameMode.SURVIVAL;
    private Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
    private Component lastActionBar;
    private float saturation = 5;
    private double health = 20;
    private int unsaturatedRegenRate = 80;

    public Player(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The offline-mode id, made from the name. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Ignores the permission name and answers only op status, unlike Paper, which checks the
        // node.
        return Bukkit.getServer().isOp(name);
    }

    @Override
    public void sendMessage(Component message) {
        Bukkit.getServer().print("[to " + name + "] " + Bukkit.getServer().plain(message));
    }

    public void sendActionBar(Component message) {
        lastActionBar = message;
    }

    /** The host's view of the last action bar, for its look verb. */
    public Component getLastActionBar() {
        return lastActionBar;
    }

    public void kick(Component reason) {
        Bukkit.getServer().kick(this, reason);
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void setHealth(double health) {
        this.health = health;
    }

    public void setUnsaturatedRegenRate(int ticks) {
        unsaturatedRegenRate = ticks;
    }

    public boolean isOnline() {
        return Bukkit.getServer().getPlayer(name) == this;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return persistentDataContainer;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }
}
