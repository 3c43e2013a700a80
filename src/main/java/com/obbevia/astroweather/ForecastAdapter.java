/*
 * A RecyclerView adapter for hourly forecast rows, where each row is a list of strings read by
 * index: 0 is the hour offset from now, 5 humidity, 6 temperature, 8 wind speed, 9 wind direction,
 * and 1 and 7 feed the icon choice. The constructor scans all rows once to find the temperature
 * range and the positions where the date changes. onBindViewHolder uses both results: it shows a
 * date and separator at those positions and places each row's floating layout vertically by
 * temperature. One SunsetManager is shared by all rows and is reset to each row's date before it
 * is read.
 */
package com.obbevia.astroweather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ForecastAdapter extends RecyclerView.Adapter<ForecastAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<ArrayList<String>> forecast;
    private Context context;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat hourFormat;
    /**
     * Filled once in the constructor; it is not recomputed if the forecast list changes later.
     */
    private ArrayList<Integer> dateChanges;
    private LatLng latLng;
    private SunsetManager sunsetManager;


    private UIManager uiManager;
    /**
     * The starting values are overwritten by the scan. With temperatures 10 and 20, tempMax goes
     * from -50 to 20 and tempMin from 50 to 10. With an empty list they keep their starting
     * values.
     */
    private int tempMax = -50, tempMin = 50;
    // Stores the data and finds the temperature range and the rows where the date changes
    public ForecastAdapter(Context context, ArrayList<ArrayList<String>> forecast, UIManager uiManager) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.forecast = forecast;
        this.uiManager = uiManager;
        dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        hourFormat = new SimpleDateFormat("H:mm");
        dateChanges = new ArrayList<>();
        latLng = uiManager.getLatLng();
        sunsetManager = new SunsetManager(context, latLng);



        Date currentDate = new Date();

        for (int i=0;i<forecast.size();i++) {
            // Index 6 holds the temperature as an integer string; a non-integer value throws here
            // and stops construction.
            int temp2m = Integer.parseInt(forecast.get(i).get(6));
            if (tempMin > temp2m) tempMin = temp2m;
            if (tempMax < temp2m) tempMax = temp2m;
            Date date = new Date();
            // Minutes are set to zero so every row time falls on the hour, the same way as in
            // onBindViewHolder.
            date.setMinutes(0);
            Date d = addHoursToJavaUtilDate(date, Integer.parseInt(forecast.get(i).get(0)));
            // Only the day of the month is compared, against the last change, which starts as now.
            // Example: at 22:xx, offsets 0, 1 and 2 give 22:00, 23:00 and 00:00, so position 2 is
            // recorded.
            if (d.getDate() != currentDate.getDate()) {
                dateChanges.add(i);
                // Moving the reference to this row means only the first row of each new day is
                // recorded.
                currentDate = d;
            }
        }

    }

    // Inflate the layout when viewholder created
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.forecast_list_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    // Bind data
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        /* 2m temperature (°C) */
        holder.txtTemp2m.setText(forecast.get(position).get(6) + "°");

        Date date = new Date();
        date.setMinutes(0);
        // The row time is rebuilt from the current time plus the offset, in the same way the
        // constructor computed the date changes.
        Date d = addHoursToJavaUtilDate(date, Integer.parseInt(forecast.get(position).get(0)));
        holder.txtTimepoint.setText(hourFormat.format(d));
        // Holders are recycled, so the date text and separator are cleared before a row that has no
        // date change.
        holder.txtDate.setText("");
        holder.vDateSeparator.setVisibility(View.INVISIBLE);
        if (dateChanges.contains(position)) {
            holder.txtDate.setText(dateFormat.format(d));
            holder.vDateSeparator.setVisibility(View.VISIBLE);
        }

        // This uses the holder's adapter position, and for the first row it replaces any date text
        // with "Today".
        if (holder.getAdapterPosition() == 0) holder.txtDate.setText("Today");
        holder.txtWindSpeed.setText(uiManager.getWindSpeed(Long.parseLong(forecast.get(position).get(8))));
        uiManager.setWindDirection(uiManager.getWindDirection(forecast.get(position).get(9)), holder.ivWindDirection );


        // The shared manager is moved to this row's date, so the sunrise, sunset and day/night
        // check below belong to that date.
        sunsetManager.setDate(d);
        holder.txtSunrise.setText(hourFormat.format(sunsetManager.getSunrise()));
        holder.txtSunset.setText(hourFormat.format(sunsetManager.getSunset()));
        // The icon depends on values 1 and 7 and on whether the row time falls between that day's
        // sunrise and sunset, compared as H:mm strings.
        holder.ivForecastIcon.setImageResource(
                uiManager.getForecastIcon(
                        Long.parseLong(forecast.get(position).get(1)),
                        forecast.get(position).get(7),
                        uiManager.isDayTime(
                                hourFormat.format(sunsetManager.getSunrise()),
                                hourFormat.format(sunsetManager.getSunset()),
                                d)));
        holder.txtHumidity.setText(uiManager.getHumidity(Long.parseLong(forecast.get(position).get(5))));

        // Maps the maximum temperature to 0 (top) and the minimum to 1 (bottom). With min 10 and
        // max 20, a temperature of 15 gives (15-20)/(10-20) = 0.5. When min equals max this
        // divides 0 by 0, and the next line replaces that result.
        float verticalBias = (Float.parseFloat(forecast.get(position).get(6))-tempMax) / ((float)tempMin-tempMax);
        // With a single temperature there is no range, and every row sits at the centre.
        if (tempMin == tempMax) verticalBias = 0.5f;
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)holder.floatingLayout.getLayoutParams();
        params.verticalBias = verticalBias;//set the verticalBias , 0.5 is center
        holder.floatingLayout.setLayoutParams(params);
    }

    /**
     * Calendar carries the hours over to the next day, so 23:00 plus 2 hours gives 01:00 on the
     * following date.
     */
    public Date addHoursToJavaUtilDate(Date date, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar.getTime();
    }

    // return total item from List
    @Override
    public int getItemCount() {
        return forecast.size();
    }


    //holder class to hold reference
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView   txtDate, txtTimepoint, txtTemp2m, txtHumidity, txtSunrise, txtSunset, txtWindSpeed;
        ImageView ivForecastIcon, ivWindDirection;
        ConstraintLayout floatingLayout;

        View vDateSeparator;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtHumidity = itemView.findViewById(R.id.txtHumidity);
            txtTemp2m = itemView.findViewById(R.id.txtTemp2m);
            txtSunrise = itemView.findViewById(R.id.txtSunrise);
            txtSunset = itemView.findViewById(R.id.txtSunset);
            txtTimepoint = itemView.findViewById(R.id.txtTimepoint);
            txtWindSpeed = itemView.findViewById(R.id.txtWindSpeed);
            ivForecastIcon = itemView.findViewById(R.id.ivForecastIcon);
            ivWindDirection = itemView.findViewById(R.id.ivWindDirectionForecast);
            vDateSeparator = itemView.findViewById(R.id.vDateSeparator);
            floatingLayout = itemView.findViewById(R.id.floatingLayout);



        }
    }

}
