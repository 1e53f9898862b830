/*
 * Supplies one shared Retrofit converter factory that uses Gson to turn request objects into JSON
 * bodies and JSON responses into objects. getInstance creates the factory lazily with
 * double-checked locking on a volatile field, so the Context of the first caller is the one kept.
 * Each converter Retrofit asks for is built from the Gson adapter for the declared type. Requests
 * go to GsonRequestConverter; responses go to GsonResponseConverter together with the type and the
 * Context.
 */
package com.umeng.umzid.cache;

import android.content.Context;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import okhttp3.ResponseBody;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.Converter;

public final class ConverterFactoryProvider {

    private static volatile Converter.Factory instance;

    private ConverterFactoryProvider() {
    }

    public static Converter.Factory getInstance(Context context) {
        // The outer null check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer one from building twice.
        if (instance == null) {
            synchronized (ConverterFactoryProvider.class) {
                if (instance == null) {
                    instance = GsonConverterFactory.create(context);
                }
            }
        }
        return instance;
    }

    public static final class GsonConverterFactory extends Converter.Factory {

        public static GsonConverterFactory create(Context context) {
            return create(new Gson(),context);
        }

        /**
         * Create an instance using {@code gson} for conversion. Encoding to JSON and
         * decoding from JSON (when no charset is specified by a header) will use UTF-8.
         */
        public static GsonConverterFactory create(Gson gson,Context context) {
            return new GsonConverterFactory(gson,context);
        }

        private final Gson gson;
        private final Context context;

        private GsonConverterFactory(Gson gson,Context context) {
            // Only gson is checked; a null context is accepted.
            if (gson == null) throw new NullPointerException("gson == null");
            this.gson = gson;
            this.context = context;
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
            return new GsonResponseConverter<>(gson, adapter,type,context);
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
            return new GsonRequestConverter<>(gson,adapter);
        }
    }
}
