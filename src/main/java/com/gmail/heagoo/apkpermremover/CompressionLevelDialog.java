/*
 * Dialog that lets the user set a compression level from 0 to 9, stored as "compression_level" in
 * the default shared preferences. The field is filled with the stored value, or 0 if none, when
 * the dialog is built. OK parses and checks the text, and saves and closes only when it is valid;
 * Close dismisses without saving.
 */
package com.gmail.heagoo.apkpermremover;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gmail.heagoo.apkpermremover.a.IdRes;
import com.gmail.heagoo.apkpermremover.a.LayoutRes;

public final class CompressionLevelDialog extends Dialog implements View.OnClickListener {

	private Activity activity;
	private EditText compressionInput;

	public CompressionLevelDialog(Activity activity) {
		super(activity);
		this.activity = activity;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		View layout = activity.getLayoutInflater().inflate(LayoutRes.dialogCompressionLevel, null);

		compressionInput = (EditText) layout.findViewById(IdRes.compressionLevelInput);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		int level = prefs.getInt("compression_level", 0);
		compressionInput.setText(String.valueOf(level));

		Button done = (Button) layout.findViewById(IdRes.okButton);
		done.setOnClickListener(this);
		Button cancel = (Button) layout.findViewById(IdRes.closeButton);
		cancel.setOnClickListener(this);
		super.setContentView(layout);

		// A transparent window background leaves only the inflated layout visible.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
	
	private void showToast(String s) {
		Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onClick(View view) {
		int id = view.getId();
		if (id == IdRes.closeButton) {
			dismiss();
		} else if (id == IdRes.okButton) {
			try {
				// An empty or non-numeric entry such as "abc" throws and reaches the "Invalid
				// value!" toast, while "12" parses but fails the range check; in both cases the
				// dialog stays open.
				int level = Integer.valueOf(compressionInput.getText().toString());
				if (level >= 0 && level <= 9) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
					Editor editor = prefs.edit();
					editor.putInt("compression_level", level);
					editor.commit();
					dismiss();
				} else {
					showToast("Compression level must be in the range of 0-9");
				}
			} catch (NumberFormatException e) {
				showToast("Invalid value!");
			}
		}	
	}
	
}
