package kd.bos.dataentity.resource;

/**
 * 平台多语言资源的替身：返回原文。
 */
public class ResManager {

    /**
     * Ignores resourceId and project; the platform returns localized text.
     */
    public static String loadKDString(String text, String resourceId, String project) {
        return text;
    }
}
