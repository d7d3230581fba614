/*
 * Shared single instance that looks up an enabled service by its number through ServiceDao.
 */
package kd.ai.aicc.core;

import java.util.List;

import kd.ai.aicc.core.dao.ServiceDao;
import kd.ai.aicc.core.domain.Service;
import kd.bos.orm.query.QFilter;

public class DataManager {
    private static final DataManager INSTANCE = new DataManager();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param accountId     账套，所有服务都在当前账套的 aidb 中
     * @param serviceNumber 服务编码
     * @return 该编码的启用服务，没有时为 null
     */
    public Service findServiceByNumber(String accountId, String serviceNumber) {
        List<Service> services = ServiceDao.getServices(new QFilter("number", "=", serviceNumber));
        // When several services share the number the first one returned wins; an unknown number
        // gives null, which LocalClient turns into error 1003.
        return services.isEmpty() ? null : services.get(0);
    }
}
