/*
 * Keeps one SpannableStringBuilder and the offset where the last piece began. Each style setter
 * spans from that offset to the current end, so several setters may stack on the same piece.
 * create hands back the builder itself.
 */
package mobi.syvito.sdk.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;

/**
 * Builds styled text piece by piece: each setter styles the piece appended last.
 */
public class SpannableStringUtils {

    public static Builder getBuilder(CharSequence text) {
        return new Builder(text);
    }

    public static class Builder {
        private final SpannableStringBuilder builder = new SpannableStringBuilder();
        /**
         * Where the latest append began; example: after "ab" and then "cde", start is 2 and a span
         * covers 2 to 5.
         */
        private int start;

        private Builder(CharSequence text) {
            append(text);
        }

        public Builder append(CharSequence text) {
            start = builder.length();
            // A null appends nothing but still moves start to the end, so a following setter spans
            // an empty range.
            builder.append(text == null ? "" : text);
            return this;
        }

        private Builder span(Object span) {
            // EXCLUSIVE_EXCLUSIVE: text later inserted at either edge of a piece does not take its
            // style.
            builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public Builder setForegroundColor(int color) {
            return span(new ForegroundColorSpan(color));
        }

        public Builder setProportion(float proportion) {
            return span(new RelativeSizeSpan(proportion));
        }

        public Builder setBold() {
            return span(new StyleSpan(Typeface.BOLD));
        }

        public Builder setItalic() {
            return span(new StyleSpan(Typeface.ITALIC));
        }

        public Builder setStrikethrough() {
            return span(new StrikethroughSpan());
        }

        public SpannableStringBuilder create() {
            // The same object is returned each time, so appends after create change text already
            // handed out.
            return builder;
        }

        public SpannableStringBuilder create(Context context) {
            return create();
        }
    }
}
