package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 平台实体元数据缓存的替身：实体描述取自 aicc/entity.properties（引用字段与分录）。
 */
public class EntityMetadataCache {
    public static final Properties ENTITIES = new Properties();

    static {
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/aicc/entity.properties")) {
            ENTITIES.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static BasedataEntityType getDataEntityType(String entityName) {
        return new BasedataEntityType(entityName);
    }
}
