package com.obtetor.harshLives;

import com.obtetor.harshLives.commands.LivesCommand;
import com.obtetor.harshLives.commands.SessionCommand;
import com.obtetor.harshLives.listeners.PlayerListener;
import com.obtetor.harshLives.managers.DataManager;
import com.obtetor.harshLives.managers.ScoreboardManager;
import com.obtetor.harshLives.managers.SessionManager;
import com.obtetor.harshLives.managers.TeamManager;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. It builds the managers, registers the listener and commands once per enable,
 * then tries to resume a saved session.
 */
public final class HardcoreSession extends JavaPlugin {

  @Override
  public void onEnable() {
    // Save default configuration to config.yml if it doesn't exist
    saveDefaultConfig();

    // Initialize Managers
    TeamManager teamManager = new TeamManager();
    DataManager dataManager = new DataManager(this, teamManager);
    // SessionManager depends on both DataManager and TeamManager.
    SessionManager sessionManager = new SessionManager(this, dataManager, teamManager);
    // Built after the SessionManager because it takes that manager as well as the DataManager.
    ScoreboardManager scoreboardManager = new ScoreboardManager(this, dataManager, sessionManager);

    // Register Listeners, passing the required managers.
    getServer().getPluginManager().registerEvents(new PlayerListener(this, dataManager, teamManager, sessionManager, scoreboardManager), this);

    // Register the /session command and its TabCompleter
    PluginCommand sessionCommand = getCommand("session");
    // getCommand returns null when the command is not declared in plugin.yml. The plugin keeps
    // loading without that command.
    if (sessionCommand != null) {
      // Create a single instance of the SessionCommand class
      SessionCommand commandHandler = new SessionCommand(sessionManager);
      // One handler serves as both executor and tab completer, so both share the same manager
      // references.
      sessionCommand.setExecutor(commandHandler);
      sessionCommand.setTabCompleter(commandHandler);
    } else {
      getLogger().severe("Could not register /session command! Check plugin.yml.");
    }

    // Register the /lives command and its TabCompleter
    PluginCommand livesCommand = getCommand("lives");
    if (livesCommand != null) {
      LivesCommand livesHandler = new LivesCommand(this, dataManager, teamManager);
      livesCommand.setExecutor(livesHandler);
      livesCommand.setTabCompleter(livesHandler);
    } else {
      getLogger().severe("Could not register /lives command! Check plugin.yml.");
    }

    // Resume a previously active session, if any.
    sessionManager.resumeSessionOnLoad();

    getLogger().info("HardcoreSession has been enabled successfully.");
  }

  @Override
  public void onDisable() {
    getLogger().info("HardcoreSession has been disabled.");
  }
}
