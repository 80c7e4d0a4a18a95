// Stand-in for Bukkit's PlayerCommandSendEvent (see stubs/pom.xml): the command list about to be sent.
package org.bukkit.event.player;

import java.util.Collection;

import org.bukkit.entity.Player;

public class PlayerCommandSendEvent extends PlayerEvent {

    private final Collection<String> commands;

    public PlayerCommandSendEvent(Player player, Collection<String> commands) {
        super(player);
        this.commands = commands;
    }

    /** The names to be sent; entries removed here are not sent. */
    public Collection<String> getCommands() { return commands; }
}
