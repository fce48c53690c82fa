/*
 * Rebuilds an apk with chosen permission sections removed, then installs the result or offers it
 * through buttons. onCreate reads the source path, package name, an isApk flag, the sections as
 * "start,end" strings and optional image replacements, either from the intent or from saved state.
 * It then either starts an ApkBuilderThread behind a loading layout or, when the work was already
 * done, shows the result layout straight away. finishProcessing handles a build outcome: it copies
 * a backup of the source, records it in BackupDatabase, then installs or shows the buttons.
 * onSaveInstanceState writes the same keys back, so a recreated activity skips the rebuild.
 */
package com.gmail.heagoo.permlistutil;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gmail.heagoo.manifest.PermissionEntry;
import com.gmail.heagoo.apkpermremover.a.IdRes;
import com.gmail.heagoo.apkpermremover.a.LayoutRes;
import com.gmail.heagoo.apkpermremover.a.StringRes;
import com.gmail.heagoo.common.FileUtil;
import com.gmail.heagoo.permlistutil.backup.BackupDatabase;
import com.gmail.heagoo.permlistutil.backup.BackupEntry;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PermRemoveActivity extends Activity {
	
	/**
	 * Assigned only by setLoadingState, which onCreate calls on both branches; finishProcessing
	 * uses these fields directly.
	 */
	private LinearLayout loadingLayout;
	private LinearLayout resultLayout;
	/**
	 * Stays null when the activity is recreated after a finished build, because onCreate then
	 * skips creating it.
	 */
	ApkBuilderThread worker;
	RemoverTask remover;
	
	/**
	 * Source apk path; it is also the file copied as the backup.
	 */
	String apkPath;
	/**
	 * The value "1" skips the backup step in finishProcessing.
	 */
	private String isApk;
	
	/**
	 * Set at the end of finishProcessing and saved as "YES", so that recreation shows the result
	 * layout instead of rebuilding.
	 */
	private boolean alreadyModified = false;
	
	/** 
	 * Created when building the new apk
	 */
	String outApkPath;
	/**
	 * Read and saved under the key "packagePath". It names the backup file and is looked up in
	 * PackageManager.
	 */
	String packageName;
	/**
	 * Index ranges to remove, rebuilt in onCreate from "start,end" strings.
	 */
	ArrayList<PermissionEntry> sections;
	/**
	 * Built from parallel key and value lists in the intent, or null when either list is absent.
	 */
	Map imageReplaces;
	
	
	/*
	 * Bind the three buttons
	 */
	private void bindButtons() {
        // Called only once the result layout is visible, either after a successful build or on
        // recreation.
        findViewById(IdRes.btnUninstall).setOnClickListener(new UninstallClickListener(this));
        findViewById(IdRes.btnInstall).setOnClickListener(new InstallClickListener(this));
        findViewById(IdRes.btnSettings).setOnClickListener(new SettingsButtonListener(this));
	}

	/*
	 * Install the apk
	 */
	void installApk(String apkPath) {
        // When the setting reads 0, or is unset and so defaults to 0, the user is sent to settings
        // instead of installing. finishProcessing still finishes the activity after this call.
        int isAllow = Settings.Secure.getInt(getContentResolver(),
                Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
        if (isAllow == 0) {
            Toast.makeText(this, StringRes.enableUnknownSources, Toast.LENGTH_LONG).show();
            try {
                Intent intent = new Intent();
                // API 14 and later open the security settings, older releases the application
                // management settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
				} else {
					intent.setAction(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
				}
                startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            // Result code 1000 is set before handing off to ApkInstaller, so it is in place when
            // finish runs.
            setResult(1000);
            ApkInstaller.install(this, apkPath);
        }
	}
	
	/*
	 * Init UI, layout shown while processing
	 */
	private void setLoadingState(boolean isFinished) {
		// The two layouts are always in opposite states: one VISIBLE, the other INVISIBLE, which
		// still keeps its space.
		this.loadingLayout = (LinearLayout) this.findViewById(IdRes.layoutLoading);
		this.resultLayout = (LinearLayout) this.findViewById(IdRes.layoutResult);
		
		if (isFinished) {
			this.loadingLayout.setVisibility(View.INVISIBLE);
			this.resultLayout.setVisibility(View.VISIBLE);
		} else {
			this.loadingLayout.setVisibility(View.VISIBLE);
			this.resultLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/*
	 * Check if an app is already installed
	 */
	private boolean isPackageInstalled() {
		PackageManager pm = getPackageManager();
		try {
			// Flags 0 requests only basic info. A successful lookup alone means the package is
			// installed, and NameNotFoundException means it is not.
			pm.getPackageInfo(this.packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * On success it takes outApkPath from the worker, backs up, then installs or shows the
	 * choices. On failure it shows the worker's error and closes. Both paths leave alreadyModified
	 * true.
	 */
	public final void finishProcessing(boolean result) {
		if (result) {
			outApkPath = worker.newApkPath;
			
			// First save a backup of the apk
			if (!isApk.equals("1")) {
				// Null marks a failed copy and suppresses the database record below.
				String backupFilePath;
				try {
					// The path joins the backup directory path with packageName plus ".apk", so
					// one package always maps to the same backup file.
					backupFilePath = FileUtil.getDirectoryPath(this, "backup") + packageName + ".apk";
					InputStream input = new FileInputStream(apkPath);
					OutputStream output = new FileOutputStream(backupFilePath);
					FileUtil.copy(input, output);
				} catch (Exception e) {
					e.printStackTrace();
					backupFilePath = null;
				}
				
				// Only record the backup when the copy succeeded
				if (backupFilePath != null) {
					// Update or insert entry
					BackupEntry entry = new BackupEntry();
					entry.apkPath = backupFilePath;
					entry.packageName = packageName;
					// Local-time timestamp with seconds precision, using the 24-hour HH field.
					entry.time =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					        Locale.getDefault()).format(new Date());
					BackupDatabase database = new BackupDatabase(this);
					// Insert runs only when update reports false, so an existing entry is
					// overwritten rather than duplicated.
					boolean isUpdated = database.update(entry);
					if (!isUpdated) {
					    database.insert(entry);
					}
					database.close();
				}
			}
			
			// Install or show the new apk
			if (isPackageInstalled()) {
				// The returned string is compared as-is with the fixed constant below, and a null
				// result simply fails equals.
				String cert = PermissionChecker.getCertificate(
						getPackageManager(), packageName);
				final String testKeyCertificate = "308204a830820390a003020102020900936eacbe07f201df300d06092a864886f70d0101050500308194310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e20566965773110300e060355040a1307416e64726f69643110300e060355040b1307416e64726f69643110300e06035504031307416e64726f69643122302006092a864886f70d0109011613616e64726f696440616e64726f69642e636f6d301e170d3038303232393031333334365a170d3335303731373031333334365a308194310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e20566965773110300e060355040a1307416e64726f69643110300e060355040b1307416e64726f69643110300e06035504031307416e64726f69643122302006092a864886f70d0109011613616e64726f696440616e64726f69642e636f6d30820120300d06092a864886f70d01010105000382010d00308201080282010100d6931904dec60b24b1edc762e0d9d8253e3ecd6ceb1de2ff068ca8e8bca8cd6bd3786ea70aa76ce60ebb0f993559ffd93e77a943e7e83d4b64b8e4fea2d3e656f1e267a81bbfb230b578c20443be4c7218b846f5211586f038a14e89c2be387f8ebecf8fcac3da1ee330c9ea93d0a7c3dc4af350220d50080732e0809717ee6a053359e6a694ec2cb3f284a0a466c87a94d83b31093a67372e2f6412c06e6d42f15818dffe0381cc0cd444da6cddc3b82458194801b32564134fbfde98c9287748dbf5676a540d8154c8bbca07b9e247553311c46b9af76fdeeccc8e69e7c8a2d08e782620943f99727d3c04fe72991d99df9bae38a0b2177fa31d5b6afee91f020103a381fc3081f9301d0603551d0e04160414485900563d272c46ae118605a47419ac09ca8c113081c90603551d230481c13081be8014485900563d272c46ae118605a47419ac09ca8c11a1819aa48197308194310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e20566965773110300e060355040a1307416e64726f69643110300e060355040b1307416e64726f69643110300e06035504031307416e64726f69643122302006092a864886f70d0109011613616e64726f696440616e64726f69642e636f6d820900936eacbe07f201df300c0603551d13040530030101ff300d06092a864886f70d010105050003820101007aaf968ceb50c441055118d0daabaf015b8a765a27a715a2c2b44f221415ffdace03095abfa42df70708726c2069e5c36eddae0400be29452c084bc27eb6a17eac9dbe182c204eb15311f455d824b656dbe4dc2240912d7586fe88951d01a8feb5ae5a4260535df83431052422468c36e22c2a5ef994d61dd7306ae4c9f6951ba3c12f1d1914ddc61f1a62da2df827f603fea5603b2c540dbd7c019c36bab29a4271c117df523cdbc5f3817a49e0efa60cbd7f74177e7a4f193d43f4220772666e4c4d83e1bd5a86087cf34f2dec21e245ca6c2bb016e683638050d2c430eea7c26a1c49d3760a58ab7f1a82cc938b4831384324bd0401fa12163a50570e684d";		
				
				// Install right away when the installed app carries this certificate,
				// otherwise show the result layout and let the user choose
				if (testKeyCertificate.equals(cert)) {
					installApk(outApkPath);
					this.finish();
				} else {
					// Same effect as setLoadingState(true), reusing the views that call already
					// fetched.
					loadingLayout.setVisibility(View.INVISIBLE);
					resultLayout.setVisibility(View.VISIBLE);
					bindButtons();
				}
			} else {
				installApk(outApkPath);
				this.finish();
			}
		} else {
			// The toast text comes from the worker before the activity closes.
			Toast.makeText(this, worker.getErrorMessage(), 
					Toast.LENGTH_LONG).show();
			this.finish();
		}
		alreadyModified = true;
	}
	
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this screen shows, through the whole background build.
        getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);  
        this.setContentView(LayoutRes.activityPermRemove);
    	// Stays null if neither the saved state nor the intent supplies the list.
    	ArrayList<String> sectionsStr = null;
        
        // For recreating activity
        if (savedInstanceState != null) {
        	// Only "YES" counts, in any case. A missing key gives null, and equalsIgnoreCase
        	// treats null as false.
        	alreadyModified = "YES".equalsIgnoreCase(savedInstanceState.
        			getString("alreadyModified"));
        	outApkPath = savedInstanceState.getString("outApkPath");
        	apkPath = savedInstanceState.getString("apkPath");
        	imageReplaces = (Map) savedInstanceState.getSerializable("imageReplaces");
        	packageName = savedInstanceState.getString("packagePath");
        	isApk = savedInstanceState.getString("isApk");
        	// Same "start,end" string form that onSaveInstanceState writes.
        	sectionsStr = savedInstanceState.getStringArrayList("removingSections");
        } else {
        	Intent intent = this.getIntent();
        	this.apkPath = IntentExtras.getStringExtra(intent, "apkPath");
        	this.packageName = IntentExtras.getStringExtra(intent, "packagePath");
        	this.isApk = IntentExtras.getStringExtra(intent, "isApk");
        	
        	// Permission segments need to be removed
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				sectionsStr = bundle.getStringArrayList("removingSections");
			}
        	
        	// Image replace info
			bundle = intent.getExtras();
        	// Keys and values are paired by position, and both lists must be present. For example,
        	// keys [a, b] with values [x, y] give {a=x, b=y}.
        	if (bundle != null) {
        		this.imageReplaces = new HashMap();
        		String key = "imageReplaces";
        		ArrayList keys = bundle.getStringArrayList(key + "_keys");
        		ArrayList values = bundle.getStringArrayList(key + "_values");
        		if (keys != null && values != null) {
        			for (int i = 0; i < keys.size(); ++i) {
        				imageReplaces.put(keys.get(i), values.get(i));
        			}
        		} else {
        			this.imageReplaces = null;
        		}
        	}
        }
        
        this.sections = new ArrayList<PermissionEntry>();
        // Each string is split on commas, so "12,40" gives start 12 and end 40; any fields after
        // the second are ignored.
        for (String section : sectionsStr) {
        	String[] fields = section.split(",");
        	int start = Integer.valueOf(fields[0]);
        	int end = Integer.valueOf(fields[1]);
        	this.sections.add(new PermissionEntry(start, end));
        }
        
        // Do something background
        remover = new RemoverTask(this);
        // An activity recreated after the work finished goes straight to the result buttons
        // without rebuilding.
        if (alreadyModified) {
        	setLoadingState(true);
        	bindButtons();
        } else {
	        // Fresh start: build in the background and show the loading layout until
	        // finishProcessing runs.
	        worker = new ApkBuilderThread(this);
	        worker.start();
        	setLoadingState(false);
        }
    }

    /*
     * Save the states for recreating 
     */
    @Override
	public void onSaveInstanceState(Bundle outState) {
    	// The key is left out when false, and onCreate reads a missing key as not modified.
    	if (alreadyModified) {
    		outState.putString("alreadyModified", "YES");
    	}
    	outState.putString("outApkPath", outApkPath);
    	outState.putString("apkPath", apkPath);
    	// The cast holds because onCreate only ever assigns a HashMap or null.
    	outState.putSerializable("imageReplaces", (HashMap) imageReplaces);
    	outState.putString("packagePath", packageName);
    	outState.putString("isApk", isApk);
    	
    	// Save array
    	ArrayList list = new ArrayList();
    	// Sections are flattened back to "start,end" strings, the reverse of the parsing in
    	// onCreate.
    	for(PermissionEntry entry : sections) {
    		list.add(entry.startIndex + "," + entry.endIndex);
    	}
    	outState.putStringArrayList("removingSections", list);
		super.onSaveInstanceState(outState);
	}
}
