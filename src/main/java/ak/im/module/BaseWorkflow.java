/*
 * A public-field holder of a workflow definition. fields starts as an empty list, and both flags
 * default to false.
 */
package ak.im.module;

import java.util.ArrayList;
import java.util.List;

/**
 * A workflow definition: the form a request fills. A doc approval with signature carries a PDF on
 * which each approver signs; a 61Suo one is decided in the list and has one approver.
 */
public class BaseWorkflow {
    public String id;
    public String name;
    public String modelId;
    public boolean docApprovalAndSignature;
    public boolean is61Suo;
    public List<BaseField> fields = new ArrayList<>();

    public boolean isDocApprovalAndSignature() {
        return docApprovalAndSignature;
    }

    public boolean is61Suo() {
        return is61Suo;
    }
}
