/*
 * Drives the plug-in end to end: each test starts a TestServer in a fresh folder, types console
 * lines and compares what they print. TestServer clears its output after each start or run, so
 * every assertion sees only the lines of that call. Tests change settings by editing files in the
 * plug-in folder, then run skcommands reload or a new start before checking the effect. Output
 * lines carry tags such as [commands name], [to name], [actionbar name], [sound name], [tab] and
 * [papi], and join lines name the player followed by any permissions it holds.
 */
package net.beltaza.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.permissions.PermissionDefault;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job, driven through the stand-in server's console as a person would. */
class JobsTest {

    /**
     * The list line a player with no extra permission gets under the shipped files: six commands
     * in alphabetical order, ending in a newline so contains() matches the whole line.
     */
    static final String BOB_LIST = "[commands bob] help, home, list, msg, spawn, tpa\n";

    /**
     * JUnit gives each test its own folder, so files written in one test never reach another.
     */
    @TempDir Path dir;

    /**
     * Drops the start log; start() has already cleared the output, so the first run() sees nothing
     * of the start.
     */
    TestServer started() throws Exception {
        TestServer server = new TestServer(dir);
        server.start();
        return server;
    }

    @Test
    void startWritesTheFilesAndStopEndsTheTrimming() throws Exception {
        // Built by hand rather than through started() because the start log itself is checked.
        TestServer s = new TestServer(dir);
        String log = s.start();
        assertTrue(log.contains("[SKCommands] SKCommands ready - 15 commands visible to players."), log);
        assertTrue(log.contains("[SKCommands] SKCommands 1.0.3 started on StandIn"), log);
        assertTrue(s.read("settings.yml").contains("block-hidden: false"));
        assertTrue(s.read("visible.yml").contains("- tpaconfirm"));
        // The start writes this record; newCommandsJoinAnExistingListOnce deletes it to make the
        // list update run again.
        assertTrue(s.read("data/list-updates.yml").contains("- 1.0.3-sktpa-toggles"));
        assertTrue(s.run("join bob").contains(BOB_LIST));
        // Both lines run in one call, so the text holds both outputs; after stop, a joining player
        // gets a list containing minecraft:tp, which the trimmed list lacks.
        assertTrue(s.run("stop", "join eve").contains("minecraft:tp, msg"));
    }

    @Test
    void theCommandListIsTrimmedToTheView() throws Exception {
        TestServer s = started();
        assertTrue(s.run("join bob").contains(BOB_LIST));
        // skcommands.see-all lifts the trimming for its holder.
        assertTrue(s.run("join sam skcommands.see-all").contains("minecraft:tp, msg"));
        s.edit("settings.yml", "hide-namespaced: true", "hide-namespaced: false");
        // Reload resends the list to the player already online, so its output carries that
        // player's new list line.
        String shown = s.run("skcommands reload");
        // With hide-namespaced off, the namespaced forms of visible commands join the sorted line,
        // while tp and gamemode stay out.
        assertTrue(shown.contains("[commands bob] essentials:home, essentials:spawn, essentials:tpa, help, home, list,"
                + " minecraft:help, minecraft:list, minecraft:msg, msg, spawn, tpa\n"), shown);
        // With enabled off nothing is trimmed, so gamemode and minecraft:gamemode reach the plain
        // player.
        s.edit("settings.yml", "enabled: true", "enabled: false");
        assertTrue(s.run("skcommands reload").contains("[commands bob] essentials:home, essentials:spawn, essentials:tpa,"
                + " gamemode, help, home, list, minecraft:gamemode"));
    }

    @Test
    void groupsAddTheirCommandsToTheirHolders() throws Exception {
        TestServer s = started();
        // Replaces the empty groups line with two groups: one without a permission key, and one
        // with its own permission and include-default false.
        s.edit("visible.yml", "groups:", """
                groups:
                  VIP:
                    commands: [gamemode]
                  staff:
                    permission: my.staff
                    include-default: false
                    commands: [tp]""");
        s.run("skcommands reload");
        // A group without a permission key gets skcommands.group plus its lower-cased name (VIP
        // gives skcommands.group.vip), declared with default FALSE so nobody holds it unless
        // granted.
        assertEquals(PermissionDefault.FALSE, s.server.getPermission("skcommands.group.vip").getDefault());
        // A group holder sees the group's commands added to the default list.
        assertTrue(s.run("join vic skcommands.group.vip").contains("[commands vic] gamemode, help, home, list, msg, spawn, tpa\n"));
        // With include-default false, the holder sees only the group's own commands.
        assertTrue(s.run("join stu my.staff").contains("[commands stu] tp\n"));
        // Holding both gives the union, still sorted.
        assertTrue(s.run("join ann my.staff skcommands.group.vip").contains("[commands ann] gamemode, help, home, list, msg, spawn, tp, tpa\n"));
        // A second reload declares the group permission again without logging a failure.
        assertFalse(s.run("skcommands reload").contains("Could not declare"));
    }

