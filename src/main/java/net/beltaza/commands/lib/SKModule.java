package net.beltaza.commands.lib;

import org.bukkit.plugin.java.JavaPlugin;

/** Base of a plug-in: JavaPlugin plus what every module shares. */
public abstract class SKModule extends JavaPlugin {

    /** Disables this plug-in through the server's plugin manager, e.g. after a failed start. */
    protected void disableSelf() {
        getServer().getPluginManager().disablePlugin(this);
    }
}
