/*
 * Binds each day object of its list into the shared item layout. The "day" value is the title,
 * "id" is the icon code, "main" is the text, and max and min are rounded to whole degrees. Every
 * position becomes an item, with no cap like the 24-hour list's 8.
 */
package com.talrirex.smartweather;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/** The daily forecast: one item for each day that MainActivity.buildDailyForecast makes. */
public class RecyclerView_Daily_Adapter extends RecyclerView.Adapter<RecyclerView_24hour_Adapter.ViewHolder> {

    private final JSONArray dailyForecast;

    public RecyclerView_Daily_Adapter(JSONArray dailyForecast) {
        this.dailyForecast = dailyForecast;
    }

    @Override
    public RecyclerView_24hour_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RecyclerView_24hour_Adapter.ViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView_24hour_Adapter.ViewHolder holder, int position) {
        try {
            JSONObject day = dailyForecast.getJSONObject(position);
            // String.format rounds half up; for example, max 21.5 and min 12.4 give "22° / 12°".
            holder.bind(day.getString("day"), day.getString("id"), day.getString("main"),
                    String.format(Locale.US, "%.0f° / %.0f°", day.getDouble("max"), day.getDouble("min")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return dailyForecast.length();
    }
}
