package app.im.task;

import static org.junit.Assert.assertEquals;

import ak.im.StartCommand;
import ak.im.sdk.manager.ContactManager;
import ak.worker.ResultHandler;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.server.SettingsIqs;

@RunWith(RobolectricTestRunner.class)
public class SettingTasksTest {
    private final StartCommand app = new StartCommand();

    @After
    public void close() {
        app.close();
    }

    private Activity main() throws Exception {
        return app.loginAs("alice01", "alice12345");
    }

    @Test
    public void anAccountIdThatIsTakenIsRefusedAndAFreeOneIsKept() throws Exception {
        Activity main = main();
        List<String> results = new ArrayList<>();
        ResultHandler handler = new ResultHandler() {
            @Override
            public void success() {
                results.add("success");
            }

            @Override
            public void fail(int errorCode, String errorInfo) {
                results.add(errorCode + " " + errorInfo);
            }
        };
        new SetAkeyIdTask("alice", "bob01", main, handler).execute();
        app.until(() -> results.size() == 1);
        assertEquals("3 The account id bob01 can not be used", results.get(0));
        assertEquals("alice01", ContactManager.getInstance().getUserMe().getAkeyId());
        new SetAkeyIdTask("alice", "alice02", main, handler).execute();
        app.until(() -> results.size() == 2);
        assertEquals("success", results.get(1));
        assertEquals("alice02", SettingsIqs.get().of("alice").akeyId);
        assertEquals(SettingsIqs.get().of("alice").version, ContactManager.getInstance().getUserMe().getVersionCode());
    }
}
