package com.talravio.dictionary.model.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.translation.WordMeaning;
import com.talravio.dictionary.model.translation.WordTranslation;
import com.talravio.host.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(AppTestRunner.class)
public class DatabaseTest {
    @Test
    public void quizOffersFourDifferentAnswersOnlyOneRight() {
        Database database = DictionaryModel.instance(RuntimeEnvironment.getApplication()).getDatabase();
        QuizQuestion.RANDOM.setSeed(1);
        Set<String> asked = new HashSet<String>();
        for (Language language : new Language[]{Language.ENGLISH, database.getForeignLanguage()}) {
            for (int i = 0; i < 300; i++) {
                QuizQuestion question = database.selectNextQuizQuestion(language);
                List<String> answers = Arrays.asList(question.getAnswers());
                assertEquals(answers.toString(), 4, new HashSet<String>(answers).size());
                asked.add(question.getQuestion());
                int right = 0;
                for (WordMeaning meaning : database.getWord(language.getShortName() + ":" + question.getQuestion()).getTranslationData().getMeanings()) {
                    for (WordTranslation translation : meaning.getTranslations()) {
                        right += answers.contains(translation.getUnqualifiedText()) ? 1 : 0;
                    }
                }
                assertEquals(question.getQuestion() + " " + answers, 1, right);
            }
        }
        // The first word of each quiz list.
        assertTrue(asked.contains("apple"));
        assertTrue(asked.contains("ami"));
    }
}
