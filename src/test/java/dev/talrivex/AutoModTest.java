/*
 * Tests the auto-moderation word list edited from the admin menu. A matched word alerts Admin and
 * the notify holder, who also gets Mute and Ban actions, while the line still reaches chat and the
 * writer sees no alert. Turning the feature off, or clicking a listed word, ends the alerts.
 */
package dev.talrivex;

import java.util.List;

import org.junit.jupiter.api.Test;

class AutoModTest extends ServerHarness {

    @Test
    void wordAddedInTheMenuAlertsStaffWhileTheLineReachesChat() throws Exception {
        start();
        run("join Admin op", "join Staff sms.automod.notify", "join Bob", "Admin /adminmenu", "click Admin 30", "click Admin 25", "Admin Bad");
        // The word typed as Bad is stored lowercased.
        assertFileHas("config.yml", "words:\n  - bad\n");
        List<String> out = run("Bob that is bad!");
        assertSees(out, "[Admin]", "AutoMod: Bob used the word bad");
        assertSees(out, "[Staff]", "AutoMod: Bob used the word bad: that is bad!");
        assertSees(out, "[Staff]", "Mute", "Ban");
        assertNotSees(out, "[Bob] [SpaceHub] AutoMod");
        assertSees(out, "[Staff] <Bob> that is bad!");
        // "bad" inside "badge" must not trigger an alert, so only whole words match.
        out = run("Bob nice badge");
        assertSees(out, "[Staff] <Bob> nice badge");
        assertNotSees(out, "AutoMod");
    }

    @Test
    void toggleOffSilencesAlertsAndClickingAWordRemovesIt() throws Exception {
        config("language: en\nupdate-checker: false\nauto-moderation:\n  words: [bad]\n");
        start();
        assertSees(run("join Admin op", "join Bob", "Admin /adminmenu", "click Admin 30", "click Admin 4"), "4: AutoMod | State: disabled");
        assertNotSees(run("Bob so bad"), "AutoMod");
        assertSees(run("click Admin 10"), "Word bad removed");
        assertFileHas("config.yml", "words: []");
    }
}
