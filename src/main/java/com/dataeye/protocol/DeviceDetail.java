/*
 * Describes device hardware and identity strings plus two boolean flags, serialized as tags 0 to
 * 11. Every field is read with the flag false. writeTo skips each null string but always writes
 * the two booleans, and each tag must stay paired with the same field in both methods for a value
 * to come back where it was written.
 */
package com.dataeye.protocol;

import com.dataeye.codec.CodecReader;
import com.dataeye.codec.CodecWriter;
import com.dataeye.codec.CodecStruct;

public final class DeviceDetail extends CodecStruct
        implements Cloneable
{

    public DeviceDetail()
    {
        brand = "";
        model = "";
        manufacturer = "";
        resolution = "";
        cpuModel = "";
        ramSize = "";
        romSize = "";
        macAddress = "";
        imsi = "";
        androidId = "";
        // Both flags start true, and readFrom hands that current value to the reader as the first
        // argument for tags 10 and 11.
        rooted = true;
        emulator = true;
    }

    @Override
    public void readFrom(CodecReader reader)
    {
        brand = reader.readString(0, false);
        model = reader.readString(1, false);
        manufacturer = reader.readString(2, false);
        resolution = reader.readString(3, false);
        cpuModel = reader.readString(4, false);
        ramSize = reader.readString(5, false);
        romSize = reader.readString(6, false);
        macAddress = reader.readString(7, false);
        imsi = reader.readString(8, false);
        androidId = reader.readString(9, false);
        rooted = reader.read(rooted, 10, false);
        emulator = reader.read(emulator, 11, false);
    }

    @Override
    public void writeTo(CodecWriter writer)
    {
        // A null string is left out entirely, so nothing is written for its tag; an empty string,
        // the constructor default, is still written.
        if(brand != null)
            writer.write(brand, 0);
        if(model != null)
            writer.write(model, 1);
        if(manufacturer != null)
            writer.write(manufacturer, 2);
        if(resolution != null)
            writer.write(resolution, 3);
        if(cpuModel != null)
            writer.write(cpuModel, 4);
        if(ramSize != null)
            writer.write(ramSize, 5);
        if(romSize != null)
            writer.write(romSize, 6);
        if(macAddress != null)
            writer.write(macAddress, 7);
        if(imsi != null)
            writer.write(imsi, 8);
        if(androidId != null)
            writer.write(androidId, 9);
        writer.write(rooted, 10);
        writer.write(emulator, 11);
    }

    public String brand;
    public String model;
    public String manufacturer;
    public String resolution;
    public String cpuModel;
    public String ramSize;
    public String romSize;
    public String macAddress;
    public String imsi;
    public String androidId;
    public boolean rooted;
    public boolean emulator;
}
