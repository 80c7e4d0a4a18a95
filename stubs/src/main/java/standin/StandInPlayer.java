// A player of the stand-in server (see README.md): prints what reaches it, holds the nodes it joined with.
package standin;

import java.util.Set;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;

final class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final boolean op;
    private final Set<String> nodes;
    boolean online;

    StandInPlayer(StandInServer server, String name, boolean op, Set<String> nodes, boolean online) {
        this.server = server;
        this.name = name;
        this.op = op;
        this.nodes = nodes;
        this.online = online;
    }

    @Override public String getName() { return name; }

    @Override public boolean isOnline() { return online; }

    @Override public Player getPlayer() { return online ? this : null; }

    /** A node given on join; else the default of the permission declared under that name; else op only. */
    @Override
    public boolean hasPermission(String node) {
        if (nodes.contains(node)) return true;
        Permission permission = server.getPermission(node);
        return permission != null ? permission.getDefault().getValue(op) : op;
    }

    @Override public void sendMessage(String message) { server.out.println("[to " + name + "] " + message); }

    @Override public void updateCommands() { if (online) server.sendCommands(this); }

    /** Nobody on this server hides anyone. */
    @Override public boolean canSee(Player player) { return true; }

    @Override
    public void playSound(Location location, String sound, float volume, float pitch) {
        server.out.println("[sound " + name + "] " + sound + " volume " + volume + " pitch " + pitch);
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(ChatMessageType position, BaseComponent... components) {
                String where = position == ChatMessageType.ACTION_BAR ? "actionbar " : "to ";
                server.out.println("[" + where + name + "] " + BaseComponent.toLegacyText(components));
            }
        };
    }

    @Override public Location getLocation() { return new Location(null, 0, 64, 0); }

    /** Every player lives on the console thread here. */
    @Override
    public EntityScheduler getScheduler() {
        return (plugin, run, retired, delay) -> {
            server.runTask(plugin, run);
            return true;
        };
    }
}
