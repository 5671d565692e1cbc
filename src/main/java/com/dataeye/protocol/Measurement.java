/*
 * Holds a name, a string value, a long timestamp and two ints, serialized as tags 0 to 4. Every
 * field is read with the flag true, and writeTo passes each one to the writer with no null check,
 * unlike the optional strings in the other structs.
 */
package com.dataeye.protocol;

import com.dataeye.codec.CodecReader;
import com.dataeye.codec.CodecWriter;
import com.dataeye.codec.CodecStruct;

public final class Measurement extends CodecStruct
        implements Cloneable
{

    public Measurement()
    {
        name = "";
        value = "";
        timestamp = 0L;
        category = 0;
        weight = 0;
    }

    @Override
    public void readFrom(CodecReader reader)
    {
        name = reader.readString(0, true);
        value = reader.readString(1, true);
        timestamp = reader.read(timestamp, 2, true);
        category = reader.read(category, 3, true);
        weight = reader.read(weight, 4, true);
    }

    @Override
    public void writeTo(CodecWriter writer)
    {
        writer.write(name, 0);
        writer.write(value, 1);
        writer.write(timestamp, 2);
        writer.write(category, 3);
        writer.write(weight, 4);
    }

    public String name;
    public String value;
    public long timestamp;
    public int category;
    public int weight;
}
