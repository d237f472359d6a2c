/*
 * Builds the 54-slot admin panel and routes its clicks to config changes, chat prompts or other
 * menus. The constructor creates the inventory, draws it and opens it. draw() lays the themed ring
 * with fillRing() first. It then places the icons, some inside the ring and slots 4 and 49 over
 * ring panes. Toggles, language switch and reload finish by constructing a fresh AdminMenu, which
 * redraws from config and reopens. The info head instead redraws this same inventory in place. So
 * showUpdateLog survives that redraw but resets whenever a new instance is built.
 */
package dev.talrivex.gui;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.config.PluginConfig;
import dev.talrivex.theme.Themes;
import dev.talrivex.util.Items;
import dev.talrivex.util.Msg;
import dev.talrivex.util.UpdateChecker;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

/** Admin menu: language, theme, tag, toggles, utilities. */
public final class AdminMenu extends BaseMenu {

    /** Whether the update changelog is expanded inside the info lore (flipped by shift+LMB). */
    private boolean showUpdateLog = false;

    public AdminMenu(TalriVexPlugin plugin, Player viewer) {
        super(plugin, viewer);
        create(54, plugin.msg().comp("gui.admin-title"));
        draw();
        open();
    }

    /** Display string for a theme: its localized name in a gradient of its two colors. */
    private String themeLabel(String id) {
        // The label name comes from the resolved theme's id rather than the id passed in, so an id
        // that resolves to another theme shows that theme's name and colors.
        Themes.Theme t = Themes.resolve(id, plugin.cfg());
        String name = plugin.msg().raw("themes." + t.id());
        return "<gradient:" + t.c1() + ":" + t.c2() + "><bold>" + name + "</bold></gradient>";
    }

    /** The configured menu tag rendered with the active theme's palette. */
    private String tagGradient() {
        Themes.Theme t = Themes.resolve(plugin.cfg().getTheme(), plugin.cfg());
        return "<gradient:" + t.c1() + ":" + t.c2() + "><bold>" + plugin.cfg().getTag() + "</bold></gradient>";
    }

    /** Changelog from the update checker, or an empty string when there is no checker. */
    private String updateLog() {
        UpdateChecker uc = plugin.updateChecker();
        // Returning an empty string lets draw() treat a missing checker like an empty changelog
        // and fall back to the recent-changes lore.
        return uc == null ? "" : uc.getChangelog();
    }

