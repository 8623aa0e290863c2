/*
 * Reads and writes whole text files, first checking that external storage is mounted for writing,
 * and shows a toast when it is not. writeFile overwrites the target. It uses the platform default
 * charset when the encoding is null, or else the named one. readFile returns null when storage or
 * the file is missing. Otherwise it returns the file's lines joined with '\n', records the file's
 * parent path and name, and on a read error appends a localized error message to the returned
 * builder.
 */
package com.synolia.webmaster;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * TextFileStore
 * read or write file with encoding and SD check
 */
final class TextFileStore {
    private Context context = null;
    private String encoding = null;
    /**
     * parentPath and fileName are set only when readFile finds the file.
     */
    String parentPath = null;
    String fileName = null;

    public TextFileStore(Context context) {
        this.context = context;
    }

    private void showNoSdError() {
        Toast.makeText(this.context, this.context.getString(R.string.error_no_sd), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only MEDIA_MOUNTED counts; read-only media is treated like absent media, so reads are
     * refused too.
     */
    private static boolean isSdMounted() {
        boolean mounted = true;
        switch (Environment.getExternalStorageState()) {
            case Environment.MEDIA_MOUNTED:
                break;
            case Environment.MEDIA_MOUNTED_READ_ONLY:
                mounted = false;
                break;
            default:
                mounted = false;
                break;
        }
        return mounted;
    }

    /**
     * write file OverWrite, use charset
     * @param path     file path
     * @param text     content text
     * @param encoding the encoding
     * @return the boolean
     */
    final boolean writeFile(String path, CharSequence text, String encoding) {
        boolean success = false;
        this.encoding = encoding;
        // When storage is not mounted nothing is written and false is returned after the toast.
        if (!isSdMounted()) {
            showNoSdError();
        } else {
            try {
                // FileWriter uses the platform default charset; the other branch encodes with the
                // named charset.
                if (this.encoding == null) {
                    try (FileWriter writer = new FileWriter(path)) {
                        writer.append(text);
                        writer.flush();
                    }
                } else {
                    // An unknown charset name raises UnsupportedEncodingException, an IOException,
                    // so the write fails and false is returned.
                    try (BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(new FileOutputStream(path), this.encoding))) {
                        writer.append(text);
                        writer.flush();
                    }
                }
                // Reached only when the append and flush succeed; try-with-resources has already
                // closed the writer.
                success = true;
            } catch (IOException e) {
            }
        }
        return success;
    }

    /**
     * Read file with charset text
     * @param filePath path of file
     * @param encoding charset format
     * @return text
     */
    final StringBuilder readFile(String filePath, String encoding) {
        StringBuilder contents = null;
        // Missing storage and a missing file both yield null, which callers can tell apart from an
        // empty file's empty builder.
        if (!isSdMounted()) {
            showNoSdError();
            return contents;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return contents;
        }

        // set parentPath, fileName
        this.parentPath = file.getParent();
        this.fileName = file.getName();

        contents = new StringBuilder();
        BufferedReader reader = null;
        try {
            // A null or empty encoding reads with the platform default; only a named charset is
            // remembered in this.encoding.
            if (encoding == null || encoding.equals("")) {
                reader = new BufferedReader(new FileReader(file), 16384);
            } else {
                reader = new BufferedReader(
                        new InputStreamReader(
                                new FileInputStream(file), encoding),
                        16384);
                this.encoding = encoding;
            }
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with '\n', so "\r\n" becomes "\n" and a trailing newline is
                // dropped. Leading empty lines stay: "\n\nx" reads back as "\n\nx".
                if (!first) {
                    contents.append('\n');
                }
                first = false;
                contents.append(line);
            }
        } catch (IOException e) {
            // Any lines read before the failure stay, followed by the error message, so a non-null
            // result can still be partial.
            contents.append(String.format(this.context.getString(R.string.error_loading), filePath));
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return contents;
    }

}
