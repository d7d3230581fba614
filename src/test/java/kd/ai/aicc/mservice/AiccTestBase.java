/*
 * Shared setup and helpers for the microservice and REST tests. start runs before each test class
 * but deploys only once per JVM, guarded by base. call and api post JSON to the microservice and
 * REST paths and parse the reply, and awaitEnd polls a task until it has ended.
 */
package kd.ai.aicc.mservice;

import java.io.IOException;
import java.util.Scanner;

import org.junit.BeforeClass;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.ai.aicc.core.client.LocalClient;
import kd.bos.launcher.Launcher;

/**
 * 按启动程序的方式部署并在空闲的回环端口上服务；预置服务 azure_gpt35 的实例指向模型替身
 */
public abstract class AiccTestBase {
    /**
     * Null until the first start; after that it holds the server's base URL, shared by every test
     * class in the JVM.
     */
    protected static String base;

    @BeforeClass
    public static void start() throws IOException {
        // Set before every class because some tests change these properties.
        System.setProperty("aicc.deploy.method", "PUBLIC_CLOUND_SERVER");
        System.setProperty("permission.users", "1");
        if (base == null) {
            Launcher.deploy();
            base = "http://localhost:" + Launcher.serve(0).getAddress().getPort();
            // Attaches an instance with modelurl base/model to azure_gpt35, the service most tests
            // call; the remaining arguments are a null service name, streaming support true and a
            // null group.
            call("saveInstance", instance("model stand-in").fluentPut("modelurl", base + "/model"), "azure_gpt35", null, true, null);
        }
    }

    protected static JSONObject instance(String name) {
        // The minimum fields a save needs; tests remove maxparallel to trigger the missing-field
        // error.
        return JSON.parseObject("{'authtype':'none','maxparallel':5}").fluentPut("name", name);
    }

    protected static JSONObject api(String mapping, Object body) throws IOException {
        return post("/kapi/v2/aicc/" + mapping, body);
    }

    protected static <T> T call(String method, Object... args) throws IOException {
        // The arguments are posted as one JSON array, in the order given.
        return post("/mservice/AiccService/" + method, args);
    }

    @SuppressWarnings("unchecked")
    private static <T> T post(String path, Object body) throws IOException {
        // The \A delimiter makes next return the whole body as one token; an empty body makes it
        // throw NoSuchElementException.
        try (Scanner scanner = new Scanner(LocalClient.post(base + path, JSON.toJSONString(body)).getInputStream(), "UTF-8")) {
            // The unchecked cast lets each caller pick JSONObject, JSONArray or Boolean as the
            // result type; a wrong pick fails with ClassCastException at the call site.
            return (T) JSON.parse(scanner.useDelimiter("\\A").next());
        }
    }

    /** 等任务结束，返回微服务查到的结果 */
    protected static JSONObject awaitEnd(Object taskId) throws Exception {
        // 100 tries with 100 ms sleeps give a task about ten seconds to end before the test fails.
        for (int i = 0; i < 100; i++) {
            JSONObject result = call("queryTaskResult", taskId);
            // Any status other than CREATE or RUNNING, such as SUCCESS or FAIL, counts as ended.
            if (!result.getString("status").matches("CREATE|RUNNING")) {
                return result;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("task not ended: " + taskId);
    }

    protected static String answer(String result) {
        // Results are JSON text holding an answer field; this returns that field.
        return JSON.parseObject(result).getString("answer");
    }
}
