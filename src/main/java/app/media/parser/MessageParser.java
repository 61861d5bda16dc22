/*
 * Checks the message against each mark in turn and returns the first mark that both starts and
 * ends it, with the mark stripped. When no mark matches, it returns NORMAL with the text
 * untouched.
 */
package app.media.parser;

/**
 * Reads the markup of a live-chat message: the whole text wrapped in *bold*, __underlined__,
 * _italic_ or ~struck through~. The marks are removed from the text to show.
 */
public class MessageParser {

    /**
     * DEFAULT leaves the row as it is; NORMAL (text without markup) clears a style left by an
     * earlier message in the same row.
     */
    public enum Style {
        DEFAULT, BOLD, ITALIC, UNDERLINED, STRIKEDTHROUGH, NORMAL
    }

    public static class Result {
        public final Style style;
        public final String text;

        public Result(Style style, String text) {
            this.style = style;
            this.text = text;
        }
    }

    // "__" is tried before "_", so __x__ is underlined rather than italic.
    private static final String[] MARKS = {"*", "__", "_", "~"};
    /**
     * STYLES[i] is the style for MARKS[i], so the two arrays must keep the same length and order.
     */
    private static final Style[] STYLES = {Style.BOLD, Style.UNDERLINED, Style.ITALIC, Style.STRIKEDTHROUGH};

    /**
     * A missing or empty message gives DEFAULT with empty text. A mark counts only when it opens and
     * closes the message around at least one character.
     */
    public static Result parse(String message) {
        if (message == null || message.isEmpty()) return new Result(Style.DEFAULT, "");
        for (int i = 0; i < MARKS.length; i++) {
            String mark = MARKS[i];
            // The length test stops a mark from matching itself. "**" has length 2, which is not
            // more than 2, so it falls to NORMAL, while "_a_" (3 > 2) gives ITALIC "a". "____"
            // fails for "__" (4 is not more than 4), but it passes for "_" and becomes ITALIC
            // "__".
            if (message.length() > 2 * mark.length() && message.startsWith(mark) && message.endsWith(mark)) {
                return new Result(STYLES[i], message.substring(mark.length(), message.length() - mark.length()));
            }
        }
        return new Result(Style.NORMAL, message);
    }
}
