/*
 * Looks up shared conjugation data in a paged file. There are four tables, one per `ConjArray`
 * constant, each starting at a virtual offset in `arrayOffsets`. Each table is a 4-byte count
 * followed by that many 4-byte string offsets. `resolve` turns a numeric item into the string at
 * that table entry, and passes any other item through as literal text. The typed resolvers apply
 * `resolve` to their table, and tense sets are further parsed into a `ConjTenseSet`.
 */
package com.talravio.dictionary.model.conjugation;

import com.talravio.dictionary.model.database.PageFile;
import com.talravio.dictionary.model.util.StringSplitter;

public class ConjRules
{
    private final PageFile pageFile;

    /**
     * Indexed by `ConjArray.ordinal()`, so its entries must follow the enum's order.
     */
    private final int[] arrayOffsets;

    public ConjRules(PageFile pageFile, int[] arrayOffsets)
    {
        if (pageFile == null) throw new NullPointerException("pageFile is null");
        if (arrayOffsets == null) throw new NullPointerException("arrayOffsets is null");
        this.pageFile = pageFile;
        this.arrayOffsets = arrayOffsets;
    }

    /**
     * The order of the constants is the index into `arrayOffsets`, so reordering them changes
     * which table each lookup reads.
     */
    enum ConjArray
    {
        PronounSets,
        TenseSets,
        CommonWordSchemas,
        SuffixSchemas;
    }

    String resolve(String item, ConjArray array)
    {
        try {
            int index = Integer.parseInt(item);

            int arrayOffset = arrayOffsets[array.ordinal()];
            int phys = pageFile.virtualToPhysical(arrayOffset);
            int count = pageFile.intAtPhysical(phys);
            // The index is checked against the table's stored count before the entry is read.
            if (index >= count) {
                throw new IllegalArgumentException("index >= count: array=" + array.toString() +
                    " index=" + index + " count=" + count);
            }
            // Entries start after the 4-byte count, so for example index 2 is read at `phys + 12`.
            int offset = pageFile.intAtPhysical(phys + 4 + index * 4);
            item = pageFile.stringAtVirtual(offset);

        } catch (NumberFormatException e) {
            // item is not an index, so it is already the actual data
        }
        return item;
    }


    /**
     * Resolves a pronoun set item and splits it into its pronouns.
     */
    public String[] resolvePronounSet(final String item) 
    {
        // The resolved value must begin with the item text itself, followed by "~~", or this
        // throws; the rest of the value splits into the pronouns.
        String value = resolve(item, ConjArray.PronounSets);
        String idAndSet[] = StringSplitter.splitInTwo(value, "~~");
        String id = idAndSet[0];
        String[] pronouns = StringSplitter.split(idAndSet[1], "~~", 1);
        if (!id.equals(item)) throw new RuntimeException("resolvePronounSet(): id != item for id=" + id +
                ", item=" + item + ", value:\n" + value);
        return pronouns;
    }

    public ConjTenseSet resolveTenseSet(final String item)
    {
        return ConjTenseSet.parse(this, resolve(item, ConjArray.TenseSets));
    }

    public String resolveCommonWordsSchema(final String item)
    {
        return resolve(item, ConjArray.CommonWordSchemas);
    }

    public String resolveSuffixSchema(String item)
    {
        return resolve(item, ConjArray.SuffixSchemas);
    }
}
