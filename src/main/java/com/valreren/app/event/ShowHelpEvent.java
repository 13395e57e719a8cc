package com.valreren.app.event;

/**
 * Asks the navigation drawer to show its help.
 */
public class ShowHelpEvent {
}
