/*
 * Runs a model-service call by resolving the first usable instance address of the service,
 * recording the task, posting the parameter string there and reading the whole reply as the
 * result. Synchronous calls record RUNNING, call the model and return the finished task.
 * Asynchronous calls record CREATE, return at once and run the same steps on a cached thread pool.
 * Each finished task is saved with SUCCESS or FAIL and handed to AsyncTaskNotifier, which posts it
 * only for asynchronous runs. Streaming calls poll CacheHelper for a stop mark keyed by task id.
 */
package kd.ai.aicc.core.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kd.ai.aicc.core.AsyncTaskNotifier;
import kd.ai.aicc.core.CacheHelper;
import kd.ai.aicc.core.Constant;
import kd.ai.aicc.core.DataManager;
import kd.ai.aicc.core.IClient;
import kd.ai.aicc.core.RequestParameter;
import kd.ai.aicc.core.TaskResult;
import kd.ai.aicc.core.TaskStatusEnum;
import kd.ai.aicc.core.dao.TaskDao;
import kd.ai.aicc.core.domain.Service;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

/**
 * 本地客户端：把服务参数 POST 给服务实例的地址，并记录任务
 */
public class LocalClient implements IClient {
    private static final Log logger = LogFactory.getLog(LocalClient.class);
    // 异步任务的后台线程池
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    @Override
    public TaskResult syncService(RequestParameter parameter) {
        // Resolving the URL first means an unknown service, or one without instances, throws
        // KDBizException before any task is recorded.
        String url = getInstanceUrl(parameter.getServiceNumber());
        // The task is saved as RUNNING before the call and saved again inside call with its
        // outcome, so a reader polling the task sees RUNNING while the model answers.
        TaskResult result = call(url, parameter, record(getTaskId(parameter), TaskStatusEnum.RUNNING));
        // With false the notifier only drops any registered notifyUrl, because the synchronous
        // caller gets the result directly.
        AsyncTaskNotifier.taskEnded(result, false);
        return result;
    }

    @Override
    public TaskResult asyncService(RequestParameter parameter) {
        String url = getInstanceUrl(parameter.getServiceNumber());
        // This CREATE object is what the caller gets back and is not modified afterwards, so
        // callers must query the task id to learn the outcome.
        TaskResult created = record(getTaskId(parameter), TaskStatusEnum.CREATE);
        // The background run re-saves the same id as RUNNING, calls the model, then passes the
        // finished task to the notifier with true so that a registered notifyUrl receives it.
        EXECUTOR.execute(() -> AsyncTaskNotifier.taskEnded(call(url, parameter, record(created.getId(), TaskStatusEnum.RUNNING)), true));
        return created;
    }

    /**
     * 向地址 POST JSON 请求体
     */
    public static HttpURLConnection post(String url, String body) throws IOException {
        // Only http and https URLs yield an HttpURLConnection; any other scheme makes this cast
        // throw ClassCastException.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        // getOutputStream throws ProtocolException unless doOutput is set first.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        // Closing the stream finishes the body; the connection is returned unread, so the caller
        // starts the exchange by reading the response code or the input stream.
        try (OutputStream out = connection.getOutputStream()) {
            // String.valueOf sends a null body as the four characters null instead of throwing.
            out.write(String.valueOf(body).getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    // 服务第一个可用实例的地址：修改过的实例按 host 拼接，新建的实例用 modelurl
    private String getInstanceUrl(String serviceNumber) {
        // ServiceDao keeps only enabled services and enabled instances with status C. A disabled
        // service therefore reads as missing (1003), and a service whose instances are all
        // filtered out gives 1004.
        Service service = DataManager.getInstance().findServiceByNumber(RequestContext.get().getAccountId(), serviceNumber);
        if (service == null) {
            throw new KDBizException(Constant.serviceDataError(serviceNumber));
        }
        if (CollectionUtils.isEmpty(service.getInstances())) {
            throw new KDBizException(Constant.serviceNoInstanceDataError(serviceNumber));
        }
        // Only the first instance of the list is used.
        DynamicObject instance = service.getInstances().get(0);
        if (StringUtils.isNotEmpty(instance.getString("host"))) {
            return String.format("%s://%s:%s/%s", instance.get("protocol"), instance.get("host"),
                    instance.get("port"), instance.get("contexturl"));
        }
        // Returned as stored; a null or malformed value makes post throw MalformedURLException,
        // which call records as FAIL with code 1005.
        return instance.getString("modelurl");
    }

    // 任务 id 取上下文中的（微服务设置），否则新生成
    private long getTaskId(RequestParameter parameter) {
        RequestParameter.Context context = parameter.getContext();
        // A fresh id comes from the database id generator for t_aicc_task.
        return context != null && context.getTaskId() != 0 ? context.getTaskId() : TaskDao.genTaskID();
    }

    /**
     * Builds a fresh TaskResult, so result and error fields reach saveTask as null.
     */
    private TaskResult record(long taskId, TaskStatusEnum status) {
        TaskResult task = new TaskResult();
        task.setId(taskId);
        task.setStatus(status.getValue());
        TaskDao.saveTask(task);
        return task;
    }

    // 调用模型，逐行读取回答（状态为 400 以上时抛出 IOException）；流式调用每读一行检查是否已被 stopStream 停止
    private TaskResult call(String url, RequestParameter parameter, TaskResult task) {
        // A null context means a non-streaming call.
        boolean stream = parameter.getContext() != null && parameter.getContext().isStream();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                post(url, parameter.getServiceParams()).getInputStream(), StandardCharsets.UTF_8))) {
            // Lines are joined with \n, so inner line breaks survive but a trailing one does not;
            // an empty reply gives the empty string.
            StringJoiner answer = new StringJoiner("\n");
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                answer.add(line);
                // The stop mark is checked after the line is added, so the line read just before
                // the stop is kept. The loop then breaks and the partial answer is saved as
                // SUCCESS, not FAIL. For task 42 the key is ST_ST_42.
                if (stream && "[STOP]".equals(CacheHelper.getString("ST_ST_" + task.getId()))) {
                    logger.info("流式任务{}已停止", task.getId());
                    break;
                }
            }
            task.setStatus(TaskStatusEnum.SUCCESS.getValue());
            task.setResult(answer.toString());
        } catch (IOException e) {
            logger.error("调用模型服务异常:" + url, e);
            // e.toString puts the exception class and message in the text, e.g. internal error:
            // java.net.ConnectException: Connection refused.
            ErrorCode errorCode = Constant.internalError(e.toString());
            task.setStatus(TaskStatusEnum.FAIL.getValue());
            task.setErrCode(errorCode.getCode());
            task.setErrMsg(errorCode.getMessage());
        }
        // Saved on both paths, so once call returns normally the stored status is SUCCESS or FAIL.
        TaskDao.saveTask(task);
        return task;
    }
}
