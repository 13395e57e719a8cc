/*
 * Wraps the endpoints of ApiService so callers get Retrofit Call objects that share one 20 MB
 * OkHttp disk cache. Each public request method builds a fresh Retrofit instance and HTTP client.
 * The base URL is therefore read from the provider anew on every call, while the cache and token
 * stay fixed for this object's lifetime. Requests pass through the device-header and authorization
 * interceptors, then a network interceptor that rewrites cache headers for annotated endpoints.
 * Responses are parsed by a lenient Gson with custom adapters for exhibitor data.
 */
package app.network;

import android.content.Context;

import com.valreren.app.next.api.entities.ExhibitorListResponse;
import com.valreren.app.next.api.entities.ExhibitorResponseItem;
import com.valreren.app.next.api.gson.ExhibitorListResponseTypeAdapter;
import com.valreren.app.next.api.gson.SocialNetsTypeAdapter;
import com.valreren.app.next.api.gson.TagsTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Queried each time a Retrofit instance is built, so a changed URL applies from the next
     * request on.
     */
    private final BaseUrlProvider urlProvider;
    private final Context context;
    /**
     * May be null; getBearerToken then sends the Bearer prefix with nothing after it.
     */
    private final String token;
    /**
     * Shared by every HTTP client this object creates, so cached responses survive across calls
     * until clearCache evicts them.
     */
    private final Cache cache;

    public ApiClient(BaseUrlProvider urlProvider, Context context, String token) {
        this.urlProvider = urlProvider;
        this.context = context;
        this.token = token;
        // Lives in the context's cache directory, which Android may clear when storage runs low.
        cache = new Cache(context.getCacheDir(), 20 * 1024 * 1024); // 20 MB

    }

    private String getBearerToken() {
        String accessToken = token;
        if(accessToken == null) {
            accessToken = "";
        }
        return "Bearer " + accessToken;
    }

    /**
     * Application interceptors run in the order added, before the network interceptor. The network
     * interceptor sees only requests that go to the network, so cache hits skip the header
     * rewrite.
     */
    private OkHttpClient createHttpClient() {
        OkHttpClient.Builder b = new OkHttpClient().newBuilder();
        b.cache(cache);
        b.addNetworkInterceptor(new CacheControlInterceptor());
        b.addInterceptor(new DeviceHeaderInterceptor(context));
        // header() replaces any Authorization value already on the request instead of adding a
        // second one.
        b.addInterceptor(this::addAuthHeader);
        return b.build();
    }

    private Retrofit createRetrofit() {
        GsonBuilder gb = new GsonBuilder();
        gb.setLenient();
        gb.registerTypeAdapter(ExhibitorResponseItem.Tags.class, new TagsTypeAdapter());
        gb.registerTypeAdapter(ExhibitorResponseItem.SocialNets.class, new SocialNetsTypeAdapter());
        // The list adapter receives a Gson created at this point. That Gson is lenient and has the
        // Tags and SocialNets adapters, but not the list adapter itself.
        gb.registerTypeAdapter(ExhibitorListResponse.class, new ExhibitorListResponseTypeAdapter(gb.create()));
        Gson gson = gb.create();
        // Retrofit rejects a base URL whose path does not end in a slash; the relative paths in
        // ApiService are resolved against it.
        return new Retrofit.Builder().baseUrl(urlProvider.getBaseUrl())
                .client(createHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    private Response addAuthHeader(Interceptor.Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("Authorization", getBearerToken()).build());
    }

    /**
     * Each method below returns an unstarted Call that the caller must execute or enqueue. The raw
     * type hides the response type declared in ApiService, so callers cast the body themselves.
     */
    public Call requestMeeting(String receiver_id, String start_time) {
        return createRetrofit().create(ApiService.class).requestMeeting(receiver_id, start_time);
    }

    public Call addMeetingNote(String meeting_id, String note_text) {
        return createRetrofit().create(ApiService.class).addMeetingNote(meeting_id, note_text);
    }

    public Call saveMeetingAvailability(ArrayList intervalIds, String interval_processing) {
        return createRetrofit().create(ApiService.class).saveMeetingAvailability(intervalIds, interval_processing);
    }

    public Call skipMeetingAvailability() {
        return createRetrofit().create(ApiService.class).skipMeetingAvailability();
    }

    public Call updatePassword(String currentPassword, String password) {
        return createRetrofit().create(ApiService.class).updatePassword(currentPassword, password);
    }

    public Call deleteAccount() {
        return createRetrofit().create(ApiService.class).deleteAccount();
    }

    public Call getAttendeeProfile() {
        return createRetrofit().create(ApiService.class).getAttendeeProfile();
    }

    public Call getAttendees(String appEventId, ArrayList attendeeIds) {
        return createRetrofit().create(ApiService.class).getAttendees(appEventId, attendeeIds);
    }

    public Call getVirtualCard(String id, String deviceLanguage) {
        return createRetrofit().create(ApiService.class).getVirtualCard(id, deviceLanguage);
    }

    public Call getMeetings() {
        return createRetrofit().create(ApiService.class).getMeetings();
    }

    public Call getMeetingAvailability() {
        return createRetrofit().create(ApiService.class).getMeetingAvailability();
    }

    public Call cancelMeeting(String meetingId) { return createRetrofit().create(ApiService.class).cancelMeeting(meetingId); }

    public Call getFotofestLoginUrl() {
        return createRetrofit().create(ApiService.class).getFotofestLoginUrl();
    }

    public Call getExhibitor(String appEventId, String exhibitorId, String deviceLanguage) {
        return createRetrofit().create(ApiService.class).getExhibitor(appEventId, exhibitorId, deviceLanguage);
    }

    public Call getExhibitorList(String appEventId, String deviceLanguage) {
        return createRetrofit().create(ApiService.class).getExhibitorList(appEventId, deviceLanguage);
    }

    public Call getMeetingOnlineRoom(String meetingId) {
        return createRetrofit().create(ApiService.class).getMeetingOnlineRoom(meetingId);
    }

    /**
     * Deletes every cached response; the cache stays open for later requests. Failures are only printed.
     */
    public void clearCache() {
        try {
            cache.evictAll();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Call getMeetingForeplay(String receiver_id) {
        return createRetrofit().create(ApiService.class).getMeetingForeplay(receiver_id);
    }
}
