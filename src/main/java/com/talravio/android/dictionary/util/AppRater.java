/*
 * Decides when to ask the user to rate the app and shows the follow-up dialogs, keeping its
 * counters in a private "apprater" SharedPreferences file. Each construction runs update(false) to
 * recompute promptShouldBeDisplayed from the stored launch count, the never-ask flag and the
 * version already rated, while incrementLaunchCounter adds one launch and recomputes. Callers then
 * check shouldPromptBeDisplayed and open the positive or negative dialog. Opening a dialog marks
 * the prompt answered for the process, and its buttons let the user rate, send e-mail, postpone
 * (launch count back to 0) or opt out for good. reset and displayPrompt rewrite the stored values
 * and then recompute.
 */
package com.talravio.android.dictionary.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.commons.android.AndroidAppStore;

public class AppRater {
    /**
     * Number of counted launches at which the prompt becomes due; displayPrompt also writes this
     * value to force the prompt.
     */
    final private static int LAUNCHES_UNTIL_PROMPT = 10;
    final private static int DAYS_UNTIL_PROMPT = 0;

    private final static String PREF_RATED_VERSION = "ratedversion";
    private final static String PREF_LAUNCH_COUNT = "launch_count";
    private final static String PREF_DONT_SHOW_AGAIN = "dontshowagain";
    private final static String PREF_FIRST_LAUNCH_DATE = "date_firstlaunch";

    /**
     * Static, so an answer given through any instance hides the prompt for every instance in the
     * process until displayPrompt clears it; it is not persisted.
     */
    private static boolean promptAnswered = false;

    private Context mContext;

    /**
     * Recomputed by each update call and left false whenever update returns early.
     */
    private boolean promptShouldBeDisplayed;

    public AppRater(Context context) {
        mContext = context;
        update(false);
    }

    /**
     * The count is stored as a long and narrowed to int here.
     */
    public int getLaunchCounter() {
        SharedPreferences prefs = getPreferences();
        return (int) prefs.getLong(PREF_LAUNCH_COUNT, 0);
    }

