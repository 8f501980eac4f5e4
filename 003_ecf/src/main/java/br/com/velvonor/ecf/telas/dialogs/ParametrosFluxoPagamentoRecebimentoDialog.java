/*
 * Collects the filters for a payment/receipt flow report in a form dialog: a model (annual,
 * semiannual or comparative), a month range and a value type. Radio buttons set the model, and
 * verificaModelo enables the start-month field only for the comparative model. When OK is pressed,
 * setarDatas turns the month texts into dates and checks them. The dialog closes and the type is
 * read from the combo only if that check passes. Callers read the results through the getters
 * after the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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

public class ParametrosFluxoPagamentoRecebimentoDialog extends VelvonorDialog {

	private Logger log = Logger.getLogger(ParametrosFluxoPagamentoRecebimentoDialog.class);

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text mesInicioTxt;
	private Text mesFinalTxt;
	/**
	 * Combo input: T for paid and received, R for received, P for paid.
	 */
	private List<String> tipos;
	/**
	 * Default type, kept until a valid OK overwrites it with the combo selection.
	 */
	private String tipo = "T";
	/**
	 * Stays null until setarDatas succeeds, unless set through its setter.
	 */
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * 1 = annual, 2 = semiannual, 3 = comparative. The default of 1 matches the annual radio
	 * button, which starts selected.
	 */
	private int modelo = 1;
	private ComboViewer cvTipo;

	public ParametrosFluxoPagamentoRecebimentoDialog() {
		this.tipos = Arrays.asList("T", "R", "P");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		area.setLayout(new GridLayout(1, false));
		this.setTituloSection("Filtros");

		Section sctnModelo = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnModelo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnModelo);
		sctnModelo.setText("Modelo");
		sctnModelo.setExpanded(true);

		Composite compositeModelo = formToolkit.createComposite(sctnModelo, SWT.NONE);
		formToolkit.paintBordersFor(compositeModelo);
		sctnModelo.setClient(compositeModelo);
		compositeModelo.setLayout(new GridLayout(3, false));

		Button btnFluxoAnual = new Button(compositeModelo, SWT.RADIO);
		btnFluxoAnual.setToolTipText("Informe a data final para exibir os últimos 12 meses");
		// Selected at start so that the radio state agrees with modelo's default.
		btnFluxoAnual.setSelection(true);
		btnFluxoAnual.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				modelo = 1;
				verificaModelo();
			}
		});
		formToolkit.adapt(btnFluxoAnual, true, true);
		btnFluxoAnual.setText("Fluxo Anual");

		Button btnFluxoSemestral = new Button(compositeModelo, SWT.RADIO);
		btnFluxoSemestral.setToolTipText("Informe a data final para exibir os últimos 6 meses");
		btnFluxoSemestral.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				modelo = 2;
				verificaModelo();
			}
		});
		formToolkit.adapt(btnFluxoSemestral, true, true);
		btnFluxoSemestral.setText("Fluxo Semestral");

		Button btnComparativo = new Button(compositeModelo, SWT.RADIO);
		btnComparativo.setToolTipText("Informe a data inicial e data final para compará-las");
		btnComparativo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				modelo = 3;
				verificaModelo();
			}
		});
		formToolkit.adapt(btnComparativo, true, true);
		btnComparativo.setText("Comparativo");

		Section sctnPeriodo = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnPeriodo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnPeriodo);
		sctnPeriodo.setText("Período");

		Composite compositePeriodo = formToolkit.createComposite(sctnPeriodo, SWT.NONE);
		formToolkit.paintBordersFor(compositePeriodo);
		sctnPeriodo.setClient(compositePeriodo);
		compositePeriodo.setLayout(new GridLayout(4, false));

		Label lblDataInicial = new Label(compositePeriodo, SWT.NONE);
		lblDataInicial.setText("Data inicial");
		formToolkit.adapt(lblDataInicial, true, true);

		// Holds a month; the date parsing in setarDatas depends on this field.
		this.mesInicioTxt = new VelvonorFormattedDateText(compositePeriodo, SWT.BORDER,
				VelvonorFormattedDateText.TipoDateFormatterEnum.MENSAL_FORMAT).getControl();
		this.mesInicioTxt.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				mesInicioTxt.selectAll();
			}
		});
		GridData gdMesInicioTxt = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdMesInicioTxt.widthHint = 87;
		this.mesInicioTxt.setLayoutData(gdMesInicioTxt);

		Label lblDataFinal = new Label(compositePeriodo, SWT.NONE);
		lblDataFinal.setText("Data final");
		formToolkit.adapt(lblDataFinal, true, true);

		this.mesFinalTxt = new VelvonorFormattedDateText(compositePeriodo, SWT.BORDER,
				VelvonorFormattedDateText.TipoDateFormatterEnum.MENSAL_FORMAT).getControl();
		this.mesFinalTxt.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				mesFinalTxt.selectAll();
			}
		});
		GridData gdMesFinalTxt = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdMesFinalTxt.widthHint = 87;
		this.mesFinalTxt.setLayoutData(gdMesFinalTxt);
		// Pre-fills the current month in the same MM/yyyy shape that setarDatas prefixes with a
		// day.
		this.mesFinalTxt.setText(new SimpleDateFormat("MM/yyyy").format(new Date()));

		// Empty label used as vertical spacing in the single-column area.
		new Label(area, SWT.NONE);

		Section sctnTipo = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnTipo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTipo);
		sctnTipo.setText("Tipo");
		sctnTipo.setExpanded(true);

		Composite compositeTipo = formToolkit.createComposite(sctnTipo, SWT.NONE);
		formToolkit.paintBordersFor(compositeTipo);
		sctnTipo.setClient(compositeTipo);
		compositeTipo.setLayout(new GridLayout(1, false));

		this.cvTipo = new ComboViewer(compositeTipo, SWT.READ_ONLY);
		this.cvTipo.setContentProvider(ArrayContentProvider.getInstance());
		this.cvTipo.setInput(this.tipos);
		this.cvTipo.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				if (element.toString().equals("T")) {
					return "Valores Pagos/Recebidos";
				} else if (element.toString().equals("R")) {
					return "Valores Recebidos";
				}
				return "Valores Pagos";
			}

		});
		Combo cbTipo = this.cvTipo.getCombo();
		cbTipo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(cbTipo);
		// Index 0 is "T", so the combo starts on the same type as the field default.
		cbTipo.select(0);

		// Runs after both text fields exist, so the start field starts disabled for the default
		// annual model.
		this.verificaModelo();

		return area;
	}

	@Override
	protected void okPressed() {
		// On invalid dates, returning without calling super keeps the dialog open so the user can
		// correct them.
		if (!this.setarDatas()) {
			return;
		}
		this.tipo = (String) SelectionHelper.getObject(this.cvTipo.getSelection());
		super.okPressed();
	}

	/**
	 * Only the comparative model uses a typed start month; the other models derive it from the end
	 * month.
	 */
	private void verificaModelo() {
		if (this.modelo != 3) {
			this.mesInicioTxt.setEnabled(false);
		} else {
			this.mesInicioTxt.setEnabled(true);
		}
	}

	/**
	 * Fills dataFinal and dataInicial and returns false after warning the user. On a parse error
	 * it logs the error, shows an error notice and returns false.
	 */
	private boolean setarDatas() {
		try {
			// Adds day 01 so that a month text such as 03/2024 becomes a full date string for the
			// parser.
			String dataFin = "01/" + this.mesFinalTxt.getText();
			this.dataFinal = DateHelper.zerarHoras(DateHelper.getUltimoDiaMes(DateHelper.parseToDate(dataFin)));

			// Upper bound is now plus one month. Example: on 10/03/2024, end month 03/2024 gives
			// 31/03/2024, which is before 10/04/2024 and passes. End month 04/2024 gives
			// 30/04/2024 and is rejected.
			Calendar data = Calendar.getInstance();
			data.add(Calendar.MONTH, 1);

			if (this.dataFinal.compareTo(data.getTime()) >= 0) {
				NotifierHelper.notifyWarn("Atenção!", "Mês final não pode ser maior que o mês atual. Verifique!");
				return false;
			}

			// Example for annual: end 31/12/2023 minus 11 months is 31/01/2023, and its month's
			// first day 01/01/2023 gives 12 months inclusive. Semiannual subtracts 5 for 6 months.
			// A modelo other than 1, 2 or 3 set through setModelo subtracts nothing and yields the
			// end month's own start.
			if (this.modelo != 3) {
				data = Calendar.getInstance();
				data.setTime(this.dataFinal);
				if (this.modelo == 1) {
					data.add(Calendar.MONTH, -11);
				} else if (this.modelo == 2) {
					data.add(Calendar.MONTH, -5);
				}
				this.dataInicial = DateHelper.getPrimeiroDiaMes(data.getTime());
			} else {
				String dataIni = "01/" + this.mesInicioTxt.getText();
				// The start is also moved to its month's last day, so the comparison below works
				// month against month.
				this.dataInicial = DateHelper.zerarHoras(DateHelper.getUltimoDiaMes(DateHelper.parseToDate(dataIni)));
				// Strictly greater: an equal start and end month gives equal dates and is
				// rejected.
				if (this.dataFinal.compareTo(this.dataInicial) > 0) {
					return true;
				}
				NotifierHelper.notifyWarn("Atenção!", "Para modelo comparativo, mês final deve ser maior que mês inicial. Verifique!");
				return false;
			}

		} catch (ParseException e) {
			this.log.error("Erro ao transformar as datas informadas: " + e.getMessage(), e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao transformar datas. Verifique período informado!");
			return false;
		}
		return true;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	public int getModelo() {
		return modelo;
	}

	public void setModelo(int modelo) {
		this.modelo = modelo;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(450, 392);
	}

	@Override
	public String getTitleDialog() {
		return "Fluxo de Pagamento/Recebimento por Período";
	}

	@Override
	public String getMessageDialog() {
		return "Informe os filtros para gerar o relatório";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
