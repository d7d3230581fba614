/*
 * Serves model-service calls and manages the records behind them: synchronous and asynchronous
 * invocation, task result lookup, a stream stop signal, tenant setup, instance
 * create/update/delete/query, and listings of LLM and rerank services. Both invocation styles
 * share one private path. It checks that the service number resolves to a service with instances,
 * builds a RequestParameter from the context map, allocates a task id, registers the notifier, and
 * hands off to IClient. Call failures come back as errorCode and message entries rather than
 * exceptions. Instance writes run in a fresh transaction, and checks that fail after a new service
 * row is saved mark that transaction for rollback.
 */
package kd.ai.aicc.mservice;

import com.alibaba.fastjson.JSON;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ai.aicc.core.AsyncTaskNotifier;
import kd.ai.aicc.core.CacheHelper;
import kd.ai.aicc.core.Constant;
import kd.ai.aicc.core.DataManager;
import kd.ai.aicc.core.DeployMethod;
import kd.ai.aicc.core.IClient;
import kd.ai.aicc.core.RequestParameter;
import kd.ai.aicc.core.TaskResult;
import kd.ai.aicc.core.TaskStatusEnum;
import kd.ai.aicc.core.Utils;
import kd.ai.aicc.core.dao.ServiceDao;
import kd.ai.aicc.core.dao.TaskDao;
import kd.ai.aicc.core.domain.Service;
import kd.ai.aicc.core.domain.enuz.ModelType;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.base.util.DynamicObjectUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

/**
 * Holds no instance state besides the static logger; each method works only through its arguments
 * and static helpers.
 */
public class AiccServiceImpl implements AiccService {
    private static final Log logger = LogFactory.getLog(AiccServiceImpl.class);

    /**
     * 上传文件，未实现，返回null
     *
     * @param fileInputStream
     * @return
     */
    @Override
    public String postFile(FileInputStream fileInputStream) {
        // The stream is neither read nor closed here, so the caller keeps ownership of it.
        return null;
    }

    /**
     * 同步调用模型服务
     *
     * @param context       上下文
     * @param serviceNumber 服务编码
     * @param paramStr      模型参数
     * @return 返回结果
     */
    @Override
    public Map<String, String> syncService(Map<String, String> context, String serviceNumber, String paramStr) {
        // The false flag makes callService use client.syncService and copy result and status into
        // the returned map.
        return callService(context, serviceNumber, paramStr, false);
    }

    /**
     * 异步调用模型服务
     *
     * @param context       上下文
     * @param serviceNumber 服务编码
     * @param paramStr      模型参数
     * @return 返回结果，包含taskId
     */
    @Override
    public Map<String, String> asyncService(Map<String, String> context, String serviceNumber, String paramStr) {
        // Only id, errorCode and message are filled on this path; the caller passes the returned
        // id to queryTaskResult to get status and result later.
        return callService(context, serviceNumber, paramStr, true);
    }

    /**
     * 根据taskId获取结果
     *
     * @param taskId 异步模型调用时返回的taskId
     * @return 返回异步任务结果，如果不存在，返回创建状态及task-not-exists
     */
    @Override
    public Map<String, String> queryTaskResult(long taskId) {
        // Wraps the single id in an array to reuse the batch DAO; only the first returned element
        // is read.
        List<TaskResult> results = TaskDao.queryTaskResult(new long[]{taskId});
        Map<String, String> resultMap = new HashMap<>();
        if (!results.isEmpty()) {
            TaskResult result = results.get(0);
            resultMap.put("id", String.valueOf(taskId));
            resultMap.put("status", result.getStatus());
            resultMap.put("result", result.getResult());
            resultMap.put("errorCode", result.getErrCode());
            resultMap.put("message", result.getErrMsg());
        } else {
            // An unknown id still yields a map, with CREATE status and the message task-not-exists
            // but no result or errorCode keys. Only the message tells it apart from a task that
            // exists and has not started.
            resultMap.put("id", String.valueOf(taskId));
            resultMap.put("status", TaskStatusEnum.CREATE.getValue());
            resultMap.put("message", "task-not-exists");
        }
        return resultMap;
    }

