/*
 * Reads services from aicc_service and, for each one, its instances from aicc_instance, wrapping
 * each pair in a Service. Every query adds enable = 1 to the caller's filters, and instances are
 * further limited to enabled ones with status C.
 */
package kd.ai.aicc.core.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.ai.aicc.core.domain.Service;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ServiceDao {

    /**
     * @param modelType 模型类型
     * @return 该类型的启用服务
     */
    public static List<Service> getModelList(String modelType) {
        // For example passing ModelType.RERANK.getValue() selects rows whose modeltype is RERANK.
        return getServices(new QFilter("modeltype", "=", modelType));
    }

    /**
     * 满足条件的启用服务，附带其启用且已审核的实例
     */
    public static List<Service> getServices(QFilter... filters) {
        // The varargs array is copied into a new list, so appending the enable filter leaves the
        // caller's array untouched; passing no filters returns every enabled service.
        List<QFilter> serviceFilters = new ArrayList<>(Arrays.asList(filters));
        serviceFilters.add(new QFilter("enable", "=", "1"));
        List<Service> services = new ArrayList<>();
        for (DynamicObject service : QueryServiceHelper.query("aicc_service",
                "id,number,name,llmtype,llmmodelinfo,promptidstag,processidstag,agentidstag",
                serviceFilters.toArray(new QFilter[0]))) {
            // One extra query per service, so n matching services cost n + 1 queries; a service
            // with no usable instance still appears in the result.
            List<DynamicObject> instances = QueryServiceHelper.query("aicc_instance",
                    "id,number,protocol,host,port,contexturl,modelurl",
                    new QFilter[]{new QFilter("service", "=", service.getPkValue()),
                            new QFilter("enable", "=", "1"), new QFilter("status", "=", "C")});
            services.add(new Service(service, instances));
        }
        return services;
    }
}
