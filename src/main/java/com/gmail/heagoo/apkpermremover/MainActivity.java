/*
 * Start screen that wires its four buttons to listener classes. The exit-id button gets
 * RateAppClickListener, which either shows a rating prompt or ends the process. A PermListManager
 * is created last in onCreate and follows the activity's pause, resume and destroy.
 */
package com.gmail.heagoo.apkpermremover;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.gmail.heagoo.apkpermremover.a.IdRes;
import com.gmail.heagoo.apkpermremover.a.LayoutRes;
import com.gmail.heagoo.permlistutil.PermListManager;

public class MainActivity extends Activity {

	private PermListManager permListManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.activityMain);

		Button b = (Button) findViewById(IdRes.appListButton);
		b.setOnClickListener(new AppListButtonListener(this));
		b = (Button) findViewById(IdRes.fileListButton);
		b.setOnClickListener(new FileListButtonListener(this));
		b = (Button) findViewById(IdRes.helpButton);
		b.setOnClickListener(new HelpButtonListener(this));
		b = (Button) findViewById(IdRes.exitButton);
		b.setOnClickListener(new RateAppClickListener(this));
		
		permListManager = PermListManager.create(this, IdRes.managerContainer);
	}

    @Override
    public void onDestroy() {
    	permListManager.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
    	permListManager.pause();
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    	permListManager.resume();
    }
}
