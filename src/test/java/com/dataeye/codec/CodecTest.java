/*
 * Exercises the codec through the protocol records: each record is written, read into a fresh
 * instance and compared field by field. Further tests check a missing required tag, defaults for
 * absent optional tags, and the skipping of unrequested fields of every type code.
 */
package com.dataeye.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dataeye.protocol.AppInfo;
import com.dataeye.protocol.BinaryPayload;
import com.dataeye.protocol.Coordinate;
import com.dataeye.protocol.DeviceDetail;
import com.dataeye.protocol.DeviceInfo;
import com.dataeye.protocol.EventRecord;
import com.dataeye.protocol.GeoPoint;
import com.dataeye.protocol.Measurement;
import com.dataeye.protocol.ParamMap;
import com.dataeye.protocol.ReportRequest;
import com.dataeye.protocol.SessionInfo;
import com.dataeye.protocol.StatsSummary;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CodecTest {
	/**
	 * The record class must have a public no-argument constructor; the cast is unchecked but holds
	 * because the instance is built from the record's own class.
	 */
	private static <T extends CodecStruct> T roundTrip(T record) throws Exception {
		CodecWriter writer = new CodecWriter();
		record.writeTo(writer);
		T back = (T) record.getClass().getDeclaredConstructor().newInstance();
		back.readFrom(new CodecReader(writer.toByteArray()));
		assertSameFields(record, back);
		return back;
	}

	/**
	 * Only public instance fields are compared, recursively. Lists are compared element by
	 * element, byte arrays by content, and everything else by equals, which for maps compares
	 * entries.
	 */
	private static void assertSameFields(Object expected, Object actual) throws Exception {
		if (expected instanceof CodecStruct) {
			assertEquals(expected.getClass(), actual.getClass());
			for (Field field : expected.getClass().getFields()) {
				if (!Modifier.isStatic(field.getModifiers()))
					assertSameFields(field.get(expected), field.get(actual));
			}
		} else if (expected instanceof List) {
			assertEquals(((List) expected).size(), ((List) actual).size());
			for (int i = 0; i < ((List) expected).size(); i++)
				assertSameFields(((List) expected).get(i), ((List) actual).get(i));
		} else if (expected instanceof byte[]) {
			assertArrayEquals((byte[]) expected, (byte[]) actual);
		} else {
			assertEquals(expected, actual);
		}
	}

	private static <T> ArrayList<T> list(T... elements) {
		return new ArrayList<T>(Arrays.asList(elements));
	}

	@Test
	public void everyRecordComesBackFieldByField() throws Exception {
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("level", "12");
		// A non-ASCII key and value check that string lengths are counted in UTF-8 bytes.
		attributes.put("小区", "东");
		ReportRequest request = new ReportRequest();
		request.protocolVersion = 9;
		request.appId = "app";
		request.eventName = "pay";
		request.sequence = -5;
		request.flags = Integer.MAX_VALUE;
		request.summary = new StatsSummary();
		request.summary.label = "top";
		request.summary.score = 77;
		request.coordinates = list(new Coordinate(1, -2, 3, true), new Coordinate(4, 5, 6, false));
		request.geoPoints = list(new GeoPoint(31.2, 121.5, "gps", "Road 1", 8, "home", 2, true));
		Measurement measurement = new Measurement();
		measurement.name = "fps";
		// 4294967301 needs more than 32 bits; cut to an int it would come back as 5.
		measurement.timestamp = (1L << 32) + 5;
		measurement.weight = 3;
		request.measurements = list(measurement);
		EventRecord event = new EventRecord();
		event.name = "login";
		event.startTime = 1700000000123L;
		event.attributes = attributes;
		// A second record that shares the same map and leaves every other field at its default.
		EventRecord other = new EventRecord();
		other.attributes = attributes;
		request.records = list(event, other);
		BinaryPayload payload = new BinaryPayload();
		payload.key = "blob";
		payload.data = new byte[] { 0, -1, 127 };
		request.binaries = list(payload);
		// Long.MIN_VALUE and Integer.MAX_VALUE above check the sign and full width of the numbers.
		request.timestamp = Long.MIN_VALUE;
		request.detail = new DeviceDetail();
		request.detail.brand = "Mi";
		request.detail.rooted = false;
		request.infos = list(new AppInfo());
		ReportRequest back = roundTrip(request);
		assertEquals((1L << 32) + 5, ((Measurement) back.measurements.get(0)).timestamp);
		assertEquals(attributes, ((EventRecord) back.records.get(0)).attributes);

		SessionInfo session = new SessionInfo();
		session.sessionId = "s";
		session.active = false;
		session.endTime = 99L;
		roundTrip(session);
		DeviceInfo device = new DeviceInfo();
		device.status = -7;
		device.language = "zh";
		roundTrip(device);
		ParamMap params = new ParamMap();
		params.params = attributes;
		assertEquals(attributes, roundTrip(params).params);
	}

	@Test
	public void aMissingRequiredTagFailsNamingIt() {
		CodecWriter writer = new CodecWriter();
		// Tags 0, 1, 3 and 4 are written without tag 2, and the test expects the exception message
		// to name tag 2.
		writer.write("fps", 0);
		writer.write("60", 1);
		writer.write(3, 3);
		writer.write(4, 4);
		try {
			new Measurement().readFrom(new CodecReader(writer.toByteArray()));
			fail();
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("tag 2"));
		}
	}

	@Test
	public void absentOptionalTagsGiveTheirDefaults() {
		CodecWriter writer = new CodecWriter();
		writer.write("key", 0);
		AppInfo app = new AppInfo();
		// The preset 5 must survive, because read returns the passed-in value when an optional tag
		// is absent.
		app.osType = 5;
		app.readFrom(new CodecReader(writer.toByteArray()));
		assertEquals("key", app.appKey);
		assertNull(app.appVersion);
		assertEquals(5, app.osType);

		DeviceDetail detail = new DeviceDetail();
		// An empty buffer makes every find return at once; the test expects both flags to read as
		// true.
		detail.readFrom(new CodecReader(new byte[0]));
		assertNull(detail.brand);
		assertTrue(detail.rooted && detail.emulator);
	}

	@Test
	public void tagsNotAskedForAreSkippedAndNarrowNumbersReadWider() {
		CodecWriter writer = new CodecWriter();
		writer.writeByte((byte) 8, 0);
		writer.write("app", 1);
		writer.write("key", 2);
		writer.write("type", 3);
		// This record's readFrom is empty because it is only written. Its fields 7 to 12 cover a
		// list, a map, a nested record, bytes, a double and a long, which the reader must skip to
		// reach the record's end.
		writer.write(new CodecStruct() {
			@Override
			public void readFrom(CodecReader reader) {
			}

			@Override
			public void writeTo(CodecWriter nested) {
				nested.write("label", 0);
				nested.writeByte((byte) 4, 1);
				nested.write(list(new Coordinate(1, 2, 3, true)), 7);
				nested.write(new HashMap<String, String>(), 8);
				nested.write(new DeviceDetail(), 9);
				nested.write(new byte[] { 1, 2 }, 10);
				nested.write(2.5, 11);
				nested.write(9L, 12);
			}
		}, 13);
		// The string list under tag 17 is expected to be skipped; the int 7 under tag 26 is
		// expected to read back as the long timestamp 7L.
		writer.write(list("a", "b"), 17);
		writer.write(7, 26);
		ReportRequest request = new ReportRequest();
		request.readFrom(new CodecReader(writer.toByteArray()));
		assertEquals("label", request.summary.label);
		assertEquals(4, request.summary.rank);
		assertEquals(7L, request.timestamp);
		assertEquals("type", request.eventType);
	}
}
