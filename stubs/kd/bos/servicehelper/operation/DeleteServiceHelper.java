package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 平台删除服务的替身：删除满足条件的行。
 */
public class DeleteServiceHelper {

    public static void delete(String entityName, QFilter[] filters) {
        for (DynamicObject row : BusinessDataServiceHelper.rows(entityName, filters)) {
            DB.update(DBRoute.of("aidb"), "DELETE FROM t_" + entityName + " WHERE fid = ?", row.getPkValue());
        }
    }
}
