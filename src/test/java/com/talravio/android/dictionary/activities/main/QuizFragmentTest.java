/*
 * Robolectric test of the Quiz tab, reached as tab 3. It answers two questions with the first
 * button, reading the right answer from each answer dialog, and checks the score after each one.
 * It then clears the score and switches direction. Seeding QuizQuestion.RANDOM fixes the
 * questions, so exactly one of the two answers is right.
 */
package com.talravio.android.dictionary.activities.main;

import static com.talravio.android.dictionary.activities.main.Screens.isEnglish;
import static com.talravio.android.dictionary.activities.main.Screens.openTab;
import static com.talravio.android.dictionary.activities.main.Screens.select;
import static com.talravio.android.dictionary.activities.main.Screens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.dictionary.model.database.QuizQuestion;
import com.talravio.host.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The quiz (its answer rules are in DatabaseTest). */
@RunWith(AppTestRunner.class)
public class QuizFragmentTest {
    /**
     * The four answer buttons in order; this test presses only the first.
     */
    private static final int[] BUTTONS = {R.id.quiz_button_1, R.id.quiz_button_2, R.id.quiz_button_3, R.id.quiz_button_4};

    /**
     * Confirms the latest dialog with its OK button, then idles so the next question is drawn.
     */
    private static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The right answer, as the answer's dialog shows it. */
    private static String correct() {
        String message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        // The text after " = " is the right answer: a message ending "x = maison" gives "maison".
        return message.substring(message.indexOf(" = ") + 3);
    }

    @Test
    public void scoreCountsRightAndWrongResetAndSwitch() {
        QuizQuestion.RANDOM.setSeed(2);
        MainActivity activity = openTab(3);
        View quiz = tab(activity);
        TextView word = (TextView) quiz.findViewById(R.id.quiz_word);
        TextView score = (TextView) quiz.findViewById(R.id.quiz_score);
        // Questions start with English words.
        assertTrue(isEnglish(activity, word.getText()));

        Button first = (Button) quiz.findViewById(BUTTONS[0]);
        first.performClick();
        // won adds 1 when the pressed button's text equals the answer the dialog gives.
        int won = first.getText().toString().equals(correct()) ? 1 : 0;
        // Dismissed without OK, the answer still counts and the next question is drawn.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals("Score : " + won + "/1", score.getText().toString());
        first.performClick();
        won += first.getText().toString().equals(correct()) ? 1 : 0;
        pressOk();
        assertEquals(1, won);
        assertEquals("Score : 1/2", score.getText().toString());

        // Clearing asks for confirmation, and OK resets the score to 0/0.
        select(activity, R.id.quiz_clear);
        pressOk();
        assertEquals("Score : 0/0", score.getText().toString());

        // Switching direction makes the questions show French words.
        select(activity, R.id.quiz_switch_direction);
        assertFalse(isEnglish(activity, word.getText()));
    }
}
