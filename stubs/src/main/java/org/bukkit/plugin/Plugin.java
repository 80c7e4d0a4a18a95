// Stand-in for Bukkit's Plugin (see stubs/pom.xml).
package org.bukkit.plugin;

public interface Plugin {

    String getName();

    PluginDescriptionFile getDescription();

    boolean isEnabled();
}
