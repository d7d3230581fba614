package kd.bos.orm.query;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 平台查询条件的替身：只用到 "="，字段可带引用路径（如 service.group.number），按文本比较。
 */
public class QFilter {
    private final String property;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        // Other operators throw; the platform also supports "in", ">" and more.
        if (!"=".equals(cp)) {
            throw new UnsupportedOperationException(cp);
        }
        this.property = property;
        this.value = value;
    }

    public boolean test(DynamicObject object) {
        return String.valueOf(BusinessDataServiceHelper.path(object, property)).equals(String.valueOf(value));
    }
}
