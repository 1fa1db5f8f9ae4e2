/*
 * Holds three ad flags and three native ad objects, one of each per ad library, all set once in
 * the constructor. The six values match the parameters of FragmentImage.loadMyDialog.
 */
package in.ideo.reffe.buss;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;

public class MessageDialog {
    public final boolean isAdm;
    public final boolean isFB;
    public final boolean isStap;
    public final NativeExpressAdView admNatX;
    public final NativeAd fbNatX;
    public final StartAppNativeAd stapNatX;

    public MessageDialog(boolean isAdm, boolean isFB, boolean isStap, NativeExpressAdView admNatX, NativeAd fbNatX, StartAppNativeAd stapNatX) {
        this.isAdm = isAdm;
        this.isFB = isFB;
        this.isStap = isStap;
        this.admNatX = admNatX;
        this.fbNatX = fbNatX;
        this.stapNatX = stapNatX;
    }
}
