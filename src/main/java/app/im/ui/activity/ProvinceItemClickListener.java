/*
 * Bound to the province list of LocationProvinceActivity. It records the tapped province, clears
 * any earlier city and area, builds the city list from that activity's cities map, and swaps the
 * province layout for that list.
 */
package app.im.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import app.ui.view.StringListAdapter;

/**
 * A province picked: its cities are listed; a province without cities is the choice itself.
 */
class ProvinceItemClickListener implements AdapterView.OnItemClickListener {
    private final LocationProvinceActivity activity;

    ProvinceItemClickListener(LocationProvinceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectedProvince = (String) parent.getItemAtPosition(position);
        // Cleared so a city or area from an earlier province cannot be returned with the new one.
        activity.selectedCity = null;
        activity.selectedArea = null;
        String[] cities = activity.cities.get(activity.selectedProvince);
        activity.cityAdapter = new StringListAdapter(activity, cities);
        activity.cityList.setAdapter(activity.cityAdapter);
        activity.provinceLayout.setVisibility(View.GONE);
        activity.cityList.setVisibility(View.VISIBLE);
    }
}