    @Override
    public List<Map<String, String>> queryTaskListResult(long[] taskList) {
        // Builds one map per TaskResult the DAO returns, taking each id from the result itself, so
        // ids with no stored result are simply absent. This differs from queryTaskResult, which
        // fills in a placeholder.
        List<TaskResult> results = TaskDao.queryTaskResult(taskList);
        List<Map<String, String>> data = new ArrayList<>(results.size());
        for (TaskResult result : results) {
            Map<String, String> resultMap = new HashMap<>();
            resultMap.put("id", String.valueOf(result.getId()));
            resultMap.put("status", result.getStatus());
            resultMap.put("result", result.getResult());
            resultMap.put("errorCode", result.getErrCode());
            resultMap.put("message", result.getErrMsg());
            data.add(resultMap);
        }
        return data;
    }

    @Override
    public void stopStream(long taskId) {
        // Only writes the marker [STOP] into the cache under the prefix plus the task id; for task
        // 42 the key is ST_ST_42. Any effect on a running stream depends on code that reads this
        // key.
        CacheHelper.putString("ST_ST_" + taskId, "[STOP]");
    }

    /**
     * Shared body of syncService and asyncService; isAsync picks the client method and decides
     * whether result and status go into the returned map.
     */
    private Map<String, String> callService(Map<String, String> contextMap, String serviceNumber, String paramStr, boolean isAsync) {
        Map<String, String> stringMap = new HashMap<>();
        // Validation runs before a task id exists, so a rejected call returns only errorCode and
        // message with no id key.
        ErrorCode errorCode = checkParameter(contextMap, serviceNumber, paramStr, isAsync);
        if (errorCode != null) {
            stringMap.put("errorCode", errorCode.getCode());
            stringMap.put("message", errorCode.getMessage());
            return stringMap;
        }
        IClient client = IClient.getInstance();
        RequestParameter parameter = new RequestParameter();
        parameter.setProdInstCode(Utils.getProdInstCode());
        parameter.setTenantId(Utils.getTenantID());
        parameter.setServiceNumber(serviceNumber);
        parameter.setServiceParams(paramStr);
        RequestParameter.Context context = new RequestParameter.Context();
        // Context fields are parsed only from a non-empty map; otherwise the Context keeps its
        // defaults. Parsing happens outside the try block, so a non-numeric priority or pagecount
        // throws to the caller instead of becoming an errorCode entry.
        if (contextMap != null && !contextMap.isEmpty()) {
            context.setPriority(parseInt(contextMap, "priority"));
            context.setPageCount(parseInt(contextMap, "pagecount"));
            context.setStream(parseBoolean(contextMap, "stream"));
            context.setEncrypt(parseBoolean(contextMap, "isEncrypt"));
        }
        parameter.setContext(context);
        // The task id is allocated before the try so the catch block can still report it; a
        // failing client call returns the id it was given.
        long taskId = TaskDao.genTaskID();
        parameter.getContext().setTaskId(taskId);
        try {
            // 回调
            AsyncTaskNotifier.setAsyncNotifyService(taskId, contextMap);
            TaskResult taskResult;
            if (isAsync) {
                taskResult = client.asyncService(parameter);
            } else {
                taskResult = client.syncService(parameter);
                // Only the synchronous path has a finished result to copy; asynchronous callers
                // read it later through queryTaskResult.
                stringMap.put("result", taskResult.getResult());
                stringMap.put("status", taskResult.getStatus());
            }
            stringMap.put("id", String.valueOf(taskResult.getId()));
            stringMap.put("errorCode", taskResult.getErrCode());
            stringMap.put("message", taskResult.getErrMsg());
        } catch (Exception exp) {
            logger.error(exp.getMessage(), exp);
            // errorCode is always null on entry here, because checkParameter passed. A
            // KDBizException supplies its own code. For any other exception, or a KDBizException
            // with an empty code, Constant.internalError wraps the exception message instead.
            if (exp instanceof KDBizException) {
                errorCode = ((KDBizException) exp).getErrorCode();
            }
            if (errorCode == null || StringUtils.isEmpty(errorCode.getCode())) {
                errorCode = Constant.internalError(exp.getMessage());
            }
            stringMap.put("errorCode", errorCode.getCode());
            stringMap.put("message", errorCode.getMessage());
            stringMap.put("id", String.valueOf(taskId));
        }
        return stringMap;
    }

