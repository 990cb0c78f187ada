/*
 * Keeps the outer a_2, a z value and an ac model in final fields set by the constructor.
 */
package io.realm.rx;

import io.realm.ac;
import io.realm.z;

class a_2$2 {
	final a_2 this$0;
	final z val$a;
	final ac val$b;
	
	a_2$2(final a_2 outer,
		final z value,
		final ac model) {
		this.this$0 = outer;
		this.val$a = value;
		this.val$b = model;
	}
}
