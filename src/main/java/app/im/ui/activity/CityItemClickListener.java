/*
 * Handles a tap in the city list of LocationProvinceActivity, recording the city and switching to
 * its area list.
 */
package app.im.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import app.ui.view.StringListAdapter;

/**
 * A city picked: its areas are listed, when it has any.
 */
class CityItemClickListener implements AdapterView.OnItemClickListener {
    private final LocationProvinceActivity activity;

    CityItemClickListener(LocationProvinceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectedCity = (String) parent.getItemAtPosition(position);
        // Any area picked for an earlier city is dropped; a city with no districts entry stays
        // picked and keeps the city list on screen.
        activity.selectedArea = null;
        String[] areas = activity.districts.get(activity.selectedCity);
        if (areas == null) {
            return;
        }
        activity.areaList.setAdapter(new StringListAdapter(activity, areas));
        activity.cityList.setVisibility(View.GONE);
        activity.areaList.setVisibility(View.VISIBLE);
    }
}
