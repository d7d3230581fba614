/*
 * Looks up one enabled LLM service by number and flattens it into a map for callers. The map stays
 * empty when no LLM service has that number, including when the number belongs to a service of
 * another model type.
 */
package kd.ai.aicc.core.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.ai.aicc.core.dao.ServiceDao;
import kd.ai.aicc.core.domain.Service;
import kd.ai.aicc.core.domain.enuz.ModelType;
import kd.bos.orm.query.QFilter;

public class AiccService {

    /**
     * @param serviceNumber 服务编码
     * @return 大模型服务的编码、名称、类型、模型标签及是否可用，没有该服务时为空
     */
    public static Map<String, Object> queryLlmAiccService(String serviceNumber) {
        Map<String, Object> map = new HashMap<>();
        List<Service> services = ServiceDao.getServices(new QFilter("number", "=", serviceNumber),
                new QFilter("modeltype", "=", ModelType.LLM.getValue()));
        if (!services.isEmpty()) {
            Service service = services.get(0);
            map.put("number", service.getNumber());
            map.put("name", service.getName());
            map.put("llmType", service.getLlmType());
            // A service without model info gives the JSON text null, because getLlmModelInfo
            // returns null in that case.
            map.put("modelTags", JSON.toJSONString(service.getLlmModelInfo()));
            // True when at least one instance is enabled with status C, the same condition
            // LocalClient needs before it can call the service.
            map.put("active", !service.getInstances().isEmpty());
        }
        return map;
    }
}
