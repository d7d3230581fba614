package kd.bos.servicehelper;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/**
 * 平台业务数据服务的替身，也是 ORM 替身的核心：读出实体表 t_实体 的全部行，在 Java 中过滤（表都很小）。
 * 完整数据包带分录（实体描述中的 实体.分录 = 分录实体.父字段）。
 */
public class BusinessDataServiceHelper {

    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        List<DynamicObject> rows = rows(entityName, filters);
        return rows.isEmpty() ? null : withEntries(rows.get(0));
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return loadSingle(entityName, new QFilter[]{new QFilter("id", "=", pk)});
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return withEntries(new DynamicObject(entityName));
    }

    /** 满足全部条件的行，列 fy 为字段 y */
    public static List<DynamicObject> rows(String entityName, QFilter[] filters) {
        List<DynamicObject> rows = DB.query(DBRoute.of("aidb"), "SELECT * FROM t_" + entityName, resultSet -> {
            ResultSetMetaData meta = resultSet.getMetaData();
            List<DynamicObject> list = new ArrayList<>();
            while (resultSet.next()) {
                DynamicObject row = new DynamicObject(entityName);
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.set(meta.getColumnLabel(i).substring(1).toLowerCase(), resultSet.getObject(i));
                }
                list.add(row);
            }
            return list;
        });
        if (filters != null) {
            for (QFilter filter : filters) {
                rows.removeIf(row -> !filter.test(row));
            }
        }
        return rows;
    }

    /** 字段值，带点的路径沿引用字段取被引用数据的字段 */
    public static Object path(DynamicObject object, String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return object.get(path);
        }
        String field = path.substring(0, dot);
        String refEntity = EntityMetadataCache.ENTITIES.getProperty(object.getDataEntityType().getName() + "." + field);
        List<DynamicObject> refs = rows(refEntity, new QFilter[]{new QFilter("id", "=", object.get(field))});
        return refs.isEmpty() ? null : path(refs.get(0), path.substring(dot + 1));
    }

    private static DynamicObject withEntries(DynamicObject object) {
        String prefix = object.getDataEntityType().getName() + ".";
        for (Map.Entry<Object, Object> property : EntityMetadataCache.ENTITIES.entrySet()) {
            String[] entry = property.getValue().toString().split("\\.");
            if (property.getKey().toString().startsWith(prefix) && entry.length == 2) {
                DynamicObjectCollection entries = new DynamicObjectCollection(entry[0]);
                if (object.getPkValue() != null) {
                    entries.addAll(rows(entry[0], new QFilter[]{new QFilter(entry[1], "=", object.getPkValue())}));
                }
                object.set(property.getKey().toString().substring(prefix.length()), entries);
            }
        }
        return object;
    }
}
