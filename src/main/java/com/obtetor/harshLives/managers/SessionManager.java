/*
 * Runs the timed play sessions. It counts down to a start, opens a session with a fixed end time,
 * and ticks player playtime and action bars once a second. At the end it penalises players short
 * of the required playtime and counts down to a server shutdown. Whether a session is active, and
 * when it ends, are kept in the plugin config, so after a restart resumeSessionOnLoad can resume
 * the session or finish it. Per-player playtime, lives and state go through the data manager. The
 * world border is resized from a per-day schedule at each start and on reset. The server-wide
 * state is 0 after a reset, 1 during a session and 2 after one ends.
 */
package com.obtetor.harshLives.managers;

import com.obtetor.harshLives.HardcoreSession;

import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class SessionManager {
    private final HardcoreSession plugin;
    private final DataManager dataManager;
    /**
     * The repeating session timer; null when this instance has no timer running.
     */
    private BukkitTask sessionTask;
    private final TeamManager teamManager;
    /**
     * Shared by both countdowns. While either countdown runs, every other call on this instance is
     * refused; the start countdown clears it when the session starts, the shutdown countdown never.
     */
    private boolean isShuttingDown = false;

    public SessionManager(HardcoreSession plugin, DataManager dataManager, TeamManager teamManager) {
        this.plugin = plugin;
        this.dataManager = dataManager;
        this.teamManager = teamManager;
    }

    public void shutdownWithCountdown(int seconds) {
        if (isShuttingDown){
            Bukkit.getLogger().warning("A shutdown is already in progress!");
            return;
        }
        isShuttingDown = true;

        // The counter is read and lowered once per run, and the first run is immediate. With 60,
        // warnings fire at 60, 30, 10 and 5 down to 1, and shutdown happens on the 61st run, about
        // a minute later. A value of 0 or less shuts down on the first run.
        AtomicInteger countdown = new AtomicInteger(seconds);
        new BukkitRunnable() {
            @Override
            public void run() {
                int remaining = countdown.getAndDecrement();

                if (remaining == 60 || remaining == 30 || remaining == 10 || (remaining <= 5 && remaining > 0)) {
                    Bukkit.broadcast(Component.text("Server shutting down in " + remaining + " second" + (remaining == 1 ? "" : "s") + "!",
                            NamedTextColor.RED, TextDecoration.BOLD));
                }

                if (remaining <= 0) {
                    plugin.getLogger().info("Shutting down server now.");
                    for (Player player : Bukkit.getOnlinePlayers()) {
                        player.kick(Component.text("Server is shutting down. See you next time!", NamedTextColor.GOLD));
                    }
                    // Players are kicked before the server is told to stop, and cancel keeps this
                    // task from running again meanwhile.
                    Bukkit.shutdown();
                    this.cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    public void turnOnWithCountdown(int seconds) {
        if (isShuttingDown){
            Bukkit.getLogger().warning("A shutdown is already in progress!");
            return;
        }
        isShuttingDown = true;

        AtomicInteger countdown = new AtomicInteger(seconds);
        new BukkitRunnable() {
            @Override
            public void run() {
                int remaining = countdown.getAndDecrement();
                // Uses the same warning schedule as the shutdown countdown, but starts a session
                // at zero instead of stopping the server.
                if (remaining == 60 || remaining == 30 || remaining == 10 || (remaining <= 5 && remaining > 0)) {
                    Bukkit.broadcast(Component.text("Session starting in " + remaining + " second" + (remaining == 1 ? "" : "s") + "!",
                            NamedTextColor.LIGHT_PURPLE, TextDecoration.BOLD));
                }

                if (remaining <= 0) {
                    plugin.getLogger().info("Session starting now.");
                    // Cleared before startSession so that later countdowns are accepted again once
                    // the session is under way.
                    isShuttingDown = false;
                    startSession();
                    this.cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    public boolean isSessionActive() {
        return plugin.getConfig().getBoolean("plugin-data.session-active", false);
    }

    public long getSecondsRemaining() {
        if (!isSessionActive()) {
            return 0;
        }
        long sessionEndTime = plugin.getConfig().getLong("plugin-data.session-end-timestamp", 0);
        // Example: an end time 90,500 ms away gives 90 seconds. Integer division drops the partial
        // second, and an end time already past is clamped to 0.
        long millisRemaining = sessionEndTime - System.currentTimeMillis();
        return Math.max(0, millisRemaining / 1000);
    }

    public void startSession() {
        if (isSessionActive()) {
            Bukkit.broadcast(Component.text("A session is already active!", NamedTextColor.RED));
            return;
        }

        plugin.getLogger().info("Session starting! Teleporting players from lobby to their saved locations...");

        int session = 1;

        // State 1 marks a running session, both on the server and on each player online now;
        // players who join later are not touched here.
        dataManager.setServerSessionState(session);

        for(Player p : Bukkit.getOnlinePlayers()){
            dataManager.setPlaytime(p, 0);
            dataManager.setSessionState(p, session);
        }

        int currentDay = dataManager.getCurrentDay();

        // The border target comes from the current day's schedule entry, read before the day is
        // incremented at the session's end.
        updateWorldBorder(currentDay);

        plugin.getConfig().set("plugin-data.session-needs-penalty-check", false);

        // The default is 10800 seconds, three hours. The end time is stored as absolute wall-clock
        // milliseconds, so it stays valid across a restart.
        long sessionDurationMillis = plugin.getConfig().getLong("session-duration-seconds", 10800) * 1000L;
        plugin.getConfig().set("plugin-data.session-active", true);
        plugin.getConfig().set("plugin-data.session-end-timestamp", System.currentTimeMillis() + sessionDurationMillis);
        // One save persists the state value, the penalty flag, the active flag and the end time
        // together.
        plugin.saveConfig();

        broadcastSessionStart();
        startTimer();
    }

    private void startTimer() {
        sessionTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // The remaining time is checked before counting, so the tick that finds no time left
            // ends the session instead of adding another second of playtime.
            if (getSecondsRemaining() <= 0) {
                endSession();
                return;
            }
            // Only players online at a tick gain time, so playtime counts seconds spent online
            // during the session.
            for (Player player : Bukkit.getOnlinePlayers()) {
                dataManager.incrementPlaytime(player);
                updateActionbar(player);
            }
        }, 0L, 20L);
    }

    public void endSession() {
        if (!isSessionActive()) { return; }

        // Captured before incrementDay, so it is the day that just ended.
        int endedDay = dataManager.getCurrentDay();
        int session = 2;

        // State 2 marks an ended session; below it is copied onto each online player.
        dataManager.setServerSessionState(session);

        plugin.getConfig().set("plugin-data.last-session-ended-day", endedDay);

        int requiredPlaytime = plugin.getConfig().getInt("required-playtime-seconds", 3600);

        // Stopping the timer here keeps it from calling endSession again on a later tick.
        if (sessionTask != null) { sessionTask.cancel(); }
        sessionTask = null;
        // This runs before the day is incremented, so the message names the session that just
        // ended.
        broadcastSessionEnd();

        // From here on getCurrentDay returns the next day, which is what each player's last-checked
        // day receives.
        dataManager.incrementDay();
        plugin.getLogger().info("Session ended. Results will be calculated individually as players log in.");


        for (Player p : Bukkit.getOnlinePlayers()) {
            dataManager.setSessionState(p, dataManager.getServerSessionState());
            dataManager.setPlayerLastCheckedDay(p, dataManager.getCurrentDay());
            p.sendMessage(Component.text( p.getName() + ": Session Ended", NamedTextColor.DARK_RED));
            plugin.getLogger().info(p.getName() + " has been accounted on play time, Player play time: " + dataManager.getPlaytime(p));
            // Example: with the default 3600 required, a player at 3599 seconds loses one life,
            // while one at 3600 or more keeps all lives. Players offline at this moment are not
            // checked here.
            if (dataManager.getPlaytime(p) < requiredPlaytime) {
                dataManager.decrementAndGetLives(p);
                plugin.getLogger().info(p.getName() + " didn't reach enough play time in this session, Player Lives now:" + dataManager.getLives(p) + ", Player play time: " + dataManager.getPlaytime(p));
                p.sendMessage(Component.text("You didn't play enough, you have " + dataManager.getLives(p) + " Lives remaining", NamedTextColor.DARK_RED));
            } else {
                p.sendMessage(Component.text("You have played enough, you have " + dataManager.getLives(p) + " Lives remaining", NamedTextColor.DARK_GREEN));
            }

            // Playtime is zeroed only after the check and the log lines that read it.
            dataManager.setPlaytime(p, 0);
            // The countdown flag lets only the first of these calls start a countdown; the later
            // ones just log a warning. With nobody online, no countdown starts here.
            shutdownWithCountdown(60);
        }

        plugin.getConfig().set("plugin-data.session-active", false);
        plugin.getConfig().set("plugin-data.session-end-timestamp", 0);
        // Setting a path to null removes it from the config rather than storing a null.
        plugin.getConfig().set("plugin-data.session-needs-penalty-check", null);
        plugin.getConfig().set("plugin-data.reset-pending", null);
        plugin.saveConfig();

        Bukkit.broadcast(Component.text("An admin can start the next session with /session start", NamedTextColor.GRAY));
    }

    public boolean resumeSessionOnLoad(){
        if(isSessionActive()){
            // An expired session is ended at once instead of resumed. Either way the method
            // returns true, because a session flag was found.
            if(getSecondsRemaining() <= 0){
                plugin.getLogger().info("An old session was found and has expired. Ending it now.");
                endSession();
            } else {
                plugin.getLogger().info("Resuming active session...");
                startTimer();
            }
            return true;
        }
        return false;
    }

    public void resetServerState() {
        int session = 0;

        // The timer is cancelled and the session flags cleared without the end-of-session checks,
        // so a reset costs nobody a life.
        if (isSessionActive()) {
            plugin.getLogger().info("A session was active. Stopping it before reset.");
            if (sessionTask != null) {
                sessionTask.cancel();
                sessionTask = null;
            }
            plugin.getConfig().set("plugin-data.session-active", false);
            plugin.getConfig().set("plugin-data.session-end-timestamp", 0);
        }

        dataManager.setServerSessionState(session);

        // Stays set until endSession removes it; the broadcast below tells players their data is
        // reset on their next login.
        plugin.getConfig().set("plugin-data.reset-pending", true);
        plugin.saveConfig();

        Component border = Component.text("=============================================", NamedTextColor.DARK_RED);
        Bukkit.broadcast(border);
        Bukkit.broadcast(Component.empty());
        Bukkit.broadcast(Component.text("SERVER STATE IS BEING RESET BY AN ADMIN!", NamedTextColor.RED, TextDecoration.BOLD));
        Bukkit.broadcast(Component.text("All player data will be reset on their next login.", NamedTextColor.YELLOW));
        Bukkit.broadcast(Component.empty());
        Bukkit.broadcast(border);
        plugin.getLogger().info("SERVER RESET INITIATED. Player data will be reset on join.");

        // Writes day 0 and saves, so each online player's last-checked day below becomes 0.
        dataManager.resetDayCounter();
        plugin.getLogger().info("Day counter has been reset to 1.");

        // Changes the border only when the schedule has an entry for day 0.
        updateWorldBorder(0);

        int defaultLives = plugin.getConfig().getInt("initial-lives", 5);
        for (Player player : Bukkit.getOnlinePlayers()) {
            plugin.getLogger().info("Resetting data for online player: " + player.getName());

            // Survival first: setLives does not write to a spectator.
            player.setGameMode(GameMode.SURVIVAL);
            dataManager.setLives(player, defaultLives);
            dataManager.setPlaytime(player, 0);
            dataManager.setSessionState(player, session);
            dataManager.setPlayerLastCheckedDay(player, dataManager.getCurrentDay());

            // Restores saturation and sets health to 20, which is ten hearts.
            player.setSaturation(100);
            player.setHealth(20.0);
            player.setUnsaturatedRegenRate(50);
            // Default lives of 4 or more put the player in the green team, while a configured 0
            // would send them straight back to spectator.
            teamManager.updatePlayerTeam(player, defaultLives);
            player.sendMessage(Component.text("Your data has been reset. You have " + defaultLives + " lives.", NamedTextColor.GREEN));
        }
    }

    private void updateWorldBorder(int day) {
        int sessionDurationSeconds = plugin.getConfig().getInt("session-duration-seconds", 10800);
        ConfigurationSection borderSchedule = plugin.getConfig().getConfigurationSection("world-border-schedule");
        // Schedule keys are day numbers as strings, such as "3". A missing section or a missing
        // day leaves the border as it is and sends no message.
        if (borderSchedule == null || !borderSchedule.contains(String.valueOf(day))) {return;}

        double newSize = borderSchedule.getDouble(String.valueOf(day));
        // The first loaded world is treated as the main world.
        World world = Bukkit.getWorlds().get(0);
        // The border moves over the session's length. For example, 10800 s gives a three-hour
        // shrink.
        world.getWorldBorder().setSize(newSize, sessionDurationSeconds);

        // The size is cast for display only, so 250.5 shows as 250.
        Bukkit.broadcast(Component.text("Day " + day + " is beginning. The world border is now shrinking to " + (int) newSize + " blocks wide.", NamedTextColor.LIGHT_PURPLE));
    }

    private void updateActionbar(Player player) {
        int playtime = dataManager.getPlaytime(player);
        int required = plugin.getConfig().getInt("required-playtime-seconds", 3600);

        Component message = Component.text("Your Time: ", NamedTextColor.AQUA)
                .append(Component.text(formatSeconds(playtime), NamedTextColor.WHITE))
                .append(Component.text(" / " + formatSeconds(required), NamedTextColor.GRAY))
                .append(Component.text(" | ", NamedTextColor.DARK_GRAY))
                .append(Component.text("Session Ends: ", NamedTextColor.GOLD))
                .append(Component.text(formatSeconds((int) getSecondsRemaining()), NamedTextColor.WHITE));

        player.sendActionBar(message);
    }

    private String formatSeconds(int s) {
        return String.format("%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60);
    }

    private void broadcastSessionStart() {
        Bukkit.broadcast(Component.text("Session of day " + dataManager.getCurrentDay() + " has started, note: close game music", NamedTextColor.GRAY));
    }

    private void broadcastSessionEnd() {
        Bukkit.broadcast(Component.text("Session of day " + dataManager.getCurrentDay() + " has ended, remember: same time tomorrow for more action", NamedTextColor.GRAY));
    }


}
