/*
 * Process-wide holder of one Volley request queue. getInstance builds the single instance on its
 * first call and stores the application context in a static field, which getRequestQueue later
 * uses to create the queue lazily.
 */
package app.common;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {
    private static Context appContext;
    private static RequestManager instance;
    private RequestQueue requestQueue;

    private RequestManager(Context context) {
        appContext = context.getApplicationContext();
        // The queue is created here through the lazy getter, so it exists once construction ends.
        this.requestQueue = getRequestQueue();
    }

    /**
     * The first caller's application context is the one kept; later contexts are ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        RequestManager requestManager;
        synchronized (RequestManager.class) {
            if (instance == null) {
                instance = new RequestManager(context);
            }
            requestManager = instance;
        }
        return requestManager;
    }

    public void addToRequestQueue(Request request) {
        getRequestQueue().add(request);
    }

    public RequestQueue getRequestQueue() {
        // Built on first use; later calls reuse the same queue.
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return this.requestQueue;
    }
}
