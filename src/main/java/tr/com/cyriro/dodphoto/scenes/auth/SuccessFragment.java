/*
 * Shows a confirmation message passed in through the arguments bundle, with one button that leaves
 * the screen. Create it through newInstance, because onViewCreated reads the message and the
 * optional back stack tag from those arguments. The host must implement FragmentNavigator, which
 * handles the button either as a plain back press or as a pop to the given tag.
 */
package tr.com.cyriro.dodphoto.scenes.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.scenes.base.BaseFragment;
import tr.com.cyriro.dodphoto.scenes.base.FragmentNavigator;
import tr.com.cyriro.lib.util.TemporaryViewDisabler;

public class SuccessFragment extends BaseFragment {

    private FragmentNavigator navigator;

    /**
     * A null tag is simply not stored, so onViewCreated reads null and the button falls back to a
     * back press.
     */
    public static SuccessFragment newInstance(String message, String popBackStackTag) {
        Bundle args = new Bundle();
        args.putString("key_message", message);
        if(popBackStackTag != null) {
            // This key must match the one read in onViewCreated exactly, spelling included.
            args.putString("ket_pop_back_stack_to_tag", popBackStackTag);
        }

        SuccessFragment fragment = new SuccessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host activity does not implement FragmentNavigator.
        navigator = (FragmentNavigator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_success, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are null if the fragment was built without newInstance, and the next line
        // would then throw.
        Bundle bundle = getArguments();
        final String popBackStackTo = bundle.getString("ket_pop_back_stack_to_tag");
        String message = bundle.getString("key_message");
        ((TextView) view.findViewById(R.id.info)).setText(message);

        view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new TemporaryViewDisabler(view);
                // An empty or absent tag means a plain back press. Otherwise the navigator pops to
                // that tag, removing its entry too.
                if(TextUtils.isEmpty(popBackStackTo)) {
                    navigator.onBackPressed();
                }else {
                    navigator.popBackStack(popBackStackTo, true);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        // Drops the host reference so the detached fragment no longer holds the activity.
        navigator = null;

        super.onDetach();
    }

    @Override
    public boolean canHandleBackPress() {
        return false;
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public void onHide() {

    }
}
