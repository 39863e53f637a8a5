/*
 * Groups workflow definitions under one model id and name; the list starts empty rather than null.
 */
package ak.im.module;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of workflow definitions (a model), as the server lists them.
 */
public class WorkflowModel {
    public String id;
    public String name;
    public List<BaseWorkflow> workflows = new ArrayList<>();
}
