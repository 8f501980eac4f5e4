/*
 * Collects the period and layout for the financial performance chart report. A read-only combo of
 * period kinds (last 12 months, semester, quarter, two months, month) fills the start and end
 * month fields from DateHelper for today's date. The dialog opens preset to the 12-month range,
 * and the user can then edit the month texts. On OK, setarDatas turns both texts into a
 * first-of-month start and an end-of-month finish. It rejects a finish one month or more ahead of
 * now, or one not after the start. Only then does okPressed record Resumido or Detalhado in modelo
 * and close, and callers read the getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.wb.swt.SWTResourceManager;

public class ParametrosRelatorioGraficoDesempenhoFinanceiroDialog extends VelvonorDialog {

	private Text txtMesInicial;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtMesFinal;

	/**
	 * Codes passed to the combo; the label provider shows any code other than the first four as
	 * Mensal.
	 */
	private List<String> tipoPeriodoList = Lists.newArrayList("12meses", "s", "t", "b", "m");
	private String tipoPeriodo;
	private Combo comboTipoPeriodo;
	private ComboViewer cvTipoPeriodo;
	private VelvonorFormattedDateText fdtMesInicial;
	private VelvonorFormattedDateText fdtMesFinal;
	private Date dataInicial;
	private Date dataFinal;

	/**
	 * Set to RESUMIDO or DETALHADO only when OK passes validation, so it is null before that.
	 */
	private String modelo;

	private Button btnResumido;
	private Button btnDetalhado;
	/**
	 * Copy of the end-month text kept by the modify listener, which the focus listener compares
	 * with the field.
	 */
	private String mesFinal;
	private Logger log = Logger.getLogger(ParametrosRelatorioGraficoDesempenhoFinanceiroDialog.class);
	/**
	 * Set to the first day of the current month while the dialog is built, then replaced in
	 * setarDatas by now plus one month, the upper bound for the end month.
	 */
	private Calendar data;

	public ParametrosRelatorioGraficoDesempenhoFinanceiroDialog() {
		this.tipoPeriodoList = Lists.newArrayList("12meses", "s", "t", "b", "m");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		container.setLayout(new GridLayout(1, false));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		{
			Section sctnDialog = formToolkit.createSection(container, Section.TITLE_BAR);
			sctnDialog.setTouchEnabled(true);
			sctnDialog.setText("Período");
			sctnDialog.setExpanded(true);
			sctnDialog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			formToolkit.paintBordersFor(sctnDialog);

			Composite compositeArea = formToolkit.createComposite(sctnDialog, SWT.NONE);
			sctnDialog.setClient(compositeArea);
			formToolkit.paintBordersFor(compositeArea);
			compositeArea.setLayout(new GridLayout(4, false));

			data = Calendar.getInstance();
			data.set(Calendar.DATE, data.getActualMinimum(Calendar.DATE));

			{
				Label lblTipoPerodo = formToolkit.createLabel(compositeArea, "Tipo período", SWT.NONE);
				lblTipoPerodo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			}
			cvTipoPeriodo = new ComboViewer(compositeArea, SWT.READ_ONLY);
			cvTipoPeriodo.setContentProvider(ArrayContentProvider.getInstance());
			cvTipoPeriodo.setInput(tipoPeriodoList);
			cvTipoPeriodo.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					if (element.toString().equals("12meses"))
						return "Últimos 12 meses";
					else if (element.toString().equals("s"))
						return "Semestral";
					else if (element.toString().equals("t"))
						return "Trimestral";
					else if (element.toString().equals("b"))
						return "Bimestral";
					else
						return "Mensal";
				}
			});

			// Each new period kind overwrites both month fields, discarding any edits the user
			// made to them.
			cvTipoPeriodo.addSelectionChangedListener(event -> {
				String selecao = (String) SelectionHelper.getObject(cvTipoPeriodo.getSelection());
				mudarDataInicioFim(selecao);
			});
			comboTipoPeriodo = cvTipoPeriodo.getCombo();
			comboTipoPeriodo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
			formToolkit.paintBordersFor(comboTipoPeriodo);
			// A programmatic select shows "Últimos 12 meses" but fires no selection event, so
			// setarDataInicioFim at the end of this method fills the matching range.
			comboTipoPeriodo.select(0);

			Label lblMsInicial = formToolkit.createLabel(compositeArea, "Mês inicial", SWT.NONE);
			lblMsInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

			fdtMesInicial = new VelvonorFormattedDateText(compositeArea, SWT.BORDER,
					VelvonorFormattedDateText.TipoDateFormatterEnum.MENSAL_FORMAT);
			txtMesInicial = fdtMesInicial.getControl();
			// Disabled at creation; setarDataInicioFim enables it once a value is in place.
			txtMesInicial.setEnabled(false);
			txtMesInicial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

			Label lblMsFinal = formToolkit.createLabel(compositeArea, "Mês final", SWT.NONE);
			lblMsFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

			fdtMesFinal = new VelvonorFormattedDateText(compositeArea, SWT.BORDER,
					VelvonorFormattedDateText.TipoDateFormatterEnum.MENSAL_FORMAT);
			txtMesFinal = fdtMesFinal.getControl();
			txtMesFinal.setEnabled(false);
			txtMesFinal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			txtMesFinal.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					// Records every edit, so mesFinal normally matches the current text.
					setMesFinal(fdtMesFinal.getControl().getText());
				}
			});

			txtMesFinal.addFocusListener(new FocusListener() {

				@Override
				public void focusGained(FocusEvent e) {
				}

				@Override
				public void focusLost(FocusEvent e) {
					// Compares the month part before "/" of the recorded text with the current
					// text. When they differ and the recorded month is 04, 06, 09 or 11, the field
					// is set back to the recorded text.
					String mesFinal = getMesFinal().split("/")[0];
					if (!mesFinal.equals(fdtMesFinal.getControl().getText().split("/")[0])
							&& (mesFinal.equals("04") || mesFinal.equals("06") || mesFinal.equals("09") || mesFinal.equals("11"))) {
						txtMesFinal.setText(getMesFinal());
						fdtMesFinal.getControl().setText(getMesFinal());
					}
				}
			});
		}

		Section sctnModelo = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnModelo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnModelo);
		sctnModelo.setText("Modelo");

		Composite composite = new Composite(sctnModelo, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sctnModelo.setClient(composite);
		composite.setLayout(new GridLayout(4, false));

		btnResumido = new Button(composite, SWT.RADIO);
		formToolkit.adapt(btnResumido, true, true);
		btnResumido.setText("Resumido");
		btnResumido.setSelection(true);

		btnDetalhado = new Button(composite, SWT.RADIO);
		formToolkit.adapt(btnDetalhado, true, true);
		btnDetalhado.setText("Detalhado");
		area.forceFocus();

		// Must run after both formatted fields exist. It fills them with the range that matches
		// the combo's initial selection and enables them.
		setarDataInicioFim();
		return area;
	}

	@Override
	protected void okPressed() {
		// setarDatas has already notified the user of the problem; returning keeps the dialog open
		// with the period as typed.
		if (!setarDatas()) {
			return;
		}
		if (btnResumido.getSelection())
			modelo = "RESUMIDO";
		else if (btnDetalhado.getSelection())
			modelo = "DETALHADO";
		super.okPressed();
	}

	private boolean setarDatas() {
		try {
			// Prefixing day 01 turns the month text into a full date for parsing, and dataFinal
			// becomes the last day of that month at midnight.
			String dataFin = "01/" + fdtMesFinal.getControl().getText();
			dataFinal = DateHelper.zerarHoras(DateHelper.getUltimoDiaMes(DateHelper.parseToDate(dataFin)));
			data = Calendar.getInstance();
			// The bound is now plus one month, so the end month may be at most the current one. On
			// the 15th of month 03 the bound is the 15th of month 04. End month 03 ends on the
			// 31st and passes; end month 04 ends on the 30th, which is not before the bound, and
			// is refused.
			data.add(Calendar.MONTH, 01);
			if (dataFinal.compareTo(data.getTime()) >= 0) {
				NotifierHelper.notifyWarn("Atenção!", "Mês final não pode ser maior que o mês atual. Verifique!");
				return false;
			}
			String dataIni = "01/" + fdtMesInicial.getControl().getText();
			dataInicial = DateHelper.zerarHoras(DateHelper.getPrimeiroDiaMes(DateHelper.parseToDate(dataIni)));
			// Compares month end with month start strictly, so equal months still pass: start and
			// end month 05 give the 1st and the 31st.
			if (dataFinal.compareTo(dataInicial) > 0)
				return true;
			else {
				NotifierHelper.notifyWarn("Atenção!", "Para modelo comparativo, mês final deve ser maior que mês inicial. Verifique!");
				return false;
			}
		} catch (ParseException e) {
			log.error("Erro ao transformar as datas informadas: " + e.getMessage(), e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao transformar datas. Verifique período informado!");
			return false;
		}
	}

	/**
	 * Always uses today's date. A kind that matches no branch leaves both values as they were but
	 * still enables the fields.
	 */
	private void mudarDataInicioFim(String tipo) {
		Date dataAtual = new Date();
		if (tipo.equals("12meses")) {
			fdtMesInicial.setValue(DateHelper.getPrimeiroDiaUltimos12meses(dataAtual));
			fdtMesFinal.setValue(DateHelper.getUltimoDiaUltimos12meses(dataAtual));
		} else if (tipo.equals("s")) {
			fdtMesInicial.setValue(DateHelper.getPrimeiroDiaSemestre(dataAtual));
			fdtMesFinal.setValue(DateHelper.getUltimoDiaSemestre(dataAtual));
		} else if (tipo.equals("t")) {
			fdtMesInicial.setValue(DateHelper.getPrimeiroDiaTrimestre(dataAtual));
			fdtMesFinal.setValue(DateHelper.getUltimoDiaTrimestre(dataAtual));
		} else if (tipo.equals("b")) {
			fdtMesInicial.setValue(DateHelper.getPrimeiroDiaBimestre(dataAtual));
			fdtMesFinal.setValue(DateHelper.getUltimoDiaBimestre(dataAtual));
		} else if (tipo.equals("m")) {
			fdtMesInicial.setValue(DateHelper.getPrimeiroDiaMes(dataAtual));
			fdtMesFinal.setValue(DateHelper.getUltimoDiaMes(dataAtual));
		}
		txtMesInicial.setEnabled(true);
		txtMesFinal.setEnabled(true);

		// Reloads the cached Text references from the formatted fields after their values are set.
		txtMesInicial = fdtMesInicial.getControl();
		txtMesFinal = fdtMesFinal.getControl();
	}

	/**
	 * Applies the same range as the "12meses" case of mudarDataInicioFim, once while the dialog is
	 * being built.
	 */
	private void setarDataInicioFim() {
		Date dataAtual = new Date();
		fdtMesInicial.setValue(DateHelper.getPrimeiroDiaUltimos12meses(dataAtual));
		fdtMesFinal.setValue(DateHelper.getUltimoDiaUltimos12meses(dataAtual));

		txtMesInicial.setEnabled(true);
		txtMesFinal.setEnabled(true);

		txtMesInicial = fdtMesInicial.getControl();
		txtMesFinal = fdtMesFinal.getControl();
	}

	public void setMesFinal(String mesFinal) {
		this.mesFinal = mesFinal;
	}

	public String getMesFinal() {
		return mesFinal;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(405, 349);
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de Desempenho Financeiro";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o período para gerar o gráfico";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	public String getTipoPeriodo() {
		return this.tipoPeriodo;
	}

	public void setTipoPeriodo(String tipoPeriodo) {
		this.tipoPeriodo = tipoPeriodo;
	}

	public Date getDataInicial() {
		return this.dataInicial;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return this.dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	public String getModelo() {
		return modelo;
	}
}
