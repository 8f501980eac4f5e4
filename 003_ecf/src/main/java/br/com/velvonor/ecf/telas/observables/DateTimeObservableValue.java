/*
 * Exposes an SWT DateTime widget to data binding as a String, formatted with the no-argument
 * SimpleDateFormat (default pattern and locale). Setting parses that string and pushes the year,
 * month and day into the widget. Getting builds a Calendar from the widget's day, month and year
 * and formats it. A Selection listener is attached when the first observer registers and removed
 * when the last one leaves. Each selection fires a diff built from Calendar snapshots and stores
 * the new snapshot.
 */
package br.com.velvonor.ecf.telas.observables;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.AbstractObservableValue;
import org.eclipse.jface.databinding.swt.ISWTObservableValue;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

/**
 * ObservableValue para componente {@link DateTime}
 */
public class DateTimeObservableValue extends AbstractObservableValue implements ISWTObservableValue {
    private DateTime dateTime;
    private Listener listener;
    /** valor anterior para implementação do @{@link #fireValueChange(org.eclipse.core.databinding.observable.value.ValueDiff)} */
    private Calendar oldValue;

    public DateTimeObservableValue(DateTime dateTime) {
        super(Realm.getDefault());
        this.dateTime = dateTime;
    }

    @Override
    protected void doSetValue(Object value) {
        // Uses the same no-argument format as doGetValue, so a string produced by getValue can be
        // parsed back here. A null value becomes the text "null", which fails to parse and is
        // rethrown unchecked.
        DateFormat format = new SimpleDateFormat();
        try {
            Date date = format.parse(Objects.toString(value));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Day, month and year are set together, so the day is checked against the new month.
            dateTime.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    protected Object doGetValue() {
        DateFormat format = new SimpleDateFormat();
        // The time of day in the string is the moment of the call, because getCalendar overwrites
        // only the date fields.
        return format.format(getCalendar().getTime());
    }

    private Calendar getCalendar(){
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance starts at the current time, and only day, month and year are
        // replaced. Both Calendar and DateTime count months from zero, so the widget month is
        // copied as is.
        calendar.set(Calendar.DAY_OF_MONTH, dateTime.getDay());
        calendar.set(Calendar.MONTH, dateTime.getMonth());
        calendar.set(Calendar.YEAR, dateTime.getYear());
        return calendar;
    }

    @Override
    protected void firstListenerAdded() {
        listener = new ModifyListener();
        dateTime.addListener(SWT.Selection, this.listener);
        super.firstListenerAdded();
    }

    @Override
    protected void lastListenerRemoved() {
        dateTime.removeListener(SWT.Selection, this.listener);
        super.lastListenerRemoved();
    }

    public Widget getWidget() {
        return this.dateTime;
    }

    public Object getValueType() {
        // Matches doGetValue, which returns a formatted String, not a Date.
        return String.class;
    }

    /**
     * Listener para o evento de {@link org.eclipse.swt.SWT#Selection} do componente
     */
    private class ModifyListener implements Listener {
        public void handleEvent(Event e) {
            // oldValue is null until the first selection, so the first diff starts from null.
            Calendar newValue = getCalendar();
            fireValueChange(Diffs.createValueDiff(oldValue, newValue));
            oldValue = newValue;
        }
    }
}
