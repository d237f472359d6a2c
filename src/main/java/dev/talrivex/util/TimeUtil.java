package dev.talrivex.util;

import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Парсинг длительности наказаний. Поддерживает короткий синтаксис
 * ({@code 30s 10m 2h 7d 1w 1mo}), «permanent»/«навсегда» и обратно — формат для
 * отображения длительности. Единицы и слова распознаются на EN+RU.
 *
 * <p>Возвращает длительность в миллисекундах либо {@link #PERMANENT}.</p>
 */
public final class TimeUtil {

    /** Спец-значение: наказание навсегда. */
    public static final long PERMANENT = -1L;
    /** Спец-значение: невалидный ввод. */
    public static final long INVALID = Long.MIN_VALUE;

    /**
     * A number directly followed by one unit, with no spaces and no compound forms like "1d2h".
     * "m" means minutes and "mo" means 30-day months. Russian has no month unit.
     */
    private static final Pattern SYNTAX =
            Pattern.compile("^(\\d+)(s|m|h|d|w|mo|с|м|ч|д|н)$");
    private static final Set<String> PERMANENT_WORDS = Set.of(
            "perm", "permanent", "forever", "-1",
            "перманентно", "перма", "навсегда");

    private TimeUtil() { }

    /** Разбирает короткое выражение в мс, либо {@link #PERMANENT}/{@link #INVALID}. */
    public static long parseDuration(String input) {
        if (input == null) {
            return INVALID;
        }
        String in = input.toLowerCase(Locale.ROOT).trim();
        // "-1" is matched here as a word, before the regex runs.
        if (PERMANENT_WORDS.contains(in)) {
            return PERMANENT;
        }
        Matcher m = SYNTAX.matcher(in);
        if (!m.matches()) {
            return INVALID;
        }
        // Digits beyond the long range, or a product past it, give INVALID.
        try {
            long n = Long.parseLong(m.group(1));
            String u = m.group(2);
            return switch (u) {
                case "s", "с" -> Math.multiplyExact(n, 1000L);
                case "m", "м" -> Math.multiplyExact(n, 60_000L);
                case "h", "ч" -> Math.multiplyExact(n, 3_600_000L);
                case "d", "д" -> Math.multiplyExact(n, 86_400_000L);
                case "w", "н" -> Math.multiplyExact(n, 604_800_000L);
                // A month is 30 days: 30 * 86_400_000 = 2_592_000_000 ms.
                case "mo" -> Math.multiplyExact(n, 2_592_000_000L);
                default -> INVALID;
            };
        } catch (ArithmeticException | NumberFormatException e) {
            return INVALID;
        }
    }

    /** Длительность из миллисекунд в составной вид {@code 1д 2ч 30м}. */
    public static String format(long millis, String lang) {
        // Russian unit letters are used only when lang starts with "ru".
        boolean ru = lang.startsWith("ru");
        // Sub-second remainders are dropped and negatives become 0. Seconds appear only when
        // nothing larger does: 90_061_000 ms gives "1d 1h 1m", without the 1s.
        long total = Math.max(0, millis / 1000);
        long d = total / 86400;
        long h = (total % 86400) / 3600;
        long mnt = (total % 3600) / 60;
        long s = total % 60;
        StringBuilder sb = new StringBuilder();
        if (d > 0) sb.append(d).append(ru ? "д" : "d").append(' ');
        if (h > 0) sb.append(h).append(ru ? "ч" : "h").append(' ');
        if (mnt > 0) sb.append(mnt).append(ru ? "м" : "m").append(' ');
        if (sb.length() == 0) sb.append(s).append(ru ? "с" : "s");
        return sb.toString().trim();
    }

    /** Текст длительности; для вечного или отрицательного значения — строка «навсегда» из сообщений. */
    public static String describe(long millis, Msg msg) {
        // Any negative value, including INVALID, is shown as permanent.
        if (millis == PERMANENT || millis < 0) {
            return msg.raw("time.permanent");
        }
        return format(millis, msg.lang());
    }
}
