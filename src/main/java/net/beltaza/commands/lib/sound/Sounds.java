package net.beltaza.commands.lib.sound;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/** The sounds: section of a config - each key names a sound such as entity.villager.no. */
public final class Sounds {

    private final ConfigurationSection section;

    /** @param section the sounds: section, or null for no sounds at all */
    public Sounds(ConfigurationSection section) {
        this.section = section;
    }

    /** Plays the sound set under key to the player; no section, no entry or an empty one plays nothing. */
    public void play(Player player, String key) {
        String sound = section == null ? "" : section.getString(key, "");
        if (sound == null || sound.isBlank()) return;
        player.playSound(player.getLocation(), sound.trim(), 1f, 1f);
    }
}