    private ErrorCode checkParameter(Map<String, String> contextMap, String serviceNumber, String paramStr, boolean isAsync) {
        // Looks the service up under the current request's account id, so the same number can
        // resolve differently per account. A missing service and a service without instances
        // produce distinct error codes.
        Service service = DataManager.getInstance().findServiceByNumber(RequestContext.get().getAccountId(), serviceNumber);
        if (service == null) {
            return Constant.serviceDataError(serviceNumber);
        }
        // A null instance list and an empty one are treated alike: the service exists but cannot
        // be called.
        if (service.getInstances() == null || service.getInstances().isEmpty()) {
            return Constant.serviceNoInstanceDataError(serviceNumber);
        }
        return null;
    }

    /**
     * A missing or empty value yields 0; a value such as "abc" makes Integer.parseInt throw
     * NumberFormatException.
     */
    private int parseInt(Map<String, String> contextMap, String key) {
        String val = contextMap.get(key);
        if (StringUtils.isNotEmpty(val)) {
            return Integer.parseInt(val);
        }
        return 0;
    }

    /**
     * Boolean.parseBoolean accepts "true" in any letter case, so "TRUE" gives true, while "yes",
     * "1" or a missing key give false.
     */
    private boolean parseBoolean(Map<String, String> contextMap, String key) {
        String val = contextMap.get(key);
        if (StringUtils.isNotEmpty(val)) {
            return Boolean.parseBoolean(val);
        }
        return false;
    }

    @Override
    public Boolean initTenant() {
        // Only the two deployment methods named here get a tenant row; any other method returns
        // FALSE without touching the database.
        DeployMethod deployMethod = Utils.checkLicenseType();
        if (DeployMethod.PUBLIC_CLOUND_CLIENT == deployMethod || DeployMethod.PRIVATE_CLOUND == deployMethod) {
            final String T_NUMBER = "900000001";
            logger.info("微服务接口———开始初始化");
            // The tenant row is found by a fixed id, so repeated calls keep reusing one row
            // instead of adding more.
            DynamicObject tenant = BusinessDataServiceHelper.loadSingle("aicc_tenant", new QFilter[]{new QFilter("id", "=", 900000001L)});
            // 未初始化
            if (tenant == null) {
                logger.info("微服务接口———新建一条租户信息");
                // A new row is saved as enabled with status C and tenant type private, taking the
                // tenant id and product instance code from Utils.
                DynamicObject newTenant = BusinessDataServiceHelper.newDynamicObject("aicc_tenant");
                newTenant.set("id", 900000001L);
                newTenant.set("number", T_NUMBER);
                newTenant.set("name", ResManager.loadKDString("私有云租户", "TenantListPlugin_0",
                        "ai-aicc-plugin"));
                newTenant.set("cqtenantid", Utils.getTenantID());
                newTenant.set("prodinstid", Utils.getProdInstCode());
                newTenant.set("enable", "1");
                newTenant.set("status", "C");
                newTenant.set("creator", 1);
                newTenant.set("tenanttype", "private");
                SaveServiceHelper.save(new DynamicObject[]{newTenant});
            } else {
                // 已初始化，租户id或产品实例码变化时更新
                if (!tenant.getString("cqtenantid").equals(Utils.getTenantID())) {
                    logger.info("租户id发生变化，更新");
                    tenant.set("cqtenantid", Utils.getTenantID());
                }
                if (!tenant.getString("prodinstid").equals(Utils.getProdInstCode())) {
                    logger.info("产品实例码发生变化，更新");
                    tenant.set("prodinstid", Utils.getProdInstCode());
                }
                SaveServiceHelper.update(new DynamicObject[]{tenant});
            }
            // TRUE is returned both when the row is created and when it is refreshed.
            return Boolean.TRUE;
        } else {
            logger.info("微服务接口———无需初始化");
            return Boolean.FALSE;
        }
    }

