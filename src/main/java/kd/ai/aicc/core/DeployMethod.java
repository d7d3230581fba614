/*
 * Deployment kinds, read from the system property aicc.deploy.method.
 */
package kd.ai.aicc.core;

/**
 * 部署方式
 */
public enum DeployMethod {
    PUBLIC_CLOUND_SERVER, PUBLIC_CLOUND_CLIENT, PRIVATE_CLOUND;

    /**
     * @return 设置 aicc.deploy.method 的部署方式，未设置时为 null
     */
    public static DeployMethod getDeployMethod() {
        String method = System.getProperty("aicc.deploy.method");
        // valueOf is case-sensitive and throws IllegalArgumentException for text naming no
        // constant, e.g. "public_clound_server".
        return method == null ? null : valueOf(method);
    }
}
