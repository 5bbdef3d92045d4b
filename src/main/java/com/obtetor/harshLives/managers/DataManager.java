/*
 * Reads and writes the plugin's game state: lives, playtime, session state and day numbers.
 * Per-player values live in each player's persistent data container, under keys built once in the
 * constructor. The day counter and the server-wide session state live in the plugin config. Every
 * getter falls back to a default when its key is absent, so a player with no stored data reads as
 * having the configured starting lives, zero playtime and state 0. Lowering lives also moves the
 * player between coloured teams through the shared team manager.
 */
package com.obtetor.harshLives.managers;

import com.obtetor.harshLives.HardcoreSession;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.GameMode;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;

public class DataManager {
    private final HardcoreSession plugin;
    public final NamespacedKey LIVES_KEY;
    public final NamespacedKey SESSION_STATE;
    public final NamespacedKey LAST_CHECKED_DAY_KEY;
    public final NamespacedKey PLAYTIME_CHECKED;
    public final NamespacedKey SAVED_POSITION_KEY;
    private final TeamManager teamManager;

    public DataManager(HardcoreSession plugin, TeamManager teamManager){
        this.plugin = plugin;
        this.teamManager = teamManager;
        this.PLAYTIME_CHECKED = new NamespacedKey(plugin, "playtime_checked");
        this.LIVES_KEY = new NamespacedKey(plugin, "player_lives");
        this.SESSION_STATE = new NamespacedKey(plugin, "session_state");
        this.LAST_CHECKED_DAY_KEY = new NamespacedKey(plugin, "last_checked_day");
        this.SAVED_POSITION_KEY = new NamespacedKey(plugin, "saved_position");
    }

    // LIVES

    public int getLives(Player player){
        // The fallback is read from the config on every call, so a player with no stored value
        // follows the current initial-lives setting, or 5 when that setting is unset.
        return player.getPersistentDataContainer().getOrDefault(LIVES_KEY, PersistentDataType.INTEGER, plugin.getConfig().getInt("initial-lives", 5));
    }

    public int setLives(Player player, int lives){
        // A spectator's stored lives are left unchanged and the current value is returned instead,
        // so a caller reviving a player must change the game mode first.
        if (player.getGameMode() == GameMode.SPECTATOR){
            return getLives(player);
        }
        player.getPersistentDataContainer().set(LIVES_KEY, PersistentDataType.INTEGER, lives);
        return getLives(player);
    }

    public int decrementAndGetLives(Player player) {
        if (player.getGameMode() == GameMode.SPECTATOR) {return getLives(player);}
        // Lives can drop to zero or below here. For example 1 becomes 0, and the team update then
        // switches the player to spectator mode.
        int newLives = getLives(player) - 1;
        setLives(player, newLives);
        teamManager.updatePlayerTeam(player, newLives);
        player.sendMessage(Component.text("You have " + newLives + " lives remaining.", NamedTextColor.YELLOW));
        return newLives;
    }

    // DATA MANAGING

    public int getSessionState(Player player){
        return player.getPersistentDataContainer().getOrDefault(SESSION_STATE, PersistentDataType.INTEGER, 0);
    }
    public void setSessionState(Player player, int state){
        player.getPersistentDataContainer().set(SESSION_STATE, PersistentDataType.INTEGER, state);
    }


    public void setPlayerLastCheckedDay(Player player, int day) {
        player.getPersistentDataContainer().set(LAST_CHECKED_DAY_KEY, PersistentDataType.INTEGER, day);
    }

    public int getPlayerLastCheckedDay(Player player){
        return player.getPersistentDataContainer().getOrDefault(LAST_CHECKED_DAY_KEY, PersistentDataType.INTEGER, 0);
    }

    public int getServerSessionState(){
        return plugin.getConfig().getInt("session_state", 0);
    }
    public void setServerSessionState(int state){
        // This changes only the in-memory config, so the value reaches disk on the next saveConfig
        // call from anywhere in the plugin.
        plugin.getConfig().set("session_state", state);
    }

    public int getPlaytime(Player player){
        return player.getPersistentDataContainer().getOrDefault(PLAYTIME_CHECKED, PersistentDataType.INTEGER, 0);
    }

    public void setPlaytime(Player player, int seconds){
        player.getPersistentDataContainer().set(PLAYTIME_CHECKED, PersistentDataType.INTEGER, seconds);
    }

    public void incrementPlaytime(Player player){
        int currentPlaytime = getPlaytime(player);
        // Adds one per call. The session timer calls it once a second, so the stored value counts
        // seconds.
        setPlaytime(player, currentPlaytime + 1);
    }



    public int getCurrentDay(){
        return plugin.getConfig().getInt("plugin-data.current-day", 0);
    }
    /**
     * Writes the next day and saves the config at once.
     */
    public void incrementDay(){
        // Example: a stored day of 3 becomes 4; an absent key counts as 0 and gives 1.
        int nextDay = getCurrentDay() + 1;
        plugin.getConfig().set("plugin-data.current-day", nextDay);
        plugin.saveConfig();
    }
    public void resetDayCounter(){
        plugin.getConfig().set("plugin-data.current-day", 0);
        plugin.saveConfig();
    }
}
