package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 平台 OpenAPI 注解的替身：POST 接口的路径。
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiPostMapping {
    String value();
}
