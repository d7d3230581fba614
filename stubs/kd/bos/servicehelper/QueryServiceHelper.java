package kd.bos.servicehelper;

import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * 平台查询服务的替身：按条件取行，按 "字段 [desc]" 以文本排序，只留所选字段（可带引用路径）。
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = BusinessDataServiceHelper.rows(entityName, filters);
        if (orderBy != null) {
            String[] order = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> comparator = Comparator.comparing(row -> String.valueOf(row.get(order[0])));
            rows.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator);
        }
        DynamicObjectCollection result = new DynamicObjectCollection(entityName);
        for (DynamicObject row : rows) {
            DynamicObject selected = result.addNew();
            for (String field : selectFields.split(",")) {
                selected.set(field.trim(), BusinessDataServiceHelper.path(row, field.trim()));
            }
        }
        return result;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !BusinessDataServiceHelper.rows(entityName, filters).isEmpty();
    }
}
