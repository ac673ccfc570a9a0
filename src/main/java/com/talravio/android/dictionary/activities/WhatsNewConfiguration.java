/*
 * Holds three fixed sets of array resource ids, for images, titles and descriptions, one each for
 * a freemium, a free and a paid variant of a what's-new presentation, and picks which set applies.
 */
package com.talravio.android.dictionary.activities;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.model.DictionaryModel;

public class WhatsNewConfiguration {

    public static final WhatsNewConfiguration FREEMIUM =
        new WhatsNewConfiguration("freemium",
            R.array.whatsnew_freemium_images,
            R.array.whatsnew_freemium_titles,
            R.array.whatsnew_freemium_descriptions);

    public static final WhatsNewConfiguration FREE =
        new WhatsNewConfiguration("free",
            R.array.whatsnew_free_images,
            R.array.whatsnew_free_titles,
            R.array.whatsnew_free_descriptions);

    public static final WhatsNewConfiguration PAID =
        new WhatsNewConfiguration("paid",
            R.array.whatsnew_paid_images,
            R.array.whatsnew_paid_titles,
            R.array.whatsnew_paid_descriptions);

    private final String id;

    private final int imagesId;

    private final int titlesId;

    private final int descriptionsId;

    /**
     * Each int is an Android array resource id, handed out unchanged by the getters.
     */
    public WhatsNewConfiguration(String id, int imagesId, int titlesId, int descriptionsId) {
        this.id = id;
        this.imagesId = imagesId;
        this.titlesId = titlesId;
        this.descriptionsId = descriptionsId;
    }

    public int getImagesId() {
        return imagesId;
    }

    public int getTitlesId() {
        return titlesId;
    }

    public int getDescriptionsId() {
        return descriptionsId;
    }

    /**
     * Returns FREEMIUM for any model passed, so FREE and PAID are never chosen here.
     */
    public static WhatsNewConfiguration current(DictionaryModel rootModel) {
        return FREEMIUM;
    }
}
