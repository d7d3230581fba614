/*
 * Static helpers that read the tenant from the current request context, read the product instance
 * code from the aicc.prodinstcode system property, and check the aicc license.
 */
package kd.ai.aicc.core;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.license.LicenseServiceHelper;

public class Utils {

    public static String getTenantID() {
        return RequestContext.get().getTenantId();
    }

    public static String getProdInstCode() {
        return System.getProperty("aicc.prodinstcode");
    }

    /**
     * 许可校验：有 aicc 许可时返回部署方式，否则返回 null
     */
    public static DeployMethod checkLicenseType() {
        // Without the license the result is null even when a deploy method is set; with it the
        // result is still null if the property is unset.
        return LicenseServiceHelper.checkLicense("aicc") ? DeployMethod.getDeployMethod() : null;
    }
}
