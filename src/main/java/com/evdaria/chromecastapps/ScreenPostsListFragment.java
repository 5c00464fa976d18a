/*
 * Shows one category's items in a RecyclerView and passes taps on article items to the host
 * activity through OnItemSelectedListener. onAttach requires the host to implement that listener.
 * onCreate caches the application context and runs the overridable screenPostsListOnCreate hook,
 * which reads the category key. onCreateView fetches the item list and wires an adapter through
 * specifyAdapter, and subclasses can swap the adapter source by overriding getRecyclerViewAdapter.
 * onDestroyView drops the adapter and view references, and onDestroy releases native ad views held
 * in the item list.
 */
package com.evdaria.chromecastapps;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.leakcanary.RefWatcher;

import java.util.List;

public class ScreenPostsListFragment extends Fragment
{

	/**
	 * Implemented by the host activity, which receives the link of the tapped article.
	 */
	public interface OnItemSelectedListener {
		public void onPostItemSelected(String id);
	}

	/**
	 * Bundle key under which newInstance stores the category key.
	 */
	private static final String TAG_KEY = "tag_key";

	/**
	 * Category key read in screenPostsListOnCreate and passed to the application to pick both
	 * items and adapter; it stays null when a subclass overrides the hook.
	 */
	protected String tag_key;

	protected Context application_context;
	/**
	 * Items behind the list; click positions index straight into this list.
	 */
	protected List<Object> mRecyclerViewItems;
	private RecyclerView mRecyclerView;

	private RecyclerViewAdapter recycler_view_adapter;
	protected int ads_gap = 0;
	protected int first_ad_pos = 0;
	/**
	 * Host activity, set in onAttach and cleared in onDetach.
	 */
	public OnItemSelectedListener listener;


	/* *********************************************************************************************
	 * 											LIFECYCLE
	 * ********************************************************************************************/

	public static ScreenPostsListFragment newInstance(String TagKey)
	{
		ScreenPostsListFragment fragment = new ScreenPostsListFragment();
		Bundle args = new Bundle();
        args.putString(TAG_KEY, TagKey);
        fragment.setArguments(args);
		// A retained instance keeps fields such as tag_key and application_context when the
		// activity is re-created on a configuration change.
		fragment.setRetainInstance(true);
	    return fragment;
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with ClassCastException when the host does not implement the listener.
        if (context instanceof OnItemSelectedListener) {
			listener = (OnItemSelectedListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement MyListFragment.OnItemSelectedListener");
        }
    }

	/**
	 * Default hook reads the key from the arguments, so the fragment needs arguments set through
	 * newInstance, or getArguments returns null here.
	 */
	protected void screenPostsListOnCreate() {
		tag_key = this.getArguments().getString(TAG_KEY);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.onActivityCreated(savedInstanceState);

		// Cached because onCreateView and getRecyclerViewAdapter cast it to UILApplication to
		// reach the shared items and adapters.
		application_context = getActivity().getApplicationContext();

		screenPostsListOnCreate();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        // The inflated layout root is itself the RecyclerView, which is returned as the fragment's
        // view.
        mRecyclerView = (RecyclerView) inflater.inflate(R.layout.screen_posts_list, container, false);
        mRecyclerView.setHasFixedSize(true);

		// Items are loaded before specifyAdapter so that the click listener can resolve positions
		// against them.
		mRecyclerViewItems = ((UILApplication) application_context).getRecyclerViewItemsByCategory(tag_key);

		specifyAdapter(mRecyclerView, tag_key);


		return mRecyclerView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			SearchListFragment.hideKeyboard(getActivity());
		}
	}

	@Override
	public void onDestroyView() {
		// The adapter comes from the application object and its click listener captures this
		// fragment, so the listener is cleared before the reference is dropped.
		if(recycler_view_adapter != null) {
			recycler_view_adapter.setOnItemClickListener(null);
			recycler_view_adapter = null;
		}
		if(mRecyclerView != null) {
			mRecyclerView.setAdapter(null);
			mRecyclerView.setLayoutManager(null);
			mRecyclerView = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy()	{

		// Native ad entries release their view references before the list itself is dropped.
		if(mRecyclerViewItems != null) {
			for(Object mRecyclerViewItem : mRecyclerViewItems) {
				if (mRecyclerViewItem instanceof NativeAdElem) {
					((NativeAdElem) mRecyclerViewItem).destroyViewReferences();
				}
			}
			mRecyclerViewItems = null;
		}

		super.onDestroy();

		// Hands the destroyed fragment to the leak watcher when the application supplies one.
		RefWatcher refWatcher = UILApplication.getRefWatcher(getActivity());
		if(refWatcher != null) refWatcher.watch(this);
	}

	@Override
	public void onDetach() {
		listener = null;
		super.onDetach();
	}

	/**
	 * Default adapter source is the application's per-category adapter; SearchListFragment
	 * overrides this to build a new adapter over its own results.
	 */
	protected RecyclerViewAdapter getRecyclerViewAdapter(String TagKey) { return ((UILApplication)application_context).getRecyclerViewAdapterByCategory(TagKey); }

	/**
	 * Sets a vertical linear layout, gets the adapter through getRecyclerViewAdapter, installs the
	 * click listener and attaches the adapter; it is called from onCreateView and from the search
	 * submit handler.
	 */
	protected void specifyAdapter(RecyclerView recyclerView, String TagKey) {

		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		recycler_view_adapter = getRecyclerViewAdapter(TagKey);

		recycler_view_adapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{

				// Only AppArticle items respond to taps; other entries, such as native ads, are
				// ignored.
				if(mRecyclerViewItems.get(position) instanceof AppArticle) {
					final AppArticle tmpItem = (AppArticle) mRecyclerViewItems.get(position);
					listener.onPostItemSelected(tmpItem.link);
				}

			}
		});

		recyclerView.setAdapter(recycler_view_adapter);
	}

}
