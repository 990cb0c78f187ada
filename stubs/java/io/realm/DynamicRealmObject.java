// Stand-in for Realm's DynamicRealmObject (the real Realm needs its native core): one row of a file
// being migrated, read and written by field name.
package io.realm;

import java.util.Date;
import java.util.Map;

public class DynamicRealmObject {
    private final RealmObjectSchema schema;
    private final Map<String, Object> row;

    DynamicRealmObject(RealmObjectSchema schema, Map<String, Object> row) {
        this.schema = schema;
        this.row = row;
    }

    public long getLong(String fieldName) {
        return ((Number) get(fieldName)).longValue();
    }

    public int getInt(String fieldName) {
        return ((Number) get(fieldName)).intValue();
    }

    public boolean getBoolean(String fieldName) {
        return (Boolean) get(fieldName);
    }

    /**
     * The value is stored whatever its type; only the field name is checked, whereas Realm checks
     * the value against the field's type.
     */
    public void set(String fieldName, Object value) {
        get(fieldName);
        row.put(fieldName, value);
    }

    public void setString(String fieldName, String value) {
        set(fieldName, value);
    }

    public void setInt(String fieldName, int value) {
        set(fieldName, (long) value);
    }

    public void setBoolean(String fieldName, boolean value) {
        set(fieldName, value);
    }

    public void setDate(String fieldName, Date value) {
        set(fieldName, value);
    }

    private Object get(String fieldName) {
        if (!schema.fields.contains(fieldName)) {
            throw new IllegalArgumentException(schema.className + " has no field " + fieldName);
        }
        return row.get(fieldName);
    }
}
