// Stand-in for Realm's RealmSchema (the real Realm needs its native core): the classes of a file
// being migrated.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {
    /** Classes by simple name, in file order. */
    final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    /**
     * @return the class of that name, or null when the file has no such class
     */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }
}
