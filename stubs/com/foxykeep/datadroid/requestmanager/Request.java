/* Stand-in for DataDroid's Request (com.foxykeep.datadroid), not served by any registry: the request type plus a Parcelable bag of typed values that the operation for that type reads. Getters convert between numbers, booleans and their text like the app's fork expects (getValue gives any value as text). */
package com.foxykeep.datadroid.requestmanager;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class Request implements Parcelable {

    private final int mRequestType;
    private final Bundle mParams;

    public Request(int requestType) {
        mRequestType = requestType;
        mParams = new Bundle();
    }

    private Request(Parcel in) {
        mRequestType = in.readInt();
        mParams = in.readBundle(Request.class.getClassLoader());
    }

    public int getRequestType() {
        return mRequestType;
    }

    public Request put(String name, boolean value) {
        mParams.putBoolean(name, value);
        return this;
    }

    public Request put(String name, char value) {
        mParams.putChar(name, value);
        return this;
    }

    public Request put(String name, int value) {
        mParams.putInt(name, value);
        return this;
    }

    public Request put(String name, long value) {
        mParams.putLong(name, value);
        return this;
    }

    public Request put(String name, String value) {
        mParams.putString(name, value);
        return this;
    }

    public Request put(String name, CharSequence value) {
        mParams.putCharSequence(name, value);
        return this;
    }

    public Request put(String name, Parcelable value) {
        mParams.putParcelable(name, value);
        return this;
    }

    public boolean contains(String name) {
        return mParams.containsKey(name);
    }

    public String getValue(String name) {
        Object value = mParams.get(name);
        return value == null ? null : value.toString();
    }

    public String getString(String name) {
        return getValue(name);
    }

    public boolean getBoolean(String name) {
        Object value = mParams.get(name);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).intValue() != 0;
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public long getLong(String name) {
        Object value = mParams.get(name);
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Boolean) return (Boolean) value ? 1 : 0;
        try {
            return value == null ? 0 : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public Parcelable getParcelable(String name) {
        return mParams.getParcelable(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRequestType);
        dest.writeBundle(mParams);
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
