/*
 * One edit's old and new text and its start and end positions; -1 means the position is unset.
 */
package com.synolia.webmaster;

final class TextChangeRecord {
    CharSequence oldText = null;
    CharSequence newText = null;
    int startPos = -1;
    int endPos = -1;

    private TextChangeRecord() {
    }

    TextChangeRecord(byte b) {
        this();
    }
}
