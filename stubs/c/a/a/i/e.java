// Stand-in for a picker library kept under hidden names (c.a.a.i), which no registry serves: gets the
// positions picked in the options picker c.a.a.g.a_2 (one level is used: the later two are 0).
package c.a.a.i;

import android.view.View;

public interface e {
    void a(int options1, int options2, int options3, View v);
}
