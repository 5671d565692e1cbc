/*
 * Top-level report message that bundles identifiers, event fields, page strings and counters with
 * nested structures into one codec struct. The nested parts are a summary, a device detail, and
 * lists of coordinates, geo points, measurements, event records, binary payloads and app infos.
 * readFrom and writeTo walk the same tags in ascending order, 0 to 15 and then 20 to 29, with 16
 * to 19 unused here. Tags 0 to 3 are read with the flag true and always written; later object
 * fields are written only when non-null, while numeric fields are always written.
 */
package com.dataeye.protocol;

import com.dataeye.codec.CodecReader;
import com.dataeye.codec.CodecWriter;
import com.dataeye.codec.CodecStruct;
import java.util.ArrayList;

public final class ReportRequest extends CodecStruct
        implements Cloneable
{

    public ReportRequest()
    {
        // By default protocolVersion is 8, sdkId is a fixed numeric string and every nested object
        // or list is null. A fresh request therefore writes none of tags 13, 14, 15, 20, 22, 24,
        // 28 or 29.
        protocolVersion = 8;
        appId = "";
        sessionKey = "";
        eventType = "";
        eventName = "";
        sequence = 0;
        count = 0;
        priority = 0;
        pageName = "";
        referPage = "";
        content = "";
        extraInfo = "";
        flags = 0;
        summary = null;
        coordinates = null;
        geoPoints = null;
        measurements = null;
        remark = "";
        records = null;
        title = "";
        binaries = null;
        label = "";
        timestamp = 0L;
        sdkId = "361201003";
        detail = null;
        infos = null;
    }

    @Override
    public void readFrom(CodecReader reader)
    {
        protocolVersion = reader.read(protocolVersion, 0, true);
        appId = reader.readString(1, true);
        sessionKey = reader.readString(2, true);
        eventType = reader.readString(3, true);
        eventName = reader.readString(4, false);
        sequence = reader.read(sequence, 5, false);
        count = reader.read(count, 6, false);
        priority = reader.read(priority, 7, false);
        pageName = reader.readString(8, false);
        referPage = reader.readString(9, false);
        content = reader.readString(10, false);
        extraInfo = reader.readString(11, false);
        flags = reader.read(flags, 12, false);
        // Like the list templates below, a new empty StatsSummary is handed to the reader for tag
        // 13 and the returned object is cast back.
        summary = (StatsSummary)reader.read(new StatsSummary(), 13, false);
        // each one-element list tells the reader which element type to decode
        ArrayList coordinateTemplate = new ArrayList();
        coordinateTemplate.add(new Coordinate());
        coordinates = (ArrayList)reader.read(coordinateTemplate, 14, false);
        ArrayList geoPointTemplate = new ArrayList();
        geoPointTemplate.add(new GeoPoint());
        geoPoints = (ArrayList)reader.read(geoPointTemplate, 15, false);
        ArrayList measurementTemplate = new ArrayList();
        measurementTemplate.add(new Measurement());
        // Measurements use tag 20, the first number after the gap that follows tag 15; writeTo
        // must use the same number.
        measurements = (ArrayList)reader.read(measurementTemplate, 20, false);
        remark = reader.readString(21, false);
        ArrayList recordTemplate = new ArrayList();
        recordTemplate.add(new EventRecord());
        records = (ArrayList)reader.read(recordTemplate, 22, false);
        title = reader.readString(23, false);
        ArrayList binaryTemplate = new ArrayList();
        binaryTemplate.add(new BinaryPayload());
        binaries = (ArrayList)reader.read(binaryTemplate, 24, false);
        label = reader.readString(25, false);
        timestamp = reader.read(timestamp, 26, false);
        sdkId = reader.readString(27, false);
        // A new DeviceDetail serves as the template for tag 28; its constructor sets rooted and
        // emulator to true before the read.
        detail = (DeviceDetail)reader.read(new DeviceDetail(), 28, false);
        ArrayList infoTemplate = new ArrayList();
        infoTemplate.add(new AppInfo());
        infos = (ArrayList)reader.read(infoTemplate, 29, false);
    }

    @Override
    public void writeTo(CodecWriter writer)
    {
        // protocolVersion is a byte, so it is written with writeByte, matching the byte-typed read
        // in readFrom.
        writer.writeByte(protocolVersion, 0);
        writer.write(appId, 1);
        writer.write(sessionKey, 2);
        writer.write(eventType, 3);
        if(eventName != null)
            writer.write(eventName, 4);
        writer.write(sequence, 5);
        writer.write(count, 6);
        writer.write(priority, 7);
        if(pageName != null)
            writer.write(pageName, 8);
        if(referPage != null)
            writer.write(referPage, 9);
        if(content != null)
            writer.write(content, 10);
        if(extraInfo != null)
            writer.write(extraInfo, 11);
        writer.write(flags, 12);
        // From here on, each nested struct or list is skipped when null, so a request built with
        // the no-argument constructor sends none of them unless they are assigned first.
        if(summary != null)
            writer.write(summary, 13);
        if(coordinates != null)
            writer.write(coordinates, 14);
        if(geoPoints != null)
            writer.write(geoPoints, 15);
        if(measurements != null)
            writer.write(measurements, 20);
        if(remark != null)
            writer.write(remark, 21);
        if(records != null)
            writer.write(records, 22);
        if(title != null)
            writer.write(title, 23);
        if(binaries != null)
            writer.write(binaries, 24);
        if(label != null)
            writer.write(label, 25);
        writer.write(timestamp, 26);
        if(sdkId != null)
            writer.write(sdkId, 27);
        if(detail != null)
            writer.write(detail, 28);
        if(infos != null)
            writer.write(infos, 29);
    }

    public byte protocolVersion;
    public String appId;
    public String sessionKey;
    public String eventType;
    public String eventName;
    public int sequence;
    public int count;
    public int priority;
    public String pageName;
    public String referPage;
    public String content;
    public String extraInfo;
    public int flags;
    public StatsSummary summary;
    public ArrayList coordinates;
    public ArrayList geoPoints;
    public ArrayList measurements;
    public String remark;
    public ArrayList records;
    public String title;
    public ArrayList binaries;
    public String label;
    public long timestamp;
    public String sdkId;
    public DeviceDetail detail;
    public ArrayList infos;
}
