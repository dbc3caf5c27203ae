/*
 * Parcelable holder for a praise URL, inherited from BaseBackendData, and a list of praise
 * strings, so the data can cross process boundaries. The parcel constructor reads fields in the
 * same order writeToParcel writes them, string first and list second; changing one order without
 * the other would misread the parcel.
 */
package com.valrirel.fangyan.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PraiseData extends BaseBackendData implements Parcelable {
    public List<String> praises = new ArrayList<String>();

    public PraiseData() {
    }

    public PraiseData(Parcel in) {
        prasie_url = in.readString();
        // readList appends into the list already created by the field initializer.
        in.readList(praises, ClassLoader.getSystemClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(prasie_url);
        dest.writeList(praises);
    }

    public static final Creator<PraiseData> CREATOR = new Creator<PraiseData>() {

        @Override
        public PraiseData createFromParcel(Parcel in) {
            return new PraiseData(in);
        }

        @Override
        public PraiseData[] newArray(int size) {
            return new PraiseData[size];
        }
    };
}
