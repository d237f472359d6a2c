/*
 * Checks spectating and staff chat on a running server. /spectate puts the moderator in spectator
 * mode, teleports him and hides him from the other players, including later joiners. /spectate off
 * or a rejoin restores his mode, position and visibility. Staff chat reaches only holders of the
 * node and the console.
 */
package dev.talrivex;

import java.util.List;

import org.junit.jupiter.api.Test;

class SpectateStaffChatTest extends ServerHarness {

    @Test
    void spectateHidesTheModeratorAndOffRestoresHim() throws Exception {
        start();
        run("join Mod op", "join Bob", "join Eve", "wait 20");
        List<String> out = run("Mod /spectate Bob");
        assertSees(out, "[Mod] (game mode SPECTATOR)");
        assertSees(out, "[Mod] (teleported to world 0.5, 64.0, 0.5)");
        assertSees(out, "[Bob] (Mod is hidden)");
        assertSees(out, "[Eve] (Mod is hidden)");
        assertSees(run("join Zed"), "[Zed] (Mod is hidden)");

        // Zed joined while Mod was hidden, so Mod must be shown to him again as well.
        out = run("wait 20", "Mod /spectate off");
        assertSees(out, "[Bob] (Mod is shown)");
        assertSees(out, "[Zed] (Mod is shown)");
        assertSees(out, "[Mod] (game mode SURVIVAL)");
        assertSees(out, "[Mod] (teleported to world 0.5, 64.0, 0.5)");
        assertSees(run("Mod /spectate off"), "[Mod]", "not spectating");
    }

    @Test
    void spectatorWhoRejoinsIsRestoredAfterTwentyTicks() throws Exception {
        start();
        // Mod quits while spectating; the restore after his rejoin happens only once 20 ticks
        // pass.
        run("join Mod op", "join Bob", "wait 20", "Mod /spectate Bob", "quit Mod", "join Mod op");
        List<String> out = run("wait 20");
        assertSees(out, "[Mod] (game mode SURVIVAL)");
        assertSees(out, "[Mod] (teleported to world 0.5, 64.0, 0.5)");
        assertSees(out, "[Bob] (Mod is shown)");
    }

    @Test
    void staffChatReachesStaffOnlyAndTheToggleRedirectsChat() throws Exception {
        start();
        run("join Mod op", "join Ann sms.staffchat", "join Bob");
        List<String> out = run("Mod /staffchat hi team");
        assertSees(out, "[Ann] Staff Mod: hi team");
        assertSees(out, "[CONSOLE] Staff Mod: hi team");
        assertNotSees(out, "[Bob]");

        // Without a message, the command toggles the mode, and Ann's plain chat then goes to staff
        // only.
        assertSees(run("Ann /staffchat"), "[Ann]", "Staff chat on");
        out = run("Ann secret plan");
        assertSees(out, "[Mod] Staff Ann: secret plan");
        assertNotSees(out, "<Ann>");
        assertNotSees(out, "[Bob]");

        assertSees(run("Ann /staffchat"), "[Ann]", "Staff chat off");
        assertSees(run("Ann public again"), "[Bob] <Ann> public again");
    }
}
