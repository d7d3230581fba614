/*
 * Exposes open-API endpoints for running AI algorithm services and for managing capability-center
 * tenants. Synchronous and asynchronous calls share callService, which validates the request
 * before handing it to a local client. Task results are read back by id through TaskDao, either
 * singly or in batches. Tenant registration, tenant status updates and the service catalogue
 * listing each first pass validApiPermission, which checks the current user against a fixed
 * permission item on the aicc_service entity. Registration replies with the catalogue plus the new
 * tenant's primary key.
 */
package kd.ai.aicc.mservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import kd.ai.aicc.core.Constant;
import kd.ai.aicc.core.DataManager;
import kd.ai.aicc.core.DeployMethod;
import kd.ai.aicc.core.IClient;
import kd.ai.aicc.core.RequestParameter;
import kd.ai.aicc.core.TaskResult;
import kd.ai.aicc.core.TaskStatusEnum;
import kd.ai.aicc.core.client.LocalClient;
import kd.ai.aicc.core.dao.TaskDao;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.base.util.DynamicObjectUtil;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;

@ApiController(value = "aicc", desc = "AI能力中心api V2.0 接口")
public class AiccApiV2 {

	private static final Log logger = LogFactory.getLog(AiccApiV2.class);

	/**
	 * Runs the requested service and waits for it; the client's TaskResult is wrapped as success,
	 * while any validation failure escapes as a KDBizException instead of a fail result.
	 */
	@ApiPostMapping(value = "/service/sync")
	public CustomApiResult<@ApiResponseBody(value = "算法(JSON)结果", example = "TaskResult:ApiResult") TaskResult> syncService(
			@ApiRequestBody(value = "算法请求参数") RequestParameter apiRequest) throws KDBizException {
		logger.info("同步模型服务{}", apiRequest.getServiceNumber());

		TaskResult taskResult = callService(apiRequest, false);

		return CustomApiResult.success(taskResult);
	}

	/**
	 * Same path as syncService but with isAsync true, so the result comes from client.asyncService
	 * and carries the task id that /query/onetask or /query/batch read later.
	 */
	@ApiPostMapping(value = "/service/async")
	public CustomApiResult<@ApiResponseBody(value = "任务ID", example = "TaskResult:ApiResult") TaskResult> asyncService(
			@ApiRequestBody(value = "算法请求参数") RequestParameter apiRequest) throws KDBizException {
		logger.info("异步模型服务{}", apiRequest.getServiceNumber());

		TaskResult taskResult = callService(apiRequest, true);

		return CustomApiResult.success(taskResult);
	}

	/**
	 * A new LocalClient is built per call, and checkParameter runs before either client method so
	 * the client never sees a request that failed validation.
	 */
	private TaskResult callService(RequestParameter apiRequest, boolean isAsync) {
		// get client
		IClient client = new LocalClient();
		TaskResult taskResult;

		// check parameter
		this.checkParameter(apiRequest);

		// run
		if (isAsync) {
			taskResult = client.asyncService(apiRequest);
		} else {
			taskResult = client.syncService(apiRequest);
		}

		return taskResult;
	}

	private void checkParameter(RequestParameter apiRequest) {
		// check
		DeployMethod deployMethod = DeployMethod.getDeployMethod();
		// The deployment method is checked first, so on any deployment other than public cloud
		// server or private cloud the request fields are never inspected.
		if (DeployMethod.PUBLIC_CLOUND_SERVER != deployMethod && DeployMethod.PRIVATE_CLOUND != deployMethod) {
			throw new KDBizException(Constant.ONLY_SUPPORT_CLOUD_SERVER_ERROR);
		}

		// The required fields are checked in a fixed order (product instance code, tenant id,
		// service number), so only the first missing one is reported.
		if (StringUtils.isEmpty(apiRequest.getProdInstCode())) {
			throw new KDBizException(Constant.nullError("product instant code"));
		}

		if (StringUtils.isEmpty(apiRequest.getTenantId())) {
			throw new KDBizException(Constant.nullError("tenant id"));
		}

		if (StringUtils.isEmpty(apiRequest.getServiceNumber())) {
			throw new KDBizException(Constant.nullError("service number"));
		}

		// check that the service exists for the current account
		Object serviceInfo = DataManager.getInstance().findServiceByNumber(RequestContext.get().getAccountId(),
				apiRequest.getServiceNumber());
		// The lookup is scoped to the account in the request context, not to the tenant id carried
		// in the request; a null result means the service number is unknown for that account.
		if (serviceInfo == null) {
			throw new KDBizException(Constant.serviceDataError(apiRequest.getServiceNumber()));
		}
	}

