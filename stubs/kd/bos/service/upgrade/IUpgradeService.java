package kd.bos.service.upgrade;

/**
 * 平台升级插件接口的替身：平台执行完应用的 SQL 脚本后调用。
 */
public interface IUpgradeService {
    UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
