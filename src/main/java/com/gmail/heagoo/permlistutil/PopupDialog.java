package com.gmail.heagoo.permlistutil;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog whose text a validator checks; its listeners read these fields.
 */
final class PopupDialog extends Dialog {

	interface Validator {
		boolean validate(String text);
	}

	final Context context;
	String text;
	Validator validator;

	PopupDialog(Context context) {
		super(context);
		this.context = context;
	}
}
