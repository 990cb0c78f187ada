// Stand-in for Realm's RealmObjectSchema (the real Realm needs its native core): one class of a file
// being migrated, its field names, primary key and rows (each row a map of field name to value).
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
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
     * Adds the field to every row with its default: 0 or false for a primitive, null otherwise ("",
     * 0 or false when REQUIRED).
     *
     * @throws IllegalArgumentException when the class already has that field
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (fields.contains(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        List<FieldAttribute> attributeList = Arrays.asList(attributes);
        boolean required = attributeList.contains(FieldAttribute.REQUIRED)
                || attributeList.contains(FieldAttribute.PRIMARY_KEY);
        Object value = defaultValue(fieldType, required);
        fields.add(fieldName);
        for (Map<String, Object> row : rows) {
            row.put(fieldName, value);
        }
        if (attributeList.contains(FieldAttribute.PRIMARY_KEY)) {
            addPrimaryKey(fieldName);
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
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + newFieldName);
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
            throw new IllegalStateException(className + " doesn't have a primary key.");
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
            throw new IllegalStateException("A primary key is already defined on '" + className + "': " + primaryKey);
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
            throw new IllegalStateException("Field name doesn't exist on object '" + className + "': " + fieldName);
        }
    }

    private static Object defaultValue(Class<?> type, boolean required) {
        if (type == boolean.class || (required && type == Boolean.class)) {
            return false;
        }
        if (type == float.class || type == double.class
                || (required && (type == Float.class || type == Double.class))) {
            return 0d;
        }
        if (type.isPrimitive() || (required && Number.class.isAssignableFrom(type))) {
            return 0L;
        }
        if (required && type == String.class) {
            return "";
        }
        return null;
    }
}
