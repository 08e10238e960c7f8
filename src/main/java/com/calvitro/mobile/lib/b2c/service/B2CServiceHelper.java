/*
 * Gives the B2C package a service helper that adds no members of its own; both constructors
 * forward their arguments unchanged to the matching CommerceServiceHelper constructors, so
 * behaviour comes from that superclass.
 */
package com.calvitro.mobile.lib.b2c.service;

import android.content.Context;

import com.calvitro.mobile.lib.commerce.Configuration;
import com.calvitro.mobile.lib.commerce.service.CommerceServiceHelper;
import com.calvitro.mobile.lib.http.converter.DataConverter;
import com.calvitro.mobile.lib.http.manager.PersistenceManager;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class B2CServiceHelper extends CommerceServiceHelper implements B2CContentServiceHelper {

    /**
     * Choose this form when a persistence manager and data converter are supplied.
     */
    public B2CServiceHelper(Context context, Configuration configuration, PersistenceManager persistenceManager, DataConverter converter, boolean debugModeEnabled) {
        super(context, configuration, persistenceManager, converter, debugModeEnabled);
    }

    /**
     * Choose this form to supply an SSL socket factory and hostname verifier instead.
     */
    public B2CServiceHelper(Context context, Configuration configuration, SSLSocketFactory factory, HostnameVerifier verifier, boolean debugModeEnabled) {
        super(context, configuration, factory, verifier, debugModeEnabled);
    }
}
