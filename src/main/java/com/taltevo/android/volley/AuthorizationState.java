/*
 * Authorization states with the int codes that AuthChangedEvent carries. fromCode scans values()
 * in order, so 3 gives KICK_OFF and 9 gives null.
 */
package com.taltevo.android.volley;

public enum AuthorizationState {
    IDLE(0), SUCCESS(1), INVALID(2), KICK_OFF(3), EXIT(4);

    public final int code;

    AuthorizationState(int code) {
        this.code = code;
    }

    /**
     * @return the state with that code, or null for an unknown code
     */
    public static AuthorizationState fromCode(int code) {
        for (AuthorizationState state : values()) {
            if (state.code == code) {
                return state;
            }
        }
        return null;
    }
}
