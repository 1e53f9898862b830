/*
 * Serialises a request object into a JSON request body with a Gson TypeAdapter. Retrofit calls
 * convert, which casts the value to T and passes it to toBody.
 */
package com.umeng.umzid.cache;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;
import com.google.gson.TypeAdapter;
import okhttp3.RequestBody;
import okhttp3.MediaType;
import retrofit2.Converter;
import okio.Buffer;

public class GsonRequestConverter<T> implements Converter {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    @Override
    public Object convert(Object value) throws IOException {
        return toBody((T)value);
    }

    public GsonRequestConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    public RequestBody toBody(T value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);

        adapter.write(jsonWriter, value);
        // Closing the JsonWriter flushes the UTF-8 writer into the buffer. Reading the bytes
        // before this point could miss the end of the JSON.
        jsonWriter.close();
        // The content type always declares UTF-8, matching the encoder above.
        return RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), buffer.readByteString());
    }
}
