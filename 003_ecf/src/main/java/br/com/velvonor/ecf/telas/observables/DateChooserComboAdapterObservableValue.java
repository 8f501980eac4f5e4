/*
 * Adapts a DateChooserComboAdapter widget to Eclipse data binding as an observable Date. Reads and
 * writes go straight to the adapter. Change notification is set up lazily: the Selection and
 * FocusOut listeners are attached only when the first observer registers, and they are detached
 * when the last one leaves. On each event the current value is read and a diff is fired from the
 * last value seen, which is then stored.
 */
package br.com.velvonor.ecf.telas.observables;

import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Date;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.AbstractObservableValue;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

/**
 * ObservableValue para combo que possui o DataChooser como drop down
 */
public class DateChooserComboAdapterObservableValue extends AbstractObservableValue<Date> {
    private DateChooserComboAdapter dateChooserComboAdapter;
    private Listener listener;
    /** valor anterior para implementação do @{@link #fireValueChange(org.eclipse.core.databinding.observable.value.ValueDiff)} */
    private Date oldValue;

    public DateChooserComboAdapterObservableValue(DateChooserComboAdapter dateChooserComboAdapter) {
        // Uses the default realm, so construction must happen where one has been set, usually the
        // UI thread.
        super(Realm.getDefault());
        this.dateChooserComboAdapter = dateChooserComboAdapter;
    }

    @Override
    protected void doSetValue(Date value) {
        dateChooserComboAdapter.setValue(value);
    }

    @Override
    protected Date doGetValue() {
        return this.dateChooserComboAdapter.getValue();
    }

    @Override
    protected void firstListenerAdded() {
        // A new listener is created for each first observer; the same instance is held so
        // lastListenerRemoved can detach it.
        listener = new ModifyListener();
        dateChooserComboAdapter.addListener(SWT.Selection, this.listener);
        dateChooserComboAdapter.addListener(SWT.FocusOut, this.listener);
        super.firstListenerAdded();
    }

    @Override
    protected void lastListenerRemoved() {
        dateChooserComboAdapter.removeListener(SWT.Selection, this.listener);
        dateChooserComboAdapter.removeListener(SWT.FocusOut, this.listener);
        super.lastListenerRemoved();
    }

    public Widget getWidget() {
        return this.dateChooserComboAdapter;
    }

    public Object getValueType() {
        return Date.class;
    }

    /**
     * Listener para o evento de {@link org.eclipse.swt.SWT#Selection} e de {@link org.eclipse.swt.SWT#FocusOut} do componente
     */
    private class ModifyListener implements Listener {
        public void handleEvent(Event e) {
            Date newValue = dateChooserComboAdapter.getValue();
            // oldValue starts as null, so the first event reports a change from null. A diff is
            // fired on every Selection or FocusOut, even when the date did not change. oldValue is
            // updated only here, not in doSetValue.
            fireValueChange(Diffs.createValueDiff(oldValue, newValue));
            oldValue = newValue;
        }
    }
}
