/*
 * Static file helpers built on java.io and java.util.zip: packing files into a maximally
 * compressed zip, unpacking a zip stream under a target directory, creating and recursively
 * deleting directories, copying files and streams, splitting and joining path strings, reading and
 * writing whole contents, and MD5 hashing. unzipStream, copyStreamToFile, computeMd5 and
 * writeStreamToFile close the streams handed to them, so callers give those streams up, while
 * readToString leaves its stream open. readToString, writeStringToFile and writeStreamToFile
 * rethrow checked exceptions through sneakyThrow, so an IOException can reach callers that never
 * declared it.
 */
package com.ixneren.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtils {
  /**
   * With null filenames, every regular file under baseDirectory at any depth is archived;
   * otherwise each name becomes a File as given, with relative names resolving against the working
   * directory.
   */
  public static void zipFiles(String zipFile, String baseDirectory, String... filenames) throws IOException {
    List<File> files = null;
    if (filenames == null) {
      files = listFilesRecursive(baseDirectory, true);
    } else {
      files = new ArrayList<File>(filenames.length);
      for (String filename : filenames) {
        files.add(new File(filename));
      }
    }
    
    zipFiles(zipFile, baseDirectory, files);
  }
  
  /**
   * Returns a raw list holding only non-directory Files; with recursive false, subdirectories are
   * skipped rather than listed. The order follows File.listFiles, which is unspecified.
   */
  public static ArrayList listFilesRecursive(String directory, boolean recursive) {
    File dir = new File(directory);
    ArrayList ret = new ArrayList();
    for (File f : dir.listFiles()) {
      if (!f.isDirectory()) {
        ret.add(f);
      } else {
        if (recursive) {
          ret.addAll(listFilesRecursive(f.getAbsolutePath(), true));
        }
      }
    }
    return ret;
  }
  
  /**
   * With no base directory every entry is named by its bare file name, so two files that share a
   * name make ZipOutputStream throw ZipException for a duplicate entry.
   */
  public static void zipFiles(String zipFile, String[] filenames) throws IOException {    
    zipFiles(zipFile, null, filenames);
  }
  
  public static void zipFiles(String zipFile, String baseDirectory, List<File> files) throws IOException {
    BufferedInputStream origin = null;
    CheckedOutputStream dest = new CheckedOutputStream(new FileOutputStream(zipFile), new Adler32());
    ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
    out.setLevel(Deflater.BEST_COMPRESSION);
    byte data[] = new byte[2048];

    for (File file : files) {
      FileInputStream fi = new FileInputStream(file);
      origin = new BufferedInputStream(fi, 2048);
      
      String filenameInZip = file.getAbsolutePath();
      // Entry names are the absolute path minus baseDirectory: base "/data" and file
      // "/data/a/b.txt" give "/a/b.txt". Files outside the base, or any file when there is no
      // base, fall back to the bare name.
      if (baseDirectory == null || !filenameInZip.startsWith(baseDirectory)) {
        filenameInZip = file.getName();
      } else {
        filenameInZip = filenameInZip.substring(baseDirectory.length());
      }
      
      ZipEntry entry = new ZipEntry(filenameInZip);
      entry.setTime(-1);
      out.putNextEntry(entry);
      int count;

      while ((count = origin.read(data, 0, 2048)) != -1) {
        out.write(data, 0, count);
      }
      origin.close();
    }
    // Closing writes the central directory that completes the archive and also closes the file.
    out.close();    
  }
  
  public static void unzipFile(String zipFile, String targetDirectory) throws IOException {
    unzipStream(new FileInputStream(new File(zipFile)), targetDirectory);
  }
  
  /**
   * Extracts each file entry to joinPath(targetDirectory, name). Names ending in the separator
   * count as directories and are skipped; those folders appear instead through mkdirs on the
   * parents of the files.
   */
  public static void unzipStream(InputStream inputStream, String targetDirectory) throws IOException {
    BufferedOutputStream dest = null;
    CheckedInputStream checkSum = new CheckedInputStream(inputStream, new Adler32());
    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(checkSum));
    ZipEntry entry;
    while ((entry = zis.getNextEntry()) != null) {
      byte data[] = new byte[2048];
      String filename = joinPath(targetDirectory, entry.getName());
      if (!filename.endsWith(File.separator)) {
        File d = new File(filename);
        // reject entries that would be written outside the target directory
        if (!d.getCanonicalPath().startsWith(new File(targetDirectory).getCanonicalPath() + File.separator)) {
          throw new IOException("Zip entry outside target directory: " + entry.getName());
        }
        File parent = d.getParentFile();
        if (parent != null) {
          parent.mkdirs();
        }

        // write the files to the disk
        FileOutputStream fos = new FileOutputStream(filename);
        dest = new BufferedOutputStream(fos, 2048);
        int count;
        // zis.read returns -1 at the end of the current entry, so this loop copies exactly one
        // entry.
        while ((count = zis.read(data, 0, 2048)) != -1) {
          dest.write(data, 0, count);
        }
        dest.flush();
        dest.close();
      }
    }
    zis.close();

  }

  public static File createTempDirectory(File baseDirectory) throws IOException {
    return createTempDirectory(baseDirectory, "temp");
  }
  
  /**
   * Reserves a unique name by creating a temp file with a nanoTime suffix, then replaces that file
   * with a directory of the same name; if either step fails, IOException is thrown.
   */
  public static File createTempDirectory(File baseDirectory, String prefix) throws IOException {
    final File temp = File.createTempFile(prefix, Long.toString(System.nanoTime()), baseDirectory);

    if (!(temp.delete())) {
      throw new IOException("Could not delete temp file: " + temp.getAbsolutePath());
    }

    if (!(temp.mkdir())) {
      throw new IOException("Could not create temp directory: " + temp.getAbsolutePath());
    }

    return (temp);
  }

  /**
   * Deletes directory contents depth-first and ignores failures on children. The result reports
   * only whether file itself was removed, which fails if any child remained.
   */
  public static boolean deleteRecursively(File file) {
    if (file.isDirectory()) {
      File[] contained = file.listFiles();
      for (File f : contained) {
        if (f.isDirectory()) {
          deleteRecursively(f);
        } else {
          f.delete();
        }
      }
    }
    
    return file.delete();
  }
  
  /**
   * Does nothing for paths that are missing or are directories, and ignores a failed delete.
   */
  public static void deleteFile(String file) {
    File f = new File(file);
    if (f.exists() && f.isFile()) {
      f.delete();
    }
  }
  
  public static void copyFile(String sourceFilename, String targetFilename) throws IOException {
    File sourceFile = new File(sourceFilename);
    File targetFile = new File(targetFilename);
    copyFile(sourceFile, targetFile);
  }
  
  /**
   * Copies all bytes through file channels, creating the target if it is absent. FileOutputStream
   * truncates an existing target first, and both channels are closed even when the transfer
   * throws.
   */
  public static void copyFile(File sourceFile, File targetFile) throws IOException {
    if (!targetFile.exists()) {
      targetFile.createNewFile();
    }
    
    FileChannel source = null;
    FileChannel destination = null;
    try {
      source = new FileInputStream(sourceFile).getChannel();
      destination = new FileOutputStream(targetFile).getChannel();
      destination.transferFrom(source, 0, source.size());
    }
    finally {
      if(source != null) {
        source.close();
      }
      if(destination != null) {
        destination.close();
      }
    }    
  }
  
  /**
   * Copies until read returns zero or -1, then closes both the given input stream and the file.
   */
  public static void copyStreamToFile(InputStream is, File file) throws IOException {
    if (!file.exists()) {
      file.createNewFile();
    }

    OutputStream os = new FileOutputStream(file);
    byte[] buffer = new byte[4096];
    int len;
    while ((len = is.read(buffer)) > 0) {
      os.write(buffer, 0, len);
    }
    is.close();
    os.close();
  }


  /**
   * Returns the text after the last platform separator, or the whole path when there is none;
   * getBaseName gives the same result.
   */
  public static String getFileName(String filePath) {
    int chop = filePath.lastIndexOf(File.separator);
    if (chop != -1) {
      filePath = filePath.substring(chop + 1);
    }
    
    return filePath;
  }
  
  /**
   * Puts one separator between the parts and strips one leading separator from filename: "/tmp"
   * and "/a.txt" give "/tmp/a.txt" on Unix-like systems.
   */
  public static String joinPath(String directory, String filename) {
    StringBuilder path = new StringBuilder(directory);
    if (!directory.endsWith(File.separator)) {
      path.append(File.separator);
    }
    if (filename.startsWith(File.separator)) {
      filename = filename.substring(1);
    }
    path.append(filename);
    return path.toString();
  }
  
  public static String getBaseName(String filePath) {
    return filePath.substring(filePath.lastIndexOf(File.separator) + 1);
  }
  
  /**
   * The buffer is sized to the file length at call time, and the bytes are decoded with the
   * platform default charset.
   */
  public static String readFileToString(String filePath) throws IOException {
    File file = new File(filePath);
    byte[] buffer = new byte[(int) file.length()];
    BufferedInputStream in = null;
    try {
      in = new BufferedInputStream(new FileInputStream(filePath));
      in.read(buffer);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException ignored) {
        }
      }
    }
    return new String(buffer);
  }

  /**
   * Decodes the whole stream as UTF-8 in 2048-char chunks until read returns -1, without closing
   * the stream.
   */
  public static String readToString(InputStream inputStream) {
    try {
      final char[] buffer = new char[2048];
      StringBuilder out = new StringBuilder();
      Reader in = new InputStreamReader(inputStream, "UTF-8");
      int r;
      do {
        r = in.read(buffer, 0, buffer.length);
        if (r > 0) {
          out.append(buffer, 0, r);
        }
      } while (r >= 0);

      return out.toString();

    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }
  
  /**
   * Replaces every character other than word characters and . - : ; # _ with an underscore, so "a
   * b/c.txt" gives "a_b_c.txt"; a result of "." or ".." becomes "_".
   */
  public static String sanitizeFileName(String filename) {
    String sanitized = filename.replaceAll("[^\\w\\.\\-\\:\\;\\#\\_]", "_");
    if (sanitized.equals(".") || sanitized.equals("..")) {
      sanitized = "_";
    }
    
    return sanitized; 
  }
  
  public static String computeFileMd5(String filename) throws IOException,
      NoSuchAlgorithmException {
    return computeMd5(new FileInputStream(filename));

  }

  public static String computeStringMd5(String content) throws IOException,
      NoSuchAlgorithmException {
    return computeMd5(new ByteArrayInputStream(content.getBytes("UTF-8")));
  }

  /**
   * Reads the stream to its end in 1 KB chunks, closes it, and passes the 16-byte MD5 digest to
   * HexUtils.toHex.
   */
  public static String computeMd5(InputStream inputStream) throws IOException, NoSuchAlgorithmException {
    byte[] dataBytes = new byte[1024];
    int nread = 0;

    
    MessageDigest messageDigest;
    messageDigest = MessageDigest.getInstance("MD5");

    while ((nread = inputStream.read(dataBytes)) != -1) {
      messageDigest.update(dataBytes, 0, nread);
    }
    byte[] md5Bytes = messageDigest.digest();
    inputStream.close();
    
    return HexUtils.toHex(md5Bytes);
  }

  /**
   * The comparison ignores case, and a null expectedHash gives false.
   */
  public static boolean checkFileMd5(String file, String expectedHash)
      throws IOException, NoSuchAlgorithmException {
    String fileMD5 = computeFileMd5(file);

    if (!fileMD5.equalsIgnoreCase(expectedHash)) {
      return false;
    }

    return true;

  }
  
  public static boolean fileExists(String filePath) {
    File f = new File(filePath);
    return f.exists();
  }
  
  /**
   * Creates or overwrites the file using the platform default charset.
   */
  public static void writeStringToFile(String filePath, String content) {
    try {
    FileWriter writer;
      writer = new FileWriter(filePath);
      writer.write(content);
      writer.close();
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Copies in 2 KB chunks until read reports -1, then closes both the input and the file; a
   * zero-length read simply loops again.
   */
  public static void writeStreamToFile(String filePath, InputStream inputStream) {
    try {
      BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(filePath));
      byte data[] = new byte[2048];

      BufferedInputStream in = new BufferedInputStream(inputStream);
      while (true) {
        int read = in.read(data, 0, data.length);

        if (read > 0) {
          fos.write(data, 0, read);
        }
        if (read < 0) {
          break;
        }

      }
      in.close();

      fos.close();
      
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }
  
  /**
   * Returns false when the directory already exists or cannot be made; on failure, mkdirs may
   * still have created some parents.
   */
  public static boolean createDirectory(String path, boolean createMissingParents) {
    File f = new File(path);
    return createMissingParents ? f.mkdirs() : f.mkdir();
  }

  /**
   * The cast to T is erased, so any Throwable, checked or not, is thrown without the compiler
   * requiring a declaration. The RuntimeException return type only lets callers write throw
   * sneakyThrow(e) to end a code path.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
