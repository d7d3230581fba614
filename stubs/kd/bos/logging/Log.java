package kd.bos.logging;

/**
 * 平台日志的替身：写到标准错误，依次用参数填充 {}。
 */
public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        for (Object arg : args) {
            message = message.replaceFirst("\\{\\}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
        }
        System.err.println("INFO  " + name + " - " + message);
    }

    public void error(String message, Throwable throwable) {
        System.err.println("ERROR " + name + " - " + message + " : " + throwable);
    }
}
