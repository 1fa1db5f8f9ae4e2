/*
 * Holds one slide's HTML and a vid flag as a Parcelable, so it can travel in Intents and Bundles.
 * writeToParcel and the private Parcel constructor must handle the same fields in the same order.
 */
package in.ideo.reffe.util;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductSlide implements Parcelable {

    private String html;
    private boolean vid;

    public static final Creator<ProductSlide> CREATOR = new Creator<ProductSlide>() {
        @Override
        public ProductSlide createFromParcel(Parcel in) {
            return new ProductSlide(in);
        }

        @Override
        public ProductSlide[] newArray(int size) {
            return new ProductSlide[size];
        }
    };

    public ProductSlide() {}

    private ProductSlide(Parcel in) {
        html = in.readString();
        // The flag travels as an int, written as 1 or 0 by writeToParcel, and is read back as true
        // only for 1.
        vid = (in.readInt() == 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(html);
        parcel.writeInt(vid ? 1:0);
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String val) {
        html = val;
    }

    public Boolean getVid() {
        return vid;
    }

    public void setVid(boolean val) {
        vid = val;
    }
}
