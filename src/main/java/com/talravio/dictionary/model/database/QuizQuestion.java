/*
 * Builds a multiple-choice question by putting the correct answer at a random position and keeping
 * the incorrect answers in their given order around it.
 */
package com.talravio.dictionary.model.database;

import java.util.Random;

public class QuizQuestion {

    public static final int ANSWERS = 4;
    public static final Random RANDOM = new Random();

    private final String question;
    private final String[] answers;
    private final int correctAnswerIndex;

    /**
     * There are incorrectAnswers.length + 1 answers, not ANSWERS. Example: incorrect [a, b, c]
     * with random index 1 gives [a, X, b, c].
     */
    public QuizQuestion(String question, String correctAnswer, String[] incorrectAnswers) {
        this.question = question;
        this.answers = new String[incorrectAnswers.length + 1];
        this.correctAnswerIndex = RANDOM.nextInt(this.answers.length);
        this.answers[correctAnswerIndex] = correctAnswer;
        System.arraycopy(incorrectAnswers, 0, this.answers, 0, correctAnswerIndex);
        System.arraycopy(incorrectAnswers, correctAnswerIndex, this.answers, correctAnswerIndex + 1, incorrectAnswers.length - correctAnswerIndex);
    }

    public String getQuestion() {
        return question;
    }

    /**
     * Returns the internal array, so changes made by callers affect this question.
     */
    public String[] getAnswers() {
        return answers;
    }

    public int getCorrectAnswerIndex() {
        return correctAnswerIndex;
    }

    public String getCorrectAnswer() {
        return answers[correctAnswerIndex];
    }

}
