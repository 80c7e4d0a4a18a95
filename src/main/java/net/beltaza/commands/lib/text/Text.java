package net.beltaza.commands.lib.text;

import java.util.Map;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

/** Message text: placeholders, colour codes and the action bar. */
public final class Text {

    private Text() {}

    /** Fills each {key} with its value. */
    public static String apply(String text, Map<String, String> placeholders) {
        for (Map.Entry<String, String> slot : placeholders.entrySet()) {
            text = text.replace("{" + slot.getKey() + "}", slot.getValue());
        }
        return text;
    }

    /** Turns &amp; colour codes such as &amp;c into chat colours. */
    public static String chat(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /** Shows the text, colour codes turned, in the player's action bar. */
    public static void actionBar(Player player, String text) {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(chat(text)));
    }
}
