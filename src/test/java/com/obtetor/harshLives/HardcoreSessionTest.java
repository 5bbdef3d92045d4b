/*
 * Runs the plug-in end to end: start() can write config.yml into the per-test folder, then builds
 * a Server there and loads the plug-in; run() feeds console lines, ticks() steps the scheduler,
 * and the assertions read the server's printed lines (said, count), a player's view (look) and the
 * plug-in's live config (sessionActive, day). A restart is server.shutdown() followed by start()
 * on the same folder, so config.yml and player files carry over while the printed lines start
 * empty. Session end times are wall-clock milliseconds, so tests force an expiry by writing
 * session-end-timestamp rather than ticking through hours.
 */
package com.obtetor.harshLives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtetor.harshLives.managers.DataManager;
import com.obtetor.harshLives.managers.SessionManager;
import com.obtetor.harshLives.managers.TeamManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test loads HardcoreSession from plugin.yml through the stand-in server in stubs/, as the start
 * does, and plays it through the console verbs, with the ticks run by hand (20 ticks a second).
 */
class HardcoreSessionTest {

  /**
   * JUnit gives each test its own empty folder, so no config.yml or player file is left over from
   * another test; within one test the folder outlives a restart.
   */
  @TempDir
  Path dir;
  Server server;
  HardcoreSession plugin;

  /** Config lines, when given, stand as the plug-in's config.yml before it loads. */
  void start(String... config) throws Exception {
    if (config.length > 0) {
      Path file = dir.resolve("plugins/HardcoreSession/config.yml");
      Files.createDirectories(file.getParent());
      Files.write(file, List.of(config));
    }
    // The constructor also makes this the static Bukkit server and swaps the root logger's
    // handlers for one that prints, so the plug-in's log lines land in out too.
    server = new Server(dir.toFile());
    plugin = (HardcoreSession) server.load();
  }

  void run(String... lines) {
    for (String line : lines) {
      server.console(line);
    }
  }

  void ticks(int count) {
    for (int i = 0; i < count; i++) {
      // Each call runs one tick of scheduled tasks, so 20 calls make one second of the plug-in's
      // timer however fast they actually run.
      server.getScheduler().tick();
    }
  }

  long count(String text) {
    // Counts lines that contain the text anywhere, not how often it occurs, so a prefix such as
    // 02:59:5 matches whatever the last digit is.
    return server.out.stream().filter(line -> line.contains(text)).count();
  }

  boolean said(String text) {
    return count(text) > 0;
  }

  String look(String name) {
    return server.look(server.getPlayer(name));
  }

  int lives(String name) {
    // The name goes through server.getPlayer, so this reads only players who are online at the
    // call.
    return new DataManager(plugin, new TeamManager()).getLives(server.getPlayer(name));
  }

  boolean sessionActive() {
    // Reads the config held in memory, so changes show before any save; a missing key gives false
    // here and -1 from day(), which no test expects.
    return plugin.getConfig().getBoolean("plugin-data.session-active", false);
  }

  int day() {
    return plugin.getConfig().getInt("plugin-data.current-day", -1);
  }

  @Test
  void enableWritesTheDefaultConfigAndRegistersTheListenerAndCommands() throws Exception {
    start();
    assertTrue(Files.readString(dir.resolve("plugins/HardcoreSession/config.yml")).contains("initial-lives: 5"));
    run("join Alice", "session status", "lives reset Alice");
    assertTrue(said("HardcoreSession has been enabled successfully."));
    assertTrue(said("[to Alice] Welcome! You have 5 lives remaining."));
    assertTrue(said("Session is INACTIVE."));
    assertTrue(said("Reset Alice's lives to the default (5)."));
  }

