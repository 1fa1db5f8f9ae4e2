/*
 * Static holder that passes one native ad of each network, flags for which network is in use, and
 * a URL between screens. Setters store values and getters return them until destroy releases the
 * ads.
 */
package in.ideo.reffe.helper;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;

public class Passer {

    private static boolean isAdm, isFb, isStap;
    private static NativeExpressAdView admNatX;
    private static NativeAd fbNatX;
    private static StartAppNativeAd stapNatX;
    private static String dUrl;

    public static void setAdm(boolean data){
        isAdm = data;
    }

    public static void setFb(boolean data){
        isFb = data;
    }

    public static void setStap(boolean data){
        isStap = data;
    }

    public static void setAdmNatX(NativeExpressAdView data){
        admNatX = data;
    }

    public static void setFbNatX(NativeAd data){
        fbNatX = data;
    }

    public static void setStapNatX(StartAppNativeAd data){
        stapNatX = data;
    }

    public static void setUrl(String data){
        dUrl = data;
    }

    public static boolean isAdm(){
        return isAdm;
    }

    public static boolean isFb(){
        return isFb;
    }

    public static boolean isStap(){
        return isStap;
    }

    public static NativeExpressAdView getAdmNatX(){
        return admNatX;
    }

    public static NativeAd getFbNatX(){
        return fbNatX;
    }

    public static StartAppNativeAd getStapNatX(){
        return stapNatX;
    }

    public static String getUrl(){
        return dUrl;
    }

    /**
     * Destroys the Admob and Facebook ads before dropping them, while only the Startapp reference
     * is cleared; the flags and the URL keep their values.
     */
    public static void destroy(){
        if (admNatX!=null){
            admNatX.destroy();
            admNatX = null;
        }

        if (fbNatX!=null){
            fbNatX.destroy();
            fbNatX = null;
        }

        if (stapNatX!=null){
            stapNatX = null;
        }
    }

}
