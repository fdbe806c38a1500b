/*
 * Local binder: a screen bound to the service casts the IBinder from onBind to this class and gets
 * the same service instance from getService.
 */
package com.dorvevel;

import android.os.Binder;

/**
 * What SerwisAplikacji.onBind hands to the screens: it gives them the service itself.
 */
public class ServiceBinder extends Binder {

    private final SerwisAplikacji service;

    ServiceBinder(SerwisAplikacji service) {
        this.service = service;
    }

    public SerwisAplikacji getService() {
        return service;
    }
}
