package kd.bos.entity;

import java.util.Collection;

/**
 * 平台实体类型的替身：只有实体编码，子类型即其本身。
 */
public class BasedataEntityType {
    private final String name;

    public BasedataEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public BasedataEntityType getSubEntityType(Collection<String> properties) {
        return this;
    }
}
