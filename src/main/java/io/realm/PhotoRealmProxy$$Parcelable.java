/*
 * Wraps a PhotoRealmProxy by passing it to the Photo parcelable constructor.
 */
package io.realm;

import tr.com.cyriro.dodphoto.realm.model.Photo$$Parcelable;

public class PhotoRealmProxy$$Parcelable extends Photo$$Parcelable {
	public PhotoRealmProxy$$Parcelable(PhotoRealmProxy proxy) {
		super(proxy);
	}
}
