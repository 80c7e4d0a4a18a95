// Stand-in for Bukkit's Command (see stubs/pom.xml).
package org.bukkit.command;

import java.util.List;

public abstract class Command {

    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /**
     * Empty here; Bukkit suggests matching online player names.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return List.of();
    }
}
