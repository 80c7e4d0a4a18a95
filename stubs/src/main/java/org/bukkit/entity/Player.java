// Stand-in for Bukkit's Player (see stubs/pom.xml); standin.StandInPlayer implements it.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends Entity, OfflinePlayer, CommandSender {

    /** Sends the player the server's command list again. */
    void updateCommands();

    boolean canSee(Player player);

    void playSound(Location location, String sound, float volume, float pitch);

    Spigot spigot();

    class Spigot {

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
