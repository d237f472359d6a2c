/*
 * Exercises enabling, stopping and restarting the plugin against its data folder. The first test
 * enables on an empty folder and checks the copied default files and that each listed command is
 * registered. The other tests seed YAML files or create state through commands, then restart and
 * check what is read back. A restart reuses the same temporary directory, so the files written
 * before it are what the next enable loads.
 */
package dev.talrivex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.Test;

class LifecycleTest extends ServerHarness {

    @Test
    void enableOnAnEmptyFolderCopiesTheFilesAndRegistersEveryCommand() throws Exception {
        // No config.yml is written: the bundled one (update check on) is copied; an empty version list answers it.
        Files.writeString(dir.resolve("versions.json"), "[]");
        // The server is started directly rather than through start(), because start() would first
        // write an English config.yml and hide the bundled one.
        server = StandInServer.start(new StandInServer.Options(dir.toFile(), null, null, false, dir.resolve("versions.json")), null);
        assertTrue(Files.exists(data("config.yml")) && Files.exists(data("messages_ru.yml")));
        assertSees(server.output(), "enabled · tag: SpaceHub");
        // Each command is run with no arguments and must print something other than the
        // unknown-command reply, which shows it has an executor.
        for (String c : List.of("report", "reports", "mute", "ban", "reportmute", "unmute", "unban", "unreportmute", "kick",
                "check", "checkchat", "spectate", "staffchat", "history", "adminmenu", "promotion", "moderatorstats")) {
            List<String> out = run("/" + c);
            assertTrue(!out.isEmpty(), "/" + c + " printed nothing");
            assertNotSees(out, "Unknown command");
        }
    }

    @Test
    void punishmentsReportsStatsConfigAndPendingPromotionsSurviveARestart() throws Exception {
        config("language: en\nupdate-checker: false\npromotion-chain: [moderator]\n");
        start("--luckperms");
        run("join Admin op", "join Bob", "join Carl", "Carl /report Bob cheating", "Admin /mute Bob 1h spam",
                "Admin /kick Bob", "lp group moderator", "Admin /promotion Bob moderator",
                "Admin /adminmenu", "click Admin 21", "Admin Nova");
        stop();
        start("--luckperms");
        assertSees(server.output(), "enabled · tag: Nova");
        assertSees(run("join Admin op", "Admin /history Bob"), "active", "Mute", "spam");
        assertSees(run("Admin /reports"), "Report #1", "From: Carl");
        assertSees(run("Admin /moderatorstats Admin"), "Kick: 1");
        // Bob was kicked before the promotion, so it stayed pending; it must survive the restart
        // and be delivered when he next joins.
        assertSees(run("join Bob"), "[Bob]", "promoted to moderator");
    }

    @Test
    void aPermanentBanOlderThanTheRetentionStaysAtLoad() throws Exception {
        config("language: en\nupdate-checker: false\n");
        // 100 × 86,400,000 ms puts the ban 100 days back, older than the 91-day-old ended record
        // that RulesTest sees dropped, yet expires -1 with active true must keep it.
        long created = System.currentTimeMillis() - 100 * 86_400_000L;
        Files.writeString(data("punishments.yml"), "history:\n  bob:\n  - {type: BAN, name: Bob, actor: Mod, reason: cheat, created: "
                + created + ", expires: -1, active: true}\n");
        start();
        assertSees(run("join Bob"), "[Bob] (login refused) Reason: cheat");
    }

    @Test
    void legacyAggregateStatsAreImportedAndRewrittenAsEntries() throws Exception {
        // This is the offline-mode id Bukkit derives from the name Mod, so the seeded totals
        // belong to the Mod who joins.
        UUID mod = UUID.nameUUIDFromBytes("OfflinePlayer:Mod".getBytes(StandardCharsets.UTF_8));
        config("language: en\nupdate-checker: false\n");
        Files.writeString(data("stats.yml"), "total: 5\nglobal: {BAN: 5}\nplayers: {" + mod + ": {BAN: 5}}\n");
        start();
        assertSees(run("join Mod op", "join Bob", "Mod /kick Bob", "Mod /moderatorstats Mod"), "[Mod]", "Ban: 5");
        assertFileHas("stats.yml", "entries");
        restart();
        List<String> out = run("join Mod op", "Mod /moderatorstats Mod");
        // After the restart, the 5 imported bans plus the kick give a total of 6, so the import
        // was neither lost nor counted twice.
        assertSees(out, "[Mod]", "Total: 6");
        assertSees(out, "Ban: 5");
    }
}
