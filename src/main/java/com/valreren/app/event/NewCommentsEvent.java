package com.valreren.app.event;

/**
 * Posted on the bus with the number of unread comments found by a check.
 */
public class NewCommentsEvent {

    private final int nbComments;

    public NewCommentsEvent(int nbComments) {
        this.nbComments = nbComments;
    }

    public int getNbComments() {
        return nbComments;
    }
}
