/*
 * List base for activities: subclasses fill mEntries, onRefresh copies it into mObjects, and
 * MyAdapter serves mObjects to the list found by mViewId. init attaches the adapter through
 * list(), and getItemView is the hook subclasses override to draw each row.
 */
package com.sh.southstation.ticket.base;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.sh.southstation.ticket.R;
import com.sh.southstation.ticket.widget.SwipeListView;

import java.util.ArrayList;

public abstract class BaseListActivity<T> extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Source data that subclasses fill; it is copied into mObjects only by onRefresh.
     */
    protected ArrayList<T> mEntries = new ArrayList<T>(1);
    /**
     * What the adapter shows; it can be set to the same list as mEntries, in which case onRefresh
     * skips the copy.
     */
    protected ArrayList<T> mObjects = new ArrayList<T>(1);
    /**
     * Picks the widget in setView and list: android.R.id.list for a ListView or
     * R.id.app_swipe_listview for a SwipeListView; any other id leaves mAdapterView null and sets
     * no adapter.
     */
    protected int mViewId = android.R.id.list;
    protected AdapterView<?> mAdapterView;
    protected BaseListActivity<T>.MyAdapter mAdapter;

    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mObjects == null ? 0 : mObjects.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for positions past the end instead of throwing.
            return mObjects.size() > position ? mObjects.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows at or past getCount() get no view; all others come from getItemView.
            return position >= getCount() ? null : getItemView(position, convertView, parent);
        }

    }

    /**
     * Called from the adapter's {@code getView} for each position in range. You can override this method
     * to apply alternate logic based on item position.
     *
     * @param position    The position of the reusable view being returned.
     * @param convertView The reusable view that should be populated.
     * @param parent      The parent to which the view will be attached to.
     * @return Return the specified position view.
     */
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    protected void onRefresh() {
        // Rebuilds mObjects from mEntries, then tells the list to redraw; when both fields are the
        // same list only the redraw happens.
        if (mObjects != mEntries && mObjects != null) {
            mObjects.clear();
            for (int i = 0; i < mEntries.size(); i++) {
                mObjects.add(mEntries.get(i));
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefreshList() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    protected void setView() {
        if (mViewId == android.R.id.list) {
            mAdapterView = (ListView) findViewById(mViewId);
        } else if (mViewId == R.id.app_swipe_listview) {
            mAdapterView = (SwipeListView) findViewById(mViewId);
        }
    }

    protected void addListHeaderAndFooter() {
    }

    ;

    protected void list() {
        // The adapter and view lookup are made only once, while the adapter is set on the view on
        // every call.
        if (mAdapter == null) {
            mAdapter = new MyAdapter();
            setView();
        }
        if (mViewId == android.R.id.list) {
            ((ListView) mAdapterView).setAdapter(mAdapter);
        } else if (mViewId == R.id.app_swipe_listview) {
            ((SwipeListView) mAdapterView).setAdapter(mAdapter);
        }
    }

    @Override
    protected void init() {
        // Runs the parent setup first, then attaches the list adapter.
        super.init();
        list();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Scales by densityDpi / 160 and truncates. Example: 10 dp at 480 dpi gives 10 * 3.0 = 30 px;
     * 1 dp at 240 dpi gives 1.5, truncated to 1.
     */
    public int convertDpToPixel(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

}
