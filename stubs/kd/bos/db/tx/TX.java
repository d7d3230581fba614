package kd.bos.db.tx;

import java.sql.Connection;

/**
 * 平台事务的替身：requiresNew 在当前线程上开一个新事务连接。
 */
public class TX {
    static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    public static TXHandle requiresNew() {
        return new TXHandle();
    }

    public static Connection connection() {
        TXHandle handle = CURRENT.get();
        return handle == null ? null : handle.connection;
    }
}
