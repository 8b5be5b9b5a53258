/*
 * Replacement for the launcher's interface library (com.libraries.messaging), which is not
 * served: written from the browser's calls to it (ConfigurationService), not from its source.
 */
package com.libraries.messaging;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * A message to or from the launcher service: a numeric code plus values stored under short keys.
 */
public class NSMessage implements Parcelable {
    public int code;
    public final HashMap<String, Object> values = new HashMap<String, Object>();

    public NSMessage(int code) {
        this.code = code;
    }

    protected NSMessage(Parcel in) {
        code = in.readInt();
        in.readMap(values, NSMessage.class.getClassLoader());
    }

    /** Stores value under key (the value comes first, as the callers write it). */
    public void put(Object value, String key) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeMap(values);
    }

    @Override
    public String toString() {
        return "NSMessage{code=" + code + ", values=" + values + "}";
    }

    public static final Creator<NSMessage> CREATOR = new Creator<NSMessage>() {
        @Override
        public NSMessage createFromParcel(Parcel in) {
            return new NSMessage(in);
        }

        @Override
        public NSMessage[] newArray(int size) {
            return new NSMessage[size];
        }
    };
}
