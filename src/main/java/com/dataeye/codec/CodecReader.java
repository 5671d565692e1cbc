/*
 * Decodes a byte array produced by CodecWriter through one ByteBuffer cursor that moves forward.
 * Every typed read goes through read(Object, ...), which calls find to move the cursor to the
 * requested tag and then decode to turn the payload into a value shaped like the sample. Fields
 * passed on the way are stepped over by skip. Maps, lists and nested records call read again on
 * the same buffer, so a nested record uses up its bytes, end marker included, before the outer
 * record reads on.
 */
package com.dataeye.codec;

import static com.dataeye.codec.CodecWriter.*;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the tagged fields that CodecWriter wrote. Fields are asked for in rising tag order;
 * fields with tags that are not asked for are skipped. An absent optional tag gives back the
 * default, an absent required one throws.
 */
public class CodecReader
{
    /**
     * The shared cursor: reads only move it forward, and find steps back only over the one head it
     * has just looked at.
     */
    private final ByteBuffer in;

    public CodecReader(byte[] data)
    {
        in = ByteBuffer.wrap(data);
    }

    public String readString(int tag, boolean required)
    {
        int type = find(tag, required);
        // The empty string only selects the string branch of decode; an absent optional tag gives
        // null here, not a sample.
        return type < 0 ? null : (String)decode("", type, tag);
    }

    public byte read(byte value, int tag, boolean required)
    {
        // The cast to Object picks the general overload; without it the call would resolve to this
        // same method again. The overloads below work the same way.
        return (Byte)read((Object)value, tag, required);
    }

    public boolean read(boolean value, int tag, boolean required)
    {
        return (Boolean)read((Object)value, tag, required);
    }

    public int read(int value, int tag, boolean required)
    {
        return (Integer)read((Object)value, tag, required);
    }

    public long read(long value, int tag, boolean required)
    {
        return (Long)read((Object)value, tag, required);
    }

    public double read(double value, int tag, boolean required)
    {
        return (Double)read((Object)value, tag, required);
    }

    public byte[] read(byte[] value, int tag, boolean required)
    {
        return (byte[])read((Object)value, tag, required);
    }

    /**
     * Reads a value of the sample's type: a one-entry map gives the key and value types, a
     * one-element list the element type, and a record is filled through its own readFrom.
     */
    public Object read(Object sample, int tag, boolean required)
    {
        int type = find(tag, required);
        return type < 0 ? sample : decode(sample, type, tag);
    }

    /** Moves to the field with the tag and gives its type, or -1 where it is absent. */
    private int find(int tag, boolean required)
    {
        // Each field head is a tag byte followed by a type byte. With fields 0, 1 and 3 and tag 2
        // asked for, fields 0 and 1 are skipped, tag 3 stops the loop, and a required tag 2
        // throws.
        while(in.hasRemaining())
        {
            int at = in.position();
            int fieldTag = in.get();
            int type = in.get();
            if(type == STRUCT_END || fieldTag > tag)
            {
                // A struct end or a higher tag means the wanted tag is not here. Moving back to
                // that head lets the next find, or skipToStructEnd, read it again.
                in.position(at);
                break;
            }
            if(fieldTag == tag)
                return type;
            skip(type);
        }
        if(required)
            throw new IllegalStateException("required tag " + tag + " is missing");
        return -1;
    }

    private void skip(int type)
    {
        switch(type)
        {
        case BYTE:
            in.get();
            break;
        case INT:
            in.getInt();
            break;
        case LONG:
        case DOUBLE:
            in.getLong();
            break;
        case STRING:
        case BYTES:
            int length = in.getInt();
            in.position(in.position() + length);
            break;
        case MAP:
        case LIST:
            // Each map entry is two headed fields, a key under tag 0 and a value under tag 1, so a
            // map of 3 entries walks 6 heads. Each element's tag byte is dropped and its type
            // drives a recursive skip.
            for(int n = in.getInt() * (type == MAP ? 2 : 1); n > 0; n--)
            {
                in.get();
                skip(in.get());
            }
            break;
        case STRUCT_BEGIN:
            // A nested record carries no length, so its fields are walked one by one up to its end
            // marker.
            skipToStructEnd();
            break;
        default:
            throw new IllegalStateException("unknown field type " + type);
        }
    }

    private void skipToStructEnd()
    {
        while(true)
        {
            // The tag byte of each field, and of the end marker, carries nothing here.
            in.get();
            int type = in.get();
            if(type == STRUCT_END)
                return;
            skip(type);
        }
    }

    private Object decode(Object sample, int type, int tag)
    {
        if(sample instanceof Byte || sample instanceof Boolean || sample instanceof Integer || sample instanceof Long)
        {
            long value;
            // Whole numbers widen but never narrow. A byte field fits any of the four samples, an
            // int field fits all but Byte, and a long field fits only Long, so an int field read
            // into a Byte sample throws.
            if(type == BYTE)
                value = in.get();
            else if(type == INT && !(sample instanceof Byte))
                value = in.getInt();
            else if(type == LONG && sample instanceof Long)
                value = in.getLong();
            else
                throw mismatch(sample, tag);
            if(sample instanceof Byte)
                return (byte)value;
            // Any nonzero value is true, so an int field holding 2 reads as true.
            if(sample instanceof Boolean)
                return value != 0;
            // Each branch is cast to Object so the int stays an Integer; in a plain ternary it
            // would be promoted to long and boxed as a Long.
            return sample instanceof Integer ? (Object)(int)value : (Object)value;
        }
        if(sample instanceof Double && type == DOUBLE)
            return in.getDouble();
        if((sample instanceof String && type == STRING) || (sample instanceof byte[] && type == BYTES))
        {
            byte[] data = new byte[in.getInt()];
            in.get(data);
            return sample instanceof String ? new String(data, StandardCharsets.UTF_8) : data;
        }
        if(sample instanceof Map && type == MAP)
        {
            // The sample map must hold an entry. Its key and value are the samples for every entry
            // read, under the fixed tags 0 and 1 that the writer uses.
            Map.Entry entry = (Map.Entry)((Map)sample).entrySet().iterator().next();
            Map map = new HashMap();
            for(int n = in.getInt(); n > 0; n--)
            {
                Object key = read(entry.getKey(), 0, true);
                map.put(key, read(entry.getValue(), 1, true));
            }
            return map;
        }
        if(sample instanceof List && type == LIST)
        {
            List list = new ArrayList();
            for(int n = in.getInt(); n > 0; n--)
                list.add(read(((List)sample).get(0), 0, true));
            return list;
        }
        if(sample instanceof CodecStruct && type == STRUCT_BEGIN)
        {
            CodecStruct struct;
            try
            {
                // The record's class needs a no-argument constructor. A fresh instance is filled,
                // so the sample's own fields stay unchanged.
                struct = (CodecStruct)sample.getClass().getDeclaredConstructor().newInstance();
            }
            catch(ReflectiveOperationException e)
            {
                throw new IllegalStateException(e);
            }
            struct.readFrom(this);
            // readFrom stops before fields it does not ask for. This call skips them and uses up
            // the end marker, so the outer reader resumes just after the record.
            skipToStructEnd();
            return struct;
        }
        throw mismatch(sample, tag);
    }

    private IllegalStateException mismatch(Object sample, int tag)
    {
        return new IllegalStateException("tag " + tag + " does not hold a " + sample.getClass().getSimpleName());
    }
}
