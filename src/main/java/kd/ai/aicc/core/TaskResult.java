/*
 * Plain holder for one task's id, status, result text and error code and message. LocalClient
 * fills it, TaskDao saves and reloads it, and AsyncTaskNotifier posts it as JSON.
 */
package kd.ai.aicc.core;

/**
 * 任务结果
 */
public class TaskResult {
    private long id;
    /**
     * Holds a TaskStatusEnum name such as SUCCESS, as written by LocalClient and stored by
     * TaskDao.
     */
    private String status;
    private String result;
    private String errCode;
    private String errMsg;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
