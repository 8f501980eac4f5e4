/*
 * A dialog that collects the parameters of a service summary report: a period, optionally tied to
 * one caixa or to a set of caixas, and a printer model. Typing a caixa number and leaving the
 * field runs buscaCaixa, which fills and locks the date pickers. Picking caixas in a checkbox
 * dialog locks every input, and the clear button unlocks them. On OK the period is read from the
 * pickers and then overridden by buscaDatasInicialFinal, where a single caixa wins over a picked
 * list. Callers read the period, model, caixa and list through the getters.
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ParametrosRelatorioResumoDeServicoDialog extends VelvonorDialog {

	/**
	 * Used here only to adapt the select and clear buttons.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtNumeroCaixa;
	private TipoImpressoraEnum modelo;
	
	/**
	 * Holds the caixas chosen in the checkbox dialog. When non-empty and no single caixa is set,
	 * their dates define the period on OK.
	 */
	private List<Caixa> listaCaixasSelecionados = Lists.newArrayList();
	
	private static Logger log = Logger.getLogger(ParametrosRelatorioResumoDeServicoDialog.class);
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * Set by buscaCaixa on a successful lookup. Once set, it overrides both the pickers and the
	 * picked list when the period is computed.
	 */
	private Caixa caixa;
	/**
	 * Offered in this order, so the first combo entry is the 80 mm model.
	 */
	private List<TipoImpressoraEnum> listaModelo = Lists.newArrayList(TipoImpressoraEnum.IMPRESSAO_80MM,TipoImpressoraEnum.IMPRESSAO_58MM);
	private ComboViewer cvModeloResumoServico;

	public ParametrosRelatorioResumoDeServicoDialog(Shell parentShell) {
		super(true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Emptying the list each time the area is built stops an earlier selection from carrying
		// over. Because clear works on the held reference, it also empties a list that was handed
		// in through setListaCaixasSelecionados.
		listaCaixasSelecionados.clear();
		Composite area = (Composite) super.createDialogArea(parent);
		// Six columns per row: label, number field spanning three, and two buttons; then label,
		// picker, label, and a picker spanning three; then label, a combo spanning two, and three
		// filler labels.
		area.setLayout(new GridLayout(6, false));
		GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		area.setLayoutData(gd_composite);
		
		Label lblNDoCaixa = new Label(area, SWT.NONE);
		lblNDoCaixa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNDoCaixa.setText("Nº do caixa");
		
		txtNumeroCaixa = new Text(area, SWT.BORDER);
		txtNumeroCaixa.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Leaving the number field is the only trigger for the lookup, so a number typed
				// and then followed by OK with the focus still in the field may not be looked up.
				buscaCaixa();
			}
		});
		
		// Aceita apenas dígitos, além de backspace e delete
		txtNumeroCaixa.addVerifyListener(e -> {
			// Backspace, Delete and empty text, as from a deletion, always pass.
			// Only the first character of inserted text is checked, so a paste that starts with a
			// digit is accepted whole.
			if (e.keyCode != SWT.BS && e.keyCode != SWT.DEL) {
				if (!e.text.isEmpty()) {
					if (!Character.isDigit(e.text.charAt(0))) {
						e.doit = false;
						return;
					}
				}
			}
		});
		txtNumeroCaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
		Button btnSelecionarCaixa = new Button(area, SWT.NONE);
		btnSelecionarCaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			
				// The current list is passed to the checkbox dialog. On OK the list is replaced by
				// its result and the field shows the dialog's text. A non-empty result clears the
				// single caixa and locks all three inputs, so the list alone sets the period.
				SelecionarCaixaCheckboxDialog dialog = new SelecionarCaixaCheckboxDialog(new CaixaService().findAllDtFechamentoDecrescente(),listaCaixasSelecionados);
				if(dialog.open()==Dialog.OK){
					listaCaixasSelecionados = dialog.getListaCaixasSelecionados();
					txtNumeroCaixa.setText(dialog.montaListaCaixas());
					if(listaCaixasSelecionados!=null && !listaCaixasSelecionados.isEmpty()){
						caixa = null;
						txtNumeroCaixa.setEnabled(false);
						dtFinal.setEnabled(false);
						dtInicial.setEnabled(false);
					}
				}
			}
		});
		btnSelecionarCaixa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarCaixa, true, true);
		
		Button btnLimparCaixa = new Button(area, SWT.NONE);
		btnLimparCaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears the caixa list and the caixa field set by buscaCaixa, and re-enables the
				// inputs.
				listaCaixasSelecionados.clear();
				// Clearing caixa as well lets buscaDatasInicialFinal fall back to the pickers on
				// OK.
				caixa = null;
				txtNumeroCaixa.setText("");
				dtFinal.setEnabled(true);
				dtInicial.setEnabled(true);
				txtNumeroCaixa.setEnabled(true);
			}
		});
		btnLimparCaixa.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparCaixa, true, true);
		
		Label lblPeriodoDe = new Label(area, SWT.NONE);
		lblPeriodoDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPeriodoDe.setText("Período de");
		
		// Created without a TipoDateChooser argument, unlike the pickers in the account summary
		// dialog.
		dtInicial = new DateChooserComboAdapter(area, SWT.BORDER);
		GridData gdDtInicial = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdDtInicial.widthHint = 100;
		dtInicial.setLayoutData(gdDtInicial);
		
		Label label = new Label(area, SWT.NONE);
		GridData gdLabel = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdLabel.widthHint = 18;
		label.setLayoutData(gdLabel);
		label.setText("até");
		
		dtFinal = new DateChooserComboAdapter(area, SWT.BORDER);
		GridData gdDtFinal = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdDtFinal.widthHint = 100;
		dtFinal.setLayoutData(gdDtFinal);

		Label lblModelo = new Label(area, SWT.NONE);
		lblModelo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblModelo.setText("Modelo");
		
		cvModeloResumoServico = new ComboViewer(area, SWT.READ_ONLY);
		cvModeloResumoServico.setContentProvider(ArrayContentProvider.getInstance());
		cvModeloResumoServico.setInput(listaModelo);
		cvModeloResumoServico.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				TipoImpressoraEnum imp = (TipoImpressoraEnum) element;
				return imp.getImpressora();
			}
		});
		Combo combo = cvModeloResumoServico.getCombo();
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		combo.select(0);
		// These three empty labels fill the remaining cells of the last row, making 1 + 2 + 3 = 6
		// columns.
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		
		return area;
	}

	public TipoImpressoraEnum getModelo() {
		return modelo;
	}

	public void setModelo(TipoImpressoraEnum modelo) {
		this.modelo = modelo;
	}
	
	@Override
	protected void okPressed() {
		setarData();
		
		// The combo starts with index 0 selected, so unless the user changes it the 80 mm model is
		// returned.
		IStructuredSelection selecao = (IStructuredSelection) cvModeloResumoServico.getSelection();
		modelo = (TipoImpressoraEnum) selecao.getFirstElement();
		
		// Runs after setarData, so its values replace the picker dates. There is no validation,
		// and the dialog always closes on OK.
		buscaDatasInicialFinal();
		
		super.okPressed();
	}
	
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}
	
	/**
	 * Priority is the single caixa first, then the picked list, and otherwise the picker values
	 * from setarData are left unchanged. The single caixa's stored dates are copied as they are.
	 */
	private void buscaDatasInicialFinal() {
		
		if(caixa!=null){
			dataInicial = caixa.getDataAbertura();
			dataFinal = caixa.getDataFechamento();
		}else if(!listaCaixasSelecionados.isEmpty()){
			Date dataMenor = listaCaixasSelecionados.get(0).getDataAbertura();
			Date dataMaior = listaCaixasSelecionados.get(0).getDataFechamento();
			// Keeps the earliest opening date and the latest closing date, skipping null closing
			// dates. Example: openings of the 10th and the 3rd with closings of the 12th and null
			// give a period from the 3rd to the 12th. If every closing is null, dataFinal ends up
			// null.
			for(Caixa caixa : listaCaixasSelecionados){
				if(dataMenor==null) dataMenor = caixa.getDataAbertura();
				else if(caixa.getDataAbertura()!=null && caixa.getDataAbertura().compareTo(dataMenor)<0) dataMenor = caixa.getDataAbertura();
				if(caixa.getDataFechamento()!=null){
					if(dataMaior==null) dataMaior = caixa.getDataFechamento();
					else if(caixa.getDataFechamento().compareTo(dataMaior)>0) dataMaior = caixa.getDataFechamento();
				}
			}
			dataInicial = dataMenor;
			dataFinal = dataMaior;
		}
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(350, 266);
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

	@Override
	public String getTitleDialog() {
		return "Resumo de serviços";
	}

	@Override
	public String getMessageDialog() {
		return "Resumo de serviços do usuário logado";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	private void buscaCaixa() {
		if(!txtNumeroCaixa.getText().isEmpty()){
			try {
				CaixaService caixaService = new CaixaService();
				// parseLong throws for text that is not a number or is too large for a long, for
				// example a paste starting with a digit. The catch below only logs it, leaving
				// caixa, the pickers and the error message unchanged.
				Caixa cx = caixaService.find(Long.parseLong(txtNumeroCaixa.getText()));
				if(cx!=null){
					dtInicial.setEnabled(false);
					dtFinal.setEnabled(false);
					dtInicial.setValue(cx.getDataAbertura());
					// A caixa with no closing date shows the current date as the end of the
					// period.
					dtFinal.setValue(cx.getDataFechamento()!=null?cx.getDataFechamento():new Date());
					setErrorMessage(null);
					// Assigned on success; a later failed lookup, an emptied field, a picked list or
					// the clear button clears it, so it takes priority in buscaDatasInicialFinal
					// only while valid.
					this.caixa = cx;
				}else{
					// The picker values from the earlier fill stay in place; only the lock is
					// lifted.
					setErrorMessage("Caixa não Encontrado");
					this.caixa = null;
					dtInicial.setEnabled(true);
					dtFinal.setEnabled(true);
				}
			} catch (Exception ex) {
				log.error("Erro ao encontrar caixa informado.", ex);
			}
		}else{
			// An emptied field drops the single caixa, and the pickers become editable again.
			this.caixa = null;
			dtInicial.setEnabled(true);
			dtFinal.setEnabled(true);
		}
	}

	public Caixa getCaixa() {
		return caixa;
	}

	public List<Caixa> getListaCaixasSelecionados() {
		// This returns the live list itself, so later changes made by the dialog are visible to
		// the caller.
		return listaCaixasSelecionados;
	}

	public void setListaCaixasSelecionados(List<Caixa> listaCaixasSelecionados) {
		this.listaCaixasSelecionados = listaCaixasSelecionados;
	}
}
