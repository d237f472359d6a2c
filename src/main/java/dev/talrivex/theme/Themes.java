/*
 * Keeps a fixed registry of named color themes, each pairing two hex color codes with a glass pane
 * and dye material, and turns a configured theme id into one of them. Lookups ignore case, and
 * unknown or null ids fall back to the "blue" preset. The "custom" theme is rebuilt on every
 * resolve call from two config colors: sanitizeHex checks and normalizes each one, mix averages
 * them channel by channel, and nearest picks the pane and dye of the closest vanilla swatch to
 * that average.
 */
package dev.talrivex.theme;

import dev.talrivex.config.PluginConfig;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;

/**
 * Цветовые темы.
 *
 * <p>Цвет панелей GUI рендерится как ванильные цветные панели. Темы — пресеты
 * из пары цветов; «custom» собирается из двух кастомных цветов конфига, а её
 * панель и краситель подбираются как ближайшие из 16 ванильных стёкол.</p>
 */
public final class Themes {

    /** Тема: id + основной/второй код + панель + краситель. */
    public record Theme(String id, String c1, String c2, Material pane, Material dye) { }

    /**
     * LinkedHashMap keeps registration order, so all() lists presets in the order the static block
     * adds them; keys are lowercase ids, matching the lowercasing in get.
     */
    private static final Map<String, Theme> ALL = new LinkedHashMap<>();
    /**
     * Fallbacks used by resolve when a configured custom color fails sanitizeHex.
     */
    private static final String DEFAULT_CUSTOM_C1 = "#3B82F6";
    private static final String DEFAULT_CUSTOM_C2 = "#8B5CF6";

    static {
        // id, основной цвет, второй цвет, pane, dye
        register(new Theme("orange", "#FF7A18", "#FFC24D", Material.ORANGE_STAINED_GLASS_PANE, Material.ORANGE_DYE));
        register(new Theme("yellow", "#FFD400", "#FFF176", Material.YELLOW_STAINED_GLASS_PANE, Material.YELLOW_DYE));
        register(new Theme("green", "#00E676", "#8CF5B6", Material.LIME_STAINED_GLASS_PANE, Material.LIME_DYE));
        register(new Theme("red", "#FF3352", "#FF9AA5", Material.RED_STAINED_GLASS_PANE, Material.RED_DYE));
        register(new Theme("blue", "#2979FF", "#8EC5FF", Material.BLUE_STAINED_GLASS_PANE, Material.BLUE_DYE));
        register(new Theme("purple", "#A34DFF", "#DDB0FF", Material.PURPLE_STAINED_GLASS_PANE, Material.PURPLE_DYE));
        register(new Theme("cyan", "#00D1FF", "#8AEAFF", Material.LIGHT_BLUE_STAINED_GLASS_PANE, Material.LIGHT_BLUE_DYE));
        register(new Theme("white", "#FFFFFF", "#D7E0EA", Material.WHITE_STAINED_GLASS_PANE, Material.WHITE_DYE));
        register(new Theme("gray", "#98A7B5", "#DCE4EB", Material.GRAY_STAINED_GLASS_PANE, Material.GRAY_DYE));
    }

    private Themes() { }

    /**
     * Registering an id that already exists replaces the earlier theme.
     */
    private static void register(Theme t) {
        ALL.put(t.id(), t);
    }

    /**
     * Null becomes the empty key, which is never registered, so it falls back to blue like any
     * unknown id; "custom" also falls back to blue here, since only resolve builds it.
     */
    public static Theme get(String id) {
        Theme t = ALL.get(id == null ? "" : id.toLowerCase());
        return t != null ? t : ALL.get("blue");
    }

    private record Swatch(int r, int g, int b, Material pane, Material dye) { }

    /** 16 ванильных стёкол + красителей с их RGB — для ближайшего цвета. */
    private static final List<Swatch> VANILLA = List.of(
            new Swatch(249, 255, 254, Material.WHITE_STAINED_GLASS_PANE, Material.WHITE_DYE),
            new Swatch(249, 128, 29, Material.ORANGE_STAINED_GLASS_PANE, Material.ORANGE_DYE),
            new Swatch(199, 78, 189, Material.MAGENTA_STAINED_GLASS_PANE, Material.MAGENTA_DYE),
            new Swatch(58, 179, 218, Material.LIGHT_BLUE_STAINED_GLASS_PANE, Material.LIGHT_BLUE_DYE),
            new Swatch(254, 216, 61, Material.YELLOW_STAINED_GLASS_PANE, Material.YELLOW_DYE),
            new Swatch(128, 199, 31, Material.LIME_STAINED_GLASS_PANE, Material.LIME_DYE),
            new Swatch(243, 139, 170, Material.PINK_STAINED_GLASS_PANE, Material.PINK_DYE),
            new Swatch(71, 79, 82, Material.GRAY_STAINED_GLASS_PANE, Material.GRAY_DYE),
            new Swatch(157, 157, 151, Material.LIGHT_GRAY_STAINED_GLASS_PANE, Material.LIGHT_GRAY_DYE),
            new Swatch(22, 156, 156, Material.CYAN_STAINED_GLASS_PANE, Material.CYAN_DYE),
            new Swatch(137, 50, 184, Material.PURPLE_STAINED_GLASS_PANE, Material.PURPLE_DYE),
            new Swatch(60, 68, 170, Material.BLUE_STAINED_GLASS_PANE, Material.BLUE_DYE),
            new Swatch(131, 84, 50, Material.BROWN_STAINED_GLASS_PANE, Material.BROWN_DYE),
            new Swatch(94, 124, 22, Material.GREEN_STAINED_GLASS_PANE, Material.GREEN_DYE),
            new Swatch(176, 46, 38, Material.RED_STAINED_GLASS_PANE, Material.RED_DYE),
            new Swatch(29, 29, 33, Material.BLACK_STAINED_GLASS_PANE, Material.BLACK_DYE));

