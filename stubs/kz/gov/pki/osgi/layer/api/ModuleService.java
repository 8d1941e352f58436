// Stand-in for the host program's API: the service a module bundle registers.
package kz.gov.pki.osgi.layer.api;

public interface ModuleService {
    String process(String jsonString, String jsonAddInfo);
}
