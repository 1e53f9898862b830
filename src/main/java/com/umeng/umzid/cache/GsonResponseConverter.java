/*
 * Turns a JSON response body into the declared return type. convert first parses the whole body
 * into a JsonElement, using the charset from the Content-Type header or UTF-8. If the return type,
 * or one of its type arguments, is assignable to ConvertData, that class is instantiated and its
 * convert(JsonElement) method is called reflectively. Otherwise parseJsonElement unwraps a "data"
 * member when one is present and hands it to Gson. Subclasses can override dataKey and parseData
 * to change the wrapper key or the decoding.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.text.TextUtils;

import com.solmetec.library.base.bean.ConvertData;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import okhttp3.ResponseBody;
import retrofit2.Converter;

public class GsonResponseConverter<T> implements Converter<ResponseBody, T> {
    /**
     * Matches the type/subtype at the start of a media type, such as application/json.
     */
    private static final Pattern MEDIA_TYPE_PATTERN = Pattern.compile(
          "([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)/([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)");

    /**
     * Matches one ";name=value" parameter. The value is either a token in group 2 or a quoted
     * string in group 3.
     */
    private static final Pattern PARAMETER_PATTERN = Pattern.compile(
          ";\\s*(?:([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)=(?:([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)|"
                + "\"([^\"]*)\"))?");

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;
    private final Type type;

    private final Context context;

    public GsonResponseConverter(Gson gson, TypeAdapter<T> adapter,Type type,Context context) {
        this.gson = gson;
        this.adapter = adapter;
        this.type = type;
        this.context = context;
    }

    @Override
    public T convert(ResponseBody value) throws ConvertException {
        // Null means no ConvertData class applies, which selects the plain Gson path below.
        Class rawBaseDataType = getRawClass(type);

        InputStream inputStream = value.byteStream();
        Reader reader = new InputStreamReader(inputStream, value.contentType() != null ? parseCharset(value.contentType().toString()) : UTF_8);
        JsonParser jsonReader = new JsonParser();
        JsonElement jsonElement = jsonReader.parse(reader);

        if (rawBaseDataType != null) {
            try {
                Method method = rawBaseDataType.getMethod("convert", JsonElement.class);
                // The class needs a public no-argument constructor and a public
                // convert(JsonElement) method. Any failure becomes a ConvertException; if convert
                // itself threw a ConvertException, that exception is kept as the cause.
                T result = (T) method.invoke(rawBaseDataType.newInstance(),jsonElement);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                ConvertException exception = new ConvertException("ConvertData invoke exception");
                if (e != null && e.getCause() instanceof ConvertException) {
                    exception.initCause(e.getCause());
                } else {
                    exception.initCause(e);
                }

                throw exception;
            } finally {
                // The body is closed here only on the ConvertData path.
                try {
                    value.close();
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        } else {
            return parseJsonElement(jsonElement);
        }
    }

    private Charset parseCharset(String v) {
        Matcher typeMatcher = MEDIA_TYPE_PATTERN.matcher(v);
        if (!typeMatcher.lookingAt()) {
            return UTF_8;
        }

        String charset = null;
        Matcher parameterMatcher = PARAMETER_PATTERN.matcher(v);
        // Walks the parameters after the type, one match at a time. For "application/json;
        // charset=utf-8" the loop finds name "charset" and value "utf-8". A parameter that does
        // not match makes the method fall back to UTF-8, and two different charset values throw.
        for (int s = typeMatcher.end(); s < v.length(); s = parameterMatcher.end()) {
            parameterMatcher.region(s, v.length());
            if (!parameterMatcher.lookingAt()) {
                return UTF_8;
            }

            String name = parameterMatcher.group(1);
            if (name == null || !"charset".equalsIgnoreCase(name)) {
                continue;
            }

            String charsetName = parameterMatcher.group(2) != null ? parameterMatcher.group(2)
                  : parameterMatcher.group(3);

            if (charset != null && !charsetName.equalsIgnoreCase(charset)) {
                throw new IllegalArgumentException("Multiple different charsets: " + v);
            }

            charset = charsetName;

        }

        // Without a charset parameter the result is UTF-8. An unknown charset name makes
        // Charset.forName throw.
        return TextUtils.isEmpty(charset) ? UTF_8 : Charset.forName(charset);
    }

    private Class getRawClass(Type type) {
        Class rawClass = $Gson$Types.getRawType(type);
        // For a parameterized type, the first type argument assignable to ConvertData is chosen
        // over the raw type. For example, List<Foo> where Foo extends ConvertData returns Foo.
        if (type instanceof ParameterizedType) {
            Type[] types = ((ParameterizedType)type).getActualTypeArguments();
            if (types.length > 0) {
                for (Type childType : types) {
                    Class cla = ConvertData.class;
                    Class rawType = $Gson$Types.getRawType(childType);
                    if (cla.isAssignableFrom(rawType)) {
                        return rawType;
                    }
                }
            }
        }
        return ConvertData.class.isAssignableFrom(rawClass) ? rawClass : null;

    }

    public T parseJsonElement(JsonElement jsonElement) throws ConvertException {
        if (jsonElement.isJsonObject()) {
            T data;
            JsonObject parentJsonObject = jsonElement.getAsJsonObject();
            final String dataKey = dataKey();
            // When the root has a "data" member that is an object or an array, only that member is
            // decoded. If data is a primitive or null, or there is no data member, the whole root
            // is decoded into T.
            if (parentJsonObject.has(dataKey)) {
                JsonElement childJsonElement = parentJsonObject.get(dataKey);

                if (childJsonElement.isJsonObject()) {
                    $Gson$Types.getRawType(type);
                    data = parseData(childJsonElement);
                } else if (childJsonElement.isJsonArray()) {
                    data = parseData(childJsonElement);
                } else {
                    data = parseData(parentJsonObject);
                }
            } else {
                data = parseData(parentJsonObject);
            }
            return data;
        } else {
            // A root that is an array or a primitive is rejected.
            ConvertException exception = new ConvertException("Parse exception converting JSON to object");
            exception.initCause(new JsonParseException("Root is not JsonObject"));
            throw exception;
        }
    }

    protected String dataKey() {
        return "data";
    }

    protected T parseData(JsonElement dataJsonElement) {
        DebugLog.logDebug("请求结果 data = " + dataJsonElement);
        return gson.fromJson(dataJsonElement, type);
    }
}
