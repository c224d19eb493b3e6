/*
 * Feeds DataParser literal JSON replies and checks the typed results its getters build. Each case
 * goes through parsed and then one getter. The status code that counts as success differs per
 * getter. Text-level getters unwrap a payload sent as an escaped JSON string, while list getters
 * need it as a nested object. Getters on a parser that never parsed report failure with the
 * message "null".
 */
package sg.normetec.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The envelope and payload rules every DataParser getter rests on: real JSON in, fields out. */
public class DataParserTest {

	/**
	 * Asserts that parse returned true, so a later failure lies in the getter and not in reading
	 * the JSON.
	 */
	private static DataParser parsed(String json) {
		DataParser parser = new DataParser();
		assertTrue(parser.parse(json, DataType.JSON));
		return parser;
	}

	@Test
	public void successCodeIs1000ForAccountCallsAnd200ForAds() {
		LoginToken login = parsed("{\"status\":\"1000\",\"message\":\"Login OK\"}").getUserLogin();
		assertTrue(login._status);
		assertEquals("Login OK", login._message);

		// A non-success code is kept as text in code, next to the server's message.
		LoginToken refused = parsed("{\"status\":\"3021\",\"message\":\"Password expired\"}").getUserLogin();
		assertFalse(refused._status);
		assertEquals("3021", refused.code);
		assertEquals("Password expired", refused._message);

		// The same ad body with only the status swapped in: 200 succeeds here, while 1000, the
		// account success code, fails.
		String ads = "{\"status\":\"%s\",\"message\":\"m\",\"response\":{\"data\":[{\"image\":\"a.png\",\"image_link\":\"x\"}]}}";
		assertTrue(parsed(String.format(ads, "200")).getAdResult()._status);
		assertFalse(parsed(String.format(ads, "1000")).getAdResult()._status);
	}

	@Test
	public void textLevelsTakeDoubleEncodedPayloadAndObjectLevelsNeedNestedJson() {
		// The response is a string holding JSON whose data is again a string holding the token
		// object, hence the three levels of escaping.
		String token = "{\"status\":\"1000\",\"message\":\"ok\",\"response\":"
				+ "\"{\\\"data\\\":\\\"{\\\\\\\"auth_token\\\\\\\":\\\\\\\"t1\\\\\\\",\\\\\\\"expired_time\\\\\\\":\\\\\\\"e\\\\\\\",\\\\\\\"signature\\\\\\\":\\\\\\\"s\\\\\\\"}\\\"}\"}";
		Token t = parsed(token).getRequestToken();
		assertTrue(t._message, t._status);
		assertEquals("t1", t._auth_token);

		String nested = "{\"status\":\"200\",\"message\":\"ok\",\"response\":{\"data\":[{\"CCID\":\"7\",\"Name\":\"Bishan CC\"}]}}";
		assertEquals("Bishan CC", parsed(nested).getCC()._list.get(0).name);

		// The same list reply with its response sent as an encoded string makes getCC fail with a
		// message starting "exception ".
		String encoded = "{\"status\":\"200\",\"message\":\"ok\",\"response\":\"{\\\"data\\\":[]}\"}";
		CCResult failed = parsed(encoded).getCC();
		assertFalse(failed._status);
		assertTrue(failed._message.startsWith("exception "));
	}

	@Test
	public void withoutParsedReplyGettersFailWithNull() {
		GeneralResult general = new DataParser().getGeneralResult();
		assertFalse(general._status);
		assertEquals("null", general._message);
		assertEquals("null", new DataParser().getRequestToken()._message);
	}

	@Test
	public void listGetterFillsEveryItemInOrder() {
		CCResult result = parsed("{\"status\":\"200\",\"message\":\"ok\",\"response\":{\"data\":["
				+ "{\"CCID\":\"1\",\"Name\":\"Ang Mo Kio CC\"},{\"CCID\":\"2\",\"Name\":\"Bedok CC\"},"
				+ "{\"CCID\":\"3\",\"Name\":\"Clementi CC\"}]}}").getCC();
		assertTrue(result._status);
		assertEquals(3, result._list.size());
		assertEquals("2", result._list.get(1).ccid);
		assertEquals("Clementi CC", result._list.get(2).name);
	}
}
