/*
 * Checks tab completion for each command: player names by prefix regardless of case, durations
 * that start with the typed digit, the configured promotion chain plus remove, and the /check
 * subcommands.
 */
package dev.talrivex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class TabCompleteTest extends ServerHarness {

    @Test
    void executorsCompleteNamesDurationsKeywordsAndTheChain() throws Exception {
        config("language: en\nupdate-checker: false\npromotion-chain: [helper]\n");
        start();
        run("join Adm op", "join Bob", "join Bea");
        assertSees(run("tab Adm /ban b"), "[Adm] (tab) Bob, Bea");
        assertSees(run("tab Adm /mute Bob 1"), "[Adm] (tab) 1h, 12h, 1d");
        assertSees(run("tab Adm /promotion Bob "), "[Adm] (tab) helper, remove");
        // Bob holds no node, so completing /promotion gives him an empty suggestion list.
        assertEquals(List.of("[Bob] (tab) "), run("tab Bob /promotion "));
        assertSees(run("tab Adm /check s"), "[Adm] (tab) stop, setloc");
    }
}
