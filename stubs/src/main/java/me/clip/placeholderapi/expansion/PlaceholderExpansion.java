// Stand-in for PlaceholderAPI's PlaceholderExpansion (see stubs/pom.xml).
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;
import me.clip.placeholderapi.PlaceholderHook;

public abstract class PlaceholderExpansion extends PlaceholderHook {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    /** Hands the expansion to the running PlaceholderAPI; false when it is not enabled. */
    public boolean register() {
        PlaceholderAPIPlugin api = PlaceholderAPIPlugin.getInstance();
        return api != null && api.isEnabled() && api.register(this);
    }
}
