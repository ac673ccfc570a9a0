/*
 * Abstract provider of a word source and of the bucket set built for a given bucket scheme.
 */
package com.talravio.dictionary.model.database;

public abstract class Source {

    public abstract IWordSource getWordSource();

    public abstract BucketSet loadBuckets(BucketScheme bucketScheme);

}
