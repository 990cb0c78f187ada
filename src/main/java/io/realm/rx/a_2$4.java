/*
 * Keeps the outer a_2, a z value and a DynamicRealmObject in final fields set by the constructor.
 */
package io.realm.rx;

import io.realm.DynamicRealmObject;
import io.realm.z;

class a_2$4 {
	final a_2 this$0;
	final z val$a;
	final DynamicRealmObject val$b;
	
	a_2$4(final a_2 outer,
		final z value,
		final DynamicRealmObject object) {
		this.this$0 = outer;
		this.val$a = value;
		this.val$b = object;
	}
}
