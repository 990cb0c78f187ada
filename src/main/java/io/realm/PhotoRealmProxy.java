/*
 * Binds the Photo model to a five-column "Photo" table with columns id, index, name, path and
 * type, which e() builds once as a schema in which id is the primary key. Column indices are
 * resolved by a_2 and kept in c, beside the per-object state in d. c() fills both from the context
 * in io.realm.a_2.f, and every accessor dereferences both, so c() has to run first. Each
 * realmGet$/realmSet$ accessor works through d.b() with the matching index from c. The static
 * methods copy a plain Photo into a realm in one of two ways: object by object, with a cache and
 * an optional update of the row found by id; or by writing native cells and returning the row key.
 */
package io.realm;

import io.realm.exceptions.RealmException;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import tr.com.cyriro.dodphoto.realm.model.Photo;

public class PhotoRealmProxy extends Photo
	implements io.realm.internal.l, u {
	
	/** Column indices of the "Photo" table. */
	static final class a_2 extends io.realm.internal.c_2 {
		/**
		 * a holds the id column index, b index, c name, d path and e type, matching the order the
		 * constructor resolves them in.
		 */
		long a;
		long b;
		long c;
		long d;
		long e;
		
		a_2(OsSchemaInfo schemaInfo) {
			// The count 5 given to the base matches the five indices set below.
			super(5);
			OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("Photo");
			this.a = this.a("id", objectSchemaInfo);
			this.b = this.a("index", objectSchemaInfo);
			this.c = this.a("name", objectSchemaInfo);
			this.d = this.a("path", objectSchemaInfo);
			this.e = this.a("type", objectSchemaInfo);
		}
		
		@Override
		protected final void a(io.realm.internal.c_2 rawSrc, io.realm.internal.c_2 rawDst) {
			a_2 src = (a_2)rawSrc;
			a_2 dst = (a_2)rawDst;
			dst.a = src.a;
			dst.b = src.b;
			dst.c = src.c;
			dst.d = src.d;
			dst.e = src.e;
		}
	}
	
	/**
	 * Built by e() when the class initializes and handed out unchanged by a().
	 */
	private static final OsObjectSchemaInfo a = e();
	/**
	 * c and d stay null until c() sets them.
	 */
	private a_2 c;
	private v<Photo> d;
	/**
	 * Field names in schema order, filled once by the static block and wrapped as unmodifiable.
	 */
	private static final List<String> b;
	
	static {
		List<String> fieldNames = new ArrayList<>(5);
		fieldNames.add("id");
		fieldNames.add("index");
		fieldNames.add("name");
		fieldNames.add("path");
		fieldNames.add("type");
		b = Collections.unmodifiableList(fieldNames);
	}
	
	PhotoRealmProxy() {
		this.d.g();
	}
	
	@Override
	public void c() {
		if(this.d == null) {
			io.realm.a_2.a_3 context =
				(io.realm.a_2.a_3)io.realm.a_2.f.get();
			this.c = (a_2)context.c();
			this.d = new v<>(this);
			this.d.a(context.a());
			this.d.a(context.b());
			this.d.a(context.d());
			this.d.a(context.e());
		}
	}
	
	/**
	 * Calls d.a().e() first, as every getter here does, then returns d.b().l for the id column
	 * c.a.
	 */
	public String realmGet$id() {
		this.d.a().e();
		return this.d.b()
			.l(this.c.a);
	}
	
	/**
	 * When d.f() is false the call always throws RealmException; when it is true the method
	 * returns without storing the value.
	 */
	public void realmSet$id(String value) {
		if(!this.d.f()) {
			this.d.a().e();
			throw new RealmException("Primary key field " +
				"\'id\' cannot be changed after " +
				"object was created.");
		}
	}
	
	public int realmGet$index() {
		this.d.a().e();
		return (int)this.d.b()
			.g(this.c.b);
	}
	
	/**
	 * Takes one of two paths on d.f(): when true, the value is written only if d.c() is also true,
	 * through row.b() with row.c() and a trailing true flag; when false, d.a().e() runs and the
	 * value goes straight to d.b() at column c.b.
	 */
	public void realmSet$index(int value) {
		if(this.d.f()) {
			if(this.d.c()) {
				io.realm.internal.n row = this.d.b();
				row.b()
					.a(this.c.b,
						row.c(),
						value, true);
			}
		} else {
			this.d.a().e();
			this.d.b()
				.a(this.c.b, value);
		}
	}
	
	public String realmGet$name() {
		this.d.a().e();
		return this.d.b()
			.l(this.c.c);
	}
	
	/**
	 * Follows realmSet$index, but a null value takes the overload without a value on the d.f()
	 * path and d.b().c(column) on the other, so null is passed on rather than rejected.
	 */
	public void realmSet$name(String value) {
		if(this.d.f()) {
			if(this.d.c()) {
				io.realm.internal.n row = this.d.b();
				if(value == null) {
					row.b()
						.a(this.c.c,
							row.c(), true);
				} else {
					row.b()
						.a(this.c.c,
							row.c(), value, true);
				}
			}
		} else {
			this.d.a().e();
			if(value == null) {
				this.d.b()
					.c(this.c.c);
			} else {
				this.d.b()
					.a(this.c.c, value);
			}
		}
	}
	
	public String realmGet$path() {
		this.d.a().e();
		return this.d.b()
			.l(this.c.d);
	}
	
	/**
	 * Mirrors realmSet$name for column c.d, including both null branches.
	 */
	public void realmSet$path(String value) {
		if(this.d.f()) {
			if(this.d.c()) {
				io.realm.internal.n row = this.d.b();
				if(value == null) {
					row.b()
						.a(this.c.d,
							row.c(), true);
				} else {
					row.b()
						.a(this.c.d,
							row.c(),
							value, true);
				}
			}
		} else {
			this.d.a().e();
			if(value == null) {
				this.d.b()
					.c(this.c.d);
			} else {
				this.d.b()
					.a(this.c.d, value);
			}
		}
	}
	
	public int realmGet$type() {
		this.d.a().e();
		return (int)this.d.b()
			.g(this.c.e);
	}
	
	/**
	 * Mirrors realmSet$index for column c.e; an int cannot be null, so there is no null branch.
	 */
	public void realmSet$type(int value) {
		if(this.d.f()) {
			if(this.d.c()) {
				io.realm.internal.n row = this.d.b();
				row.b()
					.a(this.c.e,
						row.c(), value, true);
			}
		} else {
			this.d.a().e();
			this.d.b()
				.a(this.c.e, value);
		}
	}
	
	/**
	 * Declares the columns in the order a_2 resolves them, 5 matching the five added; id is the
	 * only column given true in the first two flags, while index and type are the only ones given
	 * true in the last.
	 */
	private static OsObjectSchemaInfo e() {
		OsObjectSchemaInfo.a_2 builder =
			new OsObjectSchemaInfo.a_2("Photo", 5, 0);
		builder.a("id", RealmFieldType.STRING,
			true, true, false);
		builder.a("index", RealmFieldType.INTEGER,
			false, false, true);
		builder.a("name", RealmFieldType.STRING,
			false, false, false);
		builder.a("path", RealmFieldType.STRING,
			false, false, false);
		builder.a("type", RealmFieldType.INTEGER,
			false, false, true);
		return builder.a();
	}
	
	public static OsObjectSchemaInfo a() {
		return a;
	}
	
	/**
	 * Builds a fresh set of column indices for the given schema on each call.
	 */
	public static PhotoRealmProxy.a_2 a(OsSchemaInfo schemaInfo) {
		return new PhotoRealmProxy.a_2(schemaInfo);
	}
	
	/**
	 * Matches the table name used by e() and a_2.
	 */
	public static String b() {
		return "Photo";
	}
	
	/**
	 * Returns object unchanged when it already belongs to a realm whose h() equals realm.h(); one
	 * whose context c differs from realm.c throws instead. Otherwise a cache hit wins. If update
	 * is true, the id is looked up: when a row is found, a new proxy is built for it and filled by
	 * a(w,Photo,Photo,Map); when none is found (-1L), or update is false, b(...) creates a new
	 * row.
	 */
	public static Photo a(w realm,
		Photo object, boolean update, Map<ac, io.realm.internal.l> cache) {
		if(object instanceof io.realm.internal.l &&
			((io.realm.internal.l)object).d()
				.a() != null) {
			io.realm.a_2 context =
				((io.realm.internal.l)object).d().a();
			if(context.c != realm.c) {
				throw new IllegalArgumentException(
					"Objects which belong to Realm instances " +
					"in other threads cannot be copied into " +
					"this Realm instance.");
			}
			if(context.h().equals(realm.h())) {
				return object;
			}
		}
		io.realm.a_2.a_3 objectContext =
			(io.realm.a_2.a_3)io.realm.a_2.f.get();
		// The cache maps each source to its result, so a source met twice in one copy gives the
		// same result.
		io.realm.internal.l cachedObject = cache.get(object);
		if(cachedObject != null) {
			return (Photo)cachedObject;
		} else {
			boolean canUpdate = update;
			PhotoRealmProxy realmObjectCopy = null;
			if(canUpdate) {
				Table table = realm.c(Photo.class);
				long pkColumnIndex = ((a_2)realm.l()
					.c(Photo.class)).a;
				String values = ((u)object)
					.realmGet$id();
				long objKey;
				// A null id uses the null search and any other id a string search; either returns
				// -1L when no row matches.
				if(values == null) {
					objKey = table.l(pkColumnIndex);
				} else {
					objKey = table
						.b(pkColumnIndex, values);
				}
				if(objKey == -1L) {
					canUpdate = false;
				} else {
					try {
						// The context is filled with the found row before the proxy is
						// constructed, and f() runs in finally even if construction throws.
						objectContext.a(realm,
							table.f(objKey),
							realm.l()
								.c(Photo.class), false, Collections.emptyList());
						realmObjectCopy = new PhotoRealmProxy();
						// Cached before the fields are copied, so a later lookup of the same
						// source during the copy finds this result.
						cache.put(object,
							(io.realm.internal.l)realmObjectCopy);
					} finally {
						objectContext.f();
					}
				}
			}
			return canUpdate ?
				a(realm,
					realmObjectCopy, object, cache) :
				b(realm, object, update, cache);
		}
	}
	
	/**
	 * Creates the row through realm.a with the source's id, caches it before copying, then copies
	 * index, name, path and type; id is never copied, because it is fixed when the row is created.
	 */
	public static Photo b(w realm,
		Photo newObject, boolean update, Map<ac, io.realm.internal.l> cache) {
		io.realm.internal.l realmObject = cache.get(newObject);
		if(realmObject != null) {
			return (Photo)realmObject;
		} else {
			Photo realmObject1 = realm
				.a(Photo.class,
					((u)newObject)
						.realmGet$id(),
					false, Collections.emptyList());
			cache.put(newObject,
				(io.realm.internal.l)realmObject1);
			u realmObjectSource =
				(u)newObject;
			u realmObjectCopy =
				(u)realmObject1;
			realmObjectCopy
				.realmSet$index(realmObjectSource
					.realmGet$index());
			realmObjectCopy
				.realmSet$name(realmObjectSource
					.realmGet$name());
			realmObjectCopy
				.realmSet$path(realmObjectSource
					.realmGet$path());
			realmObjectCopy
				.realmSet$type(realmObjectSource
					.realmGet$type());
			return realmObject1;
		}
	}
	
	/**
	 * Returns the existing row key without writing when object already belongs to a realm with the
	 * same h(). Otherwise it finds or creates the row by id, records object to key in cache, and
	 * writes the other four columns with native calls.
	 */
	public static long a(w realm,
		Photo object, Map<ac, Long> cache) {
		long key;
		if(object instanceof io.realm.internal.l &&
			((io.realm.internal.l)object).d()
				.a() != null &&
			((io.realm.internal.l)object).d()
				.a()
				.h()
				.equals(realm.h())) {
			key = ((io.realm.internal.l)object)
				.d()
				.b()
				.c();
		} else {
			Table table = realm.c(Photo.class);
			long tableNativePtr = table.getNativePtr();
			a_2 columnInfo =
				(a_2)realm.l()
					.c(Photo.class);
			long pkColumnIndex = columnInfo.a;
			String primaryKeyValue = ((u)object)
				.realmGet$id();
			if(primaryKeyValue == null) {
				key = Table.nativeFindFirstNull(tableNativePtr,
					pkColumnIndex);
			} else {
				key = Table
					.nativeFindFirstString(tableNativePtr,
						pkColumnIndex, primaryKeyValue);
			}
			// -1L means no row holds this id, so a new row is created with it as primary key; a
			// row that is found is overwritten column by column.
			if(key == -1L) {
				key = OsObject.createRowWithPrimaryKey(table,
					pkColumnIndex, primaryKeyValue);
			}
			cache.put(object, key);
			Table.nativeSetLong(tableNativePtr,
				columnInfo.b, key,
				((u)object).realmGet$index(),
				false);
			String nameValue = ((u)object)
				.realmGet$name();
			// A null name is written as a null cell rather than skipped, so any older value in a
			// reused row is cleared.
			if(nameValue != null) {
				Table.nativeSetString(tableNativePtr,
					columnInfo.c, key, nameValue, false);
			} else {
				Table.nativeSetNull(tableNativePtr,
					columnInfo.c, key, false);
			}
			String pathValue = ((u)object).realmGet$path();
			if(pathValue != null) {
				Table.nativeSetString(tableNativePtr,
					columnInfo.d, key, pathValue, false);
			} else {
				Table.nativeSetNull(tableNativePtr,
					columnInfo.d, key, false);
			}
			Table.nativeSetLong(tableNativePtr,
				columnInfo.e, key,
				((u)object).realmGet$type(),
				false);
		}
		return key;
	}
	
	/**
	 * Copies every field except id from newObject onto realmObject through the setters and returns
	 * realmObject; id is skipped because realmSet$id throws whenever d.f() is false.
	 */
	static Photo a(w realm,
		Photo realmObject,
		Photo newObject, Map<ac, io.realm.internal.l> cache) {
		u realmObjectCopy =
			(u)realmObject;
		u realmObjectSource =
			(u)newObject;
		realmObjectCopy.realmSet$index(realmObjectSource.realmGet$index());
		realmObjectCopy.realmSet$name(realmObjectSource.realmGet$name());
		realmObjectCopy.realmSet$path(realmObjectSource.realmGet$path());
		realmObjectCopy.realmSet$type(realmObjectSource.realmGet$type());
		return realmObject;
	}
	
	/**
	 * For id "a1", index 2, a null name, path "p" and type 0 this gives Photo =
	 * proxy[{id:a1},{index:2},{name:null},{path:p},{type:0}]; a null string field prints as null.
	 */
	public String toString() {
		if(!ae.isValid(this)) {
			return "Invalid object";
		} else {
			StringBuilder stringBuilder =
				new StringBuilder("Photo = proxy[");
			stringBuilder.append("{id:");
			stringBuilder
				.append(this.realmGet$id() != null ?
					this.realmGet$id() : "null");
			stringBuilder.append("}");
			stringBuilder.append(",");
			stringBuilder.append("{index:");
			stringBuilder
				.append(this.realmGet$index());
			stringBuilder.append("}");
			stringBuilder.append(",");
			stringBuilder.append("{name:");
			stringBuilder
				.append(this.realmGet$name() != null ?
					this.realmGet$name() : "null");
			stringBuilder.append("}");
			stringBuilder.append(",");
			stringBuilder.append("{path:");
			stringBuilder
				.append(this.realmGet$path() != null ?
					this.realmGet$path() : "null");
			stringBuilder.append("}");
			stringBuilder.append(",");
			stringBuilder.append("{type:");
			stringBuilder
				.append(this.realmGet$type());
			stringBuilder.append("}");
			stringBuilder.append("]");
			return stringBuilder.toString();
		}
	}
	
	@Override
	public v<?> d() {
		return this.d;
	}
	
	/**
	 * Combines the realm's h(), the table's i() and the row's c() with the 17/31 scheme, folding
	 * the long as (int)(r ^ r >>> 32), so r = 1 adds 1; these are the same three values equals
	 * compares.
	 */
	public int hashCode() {
		String realmName = this.d.a().h();
		String tableName = this.d.b()
			.b()
			.i();
		long rowIndex = this.d.b()
			.c();
		int result = 17;
		result = 31 * result +
			(realmName != null ? realmName.hashCode() : 0);
		result = 31 * result +
			(tableName != null ? tableName.hashCode() : 0);
		result = 31 * result +
			(int)(rowIndex ^ rowIndex >>> 32);
		return result;
	}
	
	/**
	 * Equal only for the same class with equal h(), equal table i() and the same row c(); a null
	 * h() or i() matches only another null.
	 */
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		} else if(o != null && this.getClass() == o.getClass()) {
			PhotoRealmProxy aPhoto = (PhotoRealmProxy)o;
			String path = this.d.a().h();
			String otherPath = aPhoto.d.a().h();
			if(path != null ? !path.equals(otherPath) : otherPath != null) {
				return false;
			}
			String tableName = this.d.b()
				.b()
				.i();
			String otherTableName =
				aPhoto.d.b()
					.b()
					.i();
			if(tableName == null ? otherTableName != null :
				!tableName.equals(otherTableName)) {
				return false;
			} else {
				return this.d.b().c() ==
					aPhoto.d.b().c();
			}
		} else {
			return false;
		}
	}
}
