/*
 * Carries one model-service call: product instance, tenant, service number, the raw parameter
 * string sent to the model, and an optional Context of per-call options. LocalClient reads the
 * service number and parameter string, and from the context only the stream flag and the task id.
 */
package kd.ai.aicc.core;

/**
 * 模型服务请求参数
 */
public class RequestParameter {
    private String prodInstCode;
    private String tenantId;
    private String serviceNumber;
    /**
     * Posted unchanged as the HTTP request body; the tests pass JSON text such as {"prompt":"x
     * y"}.
     */
    private String serviceParams;
    /**
     * May be null; LocalClient then treats the call as non-streaming and generates a new task id.
     */
    private Context context;

    public String getProdInstCode() {
        return prodInstCode;
    }

    public void setProdInstCode(String prodInstCode) {
        this.prodInstCode = prodInstCode;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public String getServiceParams() {
        return serviceParams;
    }

    public void setServiceParams(String serviceParams) {
        this.serviceParams = serviceParams;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 调用上下文
     */
    public static class Context {
        private int priority;
        private int pageCount;
        /**
         * When true, LocalClient checks for a stop mark after each line of the model's reply.
         */
        private boolean stream;
        private boolean encrypt;
        /**
         * Zero means no id was given; LocalClient then generates one, so an id of 0 is never used
         * as it stands.
         */
        private long taskId;

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setPageCount(int pageCount) {
            this.pageCount = pageCount;
        }

        public boolean isStream() {
            return stream;
        }

        public void setStream(boolean stream) {
            this.stream = stream;
        }

        public void setEncrypt(boolean encrypt) {
            this.encrypt = encrypt;
        }

        public long getTaskId() {
            return taskId;
        }

        public void setTaskId(long taskId) {
            this.taskId = taskId;
        }
    }
}
