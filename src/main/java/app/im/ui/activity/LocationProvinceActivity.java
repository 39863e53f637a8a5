/*
 * Lets the user pick a location from province, city and area lists built from a JSON asset parsed
 * once in onCreate. loadCountryJson reads the asset into countryData, loadCountryData flattens it
 * into provinceNames and the cities and districts maps, and init wires the views. That order is
 * required because each step reads what the one before produced. goBack, reached from the title
 * back button and the back key, steps back one list level at a time. The confirm button returns
 * the chosen text as the "location" extra with RESULT_OK only when it differs from the text passed
 * in.
 */
package app.im.ui.activity;

import app.comm.LanguageUtil;
import ak.im.R;
import ak.im.sdk.manager.AKeyManager;
import app.ui.view.ClearEditText;
import app.ui.view.StringListAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationProvinceActivity extends SwipeBackActivity{

    private ListView provinceList;
    /**
     * These lists hold the city and area levels under provinceList. goBack and the confirm handler
     * tell which level is showing only by which of these lists is VISIBLE.
     */
    ListView cityList;
    ListView areaList;

    private TextView titleBack = null;
    private ClearEditText locationInput = null;


    /**
     * One adapter reference for whichever list was last filled; goBack builds a new adapter each
     * time it switches level instead of updating the old one.
     */
    StringListAdapter cityAdapter;
    LinearLayout provinceLayout;

    /**
     * Text passed in through the "location" extra. It pre-fills the input and is the baseline
     * isLocationChanged compares against.
     */
    String originalLocation = null;

    /**
     * The confirm handler builds its result from selectedProvince and selectedArea only, and
     * goBack uses selectedProvince as the key for refilling the city list.
     */
    String selectedProvince = null;
    String selectedArea = null;
    String selectedCity = null;

    private TextView confirmButton;

    private String[] provinceNames;
    private JSONObject countryData;
    /**
     * Province name to its city names, and city name to its area names. districts is keyed by city
     * name alone, so two cities sharing a name keep only the areas of the one parsed last.
     */
    Map<String, String[]> cities = new HashMap<>();
    Map<String, String[]> districts = new HashMap<>();

    private void init(){
        originalLocation = getIntent().getStringExtra("location");
        confirmButton = (TextView) findViewById(R.id.tv_address_confirm);
        provinceLayout = (LinearLayout) findViewById(R.id.province_ll);
        provinceList = findViewById(R.id.province_list);
        cityList = findViewById(R.id.citis_list);
        areaList = findViewById(R.id.area_list);
        locationInput = (ClearEditText) findViewById(R.id.location_input);
        locationInput.setText(originalLocation);
        // setSelection needs the length, so a missing extra leaves the cursor where it is.
        if(originalLocation != null){
            locationInput.setSelection(originalLocation.length());
        }
        titleBack = (TextView) findViewById(R.id.tv_title_back);
        titleBack.setOnClickListener(v->goBack());

        // Each listener gets this activity, so it can reach the package-private lists and
        // selection fields.
        provinceList.setOnItemClickListener(new ProvinceItemClickListener(this));
        cityList.setOnItemClickListener(new CityItemClickListener(this));
        areaList.setOnItemClickListener(new AreaItemClickListener(this));
        setConfirmListener();

        cityAdapter = new StringListAdapter(this,provinceNames);
        provinceList.setAdapter(cityAdapter);
        cityAdapter.notifyDataSetChanged();
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN within provinceList's vertical span, the focused view's window token is
        // used to hide the soft keyboard. The event always reaches super afterwards, so the list
        // still gets the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();//从窗口一侧获取焦点
            if (isTouchInside(provinceList, ev)) {
                // 如果v不为空是否传入一个窗口
                if (v != null) {
                    //得到传入视图的Binder
                    IBinder binder = v.getWindowToken();
                    hideKeyboard(binder);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, or the platform rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_province);
        loadCountryJson();
        loadCountryData();

        init();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back skips super, so the default back handling never runs; goBack decides whether the
        // activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        updateTitleStyle();
    }

    private void goBack(){
        // Steps up one level per call. With areas showing, the city list is refilled from cities
        // for selectedProvince. With cities showing, the province list is refilled and shown. Only
        // at the province level does the activity finish.
        if(areaList.getVisibility() == View.VISIBLE){
            String[] cityses = cities.get(selectedProvince);
            areaList.setVisibility(View.GONE);
            cityAdapter = new StringListAdapter(context,cityses);
            cityList.setAdapter(cityAdapter);
            cityAdapter.notifyDataSetChanged();
            cityList.setVisibility(View.VISIBLE);
            return;
        }
        if(cityList.getVisibility() == View.VISIBLE){
            cityList.setVisibility(View.GONE);
            cityAdapter = new StringListAdapter(context,provinceNames);
            provinceList.setAdapter(cityAdapter);
            cityAdapter.notifyDataSetChanged();
            provinceLayout.setVisibility(View.VISIBLE);
            return;
        }

        finish();
    }

    @SuppressWarnings("deprecation")
    private void updateTitleStyle(){
        View headView = findViewById(R.id.main_head);
        // Only the exact string "running_switch_on" from the key manager selects the secure title
        // colours; any other value, including null, gets the normal ones.
        if("running_switch_on".equals(AKeyManager.getInstance().getSecMode())){
            headView.setBackgroundColor(getResources().getColor(R.color.sec_title_unpress));
            titleBack.setBackgroundResource(R.drawable.sec_title_selector);
        }else{
            headView.setBackgroundColor(getResources().getColor(R.color.unsec_title_unpress));
            titleBack.setBackgroundResource(R.drawable.unsec_title_selector);
        }
    }


    @SuppressWarnings("deprecation")
    private void setConfirmListener(){
        confirmButton.setOnClickListener(v->{
                Intent i = new Intent();
                String location = "";
                // Example: selectedProvince "P" and selectedArea "A" with the area list showing
                // give "P A". With only the city list showing, the result is "P". With neither
                // list showing, it is the empty string.
                if(areaList.getVisibility() == View.VISIBLE){
                    location = selectedProvince + " " + selectedArea;
                }else if(cityList.getVisibility() == View.VISIBLE){
                    location = selectedProvince;
                }
                // An unchanged location finishes without setResult, so the caller sees no OK
                // result and no extra.
                if(!isLocationChanged(originalLocation, location)){
                    finish();
                }else{

                    i.putExtra("location", location);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
        });
    }

    private void loadCountryData(){
        JSONArray rootProvince = null;
        try {
            // Only the exact tag "zh-CN" picks the "cn" array; every other language reads "en".
            if(LanguageUtil.getLanguage().equals("zh-CN")){
                rootProvince = countryData.getJSONArray("cn");
            }else{
                rootProvince = countryData.getJSONArray("en");
            }
            // Expected shape: each province object has name "p" and an optional "c" array of
            // cities. Each city has name "n" and an optional "a" array of areas, each with name
            // "s".
            provinceNames = new String[rootProvince.length()];
            for(int i =0;i < rootProvince.length();i++){
                JSONObject provinceObject = rootProvince.getJSONObject(i);
                String provinceName = provinceObject.getString("p");
                provinceNames[i] = provinceName;
                JSONArray cityArr = null;
                try{
                    // A missing "c" key throws and is swallowed, leaving cityArr null, so that
                    // province gets no entry in cities.
                    cityArr = provinceObject.getJSONArray("c");
                }catch(Exception e){
                    // province without cities
                }
                if(cityArr != null){
                    String[] cityses = new String[cityArr.length()];
                    for(int j = 0;j < cityArr.length();j++) {
                        JSONObject cityObject = cityArr.getJSONObject(j);
                        String cityName = cityObject.getString("n");
                        cityses[j] = cityName;
                        JSONArray areaArray = null;
                        try{
                            areaArray = cityObject.getJSONArray("a");
                        }catch (Exception e){
                            // city without areas
                        }
                        if(areaArray != null){
                            String[] areas = new String[areaArray.length()];
                            for(int k = 0;k < areaArray.length();k++){
                                JSONObject areaObj = areaArray.getJSONObject(k);
                                String areaName = areaObj.getString("s");
                                areas[k] = areaName;
                            }
                            districts.put(cityName, areas);
                        }
                    }
                    this.cities.put(provinceName, cityses);
                }


            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The parsed tree is no longer needed once flattened into the arrays and maps, so the
        // reference is dropped.
        countryData = null;

    }



    private void loadCountryJson(){
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = this.getAssets().open("global_country_data.json");
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String result = null;
            // Only the first line is parsed, so the asset must hold its whole JSON object on one
            // line.
            result = bufferedReader.readLine();
            countryData = new JSONObject(result);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }finally{
            try {

                bufferedReader.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isTouchInside(View view,
                                  MotionEvent event) {
        if (view != null) {
            // Only the vertical position is tested, and both edges are excluded. Example: top 300
            // and height 800 give the span 300–1100; a rawY of 500 is inside, and 300 or 1100 is
            // not.
            int location[] = {view.getLeft(),
                    view.getTop()};
            view.getLocationInWindow(location);
            int topOfView = location[1];
            int bottomOfView = topOfView
                    + view.getHeight();
            float rawY = event
                    .getRawY();
            if (rawY > topOfView
                    && rawY < bottomOfView) {// 如果在视图内部
                return true;
            }
        }
        return false;
    }
    private void hideKeyboard(IBinder binder) {
        if (binder != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    private boolean isLocationChanged(String beforeChange, String afterChange){
        // An empty or null original always counts as changed. Otherwise all whitespace is stripped
        // from both before comparing, so "P A" and "PA" count as unchanged.
        if(TextUtils.isEmpty(beforeChange))
            return true;
        beforeChange = beforeChange.replaceAll("\\s*","");
        afterChange = afterChange.replaceAll("\\s*","");
        return !TextUtils.equals(beforeChange, afterChange);
    }
}
