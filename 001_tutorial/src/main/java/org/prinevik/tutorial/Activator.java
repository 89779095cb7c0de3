/*
 * OSGi bundle activator: starting the bundle registers one DownloadCSVCustomizeDatalistAction
 * instance as a service under its class name, and stopping it withdraws that service.
 */
package org.prinevik.tutorial;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {

    private ServiceRegistration<?> registration;

    public void start(BundleContext context) {
        registration = context.registerService(DownloadCSVCustomizeDatalistAction.class.getName(), new DownloadCSVCustomizeDatalistAction(), null);
    }

    public void stop(BundleContext context) {
        // Requires that start ran first, since the registration field is only set there.
        registration.unregister();
    }
}
