/*
 * Covers mute, ban, report mute, kick and history through console lines. Each test joins players
 * with op or explicit nodes and issues the punishment. It then checks what the target, the
 * moderator and bystanders see, including repeated undo commands that hit the nothing-to-undo
 * reply. indexOf finds lines so the order of the history list can be checked.
 */
package dev.talrivex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class PunishTest extends ServerHarness {

    @Test
    void muteBlocksChatUntilUnmute() throws Exception {
        start();
        // Cat is a bystander, so a delivered chat line would appear as <Bob> hello all; its
        // absence shows the mute blocked it.
        List<String> out = run("join Mod op", "join Bob", "join Cat", "Mod /mute Bob 1h spam", "Bob hello all");
        assertSees(out, "[Bob]", "You were muted");
        assertSees(out, "[Bob]", "You are muted", "spam");
        assertNotSees(out, "<Bob> hello all");
        // The second unmute hits the case where Bob is no longer muted.
        out = run("Mod /unmute Bob", "Bob hello again", "Mod /unmute Bob");
        assertSees(out, "[Mod]", "Bob unmuted");
        assertSees(out, "[Cat] <Bob> hello again");
        assertSees(out, "[Mod]", "Bob is not muted");
    }

    @Test
    void banKicksAndRefusesLoginWithTheAppealLineUntilUnban() throws Exception {
        // The appeal line appears in the login refusal only when appeal-link is set, so this test
        // writes its own config before starting.
        config("language: en\nupdate-checker: false\nappeal-link: example.org/appeal\n");
        start();
        List<String> out = run("join Mod op", "join Bob", "Mod /ban Bob 7d cheating");
        assertSees(out, "[Bob] (kicked) You are banned");
        assertSees(out, "[Bob] (kicked) Reason: cheating");
        out = run("join Bob");
        assertSees(out, "[Bob] (login refused) Reason: cheating");
        assertSees(out, "[Bob] (login refused) Appeal: example.org/appeal");
        assertNotSees(out, "Bob joined the game");
        assertSees(run("Mod /unban Bob", "join Bob"), "Bob joined the game");
    }

    @Test
    void banOver30DaysOrPermanentNeedsThePermanentNode() throws Exception {
        start();
        // Jay holds sms.ban but not sms.ban.permanent, so both 31d and permanent get the 30-day
        // refusal, counted twice. Bob was never banned and can join.
        List<String> out = run("join Jay sms.ban", "Jay /ban Bob 31d", "Jay /ban Bob permanent", "join Bob");
        assertEquals(2, out.stream().filter(l -> l.contains("30 days at most")).count(), String.join("\n", out));
        assertSees(out, "Bob joined the game");
        // 30d is exactly at the limit and is accepted.
        assertSees(run("Jay /ban Bob 30d"), "[Jay]", "Bob banned for");
        assertSees(run("join Kim sms.ban sms.ban.permanent", "Kim /ban Ann permanent"), "[Kim]", "Ann banned for permanent");
    }

    @Test
    void unreportmuteLetsThePlayerReportAgain() throws Exception {
        start();
        List<String> out = run("join Mod op", "join Ann", "join Bob", "Mod /reportmute Ann 1h",
                "Mod /unreportmute Ann", "Ann /report Bob spam", "Mod /unreportmute Ann");
        assertSees(out, "[Ann]", "can't send reports for");
        assertSees(out, "[Mod]", "Ann can send reports again");
        assertSees(out, "[Ann]", "Report #1 sent");
        assertSees(out, "[Mod]", "Ann has no report mute");
    }

    @Test
    void historyListsNewestFirstWithStateAndActor() throws Exception {
        start();
        // The ban comes from the console, so its actor reads CONSOLE, and the undone mute stays in
        // the history as ended.
        run("join Mod op", "Mod /mute Bob 1h spam", "Mod /unmute Bob", "/ban Bob 2d grief");
        List<String> out = run("Mod /history Bob");
        assertSees(out, "[Mod]", "Punishments of Bob (2)");
        int ban = indexOf(out, "active Ban", "by CONSOLE: grief");
        int mute = indexOf(out, "ended Mute", "by Mod: spam");
        // Newest first means the ban line, issued last, must come before the mute line.
        assertTrue(ban >= 0 && mute > ban, String.join("\n", out));
        assertSees(run("Mod /history Zed"), "[Mod]", "Zed has no punishments");
    }

    @Test
    void helperCanMuteAndReadHistoryButNotBan() throws Exception {
        start();
        // The sms.Helper node allows mute and history but not ban; with no kicked line, the ban
        // never ran.
        List<String> out = run("join Hel sms.Helper", "join Bob", "Hel /mute Bob 10m spam", "Hel /ban Bob 1d");
        assertSees(out, "[Hel]", "Bob muted for");
        assertSees(out, "[Hel]", "don't have permission");
        assertNotSees(out, "(kicked)");
        assertSees(run("Hel /history Bob"), "[Hel]", "Punishments of Bob (1)");
    }

    @Test
    void kickRefusesAnOfflinePlayerAndASenderWithoutTheNode() throws Exception {
        start();
        List<String> out = run("join Mod op", "join Bob", "Mod /kick Zed", "Bob /kick Mod");
        assertSees(out, "[Mod]", "Player Zed not found");
        assertSees(out, "[Bob]", "don't have permission");
        assertNotSees(out, "(kicked)");
    }

    /**
     * Returns the index of the first line containing every part, or -1 when no line does.
     */
    private static int indexOf(List<String> out, String... parts) {
        for (int i = 0; i < out.size(); i++) {
            String line = out.get(i);
            if (List.of(parts).stream().allMatch(line::contains)) return i;
        }
        return -1;
    }
}
