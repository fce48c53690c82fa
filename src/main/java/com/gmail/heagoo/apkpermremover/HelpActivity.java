/*
 * Shows a bundled HTML help page in a WebView, choosing a Chinese or Russian page from the default
 * locale's language and the English page otherwise. The settings button opens
 * CompressionLevelDialog and the close button finishes the activity.
 */
package com.gmail.heagoo.apkpermremover;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.gmail.heagoo.apkpermremover.a.IdRes;
import com.gmail.heagoo.apkpermremover.a.LayoutRes;

import java.util.Locale;

public class HelpActivity extends Activity implements View.OnClickListener {

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == IdRes.settingsButton) {
			new CompressionLevelDialog(this).show();
		} else if (id == IdRes.closeButton) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activityHelp);

		WebView webView = (WebView) findViewById(IdRes.helpWebView);
		// UTF-8 as the default encoding lets the localized pages decode correctly when they
		// declare no charset.
		webView.getSettings().setDefaultTextEncodingName("utf-8");

		String url = "file:///android_asset/help.htm";
		Locale locale = Locale.getDefault();
		if ("zh".equals(locale.getLanguage())) {
			url = "file:///android_asset/help_zh.htm";
		} else if ("ru".equals(locale.getLanguage())) {
			url = "file:///android_asset/help_ru.htm";
		}

		webView.loadUrl(url);
		Button b = (Button) findViewById(IdRes.settingsButton);
		b.setOnClickListener(this);
		b = (Button) findViewById(IdRes.closeButton);
		b.setOnClickListener(this);
	}
}
