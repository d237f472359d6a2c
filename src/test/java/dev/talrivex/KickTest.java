/*
 * An op kicks an online player, and the test checks the kick text with its reason, the leave
 * broadcast, and that the kick counts once in the moderator's statistics.
 */
package dev.talrivex;

import java.util.List;

import org.junit.jupiter.api.Test;

class KickTest extends ServerHarness {

    @Test
    void kickRemovesThePlayerWithTheReasonAndCountsInTheStatistics() throws Exception {
        start();
        List<String> out = run("join Mod op", "join Bob", "Mod /kick Bob spam");
        assertSees(out, "[Bob] (kicked) Reason: spam");
        assertSees(out, "Bob left the game");
        assertSees(run("Mod /moderatorstats Mod"), "[Mod]", "Kick: 1");
    }
}
