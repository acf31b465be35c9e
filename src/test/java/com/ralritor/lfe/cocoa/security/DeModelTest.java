/*
 * Checks two answers from the shared DeModel instance. A serial number of "YES" fails validation
 * and leaves the model unregistered. checkForReturnedFlag gives TRUE for the exact value "YES"
 * under the asked key and FALSE for "yes". It gives null when the key is absent.
 */
package com.ralritor.lfe.cocoa.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.apple.cocoa.foundation.NSDictionary;
import org.junit.Test;

public class DeModelTest {
    @Test
    public void aSerialTypedAsTheAcceptedAnswerIsStillRefused() {
        assertFalse(DeModel.sharedInstance().validateSerialNumberInfo("Jane", "Acme", "YES"));
        assertFalse(DeModel.sharedInstance().isRegistered());
    }

    @Test
    public void onlyYesUnderTheAskedKeyCountsAsAnAnswer() {
        DeModel model = DeModel.sharedInstance();
        assertEquals(Boolean.TRUE, model.checkForReturnedFlag(new NSDictionary(new Object[] { "YES" }, new Object[] { "k" }), "k"));
        assertEquals(Boolean.FALSE, model.checkForReturnedFlag(new NSDictionary(new Object[] { "yes" }, new Object[] { "k" }), "k"));
        // "YES" stored under some other key still gives null, because only the asked key is read.
        assertNull(model.checkForReturnedFlag(new NSDictionary(new Object[] { "YES" }, new Object[] { "Editor.TableData" }), "k"));
    }
}
