/*
 * Exercises the REST endpoints under /kapi/v2/aicc/ over HTTP against the server that AiccTestBase
 * starts. It covers synchronous and asynchronous calls, single and batch task queries, tenant
 * initialization and status changes, the service catalogue and permission refusal. Each test posts
 * JSON and checks the data or errorCode of the reply. Tests that change system properties restore
 * them in finally, so later tests see the base setup.
 */
package kd.ai.aicc.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AiccApiV2Test extends AiccTestBase {

    private static JSONObject request(String serviceNumber) {
        // fastjson accepts the single-quoted keys; the tests expect the answer to be these words
        // reversed, three two one.
        return JSON.parseObject("{'prodInstCode':'P1','tenantId':'t1','serviceParams':{'prompt':'one two three'}}")
                .fluentPut("serviceNumber", serviceNumber);
    }

    private static JSONObject tenant(String code) {
        // Each test passes its own tenatCode so initializations do not collide.
        return JSON.parseObject("{'tenatId':'t1','prodInstCode':'P1','tenatType':'public','tenatName':'n'}").fluentPut("tenatCode", code);
    }

    private static JSONObject sync() throws Exception {
        return api("service/sync", request("azure_gpt35")).getJSONObject("data");
    }

    @Test
    public void syncServiceAnswersTheModelsReply() throws Exception {
        JSONObject data = sync();
        assertEquals("SUCCESS", data.getString("status"));
        assertEquals("three two one", answer(data.getString("result")));
    }

    @Test
    public void serviceCallChecksDeployMethodFieldsAndService() throws Exception {
        // An unknown service gives 1003, a null tenantId gives 1002, and with the deploy property
        // cleared the call gives 1001.
        assertEquals("1003", api("service/sync", request("no_such")).getString("errorCode"));
        assertEquals("1002", api("service/async", request("azure_gpt35").fluentPut("tenantId", null)).getString("errorCode"));
        // Clearing the property makes DeployMethod.getDeployMethod return null; finally restores
        // PUBLIC_CLOUND_SERVER for the other tests in the JVM.
        System.clearProperty("aicc.deploy.method");
        try {
            assertEquals("1001", api("service/sync", request("azure_gpt35")).getString("errorCode"));
        } finally {
            System.setProperty("aicc.deploy.method", "PUBLIC_CLOUND_SERVER");
        }
    }

    @Test
    public void asyncServiceGivesTaskIdThenQueryOneTaskGivesResult() throws Exception {
        JSONObject created = api("service/async", request("azure_gpt35")).getJSONObject("data");
        // The endpoint answers before the model runs, so the status returned is CREATE.
        assertEquals("CREATE", created.getString("status"));
        awaitEnd(created.get("id"));
        JSONObject task = api("query/onetask", new JSONObject().fluentPut("taskId", created.get("id"))).getJSONObject("data");
        assertEquals("three two one", answer(task.getString("result")));
        // An unknown id still gets a data object, carrying the errMsg task-not-exists.
        assertEquals("task-not-exists", api("query/onetask", JSON.parse("{'taskId':42}")).getJSONObject("data").getString("errMsg"));
    }

    @Test
    public void queryBatchGivesResultsOfSeveralTasks() throws Exception {
        // Id 42 names no task, so only two results come back and the second belongs to the third
        // id.
        Object[] ids = {sync().get("id"), 42, sync().get("id")};
        JSONArray results = api("query/batch", new JSONObject().fluentPut("taskList", ids)).getJSONArray("data");
        assertEquals(2, results.size());
        assertEquals(ids[2], results.getJSONObject(1).get("id"));
    }

    @Test
    public void initializeTenantOnceThenRefusesTheSameTenant() throws Exception {
        JSONObject data = api("initializePublicAiccService", tenant("T-init")).getJSONObject("data");
        assertTrue(data.getLongValue("tenantId") > 0);
        assertTrue(data.getJSONArray("services").size() >= 5);
        // Initializing the same tenant code a second time is refused with 1000.
        assertEquals("1000", api("initializePublicAiccService", tenant("T-init")).getString("errorCode"));
    }

    @Test
    public void updateTenantStatusChangesEnable() throws Exception {
        Object tenantId = api("initializePublicAiccService", tenant("T-status")).getJSONObject("data").get("tenantId");
        assertTrue(api("updateTenantStatus", new JSONObject().fluentPut("tenantId", tenantId).fluentPut("enable", 0)).getBooleanValue("status"));
        // Disabling stores enable as the text 0; an unknown tenant id gives 1000.
        assertEquals("0", QueryServiceHelper.queryOne("aicc_tenant", "enable", new QFilter[]{new QFilter("id", "=", tenantId)}).get("enable"));
        assertEquals("1000", api("updateTenantStatus", JSON.parse("{'tenantId':42,'enable':0}")).getString("errorCode"));
    }

    @Test
    public void getAllServiceListsServiceTypesAndServices() throws Exception {
        JSONObject data = api("getAllService", new JSONObject()).getJSONObject("data");
        assertEquals("nlp", data.getJSONArray("serviceTypes").getJSONObject(0).getString("number"));
        assertTrue(data.getJSONArray("services").toString().contains("Azure OpenAI Service gpt-4.0_32"));
    }

    @Test
    public void userWithoutPermissionIsRefused() throws Exception {
        // With permission.users switched from 1 to 2, both calls are expected to be refused:
        // initialization with 1000 and the catalogue with -1.
        System.setProperty("permission.users", "2");
        try {
            assertEquals("1000", api("initializePublicAiccService", tenant("T-denied")).getString("errorCode"));
            assertEquals("-1", api("getAllService", new JSONObject()).getString("errorCode"));
        } finally {
            System.setProperty("permission.users", "1");
        }
    }
}
