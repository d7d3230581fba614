package kd.bos.launcher;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.ai.aicc.mservice.AiccApiV2;
import kd.ai.aicc.mservice.AiccService;
import kd.ai.aicc.mservice.AiccServiceImpl;
import kd.ai.aicc.mservice.upgrade.AiccServiceUpdateHandler;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;

/**
 * 平台宿主程序的替身（启动程序）：部署 aidb（执行脚本后像平台升级那样调用升级插件），
 * 然后在 localhost 上服务 API、微服务和模型服务的替身。
 */
public class Launcher {
    private static final Log logger = LogFactory.getLog(Launcher.class);

    public static void main(String[] args) throws IOException {
        deploy();
        HttpServer server = serve(Integer.getInteger("host.port", 8080));
        logger.info("AICC 已启动：http://localhost:{}", server.getAddress().getPort());
    }

    public static void deploy() {
        DB.update(DBRoute.of("aidb"), "RUNSCRIPT FROM 'classpath:/aicc/aidb.sql'");
        new AiccServiceUpdateHandler().afterExecuteSqlWithResult("1.0", "1", "aidb", "aidb.sql");
    }

    public static HttpServer serve(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(16));
        server.createContext("/kapi/v2/" + AiccApiV2.class.getAnnotation(ApiController.class).value(), exchange -> respond(exchange, Launcher::api));
        server.createContext("/mservice/AiccService/", exchange -> respond(exchange, Launcher::mservice));
        server.createContext("/model", Launcher::model);
        server.start();
        return server;
    }

    // @ApiRequestBody 取整个请求体，@ApiParam 取请求体中与参数同名的字段
    private static Object api(String mapping, String body) throws Exception {
        JSONObject fields = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
        for (Method method : AiccApiV2.class.getMethods()) {
            ApiPostMapping post = method.getAnnotation(ApiPostMapping.class);
            if (post != null && post.value().equals(mapping)) {
                Parameter[] parameters = method.getParameters();
                Object[] args = new Object[parameters.length];
                for (int i = 0; i < parameters.length; i++) {
                    Type type = parameters[i].getParameterizedType();
                    args[i] = parameters[i].isAnnotationPresent(ApiRequestBody.class)
                            ? JSON.parseObject(body, type) : fields.getObject(parameters[i].getName(), type);
                }
                try {
                    return method.invoke(new AiccApiV2(), args);
                } catch (InvocationTargetException e) {
                    if (!(e.getCause() instanceof KDBizException)) {
                        throw e;
                    }
                    return CustomApiResult.fail(((KDBizException) e.getCause()).getErrorCode().getCode(), e.getCause().getMessage());
                }
            }
        }
        throw new NoSuchMethodException(mapping);
    }

    // 请求体为参数的 JSON 数组
    private static Object mservice(String name, String body) throws Exception {
        JSONArray args = body.isEmpty() ? new JSONArray() : JSON.parseArray(body);
        for (Method method : AiccService.class.getMethods()) {
            if (method.getName().equals(name)) {
                Type[] types = method.getGenericParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length && i < args.size(); i++) {
                    values[i] = args.getObject(i, types[i]);
                }
                return method.invoke(new AiccServiceImpl(), values);
            }
        }
        throw new NoSuchMethodException(name);
    }

    // 路径中上下文之后的部分为接口映射或方法名
    private static void respond(HttpExchange exchange, Dispatcher dispatcher) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
            write(exchange, 200, JSON.toJSONString(dispatcher.dispatch(name, read(exchange))));
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            logger.error("请求处理异常:" + exchange.getRequestURI(), cause);
            write(exchange, e instanceof NoSuchMethodException ? 404 : 500, JSON.toJSONString(String.valueOf(cause)));
        }
    }

    private interface Dispatcher {
        Object dispatch(String name, String body) throws Exception;
    }

    /**
     * 模型服务的替身：回答请求中 prompt（没有时为整个请求体）的词的倒序，{"answer": ...}；
     * 请求体含 "stream": true 时每行写一个词并立即刷出，每行后停约 200 毫秒。
     */
    private static void model(HttpExchange exchange) throws IOException {
        String body = read(exchange);
        JSONObject request = body.trim().startsWith("{") ? JSON.parseObject(body) : new JSONObject();
        List<String> words = Arrays.asList(request.getOrDefault("prompt", body).toString().trim().split("\\s+"));
        Collections.reverse(words);
        if (!request.getBooleanValue("stream")) {
            write(exchange, 200, JSON.toJSONString(Collections.singletonMap("answer", String.join(" ", words))));
            return;
        }
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            for (String word : words) {
                out.write((word + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                LockSupport.parkNanos(200_000_000L);
            }
        }
    }

    public static String read(HttpExchange exchange) {
        Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    private static void write(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
