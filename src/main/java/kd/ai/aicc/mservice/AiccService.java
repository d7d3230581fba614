/*
 * Remote contract of the AI capability center. It covers synchronous and asynchronous service
 * calls that take a context map, a service number and a parameter string, task queries and stream
 * stopping by task id, and tenant initialization. It also covers querying, saving and deleting
 * instances, and listing LLM, rerank and single services, with results returned as string or
 * object maps.
 */
package kd.ai.aicc.mservice;

import java.io.FileInputStream;
import java.util.List;
import java.util.Map;

/**
 * AI能力中心微服务，供其他应用调用
 */
public interface AiccService {

    String postFile(FileInputStream fileInputStream);

    Map<String, String> syncService(Map<String, String> context, String serviceNumber, String paramStr);

    /**
     * The tests expect it to return the task id at once, and a notifyUrl in the context to receive
     * the finished task as JSON.
     */
    Map<String, String> asyncService(Map<String, String> context, String serviceNumber, String paramStr);

    Map<String, String> queryTaskResult(long taskId);

    List<Map<String, String>> queryTaskListResult(long[] taskList);

    /**
     * The tests expect a streaming task stopped this way to end with the lines read before the
     * stop.
     */
    void stopStream(long taskId);

    Boolean initTenant();

    List<Map<String, Object>> queryInstance(String groupNumber, String serviceNumber, String instanceNumber);

    Map<String, String> saveInstance(Map<String, Object> instanceInfo, String serviceNumber,
                                     String serviceName, Boolean isSupportstream, String groupNumber);

    Map<String, String> deleteInstance(String instanceNumber);

    List<Map<String, Object>> getLlmList();

    Map<String, Object> getService(String serviceNumber);

    List<Map<String, Object>> getRerankList();

    Map<String, String> getTaskRunningStatus(List<String> taskIds);
}
