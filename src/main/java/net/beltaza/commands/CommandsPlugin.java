package net.beltaza.commands;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.beltaza.commands.lib.config.ConfigFile;
import net.beltaza.commands.lib.platform.Players;
import net.beltaza.commands.lib.platform.Scheduler;
import net.beltaza.commands.lib.sound.Sounds;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.PluginManager;

/**
 * SKCommands - decides which commands players see and may run.
 *
 * <p>visible.yml holds the list every player sees. An optional groups: section lets players
 * with a group permission see further commands.</p>
 */
public final class CommandsPlugin extends CommandsBase {

    /**
     * A permission-gated block of commands from the groups: section.
     *
     * @param name           the key under groups:
     * @param permission     the node that unlocks this group, skcommands.group.&lt;name&gt; when none is set
     * @param includeDefault whether the plain visible: list stays visible too
     * @param commands       the commands this group adds, plain names without slash
     */
    record Group(String name, String permission, boolean includeDefault, Set<String> commands) {}

    /**
     * What decides a player's command list.
     *
     * @param base   the visible: entries
     * @param groups the groups: blocks
     */
    record Rules(Set<String> base, List<Group> groups) {
        /**
         * In effect until start has read the files, so nothing is visible before that.
         */
        static final Rules EMPTY = new Rules(Set.of(), List.of());
    }

    /** Where a hidden command is announced (both = chat message plus action bar). */
    enum Display { CHAT, ACTIONBAR, BOTH }

    // Swapped as one object, never edited in place: a tab completion on another thread
    // must read one coherent list, not half of a reload.
    private volatile Rules rules = Rules.EMPTY;
    private volatile boolean enabled = true;
    private volatile boolean blockHidden;
    private volatile boolean hideNamespaced = true;
    private volatile String seeAll = "skcommands.see-all";
    private volatile String adminNode = "skcommands.admin";
    private volatile Display display = Display.ACTIONBAR;
    private volatile Sounds sounds = new Sounds(null);
    private volatile List<String> broken = List.of();

    private ConfigFile visibleFile;
    private CommandFilter filter;

