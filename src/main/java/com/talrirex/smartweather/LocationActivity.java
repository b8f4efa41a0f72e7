/*
 * Lets the user pick a radio button as the saved "state" and, for states 2 to 5, type a latitude
 * and longitude; everything is kept in the "appdata" preferences. The button order gives the state
 * number: child index plus one. Checking a button, including the initial check in onCreate,
 * refills both fields from that state's saved point. save writes the coordinates and the state
 * together and reopens MainActivity. On unparsable input it writes nothing and stays on this
 * screen.
 */
package com.talrirex.smartweather;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

/** Sets the "state" that MainActivity loads and, but for state 1 (GPS), its point. */
public class LocationActivity extends AppCompatActivity {

    // Indexed by state; state 1, the GPS fix, has no saved point.
    static final String[] LAT_KEYS = {null, null, "home_lat", "interest1_lat", "interest2_lat", "interest3_lat"};
    /**
     * Both key arrays must stay in step with the radio order, since the same state index picks
     * from each.
     */
    static final String[] LON_KEYS = {null, null, "home_lon", "cinterest1_lon", "cinterest2_lon", "cinterest3_lon"};

    SharedPreferences appPrefs;
    RadioGroup stateGroup;
    EditText latEdit, lonEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        appPrefs = getSharedPreferences("appdata", MODE_PRIVATE);
        stateGroup = findViewById(R.id.rg_state);
        latEdit = findViewById(R.id.edt_lat);
        lonEdit = findViewById(R.id.edt_lon);
        // The listener is attached before the initial check that follows, so that check also fills
        // the fields. With no saved state, state 1 and the first button are chosen.
        stateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showSavedPoint();
            }
        });
        ((RadioButton) stateGroup.getChildAt(appPrefs.getInt("state", 1) - 1)).setChecked(true);
    }

    private int selectedState() {
        // getCheckedRadioButtonId gives a view id, and the child index turns it into the state.
        // For example, the second button is index 1, which is state 2, read from home_lat and
        // home_lon.
        return stateGroup.indexOfChild(findViewById(stateGroup.getCheckedRadioButtonId())) + 1;
    }

    private void showSavedPoint() {
        int state = selectedState();
        // State 1, or a state with no saved value, shows an empty field instead of the getFloat
        // default.
        latEdit.setText(state > 1 && appPrefs.contains(LAT_KEYS[state]) ? String.valueOf(appPrefs.getFloat(LAT_KEYS[state], 0)) : "");
        lonEdit.setText(state > 1 && appPrefs.contains(LON_KEYS[state]) ? String.valueOf(appPrefs.getFloat(LON_KEYS[state], 0)) : "");
    }

    public void save(View view) {
        int state = selectedState();
        SharedPreferences.Editor editor = appPrefs.edit();
        if (state > 1) {
            // Both values are parsed before anything is applied. An empty or bad longitude
            // therefore drops the already-put latitude as well, because the editor is never
            // applied.
            try {
                editor.putFloat(LAT_KEYS[state], Float.parseFloat(latEdit.getText().toString()));
                editor.putFloat(LON_KEYS[state], Float.parseFloat(lonEdit.getText().toString()));
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Please enter a latitude and a longitude", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The state is saved even for state 1, where no point is written.
        editor.putInt("state", state);
        editor.apply();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
