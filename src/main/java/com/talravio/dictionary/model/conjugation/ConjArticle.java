/*
 * Builds every conjugated form of one word from a four-line record, read with a split limit of 4.
 * The lines are: tense set, common-words schema, suffix schema, and "~"-separated alternate words.
 * Through `ConjRules`, each of the first three lines may be an index into a shared table or
 * literal text. The schemas are split on "~" into one rule per form, and both counts must equal
 * the tense set's `formCount`. For each form, `expandSuffix` substitutes a subject word into the
 * suffix rule, then `expandCommonWords` places the result into the common-words rule. Rules
 * containing ';' are expanded part by part and rejoined with "; ".
 */
package com.talravio.dictionary.model.conjugation;

import com.talravio.dictionary.model.util.StringSplitter;
import com.talravio.dictionary.model.util.StringUtils;

public class ConjArticle
{
    /**
     * The position in this array selects the subject word: "$" uses `subjectWords[0]` (the
     * headword), "%" uses [1], "&0" uses [2], and so on. A rule may only name a metachar whose
     * position is below the number of subject words.
     */
    private static final String METACHARS[] = new String[] { "$", "%",
            "&0", "&1", "&2", "&3", "&4", "&5", "&6", "&7", "&8", "&9",
            "*0", "*1", "*2", "*3", "*4", "*5", "*6", "*7", "*8", "*9"
    };

    public final ConjTenseSet tenseSet;
    /**
     * Holds one form per slot, in the order `ConjTenseSet` assigns, so a tense's forms run from
     * its `firstFormIndex` for as many slots as it has pronouns.
     */
    public final String[] forms;

    public ConjArticle(ConjTenseSet tenseSet, String[] forms)
    {
        if (tenseSet == null) throw new NullPointerException("tenseSet is null");
        if (forms == null) throw new NullPointerException("forms is null");
        this.tenseSet = tenseSet;
        this.forms = forms;
    }

    public static ConjArticle parse(String word, String data, ConjRules rules)
    {
        String lines[] = StringSplitter.split(data, "\n", 4);

        // Parse the data that are specific to this one word
        String tenseSetIndexStr = lines[0];
        ConjTenseSet tenseSet = rules.resolveTenseSet(tenseSetIndexStr);
        String commonWordsSchema = rules.resolveCommonWordsSchema(lines[1]);
        String[] commonWordsRules = StringSplitter.split(commonWordsSchema, "~", 0);
        String suffixSchema = rules.resolveSuffixSchema(lines[2]);
        String[] suffixRules = StringSplitter.split(suffixSchema, "~", 0);
        String[] alternateWords = StringSplitter.split(lines[3], "~", 0);
        // The headword goes first, and the alternates follow in order, so array indexes line up
        // with `METACHARS` positions.
        String[] subjectWords = new String[alternateWords.length+1];
        subjectWords[0] = word;
        System.arraycopy(alternateWords, 0, subjectWords, 1, alternateWords.length);

        // A count mismatch throws rather than leaving forms without rules, or rules without forms.
        if (commonWordsRules.length != tenseSet.formCount) {
            throw new RuntimeException("commonWordsSchema.length != tenseSet.formCount: " +
                    commonWordsRules.length + " != " + tenseSet.formCount);
        }
        if (suffixRules.length != tenseSet.formCount) {
            throw new RuntimeException("suffixSchema != tenseSet.formCount: " +
                    suffixRules.length + " != " + tenseSet.formCount);
        }

        // Mold the rules into the forms of subject words
        String[] forms = new String[tenseSet.formCount];
        for (int i = 0; i < forms.length; i++) {
            forms[i] = expandRule(suffixRules[i], commonWordsRules[i], subjectWords, i);
        }

        return new ConjArticle(tenseSet, forms);
    }

    private static String expandRule(String suffixRule, String commonWordsRule, String[] subjectWords, int i)
    {
        String form;
        // When the suffix rule has ';', the common-words rule must split into the same number of
        // parts, because each part is paired by index.
        if (suffixRule.indexOf(';') >= 0) {
            String[] parts = StringSplitter.split(suffixRule, ";", 0);
            String[] commonParts = StringSplitter.split(commonWordsRule, ";", 0);
            if (parts.length != commonParts.length) {
                throw new RuntimeException("suffixRuleParts.length != commonWordsRuleParts.length at i=" + i);
            }
            String[] expandedParts = new String[parts.length];
            for (int j = 0; j < parts.length; j++) {
                expandedParts[j] = expandPart(parts[j], commonParts[j], subjectWords);
            }
            form = StringUtils.join(expandedParts, "; ");

        } else {
            form = expandPart(suffixRule, commonWordsRule, subjectWords);
        }
        return form;
    }

    private static String expandPart(String suffixRule, String commonWordsRule, String[] subjectWords)
    {
        String formSuffix = expandSuffix(suffixRule, subjectWords);
        return expandCommonWords(formSuffix, commonWordsRule);
    }

    private static String expandCommonWords(String string, String rule)
    {
        // A rule that is exactly "$" returns the expanded text unchanged; otherwise the rule acts
        // as a template, and its first "$" is replaced by the text.
        if (rule.length() == 1 && rule.charAt(0) == '$') {
            return string;
        } else {
            return StringUtils.replaceOnce(rule, "$", string);
        }
    }

    private static String expandSuffix(String rule, String[] subjectWords)
    {
        // Metachars are searched in array order, not by position in the rule, and only the first
        // one found is expanded.
        for (int i = 0; i < METACHARS.length; i++) {
            String metachar = METACHARS[i];
            int index = rule.indexOf(metachar);
            if (index < 0) {
                continue;
            }
            String subject = subjectWords[i];
            String prologue = rule.substring(0, index);
            String epilogue = "";
            index += metachar.length();
            // A '^' after the metachar marks a multi-word subject. The subject is cut at its first
            // space, and only the first word is trimmed and suffixed, while the rest is appended
            // after the suffix. The index skips '^' and the character after it.
            char c = rule.charAt(index);
            if (c == '^') {
                index += 2;
                int space = subject.indexOf(' ');
                if (space >= 0) {
                    epilogue = subject.substring(space);
                    subject = subject.substring(0, space);
                }
            }
            c = rule.charAt(index);
            // Number of trailing characters to chop off the subject word
            int len = c - '0';
            if (len > 0) {
                // For example, subject "parlare" and rule "$3o" give `len` 3, subject "parl",
                // suffix "o", and the form "parlo". With rule "$^x0n" and subject "give up", the
                // result is "given up".
                subject = subject.substring(0, subject.length() - len);
            }
            String suffix = rule.substring(index + 1);
            rule = prologue + subject + suffix + epilogue;

            // A rule containing no metachar falls through the loop and is returned unchanged.
            break;
        }
        return rule;
    }
}
