// Stand-in for Bukkit's Listener (see stubs/pom.xml).
package org.bukkit.event;

public interface Listener {}
