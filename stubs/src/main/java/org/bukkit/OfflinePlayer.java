// Stand-in for Bukkit's OfflinePlayer (see stubs/pom.xml).
package org.bukkit;

import org.bukkit.entity.Player;

public interface OfflinePlayer {

    String getName();

    boolean isOnline();

    /** The online player, or null while offline. */
    Player getPlayer();
}
