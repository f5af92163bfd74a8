/*
 * Loads internal asset files by path, dropping a leading '/' and reading the stream in chunks of
 * up to 1000 bytes through readChunk, which returns null at the end of the stream. loadShortMatrix
 * and loadBytes parse text where every value is followed by a comma, filling a short grid or a
 * growing byte array. loadText returns the whole file decoded as one string. Each method closes
 * its stream in a finally block.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceLoader {
    public static short[][] loadShortMatrix(String fullPath, int width, int height) throws IOException {

        if(fullPath.startsWith("/"))
            fullPath = fullPath.substring(1);

        Logger.log("Loading..." + fullPath, (short) 1);

        // Values fill the grid row by row with no row separator: for width 3 and height 2,
        // "1,2,3,4,5,6," gives the rows {1,2,3} and {4,5,6}. Every value, including the last,
        // needs a trailing comma, and any other character, such as a space or line break, becomes
        // part of the number so that Short.parseShort throws.
        short matrix[][] = new short[height][width];
        char c;
        String data = "";
        int fetch = 0;
        InputStream stream;
        byte[] chunk;
        int row = 0;
        int col = 0;
        stream = Gdx.files.internal(fullPath).read();
        try {
            chunk = readChunk(stream);
            while (row < height) {
                col = 0;
                while (col < width) {
                    c = (char) chunk[fetch++];
                    // The next chunk is fetched as soon as the index passes the end of the current
                    // one, so a value split across two chunks is still joined in data.
                    if (fetch >= chunk.length) {
                        chunk = readChunk(stream);
                        fetch = 0;
                    }
                    if (c == ',') {
                        matrix[row][col] = Short.parseShort(data);
                        col++;
                        data = "";
                    } else
                        data += c;

                }
                row++;
            }
        } finally {
            stream.close();
        }
        return matrix;
    }

    public static byte[] loadBytes(String fullPath) throws IOException {


        if(fullPath.startsWith("/"))
            fullPath = fullPath.substring(1);

        Logger.log("Loading..." + fullPath, (short) 1);


        byte[] fileData = new byte[1000];

        char c;
        String data = "";
        int fetch = 0;
        InputStream stream;
        byte[] chunk;
        int col = 0;
        stream = Gdx.files.internal(fullPath).read();
        try {
            chunk = readChunk(stream);
            while (true) {
                c = (char) chunk[fetch++];
                if (fetch >= chunk.length) {
                    chunk = readChunk(stream);
                    fetch = 0;
                }
                if (c == ',') {
                    // A "}" token followed by a comma ends the data; for example, "5,-3,}," yields
                    // {5, -3}. Each value must fit in -128..127, or parseByte throws.
                    if (data.equals("}"))
                        break;
                    // The buffer grows by 1000 slots at a time and is trimmed to col entries at
                    // the end.
                    if (col >= fileData.length)
                        fileData = growArray(fileData, 1000);
                    fileData[col] = Byte.parseByte(data);
                    col++;
                    data = "";
                } else
                    data += c;
            }
        } finally {
            stream.close();
        }

        byte[] newData = new byte[col];
        System.arraycopy(fileData, 0, newData, 0, col);

        return newData;
    }

    public static String loadText(String fullPath) throws IOException {

        if(fullPath.startsWith("/"))
            fullPath = fullPath.substring(1);

        Logger.log("Loading..." + fullPath, (short) 1);

        InputStream stream = Gdx.files.internal(fullPath).read();
        ByteArrayOutputStream text = new ByteArrayOutputStream();

        //no EOF mechanism so we have to do this
        byte[] b;
        // Chunks are read until readChunk returns null, and all of them are decoded together with
        // the default charset, so a character split between two chunks stays whole.
        try {
            while ((b = readChunk(stream)) != null) {
                text.write(b, 0, b.length);
            }
        } finally {
            stream.close();
        }

        return new String(text.toByteArray());
    }

    private static byte[] growArray(byte[] array, int extraSlots) {
        byte[] newArray = new byte[array.length + extraSlots];
        System.arraycopy(array, 0, newArray, 0, array.length);
        return newArray;
    }

    /**
     * Returns a copy exactly as long as the bytes read, so callers can use chunk.length as the
     * valid count; a read of 0 or the end of the stream gives null.
     */
    private static byte[] readChunk(InputStream in) throws IOException {
        byte[] buffer = new byte[1000];
        int read = in.read(buffer, 0, buffer.length);
        if (read == 0 || read == -1) {
            return null;
        } else {
            byte[] tempArray = new byte[read];
            System.arraycopy(buffer, 0, tempArray, 0, read);
            return tempArray;
        }
    }

}
