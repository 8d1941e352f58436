// Stand-in for the host program's API: marks a class whose methods a CommonInvoker serves.
package kz.gov.pki.osgi.layer.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NCALayerClass {
}
