package dev.talrivex.data;

import dev.talrivex.util.TimeUtil;

/**
 * A single stored punishment record.
 * <ul>
 *   <li><b>type</b> — what kind of punishment (mute / ban / report-mute).</li>
 *   <li><b>name</b> — the punished player's name.</li>
 *   <li><b>actor</b> — who issued the punishment.</li>
 *   <li><b>reason</b> — free-form reason.</li>
 *   <li><b>created</b> — unix ms at which the punishment was issued.</li>
 *   <li><b>expires</b> — unix ms at which the punishment ends; -1 means permanent.</li>
 *   <li><b>active</b> — false once the punishment has been lifted, replaced or has expired.</li>
 * </ul>
 */
public final class Punishment {

    public enum Type { MUTE, BAN, MUTE_REPORT }

    public final Type type;
    public final String name;
    public final String actor;
    public final String reason;
    public final long created;
    public final long expires;
    public boolean active;

    public Punishment(Type type, String name, String actor, String reason, long created, long expires, boolean active) {
        this.type = type;
        this.name = name;
        this.actor = actor;
        this.reason = reason;
        this.created = created;
        this.expires = expires;
        this.active = active;
    }

    public boolean expired() {
        // Only a positive expires can ever expire, so -1 (permanent) and 0 never do. With
        // expires=1000 and now=1000, the record is expired.
        return expires > 0 && System.currentTimeMillis() >= expires;
    }

    /** Millis remaining, or -1 if permanent. */
    public long remaining() {
        // A timed record clamps to 0 once it has passed instead of going negative.
        return expires < 0 ? TimeUtil.PERMANENT : Math.max(0, expires - System.currentTimeMillis());
    }
}
