/*
 * Base activity that tracks its own lifecycle as a numeric state and manages one fragment
 * container through the support FragmentManager. Fragments are committed with add or replace. The
 * fragment already in the container is hidden and told through onHide, and the container id is
 * remembered so later back presses, activity results and fragment resumes reach the fragment now
 * in it. A back press goes first to a BaseFragment that can handle it, then to the back stack, and
 * finally finishes the activity. Commits and pops are skipped while finishing or after state is
 * saved.
 */
package tr.com.cyriro.dodphoto.scenes.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import tr.com.cyriro.dodfoto.R;

public abstract class BaseActivity extends AppCompatActivity
{
	/**
	 * Holds the id of the fragment container.
	 * */
	private int fragmentContainerId;

	/**
	 * Current lifecycle state of the activity:
	 * 1 destroyed, 2 stopped, 4 paused, 8 created, 16 resumed, 32 fragments resumed.
	 * */
	private int lifecycleState;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		lifecycleState = 8;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		lifecycleState = 16;
	}

	@Override
	protected void onResumeFragments()
	{
		// Flags the fragment in the tracked container so its onResume calls refreshContent; the
		// flag is set before super.onResumeFragments, which is what resumes the fragments.
		Fragment fragment = getSupportFragmentManager().findFragmentById(fragmentContainerId);
		if (fragment instanceof BaseFragment)
		{
			((BaseFragment) fragment).needsRefresh = true;
		}
		super.onResumeFragments();
		lifecycleState = 32;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		lifecycleState = 4;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		lifecycleState = 2;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		lifecycleState = 1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Also forwards every result to the fragment currently in the tracked container, if there
		// is one.
		Fragment fragment = getSupportFragmentManager().findFragmentById(fragmentContainerId);
		if (fragment != null)
		{
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();

		// With exactly one back stack entry the pop branch below is skipped and the activity
		// finishes, so back never pops the first entry.
		Fragment fragment = fragmentManager.findFragmentById(fragmentContainerId);

		// We ask if fragment can handle back press itself
		if (fragment instanceof BaseFragment && ((BaseFragment) fragment).canHandleBackPress())
		{
			((BaseFragment) fragment).refreshContent();
		}
		else if (fragmentManager.getBackStackEntryCount() > 1 && fragmentManager.popBackStackImmediate())
		{
			// There's no way to let fragment to handle this, so let it pop up back stack.
			// Also notify fragment that its stack is popped. This will let fragment update its content after its stack is popped automatically.
			Fragment entryFragment = fragmentManager.findFragmentById(fragmentContainerId);
			if (entryFragment instanceof BaseFragment)
			{
				((BaseFragment) entryFragment).refreshContent();
			}
		}
		else
		{
			// No way left, so we dismiss activity.
			super.finish();
		}
	}

	/**
	 * Used to replace fragment within container.
	 */
	protected int replaceFragment(int containerId, Fragment newFragment, String fragmentTag, boolean backStack, boolean useAnimations)
	{
		// Returns the back stack identifier when backStack is true and the commit ran, otherwise
		// 0.
		return commitFragment(false, containerId, newFragment, fragmentTag, backStack, useAnimations);
	}

	protected int addFragment(int containerId, Fragment newFragment, String fragmentTag)
	{
		// Adding always uses the back stack and animations, so the previous fragment stays in the
		// container, hidden, and comes back when the entry is popped.
		return commitFragment(true, containerId, newFragment, fragmentTag, true, true);
	}

	private int commitFragment(boolean add, int containerId, Fragment newFragment, String fragmentTag, boolean backStack, boolean useAnimations)
	{
		// The whole transaction is skipped while finishing or after state is saved, because a
		// commit then throws; 0 is returned and fragmentContainerId keeps its old value.
		if (!isFinishing())
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			if (!fragmentManager.isStateSaved())
			{
				// Recorded before committing so back presses, activity results and resumes target
				// this container from now on.
				fragmentContainerId = containerId;
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				Fragment currentFragment = fragmentManager.findFragmentById(containerId);
				if (currentFragment != null)
				{
					// Animations are set only when a fragment is already there to slide out.
					if (useAnimations)
					{
						transaction.setCustomAnimations(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit);
					}
					transaction.hide(currentFragment);
					// The old fragment is hidden in the same transaction and told through onHide
					// before the commit runs.
					if (currentFragment instanceof BaseFragment)
					{
						((BaseFragment) currentFragment).onHide();
					}
				}

				if (add)
				{
					transaction.add(containerId, newFragment);
				}
				else
				{
					transaction.replace(containerId, newFragment);
				}

				transaction.show(newFragment);

				if (backStack)
				{
					transaction.addToBackStack(fragmentTag);
				}
				if (backStack)
				{
					// The identifier from commit is stored on the new fragment, and needsRefresh
					// makes its first onResume call refreshContent.
					int backStackIndex = transaction.commit();
					if (newFragment instanceof BaseFragment)
					{
						((BaseFragment) newFragment).backStackIndex = backStackIndex;
						((BaseFragment) newFragment).needsRefresh = true;
					}
					return backStackIndex;
				}
				else
				{
					transaction.commit();
				}
			}
		}
		return 0;
	}

	/**
	 * Clears commit stack by popping all of them.
	 */
	protected void clearBackStack()
	{
		if (!isFinishing())
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			if (!fragmentManager.isStateSaved())
			{
				// The count is read once and one asynchronous pop is queued per entry; for example
				// 3 entries queue 3 pops, which empty the stack when the queue runs.
				int itemCount = fragmentManager.getBackStackEntryCount();
				for (int i = 0; i < itemCount; i++)
				{
					fragmentManager.popBackStack();
				}
			}
		}
	}

	public void popBackStack(String name, boolean popInclusive)
	{
		if (!isFinishing())
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			if (!fragmentManager.isStateSaved())
			{
				// With popInclusive the named entry is popped as well; otherwise it is left on
				// top.
				fragmentManager.popBackStack(name, popInclusive ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
			}
		}
	}

	protected boolean isCreated()
	{
		// True for created, resumed and fragments resumed (8, 16, 32); after onPause sets 4 it is
		// false, as it is after stop (2) and destroy (1).
		return lifecycleState >= 8;
	}
}
