package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;

/**
 * Identifies a source from which history entries can originate.
 *
 */
public interface IWordSource {


    /**
     * @return True if this source is a user, not a library source.
     */
    boolean isUserSource();

    
    /**
     * @return The source id.
     */
    String getSourceId();


    /**
     * @return True if this is an old-style bundled source.
     */
    boolean isGoodOldBundledSource();


    /**
     * @return True if this source is unknown (possibly absent).
     */
    boolean isUnknown();


    /**
     * @return True if the given word is in this source.
     */
    boolean contains(Language sourceLanguage, Language destinationLanguage, String word);
}
