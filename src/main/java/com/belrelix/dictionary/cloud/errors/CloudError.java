/*
 * Abstract checked exception base for cloud errors, carrying no message.
 */
package com.belrelix.dictionary.cloud.errors;

public abstract class CloudError extends Exception {
    private static final long serialVersionUID = 1L;
    
    public CloudError(){
        
    }
}