    @Test
    void typedHiddenCommandsAreRefusedAsHiddenDisplaySays() throws Exception {
        TestServer s = started();
        s.edit("settings.yml", "block-hidden: false", "block-hidden: true");
        s.edit("settings.yml", "hidden-display: actionbar", "hidden-display: both");
        // Reload and join run in one call; the join output is discarded.
        s.run("skcommands reload", "join bob");
        String refused = s.run("as bob /tp alice");
        // With both, a refused command gives a chat line, a shorter action-bar line, then the
        // shipped sound at the volume and pitch 1 that Sounds.play uses.
        assertEquals("[to bob] §c/tp is not available here.\n[actionbar bob] §c/tp is not available.\n"
                + "[sound bob] entity.villager.no volume 1.0 pitch 1.0\n", refused);
        // A visible command still runs.
        assertEquals("[server] bob ran /tpa alice\n", s.run("as bob /tpa alice"));
        // The console is never refused, even for a hidden command.
        assertEquals("[server] CONSOLE ran /tp bob\n", s.run("tp bob"));
        s.edit("settings.yml", "hidden-display: both", "hidden-display: chat");
        s.run("skcommands reload");
        assertFalse(s.run("as bob /tp").contains("[actionbar bob]"));
        s.edit("settings.yml", "hidden-display: chat", "hidden-display: ' Action_Bar '");
        // The padded, mixed-case value is taken as actionbar without a warning, and the chat line
        // stops.
        assertFalse(s.run("skcommands reload").contains("hidden-display"));
        assertFalse(s.run("as bob /tp").contains("[to bob]"));
        s.edit("settings.yml", "hidden-display: ' Action_Bar '", "hidden-display: bar");
        // An unknown value is warned about and falls back to actionbar.
        assertTrue(s.run("skcommands reload").contains("hidden-display: 'bar' is not chat, actionbar or both - using actionbar."));
        assertTrue(s.run("as bob /tp").startsWith("[actionbar bob]"));
    }

    @Test
    void reloadReadsTheEditedFilesAndNamesBrokenOnes() throws Exception {
        TestServer s = started();
        s.run("join bob");
        // Adds tp under help, using the shipped file's two-space indent.
        s.edit("visible.yml", "  - help", "  - help\n  - tp");
        String reloaded = s.run("skcommands reload");
        // The count goes from 15 to 16 commands, and the one online player is refreshed.
        assertTrue(reloaded.contains("[to console] §aReloaded: 16 commands visible, 0 groups, 1 players refreshed.\n"), reloaded);
        assertTrue(reloaded.contains("spawn, tp, tpa\n"), reloaded);
        // An unclosed flow sequence breaks the YAML, and reload reports it to the sender.
        s.edit("visible.yml", "  - tp", "  - [tp");
        assertTrue(s.run("skcommands reload").contains("[to console] §cvisible.yml has a YAML error - see the console."));
    }

    @Test
    void refreshResendsTheCommandList() throws Exception {
        TestServer s = started();
        s.run("join bob", "join sam");
        // A single refresh prints the confirmation, then that player's list line.
        assertEquals("[to console] §aSent bob the command list again.\n" + BOB_LIST, s.run("skcommands refresh bob"));
        // All counts the players refreshed, and the first joined player's list follows the message
        // directly.
        assertTrue(s.run("skcommands refresh all").startsWith("[to console] §aSent 2 players their command list again.\n" + BOB_LIST));
        assertTrue(s.run("skcommands refresh *").contains("[commands sam]"));
        // An unknown name is echoed as typed.
        assertEquals("[to console] §cNOBODY is not online.\n", s.run("skcommands refresh NOBODY"));
    }

    @Test
    void onlyAdminsMayUseTheCommandAndBadInputGetsTheUsage() throws Exception {
        TestServer s = started();
        s.run("join bob");
        // A player without the admin permission is refused.
        assertEquals("[to bob] §cYou may not use this command.\n", s.run("as bob /skcommands reload"));
        String usage = "[to console] §eUsage: /skcommands reload | refresh <player|all>\n";
        // No subcommand, an unknown one, and refresh without a target each print the same usage
        // line, so it appears three times.
        assertEquals(usage.repeat(3), s.run("skcommands", "skcommands foo", "skcommands refresh"));
        // An empty admin permission lets any player use the command.
        s.edit("settings.yml", "admin-permission: skcommands.admin", "admin-permission: ''");
        s.run("skcommands reload");
        assertTrue(s.run("as bob /skcommands reload").contains("[to bob] §aReloaded"));
    }

