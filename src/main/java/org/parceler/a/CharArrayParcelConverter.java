package org.parceler.a;

import android.os.Parcel;

/**
 * Converter for writing char[] objects to a Parcel and reading them back.
 */
public class CharArrayParcelConverter implements org.parceler.ParcelConverter<char[]> {

    @Override
    public char[] fromParcel(Parcel parcel) {
        return read(parcel);
    }

    @Override
    public void toParcel(char[] input, Parcel parcel) {
        write(input, parcel);
    }

    /**
     * Writes a length prefix before the chars, with -1 standing for null. read(Parcel) must read
     * the fields back in the same order.
     */
    public void write(char[] object, Parcel parcel) {
        if (object == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(object.length);
            parcel.writeCharArray(object);
        }
    }

    public char[] read(Parcel parcel) {
        char[] result;
        int size = parcel.readInt();

        // A size of -1 restores null. Any other size allocates an array of that length before
        // reading into it.
        if (size == -1) {
            result = null;
        } else {
            result = new char[size];
            parcel.readCharArray(result);
        }
        return result;
    }
}
