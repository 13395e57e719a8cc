package com.valreren.app.next.response;

/**
 * Marker of the objects the Volley requests of the app hand to their listeners.
 */
public interface ResponseInterface {
}
