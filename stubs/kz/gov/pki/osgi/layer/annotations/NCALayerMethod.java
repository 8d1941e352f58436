// Stand-in for the host program's API: marks a method that a request may call by name.
package kz.gov.pki.osgi.layer.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NCALayerMethod {
}
