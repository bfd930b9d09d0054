/*
 * Builds and caches the single MainService the app uses. getMainService resolves the base URL from
 * a system property, then creates a Retrofit instance with an OkHttp client, a converter that
 * turns failed envelopes into exceptions and a main-thread callback executor, and reuses that
 * service until the URL changes. ResultConverterFactory wraps Gson so any BaseRes1 reply with a
 * failure status surfaces as CustomException, and MainThreadExecutor makes enqueued callbacks run
 * on the Android main looper.
 */
package com.pelvavik.app.http;

import android.os.Handler;
import android.os.Looper;

import com.pelvavik.app.base.BaseRes1;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the shop's API.
 * <p>
 * Base URL: the shop's host {@link #DEFAULT_BASE_URL}, unless the Java system property
 * {@value #PROPERTY_BASE_URL} is set (e.g. -Dshop.api.url=http://127.0.0.1:8080/ or
 * System.setProperty from a test). It is read each time the service is asked for, and the
 * service is rebuilt when the value changes.
 */
public class HttpClient {

    public static final String DEFAULT_BASE_URL = "http://www.shop.example/";
    public static final String PROPERTY_BASE_URL = "shop.api.url";

    public static class Builder {

        /**
         * Cached service and the normalized URL it was built for; both are only read and written
         * inside the synchronized getMainService.
         */
        private static MainService mainService;
        private static String mainServiceUrl;

        public static synchronized MainService getMainService() {
            // Falls back to the default host whenever the property is unset or cleared.
            String url = System.getProperty(PROPERTY_BASE_URL, DEFAULT_BASE_URL);
            // Retrofit rejects a base URL whose path does not end in a slash, so one is appended;
            // the same host given with or without it then maps to one cached service.
            if (!url.endsWith("/")) {
                url = url + "/";
            }
            // Rebuilds only on the first call or when the URL differs from the cached one, so a
            // test that switches the property between calls gets a fresh service, while calls
            // already made keep their old client.
            if (mainService == null || !url.equals(mainServiceUrl)) {
                mainService = createRetrofit(url).create(MainService.class);
                mainServiceUrl = url;
            }
            return mainService;
        }

        private static Retrofit createRetrofit(String baseUrl) {
            // Each rebuild creates a new OkHttpClient; a connect taking over 15 s or a read or
            // write over 30 s fails the call with an IOException, which reaches onFailure.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
            return new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(new ResultConverterFactory())
                    // Retrofit only detects Android on Dalvik: deliver callbacks on the main thread here.
                    .callbackExecutor(new MainThreadExecutor())
                    .build();
        }
    }

    private static class MainThreadExecutor implements Executor {

        /**
         * Bound to the main looper at construction, so posting works from OkHttp's worker threads.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }

    /**
     * Gson conversion; a {@link BaseRes1} whose status says failure becomes a
     * {@link CustomException} with the server's msg, which Retrofit passes to onFailure.
     */
    private static class ResultConverterFactory extends Converter.Factory {

        /**
         * Delegate that does all actual JSON parsing and writing.
         */
        private final GsonConverterFactory gson = GsonConverterFactory.create();

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                                Retrofit retrofit) {
            // Gson's converter for the declared return type, for example BaseRes1<String> for
            // postLogin.
            final Converter<ResponseBody, ?> delegate = gson.responseBodyConverter(type, annotations, retrofit);
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody value) throws IOException {
                    Object result = delegate.convert(value);
                    // Only envelopes are checked; other types pass through untouched. Example: a
                    // body with status 0 parses, isSuccess is false and CustomException carries
                    // its msg; status 1 returns the parsed object.
                    if (result instanceof BaseRes1 && !((BaseRes1<?>) result).isSuccess()) {
                        throw new CustomException(((BaseRes1<?>) result).getMsg());
                    }
                    return result;
                }
            };
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            // Request bodies, the @Body params, are serialized by Gson unchanged.
            return gson.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
        }
    }
}
