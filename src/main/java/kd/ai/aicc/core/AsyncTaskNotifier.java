/*
 * Keeps a callback address per task, taken from a caller's context map, and posts the finished
 * task to it as JSON. Registration and task end share a static concurrent map keyed by task id.
 * taskEnded always removes the entry, so a URL is posted at most once per registration and a
 * synchronous end simply discards it.
 */
package kd.ai.aicc.core;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

import kd.ai.aicc.core.client.LocalClient;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

/**
 * 异步任务结束时，把任务结果回调给调用方上下文中的 notifyUrl
 */
public class AsyncTaskNotifier {
    private static final Log logger = LogFactory.getLog(AsyncTaskNotifier.class);
    private static final Map<Long, String> NOTIFY_URLS = new ConcurrentHashMap<>();

    /**
     * A null map or a missing or empty notifyUrl registers nothing; registering the same id again
     * replaces the earlier URL.
     */
    public static void setAsyncNotifyService(long taskId, Map<String, String> contextMap) {
        if (contextMap != null && StringUtils.isNotEmpty(contextMap.get("notifyUrl"))) {
            NOTIFY_URLS.put(taskId, contextMap.get("notifyUrl"));
        }
    }

    /**
     * 任务结束：异步任务回调 notifyUrl，同步任务只清除登记
     */
    public static void taskEnded(TaskResult result, boolean isAsync) {
        String notifyUrl = NOTIFY_URLS.remove(result.getId());
        if (notifyUrl != null && isAsync) {
            try {
                // The response code is read inside the log call, which sends the request. An
                // IOException from connecting, writing or reading the code is logged and
                // swallowed, so a failed callback never changes the task's stored result.
                logger.info("任务{}回调{}，返回{}", result.getId(), notifyUrl,
                        LocalClient.post(notifyUrl, JSON.toJSONString(result)).getResponseCode());
            } catch (IOException e) {
                logger.error("任务回调失败:" + notifyUrl, e);
            }
        }
    }
}
