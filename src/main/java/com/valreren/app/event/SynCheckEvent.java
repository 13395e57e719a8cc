package com.valreren.app.event;

/**
 * Posted on the bus when an update check has finished.
 */
public class SynCheckEvent {
}