    @Override
    public List<Map<String, Object>> queryInstance(String groupNumber, String serviceNumber, String instanceNumber) {
        // Only instances enabled with status C are returned. Each non-empty argument adds a
        // further filter, all combined with AND; passing only groupNumber returns every qualifying
        // instance of every service in that group.
        ArrayList<QFilter> filters = new ArrayList<QFilter>();
        filters.add(new QFilter("enable", "=", "1"));
        filters.add(new QFilter("status", "=", "C"));
        if (StringUtils.isNotEmpty(groupNumber)) {
            logger.info("groupNumber" + groupNumber);
            filters.add(new QFilter("service.group.number", "=", groupNumber));
        }
        if (StringUtils.isNotEmpty(serviceNumber)) {
            logger.info("serviceNumber" + serviceNumber);
            filters.add(new QFilter("service.number", "=", serviceNumber));
        }
        if (StringUtils.isNotEmpty(instanceNumber)) {
            logger.info("instanceNumber" + instanceNumber);
            filters.add(new QFilter("number", "=", instanceNumber));
        }
        // The selected fields include the credential columns. Rows come newest first and are
        // serialized to maps through the aicc_instance entity metadata.
        DynamicObjectCollection objs = QueryServiceHelper.query("aicc_instance", "id,number,name,service.name,service.number,status,enable,maxparallel,authtype,usersecretkey,clientid,secretkey,protocol,contexturl,host,port",
                filters.toArray(new QFilter[filters.size()]), "createtime desc");
        return DynamicObjectUtil.serializeToMap(objs.toArray(new DynamicObject[objs.size()]), EntityMetadataCache.getDataEntityType("aicc_instance"));
    }

