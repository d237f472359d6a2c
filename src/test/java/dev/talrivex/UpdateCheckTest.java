/*
 * Tests the update check, which reads its answer from the versions.json that --versions hands to
 * the server. A newer release for a matching loader is logged, told to admins at join, and its
 * changelog is shown in the admin menu. The running version and a disabled check announce nothing.
 */
package dev.talrivex;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class UpdateCheckTest extends ServerHarness {

    /** A Modrinth-like entry; the API answers newest first, after filtering by loader and game version. */
    private void versions(String... entries) throws Exception {
        Files.writeString(dir.resolve("versions.json"), "[" + String.join(",", entries) + "]");
    }

    private static String entry(String version, String loader, String changelog, String date) {
        // Each entry has one loader and one game version, and the \n escapes in the changelog
        // become line breaks once the JSON is parsed.
        return "{\"project_id\": \"pVN99zwf\", \"version_number\": \"" + version + "\", \"changelog\": \"" + changelog
                + "\", \"loaders\": [\"" + loader + "\"], \"game_versions\": [\"1.21.1\"], \"date_published\": \"" + date + "\"}";
    }

    @Test
    void aNewerVersionIsLoggedToldToAdminsAtJoinAndItsChangelogShownInTheAdminMenu() throws Exception {
        versions(entry("1.1.0", "paper", "## What's new\\nReports can be filtered.\\nFixed the mute timer.", "2025-05-14T18:30:00Z"),
                entry("1.2.0-folia", "folia", "Folia only.", "2025-06-20T09:00:00Z"));
        config("update-checker: true\nlanguage: en\n");
        start("--versions");
        awaitLine("1.1.0");
        assertSees(server.output(), "A new version is available: 1.1.0");
        assertSees(run("join Admin op"), "[Admin]", "1.1.0");
        List<String> out = run("Admin /adminmenu", "click Admin 4 shift_left");
        // The markdown heading loses its hashes, and each following line is shown as a bullet.
        assertSees(out, "4: ", "Update notes | What's new | • Reports can be filtered. | • Fixed the mute timer.");
        // The folia entry is never mentioned, although it was published later.
        assertNotSees(server.output(), "1.2.0-folia");
    }

    @Test
    void theRunningVersionIsNotAnnouncedAndADisabledCheckAsksNothing() throws Exception {
        versions(entry("1.0.0", "paper", "First release.", "2025-03-02T10:00:00Z"));
        config("update-checker: true\nlanguage: en\n");
        start("--versions");
        run("join Admin op");
        // The changelog in the menu shows the answer has arrived; a later join must still hear nothing.
        for (int i = 0; i < 100 && run("Admin /adminmenu", "click Admin 4 shift_left").stream()
                .noneMatch(l -> l.contains("First release.")); i++) Thread.sleep(50);
        assertNotSees(run("quit Admin", "join Admin op"), "new version");
        stop();

        versions(entry("1.1.0", "paper", "Newer.", "2025-05-14T18:30:00Z"));
        config("update-checker: false\nlanguage: en\n");
        start("--versions");
        // Half a second gives a check, if one were made, time to answer before the test asserts
        // silence.
        Thread.sleep(500);
        assertNotSees(run("join Admin op", "Admin /adminmenu", "click Admin 4 shift_left"), "Newer.");
        assertNotSees(server.output(), "1.1.0");
    }
}
