/*
 * Backs the FileNumber model with a row of a Realm table that has the columns fileNo, pathType,
 * createdDate, active and a photos list of Photo. Each realmGet$/realmSet$ accessor first calls
 * d.a().e() and then reads or writes the row at the column indices held in c. Setters take a
 * separate path when d.f() is true. The static methods build the schema and copy a detached
 * FileNumber into a Realm. A copy either creates a row keyed by fileNo, or, when updating,
 * overwrites the row that already holds that key. The copy can also be done by writing rows
 * directly through native Table calls. Each copy recurses into PhotoRealmProxy for the photos. A
 * cache map keyed by the source object is filled before fields are copied, so an object met again
 * within one operation maps to the copy already made.
 */
package io.realm;

import io.realm.exceptions.RealmException;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import tr.com.cyriro.dodphoto.realm.model.FileNumber;
import tr.com.cyriro.dodphoto.realm.model.Photo;

public class FileNumberRealmProxy extends FileNumber
    implements i, io.realm.internal.l {

    /**
     * Holds the five column indices of the FileNumber schema, each looked up by field name in the
     * constructor. The fields a through e follow the field order fileNo, pathType, createdDate,
     * active, photos.
     */
    static final class a_2 extends io.realm.internal.c_2 {
        long a;
        long b;
        long c;
        long d;
        long e;

        a_2(OsSchemaInfo schemaInfo) {
            // The argument 5 equals the number of indices assigned below.
            super(5);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("FileNumber");
            this.a = a("fileNo", objectSchemaInfo);
            this.b = a("pathType", objectSchemaInfo);
            this.c = a("createdDate", objectSchemaInfo);
            this.d = a("active", objectSchemaInfo);
            this.e = a("photos", objectSchemaInfo);
        }

        @Override
        protected final void a(io.realm.internal.c_2 src, io.realm.internal.c_2 dst) {
            final a_2 srcInfo = (a_2) src;
            final a_2 dstInfo = (a_2) dst;
            dstInfo.a = srcInfo.a;
            dstInfo.b = srcInfo.b;
            dstInfo.c = srcInfo.c;
            dstInfo.d = srcInfo.d;
            dstInfo.e = srcInfo.e;
        }
    }

    /**
     * Built once at class load by e(). Its fields and their order must stay in step with b and
     * with a_2.
     */
    private static final OsObjectSchemaInfo a = e();
    /**
     * Unmodifiable list of the five field names, in the same order as the schema built by e().
     */
    private static final List<String> b;

    static {
        List<String> fieldNames = new ArrayList<>(5);
        fieldNames.add("fileNo");
        fieldNames.add("pathType");
        fieldNames.add("createdDate");
        fieldNames.add("active");
        fieldNames.add("photos");
        b = Collections.unmodifiableList(fieldNames);
    }

    private a_2 c;
    private v<FileNumber> d;
    private aa<Photo> e;

    FileNumberRealmProxy() {
        d.g();
    }

    @Override
    public void c() {
        if (this.d != null) {
            return;
        }
      final io.realm.a_2.a_3 context = (io.realm.a_2.a_3) io.realm.a_2.f.get();
        this.c = (a_2) context.c();
        this.d = new v<FileNumber>(this);
        d.a(context.a());
        d.a(context.b());
        d.a(context.d());
        d.a(context.e());
    }

    @Override
    public String realmGet$fileNo() {
        // Like every accessor here, this calls d.a().e() before touching the row, then reads the
        // string in column c.a.
        d.a().e();
        return (java.lang.String) d.b().l(c.a);
    }

    @Override
    public void realmSet$fileNo(String value) {
        // fileNo is the primary key. With d.f() true the call is ignored; otherwise it always
        // throws after d.a().e(). So the key can only be given when the row is created, as b()
        // does through realm.a.
        if (d.f()) {
            // Primary Key
            return;
        }

        d.a().e();
        throw new RealmException("Primary key field 'fileNo' cannot be changed after object was created.");
    }

    @Override
    public int realmGet$pathType() {
        d.a().e();
        return (int) d.b().g(c.b);
    }

    @Override
    public void realmSet$pathType(int value) {
        // With d.f() true, the value is written only if d.c() is also true, through the row's
        // table at row index row.c(). Otherwise it goes straight to the row at column c.b.
        if (d.f()) {
            if (d.c()) {
                final io.realm.internal.n row = d.b();
                row.b().a(c.b, row.c(), value, true);
            }
        } else {
            d.a().e();
            d.b().a(c.b, value);
        }
    }

    @Override
    public Date realmGet$createdDate() {
        d.a().e();
        // createdDate is the one nullable scalar column, so a null cell returns null before k() is
        // called.
        if (d.b().b(c.c)) {
            return null;
        }
        return (java.util.Date) d.b().k(c.c);
    }

    @Override
    public void realmSet$createdDate(Date value) {
        if (d.f()) {
            if (d.c()) {
                final io.realm.internal.n row = d.b();
                // Null clears the cell instead of storing a date; both branches make the same
                // split.
                if (value == null) {
                    row.b().a(c.c, row.c(), true);
                } else {
                    row.b().a(c.c, row.c(), value, true);
                }
            }
        } else {
            d.a().e();
            if (value == null) {
                d.b().c(c.c);
            } else {
                d.b().a(c.c, value);
            }
        }
    }

    @Override
    public boolean realmGet$active() {
        d.a().e();
        return (boolean) d.b().h(c.d);
    }

    @Override
    public void realmSet$active(boolean value) {
        if (d.f()) {
            if (d.c()) {
                final io.realm.internal.n row = d.b();
                row.b().a(c.d, row.c(), value, true);
            }
        } else {
            d.a().e();
            d.b().a(c.d, value);
        }
    }

    @Override
    public aa<Photo> realmGet$photos() {
        d.a().e();
        // use the cached value if available
        if (e != null) {
            return e;
        } else {
            final Class<Photo> proxiedClass = Photo.class;
            final OsList osList = d.b().d(c.e);
            e = new aa<>(proxiedClass, osList, d.a());
            return e;
        }
    }

    @Override
    public void realmSet$photos(aa<Photo> value) {
        if (d.f()) {
            // On this path the links are left untouched when d.c() is false or when "photos" is in
            // the collection from d.d().
            if (!d.c() || d.d().contains("photos")) {
                return;
            }
            // A list for which value.b() is false is rebuilt into a new list, so the caller's list
            // is not changed. Null and managed items are kept as they are; each other item is
            // replaced by what realm.a returns for it.
            if (value != null && !value.b()) {
                w realm = (w) d.a();
                aa<Photo> original = value;
                value = new aa<Photo>();
                for (Photo item : original) {
                    if (item == null || ae.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.a((Photo) item));
                    }
                }
            }
        }

        d.a().e();
        OsList links = d.b().d(c.e);
        // When the lengths match, each link is overwritten in place; for example, 3 photos over 3
        // links set positions 0, 1 and 2. For any other length the links are cleared and each
        // photo's row index is appended. A null value leaves the list empty.
        if (value != null && value.size() == links.c()) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                Photo linkedObject = value.get(i);
                d.a(linkedObject);
                links.b(i, ((io.realm.internal.l) linkedObject).d().b().c());
            }
        } else {
            links.b();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                Photo linkedObject = value.get(i);
                d.a(linkedObject);
                links.b(((io.realm.internal.l) linkedObject).d().b().c());
            }
        }
    }

    /**
     * Column names and order must match b and a_2. fileNo's two true flags go with its role as the
     * key that realmSet$fileNo refuses to change. createdDate's false last flag goes with the null
     * handling in its accessors.
     */
    private static OsObjectSchemaInfo e() {
        OsObjectSchemaInfo.a_2 builder = new OsObjectSchemaInfo.a_2("FileNumber", 5, 0);
        builder.a("fileNo", RealmFieldType.STRING, true, true, false);
        builder.a("pathType", RealmFieldType.INTEGER, false, false, true);
        builder.a("createdDate", RealmFieldType.DATE, false, false, false);
        builder.a("active", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("photos", RealmFieldType.LIST, "Photo");
        return builder.a();
    }

    /**
     * Returns the schema built once at class load.
     */
    public static OsObjectSchemaInfo a() {
        return a;
    }

    /**
     * Builds a fresh a_2 of column indices for the given schema on each call.
     */
    public static a_2 a(OsSchemaInfo schemaInfo) {
        return new a_2(schemaInfo);
    }

    public static String b() {
        return "FileNumber";
    }

    /**
     * Returns object itself when it already belongs to a Realm whose path h() equals realm's. A
     * managed object whose Realm has a different c throws. Otherwise, with update true, the row
     * whose fileNo equals the object's key is looked up. A hit wraps that row in a new proxy and
     * copies the fields into it through a(realm, realmObject, object, cache). A miss, or update
     * false, goes to b(), which creates a new row.
     */
    public static FileNumber a(w realm, FileNumber object, boolean update, Map<ac, io.realm.internal.l> cache) {
        if (object instanceof io.realm.internal.l && ((io.realm.internal.l) object).d().a() != null) {
            io.realm.a_2 otherRealm = ((io.realm.internal.l) object).d().a();
            if (otherRealm.c != realm.c) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            if (otherRealm.h().equals(realm.h())) {
                return object;
            }
        }
        final io.realm.a_2.a_3 objectContext = (io.realm.a_2.a_3) io.realm.a_2.f.get();
        io.realm.internal.l cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (FileNumber) cachedRealmObject;
        } else {
            FileNumber realmObject = null;
            boolean canUpdate = update;
            if (canUpdate) {
                Table table = realm.c(FileNumber.class);
                // Index a of a_2 is the fileNo column.
                long pkColumnIndex = ((a_2) realm.l().c(FileNumber.class)).a;
                long rowIndex;
                String primaryKeyValue = ((i) object).realmGet$fileNo();
                if (primaryKeyValue == null) {
                    rowIndex = table.l(pkColumnIndex);
                } else {
                    rowIndex = table.b(pkColumnIndex, primaryKeyValue);
                }
                // -1 means no row holds the key, so the code falls back to creating one in b().
                if (rowIndex == -1L) {
                    canUpdate = false;
                } else {
                    try {
                        // objectContext is filled just before the proxy is created and cleared by
                        // f() in finally, so its values last only for this one construction, even
                        // if it throws.
                        objectContext.a(realm, table.f(rowIndex), realm.l().c(FileNumber.class), false, Collections.<String> emptyList());
                        realmObject = new FileNumberRealmProxy();
                        // Caching before the fields are copied lets later lookups of this same
                        // source object in the operation return this proxy.
                        cache.put(object, (io.realm.internal.l) realmObject);
                    } finally {
                        objectContext.f();
                    }
                }
            }

            return (canUpdate) ? a(realm, realmObject, object, cache) : b(realm, object, update, cache);
        }
    }

    /**
     * Creates a new row keyed by newObject's fileNo and caches it before copying. It then copies
     * pathType, createdDate and active and rebuilds photos. Each photo comes from the cache when
     * present, else from PhotoRealmProxy.a with the same update flag.
     */
    public static FileNumber b(w realm, FileNumber newObject, boolean update, Map<ac, io.realm.internal.l> cache) {
        io.realm.internal.l cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (FileNumber) cachedRealmObject;
        } else {
            // The key must be supplied here, since realmSet$fileNo refuses to change it
            // afterwards.
            FileNumber realmObject = realm.a(FileNumber.class, ((i) newObject).realmGet$fileNo(), false, Collections.<String>emptyList());
            cache.put(newObject, (io.realm.internal.l) realmObject);

            i realmObjectSource = (i) newObject;
            i realmObjectCopy = (i) realmObject;

            realmObjectCopy.realmSet$pathType(realmObjectSource.realmGet$pathType());
            realmObjectCopy.realmSet$createdDate(realmObjectSource.realmGet$createdDate());
            realmObjectCopy.realmSet$active(realmObjectSource.realmGet$active());

            aa<Photo> photosList = realmObjectSource.realmGet$photos();
            // A null source list leaves the new row's photos as created. Otherwise the photos are
            // cleared and refilled in source order.
            if (photosList != null) {
                aa<Photo> photosRealmList = realmObjectCopy.realmGet$photos();
                photosRealmList.clear();
                for (int i = 0; i < photosList.size(); i++) {
                    Photo photosItem = photosList.get(i);
                    Photo cachephotos = (Photo) cache.get(photosItem);
                    if (cachephotos != null) {
                        photosRealmList.add(cachephotos);
                    } else {
                        photosRealmList.add(PhotoRealmProxy.a(realm, photosItem, update, cache));
                    }
                }
            }

            return realmObject;
        }
    }

    /**
     * Writes the object's fields into the FileNumber table through native Table calls, without
     * building proxies, and returns the row index. An object managed by a Realm with the same path
     * just returns its own row index. Otherwise the row is found by fileNo, or created with that
     * key, and then every column is overwritten.
     */
    public static long a(w realm, FileNumber object, Map<ac, Long> cache) {
        if (object instanceof io.realm.internal.l && ((io.realm.internal.l) object).d().a() != null && ((io.realm.internal.l) object).d().a().h().equals(realm.h())) {
            return ((io.realm.internal.l) object).d().b().c();
        }
        Table table = realm.c(FileNumber.class);
        long tableNativePtr = table.getNativePtr();
        a_2 columnInfo = (a_2) realm.l().c(FileNumber.class);
        long pkColumnIndex = columnInfo.a;
        String primaryKeyValue = ((i) object).realmGet$fileNo();
        long rowIndex;
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex == -1L) {
            // No row holds this key yet, so one is created carrying it.
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        }
        // Caching the row index before the photos are written means a later lookup of this object
        // during the recursion gets this row.
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.b, rowIndex, ((i) object).realmGet$pathType(), false);
        Date realmGet$createdDate = ((i) object).realmGet$createdDate();
        if (realmGet$createdDate != null) {
            // The date is stored as its getTime() milliseconds; a null date stores a null cell
            // instead.
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.c, rowIndex, realmGet$createdDate.getTime(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.c, rowIndex, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.d, rowIndex, ((i) object).realmGet$active(), false);

        OsList photosOsList = new OsList(table.f(rowIndex), columnInfo.e);
        aa<Photo> photosList = ((i) object).realmGet$photos();
        // As in realmSet$photos, equal lengths overwrite links by position; otherwise the list is
        // cleared and refilled, and a null source leaves it empty. Items not yet in the cache are
        // written by PhotoRealmProxy.a, whose returned row index is linked.
        if (photosList != null && photosList.size() == photosOsList.c()) {
            int objectCount = photosList.size();
            for (int i = 0; i < objectCount; i++) {
                Photo photosItem = photosList.get(i);
                Long cacheItemIndexphotos = cache.get(photosItem);
                if (cacheItemIndexphotos == null) {
                    cacheItemIndexphotos = PhotoRealmProxy.a(realm, photosItem, cache);
                }
                photosOsList.b(i, cacheItemIndexphotos);
            }
        } else {
            photosOsList.b();
            if (photosList != null) {
                for (Photo photosItem : photosList) {
                    Long cacheItemIndexphotos = cache.get(photosItem);
                    if (cacheItemIndexphotos == null) {
                        cacheItemIndexphotos = PhotoRealmProxy.a(realm, photosItem, cache);
                    }
                    photosOsList.b(cacheItemIndexphotos);
                }
            }
        }
        return rowIndex;
    }

    /**
     * Overwrites realmObject's fields with newObject's and returns realmObject itself. Photos not
     * already in the cache are copied by PhotoRealmProxy.a with update true.
     */
    static FileNumber a(w realm, FileNumber realmObject, FileNumber newObject, Map<ac, io.realm.internal.l> cache) {
      i realmObjectTarget = (i) realmObject;
      i realmObjectSource = (i) newObject;

      realmObjectTarget.realmSet$pathType(realmObjectSource.realmGet$pathType());
      realmObjectTarget.realmSet$createdDate(realmObjectSource.realmGet$createdDate());
      realmObjectTarget.realmSet$active(realmObjectSource.realmGet$active());
      aa<Photo> photosValueList = realmObjectSource.realmGet$photos();
      aa<Photo> photosRealmList = realmObjectTarget.realmGet$photos();
      if (photosValueList != null && photosValueList.size() == photosRealmList.size()) {
          int objectCount = photosValueList.size();
          for (int i = 0; i < objectCount; i++) {
              Photo photosItem = photosValueList.get(i);
              Photo cachephotos = (Photo) cache.get(photosItem);
              if (cachephotos != null) {
                  photosRealmList.set(i, cachephotos);
              } else {
                  photosRealmList.set(i, PhotoRealmProxy.a(realm, photosItem, true, cache));
              }
          }
      } else {
          // A null source list also lands here and leaves the target's photos empty, unlike b(),
          // which leaves them as they were.
          photosRealmList.clear();
          if (photosValueList != null) {
              for (int i = 0; i < photosValueList.size(); i++) {
                  Photo photosItem = (Photo)photosValueList.get(i);
                  Photo cachephotos = (Photo) cache.get(photosItem);
                  if (cachephotos != null) {
                      photosRealmList.add(cachephotos);
                  } else {
                      photosRealmList.add(PhotoRealmProxy.a(realm, photosItem, true, cache));
                  }
              }
          }
      }
      return realmObject;
    }

    @Override
    public String toString() {
        // An invalid object yields the fixed text without reading any column. Otherwise each field
        // is printed, with photos shown only by size, such as RealmList<Photo>[2].
        if (!ae.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("FileNumber = proxy[");
        stringBuilder.append("{fileNo:");
        stringBuilder.append(realmGet$fileNo() != null ? realmGet$fileNo() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{pathType:");
        stringBuilder.append(realmGet$pathType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{createdDate:");
        stringBuilder.append(realmGet$createdDate() != null ? realmGet$createdDate() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{active:");
        stringBuilder.append(realmGet$active());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{photos:");
        stringBuilder.append("RealmList<Photo>[").append(realmGet$photos().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public v<?> d() {
        return d;
    }

    @Override
    public int hashCode() {
        // Combines the realm path, table name and row index, the same three values equals
        // compares, so proxies over one row hash alike. The index is folded to an int as rowIndex
        // ^ (rowIndex >>> 32); for example, row 5 contributes 5.
        String realmName = d.a().h();
        String tableName = d.b().b().i();
        long rowIndex = d.b().c();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only for the same class with matching realm path and table name (null matching
        // null) and the same row index. Field values are never compared.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileNumberRealmProxy aFileNumber = (FileNumberRealmProxy)o;

        String path = d.a().h();
        String otherPath = aFileNumber.d.a().h();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = d.b().b().i();
        String otherTableName = aFileNumber.d.b().b().i();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (d.b().c() != aFileNumber.d.b().c()) return false;

        return true;
    }
}
