/*
 * Drives the promotion features using groups created by console lines. The chain editor in the
 * admin menu writes promotion-chain and the per-role command lists to config.yml. /promotion
 * grants a role and lists the newly gained commands, to an online target at once or to an offline
 * one at the next join. It can also undo the promotion. The checks read both printed lines and
 * saved YAML.
 */
package dev.talrivex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class PromotionTest extends ServerHarness {

    @Test
    void chainMenuAddsRolesAndEditsTheirCommands() throws Exception {
        start("--luckperms");
        // The group's sms.* nodes decide which commands the role lists. Clicks 29 then 17 open the
        // chain editor and ask for a role name in chat, and the typed Moderator is stored
        // lowercase.
        run("lp group moderator prefix=[Mod] sms.mute sms.ban sms.kick", "join Admin op",
                "Admin /adminmenu", "click Admin 29", "click Admin 17", "Admin Moderator");
        assertFileHas("config.yml", "promotion-chain:\n- moderator\n");
        assertFileHas("config.yml", "moderator:\n  - mute\n  - ban\n  - kick\n");
        // Each admin's command goes to the role that admin picked.
        run("Admin /adminmenu", "click Admin 29", "click Admin 17", "Admin helper", "join Root op",
                "Admin /adminmenu", "click Admin 29", "click Admin 10", "click Admin 17",
                "Root /adminmenu", "click Root 29", "click Root 11", "click Root 17", "Admin warn", "Root note");
        // Each admin picked a different role, at slot 10 or 11, before typing, so warn lands under
        // moderator and note under helper rather than both under one role.
        assertFileHas("config.yml", "  - kick\n  - warn\n", "  - staffchat\n  - note\n");
        List<String> out = run("Admin /adminmenu", "click Admin 29", "click Admin 10", "click Admin 10 shift_left");
        assertSees(out, "Command /mute removed");
        assertSees(run("click Admin 26", "click Admin 49"), "10: moderator", "- /ban | - /kick | - /warn | - /mute |");
        assertSees(run("click Admin 10 shift_left"), "Role moderator removed");
        assertFileHas("config.yml", "promotion-chain:\n- helper\n");
    }

    @Test
    void promotionTellsTheTargetNowOrAtNextJoinAndRemoveRestoresTheRank() throws Exception {
        config("language: en\nupdate-checker: false\npromotion-chain: [moderator, admin]\n");
        start("--luckperms");
        List<String> out = run("lp group moderator prefix=[Mod] sms.mute sms.ban sms.kick", "lp group admin sms.mute sms.unban",
                "join Admin op", "join Bob",
                "join Carl", "quit Carl", "Admin /promotion Bob moderator", "Admin /promotion Carl moderator");
        assertSees(out, "[Bob]", "promoted to moderator");
        for (String cmd : List.of("/mute", "/ban", "/kick")) assertSees(out, "[Bob] - " + cmd);
        assertNotSees(out, "[Carl]");
        out = run("join Carl");
        assertSees(out, "[Carl]", "promoted to moderator");
        assertSees(out, "[Carl] - /kick");
        assertSees(run("Admin /promotion Bob remove"), "[Bob]", "role was removed");
        run("Admin /promotion Bob moderator");
        String saved = Files.readString(data("promotions.yml"));
        // Bob's rank saved by the new promotion is the one remove gave back.
        assertEquals(2, saved.split("primary: default").length - 1, saved);
        assertFalse(saved.contains("moderator"), saved);
        // Only the commands the player did not hold yet are new.
        out = run("Admin /promotion Bob admin");
        assertSees(out, "[Bob] - /unban");
        assertNotSees(out, "[Bob] - /mute");
    }

    @Test
    void promotionWithoutLuckPermsSaysItIsMissing() throws Exception {
        config("language: en\nupdate-checker: false\npromotion-chain: [moderator]\n");
        start();
        assertSees(run("join Admin op", "join Bob", "Admin /promotion Bob moderator"), "[Admin]", "LuckPerms is not installed");
    }
}
