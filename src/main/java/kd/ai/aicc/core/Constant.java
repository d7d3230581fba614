/*
 * Builds the error codes this module raises: a fixed 1001 whose text says the call is only
 * supported on the cloud server, and factories for 1002 to 1005 that put a name, service number or
 * message into the text.
 */
package kd.ai.aicc.core;

import kd.bos.exception.ErrorCode;

/**
 * 错误码
 */
public class Constant {
    public static final ErrorCode ONLY_SUPPORT_CLOUD_SERVER_ERROR = new ErrorCode("1001", "only supported on the cloud server");

    public static ErrorCode nullError(String name) {
        // For example nullError("tenantId") gives code 1002 with the text "tenantId must input".
        return new ErrorCode("1002", name + " must input");
    }

    public static ErrorCode serviceDataError(String serviceNumber) {
        return new ErrorCode("1003", "service data not exist: " + serviceNumber);
    }

    public static ErrorCode serviceNoInstanceDataError(String serviceNumber) {
        return new ErrorCode("1004", "service has no instance: " + serviceNumber);
    }

    public static ErrorCode internalError(String message) {
        return new ErrorCode("1005", "internal error: " + message);
    }
}
