package com.dataeye.codec;

/**
 * Base of the tagged report records: each record writes its fields under fixed tags and reads
 * them back by the same tags.
 */
public abstract class CodecStruct
{
    /**
     * writeTo must write its tags in rising order, because readFrom finds fields by scanning
     * forward.
     */
    public abstract void readFrom(CodecReader reader);

    public abstract void writeTo(CodecWriter writer);
}
