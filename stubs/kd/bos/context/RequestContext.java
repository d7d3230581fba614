package kd.bos.context;

/**
 * 平台请求上下文的替身：账套、当前用户、组织、租户取自设置（系统属性），未设置时用默认值。
 */
public class RequestContext {

    /**
     * A new context per call, not the request's own.
     */
    public static RequestContext get() {
        return new RequestContext();
    }

    public String getAccountId() {
        return System.getProperty("kd.account.id", "aicc");
    }

    public long getCurrUserId() {
        return Long.getLong("kd.user.id", 1L);
    }

    public long getOrgId() {
        return Long.getLong("kd.org.id", 1L);
    }

    public String getTenantId() {
        return System.getProperty("kd.tenant.id", "aicc");
    }
}
