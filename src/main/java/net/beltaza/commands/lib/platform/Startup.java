package net.beltaza.commands.lib.platform;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/** The one line a plugin logs once it started cleanly. */
public final class Startup {

    private Startup() {}

    public static void announce(JavaPlugin plugin) {
        plugin.getLogger().info(plugin.getName() + " " + plugin.getDescription().getVersion()
                + " started on " + Bukkit.getName() + " " + Bukkit.getVersion() + ".");
    }
}
