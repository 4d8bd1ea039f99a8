/*
 * Launches AppActivity from a VIEW intent and checks SpecialInterfaces: the login info is the
 * decoded arg0 query parameter of the launch URI, while the channel, accounts and payment names
 * are the fixed values this build is expected to report.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchInfoTest {
    @Test
    public void launchUriAndManifestGiveLoginInfoAndChannel() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("game://x?arg0=abc%20d&arg1=z"));
        Robolectric.buildActivity(AppActivity.class, launch).setup();
        // The %20 in arg0 decodes to a space.
        assertEquals("abc d", SpecialInterfaces.getExtLoginInfo());
        assertEquals("google", SpecialInterfaces.getChannelName());
        assertEquals("badam", SpecialInterfaces.getAccountsName());
        assertEquals("google", SpecialInterfaces.getPaymentName());
    }
}
