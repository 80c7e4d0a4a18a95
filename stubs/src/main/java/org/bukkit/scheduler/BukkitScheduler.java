// Stand-in for Bukkit's BukkitScheduler (see stubs/pom.xml); standin.StandInServer implements it.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    /** Runs the task on the main (here: console) thread, on the next tick. */
    BukkitTask runTask(Plugin plugin, Runnable task);
}
