/*
 * Carries a sequence number, a string key and a byte array through the codec under tags 0 to 2,
 * all read with the flag true and written without null checks.
 */
package com.dataeye.protocol;

import com.dataeye.codec.CodecReader;
import com.dataeye.codec.CodecWriter;
import com.dataeye.codec.CodecStruct;

public final class BinaryPayload extends CodecStruct
        implements Cloneable
{

    public BinaryPayload()
    {
        seq = 0;
        key = "";
        data = null;
    }

    @Override
    public void readFrom(CodecReader reader)
    {
        seq = reader.read(seq, 0, true);
        key = reader.readString(1, true);
        // The one-byte array is built once, kept in the static field for every instance, and
        // handed to the reader as the byte-array argument for tag 2.
        if(defaultData == null)
        {
            defaultData = new byte[1];
            defaultData[0] = 0;
        }
        data = reader.read(defaultData, 2, true);
    }

    @Override
    public void writeTo(CodecWriter writer)
    {
        writer.write(seq, 0);
        writer.write(key, 1);
        writer.write(data, 2);
    }

    public int seq;
    public String key;
    public byte data[];
    static byte defaultData[];
}
