/*
 * Keeps one enum constant that finds the OSGi LogService through this bundle's own context and
 * sends error reports to it. While discoverLogService has not succeeded, error prints the message
 * and stack trace to standard error instead.
 */
package kz.garranix.moduleservice.common;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.service.log.LogService;

/**
 * The host's LogService. Until it is discovered, errors go to standard error.
 */
public enum BundleLog {
    LOG;

    private LogService logService;

    public void discoverLogService() {
        BundleContext context = FrameworkUtil.getBundle(BundleLog.class).getBundleContext();
        ServiceReference<LogService> ref = context.getServiceReference(LogService.class);
        if (ref == null) {
            // When this throws, logService keeps its earlier value, so if discovery never
            // succeeded, error keeps falling back to standard error.
            throw new IllegalStateException("Log service not found");
        }
        logService = context.getService(ref);
    }

    public void error(String message, Throwable t) {
        if (logService == null) {
            System.err.println(message);
            // t must not be null on this path, because printStackTrace is called on it directly.
            t.printStackTrace();
        } else {
            logService.log(LogService.LOG_ERROR, message, t);
        }
    }
}
