/*
 * Declares encode and decode operations that write bytes to an OutputStream and return an int,
 * taking an array range or a String.
 */
package com.demo.YoutubeDownloader.util;

import java.io.IOException;
import java.io.OutputStream;

public interface Encoder {
    public int decode(byte[] in, int inPos, int inAvail, OutputStream out) throws IOException;
    public int decode(String in, OutputStream out) throws IOException;
    public int encode(byte[] in, int inPos, int inAvail, OutputStream out) throws IOException;

}