    @Test
    void tabCompletionOffersSubCommandsAndPlayers() throws Exception {
        TestServer s = started();
        s.run("join bob");
        // The prefix RE matches both subcommands regardless of case.
        assertEquals("[tab] reload, refresh\n", s.run("tab console skcommands RE"));
        // An empty refresh argument offers all, then the online names.
        assertEquals("[tab] all, bob\n", s.run("tab console skcommands refresh "));
        assertEquals("[tab] bob\n", s.run("tab console skcommands refresh b"));
        // A player without the admin permission gets an empty suggestion line.
        assertEquals("[tab] \n", s.run("tab bob /skcommands re"));
    }

    @Test
    void placeholdersAnswerForTheServerAndForOnlinePlayers() throws Exception {
        TestServer s = started();
        s.run("join bob");
        // Server-wide placeholders answer even for a name that is not online: enabled,
        // block_hidden and the visible count.
        assertEquals("[papi] true|false|15\n", s.run("papi gone %skcommands_enabled%|%skcommands_block_hidden%|%skcommands_visible%"));
        // For a name not online, a player placeholder and an unknown one both come back empty.
        assertEquals("[papi] |\n", s.run("papi gone %skcommands_status%|%skcommands_nope%"));
        // For an online player, an unknown placeholder stays as typed, while status reads
        // §7trimmed and groups is empty.
        assertEquals("[papi] false|true|false|§7trimmed||%skcommands_nope%\n", s.run("papi bob %skcommands_sees_all%|"
                + "%skcommands_filtered%|%skcommands_blocked%|%skcommands_status%|%skcommands_groups%|%skcommands_nope%"));
    }

    /**
     * An older visible.yml with CRLF line ends and four-space indents that lacks tpatoggle,
     * tpaheretoggle and tpaconfirm.
     */
    static final String OLD_LIST = "visible:\r\n    - help\r\n    - tpa\r\n    - tpaaccept\r\n    - tpacancel\r\n"
            + "    - tpaccept\r\n    - tpadeny\r\n    - tpahere\r\n    - tpauto\r\n    - spawn\r\ngroups:\r\n";

    @Test
    void newCommandsJoinAnExistingListOnce() throws Exception {
        TestServer s = new TestServer(dir);
        s.write("visible.yml", OLD_LIST);
        assertTrue(s.start().contains("visible.yml: added tpatoggle, tpaheretoggle, tpaconfirm next to the other SKTpa commands."));
        // The three commands go right after tpauto, matching the file's indents and CRLF ends.
        String added = OLD_LIST.replace("tpauto\r\n", "tpauto\r\n    - tpatoggle\r\n    - tpaheretoggle\r\n    - tpaconfirm\r\n");
        assertEquals(added, s.read("visible.yml"));
        s.run("stop");
        // Once the user removes tpatoggle, the next start must not add it back, because the update
        // runs only once.
        s.edit("visible.yml", "    - tpatoggle\r\n", "");
        new TestServer(dir).start();
        assertFalse(s.read("visible.yml").contains("tpatoggle"));

        // With the record deleted, a list missing tpahere, or one already holding tpaconfirm, is
        // left exactly as written.
        for (String kept : new String[] {OLD_LIST.replace("    - tpahere\r\n", ""), OLD_LIST.replace("spawn", "spawn\r\n    - tpaconfirm")}) {
            Files.delete(s.data.resolve("data/list-updates.yml"));
            s.write("visible.yml", kept);
            new TestServer(dir).start();
            assertEquals(kept, s.read("visible.yml"));
        }
    }

    @Test
    void brokenFilesAreNamedAndTheShippedValuesServe() throws Exception {
        TestServer s = new TestServer(dir);
        s.write("settings.yml", "block-hidden: true\nenabled: [\n");
        s.write("visible.yml", "visible: [tp\n");
        String log = s.start();
        // The settings error names the full path on disk, while visible.yml is named bare.
        assertTrue(log.contains("SEVERE [SKCommands] " + s.data.resolve("settings.yml") + " has a YAML error (see above)"), log);
        assertTrue(log.contains("SEVERE [SKCommands] visible.yml has a YAML error (see above)"), log);
        assertTrue(s.run("join bob").contains(BOB_LIST));
        // The file's block-hidden: true does not apply, because the shipped copy serves in place
        // of the broken file.
        assertEquals("[server] bob ran /tp\n", s.run("as bob /tp"));
    }
}
