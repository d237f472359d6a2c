/*
 * Runs the full check flow in the simulated server. startCheck brings Mod, Bob and bystander Eve
 * online, sets the check spot and starts a check on Bob. The tests cover teleports and game modes
 * at start and stop, private chat hidden from Eve, and blocked commands. They also cover the quit
 * ban with its config switch, the moderator quitting, and the refusals.
 */
package dev.talrivex;

import java.util.List;

import org.junit.jupiter.api.Test;

class CheckTest extends ServerHarness {

    /**
     * Output line for a teleport to the check spot; the accused gets it both when a check starts
     * and when it stops.
     */
    private static final String CHECK_SPOT = "(teleported to world 0.5, 64.0, 0.5)";

    /** Mod and Bob (and a bystander Eve) online past the join restore, Mod checking Bob. */
    private List<String> startCheck() {
        // setloc runs at Mod's join position, which gives the spot in CHECK_SPOT.
        run("join Mod op", "join Bob", "join Eve", "wait 20", "Mod /check setloc");
        return run("Mod /check Bob");
    }

    @Test
    void checkSummonsTheAccusedTalksPrivatelyBlocksCommandsAndStops() throws Exception {
        start();
        List<String> out = startCheck();
        assertSees(out, "[Bob] " + CHECK_SPOT);
        assertSees(out, "[Bob] (title) CHECK");
        assertSees(out, "[Mod] (game mode SPECTATOR)");
        assertSees(out, "[Mod] (teleported to world 2.0, 64.5, 2.0)");

        // Plain chat from either side and /checkchat both go into the check's private chat, which
        // Eve must never see.
        out = run("Mod are you cheating", "Bob no i am not", "Bob /checkchat hi");
        assertSees(out, "[Bob]", "Moderator", "are you cheating");
        assertSees(out, "[Mod]", "Bob", "no i am not");
        assertSees(out, "[Mod]", "Bob: hi");
        assertNotSees(out, "[Eve]");

        out = run("Bob /spawn");
        assertSees(out, "[Bob]", "Commands are blocked");
        // A blocked command is cancelled before the server looks it up, so no unknown-command
        // reply appears.
        assertNotSees(out, "Unknown command");

        out = run("Mod /check stop");
        assertSees(out, "[Bob] " + CHECK_SPOT);
        assertSees(out, "[Bob]", "check is over");
        assertSees(out, "[Mod] (game mode SURVIVAL)");
        assertSees(run("Bob after the check"), "[Eve] <Bob> after the check");
    }

    @Test
    void accusedQuittingIsBannedAndFreesTheModerator() throws Exception {
        start();
        startCheck();
        List<String> out = run("quit Bob");
        assertSees(out, "[Mod] (game mode SURVIVAL)");
        // With no check-quit-ban-millis in the config the quit ban lasts 7d. It is recorded under
        // SMS-Auto and counted in Mod's stats.
        assertSees(out, "[Mod]", "Bob left during a check and was banned", "7d");
        assertSees(run("Mod /history Bob"), "[Mod]", "active Ban 7d", "SMS-Auto");
        assertSees(run("join Bob"), "[Bob] (login refused) You are banned");
        assertSees(run("Mod /moderatorstats Mod"), "[Mod]", "Auto ban: 1");
    }

    @Test
    void quitBanOffInConfigAndModeratorQuittingEndsTheCheck() throws Exception {
        // A value of 0 switches the quit ban off.
        config("language: en\nupdate-checker: false\ncheck-quit-ban-millis: 0\n");
        start();
        startCheck();
        assertSees(run("quit Bob"), "[Mod] (game mode SURVIVAL)");
        assertSees(run("Mod /history Bob"), "[Mod]", "Bob has no punishments");
        assertNotSees(run("join Bob"), "login refused");

        run("wait 20", "Mod /check Bob");
        assertSees(run("quit Mod"), "[Bob]", "check is over");
        assertSees(run("Bob free again"), "[Eve] <Bob> free again");
    }

    @Test
    void checkRefusalsAndStopByAnotherStaffMember() throws Exception {
        start();
        run("join Mod op", "join Ann op", "join Bob", "wait 20");
        assertSees(run("Mod /check Bob"), "[Mod]", "check location is not set");
        run("Mod /check setloc");
        assertSees(run("Mod /check Mod"), "[Mod]", "yourself");
        assertSees(run("Mod /check Ghost"), "[Mod]", "Ghost not found");
        assertSees(run("Mod /check stop"), "[Mod]", "no check to stop");

        run("Mod /check Bob");
        // A second staff member cannot start another check on someone already checked, but can
        // stop that check by name.
        assertSees(run("Ann /check Bob"), "[Ann]", "Bob is already being checked");
        List<String> out = run("Ann /check stop Bob");
        assertSees(out, "[Bob]", "check is over");
        assertSees(out, "[Mod] (game mode SURVIVAL)");
    }
}
