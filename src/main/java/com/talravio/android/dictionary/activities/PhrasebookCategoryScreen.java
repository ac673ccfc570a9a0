/*
 * Hosts a single PhrasebookCategoryFragment and plays the speech request that a tapped button
 * carries in its tag.
 */
package com.talravio.android.dictionary.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talravio.android.dictionary.activities.base.BaseSingleFragmentActivity;
import com.talravio.android.dictionary.util.tts.TextToSpeechRequest;

public class PhrasebookCategoryScreen extends BaseSingleFragmentActivity {

    protected Fragment createFragment() {
        return new PhrasebookCategoryFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Takes the tapped view, the form used by layout onClick handlers; its tag must hold a
     * TextToSpeechRequest.
     */
    public void playTts(View button) {
        TextToSpeechRequest request = (TextToSpeechRequest) button.getTag();
        getRootModel().getTextToSpeechDriver().play(request);
    }

}
