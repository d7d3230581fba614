package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.db.tx.TX;

/**
 * 平台数据库访问的替身：JDBC 连 H2，地址取自设置 db.url（默认内存库 aidb）。
 * 在事务中用线程的事务连接，否则每次用一个自动提交的连接。
 */
public class DB {
    private static final AtomicLong ID = new AtomicLong(System.currentTimeMillis() * 1000);

    public static long genLongId(String tableName) {
        return ID.incrementAndGet();
    }

    public static Connection open() throws SQLException {
        return DriverManager.getConnection(System.getProperty("db.url", "jdbc:h2:mem:aidb;DB_CLOSE_DELAY=-1"));
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return execute(sql, new Object[0], statement -> handler.handle(statement.executeQuery()));
    }

    public static int update(DBRoute route, String sql, Object... params) {
        return execute(sql, params, PreparedStatement::executeUpdate);
    }

    private static <T> T execute(String sql, Object[] params, StatementCallback<T> callback) {
        Connection txConnection = TX.connection();
        try (Connection own = txConnection == null ? open() : null;
             PreparedStatement statement = (own == null ? txConnection : own).prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            return callback.apply(statement);
        } catch (Exception e) {
            throw new IllegalStateException(sql + " : " + e.getMessage(), e);
        }
    }

    private interface StatementCallback<T> {
        T apply(PreparedStatement statement) throws Exception;
    }
}
