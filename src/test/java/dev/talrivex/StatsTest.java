/*
 * Checks moderator statistics. These are the admin-menu ranking by total with per-action counts,
 * and the per-player view whose clock at slot 53 cycles through periods. The Day window is counted
 * from entries seeded in stats.yml.
 */
package dev.talrivex;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class StatsTest extends ServerHarness {

    @Test
    void statsMenuRanksModeratorsAndTheClockStepsThroughPeriods() throws Exception {
        start();
        run("join Admin op", "join Mod op", "join Bob", "join Carl", "Admin /ban Bob 1d cheat", "Mod /mute Carl 1h spam", "Mod /kick Carl flood");
        List<String> out = run("Admin /adminmenu", "click Admin 28");
        // Mod has a mute and a kick, 2 in total, so he ranks above Admin with his single ban.
        assertSees(out, "10: #1 Mod - 2 |  | Mute: 1 | Kick: 1");
        assertSees(out, "11: #2 Admin - 1 |  | Ban: 1");
        assertSees(run("click Admin 10"), "4: Mod | Period: All time | Total: 2");
        assertSees(run("click Admin 53"), "4: Mod | Period: Day | Total: 2");
        // A left click moves from Day forward to Week, and a right click moves back.
        assertSees(run("click Admin 53 left"), "4: Mod | Period: Week");
        assertSees(run("click Admin 53 right"), "4: Mod | Period: Day");
    }

    @Test
    void theDayPeriodEndsADayBeforeEachOpening() throws Exception {
        start();
        run("join Mod op", "Mod /adminmenu", "click Mod 28");
        stop();
        Thread.sleep(20);
        UUID mod = UUID.nameUUIDFromBytes("OfflinePlayer:Mod".getBytes(StandardCharsets.UTF_8));
        // One day and 10 ms ago falls just outside a one-day window counted back from when the
        // view opens, so Day totals 0.
        long dayAgo = System.currentTimeMillis() - 86_400_000L - 10;
        Files.writeString(data("stats.yml"), "entries: [{actor: " + mod + ", action: BAN, time: " + dayAgo + "}]\n");
        start();
        assertSees(run("join Mod op", "Mod /moderatorstats Mod", "click Mod 53"), "4: Mod | Period: Day | Total: 0");
    }

    @Test
    void moderatorStatsForAPlayerWithoutDataSaysSo() throws Exception {
        start();
        assertSees(run("join Admin op", "Admin /moderatorstats Zed"), "[Admin]", "No statistics for Zed");
    }
}
