/*
 * Formats the ul, ol and li tags met by Html.fromHtml as indented lines. A stack holds one entry
 * per open list, with its kind and its running item count. Nested lists therefore indent by depth,
 * and each ordered list numbers its own items from 1.
 */
package com.solvarix.app.libraries;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/** The list tags of the server's HTML, which Html.fromHtml leaves out: each item on its own line, bulleted or numbered. */
public class SynTagHandler implements Html.TagHandler {
    private final java.util.ArrayDeque<int[]> _lists = new java.util.ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            // In each entry, index 0 is 1 for ol and 0 for ul, and index 1 counts the items so
            // far.
            if (opening) _lists.push(new int[]{tag.equalsIgnoreCase("ol") ? 1 : 0, 0});
            else if (!_lists.isEmpty()) _lists.pop();
            newLine(output);
        } else if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                newLine(output);
                int[] list = _lists.peek();
                StringBuilder indent = new StringBuilder();
                // Four spaces are added per level above the first: a top-level item gets none, and
                // an item of a list nested once gets four.
                for (int i = 1; i < _lists.size(); i++) indent.append("    ");
                if (list != null && list[0] == 1) output.append(indent).append(String.valueOf(++list[1])).append(". ");
                else output.append(indent).append("\u2022 ");
            } else {
                newLine(output);
            }
        }
    }

    private static void newLine(Editable output) {
        // A break is added only after text that does not already end in one, so adjacent closing
        // and opening tags give a single line break and the output never starts with one.
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') output.append('\n');
    }
}