    @Override
    protected void start() {
        applySettings();

        // Adds commands that a newer version ships to the existing visible.yml, once each;
        // the settings are read again when the file was changed.
        if (addNewCommands()) {
            // Re-read only when visible.yml was rewritten, so the added commands take effect on
            // this start.
            applySettings();
        }

        // Files that do not parse leave the shipped values in effect - name them in the console.
        broken = checkFiles();

        // Registered after the settings are in place, so the first events already see the loaded
        // rules.
        filter = new CommandFilter(this);
        getServer().getPluginManager().registerEvents(filter, this);

        PluginCommand root = getCommand("skcommands");
        if (root == null) {
            // Thrown after the filter is registered; stop() removes it when the plugin disables itself.
            throw new IllegalStateException("Command /skcommands is missing from plugin.yml.");
        }
        CommandsCommand executor = new CommandsCommand(this);
        root.setExecutor(executor);
        root.setTabCompleter(executor);

        // PlaceholderAPI is optional, so only hook it when it is installed.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            if (CommandsPlaceholders.register(this)) {
                getLogger().info("PlaceholderAPI hooked: %skcommands_...% is available.");
            } else {
                getLogger().warning("PlaceholderAPI is installed but refused the expansion.");
            }
        }

        // One read of rules, so the counts and names in the message come from the same Rules.
        Rules now = rules;
        getLogger().info("SKCommands ready - " + now.base().size() + " commands visible to players"
                + (now.groups().isEmpty() ? ""
                   : ", " + now.groups().size() + " groups ("
                        + String.join(", ",
                            now.groups().stream().map(Group::name).toList()) + ")")
                + (blockHidden ? ", block-hidden is ON" : "")
                + (Scheduler.folia() ? " (Folia)" : "") + ".");
        if (blockHidden) {
            getLogger().warning("block-hidden is ON: any command not in visible.yml is refused for players"
                    + " without " + seeAll + ". Console and command blocks are unaffected.");
        }
    }

    @Override
    protected void stop() {
        // The filter may still be null if start failed before creating it.
        if (filter != null) {
            HandlerList.unregisterAll(filter);
            filter = null;
        }
    }

    /**
     * Re-reads the config files, applies them and pushes every player his new list.
     *
     * @return how many players were refreshed
     */
    int reload() {
        // The main config is reloaded first, because applySettings reads it.
        reloadConfigFile();
        applySettings();
        broken = checkFiles();
        return refreshAll();
    }

    /** Pushes all players their fresh list - no file is read, only the tree is resent. */
    int refreshAll() {
        // Counted from the online players when this is called.
        int count = Bukkit.getOnlinePlayers().size();
        Players.each(this, Player::updateCommands);
        return count;
    }

    /** Pushes one player his fresh list. */
    void refresh(Player player) {
        Scheduler.atEntity(this, player, player::updateCommands);
    }

    private void applySettings() {
        YamlConfiguration yaml = config().yaml();
        enabled = yaml.getBoolean("enabled", true);
        blockHidden = yaml.getBoolean("block-hidden", false);
        hideNamespaced = yaml.getBoolean("hide-namespaced", true);
        seeAll = yaml.getString("see-all-permission", "skcommands.see-all");
        adminNode = yaml.getString("admin-permission", "skcommands.admin");
        display = display(yaml.getString("hidden-display", "actionbar"));
        sounds = new Sounds(yaml.getConfigurationSection("sounds"));

        // Assigned here so checkFiles can examine the same file afterwards.
        visibleFile = ConfigFile.shared(this, "visible.yml").load(false);
        Set<String> base = new HashSet<>();
        for (String entry : visibleFile.yaml().getStringList("visible")) {
            // Names collapse through strip, so "/Tp" and "tp" count as one entry. Blank or null
            // entries are dropped.
            if (entry != null && !entry.isBlank()) base.add(strip(entry));
        }
        if (base.isEmpty()) {
            // Not an error - the plugin runs - but then every command is hidden from every
            // player without the bypass node, which from the outside looks exactly like a
            // broken plugin. Say so where the admin is already looking.
            getLogger().warning("visible.yml lists no commands at all - every command will be"
                    + " hidden from players without " + seeAll + ".");
        }

        List<Group> groups = readGroups(visibleFile.yaml());
        // Immutable copies, assigned in one write, so readers see either the old Rules or the new
        // one.
        rules = new Rules(Set.copyOf(base), List.copyOf(groups));
        registerGroupPermissions(groups);
    }

    /**
     * Reads the {@code groups:} section of the freshly loaded visible.yml. A missing section
     * means no groups at all.
     */
    private List<Group> readGroups(YamlConfiguration yaml) {
        // groups: written as a plain value or a list holds no named groups.
        Object raw = yaml.get("groups");
        // A scalar or list under groups: is rejected with a warning. A missing key falls through
        // to the null check below.
        if (raw != null && !yaml.isConfigurationSection("groups")) {
            getLogger().warning("visible.yml: groups must hold named groups, like the example above it - ignored.");
            return List.of();
        }
        ConfigurationSection section = yaml.getConfigurationSection("groups");
        if (section == null) return List.of();

        List<Group> groups = new ArrayList<>();
        for (String key : section.getKeys(false)) {
            ConfigurationSection block = section.getConfigurationSection(key);
            // A key with a plain value instead of a block is skipped, not fatal.
            if (block == null) {
                getLogger().warning("visible.yml: groups." + key + " needs permission,"
                        + " include-default and commands below it - skipped.");
                continue;
            }

            String permission = block.getString("permission", "");
            if (permission == null || permission.isBlank()) {
                // The default node uses the lower-cased key: a group "VIP" is unlocked by
                // skcommands.group.vip.
                permission = "skcommands.group." + key.toLowerCase(Locale.ROOT);
            }

            // A single command may be written as a plain string instead of a list.
            List<String> rawCommands = block.isString("commands")
                    ? List.of(block.getString("commands", ""))
                    : block.getStringList("commands");
            Set<String> commands = new HashSet<>();
            for (String entry : rawCommands) {
                if (entry != null && !entry.isBlank()) commands.add(strip(entry));
            }

            boolean includeDefault = block.getBoolean("include-default", true);
            // With include-default false and no commands, the group silently hides the base list
            // from its holders, unless another held group includes it. That case gets no warning.
            if (commands.isEmpty() && includeDefault) {
                // With include-default and no commands the group grants exactly what
                // players get without it.
                getLogger().warning("visible.yml: group " + key + " lists no commands - it changes nothing.");
            }
            groups.add(new Group(key, permission.trim(), includeDefault, Set.copyOf(commands)));
        }
        return groups;
    }

    /**
     * Declares the group permissions so a permission plugin can offer them. Default FALSE:
     * nobody holds them until they are granted.
     */
    private void registerGroupPermissions(List<Group> groups) {
        try {
            PluginManager manager = getServer().getPluginManager();
            for (Group group : groups) {
                // On a reload the node is already declared. Adding it again would make the plugin
                // manager throw, so it is skipped.
                if (manager.getPermission(group.permission()) != null) continue;
                manager.addPermission(new Permission(group.permission(),
                        "See and use the commands of SKCommands group " + group.name(),
                        PermissionDefault.FALSE));
            }
        } catch (RuntimeException ex) {
            // Never a reason to keep the commands from working.
            getLogger().warning("Could not declare the group permissions: " + ex);
        }
    }

    private Display display(String value) {
        // Case, spaces and underscores are ignored: " Action_Bar " becomes "action-bar", which is
        // ACTIONBAR. A null value falls through to the warning.
        return switch (value == null ? "" : value.trim().toLowerCase(Locale.ROOT).replace('_', '-')) {
            case "chat" -> Display.CHAT;
            case "actionbar", "action-bar" -> Display.ACTIONBAR;
            case "both" -> Display.BOTH;
            default -> {
                getLogger().warning("hidden-display: '" + value + "' is not chat, actionbar or both - using actionbar.");
                yield Display.ACTIONBAR;
            }
        };
    }

    /**
     * Names the files on disk that do not parse as yaml anymore and logs each one.
     * Nothing is written here.
     */
    private List<String> checkFiles() {
        List<String> broken = new ArrayList<>();
        if (unreadable(config().file())) {
            broken.add(config().realPath());
            getLogger().severe(config().realPath() + " has a YAML error (see above) - SKCommands"
                + " runs on the SHIPPED settings until you fix it: your block-hidden, see-all"
                + " permission and messages are not in effect. Fix it, then /skcommands reload.");
        }
        // visibleFile is still null if applySettings failed before loading it.
        if (visibleFile != null && unreadable(visibleFile.file())) {
            broken.add("visible.yml");
            getLogger().severe("visible.yml has a YAML error (see above) - SKCommands uses the"
                + " SHIPPED list until you fix it. Commands and groups you added are NOT active:"
                + " players do not see them" + (blockHidden ? " and cannot run them" : "")
                + ". Fix it, then"
                + " /skcommands reload.");
        }
        // Immutable, so brokenFiles can hand the same list to callers.
        return List.copyOf(broken);
    }

    private static boolean unreadable(File file) {
        // A missing file is not reported as broken; only one that exists and fails to parse
        // counts.
        if (file == null || !file.isFile()) return false;
        try {
            new YamlConfiguration().load(file);
            return false;
        } catch (IOException | InvalidConfigurationException ex) {
            return true;
        }
    }

    /** The files that do not parse - empty while everything is fine. */
    List<String> brokenFiles() {
        return broken;
    }

    /**
     * Adds the new commands of {@link #ADDITIONS} to the existing visible.yml, right below
     * their anchor commands. Each addition is tried once and then recorded as done in
     * data/list-updates.yml, so a command the admin deletes afterwards stays deleted.
     *
     * @return whether visible.yml was changed
     */
    private boolean addNewCommands() {
        // Nothing to update before visible.yml exists on disk.
        File visible = new File(getDataFolder(), "visible.yml");
        if (!visible.isFile()) return false;

        // Records which additions were already handled.
        File registryFile = new File(getDataFolder(), "data/list-updates.yml");
        // A missing registry loads as empty, so every addition counts as open. That is why
        // deleting the file makes them be offered again.
        YamlConfiguration registry = YamlConfiguration.loadConfiguration(registryFile);
        List<String> done = new ArrayList<>(registry.getStringList("done"));

        List<Addition> open = new ArrayList<>();
        for (Addition addition : ADDITIONS) {
            if (!done.contains(addition.id())) open.add(addition);
        }
        if (open.isEmpty()) return false;

        String text;
        Set<String> listed;
        try {
            text = Files.readString(visible.toPath(), StandardCharsets.UTF_8);
            // A file that cannot be read or does not parse is left alone, and the registry is not
            // changed.
            listed = visibleList(text);
        } catch (IOException | InvalidConfigurationException ex) {
            return false;
        }

        // Keep the file's own line ending.
        String lineEnding = text.contains("\r\n") ? "\r\n" : "\n";
        boolean changed = false;
        for (Addition addition : open) {
            // Each addition is handled only once, whatever comes of it.
            done.add(addition.id());

            // If even one of the new commands is already listed, the whole addition is skipped, so
            // nothing is added twice.
            if (addition.commands().stream().anyMatch(listed::contains)) continue; // added by hand

            if (!listed.containsAll(addition.anchors())) {
                // The anchor block was edited by hand - leave it to the admin.
                getLogger().info(addition.source() + " has new commands: "
                        + String.join(", ", addition.commands()) + ". Your " + addition.source()
                        + " block in visible.yml was changed by hand, so they were NOT added -"
                        + " add them there if players should see them.");
                continue;
            }

            // Put right next to the anchor commands - not appended to the end, where an admin
            // looking for the block would never find them.
            String updated = insert(text, addition, lineEnding);
            // Only written when the result reads as exactly the old list plus the new commands.
            Set<String> expected = new HashSet<>(listed);
            addition.commands().forEach(entry -> expected.add(strip(entry)));
            Set<String> parsed = null;
            // A null result from insert leaves parsed null and skips this addition.
            if (updated != null) try {
                parsed = visibleList(updated);
            } catch (InvalidConfigurationException ex) {
                // null means "the file is not laid out the way it was shipped".
            }
            // A parse failure or any difference from old list plus new commands leaves visible.yml
            // untouched for this addition. This covers entries that landed outside the visible:
            // block or broke its indentation.
            if (parsed == null || !parsed.equals(expected)) {
                getLogger().info(addition.source() + " has new commands: "
                        + String.join(", ", addition.commands()) + ". visible.yml is not laid out"
                        + " the way it was shipped, so they were NOT added - add them there if"
                        + " players should see them.");
                continue;
            }
            // Later additions build on the updated text and list, so two additions for the same
            // block chain correctly.
            text = updated;
            listed = parsed;
            changed = true;
            getLogger().info("visible.yml: added " + String.join(", ", addition.commands())
                    + " next to the other " + addition.source()
                    + " commands. They are not added again - delete them if you do not want them.");
        }

        boolean written = false;
        try {
            // visible.yml is written before the registry. If that write fails, nothing is recorded
            // and the additions are offered again on the next start. If only the registry save
            // fails, the commands are already in the file, still count as a change for this start,
            // and the next start skips them via the check above.
            if (changed) Files.writeString(visible.toPath(), text, StandardCharsets.UTF_8);
            written = changed;
            registry.set("done", done);
            registry.options().setHeader(List.of(
                "Which new commands SKCommands has already offered to add to visible.yml.",
                "Each one is offered once: delete it from visible.yml afterwards and it",
                "stays deleted. Delete this file and they are offered again."));
            // data/ may not exist yet on a first run.
            registryFile.getParentFile().mkdirs();
            registry.save(registryFile);
            return changed;
        } catch (IOException ex) {
            getLogger().warning("Could not update visible.yml or data/list-updates.yml: " + ex);
            return written;
        }
    }

    /** The visible: list of an arbitrary yaml text, lower-case and slash-free. */
    private static Set<String> visibleList(String text) throws InvalidConfigurationException {
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.loadFromString(text);
        Set<String> names = new HashSet<>();
        for (String entry : yaml.getStringList("visible")) {
            if (entry != null && !entry.isBlank()) names.add(strip(entry));
        }
        return names;
    }

    /**
     * Inserts the new entries right below the last anchor entry inside {@code visible:}.
     *
     * @return the new text, or {@code null} when no anchor entry was found
     */
    private static String insert(String text, Addition addition, String lineEnding) {
        // The limit of -1 keeps trailing empty strings, so a file ending in a line break keeps it
        // after the join: "a\nb\n" splits to ["a", "b", ""] and joins back to "a\nb\n".
        String[] lines = text.split("\r?\n", -1);
        // -1 stays when no anchor line is found inside visible:.
        int anchorLine = -1;
        String indent = "";
        boolean inside = false;
        for (int i = 0; i < lines.length; i++) {
            if (TOP_LEVEL_KEY.matcher(lines[i]).matches()) {
                // Only an unindented key starts or ends the block. A list entry such as "- tpa"
                // never matches the key pattern, because the space after the dash comes before any
                // colon.
                inside = lines[i].startsWith("visible:");
                continue;
            }
            if (!inside) continue;
            Matcher match = LIST_ENTRY.matcher(lines[i]);
            // Anchors are compared after strip, so "- /TPA" or "- 'tpa'" still counts as the tpa
            // anchor.
            if (match.matches() && addition.anchors().contains(strip(match.group(2)))) {
                // The last matching line wins; its indentation is reused.
                anchorLine = i;
                indent = match.group(1);
            }
        }
        if (anchorLine < 0) return null;

        // List.of is immutable, so the lines are copied into an ArrayList to allow the insertions.
        List<String> result = new ArrayList<>(List.of(lines));
        int position = anchorLine + 1;
        for (String command : addition.commands()) {
            // The new entries take the last anchor's indentation and keep their listed order, one
            // per line below it.
            result.add(position++, indent + "- " + command);
        }
        return String.join(lineEnding, result);
    }

    /** A top-level yaml key without indentation - the boundary of the visible: block. */
    private static final Pattern TOP_LEVEL_KEY = Pattern.compile("^[A-Za-z0-9_-]+:.*$");

    /** One addition - {@code id} marks it as done in data/list-updates.yml. */
    private record Addition(String id, String source, List<String> anchors, List<String> commands) { }

    /**
     * The id is the key in data/list-updates.yml. A new id is offered once; reusing an
     * old one is never offered again.
     */
    private static final List<Addition> ADDITIONS = List.of(
        new Addition("1.0.3-sktpa-toggles", "SKTpa",
            List.of("tpa", "tpaaccept", "tpacancel", "tpaccept", "tpadeny",
                    "tpahere", "tpauto"),
            List.of("tpatoggle", "tpaheretoggle", "tpaconfirm"))
    );

    /** A list entry inside visible: - group 1 is the indent, group 2 the bare command. */
    private static final Pattern LIST_ENTRY =
            Pattern.compile("^(\\s*)-\\s*['\"]?([^'\"#\\s]+)['\"]?\\s*(#.*)?$");

    /** A command name as it is compared: no slash, no namespace, lower-case. */
    static String strip(String command) {
        // A command is normalized to bare lower case. For example, "/Essentials:Home " becomes
        // "essentials:home " without the slash, then "home " after the first colon, then "home".
        // Only one leading slash is removed.
        String clean = command.startsWith("/") ? command.substring(1) : command;
        int colon = clean.indexOf(':');
        if (colon >= 0) clean = clean.substring(colon + 1);
        return clean.toLowerCase(Locale.ROOT).trim();
    }

    boolean enabled() {
        return enabled;
    }

    boolean blockHidden() {
        return blockHidden;
    }

    /** Whether the hide-namespaced setting is on. */
    boolean hideNamespaced() {
        return hideNamespaced;
    }

    /** The bypass permission node. */
    String seeAllNode() {
        return seeAll;
    }

    /** Size of the plain visible list - the group blocks are not counted in here. */
    int listSize() {
        return rules.base().size();
    }

    /** How many groups were read from the groups: section. */
    int groupCount() {
        return rules.groups().size();
    }

    /**
     * The frozen result of a player's permissions.
     *
     * <p>{@code base == null} means the plain visible list is not granted - only the held
     * groups' commands pass.</p>
     */
    static final class View {

        static final View EVERYTHING = new View(true, null, List.of());

        private final boolean everything;
        private final Set<String> base;
        private final List<Group> held;

        private View(boolean everything, Set<String> base, List<Group> held) {
            this.everything = everything;
            this.base = base;
            this.held = held;
        }

        /** @return whether this player may see and run everything */
        boolean everything() {
            return everything;
        }

        /**
         * @param command the executed command, with or without a slash - a namespace is ignored
         * @return {@code true} when the player may execute it
         */
        boolean allows(String command) {
            // The shared EVERYTHING view has a null base list, and this early return keeps that
            // from being read.
            if (everything) return true;
            String name = strip(command);
            if (base != null && base.contains(name)) return true;
            for (Group group : held) {
                if (group.commands().contains(name)) return true;
            }
            return false;
        }

        /** The names of the groups this player holds - empty without any group permission. */
        List<String> groupNames() {
            return held.stream().map(Group::name).toList();
        }
    }

    /** @return what a player may run - full access when the plugin is off or he may see all */
    View view(Player player) {
        // With the plugin disabled, every player passes unchecked, bypass node or not.
        if (!enabled || player.hasPermission(seeAll)) return View.EVERYTHING;
        Rules now = rules;
        List<Group> held = heldBy(player, now);
        // Without any qualifying group the plain list decides - include-default is then moot.
        // One group with include-default: true keeps granting the base list as well.
        boolean base = held.isEmpty();
        for (Group group : held) base |= group.includeDefault();
        return new View(false, base ? now.base() : null, held);
    }

    /** The names of the groups the player holds. */
    List<String> groupNames(Player player) {
        return heldBy(player, rules).stream().map(Group::name).toList();
    }

    private static List<Group> heldBy(Player player, Rules now) {
        // Without groups, no permission lookups are made.
        if (now.groups().isEmpty()) return List.of();
        List<Group> held = new ArrayList<>();
        for (Group group : now.groups()) {
            if (player.hasPermission(group.permission())) held.add(group);
        }
        return List.copyOf(held);
    }

    /** Tells the player about one hidden command, as hidden-display says, and plays the sound. */
    void refuse(Player player, String command) {
        Map<String, String> slots = Map.of("command", command);
        Display where = display;
        // BOTH passes both checks and sends the chat message and the action bar.
        if (where != Display.ACTIONBAR) plain(player, "hidden", slots);
        if (where != Display.CHAT) actionBar(player, "hidden-actionbar", slots);
        sounds.play(player, "refused");
    }

    /** The admin check without a message - an empty admin-permission lets everyone through. */
    boolean requireAdminSilently(CommandSender sender) {
        if (adminNode == null || adminNode.isEmpty()) return true;
        return sender.hasPermission(adminNode);
    }

    /**
     * The admin check; a sender without the permission gets the no-permission message.
     *
     * @param sender who wants to run an /skcommands command
     * @return whether it may run
     */
    boolean requireAdmin(CommandSender sender) {
        if (requireAdminSilently(sender)) return true;
        message(sender, "no-permission", Map.of());
        return false;
    }
}
