/*
 * Base dialog fragment that makes each dialog non-cancelable, untitled and styled with the app's
 * no-action-bar theme. On Lollipop and later it also colors the status bar and sets the window
 * animation.
 */
package tr.com.cyriro.dodphoto.scenes.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import tr.com.cyriro.dodfoto.R;

public abstract class BaseDialogFragment extends AppCompatDialogFragment
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setCancelable(false);
		setStyle(STYLE_NO_TITLE, R.style.AppTheme_NoActionBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Status bar color needs API 21, so older versions keep the default window.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Window window = getDialog().getWindow();
			if (window != null)
			{
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
				window.getAttributes().windowAnimations = R.style.SelectionDialogAnimation;
			}
		}

		// Returns null, so this class supplies no content view itself; it only adjusts the dialog
		// window, which already exists when onCreateView runs.
		return null;
	}
}
