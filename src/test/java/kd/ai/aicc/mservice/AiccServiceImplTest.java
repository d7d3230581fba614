/*
 * Calls each AiccService microservice method over HTTP through AiccTestBase.call and checks the
 * results. The tests cover sync and async calls, the notifyUrl callback, batch queries, stopping a
 * stream, licence refusal, instance query, save and delete, and the LLM and rerank lists. They
 * rely on the instance AiccTestBase attaches to azure_gpt35, whose answers are the prompt words
 * reversed. Services without a usable instance serve as the error cases.
 */
package kd.ai.aicc.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import kd.bos.launcher.Launcher;

public class AiccServiceImplTest extends AiccTestBase {

    private static JSONObject sync(String serviceNumber) throws Exception {
        // The arguments are posted as a JSON array: a null context, the service number and the
        // parameter string.
        return call("syncService", null, serviceNumber, "{\"prompt\":\"x y\"}");
    }

    @Test
    public void syncServiceGivesResultStatusAndIdOrTheErrorCode() throws Exception {
        JSONObject result = sync("azure_gpt35");
        assertEquals("SUCCESS", result.getString("status"));
        assertEquals("y x", answer(result.getString("result")));
        // The reply and the stored task must carry the same result, so the task row is already
        // finished when syncService returns.
        assertEquals(result.getString("result"), awaitEnd(result.get("id")).getString("result"));
        // no_such has no service row (1003); azure_gpt4 exists but has no usable instance (1004).
        assertEquals("1003", sync("no_such").getString("errorCode"));
        assertEquals("1004", sync("azure_gpt4").getString("errorCode"));
    }

    @Test
    public void asyncServiceGivesIdAtOnceAndNotifiesTheResult() throws Exception {
        CompletableFuture<String> notified = new CompletableFuture<>();
        // Port 0 lets the system pick a free loopback port; the handler completes the future with
        // the posted body and answers 200 with no body (length -1).
        HttpServer receiver = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        receiver.createContext("/", exchange -> {
            notified.complete(Launcher.read(exchange));
            exchange.sendResponseHeaders(200, -1);
        });
        receiver.start();
        try {
            // notifyUrl is the context key that AsyncTaskNotifier.setAsyncNotifyService reads.
            JSONObject context = new JSONObject().fluentPut("notifyUrl", "http://localhost:" + receiver.getAddress().getPort());
            Object id = ((JSONObject) call("asyncService", context, "azure_gpt35", "{\"prompt\":\"p q\"}")).get("id");
            assertEquals("q p", answer(awaitEnd(id).getString("result")));
            // Waits at most ten seconds for the callback, then checks that it carries the same id
            // and answer as the stored task.
            JSONObject notice = JSON.parseObject(notified.get(10, TimeUnit.SECONDS));
            assertEquals(id.toString(), notice.getString("id"));
            assertEquals("q p", answer(notice.getString("result")));
        } finally {
            // Stopping the receiver in finally frees the port even when an assertion fails.
            receiver.stop(0);
        }
    }

    @Test
    public void queryTaskListResultGivesResultsOfSeveralTasks() throws Exception {
        Object[] ids = {sync("azure_gpt35").get("id"), 42, sync("azure_gpt35").get("id")};
        JSONArray results = call("queryTaskListResult", (Object) ids);
        assertEquals(2, results.size());
        // Microservice maps hold ids as strings, so the id is compared as text.
        assertEquals(ids[2], results.getJSONObject(1).getString("id"));
    }

    @Test
    public void stopStreamKeepsWhatCameBeforeTheStop() throws Exception {
        // The test expects the streamed reply one word per line in reverse order, so the first
        // line is 10.
        JSONObject created = call("asyncService", JSON.parse("{'stream':'true'}"), "azure_gpt35", "{\"prompt\":\"1 2 3 4 5 6 7 8 9 10\",\"stream\":true}");
        // The half-second pause lets some lines arrive before the stop; fewer than ten lines
        // afterwards shows the reading ended early.
        Thread.sleep(500);
        call("stopStream", created.get("id"));
        String[] lines = awaitEnd(created.get("id")).getString("result").split("\n");
        assertEquals("10", lines[0]);
        assertTrue(lines.length < 10);
    }

