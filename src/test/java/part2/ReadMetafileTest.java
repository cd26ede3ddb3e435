/*
 * Runs ReadMetafile.main end to end: each test builds a metafile from 16-bit words, writes it to
 * inputstream.wmf, captures what main prints and compares the lines. The last test checks the
 * little-endian readers directly.
 */
package part2;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** Surefire runs these in target/test-work, so main reads the inputstream.wmf written here. */
public class ReadMetafileTest {

  /**
   * The first two words read as one little-endian 32-bit value 0x9AC6CDD7, which main prints
   * signed as -1698247209.
   */
  private static final int[] PLACEABLE = {0xCDD7, 0x9AC6, 0, 0, 0, 1000, 1000, 1440, 0, 0, 0};
  /**
   * Type 1, header size 9 words, version 0x300 (768), file size 28 stored low word first, object
   * count 0.
   */
  private static final int[] HEADER = {1, 9, 0x300, 28, 0, 0, 7, 0, 0};

  /** Writes the 16-bit words low byte first as inputstream.wmf, runs main and returns its lines. */
  private static List<String> run(int[]... parts) throws Exception {
    try (FileOutputStream out = new FileOutputStream("inputstream.wmf")) {
      for (int[] words : parts) {
        for (int w : words) {
          // write keeps only the low 8 bits, so these two calls emit each word low byte first.
          out.write(w);
          out.write(w >> 8);
        }
      }
    }
    PrintStream stdout = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      ReadMetafile.main(new String[0]);
    } finally {
      // Restored in finally so a failing main does not leave later tests printing into the buffer.
      System.setOut(stdout);
    }
    // \R splits on any line break, so the platform line separator does not matter.
    return Arrays.asList(printed.toString().split("\\R"));
  }

  @Test
  public void readsHeaderAndEachRecordSkippingParameters() throws Exception {
    // Three records with 32-bit sizes 5, 4 and 7 words, each holding a function word and then its
    // parameter words. The final three-word record with function 0 adds no line.
    int[] records = {5, 0, 0x20B, 0, 0, 4, 0, 0x103, 1, 7, 0, 0x41B, 9, 9, 1, 1, 3, 0, 0};
    assertEquals(Arrays.asList("-1698247209", "Placeable!", "It's a metafile!", "Version: 768",
        "File size: 28", "Object count: 0", "Function number: 20b", "Function number: 103",
        "Function number: 41b"), run(PLACEABLE, HEADER, records));
  }

  @Test
  public void refusesAWrongKey() throws Exception {
    assertEquals(Arrays.asList("4660", "Not a placeable metafile"), run(new int[] {0x1234, 0}));
  }

  @Test
  public void refusesAWrongTypeOrHeaderLength() throws Exception {
    List<String> refused = Arrays.asList("-1698247209", "Placeable!", "Not a metafile!");
    assertEquals(refused, run(PLACEABLE, new int[] {2, 9}));
    assertEquals(refused, run(PLACEABLE, new int[] {1, 8}));
  }

  @Test
  public void stopsAtARecordUnderThreeWords() throws Exception {
    List<String> lines = run(PLACEABLE, HEADER, new int[] {2, 0, 0x20B});
    // The first six lines come from the placeable and standard headers.
    assertEquals(Arrays.asList("Function number: 20b", "Invalid record size: 2"),
        lines.subList(6, lines.size()));
  }

  @Test
  public void readsLittleEndianWithSign() throws Exception {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(new byte[] {
        0x34, 0x12, 0x00, (byte) 0x80, (byte) 0xD7, (byte) 0xCD, (byte) 0xC6, (byte) 0x9A}));
    assertEquals(0x1234, ReadMetafile.MyFileUtil.readIntel16(in));
    // Bytes 00 80 give 0x8000, which comes back sign-extended as -32768.
    assertEquals(-32768, ReadMetafile.MyFileUtil.readIntel16(in));
    assertEquals(0x9AC6CDD7, ReadMetafile.MyFileUtil.readIntel32(in));
  }
}
