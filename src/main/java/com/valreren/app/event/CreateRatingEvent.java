package com.valreren.app.event;

/**
 * Posted on the bus once a rating has been sent and the user's ratings were updated.
 */
public class CreateRatingEvent {
}
