package net.beltaza.commands.lib.platform;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/** Runs tasks where the server wants them: Folia's entity threads, else the main thread. */
public final class Scheduler {

    private static final boolean FOLIA = isFolia();

    private Scheduler() {}

    private static boolean isFolia() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Whether the server is Folia. */
    public static boolean folia() {
        return FOLIA;
    }

    /** Runs the task on the thread that owns the entity. */
    public static void atEntity(Plugin plugin, Entity entity, Runnable task) {
        if (FOLIA) entity.getScheduler().execute(plugin, task, null, 1L);
        else Bukkit.getScheduler().runTask(plugin, task);
    }
}
