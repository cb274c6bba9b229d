/*
 * A LinearLayout subclass with a protected cellType field; setCellType has an empty body.
 */
package com.evrovan.valdatra.app.search.main;

import android.content.Context;
import android.widget.LinearLayout;

public class GeneralResultCell extends LinearLayout{

    protected int cellType;
    public GeneralResultCell(Context context) {
        super(context);
        
    }

    public void setCellType() {
        
    }
}