  @Test
  void restartResumesASessionWithTimeLeftAndEndsOneWhoseTimeIsOver() throws Exception {
    start();
    run("session start");
    server.shutdown();
    start();
    run("join Alice");
    ticks(1);
    assertTrue(said("Resuming active session..."));
    assertTrue(look("Alice").contains("action bar: Your Time: 00:00:01"));

    // Epoch millisecond 1 lies long past, and saveConfig puts it on disk so the next plug-in finds
    // an expired session when it enables.
    plugin.getConfig().set("plugin-data.session-end-timestamp", 1L);
    plugin.saveConfig();
    server.shutdown();
    start();
    assertTrue(said("An old session was found and has expired. Ending it now."));
    assertFalse(sessionActive());
    assertEquals(1, day());
  }

  @Test
  void sessionStartSetsTheEndTimeAppliesTheDaysBorderAndStartsTheTimer() throws Exception {
    start();
    run("join Alice");
    // Clearing out keeps Alice's first join from the check that her rejoin is not judged.
    server.out.clear();
    run("session start", "quit Alice", "join Alice");
    ticks(1);
    assertTrue(said("Day 0 is beginning. The world border is now shrinking to 2000 blocks wide."));
    assertTrue(said("Session of day 0 has started"));
    // Alice's session state was set at the start, so her rejoin is not judged.
    assertFalse(said("Processing session results"));
    assertTrue(look("Alice").contains("action bar: Your Time: 00:00:01"));
    long left = plugin.getConfig().getLong("plugin-data.session-end-timestamp", 0) - System.currentTimeMillis();
    // Three hours are 3 × 3600 × 1000 = 10,800,000 ms; the lower bound allows 10 s for the test's
    // own running between the start and this read.
    assertTrue(left > 10_790_000 && left <= 10_800_000);
  }

  @Test
  void timerCountsPlaytimeEachSecondAndEndsTheSessionWhenTimeIsUp() throws Exception {
    start();
    run("join Alice", "session start");
    // One tick already shows 00:00:01 in the previous test, so the timer runs on the first tick
    // and every 20th after: ticks 1, 21 and 41 give three seconds.
    ticks(41);
    assertTrue(look("Alice").contains("action bar: Your Time: 00:00:03 / 01:00:00 | Session Ends: 02:59:5"));
    plugin.getConfig().set("plugin-data.session-end-timestamp", System.currentTimeMillis());
    ticks(20);
    assertTrue(said("Session of day 0 has ended"));
    assertFalse(sessionActive());
  }

  @Test
  void sessionEndChargesShortPlaytimeSparesSpectatorsAdvancesTheDayAndShutsDownOnce() throws Exception {
    start("required-playtime-seconds: 2");
    run("join Alice", "session start");
    // Runs at ticks 1 and 21 give Alice 2 s; Bob and Carol join after, and the next 20 ticks add
    // the run at tick 41, so Alice ends with 3 s and Bob with 1 s against the 2 s required.
    ticks(21);
    run("join Bob", "join Carol", "lives set Carol 0");
    ticks(20);
    // Joining during the day-0 session costs nothing.
    assertEquals(5, lives("Bob"));
    run("session end");
    assertTrue(said("[to Alice] You have played enough, you have 5 Lives remaining"));
    assertTrue(said("[to Bob] You didn't play enough, you have 4 Lives remaining"));
    assertTrue(said("[to Carol] You didn't play enough, you have 0 Lives remaining"));
    assertEquals(1, day());
    // The 60-second countdown is 1200 ticks; the extra tick lets its last step run.
    ticks(1201);
    assertTrue(said("Server shutting down in 60 seconds!"));
    assertEquals(1, count("Shutting down server now."));
    assertTrue(said("Bob was kicked: Server is shutting down. See you next time!"));
    assertTrue(server.getOnlinePlayers().isEmpty());
    assertEquals(1, count("HardcoreSession has been disabled."));
  }

  @Test
  void sessionStatusShowsTimeLeftAndResetRestoresDayZeroLivesAndSurvival() throws Exception {
    start();
    run("join Alice", "session start", "session status", "lives set Alice 0", "session end", "session start", "session reset");
    assertTrue(said("Session is ACTIVE. Time remaining: 0"));
    assertFalse(sessionActive());
    assertEquals(0, day());
    assertEquals(5, lives("Alice"));
    assertTrue(look("Alice").startsWith("Alice: SURVIVAL, team Green"));
  }

