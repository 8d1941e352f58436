/*
 * Looks up, for each constant, a java.security.Provider service whose provider property equals the
 * constant's name, and keeps the match for getProvider. For KALKANCRYPT the filter is
 * (provider=KALKANCRYPT).
 */
package kz.garranix.moduleservice.common;

import java.security.Provider;
import java.util.Collection;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Provider services of the host, each marked with the service property provider=constant name.
 */
public enum BundleProvider {
    KALKANCRYPT;

    private Provider provider;

    public void discoverProviderService() throws Exception {
        BundleContext context = FrameworkUtil.getBundle(BundleProvider.class).getBundleContext();
        Collection<ServiceReference<Provider>> refs =
            context.getServiceReferences(Provider.class, "(provider=" + name() + ")");
        if (refs.isEmpty()) {
            throw new IllegalStateException("Provider service " + name() + " not found");
        }
        // When several services match, the collection's iteration order decides which one is kept.
        provider = context.getService(refs.iterator().next());
    }

    /**
     * Gives null until discoverProviderService has succeeded.
     */
    public Provider getProvider() {
        return provider;
    }
}
