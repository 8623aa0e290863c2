/*
 * Adapts FileBrowser's lists into list rows, one per entry, showing the name and an icon chosen by
 * the entry's type code. The same position is used to index displayNames and fileTypes, so those
 * lists must stay the same length and order. Each inflated row keeps a RowViewHolder in its tag,
 * so recycled rows skip the view lookups.
 */
package com.synolia.webmaster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class FileListAdapter extends BaseAdapter {
    private FileBrowser browser;
    private final LayoutInflater inflater;

    @Override
    public final Object getItem(int position) {
        // Returns the display name at that position, cast to String.
        return (String) browser.displayNames.get(position);
    }

    public FileListAdapter(FileBrowser b, Context context) {
        super();
        this.browser = b;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        // The row count comes only from displayNames.
        return browser.displayNames.size();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        RowViewHolder rowViewHolder;
        View view = null;
        // With an empty list no row is built and the method returns null.
        if (getCount() != 0) {
            // A fresh row is inflated without attaching to the parent, and its child views are
            // looked up once and stored in the tag.
            if (convertView == null) {
                view = this.inflater.inflate(R.layout.row, parent, false);
                rowViewHolder = new RowViewHolder();
                rowViewHolder.nameText = (TextView) view.findViewById(R.id.rowtext);
                rowViewHolder.icon = (ImageView) view.findViewById(R.id.rowicon);
                view.setTag(rowViewHolder);
            } else {
                // A recycled row already carries its holder in its tag, set when it was first
                // inflated.
                view = convertView;
                rowViewHolder = (RowViewHolder) convertView.getTag();
            }
            rowViewHolder.nameText.setText((CharSequence) browser.displayNames.get(position));
            browser.filePaths.get(position);

            // pick the row icon from the entry's type code
            int fileType = (Integer) browser.fileTypes.get(position);
            // Code -1 and codes 1 to 4 each map to their own drawable; every other code falls back
            // to file_type.
            if (-1 == fileType) {
                rowViewHolder.icon.setBackgroundResource(R.drawable.file_type_d);
            } else if (1 == fileType) {
                rowViewHolder.icon.setBackgroundResource(R.drawable.file_type_1);
            } else if (2 == fileType) {
                rowViewHolder.icon.setBackgroundResource(R.drawable.file_type_2);
            } else if (3 == fileType) {
                rowViewHolder.icon.setBackgroundResource(R.drawable.file_type_3);
            } else if (4 == fileType) {
                rowViewHolder.icon.setBackgroundResource(R.drawable.file_type_4);
            } else {
                rowViewHolder.icon.setBackgroundResource(R.drawable.file_type);
            }
        }
        return view;
    }
}
