/*
 * Checks that commands refuse senders who lack a permission node or are the wrong kind of sender.
 * Each test starts a fresh server, joins players with op or chosen nodes, and runs commands
 * through the harness. It then matches the printed lines by the bracketed name of the recipient.
 */
package dev.talrivex;

import java.util.List;

import org.junit.jupiter.api.Test;

class CommandRefusalsTest extends ServerHarness {

    private static final String DENIED = "don't have permission";

    @Test
    void reportsNeedsThePermissionAndAPlayer() throws Exception {
        start();
        List<String> out = run("join Bob", "Bob /reports");
        assertSees(out, "[Bob]", DENIED);
        // The refusal must stop the menu from opening, so no menu line may be printed for Bob.
        assertNotSees(out, "(menu)");
        assertSees(run("/reports"), "[CONSOLE]", "Only players");
    }

    @Test
    void historyAndCheckNeedThePermissionAndCheckchatACheck() throws Exception {
        start();
        run("join Mod op", "join Bob");
        assertSees(run("Bob /history Mod"), "[Bob]", DENIED);
        List<String> out = run("Mod /check setloc", "Bob /check Mod");
        assertSees(out, "[Bob]", DENIED);
        assertNotSees(out, "(game mode");
        assertSees(run("Bob /checkchat hi"), "[Bob]", "not in a check");
    }

    @Test
    void adminMenuNeedsItsNodesWhileTheConsoleCanReload() throws Exception {
        start();
        run("join Bob", "join Ann sms.admin.menu");
        assertSees(run("Bob /adminmenu"), "[Bob]", DENIED);
        assertSees(run("Ann /adminmenu reload"), "[Ann]", DENIED);
        assertSees(run("/adminmenu reload"), "[CONSOLE]", "reloaded");
    }
}
