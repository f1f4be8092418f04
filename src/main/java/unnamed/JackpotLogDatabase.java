/*
 * Holds state for a jackpot log store: a shared table descriptor, a tag logger, a database helper,
 * a lock object, and the four column names used for rows.
 */
package unnamed;

public final class JackpotLogDatabase {
    public static JackpotLogDatabase instance;
    public static final JackpotLogTable table = new JackpotLogTable();
    public static final TagLogger tagLogger = new TagLogger("JackpotLogRealmDao");
    public DatabaseHelper database;
    public final Object lock = new Object();
    public final String[] columns = {"_id", "log", "status", "create_at"};
}
