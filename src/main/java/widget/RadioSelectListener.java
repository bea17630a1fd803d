/*
 * Each row is a String array, and position is the tapped row's index in rows.
 */
package widget;

import java.util.List;

/** Told which row of an option list was tapped, with all the rows. */
public interface RadioSelectListener {
    void onItemSelected(int position, List<String[]> rows);
}
