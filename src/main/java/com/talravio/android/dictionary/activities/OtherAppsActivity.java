/*
 * Lists related apps and opens each one's store page when its row is tapped. Every row passes a
 * fixed package id to openAppLink, which first tries the market URI scheme handled by an installed
 * store app. If no activity can handle that scheme, it opens the same page through the web store
 * address instead. The screen also hides the soft keyboard, shows an up button and reports start
 * and stop to analytics.
 */
package com.talravio.android.dictionary.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;

public class OtherAppsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_apps);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each listener below differs only in the package id it passes to openAppLink.
        findViewById(R.id.other_app_french).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppLink("com.talravio.android.dictionary.fr.free");
            }
        });

        findViewById(R.id.other_app_german).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppLink("com.talravio.android.dictionary.de.free");
            }
        });

        findViewById(R.id.other_app_italian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppLink("com.talravio.android.dictionary.it.free");
            }
        });

        findViewById(R.id.other_app_japanese).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppLink("com.belrelix.japanese.dictionary.translator");
            }
        });

        findViewById(R.id.other_app_portuguese).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppLink("com.talravio.android.dictionary.pt.free");
            }
        });

        findViewById(R.id.other_app_spanish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppLink("com.talravio.android.dictionary.es.free");
            }
        });

        findViewById(R.id.other_app_phrase_mates).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppLink("com.belrelix.phrasemates");
            }
        });

        // Keeps the soft keyboard hidden whenever this window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * The market URI needs an app that handles that scheme; ActivityNotFoundException means none
     * is installed, so the web address is used, which a browser can open.
     */
    private void openAppLink(String appId) {
        try  {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        }
        catch (ActivityNotFoundException ex) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics start and stop are paired with the activity's visible lifetime.
        AnalyticUtils.onStart(this);
    }

    @Override
    protected void onStop() {
        AnalyticUtils.onStop(this);
        super.onStop();
    }
}
