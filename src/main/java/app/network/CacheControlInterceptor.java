/*
 * Rewrites caching headers on network responses for Retrofit methods annotated with CacheMaxAge,
 * so the OkHttp cache keeps them for the annotated time whatever the server sent. Requests without
 * a Retrofit Invocation tag, or whose method lacks the annotation, pass through unchanged.
 */
package app.network;

import java.io.IOException;
import java.lang.reflect.Method;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Invocation;

public class CacheControlInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Retrofit attaches this tag to the requests it builds; other requests have none.
        Invocation invocation = request.tag(Invocation.class);
        if (invocation != null) {
            Method method = invocation.method();
            final CacheMaxAge annotation = method.getAnnotation(CacheMaxAge.class);
            if (annotation != null) {
                Response response = chain.proceed(request);
                final int maxAge = annotation.maxAge();

                CacheControl cacheControl = new CacheControl.Builder().maxAge(maxAge, annotation.maxAgeType()).build();
                return response.newBuilder()
                        .removeHeader("Pragma")
                        .removeHeader("Cache-Control")
                        .header("Cache-Control", cacheControl.toString())
                        .build();
            }
        }
        return chain.proceed(request);
    }


}
