/*
 * Holds session identity, numeric settings, a token, and start and end times, serialized as tags 0
 * to 12. sessionId, userId, platform, channel and version are read with the flag true. writeTo
 * skips only extra and token when null and writes everything else unconditionally.
 */
package com.dataeye.protocol;

import com.dataeye.codec.CodecReader;
import com.dataeye.codec.CodecWriter;
import com.dataeye.codec.CodecStruct;

public final class SessionInfo extends CodecStruct
        implements Cloneable
{

    public SessionInfo()
    {
        sessionId = "";
        userId = "";
        // active starts true, and that current value is what readFrom hands to the reader for tag
        // 12.
        active = true;
        platform = 0;
        channel = 0;
        version = 0;
        flags = 0;
        extra = "";
        retryCount = 0;
        timeout = 0;
        token = "";
        startTime = 0;
        endTime = 0;
    }

    @Override
    public void readFrom(CodecReader reader)
    {
        sessionId = reader.readString(0, true);
        userId = reader.readString(1, true);
        platform = reader.read(platform, 2, true);
        channel = reader.read(channel, 3, true);
        version = reader.read(version, 4, true);
        flags = reader.read(flags, 5, false);
        extra = reader.readString(6, false);
        retryCount = reader.read(retryCount, 7, false);
        timeout = reader.read(timeout, 8, false);
        token = reader.readString(9, false);
        startTime = reader.read(startTime, 10, false);
        endTime = reader.read(endTime, 11, false);
        // active is declared third among the fields but carries tag 12, the highest, so both
        // methods handle it last; its tag, not its declaration order, decides its place.
        active = reader.read(active, 12, false);
    }

    @Override
    public void writeTo(CodecWriter writer)
    {
        writer.write(sessionId, 0);
        writer.write(userId, 1);
        writer.write(platform, 2);
        writer.write(channel, 3);
        writer.write(version, 4);
        writer.write(flags, 5);
        if(extra != null)
            writer.write(extra, 6);
        writer.write(retryCount, 7);
        writer.write(timeout, 8);
        if(token != null)
            writer.write(token, 9);
        writer.write(startTime, 10);
        writer.write(endTime, 11);
        writer.write(active, 12);
    }

    public String sessionId;
    public String userId;
    public boolean active;
    public int platform;
    public int channel;
    public int version;
    public int flags;
    public String extra;
    public int retryCount;
    public int timeout;
    public String token;
    public long startTime;
    public long endTime;
}
