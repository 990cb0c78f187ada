// Stand-in for Realm's RealmObjectSchema (the real Realm needs its native core): one class of a file
// being migrated, its field names, primary key and rows (each row a map of field name to value).
package io.realm;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RealmObjectSchema {

    /**
     * Called by {@link #transform(Function)} once for each row.
     */
    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    final String className;
    final Set<String> fields = new LinkedHashSet<>();
    final List<Map<String, Object>> rows = new ArrayList<>();
    String primaryKey;

    RealmObjectSchema(String className) {
        this.className = className;
    }

    /**
     * Adds the field to every row with its default: 0 or false for a primitive, null otherwise (a
     * primitive is never null, so REQUIRED changes nothing).
     *
     * @throws IllegalArgumentException when the class already has that field
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (fields.contains(fieldName)) {
            throw new IllegalArgumentException(className + " has a field " + fieldName + " already");
        }
        Object value = defaultValue(fieldType);
        fields.add(fieldName);
        for (Map<String, Object> row : rows) {
            row.put(fieldName, value);
        }
        return this;
    }

    /**
     * Removes the field from every row; a removed primary key field leaves the class without one.
     */
    public RealmObjectSchema removeField(String fieldName) {
        checkFieldExists(fieldName);
        fields.remove(fieldName);
        for (Map<String, Object> row : rows) {
            row.remove(fieldName);
        }
        if (fieldName.equals(primaryKey)) {
            primaryKey = null;
        }
        return this;
    }

    /**
     * @throws IllegalArgumentException when the class already has a field named newFieldName
     */
    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        checkFieldExists(currentFieldName);
        if (fields.contains(newFieldName)) {
            throw new IllegalArgumentException(className + " has a field " + newFieldName + " already");
        }
        fields.remove(currentFieldName);
        fields.add(newFieldName);
        for (Map<String, Object> row : rows) {
            row.put(newFieldName, row.remove(currentFieldName));
        }
        if (currentFieldName.equals(primaryKey)) {
            primaryKey = newFieldName;
        }
        return this;
    }

    public RealmObjectSchema removePrimaryKey() {
        if (primaryKey == null) {
            throw new IllegalStateException(className + " has no primary key to remove");
        }
        primaryKey = null;
        return this;
    }

    /**
     * @throws IllegalStateException when the field is missing or the class already has a primary key
     */
    public RealmObjectSchema addPrimaryKey(String fieldName) {
        checkFieldExists(fieldName);
        if (primaryKey != null) {
            throw new IllegalStateException(className + " has a primary key already: " + primaryKey);
        }
        primaryKey = fieldName;
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (Map<String, Object> row : rows) {
            function.apply(new DynamicRealmObject(this, row));
        }
        return this;
    }

    private void checkFieldExists(String fieldName) {
        if (!fields.contains(fieldName)) {
            throw new IllegalStateException(className + " has no field " + fieldName);
        }
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type.isPrimitive()) {
            return 0L;
        }
        return null;
    }
}
