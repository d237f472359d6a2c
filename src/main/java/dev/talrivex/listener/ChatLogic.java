/*
 * Decides, for each chat message, whether a plugin feature consumes it, trying the checks in a
 * fixed order: one-shot setting prompts (theme colours, report reason, appeal link, quit-ban time
 * and reason, tag, promotion role, command and message, auto-mod word and message), then the
 * staff-chat toggle, then check sessions as accused and as moderator, then an active mute. A
 * prompt is a per-player set entry that is removed by the first message and re-added only when the
 * input is invalid. Only the auto-mod pass and the final fall-through return false, so the message
 * reaches normal chat. A banned-word hit still lets the message through, but it alerts staff.
 */
package dev.talrivex.listener;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.check.CheckManager;
import dev.talrivex.command.LuckPermsApi;
import dev.talrivex.command.ModCommands;
import dev.talrivex.data.Punishment;
import dev.talrivex.theme.Themes;
import dev.talrivex.util.Msg;
import dev.talrivex.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Логика обработки сообщений в чате: ввод кастомных цветов, чат админов, чат
 * проверяемого, блокировка муты, авто-модерация. Возвращает {@code true}, если
 * сообщение перехвачено и не должно попасть в обычный чат.
 */
public final class ChatLogic {

    private final TalriVexPlugin plugin;

    public ChatLogic(TalriVexPlugin plugin) {
        this.plugin = plugin;
    }

