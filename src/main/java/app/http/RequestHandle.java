package app.http;

/**
 * What HttpHelper hands back for a queued request.
 */
public interface RequestHandle {
}
