/*
 * Retries the user's AKey-related info update up to three times, stopping at the first success and
 * sleeping 100 ms after each failure; the outcome is not reported anywhere.
 */
package app.im.task;

import ak.im.sdk.manager.AKeyManager;

class UpdateAkeyInfoThread extends Thread {
    final UnbindAkeyTask owner;

    UpdateAkeyInfoThread(UnbindAkeyTask unbindAkeyTask) {
        this.owner = unbindAkeyTask;
    }

    @Override
    public void run() {
        boolean success;
        int index = 3;
        while (index>=1) {
            success = AKeyManager.updateUserAkeyRelatedInfo(1);
            if (success) {
                break;
            } else {
                //休眠一段时间进行重试
                try {
                    // An interrupt only cuts the pause short; the loop keeps counting down toward
                    // its three attempts.
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            index--;
        }

    }
}
