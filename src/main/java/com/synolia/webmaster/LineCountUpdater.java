package com.synolia.webmaster;

/**
 * Rebuilds the layout-line table only when the layout line count changes. A true argument also
 * resizes the gutter.
 */
final class LineCountUpdater implements io.reactivex.functions.Consumer {
    private final SourceEditor editor;

    @Override
    public final void accept(Object obj) {
        int i;
        boolean z;
        SourceEditor sourceEditor = this.editor;
        boolean booleanValue = ((Boolean) obj).booleanValue();
        sourceEditor.updateLineHeight();
        int lineCount = sourceEditor.getLineCount();
        if (sourceEditor.lineLimit != lineCount) {
            sourceEditor.lineLimit = lineCount;
            // Empty text still updates lineLimit but leaves lines untouched.
            if (sourceEditor.getText().length() > 0) {
                int size = sourceEditor.lines.size();
                int i2 = 10;
                int i3 = 0;
                int i4 = 0;
                int i5 = -1;
                // each layout line records its start offset and the number of the text line it belongs to
                while (true) {
                    if (i4 >= lineCount) {
                        i = i3;
                        break;
                    }
                    if (10 == i2) {
                        z = true;
                    } else {
                        z = 13 == i2;
                    }
                    if (z) {
                        i3++;
                    }
                    LineInfo lineInfo = new LineInfo();
                    lineInfo.offset = i5 + 1;
                    lineInfo.paragraph = i3;
                    // Entries are overwritten and never removed, so only the first lineCount are
                    // current.
                    if (i4 < size) {
                        sourceEditor.lines.set(i4, lineInfo);
                    } else {
                        sourceEditor.lines.add(lineInfo);
                        size++;
                    }
                    i5 = sourceEditor.getLayout().getLineEnd(i4) - 1;
                    i2 = sourceEditor.getText().charAt(i5);
                    i4++;
                    i = i3;
                }
                // Holds the count of text lines, not layout lines.
                sourceEditor.lineCount = i;
                if (booleanValue) {
                    sourceEditor.updateGutterWidth(sourceEditor.lineCount);
                }
                new StringBuilder("fillLineCount = ").append(lineCount).append(", recalcPad=").append(booleanValue);
            }
        }
    }

    LineCountUpdater(SourceEditor sourceEditor) {
        this.editor = sourceEditor;
    }
}
