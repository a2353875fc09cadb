/*
 * Sends requests to a web API asynchronously and hands the parsed JSON results to a
 * BaseApiListener on the main thread. sendRequest adds a language parameter, builds the URL and
 * body for the chosen request type, and enqueues the call on a single OkHttp client. The response
 * callback parses the body as a JSON object. proceedResult then reads its "meta" envelope and
 * delivers "data" as an object or an array, or reports the error. All listener calls go through
 * the Handler bound to the main looper, and an invalid access token is also broadcast on the
 * default EventBus.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Api.BaseApi;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ApiListener.BaseApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.RequestParams;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.Tls12SocketFactory;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Events.InvalidAccessTokenEvent;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.StringHelper;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseApi {

    /**
     * Codes that sendRequest compares against to choose the URL form, HTTP method and body;
     * REQUEST_TYPE_POST and FILE_REQUEST_TYPE_POST share one branch.
     */
    public static final int REQUEST_TYPE_GET = 0;
    public static final int REQUEST_TYPE_POST = 1;
    public static final int REQUEST_TYPE_DELETE = 2;
    public static final int REQUEST_TYPE_PUT = 3;
    public static final int FILE_REQUEST_TYPE_GET = 4;
    public static final int FILE_REQUEST_TYPE_POST = 5;
    private static final String TAG = "BaseApi";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FORM = MediaType.parse("multipart/form-data");
    private static final MediaType CONTENT_TYPE = MediaType.parse("application/x-www-form-urlencoded");
    /**
     * Bound to the main looper in the constructor, so every listener callback runs on the main
     * thread, not on OkHttp's worker thread.
     */
    protected Handler handler;
    /**
     * Built once per BaseApi instance and reused for every request it sends.
     */
    private OkHttpClient client;
    private Context context;

    public Context getContext() {
        return context;
    }

    public BaseApi(Context context) {
        handler = new Handler(context.getMainLooper());
        this.context = context;
        client = getNewHttpClient();
    }

    /**
     * Each timeout is 30 seconds, redirects are followed (including between http and https), no
     * response cache is used, and failed connections are retried.
     */
    private OkHttpClient getNewHttpClient() {
        return enableTls12OnPreLollipop(new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true)
                .cache(null)
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)).build();
    }

    public static OkHttpClient.Builder enableTls12OnPreLollipop(
            OkHttpClient.Builder client) {
        // Only API levels 16 up to but not including 22 get the TLS 1.2 socket factory and
        // connection specs; every other version gets the builder back unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Null key managers, trust managers and random source make the context use the
                // platform defaults.
                sc.init(null, null, null);
                client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                // Specs are offered in this order: TLS 1.2 only, then the broader compatible TLS
                // set, then cleartext for plain http URLs.
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);
            } catch (Exception exc) {
                // The error is only logged; the builder is returned without the TLS changes, so
                // the client can still be built.
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }

        return client;
    }

    /**
     * Returns at once; the outcome arrives later through baseApiListener on the main thread. A
     * null params is replaced by an empty set, and method_name is appended to the base API URL.
     */
    public void sendRequest(int request_type, String method_name, RequestParams params,
                            final BaseApiListener baseApiListener) {


        Request request = null;
        if (params == null) {
            params = new RequestParams();
        }
        // Added to every request, e.g. "en-US" for English in the United States; with no country
        // set it becomes "en-".
        params.put("language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());

        if (request_type == REQUEST_TYPE_GET) {

            URL url = null;
            try {
                url = new URL(getApiUrl());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }


            // For GET the URL is rebuilt from the parsed base URL so that HttpUrl encodes the
            // query. The port is set only when the base URL names one, since -1 means the scheme's
            // default. The base path's segments come first, then method_name's segments.
            HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
            urlBuilder.scheme(url.getProtocol());
            urlBuilder.host(url.getHost());
            if (url.getPort() != -1)
                urlBuilder.port(url.getPort());
            urlBuilder.addPathSegments(url.getPath());
            urlBuilder.addPathSegments(method_name);


            // Pairs with a null key or value are left out; values are sent via toString, so an
            // Integer 5 becomes "5".
            for (Pair<String, Object> pair : params.getParams()) {
                if (pair.first != null && pair.second != null) {
                    urlBuilder.addQueryParameter(pair.first, pair.second.toString());
                }
            }
            request = new Request.Builder()
                    .url(urlBuilder.build())
                    .get()
                    .build();
        }

        // A file POST is built like any POST: a File value makes the body multipart.
        if (request_type == REQUEST_TYPE_POST || request_type == FILE_REQUEST_TYPE_POST) {
            RequestBody body;
            FormBody.Builder formBuilder = new FormBody.Builder();
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();


            // A first pass decides the body type: any value whose exact class is File (a subclass
            // does not count) switches the whole body to multipart, otherwise it is a url-encoded
            // form.
            boolean containsFiles = false;
            for (Pair<String, Object> pair : params.getParams()) {
                if (pair == null || pair.second == null) continue;
                if (pair.second.getClass() == File.class) {
                    containsFiles = true;
                }
            }
            for (Pair<String, Object> pair : params.getParams()) {
                if (containsFiles) {
                    multipartBuilder.setType(MultipartBody.FORM);

                    if (pair.first != null && pair.second != null) {
                        if (pair.second.getClass() == File.class) {
                            File file = (File) pair.second;
                            // Every file part is labelled image/jpeg and named after the file,
                            // whatever the file contains.
                            multipartBuilder.addFormDataPart(pair.first, file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
                        } else
                            multipartBuilder.addFormDataPart(pair.first, pair.second.toString());
                    }
                } else {
                    if (pair.first != null && pair.second != null)
                        formBuilder.add(pair.first, pair.second.toString());
                }
            }
            body = containsFiles ? multipartBuilder.build() : formBuilder.build();

            // The URL is plain concatenation of base URL and method_name, so method_name is used
            // as given, with no encoding.
            request = new Request.Builder()
                    .url(getApiUrl() + method_name)
                    .post(body)
                    .build();
        }

        if (request_type == REQUEST_TYPE_DELETE) {
            RequestBody body;
            FormBody.Builder formBuilder = new FormBody.Builder();


            for (Pair<String, Object> pair : params.getParams()) {
                if (pair.first != null && pair.second != null)
                    formBuilder.add(pair.first, pair.second.toString());
            }

            body = formBuilder.build();
            // The access token also goes into the query string; if several "accessToken" entries
            // exist the last one wins, and its value must be a String for the cast.
            String accessToken = null;
            for (Pair<String, Object> pair : params.getParams()) {
                if (pair.first.equals("accessToken"))
                    accessToken = (String) pair.second;
            }
            // e.g. "user/5" with token "abc" becomes "user/5/?accessToken=abc"; a null or empty
            // token adds nothing.
            method_name += !StringHelper.isEmpty(accessToken) ? "/?accessToken=" + accessToken : "";
            request = new Request.Builder()
                    .url(getApiUrl() + method_name)
                    .delete(body)
                    .build();
        }

        if (request_type == REQUEST_TYPE_PUT) {
            RequestBody body;
            FormBody.Builder formBuilder = new FormBody.Builder();


            for (Pair<String, Object> pair : params.getParams()) {
                if (pair.first != null && pair.second != null)
                    formBuilder.add(pair.first, pair.second.toString());
            }

            body = formBuilder.build();

            request = new Request.Builder()
                    .url(getApiUrl() + method_name)
                    .put(body)
                    .build();
        }

        // A plain GET to base URL plus method_name; no parameters, not even the language, are
        // sent.
        if (request_type == FILE_REQUEST_TYPE_GET) {
            request = new Request.Builder()
                    .url(getApiUrl() + method_name)
                    .build();
        }
        // The call runs on OkHttp's threads; the callback below receives the result there.
        client.newCall(request).enqueue(getRequestCallback(baseApiListener));


    }

    /**
     * Both sendSuccess overloads and sendFailure post to the main-thread handler instead of
     * calling the listener directly.
     */
    private void sendSuccess(final JSONObject response, final BaseApiListener baseApiListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                baseApiListener.onSuccess(response);
            }
        });
    }

    private void sendSuccess(final JSONArray response, final BaseApiListener baseApiListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                baseApiListener.onSuccess(response);
            }
        });
    }

    private void sendFailure(final String errorMessage, final BaseApiListener baseApiListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                baseApiListener.onFailure(errorMessage);
            }
        });
    }

    /**
     * The HTTP status code is never checked: any response whose body parses as a JSON object goes
     * to proceedResult, and a body that is not JSON fails with the HTTP reason phrase, e.g. "Not
     * Found".
     */
    private Callback getRequestCallback(final BaseApiListener baseApiListener) {

        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: ");
                // The listener gets the same fixed message whatever the exception was.
                sendFailure("Нет соединения с сервером", baseApiListener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.body().string());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    // The connection dropped while the body was read: a transport failure.
                    onFailure(call, e);
                    return;
                }
                // Null here only when the body was not a JSON object.
                if (jsonObject == null) {
                    sendFailure(response.message(), baseApiListener);
                } else {
                    proceedResult(jsonObject, baseApiListener);
                }
            }
        };
    }


    /**
     * Expects {"meta":{"success":...},"data":...}. With success true, object data goes to
     * onSuccess(JSONObject) and array data to onSuccess(JSONArray); a string, number or JSON null
     * fails with an empty message. With success false, meta.error is the failure message. A
     * missing meta, success or data key throws JSONException, reported as a failure with the
     * exception text.
     */
    private void proceedResult(JSONObject result, final BaseApiListener baseApiListener) {
        try {
            JSONObject meta = result.getJSONObject("meta");
            if (meta.getBoolean("success")) {
                Object objectData = result.get("data");
                if (objectData.getClass().equals(JSONObject.class)) {
                    try {
                        // The listener runs later on the main thread, so exceptions it throws are
                        // not caught here.
                        sendSuccess((JSONObject) objectData, baseApiListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendFailure(e.toString(), baseApiListener);
                    }
                } else if (objectData.getClass().equals(JSONArray.class)) {
                    try {
                        sendSuccess((JSONArray) objectData, baseApiListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendFailure(e.toString(), baseApiListener);
                    }
                } else
                    sendFailure("", baseApiListener);
            } else {
                // Subscribers to InvalidAccessTokenEvent hear about the bad token before the
                // caller gets the same error through onFailure; the event is posted from OkHttp's
                // thread.
                if (meta.has("invalidAccessToken") && meta.getBoolean("invalidAccessToken")) {
                    EventBus.getDefault().post(new InvalidAccessTokenEvent(meta.getString("error")));
                }
                sendFailure(meta.getString("error"), baseApiListener);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sendFailure(e.toString(), baseApiListener);
        }
    }

    /**
     * Read on every request, so changing the "api.url" system property affects later calls; method
     * names are appended directly, so the base URL is expected to end with "/".
     */
    private String getApiUrl() {
        return System.getProperty("api.url", "https://service.example/api/");
    }
}
