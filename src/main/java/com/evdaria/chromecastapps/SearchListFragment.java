/*
 * Search screen built on ScreenPostsListFragment. It shows a SearchView in place of a category
 * list. On submit it asks the application for matching articles, builds list items from them and
 * installs a fresh adapter through the inherited specifyAdapter. The query listener reaches the
 * fragment only through a WeakReference. The visibility reported to setUserVisibleHint decides
 * when the keyboard opens, and the static hideKeyboard and showKeyboard helpers are also called by
 * the parent class.
 */
package com.evdaria.chromecastapps;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.SearchView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;

public class SearchListFragment extends ScreenPostsListFragment
{
	private SearchView searchView;
    private ViewGroup rootView;
    /**
     * Last value passed to setUserVisibleHint; onCreateView reads it to open the keyboard when the
     * view is built while already visible.
     */
    private boolean fragment_is_visible = false;

    /**
     * Because tag_key stays null, the parent never reads getArguments for this fragment.
     */
    @Override
	protected void screenPostsListOnCreate() {
		// The search screen has no tag key to read from the arguments
	}

	/**
	 * Does not call super, so no items or adapter exist until the first submitted search;
	 * mRecyclerViewItems stays null until then.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_search_list, container, false);
            searchView = (SearchView) rootView.findViewById(R.id.search_view);
        	// Looks up the platform SearchView's internal text field by resource name to reach its
        	// AutoCompleteTextView.
        	int autoCompleteTextViewID = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
			final AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(autoCompleteTextViewID);

			if (this.fragment_is_visible)
				showKeyboard(getActivity());

			// If the private field is missing or inaccessible, the exception is ignored and the
			// default cursor remains.
			try {
				Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
				mCursorDrawableRes.setAccessible(true);
				mCursorDrawableRes.set(searchTextView, 0); //This sets the cursor resource ID to 0 or @null
			} catch (Exception e) {}
            // A weak reference keeps the listener from holding the fragment; each callback returns
            // false once the fragment has been collected.
            final WeakReference<SearchListFragment> fragmentRef = new WeakReference<>(this);
            SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

            	@Override
                public boolean onQueryTextChange(String newText) {
                    SearchListFragment activity = fragmentRef.get();
					if(activity == null) return false;

					Log.d("Search", newText);
                    // Clearing the query hides both the results list and the no-results message;
                    // other edits change nothing until submit.
                    if(newText.length() == 0)
                    {
                        activity.rootView.findViewById(R.id.results_nofound).setVisibility(View.GONE);
                        activity.rootView.findViewById(R.id.recyclerview).setVisibility(View.GONE);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {

                	SearchListFragment activity = fragmentRef.get();
					if(activity == null) return false;

					hideKeyboard(activity.getActivity());

                    Log.d("Search", query);
                    activity.searchView.clearFocus();

                    // The progress bar is shown, the search call returns its results directly on
                    // this thread, and the bar is hidden again after the views update.
                    activity.rootView.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);

                    final List<AppArticle> searchResults = ((UILApplication)activity.application_context).getArticlesBySearchString(query);

					// No matches: the no-results message is shown and the list is hidden.
					if(searchResults.size() == 0) {
						activity.rootView.findViewById(R.id.results_nofound).setVisibility(View.VISIBLE);
						activity.rootView.findViewById(R.id.recyclerview).setVisibility(View.GONE);

					} else {

						// Items are replaced before specifyAdapter because the overridden
						// getRecyclerViewAdapter builds the adapter from mRecyclerViewItems.
						activity.mRecyclerViewItems = ((UILApplication) activity.application_context).buildRecyclerViewItems(searchResults);

						final RecyclerView mRecyclerView = (RecyclerView) activity.rootView.findViewById(R.id.recyclerview);
						mRecyclerView.setHasFixedSize(true);

						mRecyclerView.setVisibility(View.VISIBLE);
						activity.rootView.findViewById(R.id.results_nofound).setVisibility(View.GONE);

						// "SEARCH" is the key handed to the new adapter in place of a category
						// key.
						activity.specifyAdapter(mRecyclerView, "SEARCH");
					}

					((UILApplication)activity.application_context).userAction("Search", query + " Results " + Integer.toString(searchResults.size()));

					activity.rootView.findViewById(R.id.progressBar1).setVisibility(View.GONE);



                    return true;
                }
            };

            searchView.setOnQueryTextListener(queryTextListener);
        return rootView;
    }

    /**
     * Builds a new adapter over the current search items on each call instead of taking the
     * application's shared one.
     */
    @Override
    protected RecyclerViewAdapter getRecyclerViewAdapter(String TagKey) {
		return new RecyclerViewAdapter((UILApplication) application_context, mRecyclerViewItems, TagKey);
	}


	/**
	 * super first calls hideKeyboard when visible, then this opens the keyboard, so a visible
	 * screen ends with the keyboard requested.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		this.fragment_is_visible = isVisibleToUser;

		if (isVisibleToUser)
			if (getActivity() != null)
				showKeyboard(getActivity());
	}



	/**
	 * Forces the window's soft input state to always hidden, and also asks the input method
	 * manager to hide the keyboard when a focused view with a window token exists. The context
	 * must be an Activity; any exception, including a bad cast or null, is caught and printed.
	 */
	public static void hideKeyboard(Context context) {
		try {
			((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			if (((Activity) context).getCurrentFocus() != null && ((Activity) context).getCurrentFocus().getWindowToken() != null) {
				InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
			}
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * toggleSoftInput flips the keyboard's current state, using a forced show and an implicit-only
	 * hide.
	 */
	public static void showKeyboard(Context context) {
		try {
			InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the query listener and root view; super then clears the click listener of any adapter
	 * a search installed.
	 */
	@Override
	public void onDestroyView() {

		if(searchView != null) {
			searchView.setOnQueryTextListener(null);
			searchView = null;
		}

		if(rootView != null) rootView = null;

		super.onDestroyView();
	}
}
