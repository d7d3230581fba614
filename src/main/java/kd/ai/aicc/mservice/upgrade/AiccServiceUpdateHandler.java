/*
 * Renames up to four rows of t_aicc_service in the aidb database as an upgrade step that runs
 * after SQL scripts execute. Each select-by-fid query is paired with an update that sets the same
 * row's FNAME. afterExecuteSqlWithResult runs each select and passes the update to operateData
 * only when a row comes back. Ids that are absent are skipped.
 */
package kd.ai.aicc.mservice.upgrade;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class AiccServiceUpdateHandler implements IUpgradeService {
    private static Log logger = LogFactory.getLog(AiccServiceUpdateHandler.class);

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        logger.info(String.format("AICC 脚本升级 ： 版本号：%s,迭代器：%s, 数据库：%s, sql文件名：%s, start ", ver, iteration, dbKey, sqlFileName));
        // key:查询sql  value:更新sql
        Map<String, String> updateSqlMap = new HashMap<>(4);
        String sql1 = "select fid from t_aicc_service where fid=1748600831986375680";
        String updateSql1 = "UPDATE t_aicc_service SET FNAME= 'Azure OpenAI Service gpt-3.5' WHERE FID = 1748600831986375680;";
        String sql2 = "select fid from t_aicc_service where fid=1748600989516045312";
        String updateSql2 = "UPDATE T_AICC_SERVICE SET FNAME= 'Azure OpenAI Service gpt-3.5_16' WHERE FID = 1748600989516045312;";
        String sql3 = "select fid from t_aicc_service where fid=1748601447324326912";
        String updateSql3 = "UPDATE T_AICC_SERVICE SET FNAME= 'Azure OpenAI Service gpt-4.0_32' WHERE FID = 1748601447324326912;";
        String sql4 = "select fid from t_aicc_service where fid=1748601296832699392";
        String updateSql4 = "UPDATE T_AICC_SERVICE SET FNAME= 'Azure OpenAI Service gpt-4.0' WHERE FID = 1748601296832699392;";
        updateSqlMap.put(sql1, updateSql1);
        updateSqlMap.put(sql2, updateSql2);
        updateSqlMap.put(sql3, updateSql3);
        updateSqlMap.put(sql4, updateSql4);
        // HashMap iteration order is unspecified, so the updates run in no fixed order. Each one
        // targets a different fid, so the order does not change the outcome.
        for (Map.Entry<String, String> entry : updateSqlMap.entrySet()) {
            String sql = entry.getKey();
            // 查询出符合条件的数据
            DB.query(DBRoute.of("aidb"), sql, resultSet -> {
                // One returned row is enough to trigger the update. An empty result skips this
                // pair without any write.
                if (resultSet.next()) {
                    operateData(resultSet, entry.getValue());
                }
                return null;
            });
            logger.info("视觉识别，文档差异分析历史记录 执行 end");
        }
        return null;
    }

    /**
     * Runs inside the query callback, before DB.query returns. The update goes through the same
     * aidb route as the select.
     */
    public static void operateData(ResultSet resultSet, String updateSql) throws SQLException {
        logger.info("数据fid存在，执行更新操作");
        // fid 存在
        DB.update(DBRoute.of("aidb"), updateSql);
        logger.info("代码脚本更新aicc_service数据成功,sql:{}", updateSql);

    }
}
