// Stand-in for the desktop signing host: an embedded Felix framework offering itself as the
// LogService and a Provider marked provider=KALKANCRYPT, handing each request to its module.
package host;

import java.io.File;
import java.nio.file.Files;
import java.security.Provider;
import java.util.*;

import kz.gov.pki.osgi.layer.api.ModuleService;

import org.apache.felix.framework.Felix;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.service.log.LogService;

public class Host implements LogService {
    private final Felix framework;

    public Host(Provider provider) throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
        config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "kz.gov.pki.osgi.layer.api,"
            + "kz.gov.pki.osgi.layer.nlcommons,kz.gov.pki.osgi.layer.annotations,"
            + "kz.gov.pki.osgi.layer.exception,kz.gov.pki.kalkan.jce.provider.cms,"
            + "kz.gov.pki.provider.utils,kz.gov.pki.provider.utils.model,org.json,"
            + "org.osgi.service.log;version=1.3.0");
        framework = new Felix(config);
        framework.start();
        BundleContext context = framework.getBundleContext();
        context.registerService(LogService.class, this, null);
        if (provider != null) {
            context.registerService(Provider.class, provider,
                new Hashtable<>(Collections.singletonMap("provider", "KALKANCRYPT")));
        }
    }

    public void start(String location) throws Exception {
        framework.getBundleContext().installBundle(location).start();
    }

    public String process(String request) throws Exception {
        BundleContext context = framework.getBundleContext();
        String filter = "(module=" + new JSONObject(request).getString("module") + ")";
        return context.getService(context.getServiceReferences(ModuleService.class, filter)
            .iterator().next()).process(request, null);
    }

    public void stop() throws Exception {
        framework.stop();
    }

    /** Usage: Host BUNDLE_JAR, then one JSON request a line on standard input. */
    public static void main(String[] args) throws Exception {
        Host host = new Host(new BouncyCastleProvider());
        host.start(new File(args[0]).toURI().toString());
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            System.out.println(host.process(in.nextLine()));
        }
        host.stop();
    }

    public void log(int level, String message) {
        log(null, level, message, null);
    }

    public void log(int level, String message, Throwable exception) {
        log(null, level, message, exception);
    }

    public void log(ServiceReference sr, int level, String message) {
        log(sr, level, message, null);
    }

    public void log(ServiceReference sr, int level, String message, Throwable exception) {
        System.err.println(message + (exception == null ? "" : ": " + exception));
    }
}