  @Test
  void sessionCommandRefusesRepeatsUnknownsAndPlayersWithoutPermission() throws Exception {
    start();
    // Bob is never made op with the op verb, and the last line asks the console to complete
    // 'session s'.
    run("join Bob", "session end", "session start", "session start", "session", "session foo", "as Bob session end", "tab session s");
    assertTrue(said("There is no active session to end."));
    assertTrue(said("A session is already in progress."));
    assertTrue(said("Unknown subcommand 'foo'."));
    assertEquals(2, count("/session <start|end|status|reset>"));
    assertTrue(said("[to Bob] You do not have permission to use this command."));
    assertTrue(sessionActive());
    assertTrue(server.out.contains("start status"));
  }

  @Test
  void livesAddsRemovesSetsResetsAndRevives() throws Exception {
    start();
    run("join Alice", "lives add Alice 2");
    // 5 initial lives plus 2 is 7; removing 5 below then leaves 2.
    assertTrue(said("[to Alice] An admin has adjusted your lives. You now have 7 lives."));
    run("lives remove Alice 5");
    assertEquals(2, lives("Alice"));
    run("lives set Alice 0", "lives revive Alice");
    assertEquals(1, lives("Alice"));
    assertTrue(look("Alice").startsWith("Alice: SURVIVAL, team Red"));
    run("lives reset Alice");
    assertEquals(5, lives("Alice"));
    // The trailing space in the last line makes the amount the argument being completed.
    run("tab lives r", "tab lives add A", "tab lives add Alice ");
    assertTrue(server.out.containsAll(List.of("remove reset revive", "Alice", "1 3 5")));
  }

  @Test
  void livesRefusesWithoutPermissionArgumentsAnOnlinePlayerOrANumber() throws Exception {
    start();
    run("join Alice", "join Bob", "as Bob lives add Alice 1", "lives add", "lives add Zed 1", "lives add Alice x",
        "lives add Alice", "lives foo Alice");
    assertTrue(said("[to Bob] You do not have permission to use this command."));
    assertTrue(said("Usage: /lives <sub-command> <player> [amount]"));
    assertTrue(said("Player 'Zed' not found or is not online."));
    assertTrue(said("'x' is not a valid number."));
    assertTrue(said("Usage: /lives add <player> <amount>"));
    assertTrue(said("Unknown subcommand. Use add, remove, set, reset, or revive."));
    assertEquals(5, lives("Alice"));
  }

  @Test
  void joinAtStateZeroResetsTheServerAndShowsSidebarTeamAndWelcome() throws Exception {
    start();
    run("join Alice");
    assertTrue(said("SERVER STATE IS BEING RESET BY AN ADMIN!"));
    assertTrue(said("[to Alice] Welcome! You have 5 lives remaining."));
    assertTrue(look("Alice").startsWith("Alice: SURVIVAL, team Green\n  sidebar: HARSH LIVES"));
  }

  @Test
  void joinAfterASessionJudgesThePlaytimeOfTheDayBefore() throws Exception {
    start("required-playtime-seconds: 1");
    run("join Alice", "join Bob", "session start", "quit Bob");
    ticks(21);
    run("quit Alice", "session end", "join Alice", "join Bob");
    assertTrue(said("[to Alice] You met the playtime requirement for Day 0. Well done!"));
    assertTrue(said("[to Bob] You lost a life for missing the Day 0 playtime requirement!"));
    assertEquals(5, lives("Alice"));
    assertEquals(4, lives("Bob"));
  }

