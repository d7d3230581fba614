package kd.bos.servicehelper.basedata;

import java.util.Map;

import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 平台基础资料引用检查的替身：实体描述中引用该实体的字段是否有值为 pk 的行。
 */
public class BaseDataRefrenceHelper {

    public static boolean isRefrenced(BasedataEntityType entityType, Object pk) {
        for (Map.Entry<Object, Object> property : EntityMetadataCache.ENTITIES.entrySet()) {
            String[] refField = property.getKey().toString().split("\\.");
            if (entityType.getName().equals(property.getValue())
                    && QueryServiceHelper.exists(refField[0], new QFilter[]{new QFilter(refField[1], "=", pk)})) {
                return true;
            }
        }
        return false;
    }
}
