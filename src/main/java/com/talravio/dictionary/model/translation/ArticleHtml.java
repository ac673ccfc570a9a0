/*
 * Builds the HTML shown for a translation article: CSS rules, a numbered list of meanings, an
 * examples section trimmed for non-subscribers, and optional review prompt, note, image and
 * suggestion blocks. articleToHtml produces the core body and leaves RATING_PLACEHOLDER in it.
 * Both wrapper methods prefix css(BASE_FONT) and wrap the body in a "main" div, but only
 * articleToHtmlWithBlackjackAndHookers swaps the placeholder for the review prompt and adds the
 * extra blocks. The span and div class constants tie the generated markup to the rules css emits,
 * so renaming one without the other drops that styling. The literal rules in css carry colour
 * tokens such as @MAINFONTCOLOR@ exactly as written.
 */
package com.talravio.dictionary.model.translation;

import android.content.Context;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.util.CssUtil;
import com.talravio.android.dictionary.activities.util.HtmlUtil;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.model.FontInfo;
import com.talravio.android.dictionary.storage.StorageManager;
import com.talravio.android.dictionary.util.AppRater;
import com.talravio.android.dictionary.util.StringUtil;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.belrelix.dictionary.cloud.Cloud;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ArticleHtml {
	public static final String SPAN_SENSE_TEXT = "clssense";
    public static final String SPAN_TRANSLATION_TEXT = "clstran";
	public static final String SPAN_EXAMPLE = "example";
    public static final String SPAN_PART_OF_SPEECH = "clspofs";

    /**
     * SPAN_NOTE holds the same class string as SPAN_EXAMPLE, so an attached note is styled by the
     * example span rule from css.
     */
    public static final String SPAN_NOTE = "example";
    /**
     * Base font size that both wrapper methods pass to css, where CssUtil.fontSize applies it to
     * the sense, translation, example and part-of-speech spans.
     */
    public static final int BASE_FONT = 18;
    public static final FontInfo FONT_TRANSLATION = new FontInfo(null, true, false, false, "@VERB_FORM_STYLE@");
	public static final FontInfo FONT_SENSE_LABEL = new FontInfo(null, false, true, false, "@PRONOUN_STYLE@");
    public static final FontInfo FONT_PART_OF_SPEECH = new FontInfo(null, false, true, false,"@GREENFONTCOLOR@");
    public static final FontInfo FONT_EXAMPLE = new FontInfo(null, false, false, false, "#000000");
    public static final String WEBVIEW_HREF_CONJUGATION_PREFIX = "CONJ-";
    public static final String DIV_SENSE = "clsbed";
    public static final String DIV_ITEM = "item";
    /**
     * An HTML comment, so it renders as nothing if left in place; articleToHtml writes it after
     * the meanings list and articleToHtmlWithBlackjackAndHookers replaces it with the review
     * prompt.
     */
    public static final String RATING_PLACEHOLDER = "<!-- rating -->";

    /**
     * Matches one bracketed run with at least one character inside, e.g. "[noun]" in "house
     * [noun]"; "[]" does not match.
     */
    private static final Pattern PATTERN_PART_OF_SPEECH = Pattern.compile("\\[[^\\]]+\\]");

    /**
     * Delegates to HtmlUtil.formatExtracts with the bracket pattern and the part-of-speech class;
     * meaningToHtml calls it with the translation class for conjugation labels and the sense class
     * for qualifiers.
     */
    public static String formatTextWithPartsOfSpeech(String text, String mainClass) {
        return HtmlUtil.formatExtracts(text, mainClass, PATTERN_PART_OF_SPEECH, SPAN_PART_OF_SPEECH);
    }

    /**
     * Returns one style block in which the item and sense rules use a 10px left margin with a
     * -10px text-indent, so wrapped lines hang under the first. The span rules get baseFontSize,
     * and the .main and .suggest rules come from the helpers below with their defaults.
     */
    public static String css(int baseFontSize) {
        return HtmlUtil.style(
                "html, body { font-family: Arial; padding: 0px 4px; margin: 0px; background-color: @VIEWBACKGROUND@; color: @MAINFONTCOLOR@; }",
                "ol { padding: 0 0 0 23px; margin: 0; color: @GREENFONTCOLOR@; }",
                "li { padding: 0; margin: 0; color: @GREENFONTCOLOR@; }",
                "a { text-decoration: none; }",
                cssDivMainPaddingBottom(null),
                ".section { margin: 10px 0px 0px; }",
                cssDivSuggest(),
                ".suggest a { color: #848484 }",
                ".suggest a:hover { color: @MAINFONTCOLOR@; }",
                ".premium { margin-top: 15px; font-size: 17px }",
                ".premium a { color: #848484 }",
                ".premium a:hover { color: @MAINFONTCOLOR@; }",
                "h2 { }",
                CssUtil.classRule(DIV_ITEM, "margin-left: 10px; text-indent: -10px;"),
                CssUtil.classRule(DIV_SENSE, "margin-left: 10px; text-indent: -10px;"),
                CssUtil.classRule(SPAN_SENSE_TEXT, FONT_SENSE_LABEL.toCss(), CssUtil.fontSize(baseFontSize)),
                CssUtil.classRule(SPAN_TRANSLATION_TEXT, FONT_TRANSLATION.toCss(), CssUtil.fontSize(baseFontSize)),
                CssUtil.classRule(SPAN_EXAMPLE, FONT_EXAMPLE.toCss(), CssUtil.fontSize(baseFontSize),
                    "color: @MAINFONTCOLOR@;"),
                CssUtil.classRule(SPAN_PART_OF_SPEECH, FONT_PART_OF_SPEECH.toCss(), CssUtil.fontSize(baseFontSize))
        );
    }

    public static String examplesHeader(Context context) {
        return "<h2>" + context.getString(R.string.article_subheader_examples) + "</h2>\n";
    }

    /**
     * Uses every default of the five-argument overload: margins of -35px 15px 0px 0px and a 15px
     * font.
     */
    public static String cssDivSuggest() {
        return cssDivSuggest(null, null, null, null, null);
    }

    /**
     * Each null argument takes its default, so a caller can override single sides. The negative
     * top margin lifts the right-aligned link upward, into the 60px bottom padding that .main
     * reserves by default.
     */
    public static String cssDivSuggest(Integer top, Integer right, Integer bottom, Integer left, Integer fontSize) {
        if (top == null)
            top = -35;
        if (right == null)
            right = 15;
        if (bottom == null)
            bottom = 0;
        if (left == null)
            left = 0;
        if (fontSize == null)
            fontSize = 15;

        return ".suggest { margin: " + top + "px " + right + "px " + bottom + "px " + left + "px; " +
                "text-align: right; font-size: " + fontSize + "px }";
    }

    /**
     * A null padding means 60px. With border-box sizing and min-height 100%, the padding stays
     * inside the full-height block instead of adding to it, leaving room at the bottom for the
     * suggestion link.
     */
    public static String cssDivMainPaddingBottom(Integer paddingPx) {
        if (paddingPx == null)
            paddingPx = 60;

        return ".main { -webkit-box-sizing: border-box; box-sizing: border-box; min-height: 100%; " +
                "padding-bottom: " + paddingPx + "px }";
    }

    /**
     * Needs non-null meanings and examples lists and reads subscription state from the shared
     * DictionaryModel cloud. plainTextOnly is passed down to every meaning and example renderer.
     * The premium teaser is appended only for non-subscribers when there are more than three
     * examples.
     */
    public static String articleToHtml(TranslationArticle article, boolean plainTextOnly, Context context) {
        List<WordMeaning> meanings = article.getMeanings();
        List<WordExample> examples = article.getExamples();
        DictionaryModel model = DictionaryModel.instance(context);
        // Decided from the article-level examples only; examples nested inside meanings are
        // rendered in full by meaningToHtml.
        boolean paywallArticle = examples.size() > 3;

        StringBuilder builder = new StringBuilder();
        Cloud cloud = model.getCloud();
        boolean subscribed = cloud.isSubscriptionActive();

        builder.append("<ol>");
        for (int meaningIndex = 0; meaningIndex < meanings.size(); meaningIndex++) {
            WordMeaning meaning = meanings.get(meaningIndex);
            builder.append("<li>");
            meaningToHtml(meaning, builder, plainTextOnly);
            builder.append("</li>");
        }
        builder.append("</ol>");
        // Marks where the review prompt goes; callers that do not replace it leave an invisible
        // comment.
        builder.append("\n"  + RATING_PLACEHOLDER + "\n\n");

        if (examples.size() > 0) {
            // Without a subscription, only the first three examples and half of the rest are shown
            int freeExamplesToShow = 3;
            // Rounded up: 8 examples give ceil(3 + 5 * 0.5) = ceil(5.5) = 6 shown, and 4 give
            // ceil(3.5) = 4.
            if (examples.size() > 3)
                freeExamplesToShow = (int) Math.ceil(3 + (examples.size() - 3) * 0.5);

            builder.append("<div class='section'>\n");
            builder.append(examplesHeader(context));
            for (int examplesIndex = 0; examplesIndex < examples.size(); examplesIndex++) {
                WordExample example = examples.get(examplesIndex);
                // Subscribers see every example; others see the leading freeExamplesToShow in list
                // order.
                if (subscribed || examplesIndex < freeExamplesToShow)
                    builder.append(example.toHtml(plainTextOnly)).append("\n");
            }
            builder.append("</div>\n");
        }

        if (!subscribed && paywallArticle) {
            builder.append(getPremiumHtml(context));
        }
        return builder.toString();
    }

    /**
     * Full view. The review prompt replaces the placeholder, or an empty string does when AppRater
     * declines. The note and image blocks go inside the main div after the body, and the
     * suggestion link is appended after that div. article supplies the note and image, while ta
     * supplies the content.
     */
    public static String articleToHtmlWithBlackjackAndHookers(Context context, Article article,
                                                              TranslationArticle ta, boolean plainTextOnly) {
        String articleHtml = articleToHtml(ta, plainTextOnly, context);

        String reviewPrompt = getReviewPrompt(context);
        articleHtml = articleHtml.replace(RATING_PLACEHOLDER, reviewPrompt);
        String attachedNoteHtml = getAttachedNoteHtml(context, article);
        String attachedImagesHtml = getAttachedImagesHtml(context, article);

        articleHtml = css(BASE_FONT) + HtmlUtil.div("main", articleHtml + attachedNoteHtml + attachedImagesHtml);

        if ("fr".equals("ja")) {
            return articleHtml;
        } else {
            String suggestHtml = getSuggestImprovementHtml(context, article);
            return articleHtml + suggestHtml;
        }
    }

    /**
     * Bare view: no review prompt, note, image or suggestion link, and the placeholder comment
     * stays in the output.
     */
    public static String articleToHtmlWithoutBlackjackAndHookers(Context context, Article article,
                                                                 TranslationArticle ta, boolean plainTextOnly) {
        String articleHtml = articleToHtml(ta, plainTextOnly, context);
        articleHtml = HtmlUtil.div("main", articleHtml);

        return css(BASE_FONT) + articleHtml;
    }

    /**
     * Appends one sense div, plus optional blockquotes, to builder. A conjugated form becomes a
     * single label linking to a context menu for its base word. Other meanings list their
     * translations, then their own examples, then the definition. getQualifier and getDefinition
     * must not return null, since their length is read.
     */
    public static void meaningToHtml(WordMeaning meaning, StringBuilder builder, boolean plainTextOnly) {
        if (meaning.isConjugatedForm()) {
            IWord conjugationParentWord = new BasicWord(meaning.getConjugatedFormBaseWord(),
                    meaning.getDirection());
            // The fragment is WEBVIEW_HREF_CONJUGATION_PREFIX followed by the URL-encoded memento
            // of a BasicWord built from the base word and the meaning's direction.
            String menuHref = "menu://#" + WEBVIEW_HREF_CONJUGATION_PREFIX +
                    PlatformUtil.getURLEncodedMemento(conjugationParentWord);

            // A null tense gives e.g. Verb form of “ir”, and a tense "Past" gives Past form of
            // “ir”; bracketed runs in the result are then styled as parts of speech.
            String conjugationDef = meaning.getConjugatedFormTense() == null ?
                    String.format("Verb form of “%1$s”", meaning.getConjugatedFormBaseWord()) :
                    String.format("%1$s form of “%2$s”", meaning.getConjugatedFormTense(), meaning.getConjugatedFormBaseWord());
            conjugationDef = formatTextWithPartsOfSpeech(conjugationDef, SPAN_TRANSLATION_TEXT);

            // In plain-text mode the label is written without the link.
            String link = plainTextOnly ? conjugationDef :
                    "<a class='contextmenu' href='" + menuHref + "'>" + conjugationDef + "</a>";
            builder.append(HtmlUtil.div(DIV_SENSE, link)).append("\n");
        } else {
            List<WordTranslation> translations = meaning.getTranslations();
            List<String> translationHtmlFragments = new ArrayList<>(translations.size());
            for (WordTranslation translation : translations) {
                translationHtmlFragments.add(translation.toHtml(plainTextOnly));
            }
            // E.g. fragments A and B give "A; B"; a meaning with no translations gives an empty
            // sense div unless it has a qualifier.
            String translationsHtml = StringUtil.join("; ", translationHtmlFragments);

            String qualifier = meaning.getQualifier();
            // A qualifier such as "formal" puts "formal: ", styled with the sense class, before
            // the translations.
            if (qualifier.length() > 0)
                translationsHtml = formatTextWithPartsOfSpeech(qualifier + ": ", SPAN_SENSE_TEXT) + translationsHtml;
            builder.append(HtmlUtil.div(DIV_SENSE, translationsHtml)).append("\n");

            List<WordExample> examples = meaning.getExamples();
            if (examples.size() > 0) {
                builder.append("<blockquote>\n");
                for (WordExample example : examples) {
                    builder.append(example.toHtml(plainTextOnly)).append("\n");
                }
                builder.append("</blockquote>\n");
            }

            String definition = meaning.getDefinition();
            if (definition.length() > 0) {
                builder.append("<blockquote>\n");
                // The definition is appended as-is, without part-of-speech formatting.
                builder.append(definition).append("\n");
                builder.append("</blockquote>\n");
            }
        }

    }

    /**
     * Entry point for callers with no article; the private overload builds the same link either
     * way.
     */
    public static String getSuggestImprovementHtml(Context context) {
        return getSuggestImprovementHtml(context, null);
    }

    private static String getSuggestImprovementHtml(Context context, Article article) {
        String buttonHtml = context.getString(R.string.suggest_improvement_button);
        return HtmlUtil.div("suggest", HtmlUtil.a("suggest://", buttonHtml));
    }

    private static String getPremiumHtml(Context context) {
        String buttonHtml = context.getString(R.string.more_meanings_and_examples_teaser);
        return HtmlUtil.div("premium", HtmlUtil.a("premium://", buttonHtml));
    }

    public static String getReviewPrompt(Context context) {
        String question = context.getString(R.string.feedback_window_q1);
        String yes = context.getString(R.string.feedback_window_q1_yes);
        String no = context.getString(R.string.feedback_window_q1_no);

        String html = HtmlUtil.div("rating-q1",
                HtmlUtil.div("rating-q", question) +
                        HtmlUtil.div("rating-answer", HtmlUtil.a("apprater://like", "&raquo; " + yes)) +
                        HtmlUtil.div("rating-answer", HtmlUtil.a("apprater://dislike", "&raquo; " + no))
        );

        html = HtmlUtil.style(
                ".rating { margin: 20px 0px; padding: 10px 40px; border-top: 1px solid #000; border-bottom: 1px solid #000; font-size: 17px }",
                ".rating-answer { padding: 5px 0px }",
                ".rating-answer a, .rating-answer a:visited { color: #2A6AAF; font-weight: bold }"
        ) + HtmlUtil.div("rating", html);

        AppRater appRater = new AppRater(context);
        boolean displayFeedbackWindow = appRater.shouldPromptBeDisplayed();

        return displayFeedbackWindow ? html : "";
    }

    /**
     * Returns an empty string when the article has no note. Otherwise it returns a section with
     * the note heading and the text, with newlines turned into <br/> breaks.
     */
    public static String getAttachedNoteHtml(Context context, Article article) {
        String attachedNoteText = article.getAttachedNote();
        if (attachedNoteText == null) return "";

        String title = context.getString(R.string.article_subheader_note);
        attachedNoteText = attachedNoteText.replaceAll("\\n", "<br/>");

        final String noteHtmlTemplate = "<div class='section'>\n" +
                "<h2>%s</h2>\n" +
                "<span class='%s'>%s</span>\n" +
                "</div>\n";

        // The note text is a format argument, so a % inside it is not read as a format specifier.
        return String.format(noteHtmlTemplate, title, SPAN_NOTE, attachedNoteText);
    }

    /**
     * Resolves the stored path against the writeable "attached_images" storage directory,
     * returning "" only when no path is stored. If the file is missing, the two line breaks are
     * still returned with no image.
     */
    public static String getAttachedImagesHtml(Context context, Article article) {
        String attachedImagePath = article.getAttachedImageFilePath();
        if (attachedImagePath == null) return "";

        StorageManager storageManager = new StorageManager(context);
        File path = storageManager.getWriteableStorage("attached_images");
        File imageFile = new File(path, attachedImagePath);

        return "<br/><br/>"
                + generateAttachedImageCode(imageFile);
    }

    /**
     * Uses the absolute file-system path as the img src and caps the width at 80% of the
     * container; returns "" when the file does not exist.
     */
    private static String generateAttachedImageCode(File imageFile) {
        String imageCode = "";
        if (imageFile.exists()) {
            imageCode = "<img src=\"" + imageFile.getAbsolutePath() + "\" style=\"max-width: 80%;\"><br/>";
        }
        return imageCode;
    }
}