	@ApiPostMapping(value = "/query/onetask")
	public CustomApiResult<@ApiResponseBody(value = "任务结果", example = "TaskResult:ApiResult") TaskResult> queryTaskResult(
			@ApiParam(value = "任务ID") long taskId) {
		// The single id is wrapped in a one-element array so the batch query in TaskDao can be
		// reused.
		List<TaskResult> results = TaskDao.queryTaskResult(new long[] { taskId });
		TaskResult result;
		// When no row comes back, a placeholder is returned as success instead of a failure; for
		// an unknown id 42 the caller gets id 42, the CREATE status value and errMsg
		// "task-not-exists".
		if (!results.isEmpty()) {
			result = results.get(0);
		} else {
			result = new TaskResult();
			result.setId(taskId);
			result.setStatus(TaskStatusEnum.CREATE.getValue());
			result.setErrMsg("task-not-exists");
		}

		return CustomApiResult.success(result);
	}

	@ApiPostMapping(value = "/query/batch")
	public CustomApiResult<@ApiResponseBody(value = "任务结果", example = "List<TaskResult>>:ApiResult") List<TaskResult>> queryTaskListResult(
			@ApiParam(value = "任务ID列表") long[] taskList) {
		// Unlike the single query, no placeholder is added for ids that TaskDao returns nothing
		// for.
		return CustomApiResult.success(TaskDao.queryTaskResult(taskList));
	}

	@ApiPostMapping(value = "/initializePublicAiccService")
	public CustomApiResult<Object> initializePublicAiccService(@Valid @ApiParam(required = true, value = "租户id") String tenatId,
			@Valid @ApiParam(required = true, value = "产品编码") String prodInstCode,
			@Valid @ApiParam(required = true, value = "租户类型") String tenatType,
			@Valid @ApiParam(required = true, value = "租户名称") String tenatName,
			@Valid @ApiParam(required = true, value = "租户编码") String tenatCode) {
		
		boolean hasPermission = validApiPermission();
		if (!hasPermission) {
			return CustomApiResult.fail("1000", ResManager.loadKDString("用户没有接口调用权限，请检查权限配置。", "AiccApiV2_15178604", "ai-aicc-mservice"));
		}
		
		logger.info("初始化接口，租户名称：" + tenatName);
		
		// The duplicate check matches all five fields together, so a tenant that differs from an
		// existing one in any single field is not treated as a duplicate.
		QFilter[] qFilter = {new QFilter("number", "=", tenatCode), new QFilter("name", "=", tenatName), new QFilter("tenanttype", "=", tenatType), 
				new QFilter("cqtenantid", "=", tenatId), new QFilter("prodinstid", "=", prodInstCode)};
		DynamicObject obj = BusinessDataServiceHelper.loadSingle("aicc_tenant", qFilter);
		if (obj != null) {
			logger.info("重复的租户，不允许重复注册");
			return CustomApiResult.fail("1000", "duplicate TenatInfo,cant not initialize");
		} else {
			obj = BusinessDataServiceHelper.newDynamicObject("aicc_tenant");
		}
		// A new tenant record starts with status "C", enable set to 1 and the calling user as
		// creator.
		obj.set("number", tenatCode);
		obj.set("name", tenatName);
		obj.set("tenanttype", tenatType);
		obj.set("cqtenantid", tenatId);
		obj.set("prodinstid", prodInstCode);
		obj.set("creator", RequestContext.get().getCurrUserId());
		obj.set("status", "C");
		obj.set("enable", 1);
		
		// The save result is used to read back the generated primary key, which is returned to the
		// caller as tenantId.
		Object[] result = SaveServiceHelper.save(new DynamicObject[] {obj});
		
		// getAllAiccService performs its own permission check, and its map is reused as the
		// response body with tenantId added to it.
		Map<String, Object> response = getAllAiccService();
		response.put("tenantId", ((DynamicObject)result[0]).getPkValue());
		
		return CustomApiResult.success(response);
	}

