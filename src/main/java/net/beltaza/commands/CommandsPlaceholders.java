/*
 * Exposes plugin state to PlaceholderAPI under the identifier "skcommands". The static register
 * builds the expansion and returns PlaceholderAPI's success flag. Requests are answered in two
 * passes. Plugin-wide values come first and need no player. Personal values come next and need an
 * online player.
 */
package net.beltaza.commands;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.beltaza.commands.lib.text.Text;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** {@code %skcommands_<param>%} placeholders. */
final class CommandsPlaceholders extends PlaceholderExpansion {

    private final CommandsPlugin plugin;

    private CommandsPlaceholders(CommandsPlugin plugin) {
        this.plugin = plugin;
    }

    static boolean register(CommandsPlugin plugin) {
        return new CommandsPlaceholders(plugin).register();
    }

    @Override public String getIdentifier() { return "skcommands"; }
    @Override public String getAuthor() { return "Example Author"; }
    @Override public String getVersion() { return plugin.getDescription().getVersion(); }
    /**
     * True keeps the expansion registered when PlaceholderAPI reloads its expansions.
     */
    @Override public boolean persist() { return true; }

    @Override
    public String onRequest(OfflinePlayer offline, String params) {
        // Plugin-wide - answered without a player.
        switch (params.toLowerCase(Locale.ROOT)) {
            // Names are matched case-insensitively; any other param falls out of this switch into
            // the personal section below.
            case "enabled":      return String.valueOf(plugin.enabled());
            case "block_hidden": return String.valueOf(plugin.blockHidden());
            case "visible":      return String.valueOf(plugin.listSize());
        }

        // Personal - for an offline player always the empty line.
        Player player = offline != null && offline.isOnline() ? offline.getPlayer() : null;
        if (player == null) return "";
        // full depends only on the see-all permission, while filtered also needs the plugin
        // enabled. With the plugin disabled, a player without the permission reads sees_all false
        // and filtered false.
        boolean full = player.hasPermission(plugin.seeAllNode());
        boolean filtered = plugin.enabled() && !full;
        switch (params.toLowerCase(Locale.ROOT)) {
            case "sees_all": return String.valueOf(full);
            case "filtered": return String.valueOf(filtered);
            case "blocked":  return String.valueOf(filtered && plugin.blockHidden());
            // Text.chat turns the configured colour codes into display text.
            case "status":   return Text.chat(statusWord(filtered));
            case "groups":   return String.join(", ", plugin.groupNames(player));
            // Null tells PlaceholderAPI the param is unknown, so the placeholder is left as typed.
            default:         return null;
        }
    }

    /** Status word from the configuration, never null. */
    private String statusWord(boolean filtered) {
        // The defaults apply only when the key is missing; the null check below still guarantees a
        // non-null result.
        String word = plugin.config().yaml().getString(
                filtered ? "placeholders.filtered" : "placeholders.full",
                filtered ? "&7trimmed" : "&aall commands");
        return word == null ? "" : word;
    }
}
