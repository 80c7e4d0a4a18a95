// Stand-in for a Minecraft server (see README.md): loads plug-in jars through their plugin.yml, keeps
// players, permissions, listeners, commands and a task queue, and is driven line by line from its console.
package standin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandInServer implements Server, PluginManager, BukkitScheduler {

    /** The server's own commands and other plug-ins' ones, each sent plain and namespaced. */
    private static final Set<String> OWN_COMMANDS = new TreeSet<>();
    static {
        for (String command : List.of("minecraft:help", "minecraft:list", "minecraft:msg", "minecraft:tp",
                "minecraft:gamemode", "essentials:home", "essentials:spawn", "essentials:tpa")) {
            OWN_COMMANDS.add(command);
            OWN_COMMANDS.add(command.substring(command.indexOf(':') + 1));
        }
    }

    final PrintStream out;
    private final Path folder;
    private final Logger logger = Logger.getAnonymousLogger();
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new TreeMap<>();
    private final Map<String, Permission> permissions = new HashMap<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { out.println("[to console] " + message); }
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String name) { return true; }
    };

    /** A server working in folder (plug-ins keep their files in folder/plugins/NAME), printing to out. */
    public StandInServer(Path folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord log) {
                out.println((log.getLevel() == Level.INFO ? "" : log.getLevel() + " ") + log.getMessage());
                if (log.getThrown() != null) log.getThrown().printStackTrace(out);
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        HandlerList.unregisterAll();
        Bukkit.setServer(this);
        enable(new PlaceholderAPIPlugin(), new PluginDescriptionFile("PlaceholderAPI", "2.11", PlaceholderAPIPlugin.class.getName()));
    }

    /** java -jar server.jar PLUGIN.jar...: loads the plug-ins, then reads console lines until stop. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(Path.of(""), System.out);
        // Jars load and enable in argument order; depend and softdepend in plugin.yml are not
        // read.
        for (String jar : args) server.load(Path.of(jar).toUri().toURL());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) server.line(line);
        server.line("stop");
    }

    /** Loads a plug-in jar (or class folder) as a server does: plugin.yml, main class, commands, onEnable. */
    public void load(URL jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar}, getClass().getClassLoader());
        PluginDescriptionFile description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        Constructor<PluginCommand> create = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
        create.setAccessible(true);
        // Only command names are used, so aliases and a command's other plugin.yml settings are
        // ignored, while Bukkit registers aliases too.
        for (String name : description.getCommands().keySet()) {
            PluginCommand command = create.newInstance(name, plugin);
            commands.put(name, command);
            commands.put(description.getName().toLowerCase(Locale.ROOT) + ":" + name, command);
        }
        // Permissions declared in plugin.yml are not added, so StandInPlayer.hasPermission falls
        // back to op for them unless the plug-in calls addPermission itself.
        enable(plugin, description);
    }

    private void enable(JavaPlugin plugin, PluginDescriptionFile description) {
        plugin.init(this, description, folder.resolve("plugins").resolve(description.getName()).toFile());
        plugins.put(description.getName(), plugin);
        plugin.setEnabled(true);
    }

    /** Runs one console line, then the tasks it scheduled. */
    public void line(String line) {
        String[] words = line.split(" ", 3);
        try {
            switch (words[0]) {
                case "join" -> join(line.trim().split(" +"));
                case "quit" -> {
                    online(words[1]).online = false;
                    out.println("[server] " + words[1] + " left");
                }
                case "as" -> command(online(words[1]), words[2]);
                case "tab" -> out.println("[tab] " + String.join(", ",
                        tab(words[1].equals("console") ? console : online(words[1]), words[2])));
                case "papi" -> out.println("[papi] " + PlaceholderAPI.setPlaceholders(
                        players.getOrDefault(words[1], new StandInPlayer(this, words[1], false, Set.of(), false)), words[2]));
                case "stop" -> {
                    List<JavaPlugin> loaded = new ArrayList<>(plugins.values());
                    Collections.reverse(loaded);
                    loaded.forEach(this::disablePlugin);
                }
                default -> { if (!line.isBlank()) dispatch(console, line.trim()); }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            out.println("[server] Too few words - see README.md for the console lines.");
        } catch (RuntimeException e) {
            out.println("[server] " + e.getMessage());
        }
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /** join NAME [op] [NODE ...] */
    private void join(String[] words) {
        List<String> rest = new ArrayList<>(Arrays.asList(words).subList(2, words.length));
        StandInPlayer player = new StandInPlayer(this, words[1], rest.remove("op"), new HashSet<>(rest), true);
        players.put(words[1], player);
        out.println("[server] " + words[1] + " joined");
        sendCommands(player);
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = players.get(name);
        if (player == null || !player.online) throw new IllegalArgumentException(name + " is not online.");
        return player;
    }

    /** Sends the player the command list, as the server does on join and on updateCommands. */
    void sendCommands(StandInPlayer player) {
        // Every name goes in whatever the player's permissions; a real server leaves out commands
        // the player may not use.
        Set<String> list = new TreeSet<>(OWN_COMMANDS);
        list.addAll(commands.keySet());
        PlayerCommandSendEvent event = new PlayerCommandSendEvent(player, list);
        callEvent(event);
        out.println("[commands " + player.getName() + "] " + String.join(", ", event.getCommands()));
    }

    /** A player types a command: the preprocess event first, then the command unless it was cancelled. */
    private void command(StandInPlayer player, String typed) {
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, typed.startsWith("/") ? typed : "/" + typed);
        callEvent(event);
        if (!event.isCancelled()) dispatch(player, event.getMessage().substring(1));
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        String label = parts[0].toLowerCase(Locale.ROOT);
        PluginCommand command = commands.get(label);
        if (command != null) command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        else if (OWN_COMMANDS.contains(label)) out.println("[server] " + sender.getName() + " ran /" + commandLine);
        else sender.sendMessage("Unknown command. Type \"/help\" for help.");
    }

    private List<String> tab(CommandSender sender, String typed) {
        String[] parts = (typed.startsWith("/") ? typed.substring(1) : typed).split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        // With only the label typed nothing is offered, where a real server completes matching
        // command names.
        if (command == null || parts.length < 2) return List.of();
        return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    @Override public String getName() { return "StandIn"; }

    @Override public String getVersion() { return "1.0 (stand-in server)"; }

    @Override public Logger getLogger() { return logger; }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(player -> player.online).toList();
    }

    @Override
    public Player getPlayerExact(String name) {
        for (Player player : getOnlinePlayers()) if (player.getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    @Override public PluginManager getPluginManager() { return this; }

    @Override public BukkitScheduler getScheduler() { return this; }

    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    @Override public Plugin getPlugin(String name) { return plugins.get(name); }

    /**
     * Listeners stay registered after disabling; Bukkit also unregisters the plug-in's handlers.
     */
    @Override public void disablePlugin(Plugin plugin) { ((JavaPlugin) plugin).setEnabled(false); }

    @Override public void callEvent(Event event) { HandlerList.call(event); }

    /**
     * The plug-in argument is ignored, and no check is made that it is enabled, which Bukkit
     * enforces.
     */
    @Override public void registerEvents(Listener listener, Plugin plugin) { HandlerList.register(listener); }

    @Override public Permission getPermission(String name) { return permissions.get(name); }

    @Override
    public void addPermission(Permission perm) {
        if (permissions.putIfAbsent(perm.getName(), perm) != null) {
            throw new IllegalArgumentException("The permission " + perm.getName() + " is already defined!");
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // The task runs when the current console line ends, not on a tick, and its id is always
        // -1.
        tasks.add(task);
        return () -> -1;
    }
}
