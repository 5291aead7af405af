/*
 * Drives the LGCMemberApi asynchronous calls against CloudServer. Each test begins with a server
 * holding one account, kim with password pw1, created through addUserAsync with parsed SSP terms.
 * One test runs the sign-up and lookup calls and checks which ones the server accepts. Another
 * shows that a successful login stores the session key and country in the LGCSession singleton,
 * which later member calls rely on, and that a key refused as expired clears it. The last checks
 * that extending premium is refused with a message.
 */
package com.lge.lgcloud.sdk.api;

import static com.lge.lgcloud.sdk.CloudTestSupport.context;
import static com.lge.lgcloud.sdk.CloudTestSupport.response;
import static com.lge.lgcloud.sdk.CloudTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lge.lgcloud.sdk.response.common.LGCSSPTermResponse;
import com.lge.lgcloud.sdk.response.common.LGCTermResponse;
import com.lge.lgcloud.sdk.response.member.LGCListUserServicesResponse;
import com.lge.lgcloud.sdk.response.member.LGCLoginResponse;
import com.lge.lgcloud.sdk.session.LGCSession;
import com.lge.lgcloud.sdk.xml.XMLDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LGCMemberApiTest {

    private CloudServer mServer;
    private LGCMemberApi mApi;
    /**
     * SSP terms parsed once from XML and passed to every call that joins or agrees to terms.
     */
    private LGCSSPTermResponse mSspTerms;

    @Before
    public void setUp() throws Exception {
        // Started before the API is built and before addUserAsync, which needs a server to answer.
        mServer = startServer("1.0.0", "market://details?id=com.lge.lgsmartshare");
        mApi = new LGCMemberApi(context());
        mSspTerms = new LGCSSPTermResponse(new XMLDocument("<term status=\"1\" country=\"US\""
                + " language=\"en\"><term><clsType>MC01</clsType><clsVer>1.1</clsVer></term></term>")
                .parse());
        // Failing here stops every test in the class, since each one relies on kim existing.
        assertTrue(response(d -> mApi.addUserAsync(1, "kim", "pw1", "US", "kim@example.com",
                "010", 1, mSspTerms, d)).isSuccess());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void signUpAndLookUpCallsReachTheServer() {
        assertFalse(response(d -> mApi.checkDuplicateEmailAsync(1, "kim@example.com", d)).isSuccess());
        assertTrue(response(d -> mApi.checkDuplicateLoginAsync(1, "lee", "lee@example.com", d)).isSuccess());
        assertTrue(response(d -> mApi.checkConfirmEmailAsync(1, "kim", "code", d)).isSuccess());
        assertTrue(response(d -> mApi.remindIdAsync(1, "kim@example.com", d)).isSuccess());
        assertTrue(response(d -> mApi.remindEmailIdAsync(1, "kim@example.com", d)).isSuccess());
        assertTrue(response(d -> mApi.remindPasswordAsync(1, "kim", "kim@example.com", d)).isSuccess());
        assertTrue(response(d -> mApi.changePasswordMailAsync(1, "kim", d)).isSuccess());
        assertTrue(response(d -> mApi.sendAuthMailAsync(1, "kim@example.com", d)).isSuccess());
        // The email changes are chained, kim2 then kim3, and each step uses the address the
        // previous call set.
        assertTrue(response(d -> mApi.changeToEmailIdAsync(1, "kim", "kim2@example.com", "pw1",
                "kim2@example.com", "010", d)).isSuccess());
        assertTrue(response(d -> mApi.updateEmailIdAsync(1, "kim2@example.com", "kim3@example.com",
                "pw1", d)).isSuccess());
        assertTrue(response(d -> mApi.serviceJoinAsync(1, "lee", "pw2", "011", "lee@example.com", 1,
                mSspTerms, d)).isSuccess());
        assertTrue(response(d -> mApi.serviceJoinTvAsync(1, "park", "pw3", "012", "park@example.com",
                1, mSspTerms, d)).isSuccess());
        // each join's password works for login/, which sends it hashed
        assertTrue(response(d -> mApi.loginAsync(1, "lee", "pw2", d)).isSuccess());
        assertTrue(response(d -> mApi.loginAsync(1, "park", "pw3", d)).isSuccess());
        // A wrong password must fail, so a server that accepted any password would be caught here.
        assertFalse(response(d -> mApi.loginAsync(1, "kim", "wrong", d)).isSuccess());
    }

    @Test
    public void loginFillsTheSessionThatMemberCallsSend() throws Exception {
        LGCLoginResponse login = response(d -> mApi.loginAsync(1, "kim", "pw1", d));
        assertTrue(login.isSuccess());
        // The key in the response must be the one LGCSession now holds, because the later calls
        // take it from the session and not from the test.
        assertEquals(login.getSessionKey(), LGCSession.getInstance().getSessionKey(context()));
        assertEquals("US", LGCSession.getInstance().getCountryCode(context()));

        assertTrue(response(d -> mApi.getProfileAsync(1, d)).isSuccess());
        assertTrue(response(d -> mApi.setUserEncodingAsync(1, "EUC-KR", d)).isSuccess());
        assertTrue(response(d -> mApi.getUserEncodingAsync(1, d)).isSuccess());
        assertTrue(response(d -> mApi.getUserLimitsAsync(1, d)).isSuccess());
        LGCListUserServicesResponse services = response(d -> mApi.listUserServicesAsync(1, d));
        assertEquals(1, services.length());
        assertEquals("LGCloud", services.getItem(0).getServiceCode());
        assertTrue(response(d -> mApi.renewAsync(1, d)).isSuccess());
        LGCTermResponse cloudTerms = new LGCTermResponse(
                new XMLDocument("<term version=\"3\" country=\"US\" language=\"en\"/>").parse());
        assertTrue(response(d -> mApi.serviceAgreeLGCloudTermsAsync(1, cloudTerms, d)).isSuccess());
        assertTrue(response(d -> mApi.serviceAgreeSSPTermsAsync(1, mSspTerms, d)).isSuccess());
        // The password becomes pw9; the later login with pw9 proves the change reached the server.
        assertTrue(response(d -> mApi.changePasswordAsync(1, "pw1", "pw9", d)).isSuccess());
        assertTrue(response(d -> mApi.logoutAsync(1, d)).isSuccess());

        // the key ended by logout/ is refused as expired, which clears the session
        assertFalse(response(d -> mApi.getProfileAsync(1, d)).isSuccess());
        assertNull(LGCSession.getInstance().getSessionKey(context()));

        // A fresh login is needed because logout ended the previous session and deleteUserAsync
        // runs under the session.
        assertTrue(response(d -> mApi.loginAsync(1, "kim", "pw9", d)).isSuccess());
        assertTrue(response(d -> mApi.deleteUserAsync(1, d)).isSuccess());
        // The same credentials fail after deletion, showing the account is gone.
        assertFalse(response(d -> mApi.loginAsync(1, "kim", "pw9", d)).isSuccess());
    }

    @Test
    public void extendPremiumIsRefusedAsUnpaid() {
        // Logs in first so the premium call is sent with a session key.
        assertTrue(response(d -> mApi.loginAsync(1, "kim", "pw1", d)).isSuccess());
        com.lge.lgcloud.sdk.response.LGCResponse premium =
                response(d -> mApi.extendPremiumAsync(1, "SERIAL-1", d));
        assertFalse(premium.isSuccess());
        // The refusal must carry a message, not only a failed status.
        assertNotNull(premium.getMessage());
    }
}
