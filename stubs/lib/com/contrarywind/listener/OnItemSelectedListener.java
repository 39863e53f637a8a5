// Stand-in for the contrarywind WheelView library (not served): told the item a wheel stopped at.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
