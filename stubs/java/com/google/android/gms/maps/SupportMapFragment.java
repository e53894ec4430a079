// Stand-in for Google Maps' SupportMapFragment: the play-services maps library only forwards to
// the Google Play services app, which no machine here has, and draws no map without it. Here the
// "map" is a list with one button per marker, labelled with its title; tapping one chooses that
// marker (GoogleMap.OnInfoWindowClickListener).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LinearLayout markerList;

    public SupportMapFragment() {
        map.onMarkersChanged = new Runnable() {
            @Override
            public void run() {
                showMarkers();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        markerList = new LinearLayout(inflater.getContext());
        markerList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(markerList);
        showMarkers();
        for (OnMapReadyCallback callback : pending) {
            post(callback);
        }
        pending.clear();
        return scroll;
    }

    @Override
    public void onDestroyView() {
        markerList = null;
        super.onDestroyView();
    }

    /** The map is handed over on the main thread once this fragment has its view. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (markerList != null) {
            post(callback);
        } else {
            pending.add(callback);
        }
    }

    private void post(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    private void showMarkers() {
        if (markerList == null) {
            return;
        }
        markerList.removeAllViews();
        for (final Marker marker : map.markers) {
            Button button = new Button(markerList.getContext());
            String title = marker.getTitle();
            button.setText(title != null ? title : String.valueOf(marker.getPosition()));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.choose(marker);
                }
            });
            markerList.addView(button);
        }
    }
}
