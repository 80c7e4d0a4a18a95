// Stand-in for Bukkit's Event (see stubs/pom.xml).
package org.bukkit.event;

public abstract class Event {}
