/*
 * Calls MD5 and the two e-mail checks directly on the MainApplication instance that the runner
 * creates from the configured application class.
 */
package sg.normetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The token request's MD5 and the e-mail checks of the login, register and settings forms. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class MainApplicationTest extends AppTest {

	@Test
	public void md5IsThirtyTwoHexDigitsWithLeadingZerosKept() {
		MainApplication app = MainApplication.getInstance();
		assertEquals("900150983cd24fb0d6963f7d28e17f72", app.MD5("abc"));
		// This digest begins with two zero digits, so the check fails if leading zeros are dropped
		// from the hex form.
		assertEquals("00411460f7c92d2124a67ea0f4cb5f85", app.MD5("363"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", app.MD5(""));
	}

	@Test
	public void emailChecksAcceptAddressesAndRejectTheRest() {
		MainApplication app = MainApplication.getInstance();
		assertTrue(app.isEmailFormat("alice@example.com"));
		// isEmailFormat also takes a StringBuilder; a dot, a plus and a domain with several parts
		// are all accepted.
		assertTrue(app.isEmailFormat(new StringBuilder("a.b+c@mail.example.sg")));
		assertTrue(app.isEmailValid("ben@example.com"));
		for (String bad : new String[] { "", "alice", "alice@", "@example.com", "alice@example", "a b@example.com" }) {
			// Each bad input is passed as the assertion message, so a failure names the address.
			assertFalse(bad, app.isEmailFormat(bad));
			assertFalse(bad, app.isEmailValid(bad));
		}
		// A null input gives false instead of throwing.
		assertFalse(app.isEmailFormat(null));
	}
}
