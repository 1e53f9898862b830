/*
 * Runs the app's network stack against the server from StandIn.server(): once through ApiManager's
 * Rx call, and once with a request built by hand through HttpClientProvider's client and
 * ConverterFactoryProvider's converter. The second test reads the themes online, then removes the
 * active network through Robolectric's ConnectivityManager shadow and reads them again. The same
 * number of themes must come back while the backend's request count stays unchanged, so the client
 * must answer offline from its cache.
 */
package com.umeng.umzid.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.reflect.TypeToken;
import com.solmetec.mkzhd.StandIn;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.ComicLabel;
import com.solmetec.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Converter;

/** The app's HTTP client and converter against the stand-in backend, online and offline. */
@RunWith(RobolectricTestRunner.class)
public class BackendClientTest {

    /**
     * Bypasses Retrofit: the converter is taken straight from the factory with no annotations and
     * a null Retrofit, and try-with-resources closes the response after conversion.
     */
    @SuppressWarnings("unchecked")
    private static List<ComicLabel> themes(Context context) throws Exception {
        Call.Factory client = HttpClientProvider.getClient(context);
        Request request = new Request.Builder().url("https://comic.comicapp.example/config/theme/").build();
        Type type = new TypeToken<List<ComicLabel>>() { }.getType();
        Converter<ResponseBody, ?> converter = ConverterFactoryProvider.getInstance(context)
                .responseBodyConverter(type, new Annotation[0], null);
        try (Response response = client.newCall(request).execute()) {
            return (List<ComicLabel>) converter.convert(response.body());
        }
    }

    @Test
    public void aListCallThroughApiManagerReturnsTheBackendsComics() {
        Context context = RuntimeEnvironment.getApplication();
        // Called before ApiManager's request so that the request is answered by this server; the
        // same server is read again below.
        StandIn.server();
        ComicBeanNoCountResult popular = ApiManager.getInstance(context).getTopPopularComics(0, 1, 10)
                .toBlocking().first();
        List<ComicBean> comics = popular.getDataList(1);
        assertFalse(comics.isEmpty());
        for (ComicBean comic : comics) {
            // Every comic in this list must have an id beginning with 1000.
            assertTrue(comic.getComicId().startsWith("1000"));
        }
        assertEquals("/top/popular/", StandIn.server().backend().lastRequest().path());
    }

    @Test
    public void themesComeFromTheBackendAndFromTheCacheWhenOffline() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandInServer server = StandIn.server();
        List<ComicLabel> online = themes(context);
        assertFalse(online.isEmpty());
        assertEquals("/config/theme/", server.backend().lastRequest().path());

        // The count before going offline; equality afterwards shows the second read never reached
        // the server.
        int seen = server.backend().requests().size();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        List<ComicLabel> offline = themes(context);
        assertEquals(online.size(), offline.size());
        assertTrue(server.backend().requests().size() == seen);
    }
}
