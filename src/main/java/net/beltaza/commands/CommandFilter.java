package net.beltaza.commands;

import java.util.Iterator;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;

/** Trims and blocks per-player command visibility. */
final class CommandFilter implements Listener {

    private final CommandsPlugin plugin;

    CommandFilter(CommandsPlugin plugin) {
        this.plugin = plugin;
    }

    /** Trims the command list sent to the player to what their view allows. */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onCommandSend(PlayerCommandSendEvent event) {
        CommandsPlugin.View view = plugin.view(event.getPlayer());
        if (view.everything()) return;
        Iterator<String> it = event.getCommands().iterator();
        while (it.hasNext()) {
            String command = it.next();
            // Namespaced entries such as "plugin:cmd" are dropped before the view is consulted, so
            // the view cannot keep them while hideNamespaced() is on.
            if (plugin.hideNamespaced() && command.indexOf(':') >= 0) { it.remove(); continue; }
            if (!view.allows(command)) it.remove();
        }
    }

    /** Cancels a typed command the player's view does not allow and tells the player. */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (!plugin.enabled() || !plugin.blockHidden()) return;
        Player player = event.getPlayer();
        CommandsPlugin.View view = plugin.view(player);
        if (view.everything()) return;

        // Only the first word is checked; arguments never affect the decision.
        String label = CommandsPlugin.strip(event.getMessage().split(" ", 2)[0]);
        // An empty label passes through uncancelled.
        if (label.isEmpty() || view.allows(label)) return;

        event.setCancelled(true);
        plugin.refuse(player, label);
    }
}
