/*
 * Feeds a list view with one row per daily forecast, taken from the list passed in at
 * construction. getView inflates the row layout only when no recycled view is offered. It caches
 * the row's five child views in a ViewHolder kept as the row's tag, then fills the icon, the
 * temperature range and two labels from the day at that position.
 */
package com.syvabex.lockscreen.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvabex.lockscreen.ui.CustomFontTextView;
import com.locker.lockscreen.security.R;

import java.util.List;

public class DayForecastAdapter extends BaseAdapter{

    private final LayoutInflater inflater;
	/**
	 * The caller's list itself is held, not a copy, so getCount, getItem and getView always
	 * reflect its current contents.
	 */
	private final List<WeatherManager.DailyForecast> days;
	private final Context context;
	
	public DayForecastAdapter(List<WeatherManager.DailyForecast> listDays, Context context){
		this.days = listDays;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public Object getItem(int position) {
		return getDay(position);
	}
	
	public WeatherManager.DailyForecast getDay(int position){
		return days.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no row is available for reuse, so the layout is inflated and
		// its children looked up once; recycled rows reuse the holder from their tag.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.lk_weather_more_item, parent, false);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.lk_weather_more_current_img);
			viewHolder.maxTemp = (CustomFontTextView)convertView.findViewById(R.id.lk_weather_more_current_maxtemp);
			viewHolder.minTemp = (CustomFontTextView)convertView.findViewById(R.id.lk_weather_more_current_mintemp);
			viewHolder.weekday = (CustomFontTextView)convertView.findViewById(R.id.lk_weather_more_current_weekday);
			viewHolder.date = (CustomFontTextView)convertView.findViewById(R.id.lk_weather_more_current_date);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		WeatherManager.DailyForecast day = days.get(position);
		viewHolder.icon.setImageResource(day.icon);
		// Integer.MAX_VALUE in high marks a day with no temperature data; such rows show only the
		// icon.
		if (day.high < Integer.MAX_VALUE) {
			// The trailing "°-" joins the two fields into a range; for example, high 75 and low 58
			// show as "75°-" and "58°".
			viewHolder.maxTemp.setText(String.valueOf(day.high) + "°-");
			viewHolder.minTemp.setVisibility(View.VISIBLE);
			viewHolder.minTemp.setText(String.valueOf(day.low) + "°");
			viewHolder.weekday.setText(day.dateLabel);
			viewHolder.date.setText(context.getResources().getString(day.weekday));
		} else {
			// Recycled rows still carry the previous day's text, so each field is cleared
			// explicitly; the icon was already set above.
			viewHolder.maxTemp.setText("");
			viewHolder.minTemp.setText("");
			viewHolder.weekday.setText("");
			viewHolder.date.setText("");
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView icon;
		CustomFontTextView weekday;
		CustomFontTextView date;
		CustomFontTextView maxTemp;
		CustomFontTextView minTemp;
	}
}
