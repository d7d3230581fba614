package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 平台 OpenAPI 注解的替身：控制器，value 为路径中的应用名。
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiController {
    String value();

    String desc();
}
