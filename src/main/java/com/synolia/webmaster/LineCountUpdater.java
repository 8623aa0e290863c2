/*
 * Rebuilds the source editor's per-line table after layout. For each layout line it stores the
 * start offset and the number of the text line it belongs to, starting a new text line after each
 * newline or carriage return. It does this only when the layout line count has changed and the
 * text is not empty. It then stores the text-line count and, if asked, resizes the gutter for it.
 */
package com.synolia.webmaster;

final class LineCountUpdater implements io.reactivex.functions.Consumer<Boolean> {
    private final SourceEditor editor;

    @Override
    public final void accept(Boolean recalcPad) {
        boolean newParagraph;
        SourceEditor sourceEditor = this.editor;
        sourceEditor.updateLineHeight();
        int lineCount = sourceEditor.getLineCount();
        // lineLimit caches the last layout line count; an equal count skips all work.
        if (sourceEditor.lineLimit != lineCount) {
            sourceEditor.lineLimit = lineCount;
            if (sourceEditor.getText().length() > 0) {
                int size = sourceEditor.lines.size();
                int prevChar = '\n';
                int paragraph = 0;
                int line = 0;
                int lineEnd = -1;
                // each layout line records its start offset and the number of the text line it belongs to
                while (true) {
                    if (line >= lineCount) {
                        break;
                    }
                    if ('\n' == prevChar) {
                        newParagraph = true;
                    } else {
                        newParagraph = '\r' == prevChar;
                    }
                    if (newParagraph) {
                        paragraph++;
                    }
                    LineInfo lineInfo = new LineInfo();
                    lineInfo.offset = lineEnd + 1;
                    lineInfo.paragraph = paragraph;
                    // Existing LineInfo slots are overwritten and new ones appended; entries
                    // beyond lineCount are left in place.
                    if (line < size) {
                        sourceEditor.lines.set(line, lineInfo);
                    } else {
                        sourceEditor.lines.add(lineInfo);
                        size++;
                    }
                    lineEnd = sourceEditor.getLayout().getLineEnd(line) - 1;
                    prevChar = sourceEditor.getText().charAt(lineEnd);
                    line++;
                }
                sourceEditor.lineCount = paragraph;
                if (recalcPad) {
                    sourceEditor.updateGutterWidth(sourceEditor.lineCount);
                }
                new StringBuilder("fillLineCount = ").append(lineCount).append(", recalcPad=").append(recalcPad);
            }
        }
    }

    LineCountUpdater(SourceEditor sourceEditor) {
        this.editor = sourceEditor;
    }
}
