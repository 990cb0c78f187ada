// Part of the Realm stand-in (the real Realm needs its native core): the stored fields of a model
// class, read and written by reflection.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stored fields of a model class are its non-static, non-transient fields, public or private,
 * declared by the class and its superclasses below RealmObject.
 */
final class ModelClass {
    private static final Map<Class<?>, ModelClass> models = new HashMap<>();

    final Class<?> type;
    final List<Field> fields = new ArrayList<>();
    /** The field annotated with @PrimaryKey, or null. */
    final Field primaryKey;

    private ModelClass(Class<?> type) {
        this.type = type;
        Field key = null;
        for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    key = field;
                }
            }
        }
        primaryKey = key;
    }

    static synchronized ModelClass of(Class<?> type) {
        ModelClass model = models.get(type);
        if (model == null) {
            model = new ModelClass(type);
            models.put(type, model);
        }
        return model;
    }

    /**
     * @throws IllegalArgumentException when the class has no such stored field
     */
    Field field(String name) {
        for (Field field : fields) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name '" + name + "' in " + type.getSimpleName());
    }

    static boolean isList(Field field) {
        return RealmList.class.isAssignableFrom(field.getType());
    }

    /**
     * The element class of a RealmList field, from its generic type.
     */
    static Class<?> elementType(Field listField) {
        return (Class<?>) ((ParameterizedType) listField.getGenericType()).getActualTypeArguments()[0];
    }

    static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    RealmObject newInstance() {
        try {
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }
}