    @Test
    public void initTenantAnswersFalseWithoutLicence() throws Exception {
        // With PRIVATE_CLOUND set, initTenant is expected to answer false; finally restores the
        // server mode for the rest of the class.
        System.setProperty("aicc.deploy.method", "PRIVATE_CLOUND");
        try {
            assertEquals(Boolean.FALSE, call("initTenant"));
        } finally {
            System.setProperty("aicc.deploy.method", "PUBLIC_CLOUND_SERVER");
        }
    }

    @Test
    public void queryInstanceFiltersByGroupServiceAndInstanceNumber() throws Exception {
        // Group nlp and service azure_gpt35 find the instance saved by AiccTestBase; an unknown
        // group, or a service with no instance, finds nothing.
        JSONArray found = call("queryInstance", "nlp", "azure_gpt35", null);
        assertEquals("model stand-in", found.getJSONObject(0).getString("name"));
        assertEquals(0, ((JSONArray) call("queryInstance", "other", null, null)).size());
        assertEquals(0, ((JSONArray) call("queryInstance", null, "azure_gpt4", null)).size());
    }

    @Test
    public void saveInstanceCreatesThenModifiesAndDeleteInstanceRemoves() throws Exception {
        // Creates service test_svc with an instance whose modelurl is base/missing; calling it is
        // expected to fail with 1005, the code call uses for an IOException.
        JSONObject created = call("saveInstance", instance("svc test").fluentPut("modelurl", base + "/missing"), "test_svc", "Test", false, "nlp");
        String number = created.getString("number");
        assertEquals("svc test", ((JSONArray) call("queryInstance", null, "test_svc", number)).getJSONObject(0).getString("name"));
        assertEquals("1005", sync("test_svc").getString("errorCode"));

        JSONObject address = JSON.parseObject("{'protocol':'http','host':'localhost','contexturl':'model'}")
                .fluentPut("id", created.get("id")).fluentPut("port", base.substring(base.lastIndexOf(':') + 1));
        assertEquals(number, ((JSONObject) call("saveInstance", address, null, null, null, null)).getString("number"));
        assertEquals("y x", answer(sync("test_svc").getString("result")));

        assertEquals("delete success", ((JSONObject) call("deleteInstance", number)).getString("message"));
        // A second delete of the same number reports issuccess false.
        assertEquals("false", ((JSONObject) call("deleteInstance", number)).getString("issuccess"));

        // Without maxparallel the save is refused with a message naming the field and no service
        // is created, so calling orphan_svc gives 1003.
        JSONObject noMaxparallel = instance("n").fluentRemove("maxparallel");
        assertEquals("instanceInfo.maxparallel must input", ((JSONObject) call("saveInstance", noMaxparallel, "orphan_svc", null, false, null)).getString("message"));
        assertEquals("1003", sync("orphan_svc").getString("errorCode"));
    }

    @Test
    public void llmListMarksServicesWithAnInstanceActive() throws Exception {
        List<Map<String, Object>> llms = call("getLlmList");
        // Four LLM services are expected, and only azure_gpt35 is active because it alone has a
        // usable instance.
        assertEquals(4, llms.size());
        for (Map<String, Object> llm : llms) {
            assertEquals(llm.get("number").equals("azure_gpt35"), llm.get("active"));
        }
    }

    @Test
    public void getServiceGivesOneLlmService() throws Exception {
        JSONObject service = call("getService", "azure_gpt35");
        assertEquals("Azure OpenAI Service gpt-3.5", service.getString("name"));
        assertEquals(true, service.get("active"));
        // A rerank service is not an LLM, so getService gives an empty object.
        assertEquals(0, ((JSONObject) call("getService", "bge_rerank")).size());
    }

    @Test
    public void rerankListGivesTheRerankServices() throws Exception {
        JSONArray reranks = call("getRerankList");
        assertEquals(1, reranks.size());
        assertEquals("bge_rerank", reranks.getJSONObject(0).getString("number"));
        // bge_rerank has no usable instance, so it is listed as inactive.
        assertEquals(false, reranks.getJSONObject(0).get("active"));
    }
}