    /** Возвращает true если сообщение перехвачено. */
    public boolean handle(Player player, String raw) {
        Msg msg = plugin.msg();
        // A null message becomes "", so every branch below sees an empty string and can use
        // isEmpty instead of a null check.
        String text = raw == null ? "" : raw.trim();

        // remove returns true only if the player was waiting on this prompt, and it clears the
        // prompt at once. Cancel words and valid input both end it; only invalid input adds it
        // back. If a player is in several prompt sets, only the first branch in this order takes
        // the message.
        if (plugin.themePrompts().remove(player.getUniqueId())) {
            String lower = text.toLowerCase();
            if (lower.equals("отмена") || lower.equals("cancel")) {
                msg.send(player, "admin.tag-cancelled");
                return true;
            }
            // Finds six-digit hex groups anywhere in the text, with or without '#'. For "ff0000
            // and #00FF00", the two find calls yield "#ff0000" and "#00ff00".
            Matcher m = Pattern.compile("#?[0-9a-fA-F]{6}").matcher(text);
            String c1 = m.find() ? normalize(m.group()) : null;
            // The second find continues after the first match, so the order of these two calls
            // matters. A third colour, if present, is ignored.
            String c2 = m.find() ? normalize(m.group()) : null;
            // With fewer than two colours the prompt is re-armed, so the player can try again
            // without reopening the menu.
            if (c1 == null || c2 == null) {
                plugin.themePrompts().add(player.getUniqueId());
                msg.send(player, "admin.theme-invalid");
                return true;
            }
            plugin.cfg().setThemeCustomColors(c1, c2);
            msg.send(player, "admin.theme-custom-set",
                    "value", gradient(c1, c2));
            return true;
        }

        if (plugin.reportReasonPrompts().remove(player.getUniqueId())) {
            String lower = text.toLowerCase();
            if (lower.equals("отмена") || lower.equals("cancel")) {
                msg.send(player, "report.custom-cancelled");
                return true;
            }
            // A reason must be 1 to 100 characters after the trim. Longer or empty input keeps the
            // prompt open.
            if (text.isEmpty() || text.length() > 100) {
                plugin.reportReasonPrompts().add(player.getUniqueId());
                msg.send(player, "report.custom-invalid");
                return true;
            }
            // The report target is kept per player, and null is answered as a cancel. The target
            // must be online under that exact name.
            String targetName = plugin.reportPromptTarget(player.getUniqueId());
            if (targetName == null) {
                msg.send(player, "report.custom-cancelled");
                return true;
            }
            Player target = Bukkit.getPlayerExact(targetName);
            // An offline target ends the prompt without re-arming it, so the report has to be
            // started again.
            if (target == null) {
                msg.send(player, "common.not-found", "player", targetName);
                return true;
            }
            plugin.reportCommand().submitReport(player, target, text);
            return true;
        }

        if (plugin.appealPrompts().remove(player.getUniqueId())) {
            String lower = text.toLowerCase();
            if (lower.equals("отмена") || lower.equals("cancel")) {
                msg.send(player, "admin.appeal-cancelled");
                return true;
            }
            // The clear words store an empty link, which is a separate outcome from cancelling,
            // where nothing changes.
            if (lower.equals("удалить") || lower.equals("clear") || lower.equals("off")) {
                plugin.cfg().setAppealLink("");
                msg.send(player, "admin.appeal-cleared");
                return true;
            }
            // The link must be 1 to 100 characters with no spaces. Its content is not checked any
            // further.
            if (text.isEmpty() || text.length() > 100 || text.contains(" ")) {
                plugin.appealPrompts().add(player.getUniqueId());
                msg.send(player, "admin.appeal-invalid");
                return true;
            }
            plugin.cfg().setAppealLink(text);
            msg.send(player, "admin.appeal-set", "link", text);
            return true;
        }

        if (plugin.banQuitPrompts().remove(player.getUniqueId())) {
            String lower = text.toLowerCase();
            if (lower.equals("отмена") || lower.equals("cancel")) {
                msg.send(player, "admin.tag-cancelled");
                return true;
            }
            // Off words map to 0, which disables the setting. Accepted values are 0, -1 or any
            // positive duration. Every other result from parseDuration, including INVALID,
            // re-opens the prompt.
            long value = (lower.equals("off") || lower.equals("выкл") || lower.equals("выключить"))
                    ? 0L : TimeUtil.parseDuration(text);
            boolean valid = value == 0L || value == TimeUtil.PERMANENT
                    || (value != TimeUtil.INVALID && value > 0L);
            if (!valid) {
                plugin.banQuitPrompts().add(player.getUniqueId());
                msg.send(player, "admin.duration-invalid");
                return true;
            }
            plugin.cfg().setCheckQuitBanMillis(value);
            // 0 is shown as the localized "disabled" text. Any other accepted value is rendered by
            // TimeUtil.describe.
            String shown = value == 0L
                    ? "<red>" + msg.raw("common.disabled") + "</red>"
                    : "<white>" + TimeUtil.describe(value, msg) + "</white>";
            msg.send(player, "admin.banquit-set", "value", shown);
            return true;
        }

        if (plugin.banQuitReasonPrompts().remove(player.getUniqueId())) {
            String lower = text.toLowerCase();
            if (lower.equals("отмена") || lower.equals("cancel")) {
                msg.send(player, "admin.tag-cancelled");
                return true;
            }
            if (lower.equals("удалить") || lower.equals("clear") || lower.equals("off")
                    || lower.equals("выкл") || lower.equals("выключить")) {
                plugin.cfg().setCheckQuitBanReason("");
                msg.send(player, "admin.banquit-reason-cleared");
                return true;
            }
            if (text.isEmpty() || text.length() > 100) {
                plugin.banQuitReasonPrompts().add(player.getUniqueId());
                msg.send(player, "admin.banquit-reason-invalid");
                return true;
            }
            plugin.cfg().setCheckQuitBanReason(text);
            msg.send(player, "admin.banquit-reason-set", "reason", text);
            return true;
        }

        if (plugin.tagPrompts().remove(player.getUniqueId())) {
            String lower = text.toLowerCase();
            if (lower.equals("отмена") || lower.equals("cancel")) {
                msg.send(player, "admin.tag-cancelled");
                return true;
            }
            // A tag may be 1 to 24 characters. The limit counts chars of the trimmed text, with
            // the markup added afterwards not included.
            if (text.isEmpty() || text.length() > 24) {
                plugin.tagPrompts().add(player.getUniqueId());
                msg.send(player, "admin.tag-invalid");
                return true;
            }
            plugin.cfg().setTag(text);
            // The preview is drawn in the gradient of the current theme, resolved from config
            // after the new tag is stored.
            Themes.Theme t = Themes.resolve(plugin.cfg().getTheme(), plugin.cfg());
            msg.send(player, "admin.tag-set",
                    "value", "<gradient:" + t.c1() + ":" + t.c2() + "><bold>" + text + "</bold></gradient>");
            return true;
        }

        if (plugin.promotionRolePrompts().remove(player.getUniqueId())) {
            String lower = text.toLowerCase();
            if (lower.equals("отмена") || lower.equals("cancel")) {
                msg.send(player, "admin.tag-cancelled");
                return true;
            }
            // The role name is lower-cased and spaces become underscores, so "Senior Mod" becomes
            // "senior_mod". The 24-char limit applies to the normalized name.
            String role = text.trim().toLowerCase().replace(" ", "_");
            if (role.isEmpty() || role.length() > 24) {
                plugin.promotionRolePrompts().add(player.getUniqueId());
                msg.send(player, "promo.role-invalid");
                return true;
            }

            List<String> chain = new ArrayList<>(plugin.cfg().getPromotionChain());
            // The duplicate check ignores case. A duplicate ends the prompt without re-arming it.
            if (chain.stream().anyMatch(g -> g.equalsIgnoreCase(role))) {
                msg.send(player, "promo.role-exists", "role", role);
                return true;
            }
            // The new role is appended, so it becomes the top rung of the promotion chain, and the
            // previous last entry is the role below it.
            chain.add(role);
            plugin.cfg().setPromotionChain(chain);

            List<String> newOnes;
            // A lone role gets all of its commands. Otherwise only the commands the new role gains
            // over the role below it are taken, and an empty difference falls back to the full
            // list.
            if (chain.size() == 1) {
                newOnes = ModCommands.commandsForRole(role);
            } else {
                String lowerRole = chain.get(chain.size() - 2);
                newOnes = ModCommands.newCommands(lowerRole, role);
            }
            if (newOnes.isEmpty()) {
                newOnes = ModCommands.commandsForRole(role);
            }
            // If LuckPerms is present and the group's permission nodes map to any command names,
            // those names replace the list built above.
            if (LuckPermsApi.isPresent()) {
                Set<String> roleNodes = ModCommands
                        .commandNamesFromNodes(LuckPermsApi.getGroupPermissionNodes(role));
                if (!roleNodes.isEmpty()) {
                    newOnes = new ArrayList<>(roleNodes);
                }
            }

            // Commands are stored only when there are some. An empty list leaves the role's
            // command config untouched and shows the "none" text.
            if (!newOnes.isEmpty()) {
                plugin.cfg().setPromotionCommands(role, newOnes);
            }

            String shown = newOnes.isEmpty()
                    ? "<gray>" + msg.raw("promo.none") + "</gray>"
                    : String.join(", ", newOnes);
            msg.send(player, "promo.role-added", "role", role, "new", shown);
            msg.success(player);
            return true;
        }

        if (plugin.promotionCmdPrompts().remove(player.getUniqueId())) {
            String lower = text.toLowerCase();
            if (lower.equals("отмена") || lower.equals("cancel")) {
                msg.send(player, "admin.tag-cancelled");
                return true;
            }
            // The role is read by the player's id. Null means the role was lost, and the prompt
            // ends.
            String role = plugin.promotionCmdPromptRole(player.getUniqueId());
            if (role == null) {
                msg.send(player, "promo.cmd-role-lost");
                return true;
            }
            String cmd = text.trim().toLowerCase().replace(" ", "_");
            if (cmd.isEmpty() || cmd.length() > 24) {
                // The role and the prompt flag are restored together, so the retry reads the same
                // role.
                plugin.setPromotionCmdPromptRole(player.getUniqueId(), role);
                plugin.promotionCmdPrompts().add(player.getUniqueId());
                msg.send(player, "promo.cmd-invalid");
                return true;
            }
            List<String> commands = new ArrayList<>(plugin.cfg().getPromotionCommands(role));
            // The name is already lower-cased, so this exact contains check catches duplicates
            // that differ only in case.
            if (commands.contains(cmd)) {
                msg.send(player, "promo.cmd-exists", "command", cmd);
                return true;
            }
            commands.add(cmd);
            plugin.cfg().setPromotionCommands(role, commands);
            msg.send(player, "promo.cmd-added", "role", role, "command", cmd);
            msg.success(player);
            return true;
        }

        if (plugin.promotionMessagePrompts().remove(player.getUniqueId())) {
            String lower = text.toLowerCase();
            if (lower.equals("отмена") || lower.equals("cancel")) {
                msg.send(player, "admin.tag-cancelled");
                return true;
            }
            if (lower.equals("удалить") || lower.equals("clear") || lower.equals("off")
                    || lower.equals("выкл") || lower.equals("выключить")) {
                plugin.cfg().setPromotionCustomMessage("");
                msg.send(player, "promo.message-cleared");
                msg.success(player);
                return true;
            }
            // The limit of 1 to 200 characters is checked before the \n replacement, so it counts
            // the typed text.
            if (text.isEmpty() || text.length() > 200) {
                plugin.promotionMessagePrompts().add(player.getUniqueId());
                msg.send(player, "promo.message-invalid");
                return true;
            }
            // A literal backslash-n typed in chat becomes a real line break. For example,
            // "Hi\nall" is stored as two lines.
            String value = text.replace("\\n", "\n");
            plugin.cfg().setPromotionCustomMessage(value);
            msg.send(player, "promo.message-set", "value", value);
            msg.success(player);
            return true;
        }

        if (plugin.autoModWordPrompts().remove(player.getUniqueId())) {
            String lower = text.toLowerCase();
            if (lower.equals("отмена") || lower.equals("cancel")) {
                msg.send(player, "admin.tag-cancelled");
                return true;
            }
            String word = text.trim().toLowerCase();
            if (word.isEmpty() || word.length() > 32) {
                plugin.autoModWordPrompts().add(player.getUniqueId());
                msg.send(player, "automod.word-invalid");
                return true;
            }
            List<String> words = new ArrayList<>(plugin.cfg().getAutoModWords());
            // Stored words are compared exactly, and the new word is already lower-cased, so "Bad"
            // and "bad" count as one.
            if (words.contains(word)) {
                msg.send(player, "automod.word-exists", "word", word);
                return true;
            }
            words.add(word);
            plugin.cfg().setAutoModWords(words);
            msg.send(player, "automod.word-added", "word", word);
            msg.success(player);
            return true;
        }

        if (plugin.autoModMessagePrompts().remove(player.getUniqueId())) {
            String lower = text.toLowerCase();
            if (lower.equals("отмена") || lower.equals("cancel")) {
                msg.send(player, "admin.tag-cancelled");
                return true;
            }
            if (lower.equals("удалить") || lower.equals("clear") || lower.equals("off")
                    || lower.equals("выкл") || lower.equals("выключить")) {
                plugin.cfg().setAutoModNotifyMessage("");
                msg.send(player, "automod.message-cleared");
                msg.success(player);
                return true;
            }
            if (text.isEmpty() || text.length() > 200) {
                plugin.autoModMessagePrompts().add(player.getUniqueId());
                msg.send(player, "promo.message-invalid");
                return true;
            }
            String value = text.replace("\\n", "\n");
            plugin.cfg().setAutoModNotifyMessage(value);
            msg.send(player, "automod.message-set", "value", value);
            msg.success(player);
            return true;
        }

        // While staff chat is toggled on, every message is swallowed. Non-empty ones are formatted
        // with a theme-coloured label and passed to staffTo with the key sms.staffchat.
        if (plugin.staffChatToggled().contains(player.getUniqueId())) {
            if (!text.isEmpty()) {
                Component line = msg.comp("staffchat.format",
                        "label", staffLabel(), "player", player.getName(), "message", text);
                msg.staffTo(line, "sms.staffchat");
            }
            return true;
        }

        // Accused status is checked before moderator status. A player found as accused never
        // reaches the moderator lookup.
        CheckManager.Session asAccused = plugin.checks().byAccused(player.getUniqueId());
        if (asAccused != null) {
            if (!text.isEmpty()) {
                plugin.checks().accusedSay(asAccused, text);
            }
            return true;
        }

        CheckManager.Session asMod = plugin.checks().byMod(player.getUniqueId());
        if (asMod != null) {
            if (!text.isEmpty()) {
                plugin.checks().modSay(asMod, text);
            }
            return true;
        }

        // The mute is looked up by player name, not UUID. A muted player's message is blocked, and
        // they are shown the remaining time and reason.
        Punishment mute = plugin.punishments().getActive(Punishment.Type.MUTE, player.getName());
        if (mute != null) {
            msg.send(player, "punish.mute-blocked",
                    "time", TimeUtil.describe(mute.remaining(), msg), "reason", mute.reason);
            msg.error(player);
            return true;
        }

        // Авто-модерация: запретные слова
        if (plugin.cfg().autoModEnabled()) {
            List<String> words = plugin.cfg().getAutoModWords();
            if (!words.isEmpty()) {
                // Text and words are lower-cased with Locale.ROOT, so matching does not depend on
                // the server's default locale.
                String lowerText = text.toLowerCase(Locale.ROOT);
                for (String w : words) {
                    if (w == null || w.isBlank()) continue;
                    String lowerWord = w.toLowerCase(Locale.ROOT);
                    // Only the first matching word is reported. The method returns false, so the
                    // message still reaches public chat.
                    if (containsWord(lowerText, lowerWord)) {
                        notifyAutoMod(player, w, text);
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Strips an optional '#', lower-cases the digits and re-adds '#', so "#FF00AA" and "ff00aa"
     * both give "#ff00aa".
     */
    private static String normalize(String hex) {
        String h = hex.startsWith("#") ? hex.substring(1) : hex;
        return "#" + h.toLowerCase();
    }

    /**
     * Builds a MiniMessage preview that draws c1 with a c1→c2 gradient and c2 with the reverse
     * gradient, separated by an arrow.
     */
    private static String gradient(String c1, String c2) {
        return "<gradient:" + c1 + ":" + c2 + "><bold>" + c1 + "</bold></gradient>"
                + " <dark_gray>→</dark_gray> "
                + "<gradient:" + c2 + ":" + c1 + "><bold>" + c2 + "</bold></gradient>";
    }

    /**
     * Wraps the localized staff-chat label in the current theme's gradient, bold, for the
     * staffchat.format template.
     */
    private String staffLabel() {
        Themes.Theme t = Themes.resolve(plugin.cfg().getTheme(), plugin.cfg());
        return "<gradient:" + t.c1() + ":" + t.c2() + "><bold>"
                + plugin.msg().raw("staffchat.label") + "</bold></gradient>";
    }

    /** Ищет запретное слово как отдельное слово — не подстрока другого (напр. «хер» не найдёт «херсон»). */
    private static boolean containsWord(String text, String word) {
        int idx = 0;
        while ((idx = text.indexOf(word, idx)) >= 0) {
            boolean leftBoundary = idx == 0 || !Character.isLetterOrDigit(text.charAt(idx - 1));
            int end = idx + word.length();
            boolean rightBoundary = end >= text.length() || !Character.isLetterOrDigit(text.charAt(end));
            if (leftBoundary && rightBoundary) return true;
            // The search continues after the rejected occurrence, so an occurrence later in the
            // text still gets a boundary check.
            idx = end;
        }
        return false;
    }

    /**
     * Builds the staff alert for a banned-word hit. A non-blank custom notify message from config
     * overrides the automod.notify template, and both receive the player, word and message
     * placeholders.
     */
    private void notifyAutoMod(Player offender, String word, String message) {
        Msg msg = plugin.msg();
        String custom = plugin.cfg().getAutoModNotifyMessage();
        Component line;
        if (custom != null && !custom.isBlank()) {
            line = msg.compText(custom, "player", offender.getName(), "word", word, "message", message);
        } else {
            line = msg.comp("automod.notify",
                    "player", offender.getName(), "word", word, "message", message);
        }

        // Кнопки для быстрого действия — suggest-command, заранее вписывает ник в поле чата.
        String nick = offender.getName();
        // SUGGEST_COMMAND only fills the moderator's chat box with "/mute <nick> " and leaves the
        // duration and reason for them to type. Nothing is executed on click.
        Component mute = msg.compText("<red>⛔ " + msg.raw("automod.btn-mute") + "</red>")
                .clickEvent(ClickEvent.clickEvent(
                        ClickEvent.Action.SUGGEST_COMMAND, "/mute " + nick + " "))
                .hoverEvent(HoverEvent.hoverEvent(
                        HoverEvent.Action.SHOW_TEXT,
                        msg.compText("<gray>" + msg.raw("automod.btn-mute-hover") + "</gray>")));
        Component ban = msg.compText("<dark_red>✖ " + msg.raw("automod.btn-ban") + "</dark_red>")
                .clickEvent(ClickEvent.clickEvent(
                        ClickEvent.Action.SUGGEST_COMMAND, "/ban " + nick + " "))
                .hoverEvent(HoverEvent.hoverEvent(
                        HoverEvent.Action.SHOW_TEXT,
                        msg.compText("<gray>" + msg.raw("automod.btn-ban-hover") + "</gray>")));

        // The alert text goes on its own line, followed by the mute and ban buttons separated by a
        // grey bar.
        Component composed = line.append(Component.newline())
                .append(mute).append(msg.compText("<dark_gray>  |  </dark_gray>")).append(ban);

        // The combined alert goes to staff with the key sms.automod.notify, and the offender
        // separately gets msg.alert.
        msg.staffTo(composed, "sms.automod.notify");
        msg.alert(offender);
    }
}
