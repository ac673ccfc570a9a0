/*
 * Runs a multiple-choice quiz with four answer buttons whose direction and running score persist
 * in the activity's private preferences. onViewCreated restores direction and score, binds each
 * button to its answer index, then draws a question. quizSelectAnswer scores the pick, saves the
 * score and shows a dialog whose OK or cancel draws the next question. The options menu either
 * clears the score after confirmation or flips the direction, which saves it and draws a fresh
 * question. The view fields are set in onViewCreated and cleared in onDestroyView, so drawing
 * needs a live view.
 */
package com.talravio.android.dictionary.activities.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseFragment;
import com.talravio.android.dictionary.activities.util.AdArea;
import com.talravio.android.dictionary.activities.util.AdInfo;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.database.QuizQuestion;
import com.belrelix.util.android.IMasterFragment;
import com.belrelix.util.android.NavigationRequest;

import java.util.ArrayList;

public class QuizFragment extends BaseFragment implements IMasterFragment {

    private static final String TAG = QuizFragment.class.getSimpleName();
    /**
     * Answer buttons in layout order; the button at index i submits selection i.
     */
    private ArrayList<Button> mQuizButtons;
    private TextView mQuizWord;
    private TextView mQuizScore;
    /**
     * Current quiz direction. Its source side picks the questions, and its source code is the
     * value that gets persisted.
     */
    private Direction direction;
    /**
     * Question on screen, replaced only by selectNextQuestion.
     */
    private QuizQuestion question;

    /**
     * Dialog kinds accepted by createDialog; any other value makes it return null.
     */
    private static final int DIALOG_CORRECT = 0;
    private static final int DIALOG_INCORRECT = 1;

    private static final String PREF_KEY_QUIZ_SCORE_TOTAL = "quiz_score_total";
    private static final String PREF_KEY_QUIZ_SCORE_WON = "quiz_score_won";
    private static final String PREF_KEY_QUIZ_DIRECTION = "quiz_direction";

    /**
     * Running score, written to preferences by saveQuizScorePreference after every change.
     */
    private int quizzesTotal = 0;
    private int quizzesWon = 0;

