// Stand-in for Bukkit's Permission (see stubs/pom.xml): a declared node and its default.
package org.bukkit.permissions;

public class Permission {

    private final String name;
    private final String description;
    private final PermissionDefault defaultValue;

    public Permission(String name, String description, PermissionDefault defaultValue) {
        this.name = name;
        this.description = description;
        this.defaultValue = defaultValue;
    }

    public String getName() { return name; }

    public PermissionDefault getDefault() { return defaultValue; }
}
