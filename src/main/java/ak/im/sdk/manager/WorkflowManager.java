package ak.im.sdk.manager;

/**
 * Approvals and workflows.
 */
public class WorkflowManager {
    public static class ApprovalLoader {
        private static final ApprovalLoader instance = new ApprovalLoader();
        private boolean loadSuccess;

        public static ApprovalLoader getInstance() {
            return instance;
        }

        /**
         * Whether the approvals were loaded from the server.
         */
        public boolean getLoadSuccess() {
            return loadSuccess;
        }
    }
}