    /**
     * Needs "#" followed by at least six hex digits, or substring/parseInt throw, so callers pass
     * sanitizeHex output; "#3b82f6" gives {59, 130, 246}.
     */
    private static int[] rgb(String hex) {
        String d = hex.substring(1);
        return new int[]{
                Integer.parseInt(d.substring(0, 2), 16),
                Integer.parseInt(d.substring(2, 4), 16),
                Integer.parseInt(d.substring(4, 6), 16)
        };
    }

    /**
     * Squared RGB distance with no square root, since only the ordering matters; the largest
     * value, 3*255*255 = 195075, fits in an int. Strict < means a tie keeps the earlier swatch in
     * the list.
     */
    private static Swatch nearest(String hex) {
        int[] c = rgb(hex);
        Swatch best = VANILLA.get(0);
        int bestDist = Integer.MAX_VALUE;
        for (Swatch s : VANILLA) {
            int dr = s.r - c[0];
            int dg = s.g - c[1];
            int db = s.b - c[2];
            int dist = dr * dr + dg * dg + db * db;
            if (dist < bestDist) {
                bestDist = dist;
                best = s;
            }
        }
        return best;
    }

    /** Смешивает два HEX 50/50 (по смеси подбирается ванильное стекло кастомной темы). */
    private static String mix(String c1, String c2) {
        // Integer division truncates each channel: the two defaults #3B82F6 and #8B5CF6 give (99,
        // 111, 246) = #636FF6, whose nearest swatch is light blue (distance 7089, ahead of purple
        // at 9009 and blue at 9146).
        int[] a = rgb(c1);
        int[] b = rgb(c2);
        return String.format("#%02X%02X%02X",
                (a[0] + b[0]) / 2, (a[1] + b[1]) / 2, (a[2] + b[2]) / 2);
    }

    /**
     * Возвращает тему; для {@code custom} собирает её из двух кастомных HEX.
     */
    public static Theme resolve(String id, PluginConfig cfg) {
        // Case-insensitive; the custom theme carries the sanitized lowercase six-digit colors, not
        // the raw config strings.
        if (id != null && id.equalsIgnoreCase("custom")) {
            String c1 = sanitizeHex(cfg.getThemeCustomC1(), DEFAULT_CUSTOM_C1);
            String c2 = sanitizeHex(cfg.getThemeCustomC2(), DEFAULT_CUSTOM_C2);
            Swatch swatch = nearest(mix(c1, c2));
            return new Theme("custom", c1, c2, swatch.pane(), swatch.dye());
        }
        return get(id);
    }

    /** Проверяет HEX ({@code #RRGGBB}/{@code #RGB}); для некорректного — {@code fallback}. */
    public static String sanitizeHex(String hex, String fallback) {
        if (hex == null) {
            return fallback;
        }
        // Surrounding whitespace is dropped before the "#" check, so " #fff " is accepted.
        String h = hex.trim();
        if (!h.startsWith("#")) {
            return fallback;
        }
        String digits = h.substring(1);
        // (?i) applies to both alternatives, so upper-case digits pass; any other length, such as
        // four or eight digits, returns the fallback.
        if (!digits.matches("(?i)[0-9a-f]{3}|[0-9a-f]{6}")) {
            return fallback;
        }
        // Each short-form digit is doubled: "#AbC" becomes "AAbbCC" before lowercasing.
        if (digits.length() == 3) {
            StringBuilder sb = new StringBuilder(6);
            for (char ch : digits.toCharArray()) {
                sb.append(ch).append(ch);
            }
            digits = sb.toString();
        }
        // Lowercase output means equal colors always yield the same string.
        return "#" + digits.toLowerCase();
    }

    /**
     * Returns the map's values view of the registered presets; the custom theme is never among
     * them.
     */
    public static Collection<Theme> all() {
        return ALL.values();
    }
}
