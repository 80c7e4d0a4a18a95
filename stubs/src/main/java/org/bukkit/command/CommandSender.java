// Stand-in for Bukkit's CommandSender (see stubs/pom.xml).
package org.bukkit.command;

import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible {

    void sendMessage(String message);

    String getName();
}