  @Test
  void joinChargesALifePerMissedDayAndNoMoreForASessionChangeOnTheSameDay() throws Exception {
    start("required-playtime-seconds: 1");
    run("join Alice", "join Bob", "lives set Bob 2", "quit Alice", "quit Bob");
    run("session start", "session end", "session start", "session end", "session start", "session end");
    run("join Alice", "join Bob");
    ticks(1);
    assertTrue(said("[to Alice] You also missed 2 other session(s)..."));
    // Alice pays one life for the last day and one for each of the 2 other sessions named: 5 − 3 =
    // 2; Bob's 2 lives run out.
    assertEquals(2, lives("Alice"));
    assertTrue(said("[to Bob] You have run out of lives! You are now a spectator."));
    assertTrue(look("Bob").startsWith("Bob: SPECTATOR"));

    run("quit Alice", "session start", "join Alice");
    // A session started while Alice is offline costs one more life on rejoin, 2 to 1.
    assertEquals(1, lives("Alice"));
  }

  @Test
  void deathCostsALifeOnlyDuringASessionAndNotInSpectator() throws Exception {
    start();
    run("join Alice", "die Alice");
    assertTrue(server.out.contains("Alice died"));
    assertEquals(5, lives("Alice"));
    run("session start", "lives set Alice 1", "die Alice");
    assertTrue(said("Alice died and lost a life."));
    assertTrue(look("Alice").startsWith("Alice: SPECTATOR"));
    // A second death while spectating leaves lives at 0, and the out-of-lives message follows the
    // respawn after the next tick.
    run("die Alice", "respawn Alice");
    ticks(1);
    assertEquals(0, lives("Alice"));
    assertTrue(said("[to Alice] You have run out of lives! You are now a spectator."));
  }

  @Test
  void quitPutsThePlayerBackOnTheMainBoardAndARejoinGetsANewSidebar() throws Exception {
    start();
    run("join Alice");
    // Kept before quitting, since quit takes Alice out of the server's player map and getPlayer
    // would then give null.
    Player alice = server.getPlayer("Alice");
    run("quit Alice");
    assertSame(server.getScoreboardManager().getMainScoreboard(), alice.getScoreboard());
    run("join Alice");
    ticks(1);
    assertTrue(look("Alice").contains("Lives: 5"));
  }

  @Test
  void sidebarShowsDayLivesAndSessionTimesRefreshedEachSecond() throws Exception {
    start();
    run("join Alice");
    ticks(1);
    String inactive = look("Alice");
    // The game mode line, the sidebar's title and its ten lines.
    assertEquals(12, inactive.lines().count());
    assertTrue(inactive.contains("Day: 0\n    Lives: 5") && inactive.contains("Session Inactive"));
    run("session start");
    ticks(20);
    assertTrue(look("Alice").contains("Your Time:\n    00:00:01\n    Session Ends:\n    02:59:5"));
  }

  @Test
  void teamFollowsLives() throws Exception {
    start();
    run("join Alice");
    // Map.of iterates in no set order, which does not matter because each round sets the lives
    // outright.
    Map.of(4, "Green", 3, "Yellow", 2, "Orange", 1, "Red").forEach((lives, team) -> {
      run("lives set Alice " + lives);
      assertTrue(look("Alice").startsWith("Alice: SURVIVAL, team " + team));
    });
    run("lives set Alice 0");
    assertTrue(look("Alice").startsWith("Alice: SPECTATOR, team none"));
  }

  @Test
  void turnOnWithCountdownStartsTheSessionOnceAndItsEndStillShutsDown() throws Exception {
    start();
    SessionManager sessions = new SessionManager(plugin, new DataManager(plugin, new TeamManager()), new TeamManager());
    sessions.turnOnWithCountdown(2);
    sessions.turnOnWithCountdown(2);
    // The 2-second countdown is 40 ticks, plus one for its last step; the second call above was
    // refused while the first countdown ran.
    ticks(41);
    assertTrue(said("Session starting in 2 seconds!"));
    assertTrue(said("Session starting in 1 second!"));
    assertTrue(said("A shutdown is already in progress!"));
    assertEquals(1, count("Session starting now."));
    assertTrue(sessionActive());
    run("join Alice");
    plugin.getConfig().set("plugin-data.session-end-timestamp", System.currentTimeMillis());
    ticks(20);
    assertTrue(said("Server shutting down in 60 seconds!"));
  }
}
