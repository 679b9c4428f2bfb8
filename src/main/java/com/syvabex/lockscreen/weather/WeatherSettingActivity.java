/*
 * Settings screen for the lock-screen weather: it toggles automatic location, picks Celsius or
 * Fahrenheit through a dialog, and chooses a city by typing into a search field. Edits to the
 * field drive CitySearchHelper, which lazily inflates a result list, runs a CitySearchTask, and
 * shows the list in place of the other settings while searching. Choosing a result saves it
 * through WeatherLoader and unchecks automatic location. WeatherLoader change notifications then
 * rewrite the field without starting a search. If launched with "extra_reshow_lk_on_finish",
 * leaving by Back or the action bar before any pause shows the lock screen again.
 */
package com.syvabex.lockscreen.weather;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvabex.lockscreen.LockScreenWindow;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.base.BaseStatusBarActivity;
import com.syvabex.lockscreen.ui.CommonActionBar;
import com.syvabex.lockscreen.util.ToastUtils;
import com.syvabex.lockscreen.weather.WeatherLoader.CurrentWeather;
import com.syvabex.lockscreen.weather.WeatherLoader.WeatherListener;
import com.syvabex.lockscreen.weather.WeatherManager.CityItem;
import com.syvabex.lockscreen.weather.WeatherManager.CitySearchCallback;
import com.syvabex.lockscreen.weather.WeatherManager.CitySearchTask;
import com.locker.lockscreen.security.R;

import java.util.ArrayList;
import java.util.List;

public class WeatherSettingActivity extends BaseStatusBarActivity implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, WeatherListener {

