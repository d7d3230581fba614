package kd.bos.servicehelper.permission;

import java.util.Arrays;

/**
 * 平台权限服务的替身：用户 id 在设置 permission.users（逗号分隔）中即有权限。
 */
public class PermissionServiceHelper {

    /**
     * Ignores app, entity and permission item.
     */
    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return Arrays.asList(System.getProperty("permission.users", "").split(",")).contains(String.valueOf(userId));
    }
}
