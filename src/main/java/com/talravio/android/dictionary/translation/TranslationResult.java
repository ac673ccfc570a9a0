/*
 * Represents each outcome of a translation as a subclass. Callers pass a Switch to switchOnType,
 * which calls the single method matching the concrete type, so no instanceof checks are needed.
 * Every subclass carries a non-null request. Succeeded additionally guarantees a non-null engine
 * and text, while Failed, NotEnoughCredits and DisplayAd add an error or a required credit count.
 */
package com.talravio.android.dictionary.translation;

import com.talravio.android.dictionary.activities.util.FeatureStatus;
import com.talravio.android.dictionary.translation.TranslationEngine.TranslationError;

public abstract class TranslationResult {

    private final TranslationRequest request;

    /**
     * A null request throws at construction, so getRequest never returns null.
     */
    public TranslationResult(TranslationRequest request) {
        if (request == null) {
            throw new NullPointerException("request is null");
        }
        this.request = request;
    }

    public TranslationRequest getRequest() {
        return request;
    }

    /**
     * Each subclass calls exactly one Switch method. Adding a subclass means adding a Switch
     * method, which every delegate must then implement.
     */
    public abstract void switchOnType(Switch visitor);

    public static interface Switch {
        void cancelled(Cancelled result);
        void disabled(Disabled result);
        void notEnoughCredits(NotEnoughCredits result);
        void failed(Failed result);
        void succeeded(Succeeded result);
        void displayAd(DisplayAd result);
    }
                
    public static class Cancelled extends TranslationResult {

        public Cancelled(TranslationRequest request) {
            super(request);
        }

        @Override
        public void switchOnType(Switch visitor) {
            visitor.cancelled(this);
        }
    }

    public static class Disabled extends TranslationResult {
        private FeatureStatus status;

        /**
         * The status is not null-checked and may be null.
         */
        public Disabled(TranslationRequest request, FeatureStatus status) {
            super(request);
            this.status = status;
            
        }
        public FeatureStatus getStatus() {
            return status;
        }

        @Override
        public void switchOnType(Switch visitor) {
            visitor.disabled(this);
        }
    }

    public static class NotEnoughCredits extends TranslationResult {
        private FeatureStatus status;
        private final int creditsRequired;

        /**
         * The count is taken as given. Callers decide whether it includes any quick-spending
         * multiplier.
         */
        public NotEnoughCredits(TranslationRequest request, int creditsRequired) {
            super(request);
            this.creditsRequired = creditsRequired;
            
        }
        public int getCreditsRequired() {
            return creditsRequired;
        }

        @Override
        public void switchOnType(Switch visitor) {
            visitor.notEnoughCredits(this);
        }
    }

    public static class DisplayAd extends TranslationResult {
        private FeatureStatus status;
        private final int creditsRequired;

        /**
         * When created by the task, this is the trimmed character count before the quick-spending
         * multiplier. For example, 200 characters give 200 even with quick spending on.
         */
        public DisplayAd(TranslationRequest request, int creditsRequired) {
            super(request);
            this.creditsRequired = creditsRequired;
            
        }
        public int getCreditsRequired() {
            return creditsRequired;
        }

        @Override
        public void switchOnType(Switch visitor) {
            visitor.displayAd(this);
        }
    }

    public static class Failed extends TranslationResult {
        
        private final TranslationError error;
        
        /**
         * The error is not null-checked. The task always passes one, either simulated or wrapping
         * the cloud failure.
         */
        public Failed(TranslationRequest request, TranslationError error) {
            super(request);
            this.error = error;
        }

        public TranslationError getError() {
            return error;
        }

        @Override
        public void switchOnType(Switch visitor) {
            visitor.failed(this);
        }
    }

    public static class Succeeded extends TranslationResult {

        private final TranslationEngine engine;
        private final String text;
        /**
         * The text must be non-null but may be empty. Engine is recorded so the delegate knows
         * which one produced the text.
         */
        public Succeeded(TranslationRequest request, TranslationEngine engine, String text) {
            super(request);
            if (engine == null) {
                throw new NullPointerException("engine is null");
            }
            if (text == null) {
                throw new NullPointerException("text is null");
            }
            this.engine = engine;
            this.text = text;
        }

        public TranslationEngine getEngine() {
            return engine;
        }

        public String getText() {
            return text;
        }

        @Override
        public void switchOnType(Switch visitor) {
            visitor.succeeded(this);
        }
    }

}
