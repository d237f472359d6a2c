/*
 * Covers /report by command and by menu, and the refusals for report-muted, self and too-quick
 * reports. It also covers the staff review menu, checking printed lines and the saved reports.yml.
 */
package dev.talrivex;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

// The report cooldown is kept per player id across the tests of this class: each test uses its own reporter.
class ReportTest extends ServerHarness {

    @Test
    void reportThanksTheReporterTellsStaffTheProxyServerAndIsStored() throws Exception {
        // The proxy-server option sets the server name that the staff notice and the stored report
        // carry.
        start("--proxy-server", "lobby-1");
        List<String> out = run("join Mod op", "join Ann", "join Bob", "Ann /report Bob fly hack");
        assertSees(out, "[Ann]", "Report #1 sent");
        assertSees(out, "[Mod]", "Report #1", "Ann", "Bob", "(lobby-1)");
        assertSees(out, "[Mod] Reason: fly hack");
        assertFileHas("reports.yml", "reporter: Ann", "target: Bob", "reason: fly hack", "server: lobby-1");
    }

    @Test
    void menuFlowPicksTheTargetAndTakesTheReasonFromChat() throws Exception {
        start();
        run("join Cid", "join Bob", "join Gus");
        // The target menu lists other online players starting at slot 10, where Bob appears, and
        // never the reporter himself.
        assertSees(run("Cid /report"), "[Cid]   10: Bob");
        assertSees(run("click Cid 10"), "[Cid]   22: Write a reason");
        assertSees(run("click Cid 22"), "[Cid]", "Type the reason in chat");
        // Another reporter's prompt, for another target, does not change Cid's.
        run("Gus /report", "click Gus 10", "click Gus 22");
        // Plain chat from Cid is taken as his pending reason and consumed, so it is not broadcast
        // as chat.
        List<String> out = run("Cid he flies around");
        assertSees(out, "[Cid]", "Report #1 sent");
        assertNotSees(out, "<Cid> he flies around");
        assertFileHas("reports.yml", "target: Bob\n    reason: he flies around");
    }

    @Test
    void reportMutedSelfAndCooldownReportsAreRefused() throws Exception {
        start();
        List<String> out = run("join Mod op", "join Dan", "join Bob", "Mod /reportmute Dan 1h",
                "Dan /report Bob spam", "Bob /report Bob spam", "Bob /report Dan spam", "Bob /report Dan again");
        assertSees(out, "[Dan]", "can't send reports. Time left");
        assertSees(out, "[Bob]", "can't report yourself");
        assertSees(out, "[Bob]", "Report #1 sent");
        assertSees(out, "[Bob]", "before the next report");
        assertNotSees(out, "Report #2");
        assertFalse(Files.readString(data("reports.yml")).contains("reporter: Dan"));
    }

    @Test
    void reviewClickSpectatesTheTargetAndShiftClickResolves() throws Exception {
        start();
        run("join Mod op", "join Eve", "join Bob", "Eve /report Bob xray", "wait 20");
        // Slot 9 holds the first open report, and a plain click spectates its target.
        List<String> out = run("Mod /reports", "click Mod 9");
        assertSees(out, "[Mod] (game mode SPECTATOR)");
        assertSees(out, "[Mod] (teleported to");
        assertSees(out, "[Mod]", "You are watching Bob");
        // A shift-left click on the same slot resolves the report, which leaves the
        // no-open-reports marker at slot 22.
        out = run("Mod /reports", "click Mod 9 shift_left");
        assertSees(out, "[Mod]", "Report #1 resolved");
        assertSees(out, "[Mod]   22: No open reports");
        assertFileHas("reports.yml", "resolved: true", "resolved-by: Mod");
    }
}
