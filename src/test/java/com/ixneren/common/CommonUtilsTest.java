/*
 * Exercises the shared helpers without Android: FileUtils zipping, unzipping, MD5 and deletion in
 * a temporary folder, rejection of a zip entry aimed outside its target, parsing and formatting of
 * range lists, and the duration, time, CSV and string helpers.
 */
package com.ixneren.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommonUtilsTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void zipsAFolderAndUnzipsItBack() throws Exception {
    File src = tmp.newFolder("src");
    new File(src, "a").mkdir();
    FileUtils.writeStringToFile(new File(src, "a/one.txt").getPath(), "one");
    FileUtils.writeStringToFile(new File(src, "two.txt").getPath(), "two");
    String zip = new File(tmp.getRoot(), "pack.zip").getPath();

    // The cast makes null the whole filter array rather than one element of it. The unzip below
    // reproduces a/one.txt relative to its target.
    FileUtils.zipFiles(zip, src.getPath() + "/", (String[]) null);
    // The folder is made under the rule's root, so it is removed with the root.
    File out = FileUtils.createTempDirectory(tmp.getRoot());
    FileUtils.unzipFile(zip, out.getPath());

    assertEquals("one", FileUtils.readFileToString(new File(out, "a/one.txt").getPath()));
    assertEquals("two", FileUtils.readFileToString(new File(out, "two.txt").getPath()));
    // A file's digest equals the digest of its text, and the fixed value below pins the lowercase
    // hex form.
    assertEquals(FileUtils.computeFileMd5(new File(src, "two.txt").getPath()), FileUtils.computeStringMd5("two"));
    assertEquals("b8a9f715dbb64fd5c56e7783c6820a61", FileUtils.computeStringMd5("two"));
    assertTrue(FileUtils.checkFileMd5(new File(out, "two.txt").getPath(), FileUtils.computeStringMd5("two")));

    // deleteRecursively also takes a plain file and returns true once it is gone.
    assertTrue(FileUtils.deleteRecursively(new File(out, "two.txt")));
    assertTrue(FileUtils.deleteRecursively(out));
    assertFalse(out.exists());
  }

  @Test
  public void rejectsZipEntriesOutsideTheTarget() throws Exception {
    File zip = new File(tmp.getRoot(), "evil.zip");
    try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
      // The entry name climbs one level above the target folder.
      z.putNextEntry(new java.util.zip.ZipEntry("../escaped.txt"));
      z.write(1);
    }
    File target = tmp.newFolder("t");
    try {
      FileUtils.unzipFile(zip.getPath(), target.getPath());
      // This line is reached only if unzipping returns normally; an AssertionError is not an
      // IOException, so it fails the test.
      throw new AssertionError("unzipped outside its folder");
    } catch (java.io.IOException expected) {
      // The escaped file must not appear in the target's parent, the rule's root.
      assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
    }
  }

  @Test
  public void rangeListsParseAndFormatBack() {
    String silences = "0-150,400-950,1200-1300";
    ArrayList<IntRange> ranges = IntRange.parseList(silences);
    assertEquals(silences, IntRange.formatList(ranges).toString());
    // Bounds are inclusive, so 400-950 contains itself, while 100-200 runs past 150 and 160-390
    // lies in a gap.
    assertTrue(IntRange.containsRange(ranges, 500, 900));
    assertTrue(IntRange.containsRange(ranges, 400, 950));
    assertFalse(IntRange.containsRange(ranges, 100, 200));
    assertFalse(IntRange.containsRange(ranges, 160, 390));
    assertFalse(IntRange.containsRange(null, 0, 1));
    // Bad entries are dropped rather than failing the whole list: two of these four survive.
    assertEquals(2, IntRange.parseList("5-3,x-1,2-9,7-7").size());
    assertNull(IntRange.parse("5-", 0, 1));
    // An empty entry between commas is skipped.
    assertEquals(silences, IntRange.formatList(IntRange.parseList("0-150,,400-950,1200-1300")).toString());

    String zooms = "0-99:2,100-199:5";
    ArrayList<RangeValue> values = RangeValue.parseList(zooms);
    assertEquals(zooms, RangeValue.formatList(values).toString());
    // findValue returns the value of the range holding the position, ends included (99 gives 2),
    // or the default when no range does (200 gives -1).
    assertEquals(5, RangeValue.findValue(values, 150, -1));
    assertEquals(2, RangeValue.findValue(values, 99, -1));
    assertEquals(-1, RangeValue.findValue(values, 200, -1));
    assertEquals(zooms, RangeValue.formatList(RangeValue.parseList(",0-99:2,,100-199:5")).toString());
  }

  @Test
  public void formatsAndSplitsAsCallersUseThem() {
    // 90061000 ms is 90061 s: one day (86400 s) plus 3661 s, which is 1 h 1 min 1 s. 125000 ms is
    // 2 min 5 s, with hours padded to two digits.
    assertEquals("1d01:01:01", DurationFormatter.format(90061000L));
    assertEquals("00:02:05", DurationFormatter.format(125000L));
    assertTrue(DurationFormatter.isOlderThanDays(System.currentTimeMillis() - 3L * 86400000L, 2));
    assertFalse(DurationFormatter.isOlderThanDays(System.currentTimeMillis() - 86400000L, 2));
    // A single millisecond already shows as 0:01, while 60000 ms stays exactly 1:00.
    assertEquals("0:01", TimeFormat.formatMinutesSeconds(1));
    assertEquals("1:00", TimeFormat.formatMinutesSeconds(60000));
    assertEquals("2:05", TimeFormat.formatMinutesSeconds(125000));

    assertEquals("a,b", CsvUtils.join(new String[] {"a", "b"}));
    // An empty list joins to null, not to an empty string.
    assertNull(CsvUtils.join(new ArrayList<String>()));
    // The empty middle item is kept as an empty string while the trailing one is not, and empty
    // input gives null.
    assertEquals(new HashSet<String>(Arrays.asList("a", "", "b")), CsvUtils.splitToSet("a,,b,"));
    assertNull(CsvUtils.splitToSet(""));
    // Each word is capitalised and the rest of the word lowercased.
    assertEquals("Hello World", StringUtils.capitalizeWords("hELLO wORLD"));
    assertEquals("", StringUtils.nullToEmpty(null));
  }
}
