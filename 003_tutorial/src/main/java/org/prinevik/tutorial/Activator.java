/*
 * OSGi bundle activator: starting the bundle registers one DownloadExcelCustomizeFleet instance as
 * a service under its class name, and stopping it withdraws that service.
 */
package org.prinevik.tutorial;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {

    private ServiceRegistration<?> registration;

    public void start(BundleContext context) {
        registration = context.registerService(DownloadExcelCustomizeFleet.class.getName(), new DownloadExcelCustomizeFleet(), null);
    }

    public void stop(BundleContext context) {
        // Requires that start ran first, since the registration field is only set there.
        registration.unregister();
    }
}
