/*
 * Sorts players by remaining lives into four coloured teams on the server's main scoreboard, and
 * switches players with no lives left to spectator mode. The teams are looked up or created once,
 * when the manager is built, and are kept in fields for every later update.
 */
package com.obtetor.harshLives.managers;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class TeamManager {

    private final Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
    private Team team4PlusLives;
    private Team team3Lives;
    private Team team2Lives;
    private Team team1Life;

    public TeamManager() {
        initializeTeams();
    }

    private void initializeTeams() {
        team4PlusLives = getOrCreateTeam("Green", NamedTextColor.GREEN);
        team3Lives = getOrCreateTeam("Yellow", NamedTextColor.YELLOW);
        team2Lives = getOrCreateTeam("Orange", NamedTextColor.GOLD);
        team1Life = getOrCreateTeam("Red", NamedTextColor.RED);
    }

    /**
     * Reusing a team that already exists keeps a restart or reload from failing, since registering
     * the same name twice is refused. The colour is set again either way.
     */
    private Team getOrCreateTeam(String name, NamedTextColor color) {
        Team team = scoreboard.getTeam(name);
        if(team == null){
            team = scoreboard.registerNewTeam(name);
        }
        team.color(color);
        return team;
    }

    public void updatePlayerTeam(Player player, int lives){
        // Clearing all four teams first keeps a player in at most one of them.
        removePlayerFromAllTeams(player);

        // Both 4 and 5 lives, and anything higher, go to Green.
        if(lives >= 4){
            team4PlusLives.addEntry(player.getName());
        } else if (lives == 3){
            team3Lives.addEntry(player.getName());
        } else if (lives == 2){
            team2Lives.addEntry(player.getName());
        } else if (lives == 1){
            team1Life.addEntry(player.getName());
        } else if (lives <= 0){
            // A player out of lives joins no team; only their game mode changes.
            player.setGameMode(GameMode.SPECTATOR);
        }
    }

    private void removePlayerFromAllTeams(Player player){
        if (team4PlusLives.hasEntry(player.getName())) {team4PlusLives.removeEntry(player.getName());}
        if (team3Lives.hasEntry(player.getName())) {team3Lives.removeEntry(player.getName());}
        if (team2Lives.hasEntry(player.getName())) {team2Lives.removeEntry(player.getName());}
        if (team1Life.hasEntry(player.getName())) {team1Life.removeEntry(player.getName());}
    }
}
