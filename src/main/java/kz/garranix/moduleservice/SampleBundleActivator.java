/*
 * Starts the bundle by locating the crypto provider and logging services, then registering one
 * SampleModuleService under the ModuleService interface with a module property naming the bundle;
 * stopping does nothing.
 */
package kz.garranix.moduleservice;

import java.util.Hashtable;

import kz.garranix.moduleservice.common.BundleLog;
import kz.garranix.moduleservice.common.BundleProvider;
import kz.gov.pki.osgi.layer.api.ModuleService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class SampleBundleActivator implements BundleActivator {

    @Override
    public void start(BundleContext context) throws Exception {
        // Any failure here is logged with its cause and turned into an IllegalStateException, so
        // start fails, and because registration comes last, no service is registered when a lookup
        // fails.
        try {
            BundleProvider.KALKANCRYPT.discoverProviderService();
            BundleLog.LOG.discoverLogService();

            Hashtable<String, String> props = new Hashtable<>();
            props.put("module", "kz.garranix.moduleservice.SampleBundle");
            context.registerService(ModuleService.class.getName(), new SampleModuleService(), props);
        } catch (Exception e) {
            BundleLog.LOG.error(e.getMessage(), e);
            throw new IllegalStateException("Can not start bundle SampleBundle!");
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
    }

}
