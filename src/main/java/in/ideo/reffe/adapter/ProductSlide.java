/*
 * A slide record holding an html string and a vid flag, made Parcelable so it can travel in a
 * Bundle or Intent. writeToParcel writes html, then vid as the int 1 or 0, and the private Parcel
 * constructor reads them back in that same order, so both must change together. FragmentImage uses
 * html as an image URI.
 */
package in.ideo.reffe.adapter;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductSlide implements Parcelable {
    public ProductSlide(){

    }

    private ProductSlide(Parcel source) {
        html = source.readString();
        vid = (source.readInt() == 1);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(html);
        parcel.writeInt(vid ? 1 : 0);
    }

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

    public String getHtml(){
        return this.html;
    }

    public void setHtml(String val){
        this.html = val;
    }

    private String html;

    public Boolean getVid() {
        return vid;
    }

    public void setVid(boolean val) {
        this.vid = val;
    }

    private boolean vid;

}
