/*
 * Collects the parameters for a grouped summary report: which cash registers to cover, a date
 * period and a print model for the receipt roll. The registers come from one of three sources,
 * which okPressed ranks: a multi-selection picker fills listaCaixas; a number typed in the text
 * field is looked up by buscaCaixa when the field loses focus and stored in caixa; otherwise the
 * registers are loaded from the period. Choosing registers by either route clears the period
 * pickers and locks them, and the clear button restores the current month. The caller reads the
 * results through the getters after the dialog closes with OK.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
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
import org.eclipse.wb.swt.SWTResourceManager;

public class ParametrosRelatorioAgrupadoDialog extends VelvonorDialog {
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private static Logger log = Logger.getLogger(ParametrosRelatorioResumoCartoesDialog.class);
	private Date dataInicial;
	private Date dataFinal;
	private TipoImpressoraEnum modeloRelatorio;
	/**
	 * The registers the report covers. The picker replaces this list with its own, and okPressed
	 * may replace it with the period query's result, so callers should read it through
	 * getListaCaixas only after the dialog closes.
	 */
	private List<Caixa> listaCaixas = Lists.newArrayList();
	/**
	 * The register found by number in buscaCaixa. okPressed uses it only when listaCaixas is still
	 * empty.
	 */
	private Caixa caixa;
	private ComboViewer cvModeloRelatorio;
	private DateChooserComboAdapter dtaPeriodoFinal;
	private DateChooserComboAdapter dtaPeriodoInicial;
	private Text txtNumeroCaixa;
	

	@Override
	protected Control createDialogArea(Composite parent) {
		// Clearing here means a dialog instance that is opened again does not carry over registers
		// from its previous run.
		listaCaixas.clear();
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// Each row fills all six columns. For example, the first row is a label (1), the text
		// field (3) and two buttons (1 each). The unnamed empty Labels below pad the shorter rows
		// to six.
		container.setLayout(new GridLayout(6, false));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Label label = new Label(container, SWT.NONE);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label.setText("Nº do caixa");

		txtNumeroCaixa = new Text(container, SWT.BORDER);
		txtNumeroCaixa.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				buscaCaixa();
			}
		});
		// Backspace and Delete always pass. Any other edit is refused when its inserted text
		// starts with a non-digit, so typed letters never reach buscaCaixa.
		txtNumeroCaixa.addVerifyListener(e -> {
			if (!(e.keyCode == SWT.BS || e.keyCode == SWT.DEL)) {
				if (!e.text.isEmpty()) {
					if (!Character.isDigit(e.text.charAt(0))) {
						e.doit = false;
						return;
					}
				}
			}
		});
		txtNumeroCaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		Button btnNumeroCaixa = new Button(container, SWT.NONE);
		btnNumeroCaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The picker receives every register from CaixaService together with the current
				// selection, so boxes already ticked start out checked. Cancelling leaves
				// listaCaixas and the text field unchanged.
				SelecionarCaixaCheckboxDialog dialog = new SelecionarCaixaCheckboxDialog(
						new CaixaService().findAllDtFechamentoDecrescente(), listaCaixas);
				if (dialog.open() == Dialog.OK) {
					listaCaixas = dialog.getListaCaixasSelecionados();
					txtNumeroCaixa.setText(dialog.montaListaCaixas());
					// When registers are chosen, the typed number and the period stop applying.
					// The text field is disabled and the date pickers are made non-editable and
					// emptied. If the picker returns an empty list, the fields stay as they were.
					if (listaCaixas != null && !listaCaixas.isEmpty()) {
						txtNumeroCaixa.setEnabled(Boolean.FALSE);
						dtaPeriodoInicial.setEditable(false);
						dtaPeriodoFinal.setEditable(false);
						dtaPeriodoFinal.setValue(null);
						dtaPeriodoInicial.setValue(null);
					}
				}
			}
		});
		btnNumeroCaixa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnNumeroCaixa, true, true);

		Button btnLimparCaixa = new Button(container, SWT.NONE);
		btnLimparCaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Resets every register source and undoes both kinds of lock, setEditable from the
				// picker and setEnabled from buscaCaixa. The period is set back to the first and
				// last days of the current month.
				listaCaixas.clear();
				caixa = null;
				txtNumeroCaixa.setText("");
				dtaPeriodoInicial.setEditable(true);
				dtaPeriodoFinal.setEditable(true);
				dtaPeriodoInicial.setEnabled(Boolean.TRUE);
				dtaPeriodoFinal.setEnabled(Boolean.TRUE);
				txtNumeroCaixa.setEnabled(Boolean.TRUE);
				dtaPeriodoFinal.setValue(DateHelper.getUltimoDiaMes(new Date()));
				dtaPeriodoInicial.setValue(DateHelper.getPrimeiroDiaMes(new Date()));
			}
		});
		btnLimparCaixa.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparCaixa, true, true);

		Label lblPeriodoDe = new Label(container, SWT.NONE);
		lblPeriodoDe.setText("Período de");

		dtaPeriodoInicial = new DateChooserComboAdapter(container, TipoDateChooser.INICIO);
		GridData gdDtaPeriodoInicial = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdDtaPeriodoInicial.widthHint = 90;
		dtaPeriodoInicial.setLayoutData(gdDtaPeriodoInicial);

		Label lblAte = new Label(container, SWT.NONE);
		lblAte.setText("até");

		dtaPeriodoFinal = new DateChooserComboAdapter(container, TipoDateChooser.FIM);
		GridData gdDtaPeriodoFinal = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdDtaPeriodoFinal.widthHint = 90;
		dtaPeriodoFinal.setLayoutData(gdDtaPeriodoFinal);
		
		new Label(container, SWT.NONE);
		
		new Label(container, SWT.NONE);
		
		Label lblModelo = new Label(container, SWT.NONE);
		lblModelo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblModelo.setText("Modelo");
		
		cvModeloRelatorio = new ComboViewer(container, SWT.READ_ONLY);
		Combo comboModeloRelatorio = cvModeloRelatorio.getCombo();
		comboModeloRelatorio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		cvModeloRelatorio.setContentProvider(ArrayContentProvider.getInstance());
		cvModeloRelatorio.setInput(TipoImpressoraEnum.getTipoImpressaoBobina());
		// Preselects the first model so that okPressed finds a selection even if the user never
		// opens the combo.
		comboModeloRelatorio.select(0);
		cvModeloRelatorio.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}
		});
		
		new Label(container, SWT.NONE);
		
		new Label(container, SWT.NONE);

		return area;
	}

	@Override
	protected void okPressed() {
		// Definir as datas
		setarData();
		// The dates must be read first, because the period query below uses them. The priority is:
		// a non-empty picker list wins, then the single register found by number, and only if
		// neither exists are registers loaded from the period.
		if (listaCaixas.isEmpty() && this.caixa != null) {
			listaCaixas.add(this.caixa);
		} else if (listaCaixas.isEmpty() && this.caixa == null) {
			// The start date goes through zerarHoras and the end date through ultimaHoras. This
			// lets the query span both boundary days in full rather than stopping at whatever time
			// the pickers hold.
			listaCaixas = new CaixaService().findAllByPeriodo(DateHelper.zerarHoras(dataInicial), DateHelper.ultimaHoras(dataFinal));
		}
		// SelectionHelper pulls the selected element out of the viewer's selection, and the cast
		// relies on the combo's input being TipoImpressoraEnum values.
		modeloRelatorio = (TipoImpressoraEnum) SelectionHelper.getObject(cvModeloRelatorio.getSelection());
		super.okPressed();
	}

	/**
	 * Runs on focus loss. An empty field drops any register found earlier and unlocks the
	 * period.
	 */
	private void buscaCaixa() {
		if (!txtNumeroCaixa.getText().isEmpty()) {
			try {
				CaixaService caixaService = new CaixaService();
				// Only digits reach this point, but a number too large for a long still makes
				// parseLong throw. A failing service call also throws.
				Caixa cx = caixaService.find(Long.parseLong(txtNumeroCaixa.getText()));
				if (cx != null) {
					dtaPeriodoInicial.setEnabled(Boolean.FALSE);
					dtaPeriodoFinal.setEnabled(Boolean.FALSE);
					dtaPeriodoFinal.setValue(null);
					dtaPeriodoInicial.setValue(null);
					this.caixa = cx;
				} else {
					// When nothing is found, any earlier register is dropped, so okPressed falls
					// back to the period.
					setErrorMessage("Caixa não Encontrado");
					this.caixa = null;
					dtaPeriodoInicial.setEnabled(Boolean.TRUE);
					dtaPeriodoFinal.setEnabled(Boolean.TRUE);
				}
			} catch (Exception ex) {
				log.error("Erro ao encontrar caixa informado.", ex);
			}
		} else {
			this.caixa = null;
			dtaPeriodoInicial.setEnabled(Boolean.TRUE);
			dtaPeriodoFinal.setEnabled(Boolean.TRUE);
		}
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

	public TipoImpressoraEnum getModeloRelatorio() {
		return modeloRelatorio;
	}

	public void setModeloRelatorio(TipoImpressoraEnum modeloRelatorio) {
		this.modeloRelatorio = modeloRelatorio;
	}

	/**
	 * Either value is null when the pickers were emptied by a register choice.
	 */
	private void setarData() {
		dataInicial = dtaPeriodoInicial.getValue();
		dataFinal = dtaPeriodoFinal.getValue();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(421, 300);
	}

	@Override
	public String getTitleDialog() {
		return "Resumo agrupado";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o período e o modelo para gerar o relatório";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	public List<Caixa> getListaCaixas() {
		return listaCaixas;
	}

	public void setListaCaixas(List<Caixa> listaCaixas) {
		this.listaCaixas = listaCaixas;
	}
	
	public Caixa getCaixa() {
		return caixa;
	}

	public void setCaixa(Caixa caixa) {
		this.caixa = caixa;
	}
	
}
