/*
 * Page file whose data comes from the app's bundled assets, with each page stored as a
 * zlib-compressed block. The base class supplies the path and cache size; open resolves a path
 * inside the assets, and unzip turns one compressed stream into a page in the caller's buffer.
 */
package com.talravio.dictionary.model.platform;

import android.content.Context;

import com.talravio.android.dictionary.util.IOUtil;
import com.talravio.dictionary.model.database.PageFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class AndroidPageFile extends PageFile {
    private final Context context;

    public AndroidPageFile(final Context context, final String path, final int cacheSize) {
        super(path, cacheSize);
        this.context = context;
    }

    @Override
    public InputStream open(String path) throws IOException {
        // Paths are relative to the app's assets folder, not the file system.
        return context.getAssets().open(path);
    }

    /**
     * Reads the whole stream into memory, closes it, then inflates into buf from start. buf must
     * have room for start + PAGE_SIZE bytes or inflate throws.
     */
    @Override
    protected void unzip(final InputStream is, final int start, final int size, final byte[] buf) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        IOUtil.copy(is, baos);
        is.close();
        byte[] data = baos.toByteArray();

        // A fresh Inflater per page; the finally block calls end() so its native memory is freed
        // even when inflate throws.
        final Inflater inflater = new Inflater();
        inflater.setInput(data);

        try {
            inflater.inflate(buf, start, PAGE_SIZE);
        } catch (final DataFormatException e) {
            // DataFormatException is wrapped so callers only ever handle IOException, with the
            // original kept as cause.
            IOException ioException = new IOException();
            ioException.initCause(e);
            throw ioException;
        } finally {
            inflater.end();
        }
    }

    @Override
    protected void pageLoaded(int page) {
        // Adds nothing; behaviour is that of the base class.
        super.pageLoaded(page);
    }
}
