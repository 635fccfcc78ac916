// Stand-in for everything.me OverScrollDecoratorHelper: the bounce effect is left out.
package me.everything.android.ui.overscroll;

import android.widget.ScrollView;
import androidx.recyclerview.widget.RecyclerView;

public class OverScrollDecoratorHelper {
    public static final int ORIENTATION_VERTICAL = 0;

    public static void setUpOverScroll(ScrollView view) {}

    public static void setUpOverScroll(RecyclerView view, int orientation) {}
}
