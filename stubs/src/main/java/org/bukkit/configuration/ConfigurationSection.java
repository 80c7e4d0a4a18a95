// Stand-in for Bukkit's ConfigurationSection (see stubs/pom.xml); paths address nested sections as "a.b.c".
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {

    /** The keys in file order; deep adds the keys of nested sections as dotted paths. */
    Set<String> getKeys(boolean deep);

    boolean contains(String path);

    Object get(String path);

    void set(String path, Object value);

    String getString(String path, String def);

    boolean isString(String path);

    boolean getBoolean(String path, boolean def);

    /** The entries of the list at path as strings; an empty list when there is none. */
    List<String> getStringList(String path);

    ConfigurationSection getConfigurationSection(String path);

    boolean isConfigurationSection(String path);
}
