/*
 * Wraps a Firm so it can travel in an Android Parcel, and rebuilds it on the other side. Each
 * top-level write and read starts a fresh IdentityCollection, which maps each Firm instance to an
 * int key within that one parcel. write and read must agree on the layout: an identity int, then,
 * only for a first occurrence, id as int and name as string. A Firm that appears twice, as in a
 * list, is written once and read back as the same instance.
 */
package tr.com.cyriro.dodphoto.network.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Firm$$Parcelable implements Parcelable, ParcelWrapper<Firm> {

	private Firm firm$$3;

	public static final Parcelable.Creator<Firm$$Parcelable> CREATOR = new Parcelable.Creator<Firm$$Parcelable>() {
		@Override
		public Firm$$Parcelable createFromParcel(Parcel parcel$$0) {
			return new Firm$$Parcelable(read(parcel$$0, new IdentityCollection()));
		}

		@Override
		public Firm$$Parcelable[] newArray(int size) {
			return new Firm$$Parcelable[size];
		}
	};

	public Firm$$Parcelable(Firm firm$$4) {
		this.firm$$3 = firm$$4;
	}

	@Override
	public void writeToParcel(Parcel parcel$$2, int flags) {
		write(firm$$3, parcel$$2, flags, new IdentityCollection());
	}

	/**
	 * A Firm already written in this parcel gets only its identity. A new one is followed by id
	 * and name.
	 */
	public static void write(Firm firm$$1, Parcel parcel$$3, int flags, IdentityCollection identityMap$$1) {
		int identity$$1 = identityMap$$1.getKey(firm$$1);
		// getKey gives -1 for a Firm not yet recorded; otherwise only its key is written and the
		// fields are skipped.
		if (identity$$1 != -1) {
			parcel$$3.writeInt(identity$$1);
		} else {
			parcel$$3.writeInt(identityMap$$1.put(firm$$1));
			parcel$$3.writeInt(firm$$1.getId());
			parcel$$3.writeString(firm$$1.getName());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public Firm getParcel() {
		return firm$$3;
	}

	/**
	 * Fields are read in the same order write puts them: id, name. Firm has no setters, so they
	 * are set on its private fields.
	 */
	public static Firm read(Parcel parcel$$4, IdentityCollection identityMap$$2) {
		int identity$$2 = parcel$$4.readInt();
		Firm firm$$2;
		if (identityMap$$2.containsKey(identity$$2)) {
			// A reserved key means the Firm for it is still being built higher up in the same
			// read.
			if (identityMap$$2.isReserved(identity$$2)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			firm$$2 = (Firm) identityMap$$2.get(identity$$2);
		} else {
			int key$$0 = identityMap$$2.reserve();
			firm$$2 = new Firm();
			identityMap$$2.put(key$$0, firm$$2);
			InjectionUtil.setField(Firm.class, firm$$2, "id", parcel$$4.readInt());
			InjectionUtil.setField(Firm.class, firm$$2, "name", parcel$$4.readString());
			identityMap$$2.put(identity$$2, firm$$2);
		}
		return firm$$2;
	}
}
