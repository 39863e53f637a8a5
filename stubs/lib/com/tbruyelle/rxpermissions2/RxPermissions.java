// Stand-in for the RxPermissions 2 library (not served here): asks Android for runtime permissions
// and gives the answers as Rx streams. Permissions already granted answer at once; the others are
// asked through a headless fragment and answer when the person has decided.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** true when every permission is granted. */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).all(p -> p.granted).toObservable();
    }

    /**
     * The request starts when this is called, not on subscription as in the library. Permissions
     * already granted come first, not in the order given. No permissions gives an empty stream
     * here, where the library throws IllegalArgumentException.
     */
    public Observable<Permission> requestEach(String... permissions) {
        List<Permission> granted = new ArrayList<>();
        List<String> ask = new ArrayList<>();
        for (String name : permissions) {
            if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
                granted.add(new Permission(name, true));
            } else {
                ask.add(name);
            }
        }
        if (ask.isEmpty()) {
            return Observable.fromIterable(granted);
        }
        RequestFragment fragment = new RequestFragment();
        // the fragment is the activity's, so it is added on the main thread whichever thread asks
        Runnable request = () -> {
            activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
            fragment.requestPermissions(ask.toArray(new String[0]), 42);
        };
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            request.run();
        } else {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(request);
        }
        return Observable.fromIterable(granted).concatWith(fragment.answers.take(ask.size()));
    }

    public static class RequestFragment extends Fragment {
        final PublishSubject<Permission> answers = PublishSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            for (int i = 0; i < names.length; i++) {
                answers.onNext(new Permission(names[i], results[i] == PackageManager.PERMISSION_GRANTED));
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
