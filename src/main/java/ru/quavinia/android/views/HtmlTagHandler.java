/*
 * Extends Html.fromHtml with handling for li, ul, ol and the strike-through tags s, strike and
 * del. An opening tag drops a zero-width marker object at the current end of the output. The
 * closing tag finds the last marker of that kind, removes it and spans a BulletSpan or
 * StrikethroughSpan from the marker's position to the end. startLine keeps lists and list items on
 * their own lines.
 */
package ru.quavinia.android.views;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BulletSpan;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/**
 * Tags Html.fromHtml leaves out: list items become bulleted lines, s/strike/del are struck through.
 */
public class HtmlTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        String name = tag.toLowerCase();
        if (name.equals("li")) {
            if (opening) {
                startLine(output);
                mark(output, new Li());
            } else {
                startLine(output);
                // The line break is added before the span is set, so the bulleted range includes
                // the item's own newline.
                end(output, Li.class, new BulletSpan(16));
            }
        } else if (name.equals("ul") || name.equals("ol")) {
            startLine(output);
        } else if (name.equals("s") || name.equals("strike") || name.equals("del")) {
            if (opening) {
                mark(output, new Strike());
            } else {
                end(output, Strike.class, new StrikethroughSpan());
            }
        }
    }

    private static void startLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }

    private static void mark(Editable output, Object marker) {
        int length = output.length();
        output.setSpan(marker, length, length, Spannable.SPAN_MARK_MARK);
    }

    private static void end(Editable output, Class<?> kind, Object span) {
        Object[] marks = output.getSpans(0, output.length(), kind);
        // A closing tag with no open marker does nothing. An item with no text, where start equals
        // end, loses its marker but gets no span.
        if (marks.length == 0) {
            return;
        }
        Object last = marks[marks.length - 1];
        int start = output.getSpanStart(last);
        output.removeSpan(last);
        int end = output.length();
        if (start != end) {
            output.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static final class Li {
    }

    private static final class Strike {
    }
}
