/*
 * Stream, file and URL helpers that read whole contents into a string or copy bytes between
 * sources. readUrlAsString goes through readAsStringAndClose to readAsString, which buffers
 * everything in memory through copy before decoding as UTF-8.
 */
package com.talravio.android.dictionary.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;

public class IOUtil {
    public static final String UTF8_ENCODING = "utf-8";

    public static void copy(final InputStream in, final OutputStream out) throws IOException {
        // Copies in 100 KB chunks until read returns 0 or -1; neither stream is closed here.
        byte[] buf = new byte[100 * 1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
    }

    public static void copy(final File in, final File out) throws IOException {
        FileChannel inputChannel = new FileInputStream(in).getChannel();
        FileChannel outputChannel;
        try {
            outputChannel = new FileOutputStream(out).getChannel();
        } catch (IOException e) {
            inputChannel.close();
            throw e;
        }
        try {
            // Truncating first keeps stale tail bytes out when the target file was longer than the
            // source.
            outputChannel.truncate(0);
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
        } finally {
            outputChannel.close();
            inputChannel.close();
        }
    }

    public static String readAsStringAndClose(final InputStream source) throws IOException {
        try {
            return readAsString(source, UTF8_ENCODING);
        } finally {
            source.close();
        }
    }

    public static String readAsString(final InputStream source, final String encoding)
            throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        copy(source, baos);
        return new String(baos.toByteArray(), encoding);
    }

    public static String readUrlAsString(final String url) throws IOException {
        return readUrlAsString(new URL(url));
    }

    public static String readUrlAsString(URL url) throws IOException {
        final URLConnection connection = url.openConnection();
        // Connecting and reading each time out after 10 seconds, which surfaces as an IOException.
        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(10 * 1000);
        return readAsStringAndClose(connection.getInputStream());
    }

    public static String readAsString(final File file) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final FileInputStream input = new FileInputStream(file);
        try {
            copy(input, baos);
            return new String(baos.toByteArray(), UTF8_ENCODING);
        } finally {
            input.close();
        }
    }

    public static void writeAsString(final File file, final String string) throws IOException {
        // Replaces any existing content of the file.
        final FileOutputStream output = new FileOutputStream(file);
        try {
            output.write(string.getBytes(UTF8_ENCODING));
        } finally {
            output.close();
        }
    }
}
