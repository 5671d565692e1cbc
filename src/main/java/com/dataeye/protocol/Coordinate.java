/*
 * Holds three ints and a visibility flag and round-trips them through the codec as tags 0 to 3. x
 * and y are read with the flag true and z and visible with it false, while writeTo writes all four
 * unconditionally.
 */
package com.dataeye.protocol;

import com.dataeye.codec.CodecReader;
import com.dataeye.codec.CodecWriter;
import com.dataeye.codec.CodecStruct;

public final class Coordinate extends CodecStruct
        implements Cloneable
{

    public Coordinate()
    {
        x = 0;
        y = 0;
        z = 0;
        visible = false;
    }

    public Coordinate(int xValue, int yValue, int zValue, boolean visibleValue)
    {
        x = xValue;
        y = yValue;
        // Assigning visible before z has no effect on the result, since the four assignments are
        // independent.
        visible = visibleValue;
        z = zValue;
    }

    @Override
    public void readFrom(CodecReader reader)
    {
        x = reader.read(x, 0, true);
        y = reader.read(y, 1, true);
        z = reader.read(z, 2, false);
        visible = reader.read(visible, 3, false);
    }

    @Override
    public void writeTo(CodecWriter writer)
    {
        writer.write(x, 0);
        writer.write(y, 1);
        writer.write(z, 2);
        writer.write(visible, 3);
    }

    public int x;
    public int y;
    public int z;
    public boolean visible;
}
