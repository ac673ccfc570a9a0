package com.talravio.dictionary.model.database;

/**
 * Flags are overridden per constant; BEST_GUESS keeps all defaults. Buckets return -1 on a miss
 * for exact modes. strictlyGreaterOrEqual makes a search past the end return the word count
 * instead of the last index.
 */
public enum SearchMode {

    /**
     * index of first word which is the same as this one. No match => -1
     */
    EXACT {
        @Override
        public boolean isExact() {
            return true;
        }
    },

    /**
     * index of first word which is the same as this one except for case and diacritics. No match => -1
     */
    EXACT_EXCEPT_CASE_AND_DIACRITICS {
        @Override
        public boolean isExact() {
            return true;
        }

        @Override
        public boolean isCaseAndDiacriticsFoldedSearch() {
            return true;
        }
    },

    /**
     * index of first word which is strictly after this one
     */
    STRICT_BOUNDARY {
        @Override
        public boolean strictlyGreaterOrEqual() {
            return true;
        }
    },

    /**
     * index of best guess.
     */
    BEST_GUESS;

    public boolean isExact() {
        return false;
    }

    public boolean isCaseAndDiacriticsFoldedSearch() {
        return false;
    }

    public boolean strictlyGreaterOrEqual() {
        return false;
    }
}
