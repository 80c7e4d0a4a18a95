// Stand-in for Bukkit's Permissible (see stubs/pom.xml).
package org.bukkit.permissions;

public interface Permissible {

    boolean hasPermission(String name);
}
