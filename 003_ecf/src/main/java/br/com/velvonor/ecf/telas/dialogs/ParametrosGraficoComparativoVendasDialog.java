package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText.TipoDateFormatterEnum;

import com.google.common.collect.Lists;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ParametrosGraficoComparativoVendasDialog extends VelvonorDialog {
	
	private Text txtMesInicial;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtMesFinal;
	/**
	 * These five flags hold the origin checkboxes' states captured in okPressed; until OK succeeds
	 * they keep false or whatever a setter stored.
	 */
	private boolean sat;
	private boolean auxiliarVenda;
	private boolean notaFiscal;
	private boolean notaFiscalConsumidor;
	private boolean trocaDevolucao;
	private Button btnAuxiliarDeVenda;
	private Button btnNotaFiscalConsumidor;
	private Button btnNotaFiscal;
	private Button btnTodos;
	private Button btnSat;
	private Button btnTrocaDevolucao;
	/**
	 * Period codes in display order; the label provider turns each into its text, and index 0
	 * ("s") is the default selection.
	 */
	private List<String> tipoPeriodoList = Lists.newArrayList("s", "t", "b", "m");
	/**
	 * Filled from the combo selection in okPressed, so it is null until OK succeeds unless a
	 * setter sets it.
	 */
	private String tipoPeriodo;
	private Combo comboTipoPeriodo;
	private ComboViewer cvTipoPeriodo;
	private VelvonorFormattedDateText fdtMesInicial;
	private VelvonorFormattedDateText fdtMesFinal;
	/**
	 * Only okPressed sets these, and only for the monthly period "m"; for other period types they
	 * keep their previous values.
	 */
	private Date dataInicial;
	private Date dataFinal;

	/**
	 * Create the dialog.
	 */
	public ParametrosGraficoComparativoVendasDialog() {
		tipoPeriodoList = Lists.newArrayList("s", "t", "b", "m");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(4, false));
		
		Label lblTipoPerodo = formToolkit.createLabel(area, "Tipo período", SWT.NONE);
		lblTipoPerodo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		cvTipoPeriodo = new ComboViewer(area, SWT.READ_ONLY);
		cvTipoPeriodo.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoPeriodo.setInput(tipoPeriodoList);
		cvTipoPeriodo.setLabelProvider(new LabelProvider() {
			// Any element other than "s", "t" or "b" falls through to "Mensal", which covers "m".
			public String getText(Object element) {
				if (element.toString().equals("s"))
					return "Semestral";
				if (element.toString().equals("t"))
					return "Trimestral";
				if (element.toString().equals("b"))
					return "Bimestral";
				return "Mensal";
			}
			
		});
		
		// Choosing "m" enables both month fields; any other type disables them and clears their
		// values, so months typed earlier are not kept for a non-monthly report. The fields it
		// touches are created further down in this method, which works because the listener runs
		// on user selection, not at construction.
		cvTipoPeriodo.addSelectionChangedListener(event -> {
			String selecao = (String) SelectionHelper.getObject(cvTipoPeriodo.getSelection());
			if ("m".equals(selecao)) {
				txtMesInicial.setEnabled(true);
				txtMesFinal.setEnabled(true);
			} else {				
				txtMesFinal.setEnabled(false);
				txtMesInicial.setEnabled(false);
				fdtMesFinal.setValue(null);
				fdtMesInicial.setValue(null);
			} 
		});
		
		comboTipoPeriodo = cvTipoPeriodo.getCombo();
		comboTipoPeriodo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.paintBordersFor(comboTipoPeriodo);
		// Starts on "s" (Semestral), so the combo already has a selection when OK is pressed and
		// the disabled month fields match a non-monthly type.
		comboTipoPeriodo.select(0);
		
		Label lblMsInicial = formToolkit.createLabel(area, "Mês inicial", SWT.NONE);
		lblMsInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		// Month-format date input; it is created disabled and enabled only while "m" is selected.
		fdtMesInicial = new VelvonorFormattedDateText(area, SWT.BORDER, TipoDateFormatterEnum.MENSAL_FORMAT);
		txtMesInicial = fdtMesInicial.getControl();
		txtMesInicial.setEnabled(false);
		txtMesInicial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblMsFinal = formToolkit.createLabel(area, "Mês final", SWT.NONE);
		lblMsFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		fdtMesFinal = new VelvonorFormattedDateText(area, SWT.BORDER, TipoDateFormatterEnum.MENSAL_FORMAT);
		txtMesFinal = fdtMesFinal.getControl();
		txtMesFinal.setEnabled(false);
		txtMesFinal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
				
		Section sctnOrigem = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnOrigem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
		formToolkit.paintBordersFor(sctnOrigem);
		sctnOrigem.setText("Origem");
		
		Composite compositeOrigem = formToolkit.createComposite(sctnOrigem, SWT.NONE);
		formToolkit.paintBordersFor(compositeOrigem);
		sctnOrigem.setClient(compositeOrigem);
		compositeOrigem.setLayout(new GridLayout(2, false));
		
		// Master checkbox; it starts checked because all five origin checkboxes also start
		// checked.
		btnTodos = new Button(compositeOrigem, SWT.CHECK);
		btnTodos.setSelection(true);
		btnTodos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnTodos.getSelection()) {
					btnNotaFiscal.setSelection(true);
					btnNotaFiscalConsumidor.setSelection(true);
					btnAuxiliarDeVenda.setSelection(true);
					btnSat.setSelection(true);
					btnTrocaDevolucao.setSelection(true);
				} else {
					btnNotaFiscal.setSelection(false);
					btnNotaFiscalConsumidor.setSelection(false);
					btnAuxiliarDeVenda.setSelection(false);	
					btnSat.setSelection(false);
					btnTrocaDevolucao.setSelection(false);
				}
			}
		});
		btnTodos.setText("Todos");
		
		btnTrocaDevolucao = new Button(compositeOrigem, SWT.CHECK);
		btnTrocaDevolucao.setSelection(true);
		formToolkit.adapt(btnTrocaDevolucao, true, true);
		btnTrocaDevolucao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnNotaFiscal.getSelection() && btnNotaFiscalConsumidor.getSelection() && btnAuxiliarDeVenda.getSelection() && btnSat.getSelection() && btnTrocaDevolucao.getSelection()) {
					btnTodos.setSelection(true);
				} else {
					btnTodos.setSelection(false);
				}
			}
		});
		btnTrocaDevolucao.setText("Troca/Devolução");
		
		btnNotaFiscalConsumidor = new Button(compositeOrigem, SWT.CHECK);
		btnNotaFiscalConsumidor.setSelection(true);
		btnNotaFiscalConsumidor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnTrocaDevolucao.getSelection() && btnNotaFiscal.getSelection() && btnNotaFiscalConsumidor.getSelection() && btnAuxiliarDeVenda.getSelection() && btnSat.getSelection()) {
					btnTodos.setSelection(true);
				} else {
					btnTodos.setSelection(false);
				}
			}
		});
		
		btnNotaFiscalConsumidor.setText("Nota fiscal consumidor");
		
		btnAuxiliarDeVenda = new Button(compositeOrigem, SWT.CHECK);
		btnAuxiliarDeVenda.setSelection(true);
		btnAuxiliarDeVenda.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnTrocaDevolucao.getSelection() && btnNotaFiscal.getSelection() && btnNotaFiscalConsumidor.getSelection() && btnAuxiliarDeVenda.getSelection() && btnSat.getSelection()) {
					btnTodos.setSelection(true);
				} else {
					btnTodos.setSelection(false);
				}
			}
		});
		btnAuxiliarDeVenda.setText("Auxiliar de vendas");
		
		btnNotaFiscal = new Button(compositeOrigem, SWT.CHECK);
		btnNotaFiscal.setSelection(true);
		btnNotaFiscal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnTrocaDevolucao.getSelection() && btnNotaFiscal.getSelection() && btnNotaFiscalConsumidor.getSelection() && btnAuxiliarDeVenda.getSelection() && btnSat.getSelection()) {
					btnTodos.setSelection(true);
				} else {
					btnTodos.setSelection(false);
				}
			}
		});
		btnNotaFiscal.setText("Nota fiscal");
		
		btnSat = new Button(compositeOrigem, SWT.CHECK);
		btnSat.setSelection(true);
		formToolkit.adapt(btnSat, true, true);
		btnSat.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnTrocaDevolucao.getSelection() && btnNotaFiscal.getSelection() && btnNotaFiscalConsumidor.getSelection() && btnAuxiliarDeVenda.getSelection() && btnSat.getSelection()) {
					btnTodos.setSelection(true);
				} else {
					btnTodos.setSelection(false);
				}
			}
		});
		btnSat.setText("Cupom fiscal SAT");
		
		return area;
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 340 by 373 pixels.
		return new Point(340, 373);
	}

	@Override
	protected void okPressed() {
		
		if (!btnTrocaDevolucao.getSelection() && !btnAuxiliarDeVenda.getSelection() && !btnNotaFiscal.getSelection() && !btnNotaFiscalConsumidor.getSelection() && !btnSat.getSelection()) {
			setErrorMessage("Selecione pelo menos 1 origem");
			return;
		}
		
		// The read-only combo starts with an item selected, so the selection holds one of the four
		// codes.
		tipoPeriodo = (String) SelectionHelper.getObject(cvTipoPeriodo.getSelection());
		
		if (tipoPeriodo.equals("m")) {
			// Converts the month fields first and then tests the results, so an empty start or end
			// month keeps the dialog open with the error.
			settarDatas();
			if (dataInicial == null || dataFinal == null) {
				setErrorMessage("Para relatórios do tipo 'Mensal' o período de meses deve ser informado");
				return;
			}
			// Sets the start date's day to the calendar's minimum day of month (1) and keeps its
			// time of day; for example, 15 March becomes 1 March.
			Calendar calendarDtInicial = new GregorianCalendar();
			calendarDtInicial.setTime(dataInicial);
			calendarDtInicial.set(Calendar.DAY_OF_MONTH, calendarDtInicial.getActualMinimum(Calendar.DAY_OF_MONTH));
			dataInicial = calendarDtInicial.getTime();
		}
		
		// The flags are captured only after validation passes, so a rejected OK leaves the
		// previously stored values unchanged.
		sat = btnSat.getSelection();
		auxiliarVenda = btnAuxiliarDeVenda.getSelection();
		notaFiscal = btnNotaFiscal.getSelection();
		notaFiscalConsumidor = btnNotaFiscalConsumidor.getSelection();
		trocaDevolucao = btnTrocaDevolucao.getSelection();
		
		// Closes the dialog with the OK code only after all result fields are filled, so the
		// getters are ready when the caller checks the return code.
		super.okPressed();
	}

	/**
	 * Casts both month field values to Date and passes them through DateHelper: the start goes
	 * through getPrimeiroDiaMes and zerarHoras, the end through getUltimoDiaMes and ultimaHoras.
	 * The fields must therefore hold Date values.
	 */
	private void settarDatas() {
		dataInicial = DateHelper.zerarHoras(DateHelper.getPrimeiroDiaMes((Date) fdtMesInicial.getValue()));
		dataFinal = DateHelper.ultimaHoras(DateHelper.getUltimoDiaMes((Date) fdtMesFinal.getValue()));
	}

	@Override
	public String getTitleDialog() {
		return "Gráfico comparativo de vendas";
	}

	@Override
	public String getMessageDialog() {
		return "Informe os parâmetros para gerar o relatório";
	}

	@Override
	public Image getImageDialog() {
		// The dialog has no header image.
		return null;
	}

	/**
	 * The result getters return the values captured by okPressed and are meaningful only after the
	 * dialog closed with OK.
	 */
	public boolean isSat() {
		return sat;
	}

	/**
	 * Setters change only the stored field, not the checkbox, and a later successful OK overwrites
	 * the stored value.
	 */
	public void setSat(boolean sat) {
		this.sat = sat;
	}

	public boolean isAuxiliarVenda() {
		return auxiliarVenda;
	}

	public void setAuxiliarVenda(boolean auxiliarVenda) {
		this.auxiliarVenda = auxiliarVenda;
	}

	public boolean isNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(boolean notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	public boolean isNotaFiscalConsumidor() {
		return notaFiscalConsumidor;
	}

	public void setNotaFiscalConsumidor(boolean notaFiscalConsumidor) {
		this.notaFiscalConsumidor = notaFiscalConsumidor;
	}

	public boolean isTrocaDevolucao() {
		return trocaDevolucao;
	}

	public void setTrocaDevolucao(boolean trocaDevolucao) {
		this.trocaDevolucao = trocaDevolucao;
	}

	/**
	 * After OK this is one of "s", "t", "b" or "m".
	 */
	public String getTipoPeriodo() {
		return tipoPeriodo;
	}

	public void setTipoPeriodo(String tipoPeriodo) {
		this.tipoPeriodo = tipoPeriodo;
	}

	/**
	 * Set by okPressed only for period "m", where it is forced to day 1 of the start month.
	 */
	public Date getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	/**
	 * Set by okPressed only for period "m", from the end month field through settarDatas.
	 */
	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

}
