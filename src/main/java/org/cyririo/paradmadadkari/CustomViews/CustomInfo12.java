/*
 * Row that shows one order line: the product name, the value from getEhdakonandeh and the product
 * price in rials, plus delete and edit areas. The text views and the two areas are public, so the
 * owning screen can reach them directly. initProperties keeps the order and fills the texts.
 */
package org.cyririo.paradmadadkari.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.cyririo.paradmadadkari.Lib.Lib;
import org.cyririo.paradmadadkari.Master;
import org.cyririo.paradmadadkari.Models.ModelPOrderStep2;
import org.cyririo.paradmadadkari.R;

public class CustomInfo12 extends LinearLayout {
    LinearLayout MainLayout;
    public TextView TxtProductName;
    public TextView TxtEhdakonandeh;
    public TextView TxtProductPrice;
    public RelativeLayout DeleteLayout;
    public RelativeLayout EditLayout;
    /**
     * Holds the last order passed to initProperties.
     */
    ModelPOrderStep2 Order;

    public CustomInfo12(Context context) {
        super(context);
        initialize();
    }

    public CustomInfo12(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        View view = Master.Inflater.inflate(R.layout.custom_info_12, this, true);
        MainLayout = (LinearLayout) view.findViewById(R.id.layout_customInfo12_main);
        TxtProductName = (TextView) view.findViewById(R.id.txt_customInfo12_productName);
        TxtEhdakonandeh = (TextView) view.findViewById(R.id.txt_customInfo12_ehdakonandeh);
        TxtProductPrice = (TextView) view.findViewById(R.id.txt_customInfo12_productPrice);
        DeleteLayout = (RelativeLayout) view.findViewById(R.id.layout_customInfo12_delete);
        EditLayout = (RelativeLayout) view.findViewById(R.id.layout_customInfo12_edit);
        Lib.persianize(MainLayout);
    }

    /**
     * Product name and price are read through order.getProduct(). The price is turned into a
     * string, passed to Lib.separateAmount, converted to Persian digits and followed by the rial
     * word.
     */
    public void initProperties(ModelPOrderStep2 order) {
        Order = order;
        TxtProductName.setText(Lib.persianNumber(order.getProduct().getProductName()));
        TxtEhdakonandeh.setText(Lib.persianNumber(Order.getEhdakonandeh()));
        TxtProductPrice.setText(Lib.persianNumber(Lib.separateAmount(String.valueOf(Order.getProduct().getProductPrice()))) + " ریال");
    }
}
