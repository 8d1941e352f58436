/*
 * Exposes the annotated SampleNLClass methods as a module service by passing each request's JSON
 * to one CommonInvoker, so the login session persists across calls; jsonAddInfo is ignored.
 */
package kz.garranix.moduleservice;

import kz.gov.pki.osgi.layer.api.ModuleService;
import kz.gov.pki.osgi.layer.nlcommons.CommonInvoker;

public class SampleModuleService implements ModuleService {
    private CommonInvoker invoker = new CommonInvoker(new SampleNLClass());

    @Override
    public String process(String jsonString, String jsonAddInfo){
        return invoker.invoke(jsonString);
    }
}
