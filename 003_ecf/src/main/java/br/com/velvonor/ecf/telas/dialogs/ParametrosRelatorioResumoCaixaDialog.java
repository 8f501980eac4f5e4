/*
 * Collects the parameters for the cash-summary report: a period, a print model, and either one
 * caixa typed by number or several picked in SelecionarCaixaCheckboxDialog. Leaving the number
 * field runs buscaCaixa, which keeps the found caixa in the caixa field and fills and locks the
 * date pickers. Picking caixas in the selector fills listaCaixasSelecionados and clears caixa, and
 * the clear button undoes both. On OK, okPressed reads the pickers, appends caixa to the list,
 * lets buscaDatasInicialFinal replace the period with the caixas' own dates, and stores the chosen
 * model. Callers then read the results through the getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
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

public class ParametrosRelatorioResumoCaixaDialog extends VelvonorDialog {
	
	/**
	 * Used only to give the two buttons the form look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private static Logger log = Logger.getLogger(ParametrosRelatorioResumoCaixaDialog.class);
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Date dataInicial;
	private Date dataFinal;
	private Caixa caixa;
	/**
	 * Caixas picked in the selector; replaced by the selector's own list on OK, and okPressed
	 * appends the number-found caixa to it.
	 */
	private List<Caixa> listaCaixasSelecionados = Lists.newArrayList();
	private TipoImpressoraEnum modelo;
	/**
	 * The three print models offered in the combo, in display order; index 0 is preselected.
	 */
	private List<TipoImpressoraEnum> listaModelo = Lists.newArrayList(TipoImpressoraEnum.IMPRESSAO_80MM, TipoImpressoraEnum.IMPRESSAO_58MM, TipoImpressoraEnum.IMPRESSAO_A4);
	private ComboViewer cvModeloResumoVendas;
	private Text txtNumeroCaixa;

	@Override
	protected Control createDialogArea(Composite parent) {
	    // Each build of the dialog area starts with no selection; a list handed in earlier through
	    // setListaCaixasSelecionados is emptied too, since it is the same object that is cleared.
	    listaCaixasSelecionados.clear();
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		// Six columns: label, text spanning 3 and two buttons; then label, start date, "até" and
		// end date spanning 3; then label, combo spanning 2 and three filler labels.
		container.setLayout(new GridLayout(6, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblNumeroCaixa = new Label(container, SWT.NONE);
		lblNumeroCaixa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNumeroCaixa.setText("Nº Caixa ");
		
		txtNumeroCaixa = new Text(container, SWT.BORDER);
		txtNumeroCaixa.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				buscaCaixa();
			}
		});
		// aceita apenas dígitos, além de backspace e delete
		txtNumeroCaixa.addVerifyListener(e -> {
			// Backspace and delete pass untouched; for other edits a non-digit first character
			// cancels the change, so typed text is digits for Long.parseLong in buscaCaixa.
			if (e.keyCode != SWT.BS && e.keyCode != SWT.DEL) {
				if (!e.text.isEmpty() && !Character.isDigit(e.text.charAt(0))) {
					e.doit = false;
					return;
				}
			}

		});
		GridData gdTxtNumeroCaixa = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdTxtNumeroCaixa.widthHint = 180;
		txtNumeroCaixa.setLayoutData(gdTxtNumeroCaixa);

		Button btnSelecionarCaixa = new Button(container, SWT.NONE);
		btnSelecionarCaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Passing the current list lets the selector open with the earlier choice; the
				// caixas offered come from CaixaService.findAllDtFechamentoDecrescente.
				SelecionarCaixaCheckboxDialog dialog = new SelecionarCaixaCheckboxDialog(new CaixaService().findAllDtFechamentoDecrescente(), listaCaixasSelecionados);

				if (dialog.open() == Dialog.OK) {
					listaCaixasSelecionados = dialog.getListaCaixasSelecionados();
					// aqui monta string do(s) caixa(s) e joga no text
					txtNumeroCaixa.setText(dialog.montaListaCaixas());
					// A null or empty result leaves every field as it was, including a caixa found
					// earlier by number.
					if (listaCaixasSelecionados != null && !listaCaixasSelecionados.isEmpty()) {
						caixa = null;
						txtNumeroCaixa.setEnabled(false);
						dtFinal.setEditable(false);
						dtInicial.setEditable(false);
					}
					
				}
			}
		});
		btnSelecionarCaixa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarCaixa, true, true);
		
		Button btnLimparCaixa = new Button(container, SWT.NONE);
		btnLimparCaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Also resets the caixa found by number, so okPressed no longer uses it.
				listaCaixasSelecionados.clear();
				caixa = null;
				// Both setEnabled and setEditable are reset because buscaCaixa disables the
				// pickers while the selector path only makes them read-only.
				dtInicial.setEnabled(true);
				dtFinal.setEnabled(true);
				txtNumeroCaixa.setText("");
				dtFinal.setEditable(true);
				dtInicial.setEditable(true);
				txtNumeroCaixa.setEnabled(true);
			}
		});
		btnLimparCaixa.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparCaixa, true, true);
		
		Label lblPeriodo = new Label(container, SWT.NONE);
		lblPeriodo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPeriodo.setText("Período de");
		
		dtInicial = new DateChooserComboAdapter(container);
		GridData gdDateChooserComboAdapter = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDateChooserComboAdapter.widthHint = 100;
		dtInicial.setLayoutData(gdDateChooserComboAdapter);
		
		Label lblAte = new Label(container, SWT.NONE);
		GridData gdLblAte = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gdLblAte.widthHint = 19;
		lblAte.setLayoutData(gdLblAte);
		lblAte.setText("até");
		
		dtFinal = new DateChooserComboAdapter(container);
		GridData gdDateChooserComboAdapterFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		gdDateChooserComboAdapterFinal.widthHint = 100;
		dtFinal.setLayoutData(gdDateChooserComboAdapterFinal);
		
		Label lblModelo = new Label(container, SWT.NONE);
		lblModelo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblModelo.setText("Modelo");
		
		cvModeloResumoVendas = new ComboViewer(container, SWT.READ_ONLY);
		cvModeloResumoVendas.setContentProvider(ArrayContentProvider.getInstance());
		cvModeloResumoVendas.setInput(listaModelo);
		cvModeloResumoVendas.setLabelProvider(new LabelProvider() {
		    @Override
		    public String getText(Object element) {
			return ((TipoImpressoraEnum) element).getImpressora();
		    }
		});
		Combo combo = cvModeloResumoVendas.getCombo();
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		// Preselecting index 0 means okPressed gets a model even if the user never opens the
		// combo.
		combo.select(0);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		
		
		
		return area;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed size in pixels, 355 wide by 280 high.
		return new Point(355, 280);
	}

	@Override
	public String getTitleDialog() {
		return "Resumo de caixa";
	}

	@Override
	public String getMessageDialog() {
	    return "Resumo de caixa do usuário logado";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	/**
	 * The period and model hold picker and combo values only after okPressed; values given to the
	 * setters are overwritten there.
	 */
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

	public TipoImpressoraEnum getModelo() {
		return modelo;
	}

	public void setModelo(TipoImpressoraEnum modelo) {
		this.modelo = modelo;
	}
	
	@Override
	protected void okPressed() {
		// Reading the pickers first means a period typed by hand survives only when there is
		// neither a caixa nor a selection; otherwise buscaDatasInicialFinal overwrites it.
		setarData();
		// A caixa found by number is added to the list; choosing boxes in the selector drops it.
		// buscaDatasInicialFinal then gives that single caixa priority for the period.
		if(caixa != null) {
		    listaCaixasSelecionados.add(caixa);
		}
		
		buscaDatasInicialFinal();
		
		IStructuredSelection selecao = (IStructuredSelection) cvModeloResumoVendas.getSelection();
		modelo = (TipoImpressoraEnum) selecao.getFirstElement();
		
		// super.okPressed closes the dialog, so every value callers read must be set before this
		// call.
		super.okPressed();
	}

	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}
	
	private void buscaCaixa() {
		// Empty text releases the pickers and forgets the caixa.
		if (!txtNumeroCaixa.getText().isEmpty()) {
			// After a selector choice the field holds the selector's text rather than a typed
			// number, so no lookup runs.
			if(listaCaixasSelecionados.isEmpty()) {
				try {
					CaixaService caixaService = new CaixaService();
					// A digit string too long for a long makes parseLong throw; the catch only
					// logs it and leaves caixa and the pickers unchanged.
					Caixa cx = caixaService.find(Long.parseLong(txtNumeroCaixa.getText()));

					if (cx != null) {
						dtInicial.setEnabled(false);
						dtFinal.setEnabled(false);
						dtInicial.setValue(cx.getDataAbertura());
						// An open caixa has no closing date, so the end picker shows the current
						// moment; buscaDatasInicialFinal reads the caixa's own closing date, so
						// the stored period end is null in that case.
						dtFinal.setValue((cx.getDataFechamento() != null) ? cx.getDataFechamento() : new Date());
						caixa = cx;
					} else {
						setErrorMessage("Caixa não Encontrado");
						caixa = null;
						dtInicial.setEnabled(true);
						dtFinal.setEnabled(true);
					}
				} catch (Exception ex) {
					log.error("Erro ao encontrar caixa informado.", ex);
				}
			}
		} else {
			caixa = null;
			dtInicial.setEnabled(true);
			dtFinal.setEnabled(true);
		}
	}
	
	// período vai da menor abertura ao maior fechamento entre os caixas selecionados
	private void buscaDatasInicialFinal() {
		// A number-found caixa wins: its opening and closing dates become the period, the closing
		// date possibly null.
		if(caixa != null) {
		    dataInicial = caixa.getDataAbertura();	
		    dataFinal = caixa.getDataFechamento();
		} else if(!listaCaixasSelecionados.isEmpty()){
			// The bounds are seeded from the first element, and the loop then scans the whole
			// list, that first element included; the loop variable caixa shadows the field.
			Date dataMenor = listaCaixasSelecionados.get(0).getDataAbertura();
			Date dataMaior = listaCaixasSelecionados.get(0).getDataFechamento();
			for(Caixa caixa: listaCaixasSelecionados) {
				// A null minimum is replaced by the next caixa's opening date even if that is also
				// null; null openings never lower a minimum already set.
				if(dataMenor == null) {
					dataMenor = caixa.getDataAbertura();
				}else {
					if( caixa.getDataAbertura() != null &&  caixa.getDataAbertura().compareTo(dataMenor) < 0) {
						dataMenor = caixa.getDataAbertura();
					}
				}
				// Caixas without a closing date are skipped, so dataFinal is null only when no
				// caixa in the list has one. Example: openings on day 1 and day 5 with closings on
				// day 2 and null give day 1 to day 2.
				if(caixa.getDataFechamento() != null) {
					if(dataMaior == null) {
						dataMaior = caixa.getDataFechamento();
					} else {
						if(caixa.getDataFechamento().compareTo(dataMaior) > 0) {
							dataMaior = caixa.getDataFechamento();
						}
					}
				}
			}
			dataInicial = dataMenor;
			dataFinal = dataMaior;
		}
	}

	/**
	 * After OK this is non-null only when the caixa came from a number lookup, and it is then also
	 * in getListaCaixasSelecionados.
	 */
	public Caixa getCaixa() {
		return caixa;
	}

	public List<Caixa> getListaCaixasSelecionados() {
		return listaCaixasSelecionados;
	}

	public void setListaCaixasSelecionados(List<Caixa> listaCaixasSelecionados) {
		this.listaCaixasSelecionados = listaCaixasSelecionados;
	}
}
