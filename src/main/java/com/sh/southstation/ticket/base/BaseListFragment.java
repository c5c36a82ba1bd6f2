/*
 * List base for fragments, built on BaseFragment: subclasses fill mEntries, onRefresh copies it
 * into mObjects, and MyAdapter serves mObjects to the list inside rootView.
 * BaseFragment.onCreateView calls init, which calls list(), so the adapter is attached once the
 * layout exists. Rows come from the getItemView override.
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

public abstract class BaseListFragment<T> extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Source data that subclasses fill; only onRefresh copies it into the displayed mObjects.
     */
    protected ArrayList<T> mEntries = new ArrayList<T>(1);
    protected ArrayList<T> mObjects = new ArrayList<T>(1);
    /**
     * android.R.id.list selects a ListView and R.id.app_swipe_listview a SwipeListView; any other
     * id leaves mAdapterView null.
     */
    protected int mViewId = android.R.id.list;
    protected AdapterView<?> mAdapterView;
    protected BaseListFragment<T>.MyAdapter mAdapter;

    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mObjects == null ? 0 : mObjects.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end return null instead of throwing.
            return mObjects.size() > position ? mObjects.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Positions at or past getCount() produce no view.
            return position >= getCount() ? null : getItemView(position, convertView, parent);
        }

    }
   //显示内容，给排版另行定制
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    protected void onRefresh() {
        // Copies mEntries into mObjects unless both fields hold the same list, then asks the list
        // to redraw.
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
            // Searches rootView, which is inflated anew on each onCreateView, so this must run
            // after BaseFragment has built it.
            mAdapterView = (ListView) rootView.findViewById(mViewId);
        } else if (mViewId == R.id.app_swipe_listview) {
            mAdapterView = (SwipeListView) rootView.findViewById(mViewId);
        }
    }

    protected void addListHeaderAndFooter() {
    }

    ;

    protected void list() {
        // The adapter survives view recreation, but setView runs on every call so the adapter is
        // set on the freshly inflated list each time.
        if (mAdapter == null) {
            mAdapter = new MyAdapter();
        }
        setView();
        if (mViewId == android.R.id.list) {
            ((ListView) mAdapterView).setAdapter(mAdapter);
        } else if (mViewId == R.id.app_swipe_listview) {
            ((SwipeListView) mAdapterView).setAdapter(mAdapter);
        }
    }

    @Override
    protected void init() {
        // Called from the end of BaseFragment.onCreateView, so rootView exists when list() looks
        // up the view.
        super.init();
        list();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * px = dp * densityDpi / 160, truncated; e.g. 8 dp at 320 dpi gives 16 px.
     */
    public int convertDpToPixel(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

}
