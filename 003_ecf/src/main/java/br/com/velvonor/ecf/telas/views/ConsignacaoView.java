/*
 * Shows consignments ("condicionais") in a filterable table and lets the user act on the selected
 * row from a context menu. Each search reads the date range, the status check boxes and the
 * optional product and customer filters, then loads rows from ConsignacaoService as Object[]
 * arrays into the TableViewer. Per-row colours, icons and status text are all derived from fixed
 * positions in those arrays. Double-click and the menu items reload the full Consignacao by the id
 * in position 0, then open an editor, cancel it, show or print its term, or change its
 * salesperson. After any change the view re-runs buscarPeriodo so the table matches the stored
 * data.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.OpenConsignacaoCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowConsignacaoCommand;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.ConsignacaoDevolucaoService;
import br.com.velvonor.ecf.aplicacao.services.ConsignacaoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.Consignacao;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.ConsignacaoDevolucaoEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.ConsignacaoEditorInput;
import br.com.velvonor.ecf.telas.filtros.ConsignacaoFilter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Classe que gerencia as consignacoes.
 */
public class ConsignacaoView extends ViewPart {
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Logger log = Logger.getLogger(this.getClass());
	private ConsignacaoService consignacaoService = new ConsignacaoService();
	private ConsignacaoDevolucaoService consignacaoDevolucaoService = new ConsignacaoDevolucaoService();
	/**
	 * Viewer-side filter fed by the "Buscar" text box; it narrows the rows already loaded without
	 * calling the service again.
	 */
	private ConsignacaoFilter filter = new ConsignacaoFilter();
	/**
	 * Last result of buscarPeriodo. Each row uses these positions: 0 id/number, 1 expected return
	 * date (yyyy-MM-dd), 2 departure date, 3 issue date-time, 4 note, 5 customer, 6 CPF/CNPJ, 7
	 * phone, 8 return date, 9 total, 10 salesperson, 11 cancelled flag.
	 */
	private List<Object[]> consignacoes;
	private Text txtFiltro;
	private Action actionAtualizar;
	private TableViewer tvConsignacao;
	private Action actionNovo;
	private MenuItem mntmFinalizar;
	private MenuItem mntmCancelarConsignacao;
	private DateChooserComboAdapter dtInicial ;
	private DateChooserComboAdapter dtFinal;
	private Button btnFechadas;
	private Button btnAbertas;
	private Button btnTodos;
	/**
	 * Snapshot of the date choosers taken by setarData; atualizarFiltro reuses it instead of
	 * reading the choosers again.
	 */
	private Date dataInicial;
	private Date dataFinal;
	private MenuItem mntmTrocarVendedor;
	/**
	 * Product picked in the selection dialog, or null for no product restriction; passed to every
	 * service search.
	 */
	private Produto produtoFiltro = null;
	private Text txtProdutoFiltro;
	private Button btnCanceladas;
	private Text txtClienteFornecedor;
	/**
	 * Customer resolved from the autocomplete proposal; while it is non-null, buscarPeriodo uses
	 * the customer-specific search.
	 */
	protected ClienteFornecedor filtroFornecedor;
	/**
	 * Maps each autocomplete proposal text to a customer id, so an accepted proposal can be turned
	 * back into an entity.
	 */
	private final Map<String, Long> mapFornecedor;

	/**
	 * The customer map is loaded once here. The actions are built here too, because
	 * createPartControl adds them to the toolbar and setFocus runs one of them.
	 */
	public ConsignacaoView() {
		mapFornecedor = new ClienteFornecedorService().getMapCliente();
		createActions();
	}

	/**
	 * Both actions only delegate: Atualizar runs the same search as the Buscar button, and Nova
	 * condicional runs OpenConsignacaoCommand.
	 */
	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			public void run() {
				buscarPeriodo();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
		
		actionNovo = new Action("Nova condicional") {
			public void run() {
				new OpenConsignacaoCommand().executeCommand();
			}
		};
		actionNovo.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
	}

	/**
	 * Builds the filter section, the table with its columns, and the context menu. The selection
	 * listener refers to menu fields that are assigned further down, which works because no
	 * selection event can arrive before this method returns.
	 */
	public void createPartControl(Composite parent) {

		parent.setLayout(new FillLayout(SWT.HORIZONTAL));
		Form frmConsignaes = formToolkit.createForm(parent);
		frmConsignaes.setImage(ResourceManager.getPluginImage("consignacao/consig32.png"));
		formToolkit.paintBordersFor(frmConsignaes);
		frmConsignaes.setText("Condicionais");
		frmConsignaes.getBody().setLayout(new GridLayout(1, false));
		
		Section sctnFiltro = formToolkit.createSection(frmConsignaes.getBody(), Section.TWISTIE | Section.TITLE_BAR);
		sctnFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnFiltro);
		sctnFiltro.setText("Filtro");
		sctnFiltro.setExpanded(true);
		
		Composite composite = formToolkit.createComposite(sctnFiltro, SWT.NONE);
		sctnFiltro.setClient(composite);
		formToolkit.paintBordersFor(composite);
		// The filter row is an 18-column grid. The empty Labels below fill cells so that the
		// second row of controls starts where the layout expects it.
		composite.setLayout(new GridLayout(18, false));
		
		Label lblBuscar = formToolkit.createLabel(composite, "Buscar", SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBuscar, true, true);
		
