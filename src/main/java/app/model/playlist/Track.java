/*
 * Parcelable track entry holding title, subtitle, active flag and video size; the Parcel
 * constructor must read fields in the order writeToParcel writes them.
 */
package app.model.playlist;

import android.os.Parcel;
import android.os.Parcelable;

public class Track implements Parcelable {
    public boolean active=true;
    public String title;
    public String subtitle;
    public int width;
    public int height;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only title, subtitle and active are written, so a track recreated from a Parcel has
        // width and height 0.
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeInt(active?1:0);
    }

    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    public Track(){}
    public Track(Parcel in){
        title=in.readString();
        subtitle=in.readString();
        active=(in.readInt()==1);
    }
}
