// Stand-in for the Paper server (not the real server or API): it hosts the plug-in that plugin.yml names, keeps the
// online players, one world, the scoreboards, the scheduler and the event handlers, and takes lines from the console.
// main() is the start: 20 ticks a second in real time, with the console's lines handled on the tick thread.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;
import org.yaml.snakeyaml.Yaml;

public class Server {
    /** Every line the server printed, in order. */
    public final List<String> out = new ArrayList<>();
    private final File root;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<World> worlds = List.of(new World());
    /**
     * Tasks advance only when tick() is called, by main's loop or by a test; a real server ticks
     * its scheduler on its own.
     */
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final Logger logger = Logger.getLogger("Server");
    private final CommandSender console = new CommandSender() {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(Component message) {
            print(plain(message));
        }
    };
    private JavaPlugin plugin;
    private boolean running = true;

    /** A server whose files (plugins/, playerdata/) live in root; log lines print as "[logger] LEVEL: message". */
    public Server(File root) {
        this.root = root;
        Bukkit.setServer(this);
        Logger rootLogger = Logger.getLogger("");
        Arrays.stream(rootLogger.getHandlers()).forEach(rootLogger::removeHandler);
        rootLogger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLoggerName() + "] " + record.getLevel() + ": " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("server"));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        server.load();
        while (server.running) {
            String line = lines.poll();
            if (line != null) {
                server.console(line);
            } else {
                server.scheduler.tick();
                Thread.sleep(50);
            }
        }
    }

    /** Reads plugin.yml from the class path, creates its main class, registers its commands and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load() throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        ((Map<String, Map<String, Object>>) description.get("commands")).forEach((label, command) ->
                commands.put(label, new PluginCommand(String.valueOf(command.getOrDefault("usage", "")))));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(root, "plugins/" + name));
        plugin.onEnable();
        return plugin;
    }

    /** One console line: a verb of the README's, else a command typed at the console. */
    public void console(String line) {
        String[] words = line.strip().split("\\s+", 3);
        String name = words.length > 1 ? words[1] : "";
        Player player = getPlayer(name);
        if (player == null && Set.of("quit", "die", "respawn", "look", "as").contains(words[0])) {
            print("No player named '" + name + "' is online.");
            return;
        }
        switch (words[0]) {
            case "" -> { }
            case "join" -> join(name);
            case "op" -> ops.add(name.toLowerCase(Locale.ROOT));
            case "quit" -> quit(player);
            case "die" -> die(player);
            case "respawn" -> pluginManager.callEvent(new PlayerRespawnEvent(player));
            case "look" -> print(look(player));
            case "as" -> dispatch(player, words.length > 2 ? words[2] : "");
            case "tab" -> print(String.join(" ", tabComplete(line.stripLeading().substring(3).stripLeading())));
            case "stop" -> shutdown();
            default -> dispatch(console, line);
        }
    }

    public void dispatch(CommandSender sender, String line) {
        String[] words = line.strip().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** The console's completions of a partial command line; a trailing space starts a new argument. */
    public List<String> tabComplete(String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        return command == null ? List.of() : command.tabComplete(console, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Loads the player's saved game mode and data, then fires the join event. */
    @SuppressWarnings("unchecked")
    public Player join(String name) {
        Player player = new Player(name);
        // Only the game mode and the persistent data are kept across a quit here; a real server
        // restores the player's whole saved state.
        Map<String, Object> saved = ConfigurationSection.read(dataFile(name));
        if (!saved.isEmpty()) {
            player.setGameMode(GameMode.valueOf((String) saved.get("gamemode")));
            player.getPersistentDataContainer().values.putAll((Map<String, Object>) saved.get("data"));
        }
        players.put(name.toLowerCase(Locale.ROOT), player);
        print(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** Fires the quit event, saves the player and takes them off the server. */
    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        save(player);
        players.remove(player.getName().toLowerCase(Locale.ROOT));
        print(player.getName() + " left the game");
    }

    public void kick(Player player, Component reason) {
        print(player.getName() + " was kicked: " + plain(reason));
        quit(player);
    }

    /** Fires the death event and broadcasts the death message it leaves. */
    public void die(Player player) {
        PlayerDeathEvent event = new PlayerDeathEvent(player, Component.text(player.getName() + " died"));
        pluginManager.callEvent(event);
        if (event.deathMessage() != null) {
            broadcast(event.deathMessage());
        }
    }

    /** What the player sees: game mode, team, the sidebar by score and the last action bar. */
    public String look(Player player) {
        Team team = scoreboardManager.getMainScoreboard().getEntryTeam(player.getName());
        StringBuilder view = new StringBuilder(player.getName() + ": " + player.getGameMode() + ", team " + (team == null ? "none" : team.getName()));
        Objective sidebar = player.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        if (sidebar != null) {
            view.append("\n  sidebar: ").append(plain(sidebar.displayName()));
            sidebar.getScoreboard().getEntries().stream()
                    .sorted(Comparator.comparingInt(entry -> -sidebar.getScore(entry).getScore()))
                    .forEach(entry -> view.append("\n    ").append(entry.replaceAll("§.", "")));
        }
        if (player.getLastActionBar() != null) {
            view.append("\n  action bar: ").append(plain(player.getLastActionBar()));
        }
        return view.toString();
    }

    /** Disables the plug-in, saves the online players and ends the main loop. */
    public void shutdown() {
        // Runs at once and leaves players in the online list without kicking them; a real server's
        // stop also kicks every player and exits the process.
        plugin.onDisable();
        players.values().forEach(this::save);
        running = false;
    }

    private File dataFile(String name) {
        return new File(root, "playerdata/" + name + ".yml");
    }

    private void save(Player player) {
        ConfigurationSection.write(dataFile(player.getName()),
                Map.of("gamemode", player.getGameMode().name(), "data", player.getPersistentDataContainer().values));
    }

    public void print(String line) {
        out.add(line);
        System.out.println(line);
    }

    public String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    public boolean isOp(String name) {
        return ops.contains(name.toLowerCase(Locale.ROOT));
    }

    public Player getPlayer(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    public List<Player> getOnlinePlayers() {
        // Returns a copy made at the call, so players quitting during a loop over it leave the
        // loop intact; the public getOnlinePlayers gives an unmodifiable collection backed by the
        // server's own player list.
        return new ArrayList<>(players.values());
    }

    public void broadcast(Component message) {
        print(plain(message));
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public Logger getLogger() {
        return logger;
    }
}
