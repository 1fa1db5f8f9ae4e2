/*
 * Holds the app's ad and content settings in static fields, which two chained network requests
 * fill and the rest of the app reads through static getters. getSvr decrypts a link with the
 * package name and runs FirstRequestTask. Its items set modex and the x* strings and may prepare
 * an interstitial through IHelper, and it then runs RequestTask on the decrypted R.string.xurl.
 * RequestTask's items set the ad unit IDs, switches, banner positions and counts, then report to
 * the activity's RequestTaskListener. Interstitial pacing is shared by setIntersRand,
 * setIntersCount and isShowInters through intersRand, intersCount, showInters and the iMe rotation
 * state.
 */
package in.ideo.reffe.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import in.ideo.reffe.R;
import in.ideo.reffe.util.MyUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHelper {

    /**
     * Values for mode, which starts at 2 (SLIDE_WEB) until the second request sends a "mode" item;
     * the first request's "mode" item sets modex instead.
     */
    public static final int SLIDE_IMAGE = 1;
    public static final int SLIDE_WEB = 2;

    private static int mode = 2;

    public static int getMode() {
        return mode;
    }

    /**
     * Values compared with modex; MO_EXIT and STAP share the value 3, so getX returns xMo whenever
     * modex is 3.
     */
    public static final int ADM = 1;
    public static final int FB = 2;
    public static final int STAP = 3;
    public static final int MO_EXIT = 3;
    public static final int MO_SPLASH = 4;

    /**
     * Below variable is for swapping mode
     * */
    private static int modex = 4;


    //#Admob Networks
    public static final int ADM_SPLASH = 1;
    /**
     * Placement codes for each network. The splash, exit and native-exit codes are compared with
     * intersSplash, intersExit and nativeExit, while TOP and BOTTOM are what the set*BnrPos
     * methods store, so each network has its own pair of position values (Facebook top is 6,
     * bottom is 5).
     */
    public static final int ADM_EXIT = 1;
    public static final int ADM_NAT_EXIT = 1;
    public static final int ADM_NAT_POP = 1;
    public static final int ADM_TOP = 2;
    public static final int ADM_BOTTOM = 1;

    //#Facebook Network
    public static final int FB_SPLASH = 2;
    public static final int FB_EXIT = 2;
    public static final int FB_NAT_EXIT = 2;
    public static final int FB_NAT_POP = 2;
    public static final int FB_TOP = 6;
    public static final int FB_BOTTOM = 5;

    //Facebook Test Mode
    public static final String FB_TEST_DEVICE = "X";

    //#Startapp Network
    public static final int STAP_SPLASH = 3;
    public static final int STAP_EXIT = 3;
    public static final int STAP_NAT_EXIT = 3;
    public static final int STAP_NAT_POP = 3;
    public static final int STAP_TOP = 4;
    public static final int STAP_BOTTOM = 3;

    /**
     * Passed as the user-agent argument of every JSONParser request; being final and null, no
     * custom agent value is ever supplied from here.
     */
    private static final String mAgent = null;
    /**
     * Kept encrypted; getHome decrypts it on each call, and it stays null until a "url_slide" item
     * arrives.
     */
    private static String urlSlide;
    private static String xpack = "X";
    private static String privpol = "X";
    private static String mail = "";
    private static String idAdmInters = "";
    private static String xAdm = "";
    private static String xFb = "";
    private static String xStap = "";
    private static String xMo = "";
    private static String xSmt = "";
    private static String idAdmBanner = "";
    private static String idAdmNative = "";
    private static String idAdmNativeExit = "";
    private static String idStapp = "";
    private static String idFbBanner = "";
    private static String idFbNativeExit = "";
    private static String idFbInters = "";
    /**
     * Zero means no position received yet; only "top" or "bottom" values change these.
     */
    private static int admBnrPos = 0;
    private static int stapBnrPos = 0;
    private static int fbBnrPos = 0;
    private static boolean adm_bnr;
    private static boolean adm_int;
    private static boolean adm_native = false;
    private static int admNativePerItem = 0;
    private static boolean stap_bnr;
    private static boolean stap_int;
    private static boolean stap_native = false;
    private static int stapNativePerItem = 0;
    private static boolean fb_bnr;
    private static boolean fb_int;
    private static boolean mo_int;
    private static boolean inters_set_random;
    private static boolean startappOn;

    /**
     * Rotation state for isShowInters: iMe counts flagged interstitials in a cycle of four, iMeR
     * is the slot of that cycle sent to IHelper.showMe, and isMe allows one such slot per cycle.
     */
    private static boolean isMe = true;
    private static int iMe = 0;
    private static int iMeR = 1;
    private static boolean showInters;

    /**
     * Range from "random_inters_value"; both zero means random pacing is off.
     */
    private static int interMin;
    private static int interMax;

    /**
     * intersRand is how many setIntersCount calls must pass before an interstitial is flagged, and
     * zero disables counting; it stays 0 until setIntersRand is called.
     */
    private static int intersRand = 0;
    private static int intersCount = 0;
    private static int intersSplash = 0;
    private static int intersExit = 0;
    private static int nativeExit = 0;
    private static int nativePop = 1;

    private static int screenW;
    private static int screenH;

    /**
     * Null until setListContent runs, and null again after destroyContent.
     */
    private static List<MyContent> mListContent;

    public static int getModex() {
        return modex;
    }

    public static boolean getAdm_int() {
        return adm_int;
    }

    public static boolean getMo_int() {
        return mo_int;
    }

    public static void setAdm_int(boolean set) {
        adm_int = set;
    }

    public static boolean getAdm_bnr() {
        return adm_bnr;
    }

    public static void setAdm_bnr(boolean set) {
        adm_bnr = set;
    }

    public static int getAdmBnrPos() {
        return admBnrPos;
    }

    /**
     * Trims and ignores case, so " Top " works; any other text leaves the previous position in
     * place.
     */
    private static void setAdmBnrPos(String set) {
        if (set.trim().equalsIgnoreCase("bottom")){
            admBnrPos = ADM_BOTTOM;
        }else if (set.trim().equalsIgnoreCase("top")){
            admBnrPos = ADM_TOP;
        }
    }

    public static boolean getAdmNative() {
        return adm_native;
    }

    public static void setAdmNative(boolean set) {
        adm_native = set;
    }

    public static int getAdmNativePerItem() {
        return admNativePerItem;
    }

    public static String getAdmIntersId() {
        return idAdmInters;
    }

    public static String getAdmBannerId() {
        return idAdmBanner;
    }

    public static String getAdmNativeId() {
        return idAdmNative;
    }

    public static String getAdmNativeExitId() {
        return idAdmNativeExit;
    }

    public static String getStapId() {
        return idStapp;
    }

    public static boolean getStartappOn() {
        return startappOn;
    }

    public static void setStartappOn(boolean set) {
        startappOn = set;
    }

    public static boolean getStap_int() {
        return stap_int;
    }

    public static void setStap_int(boolean set) {
        stap_int = set;
    }

    public static boolean getStap_bnr() {
        return stap_bnr;
    }

    public static void setStap_bnr(boolean set) {
        stap_bnr = set;
    }

    public static int getStapBnrPos() {
        return stapBnrPos;
    }

    private static void setStapBnrPos(String set) {
        if (set.trim().equalsIgnoreCase("bottom")){
            stapBnrPos = STAP_BOTTOM;
        }else if (set.trim().equalsIgnoreCase("top")){
            stapBnrPos = STAP_TOP;
        }
    }

    public static boolean getStap_native() {
        return stap_native;
    }

    public static void setStap_native(boolean set) {
        stap_native = set;
    }

    public static int getStapNatItem() {
        return stapNativePerItem;
    }

    public static String getFbIntersId() {
        return idFbInters;
    }

    public static String getFbBannerId() {
        return idFbBanner;
    }

    public static String getFbNativeExitId() {
        return idFbNativeExit;
    }

    public static boolean getFb_int() {
        return fb_int;
    }

    public static void setFb_int(boolean set) {
        fb_int = set;
    }

    public static boolean getFb_bnr() {
        return fb_bnr;
    }

    public static void setFb_bnr(boolean set) {
        fb_bnr = set;
    }

    public static int getFbBnrPos() {
        return fbBnrPos;
    }

    private static void setFbBnrPos(String set) {
        if (set.trim().equalsIgnoreCase("bottom")){
            fbBnrPos = FB_BOTTOM;
        }else if (set.trim().equalsIgnoreCase("top")){
            fbBnrPos = FB_TOP;
        }
    }

    /**
     * Picks the string for the current modex; the default modex of 4 and any value other than 1, 2
     * or 3 give null, and xStap and xSmt are never returned.
     */
    public static String getX() {
        String value = null;
        if (getModex() == ADM){
            value = xAdm;
        }else if (getModex() == FB){
            value = xFb;
        }else if (getModex() == MO_EXIT){
            value = xMo;
        }
        return value;
    }

    /**
     * The caller supplies the key that decryptMe uses for the stored url_slide value.
     */
    public static String getHome(String pKey){
        return decryptMe(urlSlide, pKey);
    }

    public static String getXpack() {
        return xpack;
    }

    public static String getPrivpol(String pKey) {
        return decryptMe(privpol, pKey);
    }

    public static String getMail() {
        return mail;
    }

    public static boolean isIntersRandom(){
        return inters_set_random;
    }

    /**
     * Expects "0" or "min-max": "3-6" sets interMin 3 and interMax 6. Text without a dash throws
     * ArrayIndexOutOfBoundsException and non-digits throw NumberFormatException, and neither is
     * caught by RequestTask's JSONException handler.
     */
    private static void setIntersRandomValue(String set){
        if (set.equals("0")){
            interMin = 0;
            interMax = 0;
        }else {
            String[] me = set.split("-");
            interMin = Integer.parseInt(me[0]);
            interMax = Integer.parseInt(me[1]);
        }
    }

    /**
     * With "3-6" this returns a value from 3 to 6 inclusive, drawn fresh on each call.
     */
    public static int getIntersRandomValue(){
        if (interMin == 0 && interMax == 0){
            return 0;
        }
        return randomNum(interMin, interMax);
    }

    public static int getNativeExit(){
        return nativeExit;
    }

    public static int getNativePop(){
        return nativePop;
    }

    public static int getIntSplash(){
        return intersSplash;
    }

    public static int getIntExit(){
        return intersExit;
    }

    /**
     * Called once per counted event. With intersRand 3, the first two calls only raise the count;
     * the third reaches 3, resets it to 0, draws a new target and raises showInters. With
     * intersRand 0 nothing happens.
     */
    public static void setIntersCount(){
        if (intersRand>0){
            intersCount++;
        }
        if (intersCount >= intersRand && intersRand>0) {
            intersCount = 0;
            setIntersRand();
            showInters = true;
        }
    }

    /**
     * Lets a caller preset the counter, for example so the next interstitial arrives sooner.
     */
    public static void setFixIntersCount(int nol){
        intersCount = nol;
    }

    public static void setIntersRand(){
        intersRand = MyHelper.getIntersRandomValue();
    }

    public static int getIntersRand(){
        return intersRand;
    }

    /**
     * Consumes the showInters flag, so each flag gives at most one true. Tracing from iMe 0, iMeR
     * 1: the first flag hits slot 1, goes to IHelper.showMe and returns false, while flags 2 to 4
     * return true and the cycle resets. In the next cycle iMeR is 2, so flag 2 goes to showMe. One
     * in four goes to showMe, alternating between slots 1 and 2.
     */
    public static boolean isShowInters(){
        boolean disp = false;
        if (showInters){
            showInters = false;
            iMe++;

            if (iMe == iMeR && isMe){
                if (iMeR == 1){
                    iMeR = 2;
                }else if (iMeR == 2){
                    iMeR = 1;
                }

                isMe = false;
                Log.e("INTERS", "Show ME  -- position: "+iMe);
                IHelper.showMe();
            }else {
                Log.e("INTERS", "Show USER  -- position: "+iMe);
                disp = true;
            }

            if (iMe >= 4){
                iMe = 0;
                isMe = true;
            }

        }
        return disp;
    }

    /**
     * Returns 1, 2 or 3 for ADM, FB or STAP, chosen at random among the interstitial networks
     * enabled; with fewer than two enabled it returns 0. For ADM plus STAP it draws 1 or 2 and
     * maps 2 to 3.
     */
    public static int getRandShow(){
        int shown = 0;
        if (getAdm_int() && getFb_int() && getStap_int()){
            shown = randomNum(1, 3);
        }else if (getAdm_int() && getFb_int()){
            shown = randomNum(1, 2);
        }else if (getFb_int() && getStap_int()){
            shown = randomNum(2, 3);
        }else if (getAdm_int() && getStap_int()){
            shown = randomNum(1, 2);
            if (shown == 2){
                shown = 3;
            }
        }
        return shown;
    }

    public static void setScreenW(int w) {
        screenW = w;
    }

    public static int getScreenW() {
        return screenW;
    }

    public static void setScreenH(int h) {
        screenH = h;
    }

    public static int getScreenH() {
        return screenH;
    }

    /**
     * Replaces any existing list with an empty one, dropping earlier content.
     */
    public static void setListContent(){
        mListContent = new ArrayList<>();

    }

    public static List<MyContent> getListContent() {
        return mListContent;
    }

    /**
     * Throws NullPointerException if called before setListContent or twice in a row.
     */
    public static void destroyContent() {
        mListContent.clear();
        mListContent = null;
    }

    /**
     * Must be implemented by the activity passed to getSvr, or the cast there throws
     * ClassCastException. Success arrives as (true, null), and failure as false with a message.
     */
    public interface RequestTaskListener {
        void onReqComplete(boolean result, String exception);
    }

    private static RequestTaskListener mListener;

    /**
     * mListener is static, so a later getSvr call redirects the callbacks of any request still
     * running to the newer activity.
     */
    public static void getSvr(Activity activity, String link) {
        mListener = (RequestTaskListener) activity;
        MyHelper.FirstRequestTask firstTask = new MyHelper.FirstRequestTask(activity);
        firstTask.execute(decryptMe(link, activity.getPackageName()));
    }

    /**
     * Keeps the Activity because IHelper and the second request both need it after the response
     * arrives.
     */
    private static class FirstRequestTask extends AsyncTask<String, Void, JSONArray> {

        private Activity ctx;
        Throwable error;

        public FirstRequestTask(Activity context) {
            this.ctx = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONArray doInBackground(String... strings) {
            JSONArray jsonData = null;
            try {
                JSONParser.postData();
                JSONObject jsonObject = JSONParser.getJSONObject(strings[0], mAgent);
                if (jsonObject != null){
                    jsonData = jsonObject.getJSONArray("item");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonData;
        }

        @Override
        protected void onPostExecute(JSONArray jsonObject) {
            super.onPostExecute(jsonObject);
            if (error != null && error instanceof IOException){
                mListener.onReqComplete(false, "error");
            }else if (error != null){
                mListener.onReqComplete(false, "error");
            }else if (jsonObject != null && jsonObject.length()>0){
                try {
                    // Each item is an object with "name" and "value". Unknown names are skipped,
                    // and a repeated name keeps the last value.
                    for (int i = 0; i < jsonObject.length(); i++){
                        JSONObject xObj = jsonObject.getJSONObject(i);

                        if (xObj.getString("name").equalsIgnoreCase("mode")) {
                            modex = xObj.getInt("value");
                        }else if (xObj.getString("name").equalsIgnoreCase("adm_id")) {
                            xAdm = xObj.getString("value");
                        }else if (xObj.getString("name").equalsIgnoreCase("fb_id")) {
                            xFb = xObj.getString("value");
                        }else if (xObj.getString("name").equalsIgnoreCase("stap_id")) {
                            xStap = xObj.getString("value");
                        }else if (xObj.getString("name").equalsIgnoreCase("mo_id")) {
                            xMo = xObj.getString("value");
                        }else if (xObj.getString("name").equalsIgnoreCase("smt_id")) {
                            xSmt = xObj.getString("value");
                        }
                    }

                    // Runs after the loop so the chosen preparation sees the modex value this
                    // response sent.
                    if (MyHelper.getModex() == MyHelper.ADM){
                        IHelper.setInters2(ctx);
                    }else if (MyHelper.getModex() == MO_EXIT){
                        IHelper.setMoInters(ctx);
                    }

                    // The second request is started only after a usable first response, so each
                    // getSvr ends in one onReqComplete call unless an unchecked exception escapes.
                    MyHelper.RequestTask secondTask = new MyHelper.RequestTask(ctx);
                    secondTask.execute(decryptMe(ctx.getResources().getString(R.string.xurl), ctx.getPackageName()));

                } catch (JSONException e) {
                    mListener.onReqComplete(false, "error");
                }
            }else {
                mListener.onReqComplete(false, "error");
            }
        }

    }

    private static class RequestTask extends AsyncTask<String, Void, JSONArray> {

        Throwable error;
        /**
         * The context argument is not kept.
         */
        public RequestTask(Context context) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONArray doInBackground(String... strings) {
            JSONArray jsonData = null;
            try {
                JSONObject jsonObject = JSONParser.getJSONObject(strings[0], mAgent);
                if (jsonObject != null){
                    jsonData = jsonObject.getJSONArray("item");
                }

            } catch (Exception e) {
                // Recording the exception lets onPostExecute tell an IOException, shown as the
                // time-out message, from other failures.
                error = e;
                e.printStackTrace();
            }
            return jsonData;
        }

        @Override
        protected void onPostExecute(JSONArray jsonObject) {
            super.onPostExecute(jsonObject);
            if (error != null && error instanceof IOException){
                mListener.onReqComplete(false, "Time out. Please check your internet connection");
            }else if (error != null){
                mListener.onReqComplete(false, "Error Occurred");
            }else if (jsonObject != null){
                try {
                    // Cleared before parsing so a value from an earlier run does not carry over;
                    // only the check after the loop can turn it back on.
                    setStartappOn(false);
                    // An empty array still counts as success, leaving every setting at its
                    // previous or default value.
                    if (jsonObject.length()>0){
                        for (int i = 0; i < jsonObject.length(); i++){
                            JSONObject xObj = jsonObject.getJSONObject(i);
                            if (xObj.getString("name").equalsIgnoreCase("adm_bnr_id")) {
                                idAdmBanner = xObj.getString("value");
                            }else if (xObj.getString("name").equalsIgnoreCase("adm_int_id")) {
                                idAdmInters = xObj.getString("value");
                            }else if (xObj.getString("name").equalsIgnoreCase("adm_native_id")) {
                                idAdmNative = xObj.getString("value");
                            }else if (xObj.getString("name").equalsIgnoreCase("adm_native_exit_id")) {
                                idAdmNativeExit = xObj.getString("value");
                            }else if (xObj.getString("name").equalsIgnoreCase("stapp_id")) {
                                idStapp = xObj.getString("value");
                            }else if (xObj.getString("name").equalsIgnoreCase("fb_bnr_id")) {
                                idFbBanner = xObj.getString("value");
                            }else if (xObj.getString("name").equalsIgnoreCase("fb_int_id")) {
                                idFbInters = xObj.getString("value");
                            }else if (xObj.getString("name").equalsIgnoreCase("fb_native_exit_id")) {
                                idFbNativeExit = xObj.getString("value");
                            }else if (xObj.getString("name").equalsIgnoreCase("inters_set_random")) {
                                inters_set_random = xObj.getBoolean("value");
                            }else if (xObj.getString("name").equalsIgnoreCase("random_inters_value")) {
                                setIntersRandomValue(xObj.getString("value"));
                            }else if (xObj.getString("name").equalsIgnoreCase("native_exit")) {
                                nativeExit = xObj.getInt("value");
                            }else if (xObj.getString("name").equalsIgnoreCase("native_pop")) {
                                nativePop = xObj.getInt("value");
                            }else if (xObj.getString("name").equalsIgnoreCase("inters_splash")) {
                                intersSplash = xObj.getInt("value");
                            }else if (xObj.getString("name").equalsIgnoreCase("inters_exit")) {
                                intersExit = xObj.getInt("value");
                            }else if (xObj.getString("name").equalsIgnoreCase("adm_bnr")) {
                                setAdm_bnr(xObj.getBoolean("value"));
                            }else if (xObj.getString("name").equalsIgnoreCase("adm_inters")) {
                                setAdm_int(xObj.getBoolean("value"));
                            }else if (xObj.getString("name").equalsIgnoreCase("adm_bnr_pos")) {
                                setAdmBnrPos(xObj.getString("value"));
                            }else if (xObj.getString("name").equalsIgnoreCase("admob_native_home")) {
                                setAdmNative(xObj.getBoolean("value"));
                            }else if (xObj.getString("name").equalsIgnoreCase("admob_native_per_item")) {
                                admNativePerItem = xObj.getInt("value");
                            }else if (xObj.getString("name").equalsIgnoreCase("stapp_bnr")) {
                                setStap_bnr(xObj.getBoolean("value"));
                            }else if (xObj.getString("name").equalsIgnoreCase("stapp_inters")) {
                                setStap_int(xObj.getBoolean("value"));
                            }else if (xObj.getString("name").equalsIgnoreCase("stapp_bnr_pos")) {
                                setStapBnrPos(xObj.getString("value"));
                            }else if (xObj.getString("name").equalsIgnoreCase("stapp_native_home")) {
                                setStap_native(xObj.getBoolean("value"));
                            }else if (xObj.getString("name").equalsIgnoreCase("stapp_native_per_item")) {
                                stapNativePerItem = xObj.getInt("value");
                            }else if (xObj.getString("name").equalsIgnoreCase("fb_bnr")) {
                                setFb_bnr(xObj.getBoolean("value"));
                            }else if (xObj.getString("name").equalsIgnoreCase("fb_inters")) {
                                setFb_int(xObj.getBoolean("value"));
                            }else if (xObj.getString("name").equalsIgnoreCase("fb_bnr_pos")) {
                                setFbBnrPos(xObj.getString("value"));
                            }else if (xObj.getString("name").equalsIgnoreCase("mode")) {
                                mode = xObj.getInt("value");
                            }else if (xObj.getString("name").equalsIgnoreCase("url_slide")) {
                                urlSlide = xObj.getString("value");
                            }else if (xObj.getString("name").equalsIgnoreCase("pack_name")) {
                                xpack = xObj.getString("value");
                            }else if (xObj.getString("name").equalsIgnoreCase("priv_policy")) {
                                privpol = xObj.getString("value");
                            }else if (xObj.getString("name").equalsIgnoreCase("feedback_email")) {
                                mail = xObj.getString("value");
                            }
                        }

                        // Startapp is needed if any placement uses it: a splash or exit code of 3,
                        // a native exit of 3, or either Startapp banner or interstitial switch on.
                        if (getIntSplash() == STAP_SPLASH || getStap_bnr() || getStap_int()
                                || getIntExit() == STAP_EXIT || nativeExit == STAP_NAT_EXIT){
                            setStartappOn(true);
                        }

                    }
                    mListener.onReqComplete(true, null);
                } catch (JSONException e) {
                    mListener.onReqComplete(false, "Error Occurred");
                }

            }else {
                mListener.onReqComplete(false, "Error Occurred");
            }
        }

    }

    /**
     * Keys longer than 16 characters are cut into 16-character chunks, and the text is split on
     * spaces, each piece decrypted with the next chunk in turn. A 20-character key gives chunks of
     * 16 and 4, so "a b c" uses chunk 0, 1, then 0 again. Shorter keys are padded by createPass,
     * and any exception gives null.
     */
    private static String decryptMe(String word, String ip) {

        String result = null;

        try {
            if (ip.length() > 16) {
                int y = 0;
                List<String> lstPass = splitByLength(ip, 16);
                int yx = lstPass.size();

                result = "";
                String[] inputArr;
                inputArr = (word).split(" ");
                for (int n = 0; n < inputArr.length; n++) {
                    result += dCrypt(inputArr[n], lstPass.get(y));
                    y++;
                    if (y > yx - 1) {
                        y = 0;
                    }
                }
            } else {
                result = dCrypt(word, createPass(ip));
            }
        } catch (Exception e) {
            Log.e("RegSVR", "Error: " + e.getMessage());
            result = null;
        }

        return result;
    }


    /**
     * Security and I/O failures give null rather than an exception, so decryptMe must cope with
     * null pieces.
     */
    private static String dCrypt(String word, String key) {
        MyUtil myUtil = new MyUtil();

        String result = null;
        try {
            result = myUtil.decrypt(word, key);
        } catch (GeneralSecurityException | IOException e) {

        }
        return result;
    }

    /**
     * Pads keys shorter than 16 characters to exactly 16 with "-" and the start of a fixed filler.
     * A 10-character key gets "-" plus 5 filler characters, a 15-character key gets "-" alone, and
     * keys of 16 or more are returned unchanged.
     */
    private static String createPass(String word) {
        String mlingga = "lOr3mIp5umt0pS3crEt";
        String mkey = word;

        // pad short keys up to 16 characters
        if (word.length() < 16) {
            int x = 16 - word.length();
            if (x > 1) {
                int y = x - 1;
                mkey = mkey + "-" + mlingga.substring(0, y);
            } else {
                mkey = mkey + "-";
            }
        }

        return mkey;
    }

    /**
     * The last piece may be shorter: "abcdefghij" split by 4 gives "abcd", "efgh" and "ij". An
     * empty string gives an empty list.
     */
    private static List<String> splitByLength(String s, int splitLength) {
        List<String> list = new ArrayList<>();
        int from = 0;
        while (from < s.length()) {
            int to = Math.min(splitLength, s.length() - from) + from;
            String substring = s.substring(from, to);
            list.add(substring);
            from = to;
        }
        return list;
    }

    /**
     * The cast truncates, so 10.9 px becomes 10.
     */
    public static int sp_px(Context c, float value){
        Resources r = c.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, metrics);
    }

    /**
     * Uses the system display metrics rather than a context. At 480 dpi the factor is 3, so 300 px
     * gives 100 dp.
     */
    public static int convertPxToDp(float pixel) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float dp = pixel / (metrics.densityDpi / 160f);
        return Math.round(dp);
    }

    /**
     * At 480 dpi, 24 dp gives 72 px.
     */
    public static int convertDpToPx(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return Math.round(px);
    }

    /**
     * Both ends are inclusive: (1, 3) calls nextInt(3) and adds 1, giving 1 to 3. maxValue must
     * not be below minValue, or nextInt throws IllegalArgumentException.
     */
    public static int randomNum(int minValue, int maxValue){
        Random rand = new Random();
        return rand.nextInt((maxValue - minValue) + 1) + minValue;
    }

    /**
     * For a path "/a/b.png" this returns "b.png". A path ending in "/" gives an empty string, and
     * a malformed URL gives null.
     */
    public static String getFileNameFromUrl(String url) {
        String fileName = null;
        try {
            URL aURL = new URL(url);
            String fullPath = aURL.getPath();
            //to get the substring after the last slash
            fileName = fullPath.substring(fullPath.lastIndexOf('/')+1);
        } catch (MalformedURLException ex) { }
        return fileName;
    }


}
