/*
 * Builds and reads protocol buffer messages of the logical data model. Readers take Base64 text:
 * lines of a file that are also URL-decoded, an envelope string, or a pipe-joined string of path
 * events. Each is parsed into messages, and the file readers rewrite every point after the first
 * as its difference from the previous absolute point. The to* builders stamp the current device
 * time as the UTC timestamp and fill fields from their arguments.
 */
package com.ellaza.android.ingest.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ellaza.android.ingest.ntp.util.Base64;
import com.ellaza.android.ingest.proto.LogicalDataModelProtos;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class PbUtil {
	/**
	 * Matches the delimiter that getPathEventList splits on.
	 */
	public static final String SEPARATOR = "|";
	public static final int PB_VERSION = 1;
	public static final Charset UTF_8;
	
	static {
		UTF_8 = Charset.forName("UTF-8");
	}
	
	/**
	 * Base64-decodes the UTF-8 bytes of envelopeStr, parses an Envelope and stamps it with the
	 * current time; malformed data throws InvalidProtocolBufferException.
	 */
	public static LogicalDataModelProtos.Envelope readEnvelope(String envelopeStr, Context ctx) throws InvalidProtocolBufferException, UnsupportedEncodingException {

		byte[] tData = envelopeStr.getBytes(UTF_8);
		LogicalDataModelProtos.Envelope.Builder envelopeBuilder = LogicalDataModelProtos.Envelope.parseFrom(Base64.decode(tData, tData.length)).toBuilder();
		envelopeBuilder.setTimestamp(System.currentTimeMillis());
		long ntpTime = System.currentTimeMillis();
		// The NTP timestamp is only set when this value is positive.
		if (ntpTime > 0) {
			envelopeBuilder.setTimestampNTP(ntpTime);
		}
		
		return envelopeBuilder.build();
	}

	/**
	 * Returns null if the file cannot be opened, since the list is created only after the reader.
	 * InvalidProtocolBufferException is an IOException, so a line that fails to parse stops
	 * reading and returns the estimates parsed so far.
	 */
	public static List<LogicalDataModelProtos.PositionEstimate> getPositionEstimateList(String peFilePath) {
		List<LogicalDataModelProtos.PositionEstimate> peList = null;
	    LogicalDataModelProtos.PositionEstimate.Builder curPositionEstimateBuilder;
	    LogicalDataModelProtos.MapPoint2D curPoint = null;
	    BufferedReader br = null;
		try {
	    	// create new reader
			br = new BufferedReader(new FileReader(peFilePath));
			
			// read from file
			peList = new ArrayList<LogicalDataModelProtos.PositionEstimate>();
			LogicalDataModelProtos.MapPoint2D prePoint = null;
		    String tmp;
		    byte[] tData;
			while((tmp = br.readLine()) != null) {
				tData = (URLDecoder.decode(tmp, "UTF-8")).getBytes(UTF_8);
				// Each line is URL-decoded, then Base64-decoded, then parsed.
				curPositionEstimateBuilder = LogicalDataModelProtos.PositionEstimate.parseFrom(Base64.decode(tData, tData.length)).toBuilder();
				curPoint = curPositionEstimateBuilder.getPointSegments();
				// Delta-encoding: absolute points (lat 100, lon 200), (105, 198), (110, 201) are
				// stored as (100, 200), (5, -2), (5, 3).
				if (prePoint != null) {
					LogicalDataModelProtos.MapPoint2D.Builder curPointBuilder = curPoint.toBuilder();
					curPointBuilder.setLat(curPoint .getLat() - prePoint.getLat());
					curPointBuilder.setLon(curPoint.getLon() - prePoint.getLon());
					curPositionEstimateBuilder.setPointSegments(curPointBuilder);
				}
				// curPoint still holds the absolute values, so each delta is taken against the
				// previous absolute point and errors do not accumulate.
				prePoint = curPoint;
				peList.add(curPositionEstimateBuilder.build());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the file on success and on a read or parse failure.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return peList;
	}

	/**
	 * The UTC timestamp comes from the device clock at call time; lon and lat are wrapped by
	 * getMapPoint2D unchanged.
	 */
	public static LogicalDataModelProtos.PositionEstimate toPositionEstimate(LogicalDataModelProtos.PositionEstimate.PositionTypeEnum pType, 
			int lon, int lat, float horAcc, float altitude, float altAcc, float heading, float speed, int sNum, int slope, float heaAcc, 
			float speAcc, float sloAcc, LogicalDataModelProtos.PositionEstimate.HeadingDetectionEnum heaDet, LogicalDataModelProtos.PositionEstimate.SpeedDetectionEnum speDet, 
			LogicalDataModelProtos.PositionEstimate.SlopeDetectionEnum sloDet, long timestampGPS) {
		LogicalDataModelProtos.PositionEstimate.Builder peBuilder = LogicalDataModelProtos.PositionEstimate.newBuilder();
		peBuilder.setTimestampUTC(System.currentTimeMillis());
		peBuilder.setTimestampGPS(timestampGPS);
		peBuilder.setPositionType(pType);
		peBuilder.setPointSegments(getMapPoint2D(lon, lat));
		peBuilder.setHorizontalAccuracy(horAcc);
		peBuilder.setAltitude(altitude);
		peBuilder.setAltitudeAccuracy(altAcc);
		peBuilder.setHeading(heading);
		peBuilder.setSpeed(speed);
		peBuilder.setSatelliteNumber(sNum);
		peBuilder.setSlope(slope);
		peBuilder.setHeadingAccuracyDeg(heaAcc);
		peBuilder.setSpeedAccuracyMps(speAcc);
		peBuilder.setSlopeAccuracyDeg(sloAcc);
		peBuilder.setHeadingDetectionType(heaDet);
		peBuilder.setSpeedDetectionType(speDet);
		peBuilder.setSlopeDetectionType(sloDet);
		
		return peBuilder.build();
	}

	/**
	 * Uses the same file and line decoding as getPositionEstimateList, with the same null or
	 * partial result on failure. Points are delta-encoded only within each segment, because
	 * prePoint restarts as null for every line.
	 */
	public static List<LogicalDataModelProtos.PathSegment> getPathSegmentList(String psFilePath) {
	    BufferedReader br = null;
	    List<LogicalDataModelProtos.PathSegment> psList = null;
	    LogicalDataModelProtos.PathSegment.Builder curPathSegmentBuilder;
	    LogicalDataModelProtos.PathSegment curPathSegment;
	    List<LogicalDataModelProtos.MapPoint2D> pointList;
	    
	    try {
			br = new BufferedReader(new FileReader(psFilePath));
			psList = new ArrayList<LogicalDataModelProtos.PathSegment>();

		    String tmp;
		    byte[] tData;
			while((tmp = br.readLine()) != null) {
				tData = (URLDecoder.decode(tmp, "UTF-8")).getBytes(UTF_8);
				curPathSegment = LogicalDataModelProtos.PathSegment.parseFrom(Base64.decode(tData, tData.length));
				curPathSegmentBuilder = curPathSegment.toBuilder();
				// The points are read before the field is cleared and then re-added in their
				// original order, with converted coordinates.
				pointList = curPathSegmentBuilder.getPointSegmentsList();
				curPathSegmentBuilder.clearPointSegments();
				if (pointList != null) {
					LogicalDataModelProtos.MapPoint2D.Builder curPointBuilder;
					LogicalDataModelProtos.MapPoint2D curPoint;
					LogicalDataModelProtos.MapPoint2D prePoint = null;
					for (int i = 0; i < pointList.size(); i++) {
						curPointBuilder = pointList.get(i).toBuilder();
						// The point is built before its coordinates are changed, so prePoint keeps
						// the absolute position for the next difference.
						curPoint = curPointBuilder.build();
						if (prePoint != null) {
							curPointBuilder.setLat(curPoint.getLat() - prePoint.getLat());
							curPointBuilder.setLon(curPoint.getLon() - prePoint.getLon());
						}
						prePoint = curPoint;
						curPathSegmentBuilder.addPointSegments(curPointBuilder.build());
					}
				}
				psList.add(curPathSegmentBuilder.build());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return psList;
	}

	public static LogicalDataModelProtos.PathSegment toPathSegment(List<LogicalDataModelProtos.MapPoint2D> pointList, List<Long> naviInfoIdList, 
			LogicalDataModelProtos.PathSegment.RouteBaseTypeEnum rbType, String nvVer) {
		// A null or empty point list, a null or empty id list, or an empty version leaves that
		// field unset; the route base type is always set.
		LogicalDataModelProtos.PathSegment.Builder psBuilder = LogicalDataModelProtos.PathSegment.newBuilder();
		psBuilder.setTimestampUTC(System.currentTimeMillis());
		if (pointList != null && pointList.size() != 0)
			psBuilder.addAllPointSegments(pointList);
		if (naviInfoIdList != null && naviInfoIdList.size() != 0)
			psBuilder.addAllNavinfoIds(naviInfoIdList);
		psBuilder.setRouteBaseType(rbType);
		if (!TextUtils.isEmpty(nvVer))
			psBuilder.setNavinfoDataVer(nvVer);
		
		return psBuilder.build();
	}

	public static LogicalDataModelProtos.MapPoint2D getMapPoint2D(int lon, int lat) {
		LogicalDataModelProtos.MapPoint2D.Builder pointBuilder = LogicalDataModelProtos.MapPoint2D.newBuilder();
		pointBuilder.setLon(lon);pointBuilder.setLat(lat);
		return pointBuilder.build();
	}

	public static List<LogicalDataModelProtos.PathEvent> getPathEventList(String naviEventStr) throws InvalidProtocolBufferException, UnsupportedEncodingException {
		List<LogicalDataModelProtos.PathEvent> pathEventList = new ArrayList<LogicalDataModelProtos.PathEvent>();
		// The pipe is escaped because split takes a regular expression. Pieces are only
		// Base64-decoded, not URL-decoded, and the first piece that fails to parse throws and
		// discards the whole list.
		String[] naviEvents = naviEventStr.split("\\|");
		byte[] tData;
		for (String tStr : naviEvents) {
			tData = tStr.getBytes(UTF_8);
			pathEventList.add(LogicalDataModelProtos.PathEvent.parseFrom(Base64.decode(tData, tData.length)));
		}
		return pathEventList;
	}

	public static LogicalDataModelProtos.NaviEvent toNaviEvent(LogicalDataModelProtos.NaviEvent.NaviEventEnum naviEvent) {
		// Records only the event type and the current device time.
		LogicalDataModelProtos.NaviEvent.Builder naviEventBuilder = LogicalDataModelProtos.NaviEvent.newBuilder();
		naviEventBuilder.setTimestampUTC(System.currentTimeMillis());
		naviEventBuilder.setType(naviEvent);
		return naviEventBuilder.build();
	}
}
