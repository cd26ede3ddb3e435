/*
 * Reads the file "inputstream.wmf" as a little-endian metafile and prints its header fields and
 * each record's function number. main checks a 32-bit key, skips the rest of the placeable header,
 * and validates the type and header length. It then walks the records until it reads function
 * number 0. MyFileUtil builds values byte by byte from the one shared stream, so each read moves
 * the stream forward in order.
 */
package part2;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class ReadMetafile {
 
  public static class MyFileUtil {
     /**
      * Puts the low byte first and casts the result to short, so values of 0x8000 and above come
      * back negative; bytes 0x34, 0x12 give 0x1234.
      */
     public static short readIntel16(DataInputStream f) throws IOException{
        int b1 = f.readUnsignedByte();
        int b2 = f.readUnsignedByte();

        int ret = b1;
        ret |= b2 << 8;

        return (short)ret;
     }
 
     /**
      * Uses the same low-byte-first order over four bytes; bytes 0xD7, 0xCD, 0xC6, 0x9A give
      * 0x9AC6CDD7, which is negative as an int but still equals the int literal it is checked
      * against.
      */
     public static int readIntel32(DataInputStream f) throws IOException{
        int b1 = f.readUnsignedByte();
        int b2 = f.readUnsignedByte();
        int b3 = f.readUnsignedByte();
        int b4 = f.readUnsignedByte();

        int ret = b1;
        ret |= b2 << 8;
        ret |= b3 << 16;
        ret |= b4 << 24;
        return ret;
     }
  }
 
  public static void main(String[] args) throws Exception{
  
  
     // try closes the stream on every path: a wrong key or header, the end record, or a failed read.
     try (DataInputStream dis =
        new DataInputStream(new FileInputStream("inputstream.wmf"))) {

     int i, key = MyFileUtil.readIntel32(dis);
     System.out.println(key);
     if (key != 0x9AC6CDD7){
        System.out.println("Not a placeable metafile");
        return;
     } else {
        System.out.println("Placeable!");
     }

     //Skip 9 16-bit blocks between placeable header and metafile
     for (i=0; i<9; i++){
        MyFileUtil.readIntel16(dis);
     }

     //Check for type and header
     int type = MyFileUtil.readIntel16(dis);
     int headerLen = MyFileUtil.readIntel16(dis);

     if (type != 1 || headerLen != 9){
        System.out.println("Not a metafile!");
     } else {
        System.out.println("It's a metafile!");

        int metaVersion = MyFileUtil.readIntel16(dis);
        System.out.println("Version: " + metaVersion);
        int metaFileSize = MyFileUtil.readIntel32(dis);
        System.out.println("File size: " + metaFileSize);
        int numObjects = MyFileUtil.readIntel16(dis);
        System.out.println("Object count: " + numObjects);
        int maxRecord = MyFileUtil.readIntel32(dis);
        int numParams = MyFileUtil.readIntel16(dis);

        boolean doneProcessingMetaFile = false;
        while (!doneProcessingMetaFile){
           // The size counts 16-bit words, including the three words for size and function read
           // here.
           int recordSize = MyFileUtil.readIntel32(dis);
           int functionNum = MyFileUtil.readIntel16(dis);
           // Function 0 marks the end record, so the loop stops.
           if (functionNum == 0){
              doneProcessingMetaFile = true;
           } else {
              System.out.println("Function number: " + Integer.toHexString(functionNum));
              if (recordSize < 3){
                 System.out.println("Invalid record size: " + recordSize);
                 doneProcessingMetaFile = true;
              } else {
                 // With recordSize 5, this gives (5-3)*2 = 4 parameter bytes. The long arithmetic
                 // keeps large sizes from overflowing.
                 long paramBytes = ((long)recordSize - 3) * 2;
                 for (long j = 0; j < paramBytes; j++){
                    dis.readUnsignedByte();
                 }
              }
              //The record's parameter bytes are read and skipped here
           }
        }
     }
     }

  }
}
