package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 平台 OpenAPI 注解的替身：取请求体中与参数同名的字段。
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiParam {
    String value();

    boolean required() default false;
}
