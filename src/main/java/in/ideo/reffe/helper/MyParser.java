/*
 * Downloads a URL's body as text through one shared OkHttp client, sending a User-Agent header
 * only when one is given. A URL containing "yandex" is refused both before the request and after
 * redirects, and null is returned for unusable responses.
 */
package in.ideo.reffe.helper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyParser {

    /**
     * One client is reused by all calls: 10 seconds to connect or write, 30 seconds to read.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Returns null for any URL containing "yandex", a non-2xx response, or any exception but an
     * I/O failure, such as a time-out, which is thrown to the caller.
     */
    public static String getHTML(String url, String mAgent) throws IOException {
        String html = null;
        // This checks only the requested URL; the check after the call covers redirects.
        if (url.contains("yandex")) {
            return null;
        }else {
            try {
                Request request;
                if (mAgent == null){
                    request = new Request.Builder()
                            .url(url)
                            .build();
                }else {
                    request = new Request.Builder()
                            .url(url)
                            .header("User-Agent", mAgent)
                            .build();
                }

                Response response = client.newCall(request).execute();
                if (response.isSuccessful()){
                    // The final URL after redirects is checked, so a redirect that ends on a
                    // "yandex" address also gives null.
                    if (!response.request().url().toString().contains("yandex")){
                        html = response.body().string();
                    }
                }
                // Closed after the body is read so the connection goes back to the client's pool.
                response.close();
            }catch (IOException ex){
                throw ex;
            }catch (Exception ex){
                html = null;
            }
        }

        return html;
    }





}
