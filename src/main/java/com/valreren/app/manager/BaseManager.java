package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.application.ValrerenContext;

/**
 * Base of the managers: the application context and the ValrerenContext singleton, both set before
 * the field initialisers of a subclass run.
 */
public abstract class BaseManager {

    protected ValrerenContext valrerenContext;
    protected Context context;

    public BaseManager(Context context) {
        this.context = context;
        this.valrerenContext = ValrerenContext.getInstance();
    }
}
