// Stand-in for Paper's EntityScheduler (see stubs/pom.xml).
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.plugin.Plugin;

public interface EntityScheduler {

    /** Runs run after delay ticks on the entity's thread, or retired if the entity is gone; false if refused. */
    boolean execute(Plugin plugin, Runnable run, Runnable retired, long delay);
}
