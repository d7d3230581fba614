/*
 * Task states; getValue returns the constant name, which is the text stored as a task's status.
 */
package kd.ai.aicc.core;

/**
 * 任务状态
 */
public enum TaskStatusEnum {
    CREATE, RUNNING, SUCCESS, FAIL;

    public String getValue() {
        return name();
    }
}
