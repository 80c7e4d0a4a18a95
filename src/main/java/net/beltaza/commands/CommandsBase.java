package net.beltaza.commands;

import java.util.Map;

import net.beltaza.commands.lib.SKModule;
import net.beltaza.commands.lib.config.ConfigFile;
import net.beltaza.commands.lib.platform.Startup;
import net.beltaza.commands.lib.text.Text;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** Plugin skeleton: settings file, startup handling and messaging. */
public abstract class CommandsBase extends SKModule {

    private ConfigFile config;

    /** Read the configuration, register commands and listeners. A throw here becomes a
     *  "Startup failed" from {@link #onEnable()} and the plugin disables itself. */
    protected abstract void start() throws Exception;

    /** Optional: undo what {@link #start()} set up beyond what Bukkit removes itself. */
    protected void stop() {}

    @Override
    public final void onEnable() {
        // Loaded before start() so that start() can already read config().
        config = new ConfigFile(this, "settings.yml").load(true);
        try {
            start();
            // Reached only when start() returned without throwing.
            Startup.announce(this);
        } catch (Exception e) {
            getLogger().severe("Startup failed - check plugins/" + getName() + "/settings.yml");
            e.printStackTrace();
            disableSelf();
        }
    }

    @Override
    public final void onDisable() {
        stop();
    }

    protected ConfigFile config() {
        return config;
    }

    /** Re-read settings.yml from disk. */
    protected void reloadConfigFile() {
        // Swaps the whole reference; later messages read the new file, and earlier ConfigFile
        // objects are left untouched.
        config = new ConfigFile(this, "settings.yml").load(true);
    }

    public void message(CommandSender target, String key, Map<String, String> placeholders) {
        // A missing prefix key means no prefix rather than an error.
        send(target, key, placeholders, config.yaml().getString("prefix", ""));
    }

    public void message(CommandSender target, String key) {
        message(target, key, Map.of());
    }

    /** Without prefix. */
    public void plain(CommandSender target, String key, Map<String, String> placeholders) {
        send(target, key, placeholders, "");
    }

    public void actionBar(Player target, String key, Map<String, String> placeholders) {
        // Action bars never carry the prefix.
        String text = config.yaml().getString("messages." + key, "");
        if (text == null || text.isEmpty()) return;
        Text.actionBar(target, Text.apply(text, placeholders));
    }

    private void send(CommandSender target, String key, Map<String, String> placeholders, String prefix) {
        String text = config.yaml().getString("messages." + key, "");
        // A missing or blank message key sends nothing, so a message is silenced by emptying it.
        if (text == null || text.isEmpty()) return;
        // The prefix is joined before placeholders are applied, so placeholders inside the prefix
        // are filled too.
        target.sendMessage(Text.chat(Text.apply(prefix + text, placeholders)));
    }
}
