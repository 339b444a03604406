/*
 * Extends table content with a check step, its checked state and the content's date interval.
 */
package so.aref.ht;

import so.aref.DateInterval;
import so.aref.TableContent;

public interface HTTableContent extends TableContent {

    public void check();

    public boolean isChecked();

    public DateInterval getDateInterval();
}
