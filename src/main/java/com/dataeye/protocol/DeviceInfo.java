/*
 * Holds device model, OS, network and locale strings and a one-byte status, serialized as tags 0
 * to 6 in ascending order. deviceModel is the only field read with the flag true and the only
 * string written unconditionally; the other strings are skipped when null.
 */
package com.dataeye.protocol;

import com.dataeye.codec.CodecReader;
import com.dataeye.codec.CodecWriter;
import com.dataeye.codec.CodecStruct;

public final class DeviceInfo extends CodecStruct
        implements Cloneable
{

    public DeviceInfo()
    {
        deviceModel = "";
        osName = "";
        osVersion = "";
        status = 0;
        ip = "";
        carrier = "";
        language = "";
    }

    @Override
    public void readFrom(CodecReader reader)
    {
        deviceModel = reader.readString(0, true);
        osName = reader.readString(1, false);
        osVersion = reader.readString(2, false);
        status = reader.read(status, 3, false);
        ip = reader.readString(4, false);
        carrier = reader.readString(5, false);
        language = reader.readString(6, false);
    }

    @Override
    public void writeTo(CodecWriter writer)
    {
        writer.write(deviceModel, 0);
        if(osName != null)
            writer.write(osName, 1);
        if(osVersion != null)
            writer.write(osVersion, 2);
        // status is a byte field and is written with writeByte rather than write; changing its
        // type would require changing this call too.
        writer.writeByte(status, 3);
        if(ip != null)
            writer.write(ip, 4);
        if(carrier != null)
            writer.write(carrier, 5);
        if(language != null)
            writer.write(language, 6);
    }

    public String deviceModel;
    public String osName;
    public String osVersion;
    public byte status;
    public String ip;
    public String carrier;
    public String language;
}
