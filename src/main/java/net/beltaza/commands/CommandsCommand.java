/*
 * Runs the admin-only /skcommands command and its tab completion. Both paths check admin rights
 * through the plugin first: the command path uses the checked form, and completion uses the silent
 * form. "reload" asks the plugin to reread its data and reports list, group and player counts,
 * plus one line per unreadable file. "refresh" reapplies the command view to every player or to
 * one named online player.
 */
package net.beltaza.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.beltaza.commands.lib.platform.Players;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Admin-only /skcommands handler for "reload" and "refresh <player|all|*>"; every other input
 * answers with the usage message.
 */
final class CommandsCommand implements CommandExecutor, TabCompleter {

    private static final List<String> SUBCOMMANDS = List.of("reload", "refresh");

    private final CommandsPlugin plugin;

    CommandsCommand(CommandsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning true even on refusal keeps Bukkit from also printing the command's usage text
        // from plugin.yml.
        if (!plugin.requireAdmin(sender)) return true;

        // With no arguments, sub is the empty string, which matches neither branch and falls to
        // the usage message; lowercasing lets "RELOAD" work.
        String sub = args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "";
        if (sub.equals("reload")) {
            int players = plugin.reload();
            plugin.message(sender, "reloaded", Map.of(
                    "count", String.valueOf(plugin.listSize()),
                    "groups", String.valueOf(plugin.groupCount()),
                    "players", String.valueOf(players)));
            // Report every file that could not be read.
            for (String file : plugin.brokenFiles()) plugin.message(sender, "file-broken", Map.of("file", file));
            return true;
        }
        // "refresh" without a target skips this block and also ends at the usage message.
        if (sub.equals("refresh") && args.length >= 2) {
            String target = args[1];
            // "all" matches in any case but "*" only literally, so a player actually named "all"
            // is never looked up by name.
            if (target.equalsIgnoreCase("all") || target.equals("*")) {
                plugin.message(sender, "refreshed", Map.of("players", String.valueOf(plugin.refreshAll())));
                return true;
            }
            // Needs the full player name, not a prefix; a partial name gets the not-online
            // message.
            Player player = Bukkit.getPlayerExact(target);
            if (player == null) {
                plugin.message(sender, "not-online", Map.of("player", target));
                return true;
            }
            plugin.refresh(player);
            plugin.message(sender, "refreshed-player", Map.of("player", player.getName()));
            return true;
        }
        plugin.message(sender, "usage");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Non-admins get no suggestions at all rather than a refusal message.
        if (!plugin.requireAdminSilently(sender)) return List.of();
        if (args.length == 1) return matching(SUBCOMMANDS, args[0]);
        // Offers "all" ahead of the player names the sender can see; "*" is accepted by the
        // command but never suggested.
        if (args.length == 2 && args[0].equalsIgnoreCase("refresh")) {
            List<String> names = new ArrayList<>();
            names.add("all");
            names.addAll(Players.visibleNames(sender));
            return matching(names, args[1]);
        }
        return List.of();
    }

    /**
     * Case-insensitive prefix filter that keeps the options' original case and order, so typed
     * "Re" becomes "re" and keeps both "reload" and "refresh". An empty typed string keeps every
     * option.
     */
    private static List<String> matching(List<String> options, String typed) {
        String lower = typed.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String option : options) if (option.toLowerCase(Locale.ROOT).startsWith(lower)) out.add(option);
        return out;
    }
}
