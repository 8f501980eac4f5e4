/*
 * Collects the parameters for a pix summary report: one caixa by number, several caixas chosen in
 * a checkbox picker, or a date period, plus a model from getTipoImpressaoBobina. Choosing a caixa
 * or a list blanks and locks the dates. Clearing puts back the current month. okPressed resolves
 * everything into listaCaixas: the typed caixa, the picked list, or every caixa in the period. It
 * also reads the model, and the caller reads the results through the getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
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

public class ParametrosRelatorioResumoPixDialog extends VelvonorDialog {
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private static Logger log = Logger.getLogger(ParametrosRelatorioResumoPixDialog.class);

	private Date dataInicial;
	private Date dataFinal;
	private TipoImpressoraEnum modeloRelatorio;
	/**
	 * After OK this holds the caixas the report covers. The picker may replace the instance.
	 */
	private List<Caixa> listaCaixas = Lists.newArrayList();
	private Caixa caixa;
	private ComboViewer cvModeloRelatorio;
	private DateChooserComboAdapter dtaPeriodoFinal;
	private DateChooserComboAdapter dtaPeriodoInicial;
	private Text txtNumeroCaixa;

	@Override
	protected Control createDialogArea(Composite parent) {
		// The list persists across openings and okPressed may have filled it, so each opening
		// starts empty.
		listaCaixas.clear();
		Composite area = (Composite) super.createDialogArea(parent);

		// A white six-column container holds every row.
		Composite container = new Composite(area, SWT.NONE);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		container.setLayout(new GridLayout(6, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label label = new Label(container, SWT.NONE);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label.setText("Nº do caixa");

		txtNumeroCaixa = new Text(container, SWT.BORDER);
		// Unlike the sales dialog, focus loss only runs the lookup. buscaCaixa itself sets the
		// date state.
		txtNumeroCaixa.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				buscaCaixa();
			}
		});
		// Only the first character of each insertion is tested. Deletions and empty text always
		// pass.
		txtNumeroCaixa.addVerifyListener(e -> {
                    if ((e.keyCode != SWT.BS) && (e.keyCode != SWT.DEL)) {
                        if (!e.text.isEmpty() && !Character.isDigit(e.text.charAt(0))) {
                            e.doit = false;
                        }
                    }
		});
		txtNumeroCaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		Button btnNumeroCaixa = new Button(container, SWT.NONE);
		btnNumeroCaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The picker receives every caixa, ordered by closing date descending, together
				// with the current list.
				var dialog = new SelecionarCaixaCheckboxDialog(new CaixaService().findAllDtFechamentoDecrescente(), 
																	   listaCaixas);
				if (dialog.open() == Window.OK) {
					// caixa is not reset here, but okPressed ignores it whenever the list is
					// non-empty.
					listaCaixas = dialog.getListaCaixasSelecionados();
					txtNumeroCaixa.setText(dialog.montaListaCaixas());
					
					if (listaCaixas != null && !listaCaixas.isEmpty()) {
						txtNumeroCaixa.setEnabled(false);
						dtaPeriodoInicial.setEditable(false);
						dtaPeriodoFinal.setEditable(false);
						// The dates are blanked because the period is not used when a list is
						// chosen.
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
				// Resets all three sources and restores the default period: first to last day of
				// the current month.
				listaCaixas.clear();
				caixa = null;
				txtNumeroCaixa.setText("");
				dtaPeriodoInicial.setEditable(true);
				dtaPeriodoFinal.setEditable(true);
				dtaPeriodoInicial.setEnabled(true);
				dtaPeriodoFinal.setEnabled(true);
				txtNumeroCaixa.setEnabled(true);				
				dtaPeriodoFinal.setValue(DateHelper.getUltimoDiaMes(new Date()));			
				dtaPeriodoInicial.setValue(DateHelper.getPrimeiroDiaMes(new Date()));
			}
		});
		btnLimparCaixa.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparCaixa, true, true);

		Label lblPeriodoDe = new Label(container, SWT.NONE);
		lblPeriodoDe.setText("Período de");

		dtaPeriodoInicial = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.INICIO);
		GridData gd_dtaPeriodoInicial = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_dtaPeriodoInicial.widthHint = 90;
		dtaPeriodoInicial.setLayoutData(gd_dtaPeriodoInicial);

		Label lblAte = new Label(container, SWT.NONE);
		lblAte.setText("até");

		dtaPeriodoFinal = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.FIM);
		GridData gd_dtaPeriodoFinal = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_dtaPeriodoFinal.widthHint = 90;
		dtaPeriodoFinal.setLayoutData(gd_dtaPeriodoFinal);

		// Two placeholders complete the six-column row after label, start date, "até" and end
		// date.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		Label lblModelo = new Label(container, SWT.NONE);
		lblModelo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblModelo.setText("Modelo");

		cvModeloRelatorio = new ComboViewer(container, SWT.READ_ONLY);
		Combo comboModeloRelatorio = cvModeloRelatorio.getCombo();
		// Together with the label and the two trailing placeholders, this three-column span fills
		// the row.
		comboModeloRelatorio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		cvModeloRelatorio.setContentProvider(ArrayContentProvider.getInstance());
		cvModeloRelatorio.setInput(TipoImpressoraEnum.getTipoImpressaoBobina());
		// The default is the first entry returned by getTipoImpressaoBobina.
		comboModeloRelatorio.select(0);
		cvModeloRelatorio.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				TipoImpressoraEnum tipo = (TipoImpressoraEnum) element;
				return tipo.getImpressora();
			}
		});

		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		return area;
	}

	@Override
	protected void okPressed() {
		// When a caixa or list is in use the dates were blanked, so dataInicial and dataFinal come
		// back null. When neither is set, the period is widened from the start of the first day to
		// the end of the last day before querying. A non-empty list is used as is.
		setarData();
		if(listaCaixas.isEmpty() && caixa != null) {
			listaCaixas.add(caixa);
		} else if(listaCaixas.isEmpty() && caixa == null) {
			listaCaixas = new CaixaService().findAllByPeriodo(DateHelper.zerarHoras(dataInicial),
															  DateHelper.ultimaHoras(dataFinal));
		}
		modeloRelatorio = (TipoImpressoraEnum) SelectionHelper.getObject(cvModeloRelatorio.getSelection());
		super.okPressed();
	}

	/**
	 * A found caixa clears and disables the period, since okPressed uses the caixa itself.
	 * Non-numeric or oversized text makes parseLong throw, and the exception is only logged. The
	 * caixa field is reset, and the month period put back, when the number is not found or is
	 * erased, so a caixa from an earlier lookup does not remain in effect.
	 */
	private void buscaCaixa() {
		if(!txtNumeroCaixa.getText().isEmpty()) {
			try {
				var caixaService = new CaixaService();
				var cx           = caixaService.find(Long.parseLong(txtNumeroCaixa.getText()));
				if (cx != null) {
					dtaPeriodoInicial.setEnabled(false);
					dtaPeriodoFinal.setEnabled(false);
					dtaPeriodoFinal.setValue(null);
					dtaPeriodoInicial.setValue(null);
					caixa = cx;
				} else {
					setErrorMessage("Caixa não Encontrado");
					dtaPeriodoInicial.setEnabled(true);
					dtaPeriodoFinal.setEnabled(true);
					// The month period is put back only when an earlier lookup had set caixa.
					// Otherwise the dates the user typed are kept.
					if (caixa != null) {
						dtaPeriodoFinal.setValue(DateHelper.getUltimoDiaMes(new Date()));
						dtaPeriodoInicial.setValue(DateHelper.getPrimeiroDiaMes(new Date()));
					}
					caixa = null;
				}
			} catch (Exception ex) {
				log.error("Erro ao encontrar caixa informado.", ex);
			}
		} else {
			dtaPeriodoInicial.setEnabled(true);
			dtaPeriodoFinal.setEnabled(true);
			if (caixa != null) {
				dtaPeriodoFinal.setValue(DateHelper.getUltimoDiaMes(new Date()));
				dtaPeriodoInicial.setValue(DateHelper.getPrimeiroDiaMes(new Date()));
			}
			caixa = null;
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
	 * Copies the widget values, which may be null after a caixa or list blanked them.
	 */
	private void setarData() {
		dataInicial = dtaPeriodoInicial.getValue();
		dataFinal   = dtaPeriodoFinal.getValue();
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(421, 300);
	}

	@Override
	public String getTitleDialog() {
		return "Resumo de pix";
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
