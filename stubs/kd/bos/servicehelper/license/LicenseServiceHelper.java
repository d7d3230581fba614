package kd.bos.servicehelper.license;

/**
 * 平台许可服务的替身：这里没有任何许可，总是拒绝。
 */
public class LicenseServiceHelper {

    public static boolean checkLicense(String appNumber) {
        return false;
    }
}
