// Stand-in for PlaceholderAPI's PlaceholderHook (see stubs/pom.xml).
package me.clip.placeholderapi;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderHook {

    /** The value of %identifier_params%, or null when params is unknown. */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }
}
