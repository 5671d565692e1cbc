/*
 * Represents one named event with start and end times, an attribute map and three int counters,
 * round-tripped through the codec as tags 0 to 6. Only name is read with the flag true. attributes
 * starts null and is left out of the output while null.
 */
package com.dataeye.protocol;

import com.dataeye.codec.CodecReader;
import com.dataeye.codec.CodecWriter;
import com.dataeye.codec.CodecStruct;
import java.util.HashMap;
import java.util.Map;

public final class EventRecord extends CodecStruct
        implements Cloneable
{

    public EventRecord()
    {
        name = "";
        startTime = 0L;
        attributes = null;
        endTime = 0L;
        count = 0;
        level = 0;
        status = 0;
    }

    @Override
    public void readFrom(CodecReader reader)
    {
        name = reader.readString(0, true);
        startTime = reader.read(startTime, 1, false);
        // The sample map with one empty-string key and value is created once, kept in the static
        // field for every instance, and given to the reader as the map argument for tag 2.
        if(defaultAttributes == null)
        {
            defaultAttributes = new HashMap();
            defaultAttributes.put("", "");
        }
        attributes = (Map)reader.read(defaultAttributes, 2, false);
        endTime = reader.read(endTime, 3, false);
        count = reader.read(count, 4, false);
        level = reader.read(level, 5, false);
        status = reader.read(status, 6, false);
    }

    @Override
    public void writeTo(CodecWriter writer)
    {
        writer.write(name, 0);
        writer.write(startTime, 1);
        if(attributes != null)
            writer.write(attributes, 2);
        writer.write(endTime, 3);
        writer.write(count, 4);
        writer.write(level, 5);
        writer.write(status, 6);
    }

    public String name;
    public long startTime;
    public Map attributes;
    public long endTime;
    public int count;
    public int level;
    public int status;
    static Map defaultAttributes;
}
