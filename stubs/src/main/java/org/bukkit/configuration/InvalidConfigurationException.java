// Stand-in for Bukkit's InvalidConfigurationException (see stubs/pom.xml).
package org.bukkit.configuration;

/**
 * Lacks Bukkit's other two constructors.
 */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String msg) {
        super(msg);
    }

    public InvalidConfigurationException(Throwable cause) {
        super(cause);
    }
}
