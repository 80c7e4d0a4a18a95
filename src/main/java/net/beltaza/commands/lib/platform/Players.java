package net.beltaza.commands.lib.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** The online players, as a plugin may use them on any platform. */
public final class Players {

    private Players() {}

    /** Runs the action for every online player on that player's own thread. */
    public static void each(Plugin plugin, Consumer<Player> action) {
        for (Player player : Bukkit.getOnlinePlayers()) Scheduler.atEntity(plugin, player, () -> action.accept(player));
    }

    /** The names of the online players the sender can see - all of them for the console. */
    public static List<String> visibleNames(CommandSender sender) {
        List<String> names = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!(sender instanceof Player viewer) || viewer.canSee(player)) names.add(player.getName());
        }
        return names;
    }
}
