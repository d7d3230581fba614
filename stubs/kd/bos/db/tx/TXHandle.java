package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

/**
 * 平台事务句柄的替身：close 时提交，markRollback 后则回滚。
 */
public class TXHandle implements AutoCloseable {
    final Connection connection;
    private boolean rollback;

    TXHandle() {
        try {
            connection = DB.open();
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        TX.CURRENT.set(this);
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        try (Connection c = connection) {
            if (rollback) {
                c.rollback();
            } else {
                c.commit();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        } finally {
            TX.CURRENT.remove();
        }
    }
}
