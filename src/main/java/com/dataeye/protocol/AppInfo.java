/*
 * Holds application and device identifiers and moves them through the codec: readFrom fills each
 * field from a numbered tag and writeTo emits the same tags 0 to 7 in the same order. Only appKey
 * is read with the flag set to true, and it is the only string written without a null check; the
 * other strings are skipped when null. The four ints are always written.
 */
package com.dataeye.protocol;

import com.dataeye.codec.CodecReader;
import com.dataeye.codec.CodecWriter;
import com.dataeye.codec.CodecStruct;

public final class AppInfo extends CodecStruct
        implements Cloneable
{

    public AppInfo()
    {
        // Every string starts empty rather than null, so a freshly built instance passes all the
        // null checks in writeTo and writes all eight tags.
        appKey = "";
        appVersion = "";
        channelId = "";
        osType = 0;
        osVersion = 0;
        sdkVersion = 0;
        netType = 0;
        deviceId = "";
    }

    @Override
    public void readFrom(CodecReader reader)
    {
        appKey = reader.readString(0, true);
        appVersion = reader.readString(1, false);
        channelId = reader.readString(2, false);
        osType = reader.read(osType, 3, false);
        osVersion = reader.read(osVersion, 4, false);
        sdkVersion = reader.read(sdkVersion, 5, false);
        netType = reader.read(netType, 6, false);
        deviceId = reader.readString(7, false);
    }

    @Override
    public void writeTo(CodecWriter writer)
    {
        writer.write(appKey, 0);
        if(appVersion != null)
            writer.write(appVersion, 1);
        if(channelId != null)
            writer.write(channelId, 2);
        writer.write(osType, 3);
        writer.write(osVersion, 4);
        writer.write(sdkVersion, 5);
        writer.write(netType, 6);
        if(deviceId != null)
            writer.write(deviceId, 7);
    }

    public String appKey;
    public String appVersion;
    public String channelId;
    public int osType;
    public int osVersion;
    public int sdkVersion;
    public int netType;
    public String deviceId;
}
