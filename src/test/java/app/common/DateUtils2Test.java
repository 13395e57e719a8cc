/*
 * Parses one wall time in Madrid and again in an unknown zone. Madrid is two hours ahead of GMT in
 * June, so the GMT reading comes out two hours later.
 */
package app.common;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class DateUtils2Test {

	@Test
	public void meetingTimesAreReadInTheEventZoneAndUnknownZonesFallBackToGmt() throws Exception {
		Date madrid = DateUtils2.parseDateTime("2026-06-01T10:00:00", "Europe/Madrid");
		Date gmt = DateUtils2.parseDateTime("2026-06-01T10:00:00", "No/Such_Zone");
		assertEquals(2 * 3600 * 1000L, gmt.getTime() - madrid.getTime());
	}
}
