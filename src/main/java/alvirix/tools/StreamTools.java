/*
 * Reads files or input streams into byte arrays or strings, and writes streams or byte arrays out
 * to files. The string readers decode the bytes returned by getByte(InputStream, int), which is
 * where all reading happens. The path overloads return null when the file is missing. Caught
 * exceptions are printed, and the method then returns null or false.
 */
package alvirix.tools;

import alvirix.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTools {

    /***
     * 获取一個文件的输入流
     */
    public static InputStream getInputStream(String filePath) {
        // Returns null when the file cannot be opened, and the getByte overloads then pass that on
        // as null.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fis;
    }

    public static String getString(InputStream input, String charset, int size) {
        String result = null;
        byte[] byteArr = getByte(input, size);
        if (byteArr != null) {
            try {
                // An unknown charset name throws UnsupportedEncodingException, which is an
                // IOException, so result stays null.
                result = new String(byteArr, charset);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String getString(InputStream input, String charset) {
        return getString(input, charset, -1);
    }

    public static String getString(String filePath, String charset, int size) {
        if (!FileUtil.exists(filePath))
            return null;
        // A bounded read leaves the stream open, so it is closed here.
        try (InputStream input = getInputStream(filePath)) {
            return getString(input, charset, size);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getString(String filePath, String charset) {
        return getString(filePath, charset, -1);
    }

    public static byte[] getByte(String filePath, int size) {
        byte[] byteArr = null;
        if (!FileUtil.exists(filePath)) {
            byteArr = null;
        } else {
            try {
                FileInputStream fis = new FileInputStream(filePath);
                byteArr = getByte(fis, size);
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return byteArr;
    }

    public static byte[] getByte(String filePath) {
        // A missing file gives a null stream, so this returns null; the unbounded read closes the
        // stream itself.
        return getByte(getInputStream(filePath));
    }

    /**
     * 获取字节数组
     *
     * @param size 大于0时最多读取size个字节，小于等于0时全部读完
     */
    public static byte[] getByte(InputStream inputstream, int size) {
        if (inputstream == null) {
            return null;
        }
        byte arr[] = null;
        byte b[] = null;
        int length = 0;
        try {
            if (size > 0) {
                arr = new byte[size];
                // A single read may return fewer than size bytes even before the end, and the
                // stream is left open. At end of stream, read returns -1, the negative array size
                // throws, and the catch returns null.
                length = inputstream.read(arr);
                b = new byte[length];
                System.arraycopy(arr, 0, b, 0, length);
            } else {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                arr = new byte[1024];
                while (length != -1) {
                    length = inputstream.read(arr);
                    // A full buffer is written as is; a short read is copied out first so stale
                    // bytes from earlier reads are not written.
                    if (length == 1024) {
                        bos.write(arr);
                    } else if (length > 0) {
                        b = new byte[length];
                        System.arraycopy(arr, 0, b, 0, length);
                        bos.write(b);
                    }
                }
                inputstream.close();
                b = bos.toByteArray();
            }
        } catch (Exception e) {
            b = null;
            e.printStackTrace();
        }
        return b;
    }

    public static byte[] getByte(InputStream inputstream) {
        return getByte(inputstream, -1);
    }

    public static boolean output(String path, InputStream is) {
        boolean flag = false;
        // The path must have a parent directory, which is created if needed before the file is
        // opened.
        FileUtil.mkdirs(new File(path).getParentFile().getPath());
        try (FileOutputStream fos = new FileOutputStream(path)) {
            byte b[] = new byte[262144];
            // Copies in 256 KiB chunks, writing only the i bytes each read returned; the stream is
            // is not closed here.
            for (int i = is.read(b); i != -1; i = is.read(b)) {
                fos.write(b, 0, i);
                fos.flush();
            }
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static boolean output(String path, byte[] buff) {
        FileUtil.mkdirs(new File(path).getParentFile().getPath());
        boolean flag = false;
        try (FileOutputStream fos = new FileOutputStream(path)) {
            fos.write(buff);
            flag = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return flag;
    }
}
