// Stand-in for the provider's CMS SignedData, on Bouncy Castle's.
package kz.gov.pki.kalkan.jce.provider.cms;

import org.bouncycastle.cms.CMSException;

public class CMSSignedData extends org.bouncycastle.cms.CMSSignedData {
    public CMSSignedData(org.bouncycastle.cms.CMSSignedData signed) throws CMSException {
        super(signed.toASN1Structure());
    }
}
