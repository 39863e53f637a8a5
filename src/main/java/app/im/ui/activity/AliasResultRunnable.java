/*
 * Runnable that carries the server's answer to an alias change, together with the requested alias,
 * and applies it to GroupInfoActivity when run.
 */
package app.im.ui.activity;

import ak.im.R;

/**
 * After the alias request: the alias shows on success, else the reason.
 */
class AliasResultRunnable implements Runnable {
    private final GroupInfoActivity activity;
    private final String result;
    private final String alias;

    AliasResultRunnable(GroupInfoActivity activity, String result, String alias) {
        this.activity = activity;
        this.result = result;
        this.alias = alias;
    }

    @Override
    public void run() {
        if ("success".equals(result)) {
            // On success both the nickname line and the member grid are redrawn.
            activity.showMyNickname();
            activity.memberAdapter.notifyDataSetChanged();
        } else {
            // A null answer is shown as the server-unavailable text; any other answer is shown as
            // it stands.
            activity.getIBaseActivity().showToast(result == null ? activity.getString(R.string.message_server_unavailable) : result);
        }
    }
}
