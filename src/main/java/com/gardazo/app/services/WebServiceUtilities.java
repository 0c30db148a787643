/*
 * Static helpers that build API URLs under the application's website address and send GET or
 * form-encoded POST requests through OkHttp, returning the body text or null on failure.
 * initialize must run first, because URL building and client setup read the stored application. A
 * login token is kept in shared static state: an interceptor added to each client these helpers
 * build takes it from a Set-Cookie header. Later calls add that token as a query parameter in
 * buildUrl URLs and as a form field in POSTs. JSON array decoding and a connectivity check
 * complete the set.
 */
package com.gardazo.app.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.gardazo.app.GardaZoApplication;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class WebServiceUtilities {

    /**
     * One instance serves every client; it has no fields of its own and writes only the static
     * token.
     */
    private static final ReceivedCookiesInterceptor receivedCookieInterceptor = new ReceivedCookiesInterceptor();
    private static final String LOGIN_TOKEN  ="loginToken";
    private static final String TAG = "WebServiceUtilities";
    private static GardaZoApplication mApplication;
    /**
     * Null until a response carries the login token cookie; once set, it is sent with every later
     * buildUrl URL and POST.
     */
    private static String token = null;

    public static void initialize(GardaZoApplication application) {
        mApplication = application;
    }


    /**
     * For apiEnd "search", values {q: x} and token T, this gives
     * <site>/api/search?loginToken=T&q=x, with the token placed before the caller's values;
     * returns null if the result is not a valid URL.
     */
    public static URL buildUrl(String apiEnd, ArrayMap<String, String> values) {
        // Build the api URI, adding the login token and the query values
        Uri.Builder builder = Uri.parse(mApplication.getWebsiteUrl()).buildUpon();
        builder.appendPath("api")
                .appendPath(apiEnd);
        if (token != null)
            builder.appendQueryParameter(LOGIN_TOKEN, token);
        for (Map.Entry<String, String> tmp : values.entrySet())
            builder.appendQueryParameter(tmp.getKey(), tmp.getValue());
        URL url = null;
        try {
            url = new URL(builder.build().toString());
        } catch (MalformedURLException ignored) {
        }
        return url;
    }

    /**
     * Same path as buildUrl but without a query string, since POSTs send the token in the form
     * body.
     */
    static URL buildPostUrl(String apiEnd){
        // Build the api URI; post data is sent in the request body
        Uri.Builder builder = Uri.parse(mApplication.getWebsiteUrl()).buildUpon();
        builder.appendPath("api")
                .appendPath(apiEnd);
        URL url = null;
        try {
            url = new URL(builder.build().toString());
        } catch (MalformedURLException ignored) {
        }
        return url;
    }

    public static String getToken(){
        return token;
    }

    private static void setToken(String token){
        WebServiceUtilities.token = token;
    }


    static String getStringFromPost(URL url, ArrayMap<String, String> values){
        // An empty array map means only the scalar fields and the token are posted.
        return getStringFromPost(url, values, new ArrayMap<String, List<String>>());
    }


    static String getStringFromPost(URL url, ArrayMap<String, String> values,
                                    ArrayMap<String, List<String>> arrayValues) {
        String text = null;
        try {
            // Initialise the new OKHttp Client
            OkHttpClient.Builder builder = getInterceptedCookieBuilder();

            // Create our Post data
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> tmp : values.entrySet())
                formBuilder.add(tmp.getKey(), tmp.getValue());
            // Each list item becomes a repeated field with [] appended, so tags [a, b] is posted
            // as tags[]=a and tags[]=b.
            for (Map.Entry<String, List<String>> tmp : arrayValues.entrySet()) {
               for(String value : tmp.getValue())
                   formBuilder.add(tmp.getKey() + "[]", value);
            }
            if (token != null)
                formBuilder.add(LOGIN_TOKEN, token);

            // Complete creating our valid post form data
            RequestBody formBody = formBuilder.build();

            // Build up our request
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            // Handle the response when it comes back
            Response response = builder.build().newCall(request).execute();

            // The body is returned for any HTTP status, not only for successful ones.
            text = response.body().string();
        } catch (IOException e) {
            Log.e(TAG, "IO error getting service data", e);
        } catch (Exception e) {
            // This also covers a null response from the interceptor, so the method yields null.
            Log.e(TAG, "Error getting service data", e);
        }
        return text;
    }

    @NonNull
    private static OkHttpClient.Builder getInterceptedCookieBuilder() {
        OkHttpClient.Builder builder = mApplication.getHttpClientBuilder();
        builder.addInterceptor(receivedCookieInterceptor);
        // OkHttp neither stores nor sends cookies; the token is captured by the interceptor and
        // sent explicitly as a parameter instead.
        builder.cookieJar(CookieJar.NO_COOKIES);

        // Debug builds get two-minute read and connect timeouts; otherwise the builder's own
        // settings apply.
        if (mApplication.isDebug()) {
            builder.readTimeout(120, TimeUnit.SECONDS);
            builder.connectTimeout(120, TimeUnit.SECONDS);
        }
        return builder;
    }


    public static String getStringFromUrl(URL url) {
        String text;
        try {
            // Initialise the new OKHttp Client
            OkHttpClient.Builder builder = getInterceptedCookieBuilder();

            // Build up our request
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            // Handle the response when it comes back
            Response response = builder.build().newCall(request).execute();

            text = response.body().string();
        } catch (Exception e) {
            // Any failure, such as the interceptor's null when the site can't be reached, is no
            // response, as in getStringFromPost.
            Log.w(TAG, "Error getting service data", e);
            text = null;
        }
        return text;
    }


    public static ArrayList<String> getArrayOfString(String json) {
        // A string that is not an array gives an empty list, and items parsed before a failure
        // stay in the list.
        ArrayList<String> result = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(json);
            for(int i=0 ; i<jArray.length() ; i++) {
                result.add(i, jArray.getString(i));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error decoding array: " + json, e);
        }
        return result;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True whenever some network is active, whether or not it can reach the server.
        return cm != null && cm.getActiveNetworkInfo() != null;
    }

    private static class ReceivedCookiesInterceptor  implements Interceptor {
        @Override
        public Response intercept(@NonNull Chain chain) {
            Response originalResponse = null;
            try {
                originalResponse = chain.proceed(chain.request());
                //This is where you get your cookies
                if (originalResponse != null && !originalResponse.headers("Set-Cookie").isEmpty()) {
                    for(String header : originalResponse.headers("Set-Cookie")) {
                        // Splitting on every "=" turns "logintoken=abc%2Bx; Path=/" into
                        // [logintoken, abc%2Bx; Path, /], so item 1 is cut at ";" and URL-decoded
                        // to abc+x. Any raw "=" inside the value would cut it short.
                        String[] rawCookieNameAndValue = header.trim().split("=");
                        // The name must be exactly the lower-case form of LOGIN_TOKEN; a matching
                        // header with no "=" throws here and is caught below.
                        if(rawCookieNameAndValue[0].equals(LOGIN_TOKEN.toLowerCase())) {
                            String token = URLDecoder.decode(rawCookieNameAndValue[1].trim().split(";")[0].trim(), "UTF-8");
                            WebServiceUtilities.setToken(token);

                        }
                        // Only the cookie name is logged, never its value
                        Log.d(TAG, rawCookieNameAndValue[0]);
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "Exception in RecievedCookiesInterceptor", ex);
            }

            // This is null only when proceed itself threw; a failure during cookie parsing still
            // returns the real response.
            return originalResponse;
        }
    }
}
