package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

import kd.bos.entity.BasedataEntityType;

/**
 * 平台数据包的替身：实体编码加字段值（字段 y 对应表 t_实体 的列 fy，id 为主键 fid）。
 */
public class DynamicObject extends LinkedHashMap<String, Object> {
    private final String entityName;

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public void set(String property, Object value) {
        put(property, value);
    }

    public String getString(String property) {
        Object value = get(property);
        return value == null ? null : String.valueOf(value);
    }

    public Object getPkValue() {
        return get("id");
    }

    public BasedataEntityType getDataEntityType() {
        return new BasedataEntityType(entityName);
    }
}
