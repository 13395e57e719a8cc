package app.network;

/**
 * Gives the base URL Retrofit resolves the ApiService paths against; it must end with "/".
 */
public interface BaseUrlProvider {

    String getBaseUrl();
}
