/*
 * Checks the Database directly, without going through screens. The quiz test draws 300 questions
 * in each direction from a fixed random seed and requires four distinct answers, of which exactly
 * one is a translation of the question word. The other test parses an article text whose
 * definitions block is split into meanings, and checks which bucket a query past the last boundary
 * falls into.
 */
package com.talravio.dictionary.model.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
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
        // A fixed seed makes the 600 questions the same on every run.
        QuizQuestion.RANDOM.setSeed(1);
        Set<String> asked = new HashSet<String>();
        for (Language language : new Language[]{Language.ENGLISH, database.getForeignLanguage()}) {
            for (int i = 0; i < 300; i++) {
                QuizQuestion question = database.selectNextQuizQuestion(language);
                List<String> answers = Arrays.asList(question.getAnswers());
                // The set collapses repeated answers, so a size of 4 means all four answers
                // differ.
                assertEquals(answers.toString(), 4, new HashSet<String>(answers).size());
                asked.add(question.getQuestion());
                int right = 0;
                // Words are looked up by the language's short name, a colon, then the word, which
                // matches the form the screens use, such as en: plus the word.
                for (WordMeaning meaning : database.getWord(language.getShortName() + ":" + question.getQuestion()).getTranslationData().getMeanings()) {
                    for (WordTranslation translation : meaning.getTranslations()) {
                        // Every translation of every meaning that appears among the answers is
                        // counted, so two right answers would give 2 and fail the check below.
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

    @Test
    public void articleDefinitionsBlockAndWordsPastTheLastBoundary() {
        Direction frEn = DictionaryModel.instance(RuntimeEnvironment.getApplication()).getDatabase().getForeignToEnglishDirection();
        // The definitions block gives each meaning its definition, in order.
        ParsedTranslationArticle chat = ParsedTranslationArticle.parse(new BasicWord("chat", frEn),
                new ArticleMetadata("b:0", 0, 0, 0), frEn, "m\n\n\nanimal: cat\n~~~~~\nchat: chat\n\n\nA small feline\n~~~~~\nAn online talk");
        // The definition before the tildes belongs to meaning 0, and the one after belongs to
        // meaning 1.
        assertEquals("A small feline", chat.getMeanings().get(0).getDefinition());
        assertEquals("An online talk", chat.getMeanings().get(1).getDefinition());
        // "zzz" sorts after the last boundary, "zz", so it belongs to the open-ended last bucket.
        assertEquals(702, BucketScheme.ofDepth(2).findBucket(new Query("zzz", null, null, SearchMode.STRICT_BOUNDARY)).getIndex());
    }
}
