/*
 * Loads a virtual card for a pass id over the network off the main thread, and reports the result
 * through two LiveData fields. loadCard queues fetchCard on one background thread. fetchCard runs
 * a blocking Retrofit call, then posts either the response body into virtualCard or true into
 * loadFailed. getVirtualCard creates virtualCard on its first call, so that call must come before
 * a load posts into it. onCleared stops the executor.
 */
package app.virtualcard;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.common.AppUtils;

import app.network.ApiClient;
import app.network.ApiRetrofitClient;

import com.valreren.app.next.virtual_card.VirtualCard;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds a virtual card fetched for a pass id, plus a flag that turns true when the request fails
 * or the server answers with a non-success status.
 */
public class VirtualCardViewModel extends AndroidViewModel {
    private final ApiClient api;
    /**
     * A single worker thread, so queued loads run one at a time in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    MutableLiveData<VirtualCard> virtualCard;
    MutableLiveData<Boolean> loadFailed;

    public VirtualCardViewModel(Application application) {
        super(application);
        this.loadFailed = new MutableLiveData<>(Boolean.FALSE);
        // Appends a trailing slash to the base URL, because Retrofit expects base URLs to end in
        // "/".
        ApiRetrofitClient client = new ApiRetrofitClient(AppUtils.getApiUrl2().concat("/"));
        this.api = new ApiClient(
                client,
                application.getApplicationContext(),
                AppUtils.getAccessToken()
        );
    }

    private void fetchCard(String passId) {
        // Sends the device's language code, such as "en", along with the pass id.
        Call<VirtualCard> call = api.getVirtualCard(passId, Locale.getDefault().getLanguage());
        try {
            // execute blocks, which is why this runs on the executor; postValue then hands each
            // result to the main thread.
            Response<VirtualCard> response = call.execute();
            if (response.isSuccessful()) {
                virtualCard.postValue(response.body());
            } else {
                // This class only ever sets the flag to true and never sets it back to false.
                loadFailed.postValue(Boolean.TRUE);
            }
        } catch (IOException e) {
            e.printStackTrace();
            loadFailed.postValue(Boolean.TRUE);
        }
    }

    public void loadCard(String passId) {
        // Calls share one single-thread executor owned by this view model.
        executor.execute(() -> fetchCard(passId));
    }

    public MutableLiveData<VirtualCard> getVirtualCard() {
        if (this.virtualCard == null) {
            this.virtualCard = new MutableLiveData<>(null);
        }
        return this.virtualCard;
    }

    public MutableLiveData<Boolean> getLoadFailed() {
        return loadFailed;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // shutdown lets an already queued fetch finish but rejects any later loadCard calls.
        executor.shutdown();
    }
}
