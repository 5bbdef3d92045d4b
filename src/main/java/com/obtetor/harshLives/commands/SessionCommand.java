/*
 * Handles the admin-only /session command, forwarding start, end, status and reset to
 * SessionManager. Start and end consult isSessionActive first, so starting twice or ending with no
 * session only sends a notice and changes nothing. Status turns SessionManager's remaining seconds
 * into an hours:minutes:seconds string. Tab completion suggests the sub-command names for the
 * first argument only.
 */
package com.obtetor.harshLives.commands;

import com.obtetor.harshLives.managers.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SessionCommand implements CommandExecutor, TabCompleter {

  private final SessionManager sessionManager;
  private static final List<String> SUB_COMMANDS = Arrays.asList("start", "end", "status", "reset");

  public SessionCommand(SessionManager sessionManager) {
    this.sessionManager = sessionManager;
  }

  @Override
  public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
    if (!sender.hasPermission("hardcoresession.admin")) {
      sender.sendMessage(Component.text("You do not have permission to use this command.", NamedTextColor.RED));
      return true;
    }

    if (args.length == 0) {
      // This will display the usage message defined in plugin.yml
      return false;
    }

    // Sub-command matching ignores case because the argument is lower-cased first.
    switch (args[0].toLowerCase()) {
      case "start" -> {
        if (sessionManager.isSessionActive()) {
          sender.sendMessage(Component.text("A session is already in progress.", NamedTextColor.YELLOW));
        } else {
          sender.sendMessage(Component.text("Starting a new session...", NamedTextColor.GREEN));
          sessionManager.startSession();
        }
      }
      case "end" -> {
        if (!sessionManager.isSessionActive()) {
          sender.sendMessage(Component.text("There is no active session to end.", NamedTextColor.YELLOW));
        } else {
          sender.sendMessage(Component.text("Ending the current session...", NamedTextColor.GREEN));
          sessionManager.endSession();
        }
      }
      case "status" -> {
        if (sessionManager.isSessionActive()) {
          // The remaining time is narrowed from long to int before it is formatted.
          long remaining = sessionManager.getSecondsRemaining();
          sender.sendMessage(Component.text("Session is ACTIVE.", NamedTextColor.GREEN)
                  .append(Component.text(" Time remaining: " + formatSeconds((int) remaining), NamedTextColor.AQUA)));
        } else {
          sender.sendMessage(Component.text("Session is INACTIVE.", NamedTextColor.RED));
        }
      }
      // Reset runs whether or not a session is active, and the completion message is sent as soon
      // as resetServerState returns.
      case "reset" -> {
        sender.sendMessage(Component.text("Initiating a full server state reset...", NamedTextColor.RED));
        sessionManager.resetServerState();
        sender.sendMessage(Component.text("Server reset complete.", NamedTextColor.GREEN));
      }
      // Returning false after this message makes Bukkit also show the usage text from plugin.yml.
      default -> {
        sender.sendMessage(Component.text("Unknown subcommand '" + args[0] + "'.", NamedTextColor.RED));
        return false;
      }
    }
    return true;
  }

  @Override
  public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
    if (args.length == 1) {
      return StringUtil.copyPartialMatches(args[0], SUB_COMMANDS, new ArrayList<>());
    }
    return new ArrayList<>();
  }

  /**
   * Splits a second count into hours, minutes and seconds, each zero-padded to two digits: 3725
   * gives 01:02:05. Hours do not wrap at 24, so 90000 gives 25:00:00.
   */
  private String formatSeconds(int totalSeconds) {
    int hours = totalSeconds / 3600;
    int minutes = (totalSeconds % 3600) / 60;
    int seconds = totalSeconds % 60;
    return String.format("%02d:%02d:%02d", hours, minutes, seconds);
  }
}
