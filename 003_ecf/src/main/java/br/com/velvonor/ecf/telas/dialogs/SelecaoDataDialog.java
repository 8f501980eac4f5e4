/*
 * Shows a modal dialog with two SWT date pickers for choosing a start date and an end date. Both
 * pickers are first set to the first and last day of the previous month. When OK is pressed,
 * buttonPressed turns the picker values into Date objects before the standard close runs, and
 * callers then read them through getDtInicial and getDtFinal. If the dialog is cancelled, both
 * getters keep returning null.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SelecaoDataDialog extends TitleAreaDialog {

	private DateTime dataInicial;
	private DateTime dataFinal;

	private Date dtInicial;
	private Date dtFinal;

	/**
	 * Create the dialog.
	 */
	public SelecaoDataDialog() {
		super(ShellHelper.getModalShell());
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle("Selecione um periodo de datas");
		Composite area = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblDataInicial = new Label(container, SWT.NONE);
		lblDataInicial.setText("Data inicial");

		dataInicial = new DateTime(container, SWT.NONE | SWT.BORDER);

		Label lblDataFinal = new Label(container, SWT.NONE);
		lblDataFinal.setText("Data final");

		dataFinal = new DateTime(container, SWT.NONE | SWT.BORDER);

		setarMesPassado();

		return area;
	}

	/**
	 * Create contents of the button bar.
	 * 
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, OK, IDialogConstants.OK_LABEL, true);
		createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == OK)
			setarDatas();

		super.buttonPressed(buttonId);
	}

	/**
	 * Each Calendar starts at the current moment, so the resulting Dates carry the current time of
	 * day. DateTime months are zero-based, just like Calendar.MONTH, so they are copied without
	 * any conversion.
	 */
	private void setarDatas() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, dataInicial.getYear());
		c.set(Calendar.MONTH, dataInicial.getMonth());
		c.set(Calendar.DAY_OF_MONTH, dataInicial.getDay());
		dtInicial = c.getTime();

		Calendar cFinal = Calendar.getInstance();
		cFinal.set(Calendar.YEAR, dataFinal.getYear());
		cFinal.set(Calendar.MONTH, dataFinal.getMonth());
		cFinal.set(Calendar.DAY_OF_MONTH, dataFinal.getDay());
		dtFinal = cFinal.getTime();
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(310, 216);
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Selecione um periodo");
		super.configureShell(newShell);
	}

	/**
	 * @return the dtFinal
	 */
	public Date getDtFinal() {
		return this.dtFinal;
	}

	/**
	 * @return the dtInicial
	 */
	public Date getDtInicial() {
		return this.dtInicial;
	}

	/**
	 * Works out the previous month and its first and last day. For example, on 15 March 2024 it
	 * gives 1 to 29 February 2024.
	 */
	private void setarMesPassado() {
		Calendar calendar = Calendar.getInstance();

		// roll(MONTH) never changes the year, so in January the year is moved back first. For
		// example, 20 January 2024 becomes 1 to 31 December 2023.
		if (calendar.get(Calendar.MONTH) == Calendar.JANUARY)
			calendar.roll(Calendar.YEAR, false);

		calendar.roll(Calendar.MONTH, false);

		// getActualMaximum uses the rolled month and year, so it accounts for leap years, for
		// example 29 for February 2024 and 28 for February 2023.
		int lastDate = calendar.getActualMaximum(Calendar.DATE);
		int firstDate = calendar.getActualMinimum(Calendar.DATE);

		calendar.set(Calendar.DATE, lastDate);
		int lastDay = calendar.get(Calendar.DAY_OF_MONTH);

		calendar.set(Calendar.DATE, firstDate);
		int firstDay = calendar.get(Calendar.DAY_OF_MONTH);

		dataInicial.setDay(firstDay);
		dataFinal.setDay(lastDay);

		dataInicial.setMonth(calendar.get(Calendar.MONTH));
		dataFinal.setMonth(calendar.get(Calendar.MONTH));

		dataInicial.setDay(firstDay);
		dataFinal.setDay(lastDay);

		dataInicial.setYear(calendar.get(Calendar.YEAR));
		dataFinal.setYear(calendar.get(Calendar.YEAR));
	}
}
