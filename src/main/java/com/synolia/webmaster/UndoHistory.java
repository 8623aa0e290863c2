/*
 * Keeps a list of at most 50 text edits made in a SourceEditor and replays them backward or
 * forward. record appends an edit, undo applies the record at index and steps back, and redo steps
 * forward and reapplies that record. While a replay runs, the applying flag is set so that any
 * record call made during it is ignored.
 */
package com.synolia.webmaster;

import java.util.ArrayList;

final class UndoHistory extends ArrayList<TextChangeRecord> {

	private SourceEditor editor;

	// 执行undo/redo时置位，避免把自身引起的修改再记录下来
	boolean applying = false;

	// 指向当前可撤销的记录，-1表示没有
	int index = -1;

	UndoHistory(SourceEditor editor) {
		this.editor = editor;
	}

	final void record(CharSequence oldText, CharSequence newText, int startPos, int endPos) {
		if (!this.applying) {
			TextChangeRecord pair = new TextChangeRecord((byte) 0);
			pair.oldText = oldText == null ? null : oldText.toString();
			pair.newText = newText == null ? null : newText.toString();
			pair.startPos = startPos;
			pair.endPos = endPos;

			// A new edit made after undos drops every record past index, so redo can no longer
			// reach them.
			if (this.size() > 0 && this.index < this.size() - 1) {
				this.removeRange(this.index + 1, this.size());
			}
			this.add(pair);

			// 只保存有限个修改记录
			if (this.size() > 50) {
				this.remove(0);
			} else {
				this.index = this.size() - 1;
			}
		}
	}

	final void undo() {
		if (this.index >= 0 && this.index < this.size()) {
			applying = true;

			TextChangeRecord rec = this.get(this.index);
			int pos = rec.startPos;

			// The new text occupies the span starting at startPos; it is swapped back for the old
			// text, and the caret goes just after it.
			if (rec.oldText != null) {
				// 用原文本替换新文本
				int newTextLen = rec.newText == null ? 0 : rec.newText.length();
				int chars = rec.oldText.length();
				editor.getText().replace(rec.startPos, rec.startPos + newTextLen,
				 rec.oldText, 0, chars);
				pos += chars;
			} else {
				// 没有原文本，删除插入的文本
				editor.getText().delete(rec.startPos, rec.startPos + rec.endPos);
			}
			
			applying = false;

			// The caret only moves when pos lies before the last character.
			if (pos < editor.getText().length() -1) {
				editor.setSelection(pos);
			}
		}

		// Stepping back means a following redo reapplies this same record.
		if (this.index >= 0) {
			this.index--;
		}
	}

	final void redo() {
		// Only moves forward when a later record exists, which is the case after an undo.
		if (this.index < this.size() - 1) {
			this.index++;

			if (this.index >= 0 && this.index < this.size()) {
				applying = true;

				TextChangeRecord rec = this.get(this.index);
				if (rec.newText != null) {
					int oldTextLen = rec.oldText == null ? 0 : rec.oldText.length();
					int chars = rec.newText.length();
					this.editor.getText().replace(rec.startPos, rec.startPos + oldTextLen,
					 rec.newText, 0, chars);
				} else {
					int chars = rec.oldText.length();
					this.editor.getText().delete(rec.startPos, rec.startPos + chars);
				}

				applying = false;
			}
		}
	}

}
