package kd.bos.db;

import java.sql.ResultSet;

/**
 * 平台查询结果处理器的替身。
 */
public interface ResultSetHandler<T> {
    T handle(ResultSet resultSet) throws Exception;
}
