/*
 * greenDAO property converter that maps a list of Long values to and from a single comma-separated
 * text column.
 */
package cn.com.elnetor.app.itasktour.funbase;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * 把 List&lt;Long&gt; 存成以逗号分隔的文本列。
 */
public class LongListConverter implements PropertyConverter<List<Long>, String> {

    @Override
    public List<Long> convertToEntityProperty(String databaseValue) {
        List<Long> list = new ArrayList<>();
        // Null or empty text gives an empty list, so reading never returns null.
        if (databaseValue == null || databaseValue.length() == 0) {
            return list;
        }
        for (String part : databaseValue.split(",")) {
            // Empty segments are skipped, for example "1,,2" reads as [1, 2]; a non-numeric
            // segment makes Long.parseLong throw NumberFormatException.
            if (part.length() > 0) {
                list.add(Long.parseLong(part));
            }
        }
        return list;
    }

    @Override
    public String convertToDatabaseValue(List<Long> entityProperty) {
        // A null list is stored as null and an empty list as ""; both read back as an empty list.
        if (entityProperty == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Long value : entityProperty) {
            // Commas go only between values, so [1, 2, 3] becomes "1,2,3" with no trailing comma.
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(value);
        }
        return sb.toString();
    }
}