  private CheckBox autoPosCheckBox;
  private EditText cityInput;
  private TextView temperatureUnitText;
  private CitySearchHelper citySearch;
  /**
   * Set in onPause and never cleared, so once the activity has been paused, leaving it no longer
   * reshows the lock screen.
   */
  private boolean paused;
  /**
   * The city name loaded in onCreate; onDestroy compares it with the field text to report whether
   * the city changed.
   */
  private String currentCity;

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (buttonView == autoPosCheckBox) {
      setAutoPosition(isChecked);
    }
  }

  private void updateTemperatureUnit() {
    temperatureUnitText.setText(LockerPrefs.isImperialTempUnit() ? R.string.lk_fahrenheit
        : R.string.lk_celsius);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lk_weather_setting);
    CommonActionBar actionBar = (CommonActionBar) this.findViewById(R.id.actionbar);
    actionBar.setOnLeftClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!paused && getIntent().getBooleanExtra("extra_reshow_lk_on_finish", false)) {
          LockScreenWindow.getInstance().showLockScreen();
        }

        finish();
      }
    });

    autoPosCheckBox = (CheckBox) findViewById(R.id.lk_auto_pos_checkbox);
    // The box is checked before the listener is attached, so restoring the saved state does not
    // call setAutoPosition.
    autoPosCheckBox.setChecked(LockerPrefs.isCityAutoPos());
    autoPosCheckBox.setOnCheckedChangeListener(this);

    View tempView = findViewById(R.id.lk_temp);
    tempView.setOnClickListener(this);
    temperatureUnitText = (TextView) tempView.findViewById(R.id.lk_temp_unit);
    updateTemperatureUnit();

    cityInput = (EditText) findViewById(R.id.lk_city_search);

    currentCity = WeatherManager.getSavedCity();
    // The text is set before CitySearchHelper registers its TextWatcher, so filling in the saved
    // city starts no search.
    cityInput.setText(currentCity);
    citySearch = new CitySearchHelper(cityInput, currentCity);

    WeatherLoader.addListener(this);
  }

  private void applyCity(CityItem city) {
    if (city.type != CityItem.TYPE_NORMAL) {
      throw new IllegalArgumentException();
    }

    WeatherLoader.saveCity(city.cityName, city.cityId);

    // Unchecking fires onCheckedChanged and so WeatherLoader.setAutoLocate(false). CompoundButton
    // notifies only on an actual change, so a box that is already unchecked triggers nothing.
    autoPosCheckBox.setChecked(false);
    ToastUtils.showToast(LockerApp.instance, R.string.lk_weather_select_city_toast);
  }

  private void setAutoPosition(boolean enable) {
    if (enable) {
      // Clearing the field reaches onTextChanged with empty text, which leaves search mode.
      cityInput.setText("");
    }

    WeatherLoader.setAutoLocate(enable);
  }

  @Override
  public void onClick(View v) {
    if (R.id.lk_temp == v.getId()) {
      new TempUnitDialog().show();
    }
  }

  @Override
  public void onBackPressed() {
    if (!paused && getIntent().getBooleanExtra("extra_reshow_lk_on_finish", false)) {
      LockScreenWindow.getInstance().showLockScreen();
    }

    super.onBackPressed();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stops the search worker thread so it does not outlive the activity.
    citySearch.cancelSearch();
    WeatherLoader.removeListener(this);

    if (!currentCity.equals(cityInput.getText().toString())) {
      StatsReporter.reportEventNumber("sack", "sawsu", 1);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    paused = true;
  }

  /**
   * Two-option unit picker. Tapping an area writes the preference and refreshes the screen's unit
   * label only when the choice differs; it dismisses either way.
   */
  private class TempUnitDialog extends Dialog implements View.OnClickListener {

    private CheckBox celsiusBox;
    private CheckBox fahrenheitBox;

    TempUnitDialog() {
      super(WeatherSettingActivity.this, R.style.MyDialog);
      setContentView(R.layout.lk_choose_temp_unit_dialog);
      getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

      celsiusBox = (CheckBox) findViewById(R.id.lk_c);
      fahrenheitBox = (CheckBox) findViewById(R.id.lk_f);
      findViewById(R.id.lk_c_area).setOnClickListener(this);
      findViewById(R.id.lk_f_area).setOnClickListener(this);

      if (LockerPrefs.isImperialTempUnit()) {
        fahrenheitBox.setChecked(true);
      } else {
        celsiusBox.setChecked(true);
      }
    }

    @Override
    public void onClick(View v) {
      final int id = v.getId();
      if (R.id.lk_c_area == id) {
        if (!celsiusBox.isChecked()) {
          celsiusBox.setChecked(true);
          LockerPrefs.setImperialTempUnit(false);
          updateTemperatureUnit();
        }
        dismiss();
      } else if (R.id.lk_f_area == id) {
        if (!fahrenheitBox.isChecked()) {
          fahrenheitBox.setChecked(true);
          LockerPrefs.setImperialTempUnit(true);
          updateTemperatureUnit();
        }
        dismiss();
      }
    }
  }

  @Override
  public void onWeatherChanged(CurrentWeather weather) {
    // Keeps the field in step with the city WeatherLoader now reports, e.g. once auto-location
    // resolves. The helper leaves the field alone while results are open.
    citySearch.setTextSilently(WeatherManager.getSavedCity());
  }

  /**
   * Tells typing apart from programmatic text changes. suppressTextChange ignores them entirely,
   * lastSelectedCity swallows the one change caused by filling in a picked city, and restoreOnBack
   * turns the change from restoring originalCity into leaving search mode.
   */
  private class CitySearchHelper implements TextWatcher, View.OnKeyListener, CitySearchCallback {

    private final EditText inputField;
    private CityListAdapter resultAdapter;
    private ListView resultList;
    private CitySearchTask searchTask;
    private View otherAreaView;
    private boolean searchMode;
    private boolean hasSearched;
    private String originalCity;
    private String lastSelectedCity;
    private boolean suppressTextChange;
    private boolean restoreOnBack;

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      boolean consumed;
      // Back while searching restores the city from before the search instead of closing the
      // screen; this listener is installed only once the list exists.
      if (keyCode == KeyEvent.KEYCODE_BACK && searchMode) {
        // Set before setText so onTextChanged recognizes the restored text and does not search it.
        restoreOnBack = true;
        inputField.setText(originalCity);
        setSearchMode(false);
        consumed = true;
      } else {
        consumed = false;
      }

      return consumed;
    }

    CitySearchHelper(EditText input, final String originalCity) {
      this.inputField = input;
      this.originalCity = TextUtils.isEmpty(originalCity) ? "" : originalCity;

      inputField.addTextChangedListener(this);
    }

    public void cancelSearch() {
      if (searchTask != null) {
        searchTask.stop();
      }
    }

    /**
     * Runs on the first non-empty keystroke. The stub is inflated once; if it was already
     * replaced, the list is found by android.R.id.list.
     */
    private void showResultList() {
      if (otherAreaView == null) {
        searchTask = WeatherManager.createSearchTask(this);
        otherAreaView = findViewById(R.id.lk_other_area);
        ViewStub sv = (ViewStub) findViewById(R.id.lk_search_list_stub);
        if (sv == null) {
          // stub is already replaced by the list
          resultList = (ListView) findViewById(android.R.id.list);
        } else {
          resultList = (ListView) sv.inflate();
        }
        resultAdapter = new CityListAdapter();
        resultList.setOnItemClickListener(resultAdapter);
        resultList.setAdapter(resultAdapter);
        inputField.setOnKeyListener(this);
      }
    }

    /**
     * Acts only on a change of mode, and a change to true always follows showResultList, so the
     * views and task exist whenever they are used. Leaving search mode resets the task, so the
     * next query shows the searching row again.
     */
    private void setSearchMode(boolean searchMode) {
      if (searchMode != this.searchMode) {

        if (!hasSearched && searchMode) {
          hasSearched = true;
        }

        this.searchMode = searchMode;
        if (searchMode) {
          otherAreaView.setVisibility(View.GONE);
          resultList.setVisibility(View.VISIBLE);
        } else {
          otherAreaView.setVisibility(View.VISIBLE);
          resultList.setVisibility(View.GONE);
          searchTask.reset();
        }
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      if (!suppressTextChange) {
        if (s.length() > 0) {
          String keyword = s.toString();

          // Example: picking "Lyon" sets lastSelectedCity and then the field text. This branch
          // consumes that single change and clears the marker, so no search runs.
          if (keyword.equals(lastSelectedCity)) {
            lastSelectedCity = null;
          } else if (restoreOnBack && keyword.equals(originalCity)) {
            restoreOnBack = false;
            setSearchMode(false);
          } else {
            showResultList();
            setSearchMode(true);
            searchTask.search(s.toString());
          }
        } else {
          // Emptying the field hides the results but leaves the saved city unchanged.
          setSearchMode(false);
        }
      }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onResults(List<CityItem> cities) {
      resultAdapter.setCities(cities);
    }

    public void setTextSilently(String text) {
      if (text != null) {
        // Back from a search restores the city saved last.
        originalCity = text;
        if (!searchMode) {
          // The flag makes onTextChanged ignore this setText, so no search starts.
          this.suppressTextChange = true;
          cityInput.setText(text);
          this.suppressTextChange = false;
        }
      }
    }

    /**
     * Rows are read straight from cities. getItem and getItemId return placeholders, so clicks
     * look rows up by position.
     */
    private class CityListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

      private List<CityItem> cities = new ArrayList<CityItem>();

      public void setCities(List<CityItem> cities) {
        this.cities = cities;
        notifyDataSetChanged();
      }

      @Override
      public int getCount() {
        return cities.size();
      }

      @Override
      public Object getItem(int position) {
        return null;
      }

      @Override
      public long getItemId(int position) {
        return 0;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        TextView text1;
        if (convertView == null) {
          convertView =
              LayoutInflater.from(WeatherSettingActivity.this).inflate(
                  R.layout.lk_city_search_item, parent, false);
          text1 = (TextView) convertView.findViewById(android.R.id.text1);
          // The TextView is cached as the row's tag, so recycled rows skip findViewById.
          convertView.setTag(text1);
        } else {
          text1 = (TextView) convertView.getTag();
        }
        text1.setText(cities.get(position).label);
        return convertView;
      }

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CityItem city = cities.get(position);
        // Status rows (searching, no network, no results) ignore clicks.
        if (city.type == CityItem.TYPE_NORMAL) {
          applyCity(city);
          setSearchMode(false);
          // Set before setText so the resulting onTextChanged is treated as this selection rather
          // than a query. originalCity makes a later Back restore this city.
          lastSelectedCity = city.cityName;
          originalCity = city.cityName;
          inputField.setText(city.cityName);

          // hide soft keyboard
          InputMethodManager imm =
              (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        }
      }
    }
  }
}
