/*
 * Lets a FileNumber cross an Android Parcel through Parceler. Each top-level write or read uses
 * one IdentityCollection, so an object already handled in that call is written or resolved as just
 * its integer identity. write and read must keep the same field order, and photos pass through
 * Photo$$Parcelable with the same collection.
 */
package tr.com.cyriro.dodphoto.realm.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmList;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FileNumber$$Parcelable implements Parcelable, ParcelWrapper<FileNumber> {

	private FileNumber fileNumber$$0;

	public static final Parcelable.Creator<FileNumber$$Parcelable> CREATOR = new Parcelable.Creator<FileNumber$$Parcelable>() {
		@Override
		public FileNumber$$Parcelable createFromParcel(Parcel parcel$$0) {
			// Each incoming parcel gets a fresh identity map, so identities only have meaning
			// within this one read.
			return new FileNumber$$Parcelable(read(parcel$$0, new IdentityCollection()));
		}

		@Override
		public FileNumber$$Parcelable[] newArray(int size) {
			return new FileNumber$$Parcelable[size];
		}
	};

	public FileNumber$$Parcelable(FileNumber fileNumber$$4) {
		this.fileNumber$$0 = fileNumber$$4;
	}

	@Override
	public void writeToParcel(Parcel parcel$$2, int flags) {
		write(fileNumber$$0, parcel$$2, flags, new IdentityCollection());
	}

	/**
	 * A FileNumber already seen in this write gets its earlier identity. A new one is registered
	 * and followed by fileNo, its photos (-1 for none), active, createdDate and pathType.
	 */
	public static void write(FileNumber fileNumber$$1, Parcel parcel$$3, int flags, IdentityCollection identityMap$$1) {
		int identity$$1 = identityMap$$1.getKey(fileNumber$$1);
		if (identity$$1 != -1) {
			parcel$$3.writeInt(identity$$1);
		} else {
			parcel$$3.writeInt(identityMap$$1.put(fileNumber$$1));
			parcel$$3.writeString(fileNumber$$1.fileNo);
			if (fileNumber$$1.photos == null) {
				parcel$$3.writeInt(-1);
			} else {
				parcel$$3.writeInt(fileNumber$$1.photos.size());
				for (Photo photo$$0 : fileNumber$$1.photos) {
					Photo$$Parcelable.write(photo$$0, parcel$$3, flags, identityMap$$1);
				}
			}
			parcel$$3.writeInt(fileNumber$$1.active ? 1 : 0);
			// createdDate is private in FileNumber, so it is read reflectively by name and written
			// as a Serializable; renaming that field breaks this at run time.
			parcel$$3.writeSerializable(InjectionUtil.getField(Date.class, FileNumber.class, fileNumber$$1, "createdDate"));
			parcel$$3.writeInt(fileNumber$$1.pathType);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public FileNumber getParcel() {
		return fileNumber$$0;
	}

	public static FileNumber read(Parcel parcel$$4, IdentityCollection identityMap$$2) {
		int identity$$2 = parcel$$4.readInt();
		FileNumber fileNumber$$2;
		if (identityMap$$2.containsKey(identity$$2)) {
			// A reserved identity has no finished instance yet, so an object reached again while
			// still being built stops the read with an exception.
			if (identityMap$$2.isReserved(identity$$2)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			fileNumber$$2 = (FileNumber) identityMap$$2.get(identity$$2);
		} else {
			FileNumber fileNumber$$1;
			// The empty instance is stored under a freshly reserved key before its nested photos
			// are read, and the put at the end also maps it under the identity read from the
			// parcel.
			int key$$0 = identityMap$$2.reserve();
			fileNumber$$1 = new FileNumber();
			identityMap$$2.put(key$$0, fileNumber$$1);
			fileNumber$$1.fileNo = parcel$$4.readString();
			int size$$0 = parcel$$4.readInt();
			// A count of -1 from write marks a null list, so photos stays null; 0 gives an empty
			// RealmList.
			if (size$$0 >= 0) {
				fileNumber$$1.photos = new RealmList<>();
				for (int i$$0 = 0; i$$0 < size$$0; i$$0++) {
					fileNumber$$1.photos.add(Photo$$Parcelable.read(parcel$$4, identityMap$$2));
				}
			}
			// Any stored value other than 1 reads back as false.
			fileNumber$$1.active = parcel$$4.readInt() == 1;
			InjectionUtil.setField(FileNumber.class, fileNumber$$1, "createdDate", parcel$$4.readSerializable());
			fileNumber$$1.pathType = parcel$$4.readInt();
			identityMap$$2.put(identity$$2, fileNumber$$1);
			return fileNumber$$1;
		}
		return fileNumber$$2;
	}
}
