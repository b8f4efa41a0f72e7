package com.talrirex.smartweather;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;

/** Every entry of the forecast list that MainActivity.loadForecast sets. */
public class FragmentForecast extends AppCompatActivity {

    public static JSONArray forecastList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forecast);
        LinearLayout list = findViewById(R.id.forecast_list);
        // The list is null until MainActivity's first forecast load succeeds.
        for (int i = 0; forecastList != null && i < forecastList.length(); i++) {
            RecyclerView_24hour_Adapter.ViewHolder holder = RecyclerView_24hour_Adapter.ViewHolder.create(list);
            try {
                holder.bindEntry(forecastList.getJSONObject(i), "EEE HH:mm", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list.addView(holder.itemView);
        }
    }

    // MainActivity finished itself on the way here, so back opens it again.
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
    }
}
