/*
 * Base for IntentServices that queue Volley requests tagged with the service itself, so
 * RestRequestManager.cancelAll(this) drops all of that service's pending requests.
 */
package com.taltevo.android.services;

import android.app.IntentService;

import com.android.volley.Request;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;

@SuppressWarnings("deprecation")
public abstract class IntentServiceBase extends IntentService {

    public IntentServiceBase(String name) {
        super(name);
    }

    /**
     * Queues the request under this service.
     */
    public void executeRequest(Request request) {
        RestRequestManager.addRequest(request, this);
    }
}
