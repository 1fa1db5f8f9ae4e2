/*
 * Fetches JSON over one shared OkHttp client or reads it from bundled assets, and turns JSON
 * arrays into adapter item lists. The network methods block, so on Android they must run off the
 * main thread.
 */
package in.ideo.reffe.helper;

import android.content.Context;

import in.ideo.reffe.adapter.HomeItem;
import in.ideo.reffe.adapter.ListItems;
import in.ideo.reffe.adapter.ProductSlide;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    /**
     * One shared client, so every request reuses its connection pool and timeouts: 10 seconds to
     * connect or write, 30 seconds to read.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Posts a single form field to a fixed endpoint and returns the response body as text. On any
     * failure it returns the exception's message instead, which may be null, so an error and a
     * body are both plain strings to the caller.
     */
    public static String postData() {
        String bodyString = "";
        try {
            RequestBody formBody = new FormBody.Builder()
                    .add("rl", "YOUR_FORM_KEY").build();

            Request request = new Request.Builder()
                    .url("http://api.example/apk/adm.php")
                    .header("User-Agent", "Example-Client/212")
                    .post(formBody).build();

            Response response = client.newCall(request).execute();
            bodyString = response.body().string();
        } catch (Exception e) {
            bodyString = e.getMessage();
        }
        return bodyString;
    }

    /**
     * This call blocks. It returns null when the URL or the final redirected URL contains
     * "yandex". It also returns null on a non-2xx status or invalid JSON, and throws an I/O
     * failure, such as a time-out, to the caller.
     */
    public static JSONObject getJSONObject(String url, String agent) throws IOException {
        JSONObject jObject = null;
        if (!url.contains("yandex")) {
            try {
                Request request;
                // A null agent leaves OkHttp's default User-Agent header in place.
                if (agent == null)
                    request = new Request.Builder().url(url).build();
                else
                    request = new Request.Builder().url(url).header("User-Agent", agent).build();

                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    if (!response.request().url().toString().contains("yandex")) {
                        jObject = new JSONObject(response.body().string());
                    }
                }
                response.close();
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
            }
        }
        return jObject;
    }

    /**
     * Reads a whole asset file and parses it as one JSON object. Any failure, such as a missing
     * file or bad JSON, is logged, and the method returns null.
     */
    public static JSONObject getJSONObject(Context ctx, String file) {
        JSONObject jObject = null;
        try {
            InputStream is = ctx.getAssets().open(file);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // The bytes are decoded as UTF-8 before parsing.
            String json = new String(buffer, "UTF-8");
            jObject = new JSONObject(json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return jObject;
    }

    /**
     * Maps each element to a ProductSlide, with a_url becoming its html. The video flag comes from
     * b_video only in SLIDE_WEB mode, is false in SLIDE_IMAGE mode, and is left unset in any other
     * mode. For example, [{"a_url":"p","b_video":true}] in SLIDE_WEB gives one slide with vid
     * true. A missing key throws JSONException, and no list is returned.
     */
    public static List<ProductSlide> getHome(JSONArray productArray) throws JSONException {
        List<ProductSlide> products = new ArrayList<>();
        for (int i = 0; i < productArray.length(); i++) {
            ProductSlide product = new ProductSlide();
            JSONObject productObject = productArray.getJSONObject(i);
            product.setHtml(productObject.getString("a_url"));
            if (MyHelper.getMode() == MyHelper.SLIDE_WEB)
                product.setVid(productObject.getBoolean("b_video"));
            else if (MyHelper.getMode() == MyHelper.SLIDE_IMAGE)
                product.setVid(false);
            products.add(product);
        }
        return products;
    }

    /**
     * Each element needs the string keys a_title, b_desc and c_html and the boolean key d_video,
     * passed to the constructor in that order. One missing or mistyped key throws, and the whole
     * call fails.
     */
    public static List<ListItems> getList(JSONArray productArray) throws JSONException {
        List<ListItems> products = new ArrayList<>();
        for (int i = 0; i < productArray.length(); i++) {
            JSONObject productObject = productArray.getJSONObject(i);
            products.add(new ListItems(productObject.getString("a_title"), productObject.getString("b_desc"), productObject.getString("c_html"), productObject.getBoolean("d_video")));
        }
        return products;
    }

    /**
     * Same parsing as getList, but the list is typed as HomeItem, which compiles only because
     * ListItems is assignable to HomeItem.
     */
    public static List<HomeItem> getJsonData(JSONArray productArray) throws JSONException {
        List<HomeItem> products = new ArrayList<>();
        for (int i = 0; i < productArray.length(); i++) {
            JSONObject productObject = productArray.getJSONObject(i);
            products.add(new ListItems(productObject.getString("a_title"), productObject.getString("b_desc"), productObject.getString("c_html"), productObject.getBoolean("d_video")));
        }
        return products;
    }
}
