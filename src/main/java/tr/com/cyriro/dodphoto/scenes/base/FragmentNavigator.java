package tr.com.cyriro.dodphoto.scenes.base;

import android.support.v4.app.Fragment;

/**
 * Implemented by the host activity. Fragments cast their context to this in onAttach.
 */
public interface FragmentNavigator
{
	int addFragment(Fragment newFragment, String fragmentTag);
	void popBackStack(String fragmentTag, boolean popInclusive);
	void onBackPressed();
}
