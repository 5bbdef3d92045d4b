/*
 * Handles the admin-only /lives command, which changes an online player's stored life count
 * through DataManager and then refreshes their team through TeamManager so the team matches the
 * new count. Each call checks permission, then argument count, then resolves the target player,
 * and only then dispatches on the sub-command. So an unknown sub-command given with an offline
 * name reports the missing player first. Tab completion offers sub-commands, online player names
 * or sample amounts, depending on which argument is being typed.
 */
package com.obtetor.harshLives.commands;

import com.obtetor.harshLives.HardcoreSession;
import com.obtetor.harshLives.managers.DataManager;
import com.obtetor.harshLives.managers.TeamManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LivesCommand implements CommandExecutor, TabCompleter {

  private final HardcoreSession plugin;
  private final DataManager dataManager;
  private final TeamManager teamManager;

  /**
   * Sub-command names offered by tab completion; onCommand lower-cases the typed name before
   * matching, so "ADD" works as well.
   */
  private static final List<String> SUB_COMMANDS = Arrays.asList("add", "remove", "reset", "revive", "set");

  public LivesCommand(HardcoreSession plugin, DataManager dataManager, TeamManager teamManager) {
    this.plugin = plugin;
    this.dataManager = dataManager;
    this.teamManager = teamManager;
  }

  @Override
  public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
    if (!sender.hasPermission("hardcoresession.admin")) {
      sender.sendMessage(Component.text("You do not have permission to use this command.", NamedTextColor.RED));
      return true;
    }

    // Every sub-command needs the player name in args[1], so fewer than two arguments stops here
    // before any lookup or write.
    if (args.length < 2) {
      sender.sendMessage(Component.text("Usage: /lives <sub-command> <player> [amount]", NamedTextColor.RED));
      return true;
    }

    // Only players currently online resolve here, so an offline player's lives cannot be changed
    // through this command.
    Player target = Bukkit.getPlayer(args[1]);
    if (target == null) {
      sender.sendMessage(Component.text("Player '" + args[1] + "' not found or is not online.", NamedTextColor.RED));
      return true;
    }

    switch (args[0].toLowerCase()) {
      case "add", "remove", "set" -> {
        if (args.length < 3) {
          sender.sendMessage(Component.text("Usage: /lives " + args[0] + " <player> <amount>", NamedTextColor.RED));
          return true;
        }
        try {
          // The amount is not range-checked: remove 10 from 3 lives stores -7, and a negative add
          // subtracts, e.g. add -2 on 5 lives gives 3.
          int amount = Integer.parseInt(args[2]);
          int currentLives = dataManager.getLives(target);
          int newLives;

          if (args[0].equalsIgnoreCase("add")) {
            newLives = currentLives + amount;
            sender.sendMessage(Component.text("Added " + amount + " lives to " + target.getName() + ".", NamedTextColor.GREEN));
          } else if (args[0].equalsIgnoreCase("remove")) {
            newLives = currentLives - amount;
            sender.sendMessage(Component.text("Removed " + amount + " lives from " + target.getName() + ".", NamedTextColor.GREEN));
          } else { // "set"
            newLives = amount;
            sender.sendMessage(Component.text("Set " + target.getName() + "'s lives to " + amount + ".", NamedTextColor.GREEN));
          }

          // Lives are written before the team update so both use the same newLives value; the
          // sender's confirmation has already gone out by this point.
          dataManager.setLives(target, newLives);
          teamManager.updatePlayerTeam(target, newLives); // Update team immediately
          target.sendMessage(Component.text("An admin has adjusted your lives. You now have " + newLives + " lives.", NamedTextColor.YELLOW));

        } catch (NumberFormatException e) {
          sender.sendMessage(Component.text("'" + args[2] + "' is not a valid number.", NamedTextColor.RED));
        }
      }
      case "reset" -> {
        // The starting count comes from the config key initial-lives, falling back to 5 when the
        // key is absent.
        int defaultLives = plugin.getConfig().getInt("initial-lives", 5);
        dataManager.setLives(target, defaultLives);
        teamManager.updatePlayerTeam(target, defaultLives);
        sender.sendMessage(Component.text("Reset " + target.getName() + "'s lives to the default (" + defaultLives + ").", NamedTextColor.GREEN));
        target.sendMessage(Component.text("An admin has reset your lives to the default. You have " + defaultLives + " lives.", NamedTextColor.YELLOW));
      }
      case "revive" -> {
        // Sets exactly 1 life whatever the current count. Only spectators are switched to
        // Survival; other game modes are left as they are.
        // Switched first: setLives does not write to a spectator.
        if (target.getGameMode() == GameMode.SPECTATOR) {
          target.setGameMode(GameMode.SURVIVAL);
        }
        dataManager.setLives(target, 1);
        teamManager.updatePlayerTeam(target, 1);
        sender.sendMessage(Component.text("Revived " + target.getName() + ". They have 1 life and are set to Survival mode.", NamedTextColor.GREEN));
        target.sendMessage(Component.text("You have been revived by an admin! Be careful, you only have 1 life.", NamedTextColor.GOLD));
      }
      // Reached only after the target player was found, so a mistyped sub-command still needs a
      // valid online name to get this message.
      default -> sender.sendMessage(Component.text("Unknown subcommand. Use add, remove, set, reset, or revive.", NamedTextColor.RED));
    }

    return true;
  }

  @Override
  public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
    if (args.length == 1) {
      return StringUtil.copyPartialMatches(args[0], SUB_COMMANDS, new ArrayList<>());
    }
    if (args.length == 2) {
      List<String> playerNames = Bukkit.getOnlinePlayers().stream()
              .map(Player::getName)
              .collect(Collectors.toList());
      return StringUtil.copyPartialMatches(args[1], playerNames, new ArrayList<>());
    }
    // Sample amounts for the third argument are returned whole, not filtered by what has been
    // typed; every other position gets an empty list so nothing is suggested.
    if (args.length == 3 && (args[0].equalsIgnoreCase("add") || args[0].equalsIgnoreCase("remove") || args[0].equalsIgnoreCase("set"))) {
      // Provide some example numbers
      return Arrays.asList("1", "3", "5");
    }
    return new ArrayList<>();
  }
}
