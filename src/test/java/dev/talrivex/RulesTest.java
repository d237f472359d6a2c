/*
 * Calls the pure helpers directly: duration parsing and formatting, colour and theme lookup, and
 * the mapping from permission nodes to commands. It then drives the server for rules applied at
 * load and when a punishment is reissued. These are expired mutes lapsing, old records being
 * dropped, a new mute ending the old one, and report ids continuing after a restart.
 */
package dev.talrivex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import dev.talrivex.command.ModCommands;
import dev.talrivex.theme.Themes;
import dev.talrivex.util.TimeUtil;

import org.junit.jupiter.api.Test;

class RulesTest extends ServerHarness {

    @Test
    void durationsParseInBothLanguagesAndRejectCompoundOrUnknownInput() {
        long s = 1000, m = 60 * s, h = 60 * m, d = 24 * h;
        // 1w gives 7 days and 1mo gives 30 days, and the unit letter ignores case, as 2H shows.
        assertEquals(List.of(30 * s, 10 * m, 2 * h, 7 * d, 7 * d, 30 * d), List.of(TimeUtil.parseDuration("30s"),
                TimeUtil.parseDuration("10m"), TimeUtil.parseDuration("2H"), TimeUtil.parseDuration("7d"),
                TimeUtil.parseDuration("1w"), TimeUtil.parseDuration("1mo")));
        // Cyrillic units give the same results, and 2н is two weeks, or 14 days.
        assertEquals(List.of(30 * s, 10 * m, 2 * h, 7 * d, 14 * d), List.of(TimeUtil.parseDuration("30с"),
                TimeUtil.parseDuration("10м"), TimeUtil.parseDuration("2ч"), TimeUtil.parseDuration("7д"), TimeUtil.parseDuration("2н")));
        for (String p : List.of("perm", "Навсегда", "-1")) assertEquals(TimeUtil.PERMANENT, TimeUtil.parseDuration(p), p);
        // Empty, null, compound input such as 1d2h, and unknown units all return INVALID instead
        // of throwing.
        for (String bad : new String[]{"", "1d2h", "10x", null}) assertEquals(TimeUtil.INVALID, TimeUtil.parseDuration(bad), bad);
    }

    @Test
    void formatUsesTheLanguageUnitsAndShowsSecondsOnlyAlone() {
        // 90,061,000 ms is 1 day + 1 hour + 1 minute + 1 second, and the second is dropped because
        // larger units are shown.
        assertEquals("1d 1h 1m", TimeUtil.format(90_061_000L, "en"));
        assertEquals("2д 3ч", TimeUtil.format(2 * 86_400_000L + 3 * 3_600_000L + 5_000L, "ru"));
        // 45,999 ms truncates to 45s, and a negative amount formats as zero.
        assertEquals("45s", TimeUtil.format(45_999L, "en"));
        assertEquals("0с", TimeUtil.format(-5L, "ru"));
    }

    @Test
    void hexColoursAreNormalisedAndUnknownThemesFallBackToBlue() {
        // The short form #abc expands to #aabbcc, surrounding spaces are trimmed and letters
        // lowered. Input without #, of the wrong length, with non-hex digits, or null returns the
        // fallback.
        assertEquals("#aabbcc", Themes.sanitizeHex(" #abc ", "#000000"));
        assertEquals("#aabbcc", Themes.sanitizeHex("#AABBCC", "#000000"));
        for (String bad : new String[]{"aabbcc", "#abcd", "#gg0000", null}) assertEquals("#000000", Themes.sanitizeHex(bad, "#000000"));
        assertEquals("red", Themes.resolve("RED", null).id());
        // Theme ids ignore case, and an unknown or null id gives blue.
        assertEquals("blue", Themes.resolve("pink", null).id());
        assertEquals("blue", Themes.resolve(null, null).id());
    }

    @Test
    void permissionNodesMapToCommandsAndAPromotionUnlocksOnlyTheDifference() {
        assertEquals(Set.copyOf(ModCommands.commandsForRole("moderator")), ModCommands.commandNamesFromNodes(Set.of("sms.moderator")));
        // check.setloc maps to check while foo.bar maps to bar, and blank or null nodes add
        // nothing.
        assertEquals(Set.of("check", "bar"), ModCommands.commandNamesFromNodes(new java.util.LinkedHashSet<>(
                java.util.Arrays.asList("sms.check.setloc", "sms.foo.bar", " ", null))));
        // Only the commands moderator has and helper lacks are returned, in moderator's order, and
        // the role name matches regardless of case.
        assertEquals(List.of("unmute", "unreportmute", "kick", "check", "ban", "unban"), ModCommands.newCommands("helper", "Moderator"));
        assertEquals(ModCommands.commandsForRole("admin"), ModCommands.newCommands(null, "admin"));
        assertEquals(List.of(), ModCommands.commandsForRole("owner"));
    }

    @Test
    void aNewMuteEndsTheOldOneExpiredMutesLapseAndOldRecordsAreDropped() throws Exception {
        long now = System.currentTimeMillis(), day = 86_400_000L;
        config("language: en\nupdate-checker: false\n");
        // Eve's mute expired a day ago but is still marked active, and Ann's record ended 90 days
        // ago.
        Files.writeString(data("punishments.yml"), "history:\n"
                + "  eve: [{type: MUTE, name: Eve, actor: Mod, reason: old, created: " + (now - 2 * day) + ", expires: " + (now - day) + ", active: true}]\n"
                + "  ann: [{type: MUTE, name: Ann, actor: Mod, reason: ancient, created: " + (now - 91 * day) + ", expires: " + (now - 90 * day) + ", active: false}]\n");
        start();
        assertSees(run("join Eve", "Eve hello"), "<Eve> hello");
        assertSees(run("/unmute Eve"), "Eve is not muted");
        // Ann's ended record was old enough to be dropped at load.
        assertSees(run("/history Ann"), "Ann has no punishments");
        run("join Mod op", "Mod /mute Bob 1h first", "Mod /mute Bob 2h second");
        List<String> out = run("Mod /history Bob");
        assertSees(out, "ended", "first");
        assertSees(out, "active", "second");
    }

    @Test
    void reportIdsContinueAfterARestart() throws Exception {
        start();
        assertSees(run("join Bob", "join Carl", "Bob /report Carl spam", "Carl /report Bob spam"), "Report #2 sent");
        restart();
        assertSees(run("join Dan", "join Bob", "Dan /report Bob spam"), "Report #3 sent");
    }
}
