/*
 * Lets a Photo cross an Android Parcel through Parceler. write emits an identity and, for a photo
 * not yet seen in this call, its path, name, index and type; read consumes them in the same order
 * and rebuilds the photo through its setters. FileNumber$$Parcelable calls these static methods
 * for each photo in a file number's list.
 */
package tr.com.cyriro.dodphoto.realm.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Photo$$Parcelable implements Parcelable, ParcelWrapper<Photo> {

	private Photo photo$$3;

	public static final Parcelable.Creator<Photo$$Parcelable> CREATOR = new Parcelable.Creator<Photo$$Parcelable>() {
		@Override
		public Photo$$Parcelable createFromParcel(Parcel parcel$$0) {
			return new Photo$$Parcelable(read(parcel$$0, new IdentityCollection()));
		}

		@Override
		public Photo$$Parcelable[] newArray(int size) {
			return new Photo$$Parcelable[size];
		}
	};

	public Photo$$Parcelable(Photo photo$$4) {
		this.photo$$3 = photo$$4;
	}

	@Override
	public void writeToParcel(Parcel parcel$$2, int flags) {
		write(photo$$3, parcel$$2, flags, new IdentityCollection());
	}

	public static void write(Photo photo$$1, Parcel parcel$$3, int flags, IdentityCollection identityMap$$1) {
		// getKey returns -1 for a photo not yet written in this call; one already written is
		// emitted as its identity alone.
		int identity$$1 = identityMap$$1.getKey(photo$$1);
		if (identity$$1 != -1) {
			parcel$$3.writeInt(identity$$1);
		} else {
			parcel$$3.writeInt(identityMap$$1.put(photo$$1));
			parcel$$3.writeString(photo$$1.getPath());
			parcel$$3.writeString(photo$$1.getName());
			parcel$$3.writeInt(photo$$1.getIndex());
			parcel$$3.writeInt(photo$$1.getType());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public Photo getParcel() {
		return photo$$3;
	}

	public static Photo read(Parcel parcel$$4, IdentityCollection identityMap$$2) {
		int identity$$2 = parcel$$4.readInt();
		Photo photo$$2;
		if (identityMap$$2.containsKey(identity$$2)) {
			// A reserved identity has no finished photo yet, so reaching it again stops the read
			// with an exception.
			if (identityMap$$2.isReserved(identity$$2)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			photo$$2 = (Photo) identityMap$$2.get(identity$$2);
		} else {
			// The photo is stored under a reserved key before its fields are read, then mapped
			// under the parcel's identity at the end.
			int key$$0 = identityMap$$2.reserve();
			photo$$2 = new Photo();
			identityMap$$2.put(key$$0, photo$$2);
			photo$$2.setPath(parcel$$4.readString());
			photo$$2.setName(parcel$$4.readString());
			photo$$2.setIndex(parcel$$4.readInt());
			photo$$2.setType(parcel$$4.readInt());
			identityMap$$2.put(identity$$2, photo$$2);
		}
		return photo$$2;
	}
}
