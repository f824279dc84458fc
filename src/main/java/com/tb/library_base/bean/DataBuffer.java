/*
 * Accumulates received byte chunks into one growing array, with length kept equal to the array
 * size.
 */
package com.tb.library_base.bean;

public class DataBuffer {
    public byte[] buf;//数据
    public int length;//数据长度

    public byte[] getBuf() {
        return buf;
    }

    public void setBuf(byte[] buf) {
        this.buf = buf;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
    public static byte[] byteMerger(byte[] bt1, byte[] bt2){
        // Concatenates into a fresh array with bt1 first; neither input is changed.
        byte[] bt3 = new byte[bt1.length+bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }
    public void addBuffer(byte[] bufNew) {
        if(buf==null){
            this.buf = bufNew;
        }else
            this.buf = byteMerger(buf, bufNew);
        // Taken from the merged array, so after chunks of 3 and 2 bytes, length is 5.
        length=buf.length;
    }

    public void clearBuffer(){
        this.buf = null;
        length=0;
    }
}
