package com.obtetor.harshLives.listeners;

import com.obtetor.harshLives.HardcoreSession;
import com.obtetor.harshLives.managers.DataManager;
import com.obtetor.harshLives.managers.ScoreboardManager;
import com.obtetor.harshLives.managers.SessionManager;
import com.obtetor.harshLives.managers.TeamManager;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

public class PlayerListener implements Listener {

  private final HardcoreSession plugin;
  private final DataManager dataManager;
  private final TeamManager teamManager;
  private final SessionManager sessionManager;
  /**
   * Read once when the listener is built. Later config changes are not seen until the plugin is
   * enabled again.
   */
  private final int requiredPlaytime;
  private final ScoreboardManager scoreboardManager;

  public PlayerListener(HardcoreSession plugin, DataManager dataManager, TeamManager teamManager, SessionManager sessionManager, ScoreboardManager scoreboardManager) {
    this.plugin = plugin;
    this.dataManager = dataManager;
    this.teamManager = teamManager;
    // Fetch the required playtime from the config, defaulting to 1 hour if not set
    this.requiredPlaytime = plugin.getConfig().getInt("required-playtime-seconds", 3600);
    this.sessionManager = sessionManager;
    this.scoreboardManager = scoreboardManager;
  }

  /**
   * Handles a joining player:
   * - If the server session state is 0, the server state is reset and nobody is judged.
   * - Otherwise, if the player has not yet been checked for the current session or day,
   *   they lose a life for missing the playtime requirement and one more for each further
   *   missed day, after which their playtime and session trackers are reset.
   * Then the scoreboard and team are set up, and players without lives become spectators.
   */
  @EventHandler
  public void onPlayerJoin(PlayerJoinEvent event) {
    Player player = event.getPlayer();

    // Fetch current day and player's last checked day
    int currentDay = dataManager.getCurrentDay(); // proxy day
    // Holds the day this player was last judged for, which is written back as currentDay below.
    int playerCheckedDay = dataManager.getPlayerLastCheckedDay(player);
    int playerLastSession = dataManager.getSessionState(player);
    int serverSession = dataManager.getServerSessionState();

    // if the server has just started do not judge
    if (serverSession == 0) {
      sessionManager.resetServerState();
    } else if (serverSession != playerLastSession || currentDay > playerCheckedDay) {
      plugin.getLogger().info("Processing session results for " + player.getName() + " for Day " + currentDay);

      // The penalty names the previous day, so on day 3 the message refers to day 2.
      if (dataManager.getPlaytime(player) < requiredPlaytime && currentDay != 0) { // ignore day 0
        dataManager.decrementAndGetLives(player);
        player.sendMessage(Component.text("You lost a life for missing the Day " + (currentDay - 1) + " playtime requirement!", NamedTextColor.RED));
      } else {
        if (currentDay > playerCheckedDay) {
          player.sendMessage(Component.text("You met the playtime requirement for Day " + (currentDay - 1) + ". Well done!", NamedTextColor.GREEN));
        }
        // On success the trackers are written here, and again after the missed-days step, so the
        // check below sees them already updated.
        dataManager.setPlaytime(player, 0);
        dataManager.setPlayerLastCheckedDay(player, currentDay);
        dataManager.setSessionState(player, dataManager.getServerSessionState());

        // These are re-read from storage. The error message is sent only if the values just
        // written did not come back.
        int storedCurrentDay = dataManager.getCurrentDay(); // proxy day
        int storedCheckedDay = dataManager.getPlayerLastCheckedDay(player);
        int storedPlayerSession = dataManager.getSessionState(player);
        int storedServerSession = dataManager.getServerSessionState();

        if (storedServerSession != storedPlayerSession || storedCurrentDay != storedCheckedDay) {
          player.sendMessage(Component.text("Critical Error", NamedTextColor.RED)); // should not happen
        }
      }

      // playerCheckedDay still holds its value from before the writes above. With current day 5
      // and last checked day 2, 2 further lives are lost. A session change on the same day gives
      // -1 and costs nothing here.
      int daysMissed = currentDay - playerCheckedDay - 1;
      if (daysMissed > 0) {
        player.sendMessage(Component.text("You also missed " + daysMissed + " other session(s)...", NamedTextColor.RED));

        for (int i = 0; i < daysMissed; i++) {
          dataManager.decrementAndGetLives(player);
        }
      }

      // reset all the session trackers to 0
      dataManager.setPlaytime(player, 0);
      dataManager.setPlayerLastCheckedDay(player, currentDay);
      dataManager.setSessionState(player, dataManager.getServerSessionState());

    }


    // The scoreboard is created on every join, whether or not the player was judged.
    this.scoreboardManager.createScoreboard(event.getPlayer());

    // --- Standard Join Logic ---

    int lives = dataManager.getLives(player);
    // The team follows the lives left after any losses above.
    teamManager.updatePlayerTeam(player, lives);

    if (lives <= 0) {
      // The game mode change runs in a scheduled task on a later tick, after the join event has
      // finished.
      plugin.getServer().getScheduler().runTask(plugin, () -> {
        player.setGameMode(GameMode.SPECTATOR);
        player.sendMessage(Component.text("You have run out of lives! You are now a spectator.", NamedTextColor.DARK_RED));
      });
    }

    player.sendMessage(Component.text("Welcome! You have " + lives + " lives remaining.", NamedTextColor.GREEN));
  }

  @EventHandler
  public void onPlayerDeath(PlayerDeathEvent event) {
    // ONLY process death if a session is active
    if (!sessionManager.isSessionActive()) {
      return;
    }

    Player player = event.getEntity();

    // Deaths in Spectator mode never cost a life.
    if (player.getGameMode() == GameMode.SPECTATOR) {
      return;
    }

    // The death message is replaced only for deaths that are counted; other deaths keep the
    // default message.
    event.deathMessage(Component.text(player.getName() + " died and lost a life.", NamedTextColor.RED));

    int newLives = dataManager.decrementAndGetLives(player);
    teamManager.updatePlayerTeam(player, newLives);
  }

  /**
   * LOW priority runs before handlers at NORMAL and above. The spectator switch is still scheduled
   * for after the respawn completes.
   */
  @EventHandler(priority = EventPriority.LOW)
  public void onPlayerRespawn(PlayerRespawnEvent event) {
    Player player = event.getPlayer();
    int lives = dataManager.getLives(player);
    if (lives <= 0) {
      plugin.getServer().getScheduler().runTask(plugin, () -> {
        player.setGameMode(GameMode.SPECTATOR);
        player.sendMessage(Component.text("You have run out of lives! You are now a spectator.", NamedTextColor.DARK_RED));
      });
    }
  }

  @EventHandler
  public void onPlayerQuit(PlayerQuitEvent event) {
    scoreboardManager.removeScoreboard(event.getPlayer());
  }
}
