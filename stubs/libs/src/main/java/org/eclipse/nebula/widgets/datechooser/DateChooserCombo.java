/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.datechooser.DateChooserCombo (no registry serves
 * Nebula): a date text (edit mask of the formatter, dd/MM/yyyy unless set) with a button that pops
 * up a calendar. Picking a day sets the value and fires SWT.Selection; the text's focus and key
 * events are passed on as the combo's own.
 */
package org.eclipse.nebula.widgets.datechooser;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.nebula.widgets.formattedtext.FormattedText;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;

public class DateChooserCombo extends Composite {

	protected Text text;
	private final FormattedText campo;
	private final Button botao;
	private DateChooserTheme theme = DateChooserTheme.CLASSIC;
	private Shell calendario;
	private Date valor;

	public DateChooserCombo(Composite parent, int style) {
		super(parent, style & SWT.BORDER);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);

		campo = new FormattedText(this, SWT.SINGLE);
		campo.setFormatter(new DateFormatter("dd/MM/yyyy"));
		text = campo.getControl();
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		botao = new Button(this, SWT.ARROW | SWT.DOWN);
		botao.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));
		botao.addListener(SWT.Selection, e -> abrirCalendario());

		Listener repasse = e -> {
			Event evento = new Event();
			evento.character = e.character;
			evento.keyCode = e.keyCode;
			evento.stateMask = e.stateMask;
			evento.doit = e.doit;
			notifyListeners(e.type, evento);
			e.doit = evento.doit;
		};
		text.addListener(SWT.FocusIn, repasse);
		text.addListener(SWT.FocusOut, repasse);
		text.addListener(SWT.KeyDown, repasse);
		text.addListener(SWT.KeyUp, repasse);
		text.addListener(SWT.DefaultSelection, e -> notifyListeners(SWT.Selection, new Event()));
		text.addListener(SWT.Modify, e -> notifyListeners(SWT.Modify, new Event()));
	}

	public Text getControl() {
		return text;
	}

	public void setFormatter(DateFormatter formatter) {
		Date atual = getValue();
		campo.setFormatter(formatter);
		campo.setValue(atual);
	}

	/**
	 * The theme is only stored and handed back, and the popup is always the platform's
	 * SWT.CALENDAR DateTime, unlike Nebula, whose combo styles its popup calendar with the theme.
	 */
	public void setTheme(DateChooserTheme theme) {
		this.theme = theme;
	}

	public DateChooserTheme getTheme() {
		return theme;
	}

	/**
	 * The date in the text, or null while it is empty or not a valid date. While the text still
	 * shows the day last set, that Date is given back whole (with its time).
	 */
	public Date getValue() {
		Date digitada = (Date) campo.getValue();
		if (digitada != null && valor != null && mesmoDia(digitada, valor)) {
			return valor;
		}
		return digitada;
	}

	public void setValue(Date value) {
		valor = value;
		campo.setValue(value);
	}

	private static boolean mesmoDia(Date primeira, Date segunda) {
		Calendar a = Calendar.getInstance();
		a.setTime(primeira);
		Calendar b = Calendar.getInstance();
		b.setTime(segunda);
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	public String getText() {
		return text.getText();
	}

	public void selectAll() {
		text.selectAll();
	}

	public void setEditable(boolean editable) {
		text.setEditable(editable);
		botao.setEnabled(editable && getEnabled());
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		text.setEnabled(enabled);
		botao.setEnabled(enabled && text.getEditable());
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		text.setFont(font);
	}

	@Override
	public void setToolTipText(String string) {
		super.setToolTipText(string);
		text.setToolTipText(string);
	}

	@Override
	public boolean setFocus() {
		return text.setFocus();
	}

	@Override
	public boolean forceFocus() {
		return text.forceFocus();
	}

	public void addSelectionListener(SelectionListener listener) {
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}

	/** A change of the text, typed or set, reaches the listener with the combo as the event's widget. */
	public void addModifyListener(ModifyListener listener) {
		addListener(SWT.Modify, new TypedListener(listener));
	}

	public void removeModifyListener(ModifyListener listener) {
		removeListener(SWT.Modify, listener);
	}

	private void abrirCalendario() {
		if (calendario != null && !calendario.isDisposed()) {
			calendario.dispose();
			return;
		}
		calendario = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		calendario.setLayout(new FillLayout());
		DateTime dia = new DateTime(calendario, SWT.CALENDAR);
		Calendar atual = Calendar.getInstance();
		if (getValue() != null) {
			atual.setTime(getValue());
		}
		dia.setDate(atual.get(Calendar.YEAR), atual.get(Calendar.MONTH), atual.get(Calendar.DAY_OF_MONTH));
		dia.addListener(SWT.Selection, e -> escolher(dia, false));
		dia.addListener(SWT.DefaultSelection, e -> escolher(dia, true));
		dia.addListener(SWT.MouseDoubleClick, e -> escolher(dia, true));
		dia.addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_ESCAPE) {
				calendario.dispose();
			}
		});
		calendario.addListener(SWT.Deactivate, e -> calendario.getDisplay().asyncExec(() -> {
			if (calendario != null && !calendario.isDisposed()) {
				calendario.dispose();
			}
		}));
		calendario.addListener(SWT.Dispose, e -> getDisplay().asyncExec(() -> {
			if (!isDisposed() && !contemFoco()) {
				notifyListeners(SWT.FocusOut, new Event());
			}
		}));
		calendario.pack();
		Point ponto = toDisplay(0, getSize().y);
		calendario.setLocation(ponto);
		calendario.open();
		dia.setFocus();
	}

	/** True while the focus is in the text, the button or the open calendar. */
	boolean contemFoco() {
		Control foco = getDisplay().getFocusControl();
		return foco == text || foco == botao || (calendario != null && !calendario.isDisposed() && foco != null && foco.getShell() == calendario);
	}

	private void escolher(DateTime dia, boolean fechar) {
		Calendar escolhido = Calendar.getInstance();
		Date anterior = getValue();
		if (anterior != null) {
			escolhido.setTime(anterior);
		} else {
			escolhido.set(Calendar.HOUR_OF_DAY, 0);
			escolhido.set(Calendar.MINUTE, 0);
			escolhido.set(Calendar.SECOND, 0);
			escolhido.set(Calendar.MILLISECOND, 0);
		}
		escolhido.set(dia.getYear(), dia.getMonth(), dia.getDay());
		setValue(escolhido.getTime());
		notifyListeners(SWT.Selection, new Event());
		if (fechar) {
			calendario.dispose();
			text.setFocus();
		}
	}
}
