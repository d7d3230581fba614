package kd.bos.logging;

/**
 * 平台日志工厂的替身。
 */
public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new Log(clazz.getSimpleName());
    }
}
