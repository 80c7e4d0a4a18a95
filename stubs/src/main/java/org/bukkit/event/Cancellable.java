// Stand-in for Bukkit's Cancellable (see stubs/pom.xml).
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
