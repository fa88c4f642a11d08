/*
 * Tests registration, login and server-side favorites through UserHelper. A name built from
 * nanoTime makes each test register a user the server has not seen. Login stores its token in the
 * SDK's shared preferences under USER_TOKEN, and favorite calls fail until a token exists.
 */
package mobi.syvito.sdk.server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.syvito.sdk.SyviTo;
import mobi.syvito.sdk.TestSupport;
import mobi.syvito.sdk.business.UserHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Accounts and server-side favorites through UserHelper against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private String name;

    @Before
    public void setUp() {
        TestSupport.init();
        // A fixed name would already be taken on a second run, and register would then fail with
        // code 4.
        name = "user" + System.nanoTime();
    }

    @Test
    public void registerLoginKeepTheTokenForFavorites() {
        // Before any login, a favorite call fails.
        assertFalse(UserHelper.handleFavorite("news:mars#1", 1).success);

        UserHelper.UserResponse registered = UserHelper.register(name, "secret", null);
        assertTrue(registered.success);
        // Registering alone leaves the user logged in.
        assertTrue(UserHelper.hasLogin());
        UserHelper.UserResponse login = UserHelper.login(name, "secret", null);
        assertTrue(login.success);
        // The data of the login response is the token that was stored.
        assertEquals(login.getData(), SyviTo.getSharedPreferences().getString("USER_TOKEN", null));

        assertTrue(UserHelper.handleFavorite("news:mars#1", 1).success);
        // After action 1, action 0 reports TRUE in data; after action 2, it reports FALSE.
        assertEquals(Boolean.TRUE, UserHelper.handleFavorite("news:mars#1", 0).data);
        UserHelper.handleFavorite("news:mars#1", 2);
        assertEquals(Boolean.FALSE, UserHelper.handleFavorite("news:mars#1", 0).data);
    }

    @Test
    public void wrongPasswordAndTakenNameAreRefused() {
        assertTrue(UserHelper.register(name, "secret", null).success);
        // Clearing the token logs the user out, so hasLogin below reflects only the failed login.
        UserHelper.setToken(null);

        UserHelper.UserResponse wrong = UserHelper.login(name, "guess", null);
        assertFalse(wrong.success);
        // A wrong password gives code 3 and a taken name gives code 4.
        assertEquals(3, wrong.code);
        assertFalse(UserHelper.hasLogin());
        assertEquals(4, UserHelper.register(name, "other", null).code);
    }
}
