/*
 * Checks that the Common helpers turn the server's date, time and timestamp strings into display
 * text, and that they give back unchanged any input they cannot read.
 */
package sg.normetec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Display forms of the server's dates (yyyy-MM-dd), times (HH:mm:ss) and timestamps. */
public class CommonTest {

	@Test
	public void datesAndTimesAreShownReadably() {
		assertEquals("05 Mar 2014", Common.externalFeedFormatDate("2014-03-05"));
		assertEquals("05 Mar 2014", Common.externalFeedFormatDate("2014-03-05 21:07:09"));
		assertEquals("05 Mar 2014", Common.formatDate("2014-03-05 21:07:09"));
		assertEquals("05 Mar 2014", Common.formatDateYYYYMMDD("2014-03-05"));
		assertEquals("9:05 AM", Common.formatTime("09:05:00"));
		assertEquals("9:30 PM", Common.formatTime("21:30:00"));
		// A time without seconds still formats, and noon reads 12:00 PM rather than 0:00 PM.
		assertEquals("12:00 PM", Common.formatTime("12:00"));
	}

	@Test
	public void redeemedTimestampSplitsIntoTheFormsTheCountdownReads() {
		String stamp = "2014-03-05 21:07:09";
		assertEquals("2014-03-05", Common.getDate(stamp));
		assertEquals("21:07:09", Common.getTime(stamp));
		assertEquals("05 Mar 2014", Common.walletFooterDateConverter(stamp));
	}

	@Test
	public void unreadableValuesAreShownAsTheyCame() {
		assertEquals("soon", Common.externalFeedFormatDate("soon"));
		// Month 13 and day 45 are refused instead of rolling over into a later date, so the text
		// comes back as it came in.
		assertEquals("2014-13-45", Common.externalFeedFormatDate("2014-13-45"));
		assertEquals("", Common.formatTime(null));
		// A date with no time part comes back whole from getTime.
		assertEquals("2014-03-05", Common.getTime("2014-03-05"));
	}
}
