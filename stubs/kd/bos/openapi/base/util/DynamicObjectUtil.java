package kd.bos.openapi.base.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;

/**
 * 平台 OpenAPI 数据工具的替身：数据包按字段转为 Map。
 */
public class DynamicObjectUtil {

    public static List<Map<String, Object>> serializeToMap(DynamicObject[] objects, BasedataEntityType entityType) {
        List<Map<String, Object>> maps = new ArrayList<>(objects.length);
        for (DynamicObject object : objects) {
            maps.add(new LinkedHashMap<>(object));
        }
        return maps;
    }
}
