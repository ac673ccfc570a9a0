/*
 * Parses a tense-set description into groups of tenses and counts the total forms. Groups are
 * separated by "~~~". Within a group, "~~" separates the "name~abbrev" header from each
 * "tense~pronounSetItem" entry, and the pronoun set is resolved through `ConjRules`. `formCount`
 * runs across all groups, so each tense's `firstFormIndex` is the sum of the pronoun counts before
 * it. For example, tenses with 6 and then 3 pronouns get first indexes 0 and 6, and `formCount`
 * becomes 9.
 */
package com.talravio.dictionary.model.conjugation;

import com.talravio.dictionary.model.util.StringSplitter;

public class ConjTenseSet
{
    public final int formCount;
    public final ConjGroup[] groups;

    public ConjTenseSet(int formCount, ConjGroup[] groups)
    {
        this.formCount = formCount;
        this.groups = groups;
    }

    public static ConjTenseSet parse(final ConjRules rules, final String s)
    {
        int formCount = 0;

        String[] groupStrings = StringSplitter.split(s, "~~~", 0);

        ConjGroup[] groups = new ConjGroup[groupStrings.length];
        for (int i = 0; i < groupStrings.length; ++i) {
            String[] split = StringSplitter.split(groupStrings[i], "~~", 1);
            String[] nameAndAbbrev = StringSplitter.split(split[0], "~", 2);
            String name = nameAndAbbrev[0];
            String abbrev = nameAndAbbrev[1];
            // The first split element is the group header, so a group has one tense fewer than it
            // has split elements.
            ConjTense[] tenses = new ConjTense[split.length - 1];
            for (int k = 1; k < split.length; ++k) {
                String[] tenseAndPronounSet = StringSplitter.split(split[k], "~", 2);
                String tenseName = tenseAndPronounSet[0];
                String[] pronounSet = rules.resolvePronounSet(tenseAndPronounSet[1]);
                tenses[k - 1] = new ConjTense(formCount, tenseName, pronounSet);
                formCount += pronounSet.length;
            }
            groups[i] = new ConjGroup(name, abbrev, tenses);
        }
        return new ConjTenseSet(formCount, groups);
    }
}
