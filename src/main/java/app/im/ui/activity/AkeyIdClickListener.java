/*
 * Click handler for GroupInfoActivity's group id row. For an owner or manager it opens an
 * AKeyDialog whose text field is prefilled with the current id. Confirming sends the trimmed value
 * to the server as the akeyid field on an IO thread, and the reply is handled on the main thread.
 * Each server answer is published as an AkeyIdChangedEvent carrying the group's simple name, the
 * answer and the requested id, so the screen itself is not updated here.
 */
package app.im.ui.activity;

import android.view.View;
import android.widget.EditText;
import ak.event.AkeyIdChangedEvent;
import ak.im.R;
import ak.im.sdk.manager.GroupManager;
import ak.im.utils.EventBusUtils;
import ak.rx.BaseObserver;
import ak.view.AKeyDialog;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The owner or a manager sets the group's id; the server's answer comes as AkeyIdChangedEvent.
 */
class AkeyIdClickListener implements View.OnClickListener {
    private final GroupInfoActivity activity;

    AkeyIdClickListener(GroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // For other members the tap does nothing at all.
        if (!activity.ownerOrManager) {
            return;
        }
        EditText input = new EditText(activity);
        input.setId(R.id.mod_input);
        input.setText(activity.group.getAkeyId());
        AKeyDialog dialog = new AKeyDialog(activity);
        dialog.setTitle(activity.getString(R.string.group_id));
        dialog.setView(input).setPositiveButton(activity.getString(R.string.ok), v1 -> {
            dialog.dismiss();
            String akeyId = input.getText().toString().trim();
            // The simple name is captured when the user confirms, so the event names the group as
            // it was at that moment.
            String simpleName = activity.group.getSimpleName();
            activity.getIBaseActivity().showPGDialog(null, activity.getString(R.string.setting_akey_id));
            GroupManager.getInstance().updateGroupInfoToServerWithRx(activity.group, new String[]{"akeyid"}, new String[]{akeyId})
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<String>() {
                        @Override
                        public void onNext(String result) {
                            activity.getIBaseActivity().dismissPGDialog();
                            // Any answer other than "success" is taken as a message text and shown
                            // to the user.
                            if (!"success".equals(result)) {
                                activity.getIBaseActivity().showToast(result);
                            }
                            // Sent for failure answers too, so receivers must check the result
                            // they get.
                            EventBusUtils.sendEvent(new AkeyIdChangedEvent(simpleName, result, akeyId));
                        }

                        @Override
                        public void onError(Throwable e) {
                            activity.getIBaseActivity().dismissPGDialog();
                            // A transport error sends no event and only shows the generic
                            // server-unavailable text.
                            activity.getIBaseActivity().showToast(activity.getString(R.string.message_server_unavailable));
                        }
                    });
        }).setNegativeButton(activity.getString(R.string.cancel), v1 -> dialog.dismiss()).show();
    }
}