    private void draw() {
        fillRing();
        Msg msg = plugin.msg();
        PluginConfig cfg = plugin.cfg();
        Themes.Theme theme = Themes.resolve(cfg.getTheme(), cfg);

        // info head — themed with the active palette; the update log expands on shift+LMB
        List<Component> infoLore = new ArrayList<>(msg.compList("gui.admin-info-lore",
                "version", plugin.getDescription().getVersion(), "lang", cfg.getLanguage(),
                "theme", themeLabel(cfg.getTheme()), "tag", tagGradient()));
        String changelog = updateLog();
        // When expanded, a blank spacer and a header go below the standard info lore, then either
        // the changelog lines or the recent-changes lore.
        if (showUpdateLog) {
            infoLore.add(Component.empty());
            infoLore.add(msg.comp("gui.admin-update-header"));
            if (changelog.isEmpty()) {
                // no changelog available — show the recent-changes lore instead
                infoLore.addAll(msg.compList("gui.admin-update-recent"));
            } else {
                // Lines are split on LF or CRLF and blank ones are dropped. A line starting with
                // "## " becomes a bold heading without that prefix, and any other line becomes a
                // bullet. For example, "## Changes\n\nFixed X" gives heading "Changes" and bullet
                // "• Fixed X".
                for (String l : changelog.split("\\r?\\n")) {
                    if (l.isBlank()) continue;
                    infoLore.add(msg.compText(l.startsWith("## ") ? "<{c1}><bold>{t}</bold></{c1}>" : "<white>• {t}</white>",
                            "t", l.startsWith("## ") ? l.substring(3) : l));
                }
            }
        }
        set(4, Items.icon(Material.NETHER_STAR, msg.comp("gui.admin-info-name", "tag", tagGradient()), infoLore));

        // Both toggles use the shared enabled/disabled message keys, whose raw text fills the
        // state placeholder of the one lore template used by slots 22 and 23.
        String stateKey = cfg.broadcastReports() ? "common.enabled" : "common.disabled";
        String soundsKey = cfg.sounds() ? "common.enabled" : "common.disabled";

        set(19, Items.icon(Material.WRITABLE_BOOK, msg.comp("gui.admin-lang"),
                msg.compList("gui.admin-lang-lore", "lang", cfg.getLanguage())));
        set(20, Items.icon(theme.dye(), msg.comp("gui.admin-theme"),
                msg.compList("gui.admin-theme-lore", "theme", themeLabel(cfg.getTheme()))));
        set(21, Items.icon(Material.NAME_TAG, msg.comp("gui.admin-tag"),
                msg.compList("gui.admin-tag-lore", "tag", tagGradient())));
        set(22, Items.icon(Material.REPEATER, msg.comp("gui.admin-broadcast"),
                msg.compList("gui.admin-state-lore", "state", msg.raw(stateKey))));
        set(23, Items.icon(Material.NOTE_BLOCK, msg.comp("gui.admin-sounds"),
                msg.compList("gui.admin-state-lore", "state", msg.raw(soundsKey))));
        set(24, Items.icon(Material.COMPASS, msg.comp("gui.admin-check"),
                msg.compList("gui.admin-check-lore")));
        set(25, Items.icon(Material.SUNFLOWER, msg.comp("gui.admin-reload"),
                msg.compList("gui.admin-reload-lore")));
        set(28, Items.icon(Material.BOOK, msg.comp("gui.admin-stats"),
                msg.compList("gui.admin-stats-lore")));
        set(29, Items.icon(Material.ENDER_PEARL, msg.comp("gui.admin-promotion"),
                msg.compList("gui.admin-promotion-lore")));
        set(30, Items.icon(Material.LEVER, msg.comp("gui.admin-automod"),
                msg.compList("gui.admin-automod-lore")));
        set(49, Items.icon(Material.BARRIER, msg.comp("gui.admin-close"), null));
    }

    @Override
    public void click(int slot, ClickType type) {
        Msg msg = plugin.msg();
        switch (slot) {
            case 4 -> {
                // Only shift plus left click toggles the changelog; a plain click on the head does
                // nothing.
                if (type.isShiftClick() && type.isLeftClick()) {
                    showUpdateLog = !showUpdateLog;
                    draw(); // expand/collapse the update changelog inside the lore
                }
            }
            case 19 -> {
                // Any language code starting with "ru" switches to "en"; every other code, e.g.
                // "en" or "de", switches to "ru", so repeated clicks alternate between the two.
                boolean toEn = plugin.cfg().getLanguage().startsWith("ru");
                plugin.cfg().setLanguage(toEn ? "en" : "ru");
                // Messages are reloaded after the config change and before the confirmation and
                // the rebuilt menu, so both are resolved after the switch.
                msg.reload();
                msg.send(viewer, "admin.lang-switched");
                new AdminMenu(plugin, viewer);
            }
            case 20 -> new ColorMenu(plugin, viewer);
            case 21 -> {
                // Registers the viewer for the tag chat prompt, closes the menu so they can type,
                // and shows the current tag in the theme gradient.
                plugin.tagPrompts().add(viewer.getUniqueId());
                close();
                msg.send(viewer, "admin.tag-prompt", "value", tagGradient());
            }
            case 22 -> {
                plugin.cfg().setBroadcastReports(!plugin.cfg().broadcastReports());
                msg.send(viewer, "admin.toggled");
                new AdminMenu(plugin, viewer);
            }
            case 23 -> {
                plugin.cfg().setSounds(!plugin.cfg().sounds());
                msg.send(viewer, "admin.toggled");
                new AdminMenu(plugin, viewer);
            }
            case 24 -> new CheckMenu(plugin, viewer);
            case 25 -> {
                // The menu is rebuilt only after the reload, so the new instance is drawn from
                // whatever state the reload leaves.
                plugin.reloadAll();
                msg.send(viewer, "admin.reload-done");
                new AdminMenu(plugin, viewer);
            }
            case 28 -> new StatsMenu(plugin, viewer);
            case 29 -> new PromotionMenu(plugin, viewer);
            case 30 -> new AutoModMenu(plugin, viewer);
            case 49 -> close();
            default -> {}
        }
    }
}
