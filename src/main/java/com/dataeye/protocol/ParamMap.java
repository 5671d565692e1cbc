/*
 * Pairs a string key with a parameter map under tags 0 and 1. Both are read with the flag true and
 * written without a null check, even though params starts null.
 */
package com.dataeye.protocol;

import com.dataeye.codec.CodecReader;
import com.dataeye.codec.CodecWriter;
import com.dataeye.codec.CodecStruct;
import java.util.HashMap;
import java.util.Map;

public final class ParamMap extends CodecStruct
        implements Cloneable
{

    public ParamMap()
    {
        key = "";
        params = null;
    }

    @Override
    public void readFrom(CodecReader reader)
    {
        key = reader.readString(0, true);
        // The one-entry empty-string map is built once for the class and passed to the reader for
        // tag 1.
        if(defaultParams == null)
        {
            defaultParams = new HashMap();
            defaultParams.put("", "");
        }
        params = (Map)reader.read(defaultParams, 1, true);
    }

    @Override
    public void writeTo(CodecWriter writer)
    {
        writer.write(key, 0);
        writer.write(params, 1);
    }

    public String key;
    public Map params;
    static Map defaultParams;
}
