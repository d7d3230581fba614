package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;

/**
 * 平台保存服务的替身：按 fid 合并（MERGE）已设置的字段，无 id 时新生成，未设置的列取默认值；
 * 保存父数据时一并保存其分录。
 */
public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            String entityName = object.getDataEntityType().getName();
            if (object.getPkValue() == null) {
                object.set("id", DB.genLongId("t_" + entityName));
            }
            List<String> columns = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            for (Map.Entry<String, Object> field : object.entrySet()) {
                if (!(field.getValue() instanceof DynamicObjectCollection)) {
                    columns.add("f" + field.getKey());
                    values.add(field.getValue());
                }
            }
            DB.update(DBRoute.of("aidb"), "MERGE INTO t_" + entityName + " (" + String.join(",", columns)
                    + ") KEY(fid) VALUES (" + String.join(",", Collections.nCopies(columns.size(), "?")) + ")", values.toArray());
            for (Map.Entry<String, Object> field : object.entrySet()) {
                if (field.getValue() instanceof DynamicObjectCollection) {
                    String parentField = EntityMetadataCache.ENTITIES.getProperty(entityName + "." + field.getKey()).split("\\.")[1];
                    DynamicObjectCollection entries = (DynamicObjectCollection) field.getValue();
                    entries.forEach(entry -> entry.set(parentField, object.getPkValue()));
                    save(entries.toArray(new DynamicObject[0]));
                }
            }
        }
        return objects;
    }

    public static Object[] update(DynamicObject[] objects) {
        return save(objects);
    }
}
