package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Arrays;
import java.util.Date;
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
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class ParametrosVendasDepartamentoDialog extends VelvonorDialog {
	/**
	 * Creates the sections and composites and adapts the widgets to the form look; built at
	 * construction time, so it exists before createDialogArea runs.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Button btnTodos;
	private Button btnNotaFiscal;
	private Button btnNotaFiscalConsumidor;
	private Button btnAuxiliarDeVenda;
	private Button btnSat;
	private Button btnConsiderarValorTotal;
	private Text txtVendedor;
	private Text txtCliente;
	/**
	 * The seller, client and department fields are set the moment a picker or clear button is
	 * pressed, not on OK. Their values therefore reflect the last pick even if OK is never
	 * accepted.
	 */
	private Funcionario funcionario;
	private ClienteFornecedor cliente;
	/**
	 * Filled by setarData, which okPressed calls before validating. A rejected OK still updates
	 * the dates.
	 */
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * These flags stay at their defaults (false) until okPressed passes the origin check and
	 * copies the checkbox states into them.
	 */
	private boolean sat;
	private boolean auxiliarVenda;
	private boolean notaFiscal;
	private boolean notaFiscalConsumidor;
	private boolean trocaDevolucao;
	private boolean considerarValorTotal;
	private Departamento departamento;
	private Text txtDepartamento;
	private ComboViewer cvAgrupamento;
	/**
	 * Grouping codes shown in the combo. "D" must stay first: the initial select(0) and the
	 * default of agrupamento both rely on index 0 being "D".
	 */
	private List<String> listAgrupamento = Arrays.asList("D", "S", "M");
	/**
	 * Changed only by the combo's selection listener. The initial value must match the item
	 * selected by select(0), because a programmatic select fires no selection event.
	 */
	private String agrupamento = "D";
	private Button btnTrocaDevolucao;
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Four columns so the period fits on one row: label, start date, label, end date.
		area.setLayout(new GridLayout(4, false));
		setTituloSection("Período");
		
		Label lblDataInicial = new Label(area, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataInicial.setText("Data inicial");
		
		dtInicial = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.INICIO);
		
		Label lblDataFinal = new Label(area, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataFinal.setText("Data final");
		
		dtFinal = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.FIM);
		
		Section sctnDepartamento = formToolkit.createSection(area, Section.TITLE_BAR);
		// Spans all four columns of the area so the section takes a full row of its own.
		GridData gd_sctnDepartamento = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		sctnDepartamento.setLayoutData(gd_sctnDepartamento);
		formToolkit.paintBordersFor(sctnDepartamento);
		sctnDepartamento.setText("Departamento");
		
		Composite compositeDepartamento = formToolkit.createComposite(sctnDepartamento, SWT.NONE);
		formToolkit.paintBordersFor(compositeDepartamento);
		sctnDepartamento.setClient(compositeDepartamento);
		compositeDepartamento.setLayout(new GridLayout(3, false));
		
		txtDepartamento = new Text(compositeDepartamento, SWT.BORDER);
		// Disabled so the department can only be changed through the search and clear buttons,
		// which keep the text in step with the departamento field.
		txtDepartamento.setEnabled(false);
		txtDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtDepartamento, true, true);
		
		Button btnBuscarDepartamento = new Button(compositeDepartamento, SWT.NONE);
		btnBuscarDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// If the selection dialog returns null, the result matches the clear button: the
				// field becomes null and atualizarTextoDepartamento blanks the text.
				departamento = DialogHelper.openDepartamentoSelectionDialog();
				atualizarTextoDepartamento();
			}
		});
		btnBuscarDepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnBuscarDepartamento, true, true);
		
		Button btnLimparDepartamento = new Button(compositeDepartamento, SWT.NONE);
		btnLimparDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				departamento = null;
				atualizarTextoDepartamento();
			}
		});
		btnLimparDepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparDepartamento, true, true);
		
		Section sctnAgrupamento = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnAgrupamento.setDescription("");
		sctnAgrupamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnAgrupamento);
		sctnAgrupamento.setText("Agrupamento");
		
		Composite compositeAgrupamento = formToolkit.createComposite(sctnAgrupamento, SWT.NONE);
		formToolkit.paintBordersFor(compositeAgrupamento);
		sctnAgrupamento.setClient(compositeAgrupamento);
		compositeAgrupamento.setLayout(new GridLayout(4, false));
		
		Label lblAgrupar = new Label(compositeAgrupamento, SWT.NONE);
		lblAgrupar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAgrupar, true, true);
		lblAgrupar.setText("Agrupar");
		
		cvAgrupamento = new ComboViewer(compositeAgrupamento, SWT.READ_ONLY);
		final Combo cbAgrupamento = cvAgrupamento.getCombo();
		cbAgrupamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The viewer's input list holds only Strings, so the selected element is cast back
				// to its code ("D", "S" or "M").
				agrupamento = (String) SelectionHelper.getObject(cvAgrupamento.getSelection());
			}
		});
		cvAgrupamento.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Matching ignores case, and any value that is neither D nor S falls through to
				// "Marca". For example, "s" shows "Subdepartamento" and "M" shows "Marca".
				if(element.toString().equalsIgnoreCase("D"))
					return "Departamento";
				if(element.toString().equalsIgnoreCase("S"))
					return "Subdepartamento";
				return "Marca";
			}
		});
		cvAgrupamento.setContentProvider(ArrayContentProvider.getInstance());
		cvAgrupamento.setInput(listAgrupamento);
		final GridData gdCbAgrupamento = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdCbAgrupamento.widthHint = 136;
		cbAgrupamento.setLayoutData(gdCbAgrupamento);
		formToolkit.paintBordersFor(cbAgrupamento);
		// Programmatic selection does not notify the listener above, so agrupamento keeps its
		// initializer "D". That value matches only because "D" is element 0.
		cbAgrupamento.select(0);
		
		Section sctnOrigem = formToolkit.createSection(area, Section.TITLE_BAR);
		GridData gd_sctnOrigem = new GridData(SWT.FILL, SWT.TOP, false, false, 6, 1);
		// Fixed height and width hints keep the two rows of origin checkboxes visible at the
		// dialog's fixed size.
		gd_sctnOrigem.heightHint = 80;
		gd_sctnOrigem.widthHint = 423;
		sctnOrigem.setLayoutData(gd_sctnOrigem);
		formToolkit.paintBordersFor(sctnOrigem);
		sctnOrigem.setText("Origem");
		sctnOrigem.setExpanded(true);
		
		Composite compositeOrigem = formToolkit.createComposite(sctnOrigem, SWT.NONE);
		formToolkit.paintBordersFor(compositeOrigem);
		sctnOrigem.setClient(compositeOrigem);
		// Four columns hold the six origin checkboxes plus the two empty labels added further
		// down, making two full rows of four cells.
		TableWrapLayout twlCompositeOrigem = new TableWrapLayout();
		twlCompositeOrigem.numColumns = 4;
		compositeOrigem.setLayout(twlCompositeOrigem);
		
		btnTodos = new Button(compositeOrigem, SWT.CHECK);
		btnTodos.setSelection(true);
		btnTodos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(btnTodos.getSelection()){
					btnNotaFiscal.setSelection(true);
					btnNotaFiscalConsumidor.setSelection(true);
					btnAuxiliarDeVenda.setSelection(true);
					btnSat.setSelection(true);
					btnTrocaDevolucao.setSelection(true);
				}else{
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
		btnTrocaDevolucao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(btnTrocaDevolucao.getSelection() && btnNotaFiscal.getSelection() && btnNotaFiscalConsumidor.getSelection() && btnAuxiliarDeVenda.getSelection() && btnSat.getSelection())
					btnTodos.setSelection(true);
				else
					btnTodos.setSelection(false);
			}
		});
		btnTrocaDevolucao.setText("Troca/Devolução");
		
		btnNotaFiscalConsumidor = new Button(compositeOrigem, SWT.CHECK);
		btnNotaFiscalConsumidor.setSelection(true);
		btnNotaFiscalConsumidor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(btnTrocaDevolucao.getSelection() && btnNotaFiscal.getSelection() && btnNotaFiscalConsumidor.getSelection() && btnAuxiliarDeVenda.getSelection() && btnSat.getSelection())
					btnTodos.setSelection(true);
				else
					btnTodos.setSelection(false);
			}
		});
		btnNotaFiscalConsumidor.setText("Nota fiscal consumidor");
		
		btnAuxiliarDeVenda = new Button(compositeOrigem, SWT.CHECK);
		btnAuxiliarDeVenda.setSelection(true);
		btnAuxiliarDeVenda.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(btnTrocaDevolucao.getSelection() && btnNotaFiscal.getSelection() && btnNotaFiscalConsumidor.getSelection() && btnAuxiliarDeVenda.getSelection() && btnSat.getSelection())
					btnTodos.setSelection(true);
				else
					btnTodos.setSelection(false);
			}
		});
		btnAuxiliarDeVenda.setText("Auxiliar de vendas");
		
		btnNotaFiscal = new Button(compositeOrigem, SWT.CHECK);
		btnNotaFiscal.setSelection(true);
		btnNotaFiscal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(btnTrocaDevolucao.getSelection() && btnNotaFiscal.getSelection() && btnNotaFiscalConsumidor.getSelection() && btnAuxiliarDeVenda.getSelection() && btnSat.getSelection())
					btnTodos.setSelection(true);
				else
					btnTodos.setSelection(false);
			}
		});
		btnNotaFiscal.setText("Nota fiscal");
		
		btnSat = new Button(compositeOrigem, SWT.CHECK);
		btnSat.setSelection(true);
		btnSat.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(btnTrocaDevolucao.getSelection() && btnNotaFiscal.getSelection() && btnNotaFiscalConsumidor.getSelection() && btnAuxiliarDeVenda.getSelection() && btnSat.getSelection())
					btnTodos.setSelection(true);
				else
					btnTodos.setSelection(false);
			}
		});
		btnSat.setText("Cupom fiscal SAT");
		
		// Parented to the Agrupamento composite, not Origem, so it sits beside the grouping combo.
		// It starts unchecked and is read only in okPressed.
		btnConsiderarValorTotal = new Button(compositeAgrupamento, SWT.CHECK);
		btnConsiderarValorTotal.setSelection(false);
		btnConsiderarValorTotal.setText("Considerar valor total da venda");
		// Two empty fillers complete the second row of the four-column origin grid (NF, SAT,
		// filler, filler).
		new Label(compositeOrigem, SWT.NONE);
		new Label(compositeOrigem, SWT.NONE);
		
		Section sctnVendedorCliente = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnVendedorCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
		formToolkit.paintBordersFor(sctnVendedorCliente);
		sctnVendedorCliente.setText("Cliente/Vendedor\r\n");
		sctnVendedorCliente.setExpanded(true);
		
		Composite compositeVendedorCliente = new Composite(sctnVendedorCliente, SWT.NONE);
		formToolkit.adapt(compositeVendedorCliente);
		formToolkit.paintBordersFor(compositeVendedorCliente);
		sctnVendedorCliente.setClient(compositeVendedorCliente);
		// Nine columns fit each row exactly: label (1), text spanning 6, search button (1) and
		// clear button (1). The seller row and the client row each fill one line.
		compositeVendedorCliente.setLayout(new GridLayout(9, false));
		
		Label lblVendedor = new Label(compositeVendedorCliente, SWT.NONE);
		lblVendedor.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblVendedor.setText("Vendedor");
		
		txtVendedor = new Text(compositeVendedorCliente, SWT.BORDER);
		GridData gdTxtVendedor = new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1);
		gdTxtVendedor.widthHint = 188;
		txtVendedor.setLayoutData(gdTxtVendedor);
		// Read-only display. The seller is changed only through the two buttons, which call
		// atualizarTextoFuncionario.
		txtVendedor.setEnabled(false);
		
		Button btnSelecionarVendedor = new Button(compositeVendedorCliente, SWT.NONE);
		btnSelecionarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				funcionario = DialogHelper.openFuncionarioSelectionDialog();
				atualizarTextoFuncionario();
			}
		});
		btnSelecionarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarVendedor, true, true);
		
		Button btnLimparVendedor = new Button(compositeVendedorCliente, SWT.NONE);
		btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				funcionario = null;
				atualizarTextoFuncionario();
			}
		});
		btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparVendedor, true, true);
		
		Label lblCliente = new Label(compositeVendedorCliente, SWT.NONE);
		formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente");
		
		txtCliente = new Text(compositeVendedorCliente, SWT.BORDER);
		GridData gd_txtCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1);
		gd_txtCliente.widthHint = 48;
		txtCliente.setLayoutData(gd_txtCliente);
		txtCliente.setEnabled(false);
		formToolkit.adapt(txtCliente, true, true);
		
		Button btnSelecionalCliente = new Button(compositeVendedorCliente, SWT.NONE);
		btnSelecionalCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Uses the all-types client/supplier picker. A null result leaves cliente null and
				// clears the text, just as the clear button does.
				cliente = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				atualizarTextoCliente();
			}
		});
		btnSelecionalCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionalCliente, true, true);
		
		Button btnLimparCliente = new Button(compositeVendedorCliente, SWT.NONE);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cliente = null;
				atualizarTextoCliente();
			}
		});
		btnLimparCliente.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/clear16.png"));
		formToolkit.adapt(btnLimparCliente, true, true);
		
		return area;
	}
	
	@Override
	protected void okPressed() {
		// Dates are captured before the origin check, so they change even when the check below
		// rejects the OK.
		setarData();
		
		if(!btnTrocaDevolucao.getSelection() && !btnAuxiliarDeVenda.getSelection() && !btnNotaFiscal.getSelection() && !btnNotaFiscalConsumidor.getSelection() && !btnSat.getSelection()){
			setErrorMessage("Selecione pelo menos 1 origem");
			return;
		}
		
		// The getters read these copies rather than the checkboxes, so the results stay available
		// without touching the widgets.
		sat = btnSat.getSelection();
		auxiliarVenda = btnAuxiliarDeVenda.getSelection();
		notaFiscal = btnNotaFiscal.getSelection();
		notaFiscalConsumidor = btnNotaFiscalConsumidor.getSelection();
		trocaDevolucao = btnTrocaDevolucao.getSelection();
		considerarValorTotal = btnConsiderarValorTotal.getSelection();
		
		super.okPressed();
	}
	
	private void setarData(){
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}
	
	protected void atualizarTextoFuncionario(){
		// A null seller gives an empty string. This one method therefore serves both the select
		// and the clear button.
		txtVendedor.setText(funcionario != null ? funcionario.getCodigoNome() : "");
	}
	
	protected void atualizarTextoDepartamento(){
		// Same null-to-empty rule as the seller text. getNomeExibicao is used for display only;
		// the Departamento object itself is what getDepartamento returns.
		txtDepartamento.setText(departamento != null ? departamento.getNomeExibicao() : "");
	}
	
	protected void atualizarTextoCliente(){
		txtCliente.setText(cliente != null ? cliente.getNome() : "");
	}
	
	public Funcionario getFuncionario() {
		return funcionario;
	}

	public boolean isConsiderarValorTotal() {
		return considerarValorTotal;
	}

	/**
	 * Changes only the field. The seller text box is refreshed only when atualizarTextoFuncionario
	 * is called.
	 */
	public void setFuncionario(Funcionario funcionario) {
		this.funcionario = funcionario;
	}
	
	public ClienteFornecedor getCliente() {
		return cliente;
	}

	public void setCliente(ClienteFornecedor cliente) {
		this.cliente = cliente;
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

	public boolean isSat() {
		return sat;
	}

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
	
	public Departamento getDepartamento() {
		return departamento;
	}
	
	public void setDepartamento(Departamento departamento) {
		this.departamento = departamento;
	}
	
	/**
	 * Returns the code ("D", "S" or "M"), not the label shown in the combo.
	 */
	public String getAgrupamento() {
		return agrupamento;
	}
	
	/**
	 * Returns the same flag as isConsiderarValorTotal, the total-value checkbox state captured at
	 * OK.
	 */
	public boolean getTodasVendas() {
		return considerarValorTotal;
	}

	public boolean isTrocaDevolucao() {
		return trocaDevolucao;
	}

	public void setTrocaDevolucao(boolean trocaDevolucao) {
		this.trocaDevolucao = trocaDevolucao;
	}

	public void setAgrupamento(String agrupamento) {
		this.agrupamento = agrupamento;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial size in pixels, sized for the hints set on the origin section and the text
		// fields.
		return new Point(550, 517);
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de vendas por departamento";
	}

	@Override
	public String getMessageDialog() {
		return "Preencha os filtros para gerar o relatório";
	}

	@Override
	public Image getImageDialog() {
		// No header image is supplied for this dialog.
		return null;
	}
}
