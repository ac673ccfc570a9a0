/*
 * Splits a user dictionary's articles into the buckets a scheme defines and exposes the dictionary
 * itself as the word source. loadBuckets creates one list per bucket definition and puts each
 * article in the list of the bucket the scheme finds for its word. It then wraps each list in a
 * DictionaryBucket and has the scheme assemble them into a BucketSet.
 */
package com.talravio.dictionary.model.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to a UserDictionary.
 *
 */
public class DictionarySource extends Source {


    private final Database database;
    private final UserDictionary dictionary;


    public DictionarySource(Database database, UserDictionary dictionary) {
        if (database == null) {
            throw new NullPointerException("database is null");
        }
        if (dictionary == null) {
            throw new NullPointerException("dictionary is null");
        }

        this.database = database;
        this.dictionary = dictionary;
    }


    @Override
    public BucketSet loadBuckets(BucketScheme scheme) {
        BucketDef[] bucketDefs  = scheme.getBucketDefs();
        int bucketCount = bucketDefs.length;

        // List i is filled through bucketDef.getIndex() but paired with bucketDefs[i] later, so
        // each definition's index must equal its position in the scheme's array.
        List<List<CustomArticle>> bucketsToArticles = new ArrayList<List<CustomArticle>>();
        for (int i = 0; i < bucketCount; ++i) {
            bucketsToArticles.add(new ArrayList<CustomArticle>());
        }

        // Fill the buckets.
        for (CustomArticle article : dictionary.getArticles()) {
            String word = article.getWord();
            // Only the word is set in the query, with strict boundary mode; the two null arguments
            // leave the other query fields unset.
            BucketDef bucketDef = scheme.findBucket(new Query(word, null, null, SearchMode.STRICT_BOUNDARY));
            bucketsToArticles.get(bucketDef.getIndex()).add(article);
        }

        // Turn fill arrays into a BucketSet.
        Bucket[] buckets = new Bucket[bucketCount];
        for (int i = 0; i < bucketCount; ++i) {
            List<CustomArticle> bucketWords = bucketsToArticles.get(i);
            // A bucket is created even for an empty list, so the resulting set always has exactly
            // bucketCount buckets.
            buckets[i] = new DictionaryBucket(database,
                    getWordSource(),
                    bucketDefs[i],
                    bucketWords.toArray(new CustomArticle[bucketWords.size()]));
        }

        return scheme.createBucketSet(buckets);
    }


    @Override
    public IWordSource getWordSource() {
        return dictionary;
    }
}
