package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 平台 OpenAPI 注解的替身：整个请求体绑定到该参数。
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiRequestBody {
    String value();
}
