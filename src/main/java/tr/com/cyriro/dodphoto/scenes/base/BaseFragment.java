/*
 * Base fragment that BaseActivity drives. The activity sets needsRefresh and backStackIndex when
 * it commits or resumes the fragment, calls onHide when it hides it, and calls canHandleBackPress
 * and refreshContent on back presses. The fragment keeps its attached context for building
 * messages and offers helpers that cancel tasks, show alert dialogs and show dialog fragments.
 */
package tr.com.cyriro.dodphoto.scenes.base;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import tr.com.cyriro.dodfoto.R;

public abstract class BaseFragment extends Fragment
{
	protected Context context;

	public int backStackIndex;
	public boolean needsRefresh;

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Refreshes once for each time the flag is set; clearing it afterwards means later resumes
		// skip refreshContent until the activity sets the flag again.
		if (needsRefresh)
		{
			refreshContent();
			needsRefresh = false;
		}
	}

	protected void cancelTask(AsyncTask task)
	{
		if (task != null)
		{
			// A null task is ignored; passing true interrupts the worker thread if the task is
			// running.
			task.cancel(true);
		}
	}

	protected void showMessageRes(int title, int message)
	{
		showAlertDialog(getString(title), context.getString(message));
	}

	protected void showMessage(String message)
	{
		showAlertDialog(null, message);
	}

	protected void showAlertDialog(String title, String message)
	{
		FragmentActivity activity = getActivity();
		// Nothing is shown while detached; with an activity present, the dialog shows if the
		// fragment is visible or the activity is not finishing.
		if (activity != null && (isVisible() || !activity.isFinishing()))
		{
			new AlertDialog.Builder(activity)
					.setTitle(title)
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton(R.string.ok_u, (dialog, which) -> dialog.dismiss())
					.show();
		}
	}

	protected void showDialogFragment(DialogFragment dialog, String tag)
	{
		FragmentActivity activity = getActivity();
		if (activity != null)
		{
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			Fragment fragment = fragmentManager.findFragmentByTag(tag);
			// Any fragment already using the tag is removed in the same transaction, so repeated
			// calls leave one dialog; show commits the transaction, which goes on the back stack.
			if (fragment != null)
			{
				transaction.remove(fragment);
			}
			transaction.addToBackStack(null);
			dialog.show(transaction, tag);
		}
	}

	/**
	 * Called when the fragment is hidden because another fragment is committed into its container.
	 */
	public abstract void onHide();

	/**
	 * Refreshes content of the fragment.
	 */
	public abstract void refreshContent();

	/**
	 * @return if fragment can handle back press and don't want activity to handle that.
	 */
	public abstract boolean canHandleBackPress();
}
