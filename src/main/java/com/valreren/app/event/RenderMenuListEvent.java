package com.valreren.app.event;

/**
 * Asks the navigation drawer to render its menu list again.
 */
public class RenderMenuListEvent {
}
