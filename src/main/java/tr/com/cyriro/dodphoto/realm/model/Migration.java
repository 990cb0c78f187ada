/*
 * Upgrades the stored Realm schema step by step from any older version up to 6. Each block handles
 * one version and then increments oldVersion, so an old database falls through every later block
 * in order within one call. A new step must follow the same pattern and be matched by the schema
 * version given where the Realm configuration is built.
 */
package tr.com.cyriro.dodphoto.realm.model;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

public class Migration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        /* Copy FileNumber id into fileNo and drop id */
        if (oldVersion == 0) {
            RealmObjectSchema fileNumberSchema = schema.get("FileNumber");

            fileNumberSchema.transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    // Version 0 keyed FileNumber by a numeric id; each id becomes its decimal
                    // string, e.g. 42 becomes "42", before id is removed.
                    obj.set("fileNo", Long.toString(obj.getLong("id")));
                }
            }).removeField("id");

            oldVersion++;
        }

        /* Turn Photo id into a String */
        if (oldVersion == 1) {
            RealmObjectSchema photoSchema = schema.get("Photo");

            // The string copy lives in a temporary field while the numeric id still exists; the
            // primary key moves to id_tmp before the old id is removed, and only then does id_tmp
            // take the name id.
            photoSchema
                    .addField("id_tmp", String.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setString("id_tmp", String.valueOf(obj.getLong("id")));
                        }
                    })
                    .removePrimaryKey()
                    .addPrimaryKey("id_tmp")
                    .removeField("id")
                    .renameField("id_tmp", "id");

            oldVersion++;
        }

        /* Add field active */
        if (oldVersion == 2) {
            RealmObjectSchema fileNumberSchema = schema.get("FileNumber");

            // REQUIRED makes active non-nullable, and every existing file number starts inactive.
            fileNumberSchema
                    .addField("active", boolean.class, FieldAttribute.REQUIRED)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setBoolean("active", false);
                        }
                    });

            oldVersion++;
        }

        /* Add field createdDate */
        if (oldVersion == 3) {
            RealmObjectSchema fileNumberSchema = schema.get("FileNumber");

            fileNumberSchema
                    .addField("createdDate", Date.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            // Only active file numbers get the migration time as createdDate; the
                            // others keep a null date.
                            if (obj.getBoolean("active")) {
                                obj.setDate("createdDate", new Date());
                            }
                        }
                    });

            oldVersion++;
        }

        /* Add field index, copied from order */
        if (oldVersion == 4) {
            RealmObjectSchema photoSchema = schema.get("Photo");

            // index starts as a copy of order, and the next step renames order to type, so both
            // fields begin with equal values.
            photoSchema
                    .addField("index", int.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setInt("index",obj.getInt("order"));
                        }
                    });

            oldVersion++;
        }

        /* Rename field order to type */
        if (oldVersion == 5) {
            RealmObjectSchema photoSchema = schema.get("Photo");
            photoSchema.renameField("order", "type");
            oldVersion++;
        }

    }
}