	@ApiPostMapping(value = "/updateTenantStatus")
	public CustomApiResult<Object> updateTenantStatus(@Valid @ApiParam(required = true, value = "租户id") Long tenantId,
			@Valid @ApiParam(required = true, value = "状态") int enable) {
		
		boolean hasPermission = validApiPermission();
		if (!hasPermission) {
			return CustomApiResult.fail("1000", ResManager.loadKDString("用户没有接口调用权限，请检查权限配置。", "AiccApiV2_15178604", "ai-aicc-mservice"));
		}
		
		logger.info("更新租户使用状态接口，租户id：" + tenantId);
		
		// The tenant is located by primary key only; an unknown id ends with fail code "1000"
		// before anything is written.
		QFilter[] qFilter = {new QFilter("id", "=", tenantId)};
		DynamicObject obj = BusinessDataServiceHelper.loadSingle("aicc_tenant", qFilter);
		if (obj != null) {
			logger.info("更新租户使用状态,租户名称：" + obj.getString("name"));
			logger.info("状态：" + enable);
			
		} else {
			return CustomApiResult.fail("1000", "errror tenantId");
		}
		
		// Only the enable field changes, and it is stored exactly as passed.
		obj.set("enable", enable);
		SaveServiceHelper.save(new DynamicObject[] {obj});
		
		return CustomApiResult.success("updateTenantStatus success");
	}

	@ApiPostMapping(value = "/getAllService")
	public CustomApiResult<Object> getAllService() {
		Map<String, Object> response = getAllAiccService();
		// The helper reports a permission failure through an "error" key, which is turned into a
		// fail result with code "-1" here; otherwise the map holds serviceTypes and services.
		if (response.get("error") != null) {
			return CustomApiResult.fail("-1", response.get("error").toString());
		}
		
		return CustomApiResult.success(response);
	}

	private Map<String, Object> getAllAiccService() {
		Map<String, Object> response = new HashMap<>();
		
		// A denied check returns a map holding only "error" rather than throwing, so each caller
		// decides how to respond.
		boolean hasPermission = validApiPermission();
		if (!hasPermission) {
			response.put("error", "用户没有接口调用权限，请检查权限配置。");
			return response;
		}
		
		// A null filter reads every row of both entities, limited to the listed columns.
		DynamicObjectCollection serviceTypeCollection = QueryServiceHelper.query("aicc_servicetype", "id,number,name", null);
		DynamicObjectCollection serviceCollection = QueryServiceHelper.query("aicc_service", "id,number,name,createtime,supportstream,enable,group,requestsample,requestsample_tag,responsesample,responsesample_tag,version,desc,status", null);
		
		// Rows are serialized using each entity's metadata, so the map keys follow the entity's
		// field definitions.
		List<Map<String, Object>> services = DynamicObjectUtil.serializeToMap(serviceCollection.toArray(new DynamicObject[serviceCollection.size()]), EntityMetadataCache.getDataEntityType("aicc_service"));
		List<Map<String, Object>> serviceTypes = DynamicObjectUtil.serializeToMap(serviceTypeCollection.toArray(new DynamicObject[serviceTypeCollection.size()]), EntityMetadataCache.getDataEntityType("aicc_servicetype"));
		
		response.put("serviceTypes", serviceTypes);
		response.put("services", services);
		return response;
	}
	
	// AICC接口权限校验
	public static boolean validApiPermission() {
		// Checks the current user against the aicc application, the aicc_service entity and a
		// fixed permission item id; it is public static so it can be called without an instance.
		logger.info("接口权限验证开始");
		
		long currUserId = RequestContext.get().getCurrUserId();
		String appId = AppMetadataCache.getAppInfo("aicc").getAppId();
		
		String entityNum = "aicc_service";
		String permItemId = "47150e89000000ac"; // 权限项ID
		// The boolean from the permission service is returned unchanged, and every guarded
		// endpoint treats false as a denial.
		return PermissionServiceHelper.checkPermission(currUserId, appId, entityNum, permItemId);
	}
}
