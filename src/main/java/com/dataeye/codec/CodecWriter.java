/*
 * Serialises values into an in-memory buffer in the form CodecReader expects. Each public write
 * only fixes the static type and hands the value to put. put chooses a type code from the value's
 * runtime class, writes the two-byte head and then the payload. Map entries, list elements and
 * record fields go through put again into the same stream: map keys under tag 0, map values under
 * tag 1, and list elements under tag 0.
 */
package com.dataeye.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

/**
 * Writes tagged fields. Each field starts with its tag and its type, one byte each, so that a
 * reader can skip fields it does not ask for; numbers are big-endian, and strings, byte arrays,
 * maps and lists start with their length as an int.
 */
public class CodecWriter
{
    /**
     * Type codes written after each tag. CodecReader imports these and switches on them, so a code
     * changed here changes what it reads.
     */
    static final int BYTE = 0;
    static final int INT = 1;
    static final int LONG = 2;
    static final int DOUBLE = 3;
    static final int STRING = 4;
    static final int BYTES = 5;
    static final int MAP = 6;
    static final int LIST = 7;
    static final int STRUCT_BEGIN = 8;
    static final int STRUCT_END = 9;

    /**
     * Everything written so far stays in this buffer. toByteArray returns a copy of it, so writing
     * may continue after one is taken.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    public byte[] toByteArray()
    {
        return bytes.toByteArray();
    }

    public void writeByte(byte value, int tag)
    {
        put(value, tag);
    }

    public void write(boolean value, int tag)
    {
        put(value, tag);
    }

    public void write(int value, int tag)
    {
        put(value, tag);
    }

    public void write(long value, int tag)
    {
        put(value, tag);
    }

    public void write(double value, int tag)
    {
        put(value, tag);
    }

    public void write(String value, int tag)
    {
        put(value, tag);
    }

    public void write(byte[] value, int tag)
    {
        put(value, tag);
    }

    public void write(Map value, int tag)
    {
        put(value, tag);
    }

    public void write(Collection value, int tag)
    {
        put(value, tag);
    }

    public void write(CodecStruct value, int tag)
    {
        put(value, tag);
    }

    private void head(int tag, int type) throws IOException
    {
        // writeByte keeps only the low eight bits, so the tag and the type take one byte each.
        out.writeByte(tag);
        out.writeByte(type);
    }

    private void put(Object value, int tag)
    {
        try
        {
            if(value instanceof Byte || value instanceof Boolean)
            {
                head(tag, BYTE);
                // A Boolean is stored as a BYTE field holding 1 or 0.
                out.writeByte(value instanceof Boolean ? ((Boolean)value ? 1 : 0) : (Byte)value);
            }
            else if(value instanceof Integer)
            {
                head(tag, INT);
                out.writeInt((Integer)value);
            }
            else if(value instanceof Long)
            {
                head(tag, LONG);
                out.writeLong((Long)value);
            }
            else if(value instanceof Double)
            {
                head(tag, DOUBLE);
                out.writeDouble((Double)value);
            }
            else if(value instanceof String || value instanceof byte[])
            {
                // The length is the count of UTF-8 bytes, not of chars: "东" is one char but three
                // bytes.
                byte[] data = value instanceof String ? ((String)value).getBytes(StandardCharsets.UTF_8) : (byte[])value;
                head(tag, value instanceof String ? STRING : BYTES);
                out.writeInt(data.length);
                out.write(data);
            }
            else if(value instanceof Map)
            {
                head(tag, MAP);
                out.writeInt(((Map)value).size());
                for(Object entry : ((Map)value).entrySet())
                {
                    put(((Map.Entry)entry).getKey(), 0);
                    put(((Map.Entry)entry).getValue(), 1);
                }
            }
            else if(value instanceof Collection)
            {
                head(tag, LIST);
                out.writeInt(((Collection)value).size());
                for(Object element : (Collection)value)
                    put(element, 0);
            }
            else if(value instanceof CodecStruct)
            {
                // The record writes its own fields between the begin head and an end head with tag
                // 0; the end head is how a reader finds where an unread record stops.
                head(tag, STRUCT_BEGIN);
                ((CodecStruct)value).writeTo(this);
                head(0, STRUCT_END);
            }
            else
                throw new IllegalArgumentException("tag " + tag + ": cannot write " + value);
        }
        catch(IOException e)
        {
            // The in-memory stream declares IOException; rethrowing it unchecked means no write
            // method needs a throws clause.
            throw new IllegalStateException(e);
        }
    }
}
