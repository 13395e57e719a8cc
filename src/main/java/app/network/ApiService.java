/*
 * Declares the REST endpoints as a Retrofit interface. Each method maps to an HTTP verb and a path
 * relative to the base URL, taking form fields, query parameters or path segments from its
 * arguments. Methods marked CacheMaxAge have their responses given a max-age by
 * CacheControlInterceptor, so the shared OkHttp cache can answer repeats. The others follow
 * whatever caching headers the server sends.
 */
package app.network;

import com.valreren.app.next.api.entities.Attendee;
import com.valreren.app.next.api.entities.AttendeeProfile;
import com.valreren.app.next.api.entities.ExhibitorListResponse;
import com.valreren.app.next.api.entities.ExhibitorResponseItem;
import com.valreren.app.next.api.entities.Meeting;
import com.valreren.app.next.api.entities.MeetingForeplay;
import com.valreren.app.next.api.entities.MeetingOnlineRoom;
import com.valreren.app.next.api.entities.Meetings;
import com.valreren.app.next.api.entities.MeetingsAvailability;
import com.valreren.app.next.fotofest.LoginUrlResponse;
import com.valreren.app.next.virtual_card.VirtualCard;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Cached for 60 seconds; a bare CacheMaxAge falls back to the 10-second default.
     */
    @GET("api/attendee/profile")
    @CacheMaxAge(maxAge=60)
    Call<AttendeeProfile> getAttendeeProfile();

	/**
	 * FormUrlEncoded sends the Field arguments as a form body, and Retrofit requires at least one
	 * Field on such a method.
	 */
	@POST("api/request-meeting")
	@FormUrlEncoded
    Call<Meeting> requestMeeting(@Field("receiver_id") String receiver_id, @Field("start_time") String start_time);

	@DELETE("api/attendee/profile/delete-account")
	Call<ResponseBody> deleteAccount();

	@POST("api/meeting-attendee-note")
	@FormUrlEncoded
    Call<ResponseBody> addMeetingNote(@Field("meeting_id") String meeting_id, @Field("note_text") String note_text);

	@GET("api/meeting-foreplay")
	@CacheMaxAge
	Call<MeetingForeplay> getMeetingForeplay(@Query("receiver_id") String receiver_id);

	/**
	 * Has no Field parameters, so it carries no FormUrlEncoded marker, which Retrofit would reject
	 * without a field.
	 */
	@POST("api/skip-meeting-availability")
    Call<ResponseBody> skipMeetingAvailability();

	/**
	 * encoded = true inserts the path value without percent-encoding, so callers must pass an
	 * already safe segment. The list adds one attendee_ids[] query pair per element, so two ids
	 * give two pairs.
	 */
	@GET("api/attendee/{app_event}/info/")
	@CacheMaxAge
	Call<ArrayList<Attendee>> getAttendees(@Path(value = "app_event", encoded = true) String appEvent, @Query("attendee_ids[]") ArrayList<String> attendeeIds);

	/**
	 * device[language] is marked encoded, so both the bracketed name and the value are sent
	 * exactly as given.
	 */
	@GET("api/v2/virtual-card/{virtualCardId}")
    Call<VirtualCard> getVirtualCard(@Path("virtualCardId") String virtualCardId, @Query(value = "device[language]", encoded = true) String deviceLanguage);
    
	@GET("api/exhibitor/{app_event}/exhibitor/{exhibitor_id}")
	@CacheMaxAge
	Call<ExhibitorResponseItem> getExhibitor(@Path(value = "app_event", encoded = true) String appEvent, @Path(value = "exhibitor_id", encoded = true) String exhibitor_id, @Query(value = "device[language]", encoded = true) String deviceLanguage);

	@GET("api/fotofest/login-url")
	Call<LoginUrlResponse> getFotofestLoginUrl();

	@GET("api/meeting-online-room")
    Call<MeetingOnlineRoom> getMeetingOnlineRoom(@Query("meeting_id") String meetingId);

	/**
	 * Each interval id becomes its own interval_ids[] form field, one per list element.
	 */
	@POST("api/save-meeting-availability")
	@FormUrlEncoded
    Call<ResponseBody> saveMeetingAvailability(@Field("interval_ids[]") ArrayList<String> intervalIds, @Field("interval_processing") String interval_processing);

	@POST("api/attendee/profile/update-password")
	@FormUrlEncoded
    Call<ResponseBody> updatePassword(@Field("current_password") String currentPasword, @Field("password") String password);

	@POST("api/cancel-meeting")
	@FormUrlEncoded
    Call<ResponseBody> cancelMeeting(@Field("meeting_id") String meetingId);

	@GET("api/exhibitor/{app_event}/list")
	@CacheMaxAge
	Call<ExhibitorListResponse> getExhibitorList(@Path(value = "app_event", encoded = true) String appEvent, @Query(value = "device[language]", encoded = true) String deviceLanguage);

	@GET("api/meeting-availability")
	@CacheMaxAge
	Call<MeetingsAvailability> getMeetingAvailability();

	@GET("api/meetings")
	@CacheMaxAge
    Call<Meetings> getMeetings();



}
