package kd.bos.service.upgrade;

/**
 * 平台升级结果的替身。
 */
public class UpgradeResult {
}
