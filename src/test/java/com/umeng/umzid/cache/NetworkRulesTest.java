/*
 * Feeds literal JSON bodies straight to the response converter from ConverterFactoryProvider, with
 * no HTTP call. Result beans such as UserInfo receive the whole envelope and expose its code and
 * message, so a non-200 code converts without an exception. Other types get only the data field,
 * and a root that is not an object raises ConvertException.
 */
package com.umeng.umzid.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.reflect.TypeToken;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Converter;

/** How the app's response converter reads the backend's answers and their failures. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {

    /**
     * The body is created with a JSON media type, and the converter is requested with no
     * annotations and a null Retrofit.
     */
    private static Object convert(Type type, String body) throws Exception {
        Converter<ResponseBody, ?> converter = ConverterFactoryProvider.getInstance(RuntimeEnvironment.getApplication())
                .responseBodyConverter(type, new Annotation[0], null);
        return converter.convert(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), body));
    }

    @Test
    public void envelopeIsReadByTheResultBeanWhatEverTheCode() throws Exception {
        // The nickname comes from inside data, yet it is read from the same object as isSuccess.
        UserInfo ok = (UserInfo) convert(UserInfo.class, "{\"code\":\"200\",\"message\":\"ok\",\"data\":{\"nickname\":\"Reader\"}}");
        assertTrue(ok.isSuccess());
        assertEquals("Reader", ok.getNickname());

        // An envelope with no data still converts; only isSuccess and the message show the
        // failure.
        UserInfo refused = (UserInfo) convert(UserInfo.class, "{\"code\":\"401\",\"message\":\"sign expired\"}");
        assertFalse(refused.isSuccess());
        assertEquals("sign expired", refused.getMessage());

        ComicBeanNoCountResult list = (ComicBeanNoCountResult) convert(ComicBeanNoCountResult.class,
                "{\"code\":\"200\",\"message\":\"\",\"data\":{\"list\":[{\"comic_id\":\"7\",\"title\":\"A\"}]}}");
        assertEquals("7", list.getDataList(0).get(0).getComicId());
    }

    @Test
    public void plainTypesTakeTheDataAndRejectAnotherRoot() throws Exception {
        Type labels = new TypeToken<List<String>>() { }.getType();
        // For a plain list type, only the two strings under data become the result.
        assertEquals(2, ((List<?>) convert(labels, "{\"code\":\"200\",\"data\":[\"a\",\"b\"]}")).size());
        try {
            convert(labels, "[\"a\"]");
            fail("a root that is not an object is refused");
        } catch (ConvertException expected) {
        }
        try {
            convert(UserInfo.class, "<html>busy</html>");
            fail("a body that is not JSON is refused");
        } catch (Exception expected) {
        }
    }
}
