/*
 * Holds a location point, made up of latitude, longitude, provider, address, accuracy,
 * description, level and an enabled flag, serialized as tags 0 to 7. The first five are read with
 * the flag true and written without null checks, and description is the only field skipped when
 * null. priority is set by both constructors but is neither read nor written, so it does not
 * survive a write followed by a read.
 */
package com.dataeye.protocol;

import com.dataeye.codec.CodecReader;
import com.dataeye.codec.CodecWriter;
import com.dataeye.codec.CodecStruct;

public final class GeoPoint extends CodecStruct
        implements Cloneable
{

    public GeoPoint()
    {
        latitude = 0.0D;
        longitude = 0.0D;
        provider = "";
        address = "";
        accuracy = 0;
        description = "";
        level = 0;
        enabled = false;
        priority = 1;
    }

    public GeoPoint(double latitudeValue, double longitudeValue, String providerValue, String addressValue, int accuracyValue, String descriptionValue, int levelValue, boolean enabledValue)
    {
        // priority ends up as 1 whichever constructor is used, since no argument sets it.
        priority = 1;
        latitude = latitudeValue;
        longitude = longitudeValue;
        provider = providerValue;
        address = addressValue;
        accuracy = accuracyValue;
        description = descriptionValue;
        level = levelValue;
        enabled = enabledValue;
    }

    @Override
    public void readFrom(CodecReader reader)
    {
        latitude = reader.read(latitude, 0, true);
        longitude = reader.read(longitude, 1, true);
        provider = reader.readString(2, true);
        address = reader.readString(3, true);
        accuracy = reader.read(accuracy, 4, true);
        description = reader.readString(5, false);
        level = reader.read(level, 6, false);
        enabled = reader.read(enabled, 7, false);
    }

    @Override
    public void writeTo(CodecWriter writer)
    {
        writer.write(latitude, 0);
        writer.write(longitude, 1);
        writer.write(provider, 2);
        writer.write(address, 3);
        writer.write(accuracy, 4);
        if(description != null)
            writer.write(description, 5);
        writer.write(level, 6);
        writer.write(enabled, 7);
    }

    /**
     * The field is also public, so a direct assignment has the same effect as this setter.
     */
    public void setEnabled(boolean flag)
    {
        enabled = flag;
    }

    public double latitude;
    public double longitude;
    public String provider;
    public String address;
    public int accuracy;
    public String description;
    public int level;
    public boolean enabled;
    public int priority;
}
