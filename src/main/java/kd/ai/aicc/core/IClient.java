/*
 * Contract for calling a model service synchronously or in the background; getInstance hands out a
 * new LocalClient on each call.
 */
package kd.ai.aicc.core;

import kd.ai.aicc.core.client.LocalClient;

/**
 * 模型服务调用客户端
 */
public interface IClient {

    TaskResult syncService(RequestParameter parameter);

    /**
     * @return 立即返回创建状态的任务，任务在后台执行
     */
    TaskResult asyncService(RequestParameter parameter);

    static IClient getInstance() {
        return new LocalClient();
    }
}
