// Stand-in for Bukkit's YamlConfigurationOptions (see stubs/pom.xml): the header written on save.
package org.bukkit.configuration.file;

import java.util.List;

public class YamlConfigurationOptions {

    private List<String> header = List.of();

    protected YamlConfigurationOptions() {}

    public List<String> getHeader() { return header; }

    /** Lines written as "# " comments at the top of the saved file. */
    public YamlConfigurationOptions setHeader(List<String> value) {
        header = value == null ? List.of() : List.copyOf(value);
        return this;
    }
}
