/*
 * Records the tapped area on LocationProvinceActivity and highlights that row as the only choice.
 */
package app.im.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * An area picked: it is marked as the choice.
 */
class AreaItemClickListener implements AdapterView.OnItemClickListener {
    private final LocationProvinceActivity activity;

    AreaItemClickListener(LocationProvinceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items are Strings; the area stays selected until another row is tapped.
        activity.selectedArea = (String) parent.getItemAtPosition(position);
        // In single choice mode, checking a row unchecks the one checked before.
        activity.areaList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        activity.areaList.setItemChecked(position, true);
    }
}
