/*
 * Holds a label and three int counters, serialized as tags 0 to 3, each read with the flag false.
 * Only label is checked for null before writing, and the three ints are always written.
 * ReportRequest nests this struct at tag 13.
 */
package com.dataeye.protocol;

import com.dataeye.codec.CodecReader;
import com.dataeye.codec.CodecWriter;
import com.dataeye.codec.CodecStruct;

public final class StatsSummary extends CodecStruct
        implements Cloneable
{

    public StatsSummary()
    {
        label = "";
        rank = 0;
        score = 0;
        count = 0;
    }

    @Override
    public void readFrom(CodecReader reader)
    {
        label = reader.readString(0, false);
        rank = reader.read(rank, 1, false);
        score = reader.read(score, 2, false);
        count = reader.read(count, 3, false);
    }

    @Override
    public void writeTo(CodecWriter writer)
    {
        if(label != null)
            writer.write(label, 0);
        writer.write(rank, 1);
        writer.write(score, 2);
        writer.write(count, 3);
    }

    public String label;
    public int rank;
    public int score;
    public int count;
}
