package kd.bos.servicehelper.coderule;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 平台编码规则服务的替身：实体下一个未被占用的编号（六位流水号）。
 */
public class CodeRuleServiceHelper {

    public static String getNumber(String entityName, DynamicObject object, String orgId) {
        Set<String> used = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query(entityName, "number", null)) {
            used.add(row.getString("number"));
        }
        int next = used.size() + 1;
        while (used.contains(String.format("%06d", next))) {
            next++;
        }
        return String.format("%06d", next);
    }
}
