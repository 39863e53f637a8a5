/*
 * Lets Gson build a Workflow by reading only the data field, as a generic object.
 */
package ak.im.module;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Reads a workflow: its "data" object becomes a map.
 */
public class WorkflowDeserializer implements JsonDeserializer<Workflow> {
    @Override
    public Workflow deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Workflow workflow = new Workflow();
        // getAsJsonObject throws if the element is not a JSON object, e.g. an array.
        JsonObject obj = json.getAsJsonObject();
        if (obj.has("data")) {
            // A fresh Gson reading into Object.class turns JSON objects into maps, arrays into
            // lists and numbers into doubles, so an id of 5 comes back as 5.0.
            workflow.setData(new Gson().fromJson(obj.get("data"), Object.class));
        }
        return workflow;
    }
}
