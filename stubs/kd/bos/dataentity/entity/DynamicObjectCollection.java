package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * 平台数据包集合（分录）的替身。
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final String entityName;

    public DynamicObjectCollection(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject addNew() {
        DynamicObject object = new DynamicObject(entityName);
        add(object);
        return object;
    }
}
