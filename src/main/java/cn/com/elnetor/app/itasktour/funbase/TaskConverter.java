/*
 * Converts a TaskBean to a JSON string and back with the application's shared Gson. A null bean
 * maps to null, and a null or empty string maps back to null.
 */
package cn.com.elnetor.app.itasktour.funbase;

import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.util.StringUtils;

/**
 * TaskBean 与 JSON 字符串之间的转换
 */
public class TaskConverter {

    /**
     * Casts and delegates; any value that is neither a TaskBean nor null throws
     * ClassCastException.
     */
    public Object convertToDatabaseValue(Object entityProperty) {
        return convertToDatabaseValue((TaskBean)entityProperty);
    }

    public Object convertToEntityProperty(Object databaseValue) {
        return convertToEntityProperty((String) databaseValue);
    }

    public String convertToDatabaseValue(TaskBean entityProperty) {
        return entityProperty==null ? null : TasktourApplication.getGson().toJson(entityProperty);
    }

    public TaskBean convertToEntityProperty(String databaseValue) {
        if (StringUtils.isEmpty(databaseValue)) {
            return null;
        }
        return TasktourApplication.getGson().fromJson(databaseValue, TaskBean.class);
    }
}
