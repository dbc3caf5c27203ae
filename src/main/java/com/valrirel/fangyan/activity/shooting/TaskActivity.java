/*
 * Contract for activities that load task extras and expose the task's id, name and type.
 */
package com.valrirel.fangyan.activity.shooting;

public interface TaskActivity {

    public abstract void loadTaskExtras();

    public abstract String getShootingTaskId();

    public abstract String getTaskName();

    public abstract int getTaskType();
}
