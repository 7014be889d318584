/*
 * Carries a status code and a description. The description is set only by the two-argument
 * constructor and stays null otherwise.
 */
package com.taltevo.android.events.user;

/**
 * Posted on EventBus when the user's authorization changes; status is an AuthorizationState code.
 */
public class AuthChangedEvent {
    public int status;
    public String desc;

    public AuthChangedEvent(int status) {
        this.status = status;
    }

    public AuthChangedEvent(int status, String desc) {
        this(status);
        this.desc = desc;
    }
}
