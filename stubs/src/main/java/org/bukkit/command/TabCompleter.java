// Stand-in for Bukkit's TabCompleter (see stubs/pom.xml).
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
