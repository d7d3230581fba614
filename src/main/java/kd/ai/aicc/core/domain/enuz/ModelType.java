/*
 * Model kinds; getValue returns the constant name, so LLM filters on the text LLM.
 */
package kd.ai.aicc.core.domain.enuz;

/**
 * 模型类型，值即 aicc_service.modeltype 中所存
 */
public enum ModelType {
    LLM, RERANK;

    public String getValue() {
        return name();
    }
}
