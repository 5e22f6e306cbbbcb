/*
 * Row for choosing a place: it shows a place name and address and, when tapped, reports the stored
 * id, name and address to the ChoosePlaceListener given in initProperties. The layout is built and
 * the click handler is set during construction; initProperties fills the values later.
 */
package org.cyririo.paradmadadkari.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.cyririo.paradmadadkari.Interfaces.ChoosePlaceListener;
import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.R;

public class CustomInfo11 extends LinearLayout {
    int PlaceId = 0;
    String PlaceName = "";
    String PlaceAddress = "";
    ChoosePlaceListener mListener;
    LinearLayout MainLayout;
    TextView TxtPlaceName;
    TextView TxtPlaceAddress;

    public CustomInfo11(Context context) {
        super(context);
        initialize();
    }

    public CustomInfo11(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        View view = Master.Inflater.inflate(R.layout.custom_info_11, this, true);
        MainLayout = (LinearLayout) view.findViewById(R.id.layout_custom_info_11_main);
        TxtPlaceName = (TextView) view.findViewById(R.id.txt_custom_info_11_placeName);
        TxtPlaceAddress = (TextView) view.findViewById(R.id.txt_custom_info_11_placeAddress);
        Lib.persianize(MainLayout);
        TxtPlaceName.setText(PlaceName);
        TxtPlaceAddress.setText(PlaceAddress);
        // Inflating with attachToRoot true returns this view, so the whole row receives the click.
        // The listener is read at click time, so initProperties has to run before the row can be
        // clicked.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onPlaceChoosed(PlaceId, PlaceName, PlaceAddress);
            }
        });
    }

    public void initProperties(int placeId, String placeName, String placeAddress, ChoosePlaceListener listener) {
        PlaceId = placeId;
        PlaceName = placeName;
        // The null checks cover calls made before the text views exist; the fields are set either
        // way, so a click still reports the new values.
        if (TxtPlaceName != null)
            TxtPlaceName.setText(placeName);
        PlaceAddress = placeAddress;
        if (TxtPlaceAddress != null)
            TxtPlaceAddress.setText(placeAddress);
        mListener = listener;
    }
}