    // Dynamic Strings, initialized in first operation
    private String quizCorrectString = null;
    private String quizIncorrectString = null;
    private String quizScoreString = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.quiz, container, false /* attachToRoot */);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        Log.i(TAG, "onViewCreated");

        // Retrieve quiz state
        SharedPreferences prefs = getSharedPreferences();
        // The direction is stored as its source code, 0 when never saved, and rebuilt against the
        // current database. Null means the stored code matches no direction there.
        direction = Direction.from(getDatabase(), prefs.getInt(PREF_KEY_QUIZ_DIRECTION, 0));
        if (direction == null) {
            // Default direction if not quizzed yet or database changes
            direction = getDatabase().getEnglishToForeignDirection();
        }
        quizzesTotal = prefs.getInt(PREF_KEY_QUIZ_SCORE_TOTAL, 0);
        quizzesWon = prefs.getInt(PREF_KEY_QUIZ_SCORE_WON, 0);

        // Find views
        mQuizWord = (TextView) view.findViewById(R.id.quiz_word);
        mQuizScore = (TextView) view.findViewById(R.id.quiz_score);
        // Sized by QuizQuestion.ANSWERS. The four buttons are added in order, so list indexes line
        // up with answer indexes.
        mQuizButtons = new ArrayList<Button>(QuizQuestion.ANSWERS);
        mQuizButtons.add((Button) view.findViewById(R.id.quiz_button_1));
        mQuizButtons.add((Button) view.findViewById(R.id.quiz_button_2));
        mQuizButtons.add((Button) view.findViewById(R.id.quiz_button_3));
        mQuizButtons.add((Button) view.findViewById(R.id.quiz_button_4));
        mQuizButtons.get(0).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View clicked) {
                quizSelectAnswer(0);
            }
        });
        mQuizButtons.get(1).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View clicked) {
                quizSelectAnswer(1);
            }
        });
        mQuizButtons.get(2).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View clicked) {
                quizSelectAnswer(2);
            }
        });
        mQuizButtons.get(3).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View clicked) {
                quizSelectAnswer(3);
            }
        });

        // Initialize the state
        selectNextQuestion();
        // selectNextQuestion must run first, because drawQuiz dereferences question.
        drawQuiz();

        // Analytics
        AnalyticUtils.event(getActivity(), "Quiz_Tab");
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");

        // Clean up
        mQuizButtons = null;
        mQuizScore = null;
        mQuizWord = null;

        super.onDestroyView();
    }

    /**
     * Helper method for getting shared preferences
     */
    SharedPreferences getSharedPreferences() {
        return getActivity().getPreferences(Context.MODE_PRIVATE);
    }

    /**
     * Switches direction of the quiz
     */
    void switchDirection() {
        // The current question was drawn for the old direction, so it is replaced. Saving first
        // means a restart keeps the new direction.
        direction = direction.opposite();
        saveDirection();
        selectNextQuestion();
        drawQuiz();
        AnalyticUtils.event(getActivity(), "Quiz_SwitchDirection");
    }

    private void saveDirection() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(PREF_KEY_QUIZ_DIRECTION, direction.getSrcCode());
        editor.commit();
    }

    private void selectNextQuestion() {
        // Questions are drawn for the direction's source side.
        question = getDatabase().selectNextQuizQuestion(direction.getSrc());
    }

    private void drawQuiz() {
        // Button i shows answers[i], so a click on button i is checked against
        // getCorrectAnswerIndex as selection i.
        final String[] answers = question.getAnswers();
        for (int i = 0; i < answers.length; i++) {
            mQuizButtons.get(i).setText(answers[i]);
        }
        mQuizWord.setText(question.getQuestion());

        drawQuizScore();
    }

    /**
     * Draws quiz score in the text field
     */
    private void drawQuizScore() {
        if (quizScoreString == null) {
            quizScoreString = getResources().getString(R.string.quiz_score);
        }
        // Example: with 3 wins out of 5, the field reads the quiz_score string followed by " :
        // 3/5".
        mQuizScore.setText(quizScoreString + " : " + quizzesWon + "/" + quizzesTotal);
    }

    private void saveQuizScorePreference() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(PREF_KEY_QUIZ_SCORE_TOTAL, quizzesTotal);
        editor.putInt(PREF_KEY_QUIZ_SCORE_WON, quizzesWon);
        editor.commit();
    }

    /**
     * User click on quiz option
     *
     * @param selection Chosen option
     */
    private void quizSelectAnswer(int selection) {
        // show() does not block, so the counters and the save below run at once. The next question
        // waits for the dialog's OK or its cancelling.
        if (question.getCorrectAnswerIndex() == selection) {
            // Only a correct pick raises quizzesWon; quizzesTotal rises for either outcome.
            quizzesWon++;
            createDialog(DIALOG_CORRECT).show();
        } else {
            createDialog(DIALOG_INCORRECT).show();
        }
        quizzesTotal++;

        AnalyticUtils.event(getActivity(), "Quiz_Answer");

        // The score is saved on every answer, so it persists even if the fragment goes away before
        // the dialog is closed.
        saveQuizScorePreference();
    }

    /**
     * Create dialogs when user chooses right or wrong answer.
     */
    public Dialog createDialog(int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A new question is drawn when OK is pressed or the dialog is cancelled. Until then
        // question still holds the one just answered.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            // Pressing OK dismisses the dialog without cancelling it, so whichever way the dialog
            // closes, one answer advances the quiz by exactly one question.
            public void onClick(DialogInterface dialog, int which) {
                selectNextQuestion();
                drawQuiz();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                selectNextQuestion();
                drawQuiz();
            }
        });
        // Both dialogs show the question with its correct answer, joined by " = ", under the
        // correct or incorrect heading.
        final String comparation = question.getQuestion() + " = " + question.getCorrectAnswer();
        switch (which) {
            case DIALOG_CORRECT:
                if (quizCorrectString == null) {
                    quizCorrectString = getResources().getString(R.string.quiz_correct);
                }
                builder.setMessage(quizCorrectString + "\n" + comparation);
                break;
            case DIALOG_INCORRECT:
                if (quizIncorrectString == null) {
                    quizIncorrectString = getResources().getString(R.string.quiz_incorrect);
                }
                builder.setMessage(quizIncorrectString + "\n" + comparation);
                break;
            default:
                // Unknown kinds yield null; quizSelectAnswer passes only the two constants.
                return null;
        }
        return builder.create();
    }

    // Menu handling

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.quiz_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True marks the item as handled here; any other item goes to the base class, whose result
        // is returned.
        boolean res = true;
        if (item.getItemId() == R.id.quiz_clear) {
            confirmClearScore();
        } else if (item.getItemId() == R.id.quiz_switch_direction) {
            switchDirection();
        } else {
            res = super.onOptionsItemSelected(item); // Pass on to base
        }
        return res;
    }

    /**
     * Shows the confirmation dialog asking whether the user sure that he/she wants to reset the score
     * <p/>
     * If user selects OK, the dialog will reset the score
     */
    private void confirmClearScore() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only OK clears the score; the cancel button just dismisses the dialog.
                clearScore();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        builder.setMessage(R.string.quiz_reset_score_confirmation);

        builder.create().show();
    }

    /**
     * Clears the score and sends an Analytics event about that
     */
    void clearScore() {
        quizzesTotal = 0;
        quizzesWon = 0;
        saveQuizScorePreference();
        // Redraws the whole quiz, including the unchanged current question, so the score shows
        // 0/0.
        drawQuiz();
        AnalyticUtils.event(getActivity(), "Quiz_ClearScore");
    }

    @Override
    public NavigationRequest createInitialDetailNavigationRequest() {
        return null;
    }

    @Override
    public View getFieldToFocusOnShow() {
        return null;
    }

    @Override
    public AdInfo getAdInfo() {
        final Integer adWithContainerHeight = 132;
        return new AdInfo("YOUR_AD_UNIT_ID", adWithContainerHeight, AdArea.GENERAL, null, true);
    }

}
