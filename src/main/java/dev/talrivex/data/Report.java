/*
 * Holds one player report: who filed it, against whom, why, from which server and when in unix ms,
 * plus the resolved state, the only fields ReportManager changes after creation.
 */
package dev.talrivex.data;

public final class Report {

    public final int id;
    public final String reporter;
    public final String target;
    public final String reason;
    public final String server;
    public final long created;
    /**
     * ReportManager.resolve sets both resolved and resolvedBy together.
     */
    public boolean resolved;
    public String resolvedBy;

    public Report(int id, String reporter, String target, String reason, String server, long created, boolean resolved, String resolvedBy) {
        this.id = id;
        this.reporter = reporter;
        this.target = target;
        this.reason = reason;
        this.server = server;
        this.created = created;
        this.resolved = resolved;
        this.resolvedBy = resolvedBy;
    }
}
