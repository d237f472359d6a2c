package dev.talrivex.util;

import dev.talrivex.TalriVexPlugin;
import dev.talrivex.theme.Themes;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerLoginEvent;

/**
 * Сообщения чата: MiniMessage с подстановкой тега, префикса и цветов темы.
 * Тексты берутся из messages_&lt;lang&gt;.yml. Наружу отдаются уже разобранные
 * {@link Component}.
 */
public final class Msg {

    private final TalriVexPlugin plugin;
    private final MiniMessage mm = MiniMessage.miniMessage();
    private final Map<String, String> strings = new HashMap<>();
    private final Map<String, List<String>> lists = new HashMap<>();

    public Msg(TalriVexPlugin plugin) {
        this.plugin = plugin;
        // Loads messages right away, so plugin.cfg() must already be usable when Msg is
        // constructed.
        reload();
    }

    /** Перечитывает файл сообщений активного языка из messages_&lt;lang&gt;.yml. */
    public void reload() {
        String code = plugin.cfg().getLanguage();
        File file = new File(plugin.getDataFolder(), "messages_" + code + ".yml");
        // With replace=false, saveResource leaves an existing file alone. It throws
        // IllegalArgumentException when the jar has no file for this language.
        if (!file.exists()) {
            try {
                plugin.saveResource("messages_" + code + ".yml", false);
            } catch (IllegalArgumentException ignored) {
                // ресурса для языка нет — откатимся на английский ниже
            }
        }
        // Falls back to English when no file exists for the language. If messages_en.yml is also
        // absent from the jar, saveResource throws here.
        if (!file.exists()) {
            plugin.saveResource("messages_en.yml", false);
            file = new File(plugin.getDataFolder(), "messages_en.yml");
        }
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        // Both maps are cleared first, so keys deleted from the file do not survive a reload.
        strings.clear();
        lists.clear();
        // Deep keys include section paths. Those are neither strings nor lists and are skipped;
        // only leaves are stored, under full dotted keys.
        for (String key : yml.getKeys(true)) {
            if (yml.isString(key)) {
                strings.put(key, yml.getString(key));
            } else if (yml.isList(key)) {
                lists.put(key, yml.getStringList(key));
            }
        }
    }

    /** Активный язык. */
    public String lang() {
        return plugin.cfg().getLanguage();
    }

    /** Сырая строка сообщения по ключу (сам ключ, если строки нет). */
    public String raw(String key) {
        // A missing key shows up as the key text itself instead of failing.
        return strings.getOrDefault(key, key);
    }

    private String style(String s) {
        // The theme is resolved on every call, so theme and tag changes in config apply without
        // reloading messages.
        Themes.Theme theme = Themes.resolve(plugin.cfg().getTheme(), plugin.cfg());
        return s.replace("{tag}", plugin.cfg().getTag())
                .replace("{c1}", theme.c1())
                .replace("{c2}", theme.c2());
    }

