// Stand-in for Bukkit's PluginManager (see stubs/pom.xml); standin.StandInServer implements it.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;

public interface PluginManager {

    Plugin getPlugin(String name);

    void disablePlugin(Plugin plugin);

    void callEvent(Event event);

    void registerEvents(Listener listener, Plugin plugin);

    Permission getPermission(String name);

    /** Throws IllegalArgumentException when a permission of that name is already declared. */
    void addPermission(Permission perm);
}
