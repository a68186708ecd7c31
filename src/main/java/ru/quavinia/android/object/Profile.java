package ru.quavinia.android.object; public class Profile implements android.os.Parcelable { public int describeContents(){return 0;} public void writeToParcel(android.os.Parcel d,int f){} }
