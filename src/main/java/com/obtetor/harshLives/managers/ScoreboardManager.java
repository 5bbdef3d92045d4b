/*
 * Gives each player a private sidebar showing the day and their lives, and during a session their
 * playtime and the time left. createScoreboard installs a fresh scoreboard and starts a repeating
 * task that redraws it from the data and session managers. The task map, keyed by player UUID,
 * holds one redraw task per player. A task removes itself once its player is offline, and
 * removeScoreboard cancels the task and puts the player back on the server's main scoreboard.
 */
package com.obtetor.harshLives.managers;

import com.obtetor.harshLives.HardcoreSession;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public class ScoreboardManager {

    private final HardcoreSession plugin;
    private final DataManager dataManager;
    private final SessionManager sessionManager;
    /**
     * Holds the redraw task of each player who has a sidebar; an entry is dropped when that
     * player's scoreboard is removed.
     */
    private final Map<UUID, BukkitTask> playerTasks = new HashMap<>();

    public ScoreboardManager(HardcoreSession plugin, DataManager dataManager, SessionManager sessionManager){
        this.plugin = plugin;
        this.dataManager = dataManager;
        this.sessionManager = sessionManager;
    }

    public void createScoreboard(Player player){
        // A second call for the same player is ignored, so repeated calls do not stack redraw
        // tasks.
        if(playerTasks.containsKey(player.getUniqueId())){
            return;
        }

        Scoreboard board = Bukkit.getScoreboardManager().getNewScoreboard();
        Objective objective = board.registerNewObjective("sidebar", Criteria.DUMMY, Component.text("HARSH LIVES", NamedTextColor.RED, TextDecoration.BOLD));
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);

        player.setScoreboard(board);

        // The first run has no delay; after that it repeats every 20 ticks, about once a second.
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> updateScoreboard(player), 0L, 20L);
        playerTasks.put(player.getUniqueId(), task);
    }

    public void removeScoreboard(Player player){
        UUID playerUUID = player.getUniqueId();

        if(playerTasks.containsKey(playerUUID)){
            playerTasks.get(playerUUID).cancel();
            playerTasks.remove(playerUUID);
        }

        player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
    }

    private void updateScoreboard(Player player){
        if(!player.isOnline()){
            removeScoreboard(player);
            return;
        }

        Scoreboard board = player.getScoreboard();
        Objective objective = board.getObjective("sidebar");
        // If the player's scoreboard was replaced by one without the sidebar objective, this tick
        // draws nothing but the task keeps running.
        if (objective == null) {return;}

        int currentDay = dataManager.getCurrentDay();
        int lives = dataManager.getLives(player);

        // The sidebar orders lines by score with the highest at the top, so 10 is the first line
        // and 1 the last. Blank lines use different numbers of spaces because each entry is keyed
        // by its text, and two identical blanks would collapse into one entry.
        updateLine(objective, 10, "§f");
        updateLine(objective, 9, "§aDay: §f" + currentDay );
        updateLine(objective, 8, "§cLives: §f" + lives );
        updateLine(objective, 7, "§f ");


        if (sessionManager.isSessionActive()){
            String yourTime = formatSeconds(dataManager.getPlaytime(player));
            String sessionTime = formatSeconds((int) sessionManager.getSecondsRemaining());

            updateLine(objective, 6, "§bYour Time:");
            updateLine(objective, 5, "§f" + yourTime);
            updateLine(objective, 4, "§6Session Ends:");
            updateLine(objective, 3, "§f" + sessionTime);
        } else {
            updateLine(objective, 6, "§7Session Inactive");
            updateLine(objective, 5, "§f  ");
            updateLine(objective, 4, "§f   ");
            updateLine(objective, 3, "§f    ");
        }

        updateLine(objective, 2, "§f     ");
        updateLine(objective, 1, "§eplay.yourserver.com");
    }


    // Removes whatever entry currently holds this score, then writes the new text at that score
    private void updateLine(Objective objective, int score, String text) {
        // Every entry on the board is checked. A line whose text changed, such as lives going from
        // 5 to 4, therefore loses its old entry before the new text takes that score.
        for (String entry : objective.getScoreboard().getEntries()) {
            if (objective.getScore(entry).getScore() == score) {
                objective.getScoreboard().resetScores(entry);
            }
        }
        objective.getScore(text).setScore(score);
    }

    private String formatSeconds(int s) {
        // Example: 3725 seconds gives 01:02:05. Hours are not capped at 24.
        return String.format("%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60);
    }
}
