/*
 * Shows forecast entries as items of item_forecast. It also supplies the ViewHolder and the icon
 * lookup that the daily adapter, FragmentForecast and NotificationService reuse. The adapter shows
 * at most the first 8 entries of the list it holds, each bound by bindEntry. bindEntry formats the
 * entry's epoch seconds as a local time, picks its icon drawable and formats the temperature.
 */
package com.talrirex.smartweather;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The next 24 hours: the first 8 three-hour entries of the forecast list. */
public class RecyclerView_24hour_Adapter extends RecyclerView.Adapter<RecyclerView_24hour_Adapter.ViewHolder> {

    private final JSONArray forecastList;

    public RecyclerView_24hour_Adapter(JSONArray forecastList) {
        this.forecastList = forecastList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            holder.bindEntry(forecastList.getJSONObject(position), "HH:mm", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // 40 entries give 8 items, and 5 entries give 5. Eight three-hour entries span 24 hours.
        return Math.min(8, forecastList.length());
    }

    /** The drawable d01..n50 for the icon code 01d..50n; 0 for an unknown code. */
    static int iconResource(Context context, String icon) {
        // Moves the day or night letter to the front, so "10n" becomes "n10". getIdentifier
        // returns 0 when no drawable has that name. A code shorter than three characters makes
        // charAt(2) throw.
        return context.getResources().getIdentifier(icon.charAt(2) + icon.substring(0, 2), "drawable", context.getPackageName());
    }

    /** One item of layout item_forecast. */
    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView titleText, mainText, tempText;
        final ImageView iconView;

        ViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.txt_item_title);
            iconView = itemView.findViewById(R.id.img_item_icon);
            mainText = itemView.findViewById(R.id.txt_item_main);
            tempText = itemView.findViewById(R.id.txt_item_temp);
        }

        /**
         * Inflates with attachToRoot false, so the caller adds the view: RecyclerView does this
         * itself, and FragmentForecast calls addView.
         */
        static ViewHolder create(ViewGroup parent) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forecast, parent, false));
        }

        void bind(String title, String icon, String main, String temp) {
            titleText.setText(title);
            iconView.setImageResource(iconResource(itemView.getContext(), icon));
            mainText.setText(main);
            tempText.setText(temp);
        }

        /** One three-hour entry: local time, icon, temperature and, when asked, description. */
        void bindEntry(JSONObject entry, String timePattern, boolean withDescription) throws JSONException {
            // Needs dt, main.temp, weather[0].icon and, only when asked, weather[0].description. A
            // missing one throws before bind runs, so the views keep their old texts.
            JSONObject weather = entry.getJSONArray("weather").getJSONObject(0);
            // dt is in seconds and Date wants milliseconds. The pattern formats in the device's
            // default time zone; for example, dt 3600 under "HH:mm" in UTC gives 01:00, and a
            // temperature of 21.46 gives 21.5°.
            bind(new SimpleDateFormat(timePattern, Locale.US).format(new Date(entry.getLong("dt") * 1000)),
                    weather.getString("icon"),
                    withDescription ? weather.getString("description") : "",
                    String.format(Locale.US, "%.1f°", entry.getJSONObject("main").getDouble("temp")));
        }
    }
}
