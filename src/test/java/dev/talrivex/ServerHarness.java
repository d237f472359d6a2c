package dev.talrivex;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs TalriVex on the stand-in server in a fresh folder; tests type console lines as a user would. */
abstract class ServerHarness {

    @TempDir
    Path dir;
    StandInServer server;

    /** English texts and no update check unless a test writes its own config.yml first. */
    void start(String... options) throws Exception {
        Path config = data("config.yml");
        if (!Files.exists(config)) config("language: en\nupdate-checker: false\n");
        boolean luckPerms = List.of(options).contains("--luckperms");
        int proxy = List.of(options).indexOf("--proxy-server");
        Path versions = List.of(options).contains("--versions") ? dir.resolve("versions.json") : null;
        server = StandInServer.start(new StandInServer.Options(dir.toFile(), null,
                proxy < 0 ? null : options[proxy + 1], luckPerms, versions), null);
    }

    void config(String yaml) throws IOException {
        Files.createDirectories(data(""));
        Files.writeString(data("config.yml"), yaml);
    }

    Path data(String file) {
        return dir.resolve("plugins/TalriVex").resolve(file);
    }

    /** Runs the lines in order; returns all that was printed meanwhile. */
    List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(server.run(line));
        return out;
    }

    /** Waits (up to 5 s) until a printed line contains the text: the update check answers on its own thread. */
    void awaitLine(String part) throws InterruptedException {
        for (int i = 0; i < 100 && server.output().stream().noneMatch(l -> l.contains(part)); i++) {
            Thread.sleep(50);
        }
    }

    void restart() throws Exception {
        stop();
        start();
    }

    @AfterEach
    void stop() {
        if (server == null) return;
        server.stop();
        List<String> printed = server.output();
        server = null;
        if (printed.stream().anyMatch(l -> l.startsWith("[SEVERE]"))) fail("an error was logged:\n" + String.join("\n", printed));
        // A text shows every placeholder filled in.
        printed.stream().filter(l -> l.matches(".*\\{[a-z][a-z_-]*}.*")).findFirst()
                .ifPresent(l -> fail("unreplaced placeholder: " + l));
    }

    /** Asserts that some printed line contains every one of the parts. */
    static void assertSees(List<String> out, String... parts) {
        assertTrue(out.stream().anyMatch(l -> List.of(parts).stream().allMatch(l::contains)),
                () -> "no line with " + List.of(parts) + " in:\n" + String.join("\n", out));
    }

    /** Asserts that the data file holds every one of the parts. */
    void assertFileHas(String file, String... parts) throws IOException {
        String text = Files.readString(data(file));
        for (String p : parts) assertTrue(text.contains(p), () -> "no " + p + " in " + file + ":\n" + text);
    }

    static void assertNotSees(List<String> out, String part) {
        assertTrue(out.stream().noneMatch(l -> l.contains(part)), () -> "unexpected " + part + " in:\n" + String.join("\n", out));
    }
}
