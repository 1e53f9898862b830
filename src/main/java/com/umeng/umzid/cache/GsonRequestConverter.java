package com.umeng.umzid.cache;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

public class GsonRequestConverter<T> implements Converter {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    @Override
    public Object a(Object value) throws IOException {
        return toBody((T)value);
    }

    public GsonRequestConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    public RequestBody toBody(T value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(buffer.d(), UTF_8);
        JsonWriter jsonWriter = gson.a(writer);

        adapter.a(jsonWriter, value);
        jsonWriter.close();
        return RequestBody.a(MediaType.a("application/json; charset=UTF-8"), buffer.p().i());
    }
}
