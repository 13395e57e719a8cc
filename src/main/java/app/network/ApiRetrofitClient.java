package app.network;

/**
 * Base URL of the app's API for ApiClient (the app's apiURL plus "/").
 */
public class ApiRetrofitClient implements BaseUrlProvider {

    private final String baseUrl;

    public ApiRetrofitClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }
}
