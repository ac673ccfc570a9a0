package com.talravio.android.dictionary.activities.main;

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
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.database.QuizQuestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.talravio.host.AppTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class QuizFragmentTest {
    private static final int[] BUTTONS = {R.id.quiz_button_1, R.id.quiz_button_2, R.id.quiz_button_3, R.id.quiz_button_4};

    static boolean isEnglish(MainActivity activity, CharSequence word) {
        return DictionaryModel.instance(activity).getDatabase().getWord("en:" + word).hasTranslation();
    }

    private static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void scoreCountsRightAndWrongResetAndSwitch() {
        QuizQuestion.RANDOM.setSeed(7);
        MainActivity activity = Drawer.open(3);
        View quiz = Drawer.master(activity);
        TextView word = (TextView) quiz.findViewById(R.id.quiz_word);
        TextView score = (TextView) quiz.findViewById(R.id.quiz_score);
        assertTrue(isEnglish(activity, word.getText()));

        Button first = (Button) quiz.findViewById(BUTTONS[0]);
        first.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        String correct = message.substring(message.indexOf(" = ") + 3);
        dialog.cancel();
        // The same question again, answered the other way.
        for (int id : BUTTONS) {
            Button button = (Button) quiz.findViewById(id);
            if (button.getText().toString().equals(correct) != first.getText().toString().equals(correct)) {
                button.performClick();
                break;
            }
        }
        pressOk();
        assertEquals("Score : 1/2", score.getText().toString());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.quiz_clear));
        pressOk();
        assertEquals("Score : 0/0", score.getText().toString());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.quiz_switch_direction));
        assertFalse(isEnglish(activity, word.getText()));
    }
}
