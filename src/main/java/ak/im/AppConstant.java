/*
 * String keys kept as constants, so every screen puts and reads the same intent extras.
 */
package ak.im;

/**
 * Intent keys shared by several screens.
 */
public class AppConstant {
    public static final String WORKFLOW_MODEL_ID = "workflow_model_id";
    public static final String WORKFLOW_GROUP_ID = "workflow_group_id";
}
