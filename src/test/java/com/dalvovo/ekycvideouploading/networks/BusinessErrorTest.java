package com.dalvovo.ekycvideouploading.networks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules by which the upload and verify screens route a server's error code. */
public class BusinessErrorTest {

    @Test
    public void codesAreFoundIgnoringCaseButNotTrimmed() {
        assertEquals(BusinessError.NETWORK_ERROR, BusinessError.convertFromValue("Network-Error"));
        assertEquals(BusinessError.CUSTOMER_HAS_ACCOUNT_ALREADY, BusinessError.convertFromValue("lvl1-customer-has-account-already"));
        assertEquals(BusinessError.CUSTOMER_ALREADY_HAS_ACCOUNT, BusinessError.convertFromValue("customer-has-account-already"));
        assertNull(BusinessError.convertFromValue(" invalid-param"));
        assertNull(BusinessError.convertFromValue("   "));
        assertNull(BusinessError.convertFromValue(null));
        assertNull(BusinessError.convertFromValue("no-such-code"));
    }

    @Test
    public void onlyTheListedCodesAreOcrErrors() {
        assertTrue(BusinessError.isOCRError("LVL1-ID-CARD-EXPIRED"));
        assertTrue(BusinessError.isOCRError("invalid-param"));
        assertTrue(BusinessError.isOCRError("lvl1-face-matching-fail"));
        assertFalse(BusinessError.isOCRError("lvl1-maximum-attempts-exceeded"));
        assertFalse(BusinessError.isOCRError("lvl1-photo-too-blurry"));
        assertFalse(BusinessError.isOCRError(" invalid-param"));
        assertFalse(BusinessError.isOCRError(""));
        assertFalse(BusinessError.isOCRError(null));
    }
}
