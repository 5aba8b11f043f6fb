/*
 * Tests PbUtil's protobuf round trips. Messages are built through PbUtil, then either written as
 * URL-encoded base64 lines in a temporary file or joined with PbUtil.SEPARATOR, and read back
 * through the list readers. The assertions pin down that, within a record list or segment, the
 * second and later map points come back as differences from the previous point. They also check
 * that envelopes get the current time on reading while path segments keep theirs. Finally, they
 * check that a corrupt piece ends a file read quietly but makes string readers throw.
 */
package com.ellaza.android.ingest.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellaza.android.ingest.proto.LogicalDataModelProtos.Envelope;
import com.ellaza.android.ingest.proto.LogicalDataModelProtos.MapPoint2D;
import com.ellaza.android.ingest.proto.LogicalDataModelProtos.NaviEvent;
import com.ellaza.android.ingest.proto.LogicalDataModelProtos.PathEvent;
import com.ellaza.android.ingest.proto.LogicalDataModelProtos.PathSegment;
import com.ellaza.android.ingest.proto.LogicalDataModelProtos.PositionEstimate;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PbUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Standard base64 of the serialized bytes; used directly for string inputs and wrapped by line
	 * for file inputs.
	 */
	private static String b64(MessageLite m) {
		return Base64.getEncoder().encodeToString(m.toByteArray());
	}

	/**
	 * One message per line, each ending in a newline, in argument order; the file lives in the
	 * rule's temporary folder, which is removed after the test.
	 */
	private String writeLines(String... lines) throws Exception {
		File f = tmp.newFile();
		FileWriter w = new FileWriter(f);
		for (String line : lines) {
			w.write(line + "\n");
		}
		w.close();
		return f.getPath();
	}

	private static String line(MessageLite m) throws Exception {
		// URL-encoding turns base64's plus, slash and equals signs into escapes, giving the form
		// the file readers are fed here.
		return URLEncoder.encode(b64(m), "UTF-8");
	}

	/**
	 * Only longitude, latitude and the GPS timestamp vary; every other field is fixed so the last
	 * record can be checked field by field.
	 */
	private static PositionEstimate pe(int lon, int lat, long tsGps) {
		return PbUtil.toPositionEstimate(PositionEstimate.PositionTypeEnum.FILTERED, lon, lat, 3f, 50f, 5f, 90f, 12.5f, 7, 2, 1f, 0.5f, 0.25f,
				PositionEstimate.HeadingDetectionEnum.HEADING_RAW_GPS, PositionEstimate.SpeedDetectionEnum.SPEED_WHEEL_TICKS,
				PositionEstimate.SlopeDetectionEnum.SLOPE_BY_MAP, tsGps);
	}

	@Test
	public void positionEstimatesReadBackWithLaterPointsAsDeltas() throws Exception {
		long before = System.currentTimeMillis();
		String path = writeLines(line(pe(116300000, 39900000, 11L)), line(pe(116300100, 39899800, 12L)), line(pe(116300150, 39899900, 13L)));

		List<PositionEstimate> list = PbUtil.getPositionEstimateList(path);

		assertEquals(3, list.size());
		assertEquals(PbUtil.getMapPoint2D(116300000, 39900000), list.get(0).getPointSegments());
		// Difference from the previous point: 116300100 - 116300000 = 100 and 39899800 - 39900000
		// = -200.
		assertEquals(PbUtil.getMapPoint2D(100, -200), list.get(1).getPointSegments());
		// Relative to the second point, not the first: 116300150 - 116300100 = 50 and 39899900 -
		// 39899800 = 100.
		assertEquals(PbUtil.getMapPoint2D(50, 100), list.get(2).getPointSegments());
		PositionEstimate last = list.get(2);
		assertEquals(13L, last.getTimestampGPS());
		// The UTC time is set inside PbUtil, so only a lower bound taken before building can be
		// checked.
		assertTrue(last.getTimestampUTC() >= before);
		assertEquals(PositionEstimate.PositionTypeEnum.FILTERED, last.getPositionType());
		assertEquals(12.5f, last.getSpeed(), 0f);
		assertEquals(7, last.getSatelliteNumber());
		assertEquals(0.25f, last.getSlopeAccuracyDeg(), 0f);
		assertEquals(PositionEstimate.SpeedDetectionEnum.SPEED_WHEEL_TICKS, last.getSpeedDetectionType());
		assertEquals(PositionEstimate.SlopeDetectionEnum.SLOPE_BY_MAP, last.getSlopeDetectionType());
	}

	@Test
	public void pathSegmentsReadBackWithDeltasInsideEachSegment() throws Exception {
		// Differences apply inside one segment and restart with each new segment, whose first
		// point stays absolute.
		PathSegment full = PbUtil.toPathSegment(Arrays.asList(PbUtil.getMapPoint2D(1000, 2000), PbUtil.getMapPoint2D(1010, 1990),
				PbUtil.getMapPoint2D(1030, 2000)), Arrays.asList(7L, 8L), PathSegment.RouteBaseTypeEnum.ROUTE_BASE_NAVIGATION, "17Q4");
		// A single point and no ids: the smallest segment, whose optional parts are checked as
		// absent after reading.
		PathSegment bare = PbUtil.toPathSegment(Collections.singletonList(PbUtil.getMapPoint2D(500, 600)),
				Collections.<Long>emptyList(), PathSegment.RouteBaseTypeEnum.ROUTE_BASE_FREE_DRIVE, "");

		List<PathSegment> list = PbUtil.getPathSegmentList(writeLines(line(full), line(bare)));

		assertEquals(2, list.size());
		// Worked values: (1010 - 1000, 1990 - 2000) = (10, -10) and (1030 - 1010, 2000 - 1990) =
		// (20, 10).
		assertEquals(Arrays.asList(PbUtil.getMapPoint2D(1000, 2000), PbUtil.getMapPoint2D(10, -10), PbUtil.getMapPoint2D(20, 10)),
				list.get(0).getPointSegmentsList());
		assertEquals(Arrays.asList(7L, 8L), list.get(0).getNavinfoIdsList());
		assertEquals("17Q4", list.get(0).getNavinfoDataVer());
		assertEquals(PathSegment.RouteBaseTypeEnum.ROUTE_BASE_NAVIGATION, list.get(0).getRouteBaseType());
		assertEquals(full.getTimestampUTC(), list.get(0).getTimestampUTC());
		assertEquals(Collections.singletonList(PbUtil.getMapPoint2D(500, 600)), list.get(1).getPointSegmentsList());
		assertEquals(0, list.get(1).getNavinfoIdsCount());
		assertTrue(!list.get(1).hasNavinfoDataVer());
		assertEquals(PathSegment.RouteBaseTypeEnum.ROUTE_BASE_FREE_DRIVE, list.get(1).getRouteBaseType());
	}

	@Test
	public void readEnvelopeStampsTheCurrentTime() throws Exception {
		long before = System.currentTimeMillis();
		// The input carries timestamps 5 and 6; reading replaces both with the current time, so
		// each is at least the time taken before the call.
		Envelope env = PbUtil.readEnvelope(b64(Envelope.newBuilder().setTimestamp(5L).setTimestampNTP(6L).build()), null);

		assertTrue(env.getTimestamp() >= before);
		assertTrue(env.getTimestampNTP() >= before);
	}

	@Test
	public void pathEventsReadFromSeparatedNaviEvents() throws Exception {
		NaviEvent start = PbUtil.toNaviEvent(NaviEvent.NaviEventEnum.NAVI_START);
		NaviEvent reroute = PbUtil.toNaviEvent(NaviEvent.NaviEventEnum.NAVI_REROUTE);
		// Every encoded event, the last included, is followed by the separator; the trailing
		// separator must not add a record, so exactly two come back.
		String str = b64(PathEvent.newBuilder().setNaviEvent(start).build()) + PbUtil.SEPARATOR
				+ b64(PathEvent.newBuilder().setNaviEvent(reroute).build()) + PbUtil.SEPARATOR;

		List<PathEvent> list = PbUtil.getPathEventList(str);

		assertEquals(2, list.size());
		assertEquals(start, list.get(0).getNaviEvent());
		assertEquals(NaviEvent.NaviEventEnum.NAVI_REROUTE, list.get(1).getNaviEvent().getType());
		assertTrue(list.get(1).getNaviEvent().getTimestampUTC() > 0);
	}

	@Test
	public void corruptInputTakesTheErrorPaths() throws Exception {
		// a length-delimited field 4 that claims 5 bytes and has 1
		String corrupt = Base64.getEncoder().encodeToString(new byte[] {0x22, 0x05, 0x08});
		// The corrupt line sits between two valid ones; the file reader keeps only what it read
		// before it, so the third record is lost too.
		String path = writeLines(line(pe(10, 20, 1L)), URLEncoder.encode(corrupt, "UTF-8"), line(pe(30, 40, 2L)));

		List<PositionEstimate> list = PbUtil.getPositionEstimateList(path);
		assertEquals(1, list.size());
		assertEquals(PbUtil.getMapPoint2D(10, 20), list.get(0).getPointSegments());
		// A file that does not exist gives null rather than an empty list.
		assertNull(PbUtil.getPositionEstimateList(new File(tmp.getRoot(), "missing").getPath()));
		try {
			// String readers, unlike the file reader, let the parse exception out.
			PbUtil.readEnvelope(corrupt, null);
			fail();
		} catch (InvalidProtocolBufferException expected) {
		}
		try {
			// A valid default event before the corrupt part does not save the call: one bad piece
			// fails the whole list.
			PbUtil.getPathEventList(b64(PathEvent.getDefaultInstance()) + PbUtil.SEPARATOR + corrupt);
			fail();
		} catch (InvalidProtocolBufferException expected) {
		}
	}
}
