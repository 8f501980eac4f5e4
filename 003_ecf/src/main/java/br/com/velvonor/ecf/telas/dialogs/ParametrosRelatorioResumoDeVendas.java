/*
 * Collects the parameters for a sales summary report. The user either types one caixa number,
 * picks several caixas in a checkbox dialog, or gives a free date period, and also chooses one of
 * three print models. Listeners on the number field and the two buttons keep the date widgets in
 * step with that choice. okPressed then turns the widget state into dataInicial, dataFinal, modelo
 * and listaCaixasSelecionados, which the caller reads through the getters after the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ParametrosRelatorioResumoDeVendas extends VelvonorDialog {
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private static Logger log             = Logger.getLogger(ParametrosRelatorioResumoDeVendas.class);
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Date dataInicial;
	private Date dataFinal;
	private Text txtNumeroCaixa;
	/**
	 * Shared by the lookup, the picker, the clear button and okPressed. Whether it is empty
	 * decides if a typed number is looked up and if the dates stay enabled. The picker replaces
	 * the instance with the list it returns, so callers must not keep an older reference.
	 */
	private List<Caixa> listaCaixasSelecionados = Lists.newArrayList();
	private Caixa caixa;
	private TipoImpressoraEnum modelo;
	private ComboViewer cvModeloResumoVendas;
	/**
	 * The order matters because createDialogArea selects index 0, so IMPRESSAO_80MM is the default
	 * model.
	 */
	private List<TipoImpressoraEnum> listaModeloResumoVendas = Lists.newArrayList(TipoImpressoraEnum.IMPRESSAO_80MM,
																		  		  TipoImpressoraEnum.IMPRESSAO_58MM,
																		  		  TipoImpressoraEnum.IMPRESSAO_A4);;
	
	public ParametrosRelatorioResumoDeVendas(final Shell parentShell) {
        super(true);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// The field outlives each opening of the dialog, and okPressed may have appended a caixa
		// to it. Clearing it makes every opening start with no selection.
		listaCaixasSelecionados.clear();
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(6, false));
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblNDoCaixa = new Label(area, SWT.NONE);
		lblNDoCaixa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNDoCaixa.setText("Nº do caixa");
		
		txtNumeroCaixa = new Text(area, SWT.BORDER);
		// habilitaCampos runs after the lookup, so its rule (text or list present means dates
		// disabled) decides the final enabled state of the dates.
		txtNumeroCaixa.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				buscaCaixa();
				habilitaCampos();
			}
		});
		// Only the first character of each insertion is tested, so a paste is judged by its
		// leading character. Backspace, Delete and empty replacements always pass.
		txtNumeroCaixa.addVerifyListener(e -> {
					if ((e.keyCode != SWT.BS) && (e.keyCode != SWT.DEL)) {
                        if (!e.text.isEmpty() && !Character.isDigit(e.text.charAt(0))) {
                            e.doit = false;
                        }
                    }
		});
		// Together with the label and the two buttons, this three-column span fills the six-column
		// grid row.
		txtNumeroCaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
		Button btnSelecionarCaixa = new Button(area, SWT.NONE);
		btnSelecionarCaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Lista os caixas fechados a partir de 02/08/2019
				var calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, 2019);
				calendar.set(Calendar.DAY_OF_MONTH, 2);
				calendar.set(Calendar.MONTH, 7);
		        // The start bound keeps the current time of day, since only year, month and day
		        // are replaced. The picker also receives the current list.
		        var dialog   = new SelecionarCaixaCheckboxDialog(new CaixaService().findAllCaixasDataFechamento(calendar.getTime(), new Date()),listaCaixasSelecionados);
				if (dialog.open() == Window.OK) {
					listaCaixasSelecionados = dialog.getListaCaixasSelecionados();
					caixa = null;
					txtNumeroCaixa.setText(dialog.montaListaCaixas());
					// An empty selection leaves the widgets unlocked, although the text field has
					// already been overwritten by the picker's summary.
					if((listaCaixasSelecionados != null) && (!listaCaixasSelecionados.isEmpty())){
						txtNumeroCaixa.setEnabled(false);
						dtFinal.setEditable(false);
						dtInicial.setEditable(false);
						habilitaCampos();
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
				// Clears in place, so if the list came from the picker, that same object is
				// emptied.
				listaCaixasSelecionados.clear();
				caixa = null;
				txtNumeroCaixa.setText("");
				txtNumeroCaixa.setEnabled(true);
				dtFinal.setEditable(true);
				dtInicial.setEditable(true);
				habilitaCampos();
			}
		});
		btnLimparCaixa.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparCaixa, true, true);
		
		// This row holds label, start date, "até" and an end date spanning three columns, which
		// makes six columns.
		Label lblPeriodoDe = new Label(area, SWT.NONE);
		lblPeriodoDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPeriodoDe.setText("Período de");
		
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
		GridData gdDtFinal = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gdDtFinal.widthHint = 100;
		dtFinal.setLayoutData(gdDtFinal);
		
		Label lblModelo = new Label(area, SWT.NONE);
		lblModelo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblModelo.setText("Modelo");
		
		cvModeloResumoVendas = new ComboViewer(area, SWT.READ_ONLY);
		cvModeloResumoVendas.setContentProvider(ArrayContentProvider.getInstance());
		cvModeloResumoVendas.setInput(listaModeloResumoVendas);
		cvModeloResumoVendas.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				var tipo = (TipoImpressoraEnum) element;
				return tipo.getImpressora();
			}
		});
		Combo combo = cvModeloResumoVendas.getCombo();
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		combo.select(0);
		
		// Four placeholder labels complete the model row after the label and the one-column combo.
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		return area;
	}

	/**
	 * Order matters here. setarData reads the date widgets first, and buscaDatasInicialFinal then
	 * overwrites those dates whenever a caixa or a list exists. A typed caixa is appended to the
	 * list; picking a list or clearing discards a previously typed caixa.
	 */
	@Override
	protected void okPressed() {
		setarData();
		// The combo is read-only and preselected, so the first element is normally the chosen
		// model.
		IStructuredSelection selecao = (IStructuredSelection) cvModeloResumoVendas.getSelection();
		modelo = (TipoImpressoraEnum) selecao.getFirstElement();
		if(caixa != null) {
			listaCaixasSelecionados.add(caixa);
		}
		buscaDatasInicialFinal();
		super.okPressed();
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(350, 270);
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
		return "Resumo de vendas";
	}

	@Override
	public String getMessageDialog() {
		return "Resumo de vendas do usuário logado";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	public TipoImpressoraEnum getModelo() {
		return modelo;
	}

	public void setModelo(TipoImpressoraEnum modelo) {
		this.modelo = modelo;
	}
	
	/**
	 * Looks up only when no list is chosen, because with a list the field holds the picker's
	 * summary text rather than a number. A found caixa fills the dates, using now as the end for a
	 * caixa with no closing date. A number that is not found sets an error and clears caixa. A
	 * parse or service failure is only logged and leaves caixa unchanged.
	 */
	private void buscaCaixa() {
		if((!txtNumeroCaixa.getText().isEmpty()) && (listaCaixasSelecionados.isEmpty())) {
			try {
				var caixaService = new CaixaService();
				var cx           = caixaService.find(Long.parseLong(txtNumeroCaixa.getText()));
				if (cx != null) {
					dtInicial.setEnabled(false);
					dtFinal.setEnabled(false);
					dtInicial.setValue(cx.getDataAbertura());
					dtFinal.setValue(cx.getDataFechamento() != null ? cx.getDataFechamento() : new Date());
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
		} else if (txtNumeroCaixa.getText().isEmpty()) {
			caixa = null;
		}
	}

	public Caixa getCaixa() {
		return caixa;
	}

	public List<Caixa> getListaCaixasSelecionados() {
		return listaCaixasSelecionados;
	}

	public void setListaCaixasSelecionados(List<Caixa> listaCaixasSelecionados) {
		this.listaCaixasSelecionados = listaCaixasSelecionados;
	}

	/**
	 * A typed caixa takes precedence. Otherwise, for a list, the earliest opening and the latest
	 * closing are taken, skipping null dates. For example, openings on days 3 and 1 with closings
	 * on day 4 and null give dataInicial day 1 and dataFinal day 4. With neither a caixa nor a
	 * list, the widget dates read by setarData stay.
	 */
	private void buscaDatasInicialFinal() {
		if(caixa != null) {
			dataInicial = caixa.getDataAbertura();
			dataFinal   = DateHelper.ultimaHoras(caixa.getDataFechamento());
		} else if(!listaCaixasSelecionados.isEmpty()) {
			Date dataMenor = listaCaixasSelecionados.get(0).getDataAbertura();
			Date dataMaior = listaCaixasSelecionados.get(0).getDataFechamento();
			for(var cx : listaCaixasSelecionados) {
				// The first element seeds both bounds. A null opening is replaced by the next
				// caixa's opening, which may also be null.
				if(dataMenor == null) {
					dataMenor = cx.getDataAbertura();
				} else {
					if((cx.getDataAbertura() != null) && (cx.getDataAbertura().compareTo(dataMenor) < 0)) {
						dataMenor = cx.getDataAbertura();
					}
				}
				if(cx.getDataFechamento() != null) {
					if(dataMaior == null) {
						dataMaior = cx.getDataFechamento();
					} else {
						if(cx.getDataFechamento().compareTo(dataMaior) > 0) {
							dataMaior = cx.getDataFechamento();
						}
					}
				}
			}
			// If every date in the list is null, the corresponding bound ends up null.
			dataInicial = dataMenor;
			dataFinal   = dataMaior;
		}
	}
	
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal   = dtFinal.getValue();
	}
	
	/**
	 * The dates are enabled only when both the number field and the list are empty.
	 */
	private void habilitaCampos() {
		if(txtNumeroCaixa.getText().isEmpty() && listaCaixasSelecionados.isEmpty()) {
			dtInicial.setEnabled(true);
			dtFinal.setEnabled(true);
		} else {
			dtInicial.setEnabled(false);
			dtFinal.setEnabled(false);
		}
	}
}