		txtFiltro = new Text(composite, SWT.BORDER);
		GridData gd_txtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtFiltro.widthHint = 322;
		txtFiltro.setLayoutData(gd_txtFiltro);
		txtFiltro.setMessage("Filtro...");
		// Runs on each key release. Commas become periods before the text reaches the filter, and
		// refresh() re-applies the filter to the loaded rows.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				filter.setSearchText(txtFiltro.getText().replace(",", "."));
				tvConsignacao.refresh();
			}
		});
		formToolkit.adapt(txtFiltro, true, true);
		
		Label lblData = new Label(composite, SWT.NONE);
		lblData.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblData, true, true);
		lblData.setText("Data");
		
		dtInicial = new DateChooserComboAdapter(composite, SWT.BORDER,true); 
		dtInicial.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		formToolkit.adapt(dtInicial, true, true);
		
		Label lblAte = new Label(composite, SWT.NONE);
		formToolkit.adapt(lblAte, true, true);
		lblAte.setText("até");
		
		dtFinal = new DateChooserComboAdapter(composite, SWT.BORDER,false); 
		dtFinal.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(dtFinal, true, true);
		
		Button btnFiltrar = new Button(composite, SWT.NONE);
		btnFiltrar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btnFiltrar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscarPeriodo();
			}
		});
		
		btnFiltrar.setText("Buscar");
		btnFiltrar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Empty Labels that occupy the remaining grid cells of the first filter row.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		Label lblClientefornecedor = new Label(composite, SWT.NONE);
		lblClientefornecedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblClientefornecedor.setText("Cliente");
		formToolkit.adapt(lblClientefornecedor, true, true);
		
		txtClienteFornecedor = new Text(composite, SWT.BORDER);
		txtClienteFornecedor.setMessage("Filtro cliente...");
		txtClienteFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Emptying the text by typing drops the customer filter and reloads through
		// atualizarFiltro. Partial text alone changes nothing until a proposal is accepted.
		txtClienteFornecedor.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (txtClienteFornecedor.getText().isEmpty()) {
					filtroFornecedor = null;
					atualizarFiltro();
				}
			}
		});
		formToolkit.adapt(txtClienteFornecedor, true, true);
		
		// An accepted proposal whose text is not a key of mapFornecedor is ignored. A known one
		// loads the customer by id and reloads the table.
		new SimpleAutoComplete(txtClienteFornecedor, new ClienteFornecedorService().getCliForAutoComplete(), new IContentProposalListener() {
				@Override
				public void proposalAccepted(IContentProposal proposal) {
					if (mapFornecedor.containsKey(proposal.getContent())) {
						filtroFornecedor = new ClienteFornecedorService().find(mapFornecedor.get(proposal.getContent()));
						atualizarFiltro();
					}
				}
			});
				
		Button btnLimparClienteFornecedor = new Button(composite, SWT.NONE);
		// Unlike emptying the text by keyboard, this clears the filter and runs buscarPeriodo.
		// That re-reads the date choosers and switches to the search without a customer.
		btnLimparClienteFornecedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				filtroFornecedor = null;
				txtClienteFornecedor.setText("");
				buscarPeriodo();
			}
		});
		btnLimparClienteFornecedor.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		formToolkit.adapt(btnLimparClienteFornecedor, true, true);
		btnLimparClienteFornecedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		Label lblProduto = new Label(composite, SWT.NONE);
		lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblProduto, true, true);
		lblProduto.setText("Produto");
		
		txtProdutoFiltro = new Text(composite, SWT.BORDER);
		GridData gdTxtProdutoFiltro = new GridData(SWT.FILL, SWT.CENTER, false, false, 8, 1);
		gdTxtProdutoFiltro.widthHint = 241;
		txtProdutoFiltro.setLayoutData(gdTxtProdutoFiltro);
		// Disabled so that the product filter can only be set through the dialog button and
		// cleared through the clear button.
		txtProdutoFiltro.setEnabled(false);
		formToolkit.adapt(txtProdutoFiltro, true, true);
		
		Button btnBuscarProdutoFiltro = new Button(composite, SWT.NONE);
		// If the dialog returns null, the previous product filter and its text stay as they were
		// and no search runs.
		btnBuscarProdutoFiltro.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				produtoFiltro = DialogHelper.openProdutoSelectionDialog(true);
				if (produtoFiltro != null) {
					txtProdutoFiltro.setText(produtoFiltro.getCodigoDescricao());
					buscarPeriodo();
				}
			}
		});
		btnBuscarProdutoFiltro.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		formToolkit.adapt(btnBuscarProdutoFiltro, true, true);
		btnBuscarProdutoFiltro.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		Button btnLimparProdutoFiltro = new Button(composite, SWT.NONE);
		// Removing the product filter triggers a new search, so the table stops being restricted
		// by product immediately.
		btnLimparProdutoFiltro.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				produtoFiltro = null;
				txtProdutoFiltro.setText("");
				buscarPeriodo();
			}
		});						
		btnLimparProdutoFiltro.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		formToolkit.adapt(btnLimparProdutoFiltro, true, true);
		btnLimparProdutoFiltro.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		btnTodos = new Button(composite, SWT.CHECK);
		btnTodos.setSelection(true);			
		// Copies its own state to all three status boxes. Unticking it leaves no status selected,
		// so buscarPeriodo shows its error and the table keeps the old rows.
		btnTodos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnAbertas.setSelection(btnTodos.getSelection());
				btnFechadas.setSelection(btnTodos.getSelection());
				btnCanceladas.setSelection(btnTodos.getSelection());
				buscarPeriodo();
			}
		});
		formToolkit.adapt(btnTodos, true, true);
		btnTodos.setText("Todas");
		
		btnFechadas = new Button(composite, SWT.CHECK);
		btnFechadas.setSelection(true);
		// Unticking any single status clears "Todas". Ticking the last missing one restores it, so
		// "Todas" is ticked only while all three are.
		btnFechadas.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				btnTodos.setSelection(false);
				if (btnAbertas.getSelection() && btnFechadas.getSelection() && btnCanceladas.getSelection())
					btnTodos.setSelection(true);
				buscarPeriodo();
			}
		});
		formToolkit.adapt(btnFechadas, true, true);
		btnFechadas.setText("Concluídas");
		
		btnAbertas = new Button(composite, SWT.CHECK);
		btnAbertas.setSelection(true);
		// Same rule as the "Concluídas" box: "Todas" mirrors whether all three status boxes are
		// ticked.
		btnAbertas.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				btnTodos.setSelection(false);
				if (btnAbertas.getSelection() && btnFechadas.getSelection() && btnCanceladas.getSelection())
					btnTodos.setSelection(true);
				buscarPeriodo();
			}
		});
		formToolkit.adapt(btnAbertas, true, true);
		btnAbertas.setText("Abertas");
		
		btnCanceladas = new Button(composite, SWT.CHECK);
		btnCanceladas.setSelection(true);
		formToolkit.adapt(btnCanceladas, true, true);
		btnCanceladas.setText("Canceladas");
		// Same rule as the other status boxes. The search passes the state of each box as its own
		// flag.
		btnCanceladas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnTodos.setSelection(false);
				if (btnAbertas.getSelection() && btnFechadas.getSelection() && btnCanceladas.getSelection())
					btnTodos.setSelection(true);
				buscarPeriodo();
			}
		});

		// SWT.FULL_SELECTION selects whole rows. Multi-selection is not requested, but the
		// menu-enabling checks still iterate over every selected element.
		tvConsignacao = new TableViewer(frmConsignaes.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		Table table = tvConsignacao.getTable();
		// Reloads the entity by the id in position 0 before opening the consignment editor. An
		// empty selection or an id the service no longer finds does nothing.
		table.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {

				Object[] obj = (Object[]) SelectionHelper.getObject(tvConsignacao.getSelection());
				if (obj == null)
					return;

				Consignacao consignacao = consignacaoService.find(Long.valueOf(obj[0].toString()));
				if (consignacao == null)
					return;
				
				VelvonorEditor.abrirEditor(new ConsignacaoEditorInput(consignacao), "br.com.velvonor.ecf.consignacaoEditor");
			}
		});
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdTable.widthHint = 388;
		table.setLayoutData(gdTable);
		formToolkit.paintBordersFor(table);
		tvConsignacao.setContentProvider(ArrayContentProvider.getInstance());
		// The filter stays attached for the life of the viewer, so every refresh() or setInput
		// re-applies the current search text.
		tvConsignacao.addFilter(filter);
		// Finalizar and Cancelar are enabled only when every selected consignment is editable.
		// Trocar vendedor is enabled only when none of them is.
		tvConsignacao.addSelectionChangedListener(event -> {
			mntmFinalizar.setEnabled(habilitarMenuItem());
			mntmCancelarConsignacao.setEnabled(habilitarMenuItem());
			mntmTrocarVendedor.setEnabled(habilitarMenuItemConcluidas());
		});
													
					// Sorters here and below receive their values as strings, with null mapped to
					// "", so rows missing a value still compare.
					TableViewerColumn tvcNumeroConsignacao = new TableViewerColumn(tvConsignacao, SWT.NONE);
					new TableViewerColumnSorter(tvcNumeroConsignacao) {
						
						@Override
						protected Object getValue(Object o) {
							 Object[] consignacao = (Object[]) o;
							if(consignacao[0] != null)
								return consignacao[0].toString();
							else
								return "";
						}
					};
					tvcNumeroConsignacao.setLabelProvider(new ColumnLabelProvider() {
						@Override
						public String getText(Object element) {
							Object[] consignacao = (Object[]) element;
							if(consignacao[0] != null)
								return consignacao[0].toString();
							else
								return "";
						}
					});
					TableColumn tblclmnNumeroConsignacao = tvcNumeroConsignacao.getColumn();
					tblclmnNumeroConsignacao.setWidth(75);
					tblclmnNumeroConsignacao.setText("Número");
					
								// Status precedence is: cancelled when position 11 prints as
								// "true", otherwise concluded when position 8 (return date) is
								// set, otherwise open.
								TableViewerColumn tvcSituacao = new TableViewerColumn(tvConsignacao, SWT.NONE);
								new TableViewerColumnSorter(tvcSituacao) {
									
									@Override
									protected Object getValue(Object o) {
										Object[] consignacao = (Object[]) o;
										if(consignacao[11].toString().equals("true"))
											return "Cancelada";
										else if(consignacao[8] != null)
											return "Concluído";
										else
											return "Aberta";
									}
								};
								// Label, icon and sort value all apply the same precedence, so the
								// text, the coloured ball and the sort order agree for each row.
								tvcSituacao.setLabelProvider(new ColumnLabelProvider() {
									@Override
									public String getText(Object element) {
										Object[] consignacao = (Object[]) element;
										if(consignacao != null && consignacao[11] != null && consignacao[11].toString().equals("true"))
											return "Cancelada";
										else if(consignacao != null && consignacao[8] != null)
											return "Concluído";
										else
											return "Aberta";
									}
									
									// Red ball for cancelled, blue for concluded, green for open.
									public Image getImage(Object element) {
										Object[] consignacao = (Object[]) element;
										if(consignacao != null && consignacao[11] != null && consignacao[11].toString().equals("true"))
											return ImageEnum.ICONE_BOLA_VERMELHA.getImage();
										else if(consignacao != null && consignacao[8] != null && consignacao[8] != null)
											return ImageEnum.ICONE_BOLA_AZUL.getImage();
										else
											return ImageEnum.ICONE_BOLA_VERDE.getImage();
									}
									
									@Override
									public Color getForeground(Object element) {
										Object[] consignacao = (Object[]) element;
										// Cancelled or concluded rows get
										// ResourceManager.getColor(-1). Open rows are coloured by
										// their expected return date in position 1, and a date
										// that cannot be parsed falls back to getColor(-1). Every
										// column below repeats this rule.
										if((consignacao != null && consignacao[11] != null && consignacao[11].toString().equals("true")) || (consignacao[8] != null))
											return ResourceManager.getColor(-1);
										
										try {
											return getColorVencto(new SimpleDateFormat("yyyy-MM-dd").parse(consignacao[1].toString()));
										} catch (ParseException e) {
										 return ResourceManager.getColor(-1);
										}
									}
								});
								TableColumn tblclmnSituao = tvcSituacao.getColumn();
								tblclmnSituao.setWidth(100);
								tblclmnSituao.setMoveable(true);
								tblclmnSituao.setText("Situação");
						
						
									// Customer name from position 5, sortable as text.
									TableViewerColumn tvcCliente = new TableViewerColumn(tvConsignacao, SWT.NONE);
									new TableViewerColumnSorter(tvcCliente) {
										
										@Override
										protected Object getValue(Object o) {
											Object[] consignacao = (Object[]) o;
											if(consignacao[5] != null)
												return consignacao[5].toString();
											else
												return "";
										}
									};
									tvcCliente.setLabelProvider(new ColumnLabelProvider() {
										@Override
										public String getText(Object element) {
											Object[] consignacao = (Object[]) element;
											if(consignacao[5] != null)
												return consignacao[5].toString();
											else
												return "";
										}
										@Override
										public Color getForeground(Object element) {
											Object[] consignacao = (Object[]) element;
											if((consignacao != null && consignacao[11] != null && consignacao[11].toString().equals("true")) || (consignacao[8] != null))
												return ResourceManager.getColor(-1);
											
											try {
												return getColorVencto(new SimpleDateFormat("yyyy-MM-dd").parse(consignacao[1].toString()));
											} catch (ParseException e) {
											 return ResourceManager.getColor(-1);
											}
										}
									});
									TableColumn tblclmnCliente = tvcCliente.getColumn();
									tblclmnCliente.setWidth(174);
									tblclmnCliente.setMoveable(true);
									tblclmnCliente.setText("Cliente");
							
							
								// Formatted through FormatterHelper and has no sorter, so clicking
								// this header does not reorder rows.
								TableViewerColumn tvcCpfCnpj = new TableViewerColumn(tvConsignacao, SWT.NONE);
								tvcCpfCnpj.setLabelProvider(new ColumnLabelProvider() {
									@Override
									public String getText(Object element) {
										Object[] consignacao = (Object[]) element;
										if(consignacao[6] != null)
											return FormatterHelper.formatarCpfCnpj(consignacao[6].toString());
										else
											return "";
									}
									
									@Override
									public Color getForeground(Object element) {
										Object[] consignacao = (Object[]) element;
										if((consignacao != null && consignacao[11] != null && consignacao[11].toString().equals("true")) || (consignacao[8] != null))
											return ResourceManager.getColor(-1);
										
										try {
											return getColorVencto(new SimpleDateFormat("yyyy-MM-dd").parse(consignacao[1].toString()));
										} catch (ParseException e) {
										 return ResourceManager.getColor(-1);
										}
									}
								});
								TableColumn tblclmnCpfCnpj = tvcCpfCnpj.getColumn();
								tblclmnCpfCnpj.setWidth(125);
								tblclmnCpfCnpj.setMoveable(true);
								tblclmnCpfCnpj.setText("CPF/CNPJ");
						
						
							// Phone from position 7, formatted for display; no sorter is attached.
							TableViewerColumn tvcTelefone = new TableViewerColumn(tvConsignacao, SWT.NONE);
							tvcTelefone.setLabelProvider(new ColumnLabelProvider() {
								@Override
								public String getText(Object element) {
									Object[] consignacao = (Object[]) element;
									if(consignacao[7] != null)
										return FormatterHelper.formatarTelefone(consignacao[7].toString());
									else
										return "";
								}
								
								@Override
								public Color getForeground(Object element) {
									Object[] consignacao = (Object[]) element;
									if((consignacao != null && consignacao[11] != null && consignacao[11].toString().equals("true")) || (consignacao[8] != null))
										return ResourceManager.getColor(-1);
									
									try {
										return getColorVencto(new SimpleDateFormat("yyyy-MM-dd").parse(consignacao[1].toString()));
									} catch (ParseException e) {
									 return ResourceManager.getColor(-1);
									}
								}
							});
							TableColumn tblclmnTelefone = tvcTelefone.getColumn();
							tblclmnTelefone.setWidth(100);
							tblclmnTelefone.setMoveable(true);
							tblclmnTelefone.setText("Telefone");
					
							
								// Sorting uses the raw "yyyy-MM-dd HH:mm:ss" text, so its string
								// order follows the time order of the values.
								TableViewerColumn tvcDataEmissao = new TableViewerColumn(tvConsignacao, SWT.NONE);
								new TableViewerColumnSorter(tvcDataEmissao) {
									
									@Override
									protected Object getValue(Object o) {
										Object[] consignacao = (Object[]) o;
										if(consignacao[3] != null)
											return consignacao[3].toString();
										else
											return "";
									}
								};
								tvcDataEmissao.setLabelProvider(new ColumnLabelProvider() {
									@Override
									public String getText(Object element) {
										Object[] consignacao = (Object[]) element;
										if(consignacao[3] != null) {
											try {
												// Parses the stored pattern and reformats it in the
												// default locale's date-time style. Text that does
												// not match gives null rather than the raw value.
												return DateFormat.getDateTimeInstance().format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(consignacao[3].toString()));
											} catch (ParseException e) {
												return null;
											}
										}else
											return "";
									}
									@Override
									public Color getForeground(Object element) {
										Object[] consignacao = (Object[]) element;
										if((consignacao != null && consignacao[11] != null && consignacao[11].toString().equals("true")) || (consignacao[8] != null))
											return ResourceManager.getColor(-1);
										
										try {
											return getColorVencto(new SimpleDateFormat("yyyy-MM-dd").parse(consignacao[1].toString()));
										} catch (ParseException e) {
										 return ResourceManager.getColor(-1);
										}
									}
								});
								TableColumn tblclmnDataEmissao = tvcDataEmissao.getColumn();
								tblclmnDataEmissao.setWidth(120);
								tblclmnDataEmissao.setMoveable(true);
								tblclmnDataEmissao.setText("Data emissão");
						
						
							// Departure date from position 2, shown in the default locale's date
							// style and sorted by its yyyy-MM-dd text.
							TableViewerColumn tvcDataSaida = new TableViewerColumn(tvConsignacao, SWT.NONE);
							new TableViewerColumnSorter(tvcDataSaida) {
								
								@Override
								protected Object getValue(Object o) {
									Object[] consignacao = (Object[]) o;
									if(consignacao[2] != null)
										return consignacao[2].toString();
									else
										return "";
								}
							};
							tvcDataSaida.setLabelProvider(new ColumnLabelProvider() {
								@Override
								public String getText(Object element) {
									Object[] consignacao = (Object[]) element;
									if(consignacao[2] != null) {
										try {
											return DateFormat.getDateInstance().format(new SimpleDateFormat("yyyy-MM-dd").parse(consignacao[2].toString()));
										} catch (ParseException e) {
											return null;
										}
									}else
										return "";
								}
								@Override
								public Color getForeground(Object element) {
									Object[] consignacao = (Object[]) element;
									if((consignacao != null && consignacao[11] != null && consignacao[11].toString().equals("true")) || (consignacao[8] != null))
										return ResourceManager.getColor(-1);
									
									try {
										return getColorVencto(new SimpleDateFormat("yyyy-MM-dd").parse(consignacao[1].toString()));
									} catch (ParseException e) {
									 return ResourceManager.getColor(-1);
									}
								}
							});
							TableColumn tblclmnDataSada = tvcDataSaida.getColumn();
							tblclmnDataSada.setWidth(100);
							tblclmnDataSada.setMoveable(true);
							tblclmnDataSada.setText("Data saída");
					
					
						// Position 1 is the same value that drives the colour of every column, so
						// sorting here groups rows by how close they are to their return deadline.
						TableViewerColumn tvcDataPrevista = new TableViewerColumn(tvConsignacao, SWT.NONE);
						new TableViewerColumnSorter(tvcDataPrevista) {
							
							@Override
							protected Object getValue(Object o) {
								Object[] consignacao = (Object[]) o;
								if(consignacao[1] != null)
									return consignacao[1].toString();
								else
									return "";
							}
						};
						tvcDataPrevista.setLabelProvider(new ColumnLabelProvider() {
							@Override
							public String getText(Object element) {
								Object[] consignacao = (Object[]) element;
								if(consignacao[1] != null) {
									try {
										return DateFormat.getDateInstance().format(new SimpleDateFormat("yyyy-MM-dd").parse(consignacao[1].toString()));
									} catch (ParseException e) {
										return null;
									}
								}else
									return "";
							}
							@Override
							public Color getForeground(Object element) {
								Object[] consignacao = (Object[]) element;
								if((consignacao != null && consignacao[11] != null && consignacao[11].toString().equals("true")) || (consignacao[8] != null))
									return ResourceManager.getColor(-1);
								
								try {
									return getColorVencto(new SimpleDateFormat("yyyy-MM-dd").parse(consignacao[1].toString()));
								} catch (ParseException e) {
								 return ResourceManager.getColor(-1);
								}
							}
						});
						TableColumn tblclmnDataPrevistaDe = tvcDataPrevista.getColumn();
						tblclmnDataPrevistaDe.setWidth(190);
						tblclmnDataPrevistaDe.setMoveable(true);
						tblclmnDataPrevistaDe.setText("Data prevista de devolução");
				
						
							// The sorter compares the toString() of the stored total, not the
							// numeric value.
							TableViewerColumn tvcValorTotal = new TableViewerColumn(tvConsignacao, SWT.NONE);
							new TableViewerColumnSorter(tvcValorTotal) {
								
								@Override
								protected Object getValue(Object o) {
									Object[] consignacao = (Object[]) o;
									if(consignacao[9] != null)
										return consignacao[9].toString();
									else
										return "";
								}
							};
							tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
								@Override
								public String getText(Object element) {
									Object[] consignacao = (Object[]) element;
									if(consignacao[9] != null) {
										// NumberFormat.format(Object) accepts only a Number, so
										// position 9 must hold a numeric type to be rendered as
										// currency in the FormatterHelper.BRAZIL locale.
										return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(consignacao[9]);
									}else
										return "";
								}
								@Override
								public Color getForeground(Object element) {
									Object[] consignacao = (Object[]) element;
									if((consignacao != null && consignacao[11] != null && consignacao[11].toString().equals("true")) || (consignacao[8] != null))
										return ResourceManager.getColor(-1);
									
									try {
										return getColorVencto(new SimpleDateFormat("yyyy-MM-dd").parse(consignacao[1].toString()));
									} catch (ParseException e) {
									 return ResourceManager.getColor(-1);
									}
								}
							});
							TableColumn tblclmnValor = tvcValorTotal.getColumn();
							tblclmnValor.setWidth(100);
							tblclmnValor.setMoveable(true);
							tblclmnValor.setText("Valor total");
					
							
								// Salesperson name from position 10, as stored in the row.
								TableViewerColumn tvcVendedor = new TableViewerColumn(tvConsignacao, SWT.NONE);
								new TableViewerColumnSorter(tvcVendedor) {
									
									@Override
									protected Object getValue(Object o) {
										Object[] consignacao = (Object[]) o;
										if(consignacao[10] != null)
											return consignacao[10].toString();
										else
											return "";
									}
								};
								tvcVendedor.setLabelProvider(new ColumnLabelProvider() {
									@Override
									public String getText(Object element) {
										Object[] consignacao = (Object[]) element;
										if(consignacao[10] != null) {
											return consignacao[10].toString();
										}else
											return "";
									}
									@Override
									public Color getForeground(Object element) {
										Object[] consignacao = (Object[]) element;
										if((consignacao != null && consignacao[11] != null && consignacao[11].toString().equals("true")) || (consignacao[8] != null))
											return ResourceManager.getColor(-1);
										
										try {
											return getColorVencto(new SimpleDateFormat("yyyy-MM-dd").parse(consignacao[1].toString()));
										} catch (ParseException e) {
										 return ResourceManager.getColor(-1);
										}
									}
								});
								TableColumn tblclmnVendedor = tvcVendedor.getColumn();
								tblclmnVendedor.setWidth(200);
								tblclmnVendedor.setMoveable(true);
								tblclmnVendedor.setText("Vendedor");
							
							
								// Position 8 being non-null is what marks a row as concluded in
								// the status column and what turns off deadline colouring.
								TableViewerColumn tvcDataDevolucao = new TableViewerColumn(tvConsignacao, SWT.NONE);
								new TableViewerColumnSorter(tvcDataDevolucao) {
									
									@Override
									protected Object getValue(Object o) {
										Object[] consignacao = (Object[]) o;
										if(consignacao[8] != null)
											return consignacao[8].toString();
										else
											return "";
									}
								};
								tvcDataDevolucao.setLabelProvider(new ColumnLabelProvider() {
									@Override
									public String getText(Object element) {
										Object[] consignacao = (Object[]) element;
										if(consignacao[8] != null) {
											try {
												return DateFormat.getDateInstance().format(new SimpleDateFormat("yyyy-MM-dd").parse(consignacao[8].toString()));
											} catch (ParseException e) {
												return null;
											}
										}else
											return "";
									}
									
									@Override
									public Color getForeground(Object element) {
										Object[] consignacao = (Object[]) element;
										if((consignacao != null && consignacao[11] != null && consignacao[11].toString().equals("true")) || (consignacao[8] != null))
											return ResourceManager.getColor(-1);
										
										try {
											return getColorVencto(new SimpleDateFormat("yyyy-MM-dd").parse(consignacao[1].toString()));
										} catch (ParseException e) {
										 return ResourceManager.getColor(-1);
										}
									}
								});
								TableColumn tblclmnDataDevolucao = tvcDataDevolucao.getColumn();
								tblclmnDataDevolucao.setWidth(100);
								tblclmnDataDevolucao.setMoveable(true);
								tblclmnDataDevolucao.setText("Data de devolução");
								
								// Has no sorter and is computed per label update. Each rendered
								// row triggers a service lookup by its id, and a row without an id
								// gets null text.
								TableViewerColumn tvcDocumento = new TableViewerColumn(tvConsignacao, SWT.NONE);
								tvcDocumento.setLabelProvider(new ColumnLabelProvider() {
									@Override
									public String getText(Object element) {
										Object[] consignacao = (Object[]) element;
										if(consignacao[0] != null)
											return consignacaoDevolucaoService.retornaDocumentoConsignacaoDevolucao(Long.valueOf(consignacao[0].toString()));
										else
											return null;
									}
									
									@Override
									public Color getForeground(Object element) {
										Object[] consignacao = (Object[]) element;
										if((consignacao != null && consignacao[11] != null && consignacao[11].toString().equals("true")) || (consignacao[8] != null))
											return ResourceManager.getColor(-1);
										
										try {
											return getColorVencto(new SimpleDateFormat("yyyy-MM-dd").parse(consignacao[1].toString()));
										} catch (ParseException e) {
										 return ResourceManager.getColor(-1);
										}
									}
								});
								TableColumn tblclmnDocumento = tvcDocumento.getColumn();
								tblclmnDocumento.setWidth(150);
								tblclmnDocumento.setMoveable(true);
								tblclmnDocumento.setText("Documento");
								
								// Note text from position 4; this column is neither sortable nor
								// movable.
								TableViewerColumn tvcObservacao = new TableViewerColumn(tvConsignacao, SWT.NONE);
								tvcObservacao.setLabelProvider(new ColumnLabelProvider() {
									@Override
									public String getText(Object element) {
										Object[] consignacao = (Object[]) element;
										if(consignacao[4] != null)
											return consignacao[4].toString();
										else
											return "";
									}
									
									@Override
									public Color getForeground(Object element) {
										Object[] consignacao = (Object[]) element;
										if((consignacao != null && consignacao[11] != null && consignacao[11].toString().equals("true")) || (consignacao[8] != null))
											return ResourceManager.getColor(-1);
										
										try {
											return getColorVencto(new SimpleDateFormat("yyyy-MM-dd").parse(consignacao[1].toString()));
										} catch (ParseException e) {
										 return ResourceManager.getColor(-1);
										}
									}
								});
								TableColumn tblclmnObservacao = tvcObservacao.getColumn();
								tblclmnObservacao.setWidth(500);
								tblclmnObservacao.setText("Observação");
		
		// The menu belongs to the table, so it opens on right-click anywhere in the table,
		// including when no row is selected. Each handler therefore checks the selection itself.
		Menu menu = new Menu(table);
		table.setMenu(menu);
		
		mntmFinalizar = new MenuItem(menu, SWT.NONE);
		mntmFinalizar.setImage(ResourceManager.getPluginImage("consignacao/consigDev16.png"));
		// Finalising needs an open cash register. CaixaHelper.abrirCaixa shows the given message
		// and returning false stops here, before the return editor opens.
		mntmFinalizar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvConsignacao.getSelection());
				if (obj == null)
					return;

				Consignacao consignacao = consignacaoService.find(Long.valueOf(obj[0].toString()));
				if (consignacao == null)
					return;
				
				if(!CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois finalizar a condicional."))
					return;
				
				VelvonorEditor.abrirEditor(new ConsignacaoDevolucaoEditorInput(consignacao), "br.com.velvonor.ecf.consignacaoDevolucaoEditor"); 
			}
		});
		mntmFinalizar.setText("Finalizar");
		
		mntmCancelarConsignacao = new MenuItem(menu, SWT.NONE);
		mntmCancelarConsignacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvConsignacao.getSelection());
				if(obj == null)
					return;

				Consignacao consignacao = consignacaoService.find(Long.valueOf(obj[0].toString()));
				if(consignacao == null)
					return;

				// A consignment already cancelled is only warned about; it is never saved again.
				if(!consignacao.isCancelada()){
					int op = MessageHelper.openQuestionYesNo("Deseja realmente cancelar esta Condicional?");
					// A return value of YES_ID is taken as "yes", matching the check in trocarVendedor.
					// Any other answer leaves the consignment unchanged.
					if(op != IDialogConstants.YES_ID)
						return;
				}else{
					NotifierHelper.notifyWarn("Atenção!", "Condicional já está cancelada.");
					return;
				}
				// The service keeps the entity set by setConsiganacao, and the no-argument
				// saveOrUpdate persists that held entity, so the two calls must stay in this
				// order.
				consignacao.setCancelada(true);
				consignacaoService.setConsiganacao(consignacao);
				consignacaoService.saveOrUpdate();
				NotifierHelper.notifySuccess("Cancelada com sucesso", "A condicional foi cancelada com sucesso!");
				// Re-runs buscarPeriodo so the status column shows the cancellation.
				actionAtualizar.run();
			}
		});
		mntmCancelarConsignacao.setImage(ImageEnum.ICONE_CANCELAR.getImage());
		mntmCancelarConsignacao.setText("Cancelar");
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		// Opens the term in preview mode; printing is not started automatically.
		MenuItem mntmVisualizarRelatrio = new MenuItem(menu, SWT.NONE);
		mntmVisualizarRelatrio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvConsignacao.getSelection());
				if (obj == null)
					return;

				Consignacao consignacao = consignacaoService.find(Long.valueOf(obj[0].toString()));
				if (consignacao == null)
					return;
				gerarRelatorioItemConsignacao(consignacao);
			}
		});
		mntmVisualizarRelatrio.setImage(ImageEnum.ICONE_RELATORIO.getImage());
		mntmVisualizarRelatrio.setText("Visualizar termo de condicional");
		
		MenuItem mntmImprimirRelatrio = new MenuItem(menu, SWT.NONE);
		mntmImprimirRelatrio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvConsignacao.getSelection());
				if (obj == null)
					return;

				Consignacao consignacao = consignacaoService.find(Long.valueOf(obj[0].toString()));
				if (consignacao == null)
					return;
				// Stops only when print parameters exist but have no printer type for the term.
				// When the parameters themselves are absent, the check passes and
				// imprimirComprovante runs.
				if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null && ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraTermoCondicional() == null){
					NotifierHelper.notifyWarn("Atenção!","Não foi informada a impressora padrão nas preferências");
					return;
				}
				imprimirComprovante(consignacao);
			}
		});
		mntmImprimirRelatrio.setImage(ImageEnum.ICONE_IMPRESSORA.getImage());
		mntmImprimirRelatrio.setText("Imprimir termo de condicional");
		
		mntmTrocarVendedor = new MenuItem(menu, SWT.NONE);
		// The entity is reloaded by id so the salesperson change is applied to its stored state
		// and not to the table row.
		mntmTrocarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvConsignacao.getSelection());
				if (obj == null)
					return;

				Consignacao consignacao = consignacaoService.find(Long.valueOf(obj[0].toString()));
				if (consignacao == null)
					return;
				trocarVendedor(consignacao);
			}
		});
		mntmTrocarVendedor.setText("Trocar vendedor");
		mntmTrocarVendedor.setImage(ResourceManager.getPluginImage("funcionario/funcionario16.png"));
		// update(true) forces the toolbar to rebuild so that both actions appear after being
		// added.
		frmConsignaes.getToolBarManager().add(actionAtualizar);
		frmConsignaes.getToolBarManager().add(actionNovo);
		frmConsignaes.getToolBarManager().update(true);
	}

	/**
	 * Runs a full search every time the view gains focus. If either date chooser is empty, the
	 * user sees the period error each time.
	 */
	@Override
	public void setFocus() {
		actionAtualizar.run();
	}

	/**
	 * The date range is read from the choosers before the search. Both dates must be set and at
	 * least one status box must be ticked, otherwise an error is shown and the table keeps its old
	 * rows. This search also applies the chosen customer filter, if any.
	 */
	public void buscarPeriodo() {
		// Dates are captured before the checks, so atualizarFiltro later works with the same range
		// this search used.
		setarData();
		if (dataInicial != null && dataFinal != null) {
			if (!btnAbertas.getSelection() && !btnFechadas.getSelection() && !btnCanceladas.getSelection())
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe ao menos uma coluna (Abertas ou Fechadas) para o filtro!");
			else {
				// findConsignacoesFiltrosCliente needs a customer, so the plain search is used without one.
				if (filtroFornecedor != null)
					consignacoes = consignacaoService.findConsignacoesFiltrosCliente(dataInicial, dataFinal, btnAbertas.getSelection(), btnFechadas.getSelection(),btnCanceladas.getSelection(),produtoFiltro,filtroFornecedor);
				else
					consignacoes = consignacaoService.findConsignacoesFiltros(dataInicial, dataFinal, btnAbertas.getSelection(), btnFechadas.getSelection(),btnCanceladas.getSelection(),produtoFiltro);
						// Setting the input replaces the previous rows. The viewer filter is then
						// re-applied over the new list.
						tvConsignacao.setInput(consignacoes);
				tvConsignacao.refresh();
			}
		} else {
			NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período para que seja feita a busca!");
		}
	}
	/**
	 * Copies the current chooser values into the fields; either can be null when the chooser is
	 * empty.
	 */
	private void setarData() {
		dataInicial  = dtInicial.getValue();
	    dataFinal = dtFinal.getValue();
	}

	/**
	 * Any exception while building or running the command, including while reading the print
	 * parameters, is logged and not shown to the user.
	 */
	public void gerarRelatorioItemConsignacao(Consignacao consig) {
		try {
			ShowConsignacaoCommand command = new ShowConsignacaoCommand(consig);
			command.setImprimirAutomaticamente(false);
			command.setImprimirA4(TipoImpressoraEnum.isFolhaA4(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraTermoCondicional()));
			command.execute(null);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Same as gerarRelatorioItemConsignacao but sends the term straight to the printer. The A4
	 * choice follows the printer type configured for the term.
	 */
	public void imprimirComprovante(Consignacao consig){
		 try {
			 	ShowConsignacaoCommand command = new ShowConsignacaoCommand(consig);
			 	command.setImprimirAutomaticamente(true);
			 	command.setImprimirA4(TipoImpressoraEnum.isFolhaA4(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraTermoCondicional()));
			 	command.execute(null);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
	     }
	}
	
	/**
	 * Loads each selected row by its id and returns true only if the selection is non-empty and
	 * every loaded consignment reports getIsEditable(). Example: two rows, one editable and one
	 * not, gives false.
	 */
	private boolean habilitarMenuItem() {
		IStructuredSelection selection = (IStructuredSelection) tvConsignacao.getSelection();
		List<Consignacao> consignacao = new ArrayList<>();
		List<Object[]> objetos = selection.toList();
		if(objetos.isEmpty())
			return false;
		
		for (Object[] ord : objetos) {
			consignacao.add(consignacaoService.find(Long.valueOf(ord[0].toString())));
		}
		for (Consignacao tmp : consignacao) {
			boolean todosAbertos =  tmp.getIsEditable();
			if(!todosAbertos)
				return false;
		}
		return true;
	}
	/**
	 * Mirror of habilitarMenuItem: true only for a non-empty selection where no loaded consignment
	 * is editable. A mixed selection therefore disables both groups of menu items.
	 */
	private boolean habilitarMenuItemConcluidas() {
		IStructuredSelection selection = (IStructuredSelection) tvConsignacao.getSelection();
		List<Consignacao> consignacao = new ArrayList<>();
		List<Object[]> objetos = selection.toList();
		if(objetos.isEmpty())
			return false;
		
		for (Object[] ord : objetos) {
			consignacao.add(consignacaoService.find(Long.valueOf(ord[0].toString())));
		}
		for (Consignacao tmp : consignacao) {
			boolean todosAbertos =  tmp.getIsEditable();
			if(todosAbertos)
				return false;
		}
		return true;
	}
	
	/**
	 * The preference flag is passed to the selection dialog. A null result means nothing was
	 * chosen and the stored salesperson is left untouched.
	 */
	public void trocarVendedor(Consignacao consignacao){
		Funcionario funcNovo = DialogHelper.openSelectionTrocaVendedor(PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor());
		if(funcNovo == null)
			return;
		Funcionario funcAntigo = consignacao.getVendedor();
		String texto  = funcAntigo == null ? String.format("Deseja adicionar o vendedor [%s]?", funcNovo.getCodigoNome()) :
				String.format("Deseja trocar o funcionário [%s] por [%s]?", funcAntigo.getCodigoNome(), funcNovo.getCodigoNome());

		// The wording asks to add when there was no previous salesperson and to swap otherwise.
		// Only YES_ID saves, and the table is then reloaded.
		if(MessageHelper.openQuestionWarnYesNo(texto) == IDialogConstants.YES_ID) {
			try {
				consignacao.setVendedor(funcNovo);
				consignacaoService.saveOrUpdate(consignacao);
				buscarPeriodo();
			}catch (Exception e) {
				log.error(e);
				NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao alterar o vendedor da consignação");
			}
		}
	}
	/**
	 * Compares against the current instant. A due date parsed from yyyy-MM-dd is midnight, so on
	 * its own due day the row already counts as overdue once that day has begun.
	 */
	public boolean isVencidas(Date dataPrevistaDevolucao) {
		if(dataPrevistaDevolucao.compareTo(new Date()) < 0)
			return true;
		return false;
				}
	
	/**
	 * True when now falls within the five days before the due date up to the due date. Example:
	 * due in 3 days gives a reference 2 days ago, so it is true; due in 6 days gives a reference 1
	 * day ahead, so it is false.
	 */
	public boolean isVencendo(Date dataPrevistaDevolucao) {
		Calendar dtReferencia = Calendar.getInstance();
		Calendar dtVencto = Calendar.getInstance();
		Date dtAtual = new Date();
		dtReferencia.setTime(dataPrevistaDevolucao);
		// Moving the reference back five calendar days sets the width of the warning window.
		dtReferencia.add(Calendar.DATE, -5);
		dtVencto.setTime(dataPrevistaDevolucao);
		if(dtReferencia.getTime().compareTo(dtAtual) <= 0 && dtVencto.getTime().compareTo(dtAtual) >= 0)
			return true;
		return false;
	}
	
	/**
	 * Overdue is checked first, so a date that is both past and inside the window is red. Dark
	 * yellow is used only for dates still ahead within five days; anything else is black.
	 */
	public Color getColorVencto(Date dataPrevistaDevolucao ) {
		if(isVencidas(dataPrevistaDevolucao))
			return ResourceManager.getColor(SWT.COLOR_RED);
		if(isVencendo(dataPrevistaDevolucao))
			return ResourceManager.getColor(SWT.COLOR_DARK_YELLOW);
		else
		return ResourceManager.getColor(SWT.COLOR_BLACK);
	}
	
	/**
	 * Reloads using the stored dataInicial/dataFinal and the status boxes without re-reading the
	 * choosers or checking that a status is ticked. A date changed without pressing Buscar is
	 * therefore not used here.
	 */
	protected void atualizarFiltro() {
		List<Object[]> consignacao = new ArrayList<>();
		// Clearing the input first empties the table while the customer search runs.
		tvConsignacao.setInput(null);
		tvConsignacao.refresh();
			consignacao =consignacaoService.findConsignacoesFiltrosCliente(dataInicial,dataFinal,btnAbertas.getSelection(),btnFechadas.getSelection(),
					btnCanceladas.getSelection(),produtoFiltro,filtroFornecedor);
			
		tvConsignacao.setInput(consignacao);
		tvConsignacao.refresh();
	}
	
	
}
