/*
 * Serves reads from a set of paged files through a fixed-size in-memory page cache that evicts the
 * least recently used page. A virtual offset splits into a page number and an offset inside that
 * page. needPage makes sure the page sits in some cache slot, loading it through the subclass's
 * open and unzip, and virtualToPhysical turns the pair into an offset into the shared cache array.
 * The *AtPhysical readers then take bytes, little-endian ints, zero-terminated UTF-8 strings or
 * counted arrays from that array. activate creates the cache arrays on first use and deactivate
 * drops them, while the page count read from the header file is kept.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.util.LittleEndianDataInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public abstract class PageFile {

    /**
     * Zero padding used by pathOfPage so that page numbers below 100 get three digits.
     */
    private static final String FILLER_0 = "";
    private static final String FILLER_1 = "0";
    private static final String FILLER_2 = "00";

    /**
     * Equals PAGE_SIZE - 1, so it keeps the low 17 bits of a virtual offset, which are the offset
     * inside a page.
     */
    private static final int OFFSET_MASK = 0x1FFFF;

    private static final int PAGE_SIZE_PWR = 17;
    /**
     * 131072 bytes, the size of each page and of each cache slot.
     */
    protected static final int PAGE_SIZE = 1 << PAGE_SIZE_PWR;

    private static final String UTF8 = "utf-8";

    private final String pathPrefix;

    /**
     * cacheSize slots of PAGE_SIZE bytes each, placed back to back, so slot s starts at s *
     * PAGE_SIZE.
     */
    private byte[] cache;
    /**
     * Page number held by each slot, or -1 while the slot is empty.
     */
    private int[] cacheIndex;
    private int cacheHeadPos;   // most recently used
    private int cacheTailPos;   // least recently used
    /**
     * For each slot, the next more recently used slot; starting at cacheTailPos and following
     * these links walks the recency list toward the head.
     */
    private int[] cachePrev;
    private final int cacheSize;

    private int[] cachePos;     // page 7 is cached at cache offset cachePos[7] * PAGE_SIZE, or -1 if not cached

    /**
     * Number of pages, read once from the header file; it stays -1 until then and survives
     * deactivate.
     */
    private int count;


    /**
     * Only stores settings; nothing is read until the first access calls activate.
     */
    public PageFile(String pathPrefix, int cacheSize) {
        this.pathPrefix = pathPrefix;
        this.cacheSize = cacheSize;
        this.count = -1;
    }

    public String getPathPrefix() {
        return pathPrefix;
    }

    /**
     * Builds the cache on demand. The first call reads the page count as the first little-endian
     * int of the file at pathPrefix itself, and calls after a deactivate reuse that count. All
     * slots start empty, slot 0 is the head and slot cacheSize-1 the tail, and slot i links to
     * i-1, so the first loads fill the slots from the tail backward.
     */
    private void activate() {
        if (cache == null) {
            if (count < 0) {
                try {
                    LittleEndianDataInputStream in = new LittleEndianDataInputStream(open(pathPrefix));
                    this.count = in.readInt();
                    in.close();
                } catch (IOException e) {
                    // I/O failures are rethrown unchecked, so the public read methods declare no
                    // IOException.
                    throw new RuntimeException(e.toString());
                }
            }
            cache = new byte[cacheSize * PAGE_SIZE];
            cacheIndex = new int[cacheSize];
            cachePrev = new int[cacheSize];
            for (int i = 0; i < cacheSize; i++) {
                this.cacheIndex[i] = -1;
                this.cachePrev[i] = i - 1;
            }
            cacheHeadPos = 0;
            cacheTailPos = cacheSize - 1;

            this.cachePos = new int[count];
            for (int i = 0; i < count; i++) {
                cachePos[i] = -1;
            }
        }
    }

    /**
     * Frees the cache memory; the next read rebuilds an empty cache and reloads pages as they are
     * needed.
     */
    public void deactivate() {
        if (cache != null) {
            cache = null;
            cacheIndex = null;
            cachePrev = null;
            cachePos = null;
        }
    }

    /**
     * Decompresses the page's file straight into its slot through the subclass's unzip and records
     * which page the slot now holds; the caller must then update cachePos and the recency list.
     */
    private void loadPage(int page, int pos) {
        int offset = pos * PAGE_SIZE;
        int len = PAGE_SIZE;

        String path = pathOfPage(page);
        try {
            InputStream in = open(path);
            unzip(in, offset, len, cache);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }

        cacheIndex[pos] = page;
    }

    /**
     * Hook that needPage calls after a page has been freshly loaded into a slot; it is not called
     * on cache hits.
     */
    protected void pageLoaded(int page) {
    }

    /**
     * Returns the slot that holds the page. On a miss it loads the page into the tail slot, then
     * moves that slot to the head of the recency list. Example with 3 full slots ordered head 2,
     * 0, 1 tail: a miss evicts slot 1's page and loads the new page there, the tail becomes 0, and
     * 1 becomes the head.
     */
    private int needPage(int page) {
        activate();

        int pos = cachePos[page];
        boolean loaded = false;
        if (pos == -1) {
            pos = cacheTailPos;

            // slot pos holds page cacheIndex[pos]. before overwriting, mark that page
            // as not cached, so we don't end up pointing at something not cached anymore
            int oldPage = cacheIndex[pos];
            if (oldPage != -1) {
                cachePos[oldPage] = -1;
            }

            loadPage(page, pos);
            cachePos[page] = pos;
            loaded = true;
        }

        // A slot that is already the head needs no relinking.
        if (pos != cacheHeadPos) {
            // remove pos from the list
            if (pos == cacheTailPos) {
                cacheTailPos = cachePrev[pos];
            } else {
                // The slot after pos now follows pos's predecessor.
                for (int i = 0; i < cacheSize; i++) {
                    if (cachePrev[i] == pos) {
                        cachePrev[i] = cachePrev[pos];
                    }
                }
            }

            // add pos as new head
            cachePrev[cacheHeadPos] = pos;
            cacheHeadPos = pos;
        }

        if (loaded) {
            pageLoaded(page);
        }

        return pos;
    }
    
    public abstract InputStream open(String path) throws IOException;

    protected abstract void unzip(InputStream in, int offset, int len, byte[] cache) throws IOException;

    /**
     * Example: voffset 0x20005 is page 1, offset 5; if page 1 sits in slot 3, the result is 3 *
     * 131072 + 5 = 393221. The result stays valid only until a later virtual read on this file
     * evicts that slot.
     */
    public int virtualToPhysical(int voffset) {
        int page = voffset >> PAGE_SIZE_PWR;
        int offset = voffset & OFFSET_MASK;
        int pos = needPage(page);
        return pos * PAGE_SIZE + offset;
    }

    public int byteAtPhysical(int offset) {
        activate();
        // Masks the value to 0..255 because Java bytes are signed.
        return cache[offset] & 0xFF;
    }

    public int byteAtVirtual(int voffset) {
        return byteAtPhysical(virtualToPhysical(voffset));
    }

    public int intAtPhysical(int offset) {
        activate();
        byte[] data = cache;
        // Little-endian: bytes 01 00 00 00 give 1. The top byte is not masked, so a high byte of
        // 0xFF yields a negative int.
        return (data[offset + 3] << 24) | ((data[offset + 2] & 0xFF) << 16) | ((data[offset + 1] & 0xFF) << 8) | (data[offset] & 0xFF);
    }

    public int intAtVirtual(int voffset) {
        return intAtPhysical(virtualToPhysical(voffset));
    }

    public String stringAtPhysical(int offset) {
        activate();
        byte[] data = this.cache;
        int len;
        // Scans forward to the zero byte that is expected to end the string.
        for (len = 0; data[offset + len] != 0; len++) {
        }
        try {
            return new String(data, offset, len, UTF8);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public String stringAtVirtual(int voffset) {
        return stringAtPhysical(virtualToPhysical(voffset));
    }

    /**
     * Builds the file name from the prefix, a dot and the page number padded to three digits, e.g.
     * page 7 gives prefix.007 and page 42 gives prefix.042.
     */
    private String pathOfPage(int pageIndex) {
        String indexString = Integer.toString(pageIndex);
        String path;
        switch(indexString.length()) {
            case 1:
                path = pathPrefix + '.' + FILLER_2 + indexString;
                break;
            case 2:
                path = pathPrefix + '.' + FILLER_1 + indexString;
                break;
            default:
                path = pathPrefix + '.' + FILLER_0 + indexString;
                break;
        }
        return path;
    }

    /**
     * Reads a counted pointer table from indexes (an int count, then that many ints) and resolves
     * each pointer as a virtual string offset in items. Every entry is read from the slot of the
     * count, so the table is expected to lie within one page.
     */
    public static String[] stringArrayAtVirtual(PageFile indexes, PageFile items, int offset) {
        int physical = indexes.virtualToPhysical(offset);
        int count = indexes.intAtPhysical(physical);
        String[] result = new String[count];
        for (int i = 0; i < count; i++) {
            result[i] = items.stringAtVirtual(indexes.intAtPhysical(physical + 4 + i * 4));
        }
        return result;
    }

    /**
     * Uses the same layout as stringArrayAtVirtual but resolves only entry index; the index is not
     * checked against the stored count.
     */
    public static String stringArrayElementAtVirtual(PageFile indexes, PageFile items, int offset, int index) {
        int physical = indexes.virtualToPhysical(offset);
        return items.stringAtVirtual(indexes.intAtPhysical(physical + 4 + index * 4));
    }

    /**
     * Reads an int count and then that many ints, all from the slot holding the count.
     */
    public int[] intArrayAtVirtual(int offset) {
        int physical = virtualToPhysical(offset);
        int count = intAtPhysical(physical);
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            result[i] = intAtPhysical(physical + 4 + i * 4);
        }
        return result;
    }

    /**
     * Reads an int every interval bytes in [offset, offset + len) and joins the values in decimal;
     * e.g. offset 0, len 12 and interval 4 read three ints.
     */
    public String dump(int offset, int len, int interval) {
        StringBuffer buf = new StringBuffer();
        int offsetEnd = offset + len;
        while (offset < offsetEnd) {
            buf.append(Integer.toString(intAtVirtual(offset), 10)).append(' ');
            offset += interval;
        }
        return buf.toString().trim();
    }

}
