/*
 * Wraps a service row together with the instances loaded with it, exposing the row's fields
 * through getters that read on each call. The instance list is kept as passed in and returned as
 * is, without copying.
 */
package kd.ai.aicc.core.domain;

import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.StringUtils;

/**
 * 模型服务及其可用（启用且已审核）的实例
 */
public class Service {
    private final DynamicObject service;
    private final List<DynamicObject> instances;

    public Service(DynamicObject service, List<DynamicObject> instances) {
        this.service = service;
        this.instances = instances;
    }

    public String getNumber() {
        return service.getString("number");
    }

    public String getName() {
        return service.getString("name");
    }

    public String getLlmType() {
        return service.getString("llmtype");
    }

    public List<Object> getLlmModelInfo() {
        String modelInfo = service.getString("llmmodelinfo");
        // An empty or missing llmmodelinfo gives null; otherwise the text is parsed as a JSON
        // array, and text that is not an array makes fastjson throw JSONException.
        return StringUtils.isEmpty(modelInfo) ? null : JSON.parseArray(modelInfo);
    }

    public String getPromptIdsTag() {
        return service.getString("promptidstag");
    }

    public String getProcessIdsTag() {
        return service.getString("processidstag");
    }

    public String getAgentIdsTag() {
        return service.getString("agentidstag");
    }

    /**
     * Empty when no instance is enabled with status C; LocalClient then raises 1004 and
     * AiccService reports active as false.
     */
    public List<DynamicObject> getInstances() {
        return instances;
    }
}
