/*
 * Lets the user walk the file system and pick a file, or, in save mode, browse folders and enter a
 * file name. onCreate picks a root directory, reads the caller's WorkDir, FileName and SaveDialog
 * extras, wires the buttons and lists the starting directory. listDirectory rebuilds three
 * parallel lists that back the list view and notifies the adapter. Tapping a directory lists it;
 * tapping a file returns its path and folder with RESULT_OK.
 */
package com.synolia.webmaster;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileBrowser extends ListActivity {
	private TextView pathView;
	EditText fileNameInput = null;
	/**
	 * displayNames, filePaths and fileTypes are parallel: index i in each describes the same row,
	 * with -1 for directories and the ../ entry, so they are cleared and appended together.
	 */
	List<String> displayNames = null;
	List<String> filePaths = null;
	List<Integer> fileTypes = null;
	private FileListAdapter adapter = null;
	String rootDir = null;
	/**
	 * Empty means no directory was passed in; listDirectory stores its argument here with a
	 * trailing slash.
	 */
	String workDir = "";
	
	private String fileName = "";
	private boolean saveMode = false;

	final private View.OnClickListener saveClickListener = new FileBrowserConfirmListener(this);
	final private View.OnClickListener cancelClickListener = new FileBrowserCancelListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// get the root directory: external storage if mounted, else the system root
		String status = Environment.getExternalStorageState();
		// A read-only mount still lists external storage. If getExternalStorageDirectory returns
		// null, rootDir stays null and listDirectory(null) shows nothing.
		if(Environment.MEDIA_MOUNTED.equals(status) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(status))  {
			File dir = Environment.getExternalStorageDirectory();
			if (dir != null) {
				rootDir = dir.getPath();
			}
		}
		else {
			rootDir = Environment.getRootDirectory().getPath();
		}

		// get the last working directory and new file name passed from caller Activity
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if ( extras.getString( "WorkDir" ) != null )
				workDir = extras.getString("WorkDir");
			if ( extras.getString( "FileName" ) != null ) {
				String fileName = extras.getString("FileName");
				if (fileName != null && !fileName.equals("")) {
					File file = new File(fileName);
					// Only the last path segment is kept, so "/sdcard/site/index.html" becomes
					// "index.html"; an empty name is stored as given.
					if (fileName.indexOf('/') != -1)
						fileName = file.getName();
				}
				this.fileName = fileName;
			}
			// Any non-null SaveDialog string turns on save mode, whatever its value.
			if ( extras.getString("SaveDialog") != null )
				saveMode = true;
		}

		setContentView(R.layout.savedlg);

		Button buttonOnDevice = (Button) this.findViewById(R.id.deviceRoot);
		Button buttonExtStorage = (Button) this.findViewById(R.id.extSD);

		buttonExtStorage.setOnClickListener(new StorageRootClickListener(this));

		// to entry root directory
		buttonOnDevice.setOnClickListener(new GoToRootListener(this));
		
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.layoutBrowse);
		if ( !saveMode )
			layout.setVisibility(View.GONE);
		else {
			if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status))
				showKitKatMessage(this);

			layout.setVisibility(View.VISIBLE);
			// in save mode, show the save and cancel buttons
			Button setButton = (Button) this.findViewById(R.id.ButtonSave);
			Button cancelButton = (Button) this.findViewById(R.id.ButtonCancel);
			fileNameInput = (EditText) this.findViewById(R.id.EditTextFileName);
			fileNameInput.requestFocus();

			if (this.fileName != null) {
				fileNameInput.setText(fileName);
				// select the name up to the first dot
				int extensionIndex = 0;
				String extraText = fileName;
				if (extraText.length() > 0) {
					extensionIndex = extraText.indexOf('.');
					if (-1 == extensionIndex)
						extensionIndex = 0;
				}
				if (extensionIndex != 0) {
					fileNameInput.setSelection(0, extensionIndex);
				} else {
					fileNameInput.setSelection(0);
				}
			}

			setButton.setOnClickListener(saveClickListener);
			cancelButton.setOnClickListener(cancelClickListener);
		}

		// define what data to use to populate listview!
		displayNames = new ArrayList< String >();
		filePaths = new ArrayList< String >();
		fileTypes = new ArrayList< Integer >();
		pathView = (TextView)this.findViewById(R.id.path);
		adapter = new FileListAdapter(this, this);
		this.setListAdapter(adapter);

		if ( !workDir.equals("") ) {
			listDirectory(workDir);
		}
		else {
			listDirectory(rootDir);
		}
	}

	// list the contents of the given directory
	final void listDirectory(String path) {
		if (path != null) {
			String location = String.format(getString(R.string.location), path);
			pathView.setText(location);
			// Appends a slash only when missing, so "/sdcard" and "/sdcard/" both give workDir
			// "/sdcard/".
			if(path.lastIndexOf('/') != path.length() - 1) {
				workDir = path + "/";
			}
			else {
				workDir = path;
			}

			// clear the current listing
			displayNames.clear();
			filePaths.clear();
			fileTypes.clear();

			List<String> dirsA = new ArrayList<>();
			List<String> dirsB = new ArrayList<>();
			List<String> filesA = new ArrayList<>();
			List<String> filesB = new ArrayList<>();
	
			File dir = new File(path);
			File[] files = null;
			if (dir.exists()) {
				files = dir.listFiles();
			}
			// Every directory except / gets a ../ row first, pointing at its parent, so the user
			// can go back up.
			if (!path.equals("/")) {
				displayNames.add("../");
				filePaths.add(dir.getParent());
				fileTypes.add(-1);
			}

			// listFiles gives null when the path is missing, is not a directory or cannot be read;
			// the external storage directory is then offered as a way out.
			if (files == null) {
				File file = Environment.getExternalStorageDirectory();

				if (file.exists()) {
					displayNames.add(file.getName());
					filePaths.add(file.getPath());
					fileTypes.add(-1);
				}
			}

			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						dirsA.add(file.getName());
						dirsB.add(file.getPath());
					} else {
						if (!saveMode) {
							filesA.add(file.getName());
							filesB.add(file.getPath());
						}
					}
				}
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Zero is PackageManager.PERMISSION_GRANTED. When write access is missing it is
				// requested; on API 23 and above ActivityCompat passes request code 1 to the
				// platform.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
					android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
				}
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				showKitKatMessage(this);
			}

			// Names and paths are sorted separately; pairs still line up by index because each
			// path is this directory followed by the name.
			Collections.sort(dirsA);
			Collections.sort(dirsB);
			if (!saveMode) {
				Collections.sort(filesA);
				Collections.sort(filesB);
			}

			// Directories come before files and get a trailing slash in their display name; in
			// save mode no files were collected, so only directories appear.
			for(int i=0; i < dirsA.size(); i++) {
				displayNames.add(dirsA.get(i) + "/");
				filePaths.add(dirsB.get(i));
				fileTypes.add(-1);
			}

			if (!saveMode) {
				for(int i=0; i < filesA.size(); i++) {
					String fileName = filesA.get(i);
					displayNames.add(fileName);
					filePaths.add(filesB.get(i));
					int fileType = typeOf(fileName);
					fileTypes.add(fileType);
				}
			}
	
			adapter.notifyDataSetChanged();
		}
	}

	public static void showKitKatMessage(final Context context) {
		Toast.makeText(context, R.string.kitkat, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A tap on a directory, including ../, relists it in place. A tap on a file returns its
		// absolute path and parent under the same FileName and WorkDir keys onCreate reads, then
		// closes.
		File file = new File(filePaths.get(position));
		if (file.isDirectory()) {
			listDirectory(filePaths.get(position));
		}
		else {
			Intent result = new Intent();
			result.putExtra("FileName", file.getAbsolutePath());
			result.putExtra("WorkDir", file.getParent());
			setResult(RESULT_OK, result);
			finish();
		}
	}

	// file types: 0 = HTML, 1 = JS, 2 = CSS, 3 = PHP, anything else = text
	static String extensionFor(int fileType) {
		// typeOf("x.js") gives 1 and extensionFor(1) gives .js, but typeOf("x.java") also gives 1,
		// so extensions do not round-trip; codes 4 and above fall back to .txt.
		String extension;
		switch(fileType) {
			case 0: extension = ".html"; break;
			case 1: extension = ".js"; break;
			case 2: extension = ".css"; break;
			case 3: extension = ".php"; break;
			default: extension = ".txt"; break;
		}
		return extension;
	}

	/**
	 * Takes the text from the last dot, lower-cases it and matches by prefix. "Page.HTML" gives
	 * ".html", which starts with ".htm", so 0; "data.json" starts with ".js", so 1; "README" or a
	 * null or empty name stays 4.
	 */
	static int typeOf(String fileName) {
		int fileType = 4;
		if(fileName != null && !fileName.equals("")) {
			int extensionIndex = fileName.lastIndexOf('.');

			if (-1 != extensionIndex) {
				String fileExtension = fileName.substring(extensionIndex, fileName.length());

				if (!fileExtension.equals("")) {
					fileExtension = fileExtension.toLowerCase();
					if (fileExtension.indexOf(".htm") == 0
							|| fileExtension.indexOf(".shtm") == 0
							|| fileExtension.indexOf(".tpl") == 0
							|| fileExtension.indexOf(".xml") == 0) {
						fileType = 0;
					}
					else if (fileExtension.indexOf(".js") == 0 || fileExtension.indexOf(".java") == 0) {
						fileType = 1;
					}
					else if (fileExtension.indexOf(".css") == 0) {
						fileType = 2;
					}
					else if (fileExtension.indexOf(".php") == 0) {
						fileType = 3;
					}
				}
			}
		}
		return fileType;
	}
}
