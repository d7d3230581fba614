/*
 * Stores and reads task outcomes in the entity aicc_task. Ids come from the database id generator,
 * saveTask writes all five fields of a task, and queryTaskResult loads tasks one id at a time.
 * LocalClient saves the same id at each status change.
 */
package kd.ai.aicc.core.dao;

import java.util.ArrayList;
import java.util.List;

import kd.ai.aicc.core.TaskResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 模型调用任务，实体 aicc_task
 */
public class TaskDao {
    private static final String ENTITY = "aicc_task";

    public static long genTaskID() {
        // The sequence name is t_ plus the entity name, i.e. t_aicc_task.
        return DB.genLongId("t_" + ENTITY);
    }

    /**
     * 记录任务的状态与结果
     */
    public static void saveTask(TaskResult task) {
        // A new object is built on each call, so every field is written from the TaskResult,
        // including null for a result or error not yet set.
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        obj.set("id", task.getId());
        obj.set("status", task.getStatus());
        obj.set("result", task.getResult());
        obj.set("errcode", task.getErrCode());
        obj.set("errmsg", task.getErrMsg());
        SaveServiceHelper.save(new DynamicObject[]{obj});
    }

    /**
     * @return 存在的任务的结果，按所给顺序
     */
    public static List<TaskResult> queryTaskResult(long[] taskIds) {
        // A null array throws NullPointerException here and an empty one gives an empty list. Ids
        // with no row are skipped, so the list can be shorter than the input: ids {a, 42, b} with
        // no task 42 give a then b, as the tests expect.
        List<TaskResult> results = new ArrayList<>(taskIds.length);
        for (long taskId : taskIds) {
            DynamicObject obj = QueryServiceHelper.queryOne(ENTITY, "status,result,errcode,errmsg",
                    new QFilter[]{new QFilter("id", "=", taskId)});
            if (obj != null) {
                TaskResult result = new TaskResult();
                result.setId(taskId);
                result.setStatus(obj.getString("status"));
                result.setResult(obj.getString("result"));
                result.setErrCode(obj.getString("errcode"));
                result.setErrMsg(obj.getString("errmsg"));
                results.add(result);
            }
        }
        return results;
    }
}