    @Override
    public Map<String, String> saveInstance(Map<String, Object> instanceInfo, String serviceNumber,
                                            String serviceName, Boolean isSupportstream, String groupNumber) {

        // All writes below share a new transaction handle closed by try-with-resources. Paths that
        // call markRollback flag the handle so their writes are rolled back.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                // 构造返回数据结构
                Map<String, String> response = new HashMap<>(3);
                response.put("id", "");
                response.put("number", "");
                response.put("message", "");

                // A null instanceInfo is rejected before any lookup or write.
                if (instanceInfo == null) {
                    response.put("message", "instanceInfo must input");
                    return response;
                }
                // id不为空时修改已有实例，否则新增实例
                if (instanceInfo.get("id") != null
                        && StringUtils.isNotEmpty(String.valueOf(instanceInfo.get("id")))) {
                    // 判断实例数据是否存在
                    DynamicObject instance = BusinessDataServiceHelper.loadSingle("aicc_instance",
                            new QFilter[]{new QFilter("id", "=", instanceInfo.get("id"))});
                    // An id that matches no instance returns an error instead of falling through
                    // to the create path.
                    if (instance == null) {
                        response.put("message", "instance data not exist");
                        return response;
                    }
                    // 开始修改实例
                    logger.info("开始修改实例");
                    // Partial update: only keys present with non-null values are copied, so a
                    // field cannot be cleared by passing null. Service arguments are ignored on
                    // this path, and modelurl is not rebuilt from host and port here as it is on
                    // create.
                    if (instanceInfo.get("name") != null) {
                        instance.set("name", instanceInfo.get("name"));
                    }
                    if (instanceInfo.get("maxparallel") != null) {
                        instance.set("maxparallel", instanceInfo.get("maxparallel"));
                    }
                    if (instanceInfo.get("paralleltype") != null) {
                        instance.set("paralleltype", instanceInfo.get("paralleltype"));
                    }
                    if (instanceInfo.get("authtype") != null) {
                        instance.set("authtype", instanceInfo.get("authtype"));
                    }
                    if (instanceInfo.get("usersecretkey") != null) {
                        instance.set("usersecretkey", instanceInfo.get("usersecretkey"));
                    }
                    if (instanceInfo.get("clientid") != null) {
                        instance.set("clientid", instanceInfo.get("clientid"));
                    }
                    if (instanceInfo.get("secretkey") != null) {
                        instance.set("secretkey", instanceInfo.get("secretkey"));
                    }
                    if (instanceInfo.get("protocol") != null) {
                        instance.set("protocol", instanceInfo.get("protocol"));
                    }
                    if (instanceInfo.get("contexturl") != null) {
                        instance.set("contexturl", instanceInfo.get("contexturl"));
                    }
                    if (instanceInfo.get("host") != null) {
                        instance.set("host", instanceInfo.get("host"));
                    }
                    if (instanceInfo.get("port") != null) {
                        instance.set("port", instanceInfo.get("port"));
                    }

                    // The modifier is always set to the current user, even when no other field
                    // changed.
                    instance.set("modifier", RequestContext.get().getCurrUserId());
                    SaveServiceHelper.save(new DynamicObject[]{instance});
                    response.put("id", instance.getPkValue().toString());
                    response.put("number", instance.getString("number"));
                    response.put("message", "modify instance success");
                } else {
                    // 开始创建实例
                    logger.info("开始创建实例");
                    // 服务部分处理
                    if (StringUtils.isEmpty(serviceNumber)) {
                        response.put("message", "serviceNumber must input");
                        return response;
                    }
                    Object serviceId;// 服务id
                    DynamicObject serviceObj = QueryServiceHelper.queryOne("aicc_service", "id",
                            new QFilter[]{new QFilter("number", "=", serviceNumber)});
                    // When no service has this number, a new service row is created on the fly
                    // from the serviceName, isSupportstream and groupNumber arguments.
                    if (serviceObj == null) {// 服务不存在，新增服务信息
                        logger.info("不存在服务，创建服务，服务编码：" + serviceNumber);
                        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("aicc_service");
                        obj.set("number", serviceNumber);
                        if (StringUtils.isNotEmpty(serviceName)) {
                            obj.set("name", serviceName);
                        } else {
                            if (QueryServiceHelper.exists("aicc_service",
                                    new QFilter[]{new QFilter("name", "=", serviceName)})) {
                                response.put("message", "duplicate serviceName");
                                return response;
                            }
                            obj.set("name", serviceNumber);
                        }
                        // A null or false isSupportstream is stored as "0" and true as "1".
                        if (isSupportstream == null || Boolean.FALSE.equals(isSupportstream)) {
                            obj.set("supportstream", "0");
                        } else {
                            obj.set("supportstream", "1");
                        }
                        // The group is optional, but an unknown group number aborts before the
                        // service is saved, so no rollback is needed there.
                        if (StringUtils.isNotEmpty(groupNumber)) {
                            DynamicObject serviceType = QueryServiceHelper.queryOne("aicc_servicetype", "id",
                                    new QFilter[]{new QFilter("number", "=", groupNumber)});
                            if (serviceType == null) {
                                response.put("message", "groupNumber data not exist");
                                return response;
                            }
                            obj.set("group", serviceType.get("id"));
                        }
                        obj.set("desc", "接口创建");
                        obj.set("status", "A");
                        obj.set("enable", 1);
                        obj.set("creator", RequestContext.get().getCurrUserId());
                        // The new service is committed to the transaction here, before the
                        // instance checks. Later failures therefore call markRollback so the
                        // service does not stay behind without an instance.
                        Object[] result = SaveServiceHelper.save(new DynamicObject[]{obj});
                        serviceId = ((DynamicObject) result[0]).getPkValue();
                    } else {
                        logger.info("服务已存在，服务编码：" + serviceNumber);
                        serviceId = serviceObj.get("id");
                    }

                    // The full service is reloaded because the instance is added as a row of its
                    // entryentity collection and persisted by saving the service at the end.
                    DynamicObject service = BusinessDataServiceHelper.loadSingle(serviceId, "aicc_service");
                    DynamicObjectCollection instanceCollection = (DynamicObjectCollection) service.get("entryentity");
                    // 创建服务信息处理结束 创建实例处理
                    DynamicObject instanceObj = instanceCollection.addNew();

                    // 通过编码规则获取实例编号
                    String number = CodeRuleServiceHelper.getNumber("aicc_instance", instanceObj,
                            String.valueOf(RequestContext.get().getOrgId()));
                    instanceObj.set("number", number);
                    // Name, authtype and maxparallel are required. Each failure marks rollback,
                    // which discards any service created above in this call.
                    if (instanceInfo.get("name") == null || StringUtils.isEmpty(instanceInfo.get("name").toString())) {
                        response.put("message", "instanceInfo.name must input");
                        txHandle.markRollback();
                        return response;
                    }
                    instanceObj.set("name", instanceInfo.get("name"));
                    // 授权方式判断，授权方式必须判断
                    if (instanceInfo.get("authtype") == null
                            || StringUtils.isEmpty(instanceInfo.get("authtype").toString())) {
                        response.put("message", "instanceInfo.authtype must input");
                        txHandle.markRollback();
                        return response;
                    }
                    // 并行类型，设置默认值QPS
                    if (instanceInfo.get("paralleltype") == null) {
                        instanceObj.set("paralleltype", "QPS");
                    } else {
                        instanceObj.set("paralleltype", instanceInfo.get("paralleltype"));
                    }

                    // 最大并行数必须输入
                    if (instanceInfo.get("maxparallel") == null) {
                        response.put("message", "instanceInfo.maxparallel must input");
                        txHandle.markRollback();
                        return response;
                    }
                    String modelUrl = "";
                    if (instanceInfo.get("host") != null) {
                        modelUrl = String.format("%s://%s:%s/%s", instanceInfo.get("protocol"), instanceInfo.get("host"),
                                instanceInfo.get("port"), instanceInfo.get("contexturl"));
                        instanceObj.set("modelurl", modelUrl);
                    } else {
                        instanceObj.set("modelurl", instanceInfo.get("modelurl"));
                    }
                    instanceObj.set("maxparallel", instanceInfo.get("maxparallel"));
                    instanceObj.set("authtype", instanceInfo.get("authtype"));
                    instanceObj.set("usersecretkey", instanceInfo.get("usersecretkey"));
                    instanceObj.set("clientid", instanceInfo.get("clientid"));
                    instanceObj.set("secretkey", instanceInfo.get("secretkey"));
                    if (instanceInfo.get("authurl") != null) {
                        instanceObj.set("authurl", instanceInfo.get("authurl"));
                    }
                    instanceObj.set("status", "C");
                    instanceObj.set("enable", "1");
                    instanceObj.set("service", serviceId);
                    // Saving the service persists the new entry row, and only after that save is
                    // the instance primary key read for the response.
                    SaveServiceHelper.save(new DynamicObject[]{service});
                    response.put("id", instanceObj.getPkValue().toString());
                    response.put("number", number);
                    response.put("message", "create instance success");
                    logger.info("创建实例成功，实例编码：" + number);
                }
                return response;
            } catch (Exception ex) {
                logger.error("更新模型服务异常:", ex);
                txHandle.markRollback();
                throw ex;
            }
        }
    }

    @Override
    public Map<String, String> deleteInstance(String instanceNumber) {
        Map<String, String> response = new HashMap<>();
        // The instance is found by number, and a missing one reports issuccess false.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("aicc_instance",
                new QFilter[]{new QFilter("number", "=", instanceNumber)});
        if (dynamicObject != null) {
            // 判断数据是否被引用,被引用的话直接禁用
            BasedataEntityType instanceType = (BasedataEntityType) dynamicObject.getDataEntityType();
            BasedataEntityType subEntityType = (BasedataEntityType) instanceType.getSubEntityType(new ArrayList<>(0));
            boolean referenced = BaseDataRefrenceHelper.isRefrenced(subEntityType,
                    dynamicObject.getPkValue());
            if (referenced) {
                logger.info("数据已被引用，无法删除，禁用数据，实例编码为：" + instanceNumber);
                dynamicObject.set("enable", 0);
                SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
                response.put("issuccess", "true");
                response.put("message", "delete success,Data referenced");
            } else {
                logger.info("数据删除，实例编码为：" + instanceNumber);
                DeleteServiceHelper.delete("aicc_instance",
                        new QFilter[]{new QFilter("id", "=", dynamicObject.getPkValue())});
                response.put("issuccess", "true");
                response.put("message", "delete success");
            }

        } else {
            response.put("issuccess", "false");
            response.put("message", "Data not exist ");
        }
        return response;
    }

    @Override
    public List<Map<String, Object>> getLlmList() {
        // active is true when the service has at least one instance, and modelTags is a JSON
        // string that becomes [] when there is no model info.
        List<Service> serviceList = ServiceDao.getModelList(ModelType.LLM.getValue());
        List<Map<String, Object>> result = new ArrayList<>(serviceList.size());
        for (Service service : serviceList) {
            Map<String, Object> map = new HashMap<>();
            map.put("number", service.getNumber());
            map.put("name", service.getName());
            map.put("active", !CollectionUtils.isEmpty(service.getInstances()));
            map.put("llmType", service.getLlmType());
            map.put("modelTags", JSON.toJSONString(service.getLlmModelInfo() != null ? service.getLlmModelInfo() : new ArrayList<>()));
            map.put("promptIdsTag", service.getPromptIdsTag());
            map.put("processIdsTag", service.getProcessIdsTag());
            map.put("agentIdsTag", service.getAgentIdsTag());
            // limit is true when any of the agent, process or prompt tag strings is non-empty; for
            // example, only a prompt tag still sets it.
            if(StringUtils.isNotEmpty(service.getAgentIdsTag())||StringUtils.isNotEmpty(service.getProcessIdsTag())||StringUtils.isNotEmpty(service.getPromptIdsTag())){
                map.put("limit",true);
            }else{
                map.put("limit",false);
            }
            result.add(map);
        }
        return result;
    }

    @Override
    public Map<String, Object> getService(String serviceNumber) {
        // The fully qualified name avoids a clash with the AiccService interface implemented here;
        // the lookup itself is delegated.
        return kd.ai.aicc.core.service.AiccService.queryLlmAiccService(serviceNumber);
    }

    @Override
    public List<Map<String, Object>> getRerankList() {
        // Same listing as getLlmList but for rerank models, without the tag and limit fields.
        List<Service> serviceList = ServiceDao.getModelList(ModelType.RERANK.getValue());
        List<Map<String, Object>> result = new ArrayList<>(serviceList.size());
        for (Service service : serviceList) {
            Map<String, Object> map = new HashMap<>();
            map.put("number", service.getNumber());
            map.put("name", service.getName());
            map.put("active", !CollectionUtils.isEmpty(service.getInstances()));
            map.put("llmType", service.getLlmType());
            result.add(map);
        }
        return result;
    }

    @Override
    public Map<String, String> getTaskRunningStatus(List<String> taskIds) {
        // Returns null for any list of task ids.
        return null;
    }
}
