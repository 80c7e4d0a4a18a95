// Stand-in for Bukkit's Entity (see stubs/pom.xml), with Paper's entity scheduler.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import org.bukkit.Location;

public interface Entity {

    Location getLocation();

    /** Paper/Folia: runs tasks on the thread that owns this entity. */
    EntityScheduler getScheduler();
}
