package com.valreren.app.event;

/**
 * Posted on the bus when the attendee list of the current event has been synchronised.
 */
public class AttendeeSynEvent {
}
