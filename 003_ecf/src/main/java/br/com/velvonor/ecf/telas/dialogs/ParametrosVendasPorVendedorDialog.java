package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class ParametrosVendasPorVendedorDialog extends VelvonorDialog {

	private Text txtVendedor;
	/**
	 * Selected seller, or null when none is chosen. The dialog message tells the user that no
	 * seller means all sellers.
	 */
	private Funcionario funcionario = null;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Filled by setarData on every OK attempt from the two date choosers, and null until the first
	 * attempt.
	 */
	private Date dataInicial;
	private Date dataFinal;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	private Button btnAuxiliarDeVenda;
	private Button btnNotaFiscalConsumidor;
	private Button btnNotaFiscal;
	private Button btnTodos;
	/**
	 * These origin flags are copies of the checkboxes, taken only when okPressed passes
	 * validation. Until then they keep their default of false, or whatever a setter put there.
	 */
	private boolean sat;
	private boolean auxiliarVenda;
	private boolean notaFiscal ;
	private boolean notaFiscalConsumidor;
	private boolean trocaDevolucao;
	private Button btnSat;
	private Button btnTrocaDevolucao;
	private ComboViewer cvOrdenacao;
	private Button btnBuscarSomenteVendas;
	/**
	 * Sort keys offered in the combo. getOrder returns one of these strings unchanged, and the
	 * label provider maps each one to its display text. The list order matters because the combo
	 * preselects index 1.
	 */
	private List<String> ordenacao = Lists.newArrayList("descricao asc", "valortotal desc", "quantidade desc"); 
	private String order;
	private boolean somenteComVendedor;
	private Button btnDetalhado;
	private Button btnResumido;
	
	private boolean isDetalhado;
	private Section sctnEmpresas;

	private TableViewer tvEmpresas;
	/**
	 * The table reads this list by reference through ArrayContentProvider. Every change made to it
	 * must be followed by tvEmpresas.refresh() for the table to show it.
	 */
	private List<Empresa> empresas = new ArrayList<Empresa>();
	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 */
	public ParametrosVendasPorVendedorDialog(Shell parentShell) {
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		container.setLayout(new GridLayout(1, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Section sctnModelo = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnModelo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnModelo);
		sctnModelo.setText("Modelo");
		
		Composite compositeModelo = formToolkit.createComposite(sctnModelo, SWT.NONE);
		formToolkit.paintBordersFor(compositeModelo);
		sctnModelo.setClient(compositeModelo);
		compositeModelo.setLayout(new GridLayout(2, false));
		
		btnDetalhado = new Button(compositeModelo, SWT.RADIO);
		btnDetalhado.setSelection(true);
		formToolkit.adapt(btnDetalhado, true, true);
		btnDetalhado.setText("Detalhado");
		
		btnResumido = new Button(compositeModelo, SWT.RADIO);
		formToolkit.adapt(btnResumido, true, true);
		btnResumido.setText("Resumido");
		
		Section sctnDialog = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnDialog.setTouchEnabled(true);
		sctnDialog.setText("Período");
		sctnDialog.setExpanded(true);
		sctnDialog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnDialog);
		
		Composite compositeArea = formToolkit.createComposite(sctnDialog, SWT.NONE);
		sctnDialog.setClient(compositeArea);
		formToolkit.paintBordersFor(compositeArea);
		compositeArea.setLayout(new GridLayout(8, false));
		
		Label lblDataInicial = new Label(compositeArea, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataInicial, true, true);
		lblDataInicial.setText("Data inicial");
		
		// The 8-column grid holds label (1) + start chooser (span 5) + label (1) + end chooser
		// (1), which makes exactly one row.
		dtInicial = new DateChooserComboAdapter(compositeArea, DateChooserComboAdapter.TipoDateChooser.INICIO);
		dtInicial.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		
		Label lblDataFinal = new Label(compositeArea, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataFinal.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDataFinal.setText("Data final");
		
		dtFinal = new DateChooserComboAdapter(compositeArea, DateChooserComboAdapter.TipoDateChooser.FIM);
		
		Section sctnOrigem = formToolkit.createSection(container, Section.TITLE_BAR);
		GridData gdSctnOrigem = new GridData(SWT.FILL, SWT.FILL, false, false, 6, 1);
		gdSctnOrigem.heightHint = 85;
		gdSctnOrigem.widthHint = 423;
		sctnOrigem.setLayoutData(gdSctnOrigem);
		formToolkit.paintBordersFor(sctnOrigem);
		sctnOrigem.setText("Origem");
		sctnOrigem.setExpanded(true);
		
		Composite compositeOrigem = formToolkit.createComposite(sctnOrigem, SWT.NONE);
		formToolkit.paintBordersFor(compositeOrigem);
		sctnOrigem.setClient(compositeOrigem);
		TableWrapLayout twlCompositeOrigem = new TableWrapLayout();
		twlCompositeOrigem.numColumns = 4;
		// Four columns hold six checkboxes plus the two filler labels added below, so the eight
		// cells form two full rows.
		compositeOrigem.setLayout(twlCompositeOrigem);
		
		btnTodos = new Button(compositeOrigem, SWT.CHECK);
		btnTodos.setSelection(true);
		// Checks or clears all five origins at once. Programmatic setSelection does not fire SWT
		// selection events, so the per-origin listeners do not run in response.
		btnTodos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(btnTodos.getSelection()){
					btnNotaFiscal.setSelection(true);
					btnNotaFiscalConsumidor.setSelection(true);
					btnAuxiliarDeVenda.setSelection(true);
					btnSat.setSelection(true);
					btnTrocaDevolucao.setSelection(true);
				}
				else{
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
		
		// Empty labels fill the last two cells of the second row of the four-column layout.
		new Label(compositeOrigem, SWT.NONE);
		
		new Label(compositeOrigem, SWT.NONE);
		
		Section sctnVendedorCliente = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnVendedorCliente.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 6, 1));
		formToolkit.paintBordersFor(sctnVendedorCliente);
		sctnVendedorCliente.setText("Vendedor");
		sctnVendedorCliente.setExpanded(true);
		
		Composite compositeVendedor = new Composite(sctnVendedorCliente, SWT.NONE);
		formToolkit.adapt(compositeVendedor);
		formToolkit.paintBordersFor(compositeVendedor);
		sctnVendedorCliente.setClient(compositeVendedor);
		compositeVendedor.setLayout(new GridLayout(4, false));
		
		Label lblVendedor = new Label(compositeVendedor, SWT.NONE);
		lblVendedor.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblVendedor.setText("Vendedor");
		
		txtVendedor = new Text(compositeVendedor, SWT.BORDER);
		txtVendedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Disabled so the seller can only change through the select and clear buttons. Both
		// buttons go through atualizarTextoFuncionario.
		txtVendedor.setEnabled(false);
		
		Button btnSelecionarVendedor = new Button(compositeVendedor, SWT.NONE);
		btnSelecionarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The value returned by the selection dialog replaces the current seller as is, so
				// a null return clears the seller as well.
				funcionario = DialogHelper.openFuncionarioSelectionDialog();
				atualizarTextoFuncionario();
			}
		});
		btnSelecionarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarVendedor, true, true);
		
		Button btnLimparVendedor = new Button(compositeVendedor, SWT.NONE);
		btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				funcionario = null;
				atualizarTextoFuncionario();
				
			}
		});
		btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparVendedor, true, true);
		
		Section sctnOutrasOpes = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnOutrasOpes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		formToolkit.paintBordersFor(sctnOutrasOpes);
		sctnOutrasOpes.setText("Outras opções");
		
		Composite compositeOutrasInformacoes = formToolkit.createComposite(sctnOutrasOpes, SWT.NONE);
		formToolkit.paintBordersFor(compositeOutrasInformacoes);
		sctnOutrasOpes.setClient(compositeOutrasInformacoes);
		compositeOutrasInformacoes.setLayout(new GridLayout(3, false));
		
		Label lblOrdenao = new Label(compositeOutrasInformacoes, SWT.NONE);
		lblOrdenao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblOrdenao, true, true);
		lblOrdenao.setText("Ordenação");
		
		cvOrdenacao = new ComboViewer(compositeOutrasInformacoes, SWT.READ_ONLY);
		cvOrdenacao.setContentProvider(ArrayContentProvider.getInstance());
		cvOrdenacao.setInput(ordenacao);
		
		// Any element other than the first two keys falls through to the quantity label.
		cvOrdenacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if(element.equals("descricao asc"))
					return "Descrição";
				else if(element.equals("valortotal desc"))
					return "Mais vendidos (valor)";
				return "Mais vendidos (quantidade)";
			}
		});
		
		Combo cbOrdenacao = cvOrdenacao.getCombo();
		GridData gd_cbOrdenacao = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_cbOrdenacao.widthHint = 133;
		// Index 1 is "valortotal desc", so "Mais vendidos (valor)" is the default. This call has
		// to come after setInput, because the combo has no items before that. okPressed later
		// reads the choice back through the viewer's selection.
		cbOrdenacao.select(1);
		cbOrdenacao.setLayoutData(gd_cbOrdenacao);
		formToolkit.paintBordersFor(cbOrdenacao);
		
		btnBuscarSomenteVendas = new Button(compositeOutrasInformacoes, SWT.CHECK);
		formToolkit.adapt(btnBuscarSomenteVendas, true, true);
		btnBuscarSomenteVendas.setText("Buscar somente vendas com vendedor");
		
		sctnEmpresas = formToolkit.createSection(container, Section.TWISTIE | Section.TITLE_BAR);
		GridData gdSctnEmpresas = new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1);
		gdSctnEmpresas.widthHint = 667;
		sctnEmpresas.setLayoutData(gdSctnEmpresas);
		formToolkit.paintBordersFor(sctnEmpresas);
		sctnEmpresas.setText("Empresas");
		
		Composite compositeEmpresas = formToolkit.createComposite(sctnEmpresas, SWT.NONE);
		formToolkit.paintBordersFor(compositeEmpresas);
		sctnEmpresas.setClient(compositeEmpresas);
		compositeEmpresas.setLayout(new GridLayout(3, false));
		
		Button btnAdicionarEmpresa = new Button(compositeEmpresas, SWT.NONE);
		btnAdicionarEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final Empresa empresa = DialogHelper.openAllEmpresaSelectionDialog();
				// Nothing happens when the selection dialog returns null or a company the list
				// already contains, by its contains check. The list is changed directly, so a
				// refresh is needed for the table to show the new row.
				if(empresa != null && !empresas.contains(empresa)){
					empresas.add(empresa);
					tvEmpresas.refresh();
				}
					
			}
		});
		btnAdicionarEmpresa.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		
		tvEmpresas = new TableViewer(compositeEmpresas, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableEmpresas = tvEmpresas.getTable();
		tableEmpresas.setLinesVisible(true);
		tableEmpresas.setHeaderVisible(true);
		tvEmpresas.setContentProvider(ArrayContentProvider.getInstance());
		tvEmpresas.setInput(empresas);
		// The table spans two columns and two rows. The remove button therefore falls into column
		// 0 of the second row, under the add button, and the three trailing labels fill a third
		// row.
		GridData gdTableContasRecebidas = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 2);
		gdTableContasRecebidas.widthHint = 350;
		gdTableContasRecebidas.heightHint = 46;
		tableEmpresas.setLayoutData(gdTableContasRecebidas);
		
		TableViewerColumn tvcId = new TableViewerColumn(tvEmpresas, SWT.NONE);
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Empresa) element).getId().toString();
			}
		});
		TableColumn tblclmnId = tvcId.getColumn();
		tblclmnId.setText("Código");
		tblclmnId.setWidth(60);

		TableViewerColumn tvcRazaoSocial = new TableViewerColumn(tvEmpresas, SWT.NONE);
		tvcRazaoSocial.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Empresa) element).getRazaoSocial();
			}
		});
		TableColumn tblclmnDescricao = tvcRazaoSocial.getColumn();
		tblclmnDescricao.setWidth(430);
		tblclmnDescricao.setText("Razão social");
		
		Menu menuContas = new Menu(tableEmpresas);
		tableEmpresas.setMenu(menuContas);
		
		MenuItem mntmRemoverEmpresa = new MenuItem(menuContas, SWT.NONE);
		// Removes the selected row. If nothing is selected, the null result is ignored. The remove
		// button below repeats the same logic.
		mntmRemoverEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final Empresa empresaSelecionada = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
				if(empresaSelecionada != null){
					empresas.remove(empresaSelecionada);
					tvEmpresas.refresh();
				}
			}
		});
		mntmRemoverEmpresa.setImage(ResourceManager.getPluginImage("funcoes/param-1-16.png"));
		mntmRemoverEmpresa.setText("Remover empresa");
		
		Button btnRemoverConta = new Button(compositeEmpresas, SWT.NONE);
		btnRemoverConta.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, true, 1, 1));
		// Same removal as the context menu item. If the list ends up empty, the logged-in company
		// comes back the next time getEmpresas is called.
		btnRemoverConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final Empresa empresaSelecionada = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
				if(empresaSelecionada != null){
					empresas.remove(empresaSelecionada);
					tvEmpresas.refresh();
				}
			}
		});
		btnRemoverConta.setImage(ImageEnum.ICONE_REMOVER.getImage());
		
		new Label(compositeEmpresas, SWT.NONE);
		new Label(compositeEmpresas, SWT.NONE);
		new Label(compositeEmpresas, SWT.NONE);
		
		// garante a empresa logada na lista quando nenhuma foi escolhida
		getEmpresas();
		// getEmpresas may have added a company after setInput, so the table is refreshed to show
		// it.
		tvEmpresas.refresh();
		
		return area;
	}

	protected void atualizarTextoFuncionario() {
		// Shows the seller's code and name, or empty text when no seller is chosen.
		txtVendedor.setText(funcionario != null ? funcionario.getCodigoNome() : "");
	}

	@Override
	protected Point getInitialSize() {
		return new Point(550, 650);
	}

	@Override
	protected void okPressed() {
		// The dates are read first, because both the period check and the getters depend on them.
		setarData();
		if(dataInicial != null && dataFinal != null){
			// Keeps the dialog open when all five origins are cleared. For example, with only
			// "Nota fiscal" checked this condition is false and processing continues.
			if(!btnTrocaDevolucao.getSelection() && !btnAuxiliarDeVenda.getSelection() && !btnNotaFiscal.getSelection() && !btnNotaFiscalConsumidor.getSelection() && !btnSat.getSelection()){
				setErrorMessage("Selecione pelo menos 1 origem");
				return;
			}
			
			// All widget states are copied into fields before super.okPressed(). Closing the
			// dialog disposes the widgets, and the getters must still work after that.
			auxiliarVenda = btnAuxiliarDeVenda.getSelection();
			notaFiscal = btnNotaFiscal.getSelection();
			notaFiscalConsumidor = btnNotaFiscalConsumidor.getSelection();
			sat = btnSat.getSelection();
			trocaDevolucao = btnTrocaDevolucao.getSelection();
			// Holds the raw key, for example "quantidade desc", not the label the combo displays.
			order = (String) SelectionHelper.getObject(cvOrdenacao.getSelection());
			somenteComVendedor = btnBuscarSomenteVendas.getSelection();
			// The two radios share a parent, so exactly one of them is selected. A value of false
			// means "Resumido" was chosen.
			isDetalhado = btnDetalhado.getSelection();
			super.okPressed();
		}else
			setErrorMessage("Informe o período");
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Relatório de vendas");
		// The window title is set before the base class configures the shell.
		super.configureShell(newShell);
	}
	
	private void setarData(){
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public Funcionario getFuncionario() {
		return funcionario;
	}

	public boolean isAuxiliarVenda() {
		return auxiliarVenda;
	}

	public boolean isSat() {
		return sat;
	}

	/**
	 * These setters only change the fields. A later successful OK overwrites every origin flag
	 * from the checkboxes.
	 */
	public void setSat(boolean sat) {
		this.sat = sat;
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

	public boolean isTrocaDevolucao() {
		return trocaDevolucao;
	}

	public void setTrocaDevolucao(boolean trocaDevolucao) {
		this.trocaDevolucao = trocaDevolucao;
	}

	public void setNotaFiscalConsumidor(boolean notaFiscalConsumidor) {
		this.notaFiscalConsumidor = notaFiscalConsumidor;
	}
	
	public String getOrder() {
		return order;
	}

	public boolean isSomenteVendedor() {
		return somenteComVendedor;
	}

	public boolean isDetalhado() {
		return isDetalhado;
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de vendas por vendedor";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione um vendedor (ou nenhum para todos) para ter um relatório das vendas";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
	
	/**
	 * Returns the formatter's string for the current company list, and first adds the logged-in
	 * company when the list is empty. For example, if the user removes every row and presses OK, a
	 * later call adds the logged-in company back, so the result is never built from an empty list.
	 * createDialogArea calls it only for this side effect.
	 */
	public String getEmpresas() {
		if(empresas.isEmpty())
			empresas.add(EmpresaHelper.getEmpresaLogada());

		return FormatterHelper.gerarStringIdElement(empresas);
	}
	
	
}
