// Stand-in for Bukkit's BukkitTask (see stubs/pom.xml).
package org.bukkit.scheduler;

public interface BukkitTask {

    int getTaskId();
}
