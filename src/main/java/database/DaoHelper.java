package database;

/**
 * Helper that DaoManager creates beside its session.
 */
public class DaoHelper {
}