    private String apply(String keyOrText, boolean isKey, String... kv) {
        String s = isKey ? raw(keyOrText) : keyOrText;
        // The prefix is styled before insertion. The second style pass below is then harmless,
        // because its placeholders are already gone.
        if (s.contains("{prefix}")) {
            // префикс тоже содержит тег/цвета, стилизуем его отдельно
            s = s.replace("{prefix}", style(raw("prefix")));
        }
        s = style(s);
        // Pairs are applied in order, so a later pair also sees text inserted by earlier ones. A
        // trailing unpaired element is ignored.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            s = s.replace("{" + kv[i] + "}", kv[i + 1]);
        }
        return s;
    }

    private Component plain(String miniMessage) {
        // Turns italic off explicitly, since item names and lore are italic by default.
        return mm.deserialize("<italic:false>" + miniMessage + "</italic>");
    }

    /** Компонент реплики по ключу + подстановка {kv}. */
    public Component comp(String key, String... kv) {
        return plain(apply(key, true, kv));
    }

    /**
     * Компонент из произвольной MiniMessage-строки.
     */
    public Component compText(String miniMessageText, String... kv) {
        return plain(apply(miniMessageText, false, kv));
    }

    /** Мультистрочные сообщения из списка. */
    public List<Component> compList(String key, String... kv) {
        // A missing list key yields an empty list, not the key text as raw() does.
        List<String> lines = lists.getOrDefault(key, List.of());
        List<Component> out = new ArrayList<>(lines.size());
        for (String line : lines) {
            // Each list line is used as MiniMessage text, not looked up as a key.
            out.add(plain(apply(line, false, kv)));
        }
        return out;
    }

    /** Отправка компонента по ключу получателю. */
    public void send(CommandSender to, String key, String... kv) {
        to.sendMessage(comp(key, kv));
    }

    /** Отправка произвольной MiniMessage-строки получателю. */
    public void sendRaw(CommandSender to, String miniMessageText, String... kv) {
        to.sendMessage(compText(miniMessageText, kv));
    }

    /** Отправка уже собранного компонента получателю. */
    public void sendComponent(CommandSender to, Component message) {
        to.sendMessage(message);
    }

    /** Широковещательное сообщение стаффу (консоль + онлайн с sms.reports.notify). */
    public void staff(Component message) {
        // The console always gets staff messages, whatever permissions are set.
        Bukkit.getConsoleSender().sendMessage(message);
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.hasPermission("sms.reports.notify")) {
                p.sendMessage(message);
            }
        }
    }

    /** Широковещательное сообщение стаффу по ключу с подстановками. */
    public void staff(String key, String... kv) {
        staff(comp(key, kv));
    }

    /** Широковещательное сообщение по произвольному праву доступа (со звуком алерта). */
    public void staffTo(Component message, String permission) {
        Bukkit.getConsoleSender().sendMessage(message);
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.hasPermission(permission)) {
                p.sendMessage(message);
                // Unlike staff(), each player recipient here also hears the alert sound. The
                // console gets only the text.
                alert(p);
            }
        }
    }

    /**
     * Хвост со ссылкой на обжалование наказания.
     * Пустая строка, если ссылка не задана; иначе MiniMessage-кусок с новой строки.
     */
    public String appealLine() {
        String link = plugin.cfg().appealLink();
        // A blank or whitespace-only link disables the appeal line. The result is unstyled; {c1},
        // {c2} and {tag} in it are replaced only if the caller passes it through comp or compText.
        if (link.isBlank()) {
            return "";
        }
        return "<newline>" + raw("punish.appeal").replace("{link}", link);
    }

    // ----- звуки обратной связи -----

    private void play(Player player, Sound sound, float volume, float pitch) {
        // Every feedback sound below is muted when sounds are off in config.
        if (plugin.cfg().sounds()) {
            player.playSound(player.getLocation(), sound, volume, pitch);
        }
    }

    /** Общий звук для значимых событий. */
    public void sound(Player player, Sound sound) {
        play(player, sound, 0.8f, 1.15f);
    }

    /** Лёгкий «щелчок» при нажатии кнопки в UI. */
    public void click(Player player) {
        play(player, Sound.UI_BUTTON_CLICK, 0.7f, 1.2f);
    }

    /** «Шорох страниц» при открытии меню. */
    public void open(Player player) {
        play(player, Sound.ITEM_BOOK_PAGE_TURN, 0.6f, 1.4f);
    }

    /** Мягкий приятный звук при успешном действии. */
    public void success(Player player) {
        play(player, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.7f, 1.3f);
    }

    /** Глухой звук ошибки/блокировки. */
    public void error(Player player) {
        play(player, Sound.ENTITY_VILLAGER_NO, 0.8f, 1.0f);
    }

    /** Звонкий «дзынь» о входящем алерте стаффу. */
    public void alert(Player player) {
        play(player, Sound.BLOCK_NOTE_BLOCK_PLING, 0.5f, 1.9f);
    }

    /** Компонент на Action Bar. */
    public void sendActionBar(Player player, Component message) {
        player.sendActionBar(message);
    }

    /** Полноэкранный title/subtitle. */
    public void showTitle(Player player,
                          Component title,
                          Component subtitle,
                          int fadeInMillis, int stayMillis, int fadeOutMillis) {
        player.showTitle(Title.title(title, subtitle,
                Title.Times.times(Duration.ofMillis(fadeInMillis),
                        Duration.ofMillis(stayMillis),
                        Duration.ofMillis(fadeOutMillis))));
    }

    /** Кик игрока с компонентом-причиной. */
    public void kick(Player player, Component message) {
        player.kick(message);
    }

    /** Запрет входа с компонентом-причиной. */
    public void disallowLogin(PlayerLoginEvent event, PlayerLoginEvent.Result result, Component message) {
        event.disallow(result, message);
    }
}