    /**
     * Builds a one-line summary of the rating state, showing an empty rated version as NONE, e.g.
     * "ratedVer=NONE dontShowAgain=NO display=YES answered=NO".
     */
    public String getState() {
        SharedPreferences prefs = getPreferences();
        final String ratedVersion = prefs.getString(PREF_RATED_VERSION, "");
        final boolean dontShowAgain = prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false);
        return String.format("ratedVer=%s dontShowAgain=%s display=%s answered=%s",
                valueOrDefault(ratedVersion, "NONE"), yesNo(dontShowAgain), yesNo(promptShouldBeDisplayed), yesNo(promptAnswered));
    }

    private static String yesNo(boolean b) {
        return b ? "YES" : "NO";
    }

    private static String valueOrDefault(String str, String def) {
        return (str == null || str.length() == 0) ? def : str;
    }

    public void incrementLaunchCounter() {
        update(true);
    }

    /**
     * Updates the launch counter and whether the prompt should be displayed.
     *
     * @param countTowardPrompt whether this call counts as a launch
     */
    private void update(boolean countTowardPrompt) {
        // Cleared first so that every early return below leaves the prompt hidden.
        promptShouldBeDisplayed = false;
        final SharedPreferences prefs = getPreferences();
        // Once the user has opted out, nothing is counted or recorded any more.
        if (prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false)) {
            return;
        }

        // Get version
        final String currentVersion = getVersion();
        // When the version name can't be read, the rated-version check is skipped and counting
        // goes on.
        if (currentVersion != null) {
            final String ratedVersion = prefs.getString(PREF_RATED_VERSION, "");
            if (currentVersion.equals(ratedVersion)) {
                // Already rated on this version
                return;
            }
        }

        SharedPreferences.Editor editor = prefs.edit();

        long launch_count = prefs.getLong(PREF_LAUNCH_COUNT, 0);
        // Only incrementLaunchCounter counts; construction, reset and displayPrompt pass false and
        // just re-evaluate the stored count.
        if (countTowardPrompt) {
            launch_count++;
            editor.putLong(PREF_LAUNCH_COUNT, launch_count);
        }

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong(PREF_FIRST_LAUNCH_DATE, 0);
        // Records the first-launch time on the first update that finds none; markAsRated removes
        // it, so it gets recorded again afterwards.
        if (date_firstLaunch == 0) {
            editor.putLong(PREF_FIRST_LAUNCH_DATE, System.currentTimeMillis());
        }

        // E.g. with 9 stored launches, the next incrementLaunchCounter stores 10 and sets the
        // flag; the count keeps growing past 10 and the flag stays set.
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            promptShouldBeDisplayed = true;
        }

        // Writes synchronously; the editor carries only what changed above, possibly nothing.
        editor.commit();
    }

    /**
     * Resets launch counter and ability to show prompt
     */
    public void reset() {
        // The first-launch date is kept; after these removals update(false) sees a count of 0 and
        // leaves the prompt hidden.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.remove(PREF_LAUNCH_COUNT);
        editor.remove(PREF_DONT_SHOW_AGAIN);
        editor.remove(PREF_RATED_VERSION);
        editor.commit();
        update(false);
    }

    /**
     * Forces the prompt to be displayed
     */
    public void displayPrompt() {
        // Clears the process-wide answered flag so shouldPromptBeDisplayed can return true again.
        promptAnswered = false;

        SharedPreferences.Editor editor = getPreferences().edit();
        // Setting the count to the threshold makes update(false) set the flag, except when the
        // user opted out or already rated this version, where update returns early and the prompt
        // stays hidden.
        editor.putLong(PREF_LAUNCH_COUNT, LAUNCHES_UNTIL_PROMPT);
        editor.commit();
        update(false);
    }

    /**
     * Both conditions are needed: the stored state must call for the prompt and no dialog may have
     * been answered in this process.
     */
    public boolean shouldPromptBeDisplayed() {
        return promptShouldBeDisplayed && !promptAnswered;
    }

    public void markPromptAnswered() {
        promptAnswered = true;
    }

    /**
     * Retrieve settings used by {@link AppRater}
     */
    protected SharedPreferences getPreferences() {
        // Every read and write in this class goes through this one preferences file; a subclass
        // can override this to use another.
        return mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    /**
     * Returns the installed version name, or null when the package lookup fails.
     */
    private String getVersion() {
        String curVersion = null;
        try {
            curVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // No version
            // Ignore
        }
        return curVersion;
    }

    public void showPositiveFeedbackDialog() {
        // Marked before showing, so shouldPromptBeDisplayed turns false even if the dialog is
        // dismissed without a button press.
        markPromptAnswered();
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(50, 50, 50, 50);

        TextView tv = new TextView(mContext);
        tv.setText(R.string.feedback_window_q2y);
        // The text takes 80% of the screen width in pixels, e.g. 864 px on a 1080 px wide screen;
        // integer math drops any fraction.
        final int width = (mContext.getResources().getDisplayMetrics().widthPixels * 80) / 100;
        tv.setWidth(width);
        tv.setPadding(4, 10, 4, 60);
        tv.setTextSize(16f);
        ll.addView(tv);

        Button b1 = new Button(mContext);
        b1.setText(R.string.feedback_window_q2y_rate);
        // Opens the store page and marks the current version as rated, so update returns early
        // until the version name changes.
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticUtils.event(mContext, "RatePrompt_Rate");
                AppRater.this.rate();
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        Button b2 = new Button(mContext);
        b2.setText(R.string.feedback_window_q2_later);
        // Postponing resets the launch count, so the prompt becomes due again after another 10
        // counted launches.
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AnalyticUtils.event(mContext, "RatePrompt_Later");
                AppRater.this.doAskLater();
            }
        });
        ll.addView(b2);

        Button b3 = new Button(mContext);
        b3.setText(R.string.feedback_window_q2_no_thanks);
        // Sets the opt-out flag, which only reset clears.
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRater.this.doNeverAskAgain();
                AnalyticUtils.event(mContext, "RatePrompt_Never");
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }

    public void showNegativeFeedbackDialog() {
        // Same layout and same later and never buttons as the positive dialog; only the question
        // text and the first button differ.
        markPromptAnswered();
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(50, 50, 50, 50);

        TextView tv = new TextView(mContext);
        tv.setText(R.string.feedback_window_q2n);
        final int width = (mContext.getResources().getDisplayMetrics().widthPixels * 80) / 100;
        tv.setWidth(width);
        tv.setPadding(4, 10, 4, 60);
        tv.setTextSize(16f);
        ll.addView(tv);

        Button b1 = new Button(mContext);
        b1.setText(R.string.feedback_window_q2n_email);
        // Opens the e-mail chooser and then counts the version as rated, which stops the prompt
        // just as rating does.
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSendEmailFeedback(mContext);
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        Button b2 = new Button(mContext);
        b2.setText(R.string.feedback_window_q2_later);
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                doAskLater();
                AnalyticUtils.event(mContext, "RatePrompt_Later");
            }
        });
        ll.addView(b2);
        Button b3 = new Button(mContext);
        b3.setText(R.string.feedback_window_q2_no_thanks);
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doNeverAskAgain();
                AnalyticUtils.event(mContext, "RatePrompt_Never");
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }

    /**
     * Marks the current version as rated and resets the launch counter.
     */
    void markAsRated() {
        // With no readable version name only the counter and first-launch date are reset, so the
        // prompt can come back after another 10 launches.
        String curVersion = getVersion();
        SharedPreferences.Editor editor = getPreferences().edit();
        if (curVersion != null) {
            editor.putString(PREF_RATED_VERSION, curVersion);
        }
        editor.putLong(PREF_LAUNCH_COUNT, 0);
        editor.remove(PREF_FIRST_LAUNCH_DATE);
        editor.commit();
    }

    public void sendEmailFeedback() {
        final String rsEmail = getFeedbackEmail();

        // Both templates get "{Lang}" replaced by the lang_second string and "{Free }" by the free
        // string followed by a space.
        final String rsSubject = mContext.getString(R.string.feedback_window_email_subject)
                .replace("{Lang}", mContext.getString(R.string.lang_second))
                .replace("{Free }", mContext.getString(R.string.free) + " ");
        final String rsDefaultContent = mContext.getString(R.string.feedback_window_email_default_content)
                .replace("{Lang}", mContext.getString(R.string.lang_second))
                .replace("{Free }", mContext.getString(R.string.free) + " ");
        final String rsClientSelectionSuggestion = mContext.getString(R.string.feedback_window_email_client_selection_suggestion);

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type steers the chooser toward e-mail apps; its title is the client
        // selection suggestion string.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{rsEmail});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, rsSubject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, rsDefaultContent);
        mContext.startActivity(Intent.createChooser(emailIntent, rsClientSelectionSuggestion));
    }

    public static String getFeedbackEmail() {
        return "support@feedback.example";
    }

    public void rate() {
        // The store page is opened first, and the version is marked as rated whether or not the
        // user actually rates there.
        AndroidAppStore.showAppInAppStore(mContext, mContext.getPackageName());
        markAsRated();
    }

    protected void doAskLater() {
        // Wait for the next launch period to display the prompt
        SharedPreferences.Editor editor = getPreferences().edit();
        // Only the stored counter is reset; promptShouldBeDisplayed is not recomputed here.
        editor.putLong(PREF_LAUNCH_COUNT, 0);
        editor.commit();
    }

    protected void doSendEmailFeedback(Context context) {
        sendEmailFeedback();
        markAsRated();
    }

    protected void doNeverAskAgain() {
        // Prompt won't be displayed again
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(PREF_DONT_SHOW_AGAIN, true);
        editor.commit();
    }
}
