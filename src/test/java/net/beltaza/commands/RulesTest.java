/*
 * Checks smaller rules directly: how command names are stripped, Text's placeholder and colour
 * helpers, how malformed groups are reported, and that settings.yml gets missing keys from the
 * shipped copy while visible.yml does not.
 */
package net.beltaza.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import net.beltaza.commands.lib.text.Text;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on. */
class RulesTest {

    @TempDir Path dir;

    @Test
    void stripLeavesTheBareLowerCaseName() {
        // Strips one leading slash and the namespace, trims, and lower-cases.
        assertEquals("home", CommandsPlugin.strip("/Essentials:Home "));
        // Only one slash goes, so a doubled slash leaves the second.
        assertEquals("/tp", CommandsPlugin.strip("//TP"));
        assertEquals("", CommandsPlugin.strip("/"));
    }

    @Test
    void textFillsPlaceholdersAndTurnsColourCodes() {
        // A repeated key is filled every time; an unknown {c} stays as typed.
        assertEquals("a 1 2 1 {c}", Text.apply("a {a} {b} {a} {c}", Map.of("a", "1", "b", "2")));
        // &z is no colour code, so it stays as typed.
        assertEquals("§cred §lbold &zzz", Text.chat("&cred &lbold &zzz"));
    }

    @Test
    void groupsThatCannotBeReadAreSkippedWithAWarning() throws Exception {
        TestServer s = new TestServer(dir);
        s.write("visible.yml", "visible: [help]\ngroups: [vip]\n");
        // A list under groups is not named groups, so it is ignored with a warning.
        assertTrue(s.start().contains("WARNING [SKCommands] visible.yml: groups must hold named groups, like the example above it - ignored."));
        s.write("visible.yml", """
                visible: [help]
                groups:
                  plain: yes
                  empty: {}
                  builders:
                    include-default: false
                    commands: /GameMode
                """);
        String log = s.run("skcommands reload");
        assertTrue(log.contains("visible.yml: groups.plain needs permission, include-default and commands below it - skipped."), log);
        assertTrue(log.contains("visible.yml: group empty lists no commands - it changes nothing."), log);
        // A single string stands in for a list, its slash and capitals are stripped, and without a
        // permission key the group uses skcommands.group.builders.
        assertFalse(log.contains("group builders"), log);
        assertTrue(s.run("join bo skcommands.group.builders").contains("[commands bo] gamemode\n"));
    }

    @Test
    void settingsGetMissingKeysFromTheShippedCopyButTheListDoesNot() throws Exception {
        TestServer s = new TestServer(dir);
        s.write("settings.yml", "block-hidden: true\n");
        s.write("visible.yml", "groups:\n");
        // The file's block-hidden: true holds, while hidden-display comes from the shipped copy as
        // actionbar.
        assertTrue(s.start().contains("visible.yml lists no commands at all"));
        assertTrue(s.run("join bob").endsWith("[commands bob] \n"));
        assertTrue(s.run("as bob /help").startsWith("[actionbar bob] §c/help is not available."));
        // Filling missing keys never writes back to the file.
        assertEquals("groups:\n", s.read("visible.yml"));
    }
}
