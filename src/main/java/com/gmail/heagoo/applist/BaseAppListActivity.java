/*
 * Base activity for app-list screens that reloads the apps on every resume and filters them by
 * label. onResume starts a fresh AppListLoader, whose onAppsLoaded callback stores the full list
 * in apps and posts an UpdateListRunnable to the UI thread. search builds a case-insensitive
 * subset under the same lock and hands it to the adapter. Subclasses must call initViews with a
 * provider and an adapter after onCreate sets the layout and before onResume runs, because the
 * loader, the list and the click handlers all depend on them.
 */
package com.gmail.heagoo.applist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gmail.heagoo.apkpermremover.a.IdRes;
import com.gmail.heagoo.apkpermremover.a.LayoutRes;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared base Activity for app-list screens.
 */
public abstract class BaseAppListActivity extends Activity
        implements AdapterView.OnItemClickListener, AppListCallback {

    /**
     * Holds the full loaded list and also serves as the lock shared by search and onAppsLoaded.
     */
    private List apps = new ArrayList();
    private AppSource provider;

    LinearLayout loadingView;
    AppListAdapter adapter;
    ListView listView;

    EditText searchEdit;
    Button searchButton;
    /**
     * The last query passed to search, starting empty. SearchClickListener compares against it
     * when deciding whether to show its toast.
     */
    String currentQuery = "";

    private AppListLoader loader;

    protected final void search(String query) {
        // Lowercasing both sides makes the match case-insensitive. An empty query matches every
        // label.
        String lowerQuery = query.toLowerCase();

        List items = new ArrayList();
        synchronized (apps) {
            for (AppEntry app : (List<AppEntry>) apps) {
                if (app.label.toLowerCase().contains(lowerQuery)) {
                    items.add(app);
                }
            }
            // Setting the items inside the apps lock keeps the filtered copy consistent with a
            // concurrent onAppsLoaded.
            adapter.setItems(items);
        }

        adapter.notifyDataSetChanged();

        // The soft keyboard is hidden after every search.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        currentQuery = query;
    }

    @Override
    public final void onAppsLoaded(List items) {
        // Called on the loader thread, so the adapter and view updates are posted to the UI thread
        // through UpdateListRunnable.
        synchronized (apps) {
            // apps is refilled in place rather than reassigned because it is also the lock object.
            apps.clear();
            apps.addAll(items);
        }

        runOnUiThread(new UpdateListRunnable(this, items));
    }

    protected final void initViews(AppSource provider, AppListAdapter adapter) {
        this.provider = provider;
        this.adapter = adapter;

        loadingView = (LinearLayout) findViewById(IdRes.loadingLayout);

        listView = (ListView) findViewById(IdRes.appList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Registering the list makes onCreateContextMenu run on long presses of its rows.
        registerForContextMenu(listView);
    }

    // --- Activity lifecycle ---

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain every id looked up here and in initViews.
        setContentView(LayoutRes.appListActivity);

        Button clearBtn = (Button) findViewById(IdRes.clearButton);
        clearBtn.setOnClickListener(new ClearClickListener(this));

        searchEdit = (EditText) findViewById(IdRes.searchEdit);
        searchButton = (Button) findViewById(IdRes.searchButton);
        searchButton.setOnClickListener(new SearchClickListener(this));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == IdRes.appList) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            List items = adapter.snapshot();
            items.get(info.position);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        AppActionHandler handler = adapter.getCallback();
        // The position is read from a snapshot so it indexes the same rows the adapter shows.
        AppEntry app = (AppEntry) adapter.snapshot().get(position);

        if (app != null) {
            handler.onAppClicked(app);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The field is cleared, and UpdateListRunnable then shows the full new load rather than a
        // refiltered one.
        searchEdit.setText("");

        // A new Thread is created each time because a Thread object can be started only once.
        loader = new AppListLoader(provider, this);
        loader.start();
    }
}
