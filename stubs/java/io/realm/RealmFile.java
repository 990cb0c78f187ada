// Part of the Realm stand-in (the real Realm needs its native core): reads and writes a Realm's file,
// and runs the migration on an older one.
package io.realm;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The file is JSON, for example:
 * <pre>
 * {"version": 6,
 *  "fields": {"FileNumber": ["fileNo", "photos", "active", "createdDate", "pathType"],
 *             "Photo": ["id", "path", "name", "type", "index"]},
 *  "classes": {"FileNumber": [{"fileNo": "A1", "photos": [0, 1], "active": false,
 *                              "createdDate": 1500000000000, "pathType": 0}],
 *              "Photo": [{"id": "A1_x", "path": null, "name": null, "type": 0, "index": 0},
 *                        {"id": "A1_y", "path": null, "name": null, "type": 1, "index": 1}]}}
 * </pre>
 * "version" is the schema version. "classes" holds the rows of each model class, named by its simple
 * name in {@link #MODEL_PACKAGE}. A list field holds row indexes into its element class's rows, a Date
 * is epoch milliseconds or null. "fields" (optional when reading) names each class's fields for the
 * migration, which otherwise takes the keys of the rows; a class missing from "classes" does not exist
 * for the migration. A class's primary key in the migration is its model's @PrimaryKey field, if the
 * file has that field.
 */
final class RealmFile {
    /** Where the model classes named in the file are (Realm's generated module does this in the library). */
    static final String MODEL_PACKAGE = "tr.com.cyriro.dodphoto.realm.model";

    private RealmFile() {
    }

    /**
     * Reads the configured file into the store, if it exists. A file at an older schema version goes
     * through the configured migration first, and is then written at the new version.
     */
    static void load(RealmStore store, RealmConfiguration configuration) {
        File file = configuration.file;
        if (!file.isFile()) {
            return;
        }
        JsonObject root;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            root = new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
        long version = root.get("version").getAsLong();
        RealmSchema schema = readSchema(root);
        boolean migrate = version < configuration.schemaVersion;
        if (migrate) {
            if (configuration.migration == null) {
                throw new IllegalStateException("Migration is required: " + file + " has schema version " + version
                        + ", the configuration " + configuration.schemaVersion);
            }
            configuration.migration.migrate(new DynamicRealm(schema), version, configuration.schemaVersion);
        }
        readObjects(store, schema);
        if (migrate) {
            write(store, configuration);
        }
    }

    private static RealmSchema readSchema(JsonObject root) {
        RealmSchema schema = new RealmSchema();
        JsonObject fields = root.has("fields") ? root.getAsJsonObject("fields") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("classes").entrySet()) {
            RealmObjectSchema objectSchema = new RealmObjectSchema(entry.getKey());
            if (fields.has(entry.getKey())) {
                for (JsonElement name : fields.getAsJsonArray(entry.getKey())) {
                    objectSchema.fields.add(name.getAsString());
                }
            }
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> value : element.getAsJsonObject().entrySet()) {
                    row.put(value.getKey(), toJava(value.getValue()));
                    objectSchema.fields.add(value.getKey());
                }
                objectSchema.rows.add(row);
            }
            try {
                Field key = ModelClass.of(Class.forName(MODEL_PACKAGE + "." + entry.getKey())).primaryKey;
                if (key != null && objectSchema.fields.contains(key.getName())) {
                    objectSchema.primaryKey = key.getName();
                }
            } catch (ClassNotFoundException e) {
                // A class the app no longer has: no primary key; the migration should remove it.
            }
            schema.classes.put(entry.getKey(), objectSchema);
        }
        return schema;
    }

    private static Object toJava(JsonElement element) {
        if (element.isJsonNull()) {
            return null;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(toJava(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            return primitive.getAsLong();
        }
        return primitive.getAsString();
    }

    /**
     * Makes the model objects from the (migrated) rows: first every object with its plain fields,
     * then the lists, which point at rows of other classes.
     */
    @SuppressWarnings("unchecked")
    private static void readObjects(RealmStore store, RealmSchema schema) {
        Map<String, List<RealmObject>> tables = new LinkedHashMap<>();
        Map<String, ModelClass> models = new LinkedHashMap<>();
        for (RealmObjectSchema objectSchema : schema.classes.values()) {
            ModelClass model;
            try {
                model = ModelClass.of(Class.forName(MODEL_PACKAGE + "." + objectSchema.className));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("No model class for " + objectSchema.className, e);
            }
            List<RealmObject> table = store.table(model.type);
            for (Map<String, Object> row : objectSchema.rows) {
                RealmObject object = model.newInstance();
                for (Field field : model.fields) {
                    if (!ModelClass.isList(field)) {
                        ModelClass.set(object, field, toFieldValue(row.get(field.getName()), field.getType()));
                    }
                }
                object.realm = store.realm;
                table.add(object);
            }
            tables.put(objectSchema.className, table);
            models.put(objectSchema.className, model);
        }
        for (RealmObjectSchema objectSchema : schema.classes.values()) {
            List<RealmObject> table = tables.get(objectSchema.className);
            ModelClass model = models.get(objectSchema.className);
            for (int i = 0; i < table.size(); i++) {
                RealmObject object = table.get(i);
                for (Field field : model.fields) {
                    if (!ModelClass.isList(field)) {
                        continue;
                    }
                    RealmList<RealmModel> list = new RealmList<>();
                    list.owner = object;
                    Object indexes = objectSchema.rows.get(i).get(field.getName());
                    if (indexes != null) {
                        List<RealmObject> targets = tables.get(ModelClass.elementType(field).getSimpleName());
                        for (Object index : (List<Object>) indexes) {
                            list.add(targets.get(((Number) index).intValue()));
                        }
                    }
                    ModelClass.set(object, field, list);
                }
            }
        }
    }

    private static Object toFieldValue(Object value, Class<?> type) {
        if (type == int.class) {
            return value == null ? 0 : ((Number) value).intValue();
        }
        if (type == long.class) {
            return value == null ? 0L : ((Number) value).longValue();
        }
        if (type == boolean.class) {
            return value == null ? Boolean.FALSE : value;
        }
        if (type == Date.class) {
            return toDate(value);
        }
        if (type == String.class) {
            return value;
        }
        throw new IllegalArgumentException("Unsupported field type " + type.getName());
    }

    private static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        return new Date(((Number) value).longValue());
    }

    /**
     * Writes every stored object to the configured file, at the configured schema version.
     */
    static void write(RealmStore store, RealmConfiguration configuration) {
        Map<RealmObject, Integer> rowIndex = new IdentityHashMap<>();
        for (List<RealmObject> table : store.tables.values()) {
            for (int i = 0; i < table.size(); i++) {
                rowIndex.put(table.get(i), i);
            }
        }
        JsonObject fields = new JsonObject();
        JsonObject classes = new JsonObject();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : store.tables.entrySet()) {
            ModelClass model = ModelClass.of(entry.getKey());
            JsonArray names = new JsonArray();
            for (Field field : model.fields) {
                names.add(field.getName());
            }
            JsonArray rows = new JsonArray();
            for (RealmObject object : entry.getValue()) {
                JsonObject row = new JsonObject();
                for (Field field : model.fields) {
                    row.add(field.getName(), toJson(ModelClass.get(object, field), rowIndex));
                }
                rows.add(row);
            }
            fields.add(entry.getKey().getSimpleName(), names);
            classes.add(entry.getKey().getSimpleName(), rows);
        }
        JsonObject root = new JsonObject();
        root.addProperty("version", configuration.schemaVersion);
        root.add("fields", fields);
        root.add("classes", classes);

        File file = configuration.file;
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            new GsonBuilder().serializeNulls().create().toJson(root, writer);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    private static JsonElement toJson(Object value, Map<RealmObject, Integer> rowIndex) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof List) {
            JsonArray indexes = new JsonArray();
            for (Object element : (List<?>) value) {
                indexes.add(rowIndex.get(element));
            }
            return indexes;
        }
        if (value instanceof Date) {
            return new JsonPrimitive(((Date) value).getTime());
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        return new JsonPrimitive((String) value);
    }
}
