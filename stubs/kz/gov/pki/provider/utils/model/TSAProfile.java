// Stand-in for the provider's utilities: the default timestamp profile.
package kz.gov.pki.provider.utils.model;

public class TSAProfile {
}
