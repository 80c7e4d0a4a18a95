// Stand-in for Bukkit's World (see stubs/pom.xml): the stand-in server has no worlds.
package org.bukkit;

public interface World {}
