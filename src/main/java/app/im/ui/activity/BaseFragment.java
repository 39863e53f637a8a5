/*
 * Base of the app's fragments, with shortcuts for a short toast and for sending a broadcast. Both
 * need the fragment to be attached, because requireContext throws otherwise.
 */
package app.im.ui.activity;

import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment {
    public void showToast(String text) {
        Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the intent as an app broadcast.
     */
    public void dispatchIntent(Intent intent) {
        requireContext().sendBroadcast(intent);
    }
}
