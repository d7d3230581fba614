package kd.bos.exception;

/**
 * 平台业务异常的替身。
 */
public class KDBizException extends RuntimeException {
    private final ErrorCode errorCode;

    public KDBizException(ErrorCode errorCode) {
        super(errorCode.getMessage());
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
