/*
 * Builds the HTML for a verb's conjugation table by walking the article's tense set as groups,
 * then tenses, then pronoun rows. articleToHtml creates one FormExtractor over the article's flat
 * forms array and passes it down through groupToHtml to tenseToHtml. Each tense takes as many
 * forms as it has pronouns, so the forms must be laid out in the same group and tense order.
 * Groups that are not free are withheld from non-subscribers, who get an upgrade link instead.
 */
package com.talravio.android.dictionary.model.conjugations;

import android.content.Context;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.util.HtmlUtil;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.model.FontInfo;
import com.talravio.android.dictionary.util.StringUtil;
import com.talravio.dictionary.model.conjugation.ConjArticle;
import com.talravio.dictionary.model.conjugation.ConjGroup;
import com.talravio.dictionary.model.conjugation.ConjTense;
import com.talravio.dictionary.model.platform.LanguageDependentConstants;
import com.talravio.dictionary.model.platform.Versions;
import com.belrelix.dictionary.cloud.Cloud;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConjugationHtml {
    /**
     * CSS class names written on the divs and cells, so a style sheet can target group headers,
     * tense headers, pronouns and verb forms.
     */
    public static final String DIV_TENSE_NAME = "tense-name";
    public static final String DIV_GROUP_NAME = "group-name";
    public static final String DIV_VERB_FORM = "verb-form";
    public static final String DIV_PRONOUN = "pronoun";

    public static final FontInfo FONT_VERB_FORM = new FontInfo("Arial", true, false, false, "@VERB_FORM_STYLE@");
    public static final FontInfo FONT_PRONOUN = new FontInfo("Times New Roman", false, true, false, "@PRONOUN_STYLE@");

    /**
     * Renders each visible group in article order. A single FormExtractor is shared, so every
     * group, hidden ones included, reads its forms in article order.
     */
    public static String articleToHtml(ConjArticle article, String style, Context context) {
        FormExtractor formExtractor = new FormExtractor(article.forms);
        ConjGroup[] groups = article.tenseSet.groups;
        List<String> lines = new ArrayList<String>(groups.length);
        Cloud cloud = DictionaryModel.instance(context).getCloud();
        // Read once per render. Without an active subscription only free groups are emitted and
        // the teaser link is appended.
        boolean subscribedToTheFullConjugation = cloud.isSubscriptionActive();
        // Free group names are the union of the English list and the language-specific list; the
        // set drops names that appear in both.
        Set<String> s = new HashSet<String>(Versions.FREE_CONJUGATION_GROUPS_ENGLISH);
        s.addAll(LanguageDependentConstants.FREE_CONJUGATION_GROUPS);
        List<String> freeGroupNames = new ArrayList<String>(s);
        for (ConjGroup group : groups) {
            String groupHtml = groupToHtml(group, formExtractor, style);
            if (subscribedToTheFullConjugation || freeGroupNames.contains(group.name)) {
                lines.add(groupHtml);
            }
        }
        if (!subscribedToTheFullConjugation) {
            String premiumLabelHtml = getPremiumHtml(context);
            lines.add(premiumLabelHtml);
        }
        // Groups and the teaser are separated by a blank line.
        return StringUtil.join("\n\n", lines);
    }

    private static String getPremiumHtml(Context context) {
        String upgradeLabel = context.getString(R.string.more_meanings_and_examples_teaser);
        return HtmlUtil.div("premium", HtmlUtil.a("premium://", upgradeLabel));
    }

    public static String groupToHtml(ConjGroup group, FormExtractor formExtractor, String style) {
        ConjTense[] tenses = group.tenses;
        List<String> lines = new ArrayList<String>(tenses.length);
        for (ConjTense tense : tenses) {
            lines.add(tenseToHtml(tense, formExtractor, style));
        }
        // The group header comes first, then each tense block on its own line, in the order of
        // group.tenses.
        return HtmlUtil.div(DIV_GROUP_NAME, group.name) + "\n" + StringUtil.join("\n", lines);
    }

    public static String tenseToHtml(ConjTense tense, FormExtractor formExtractor, String style) {
        String[] pronouns = tense.pronounSet;
        // Consumes exactly one form per pronoun. For a tense with 6 pronouns and the extractor at
        // position 12, forms 12 to 17 are read; if too few forms are left, an
        // IllegalArgumentException is thrown.
        String[] forms = formExtractor.extract(pronouns.length);
        List<String> lines = new ArrayList<String>(pronouns.length);
        for (int i = 0; i < pronouns.length; i++) {
            String pronoun = pronouns[i];
            String form = forms[i];
            // Each row pairs the ith pronoun with the ith extracted form in two cells.
            lines.add(HtmlUtil.tr(HtmlUtil.td(DIV_PRONOUN, pronoun), HtmlUtil.td(DIV_VERB_FORM, form)));
        }
        return HtmlUtil.div(DIV_TENSE_NAME, tense.name) + "\n" + HtmlUtil.table(StringUtil.join("\n", lines));
    }
}
