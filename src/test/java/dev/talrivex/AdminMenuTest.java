/*
 * Drives the admin menu through a simulated server. Each test starts the harness, runs scripted
 * lines (joins, commands, slot clicks and chat) and checks the output and the saved config.yml.
 * They cover the tag, language, theme, toggle and check-setting buttons, a click on filler, and a
 * console reload of a hand-edited config.
 */
package dev.talrivex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class AdminMenuTest extends ServerHarness {

    @Test
    void tagTypedAfterTheTagButtonIsSavedAndNotBroadcast() throws Exception {
        start();
        // Chat typed after clicking slot 21 becomes the new tag. It must be confirmed to Admin and
        // must not appear as a normal chat line.
        List<String> out = run("join Admin op", "join Bob", "Admin /adminmenu", "click Admin 21", "Admin NewTag");
        assertSees(out, "[Admin]", "Tag set: NewTag");
        assertNotSees(out, "<Admin> NewTag");
        assertFileHas("config.yml", "tag: NewTag");
    }

    @Test
    void clickOnFillerMovesAndChangesNothing() throws Exception {
        start();
        run("join Admin op", "Admin /adminmenu");
        // Slot 0 is frame filler, so clicking it must produce no output at all.
        assertEquals(List.of(), run("click Admin 0"));
    }

    @Test
    void languageButtonSwitchesToRussianAndBack() throws Exception {
        start();
        assertSees(run("join Admin op", "Admin /adminmenu", "click Admin 19"), "(menu) SpaceHub Админ");
        assertFileHas("config.yml", "language: ru");
        assertSees(run("click Admin 19"), "(menu) SpaceHub Admin");
        assertFileHas("config.yml", "language: en");
    }

    @Test
    void themePickGlowsAndCustomColoursAreAskedUntilValid() throws Exception {
        start();
        assertSees(run("join Admin op", "Admin /adminmenu", "click Admin 20", "click Admin 12"), "12: Green (glowing)");
        assertFileHas("config.yml", "theme: green");
        // Shift-left on slot 23 asks for custom colours. The first reply is rejected with a new
        // prompt, and the second is stored lowercased.
        List<String> out = run("click Admin 23 shift_left", "Admin nope", "Admin #FF0000 00ff00");
        assertSees(out, "] Type two hex colours");
        assertSees(out, "Custom colours set: #ff0000 → #00ff00");
        assertFileHas("config.yml", "theme: custom", "theme-custom-c1: '#ff0000'", "theme-custom-c2: '#00ff00'");
    }

    @Test
    void toggleButtonsFlipTheirSettingAndLore() throws Exception {
        start();
        run("join Admin op", "Admin /adminmenu");
        assertSees(run("click Admin 22"), "22: Report broadcast | State: disabled");
        assertSees(run("click Admin 23"), "23: Sounds | State: disabled");
        assertFileHas("config.yml", "broadcast-reports: false", "sounds: false");
    }

    @Test
    void checkSettingsPromptsStoreQuitBanAndAppealLink() throws Exception {
        start();
        run("join Admin op", "Admin /adminmenu", "click Admin 24", "click Admin 22", "Admin off");
        // The trailing newline makes the match exact, so a longer number starting with 0 would not
        // pass.
        assertFileHas("config.yml", "check-quit-ban-millis: 0\n");
        // An invalid duration keeps the prompt open, so the 7d that follows is still accepted:
        // seven days is 604 800 000 ms.
        assertSees(run("Admin /adminmenu", "click Admin 24", "click Admin 22", "Admin soon", "Admin 7d"), "Invalid duration");
        assertFileHas("config.yml", "check-quit-ban-millis: 604800000");
        run("Admin /adminmenu", "click Admin 24", "click Admin 24", "Admin https://appeal.example");
        assertFileHas("config.yml", "appeal-link: https://appeal.example");
    }

    @Test
    void consoleReloadAppliesAHandEditedConfig() throws Exception {
        start();
        run("join Admin op");
        // The file is rewritten while the server runs; only the reload makes the new tag appear in
        // the menu title.
        config("language: en\nupdate-checker: false\ntag: Edited\n");
        assertSees(run("/adminmenu reload"), "[CONSOLE]", "reloaded");
        assertSees(run("Admin /adminmenu"), "(menu) Edited Admin");
    }
}
