package br.com.velvonor.ecf.telas.editors;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.AdicionalProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ControleValidadeProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProdutoControle;
import br.com.velvonor.ecf.dominio.modelo.produto.ControleValidadeProduto;
import br.com.velvonor.ecf.telas.dialogs.AdicionarControleValidadeProdutoDialog;
import br.com.velvonor.ecf.telas.editingSupport.EditarLoteProdutoEditor;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class ProdutoEditor extends VelvonorEditor {;
	// -------------- ATTRIBUTES ------------------ \\
	
	private ProdutoViewModel viewModel;
	private DateChooserComboAdapter dataValidade;
	private Logger log = Logger.getLogger(ProdutoEditor.class);
	private TabFolder tabFolder;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private TableViewer tvControleValidade;
	
	private Text txtAdicionalProduto;
	
	private TableViewerColumnSorter tvcsCodigo;
	private TableViewerColumnSorter tvcsDescricao;
	
	private CheckboxTableViewer tvAdicionais;
	private Table tableAdicionais;
	private TableViewerColumn tvcCodigo;
	private TableViewerColumn tvcDescricao;
	private Button btnCheckObrigarInformarAdicional;
	private Integer casasAposVirgulaValorUnitario = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
	private Integer casasAposVirgulaUnidades = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
	
	
	// -------------- METHOD FOR CREATE TABS ------------------ \\

	private void tabItemAdicionaisProduto() {
		TabItem tbtmAdicionaisDoProduto = new TabItem(tabFolder, SWT.NONE);
		tbtmAdicionaisDoProduto.setText("Informa\u00E7\u00F5es Adicionais e Validade"); //$NON-NLS-1$
		tbtmAdicionaisDoProduto.setImage(ResourceManager.getPluginImage("adicionalProduto/adicionalProduto16.png"));
		
		Composite compositeAdicionaisProduto = new Composite(tabFolder, SWT.NONE);
		tbtmAdicionaisDoProduto.setControl(compositeAdicionaisProduto);
		formToolkit.paintBordersFor(compositeAdicionaisProduto);
		compositeAdicionaisProduto.setLayout(new GridLayout(2, false));
		
		Section sctnAdicionaisProduto = formToolkit.createSection(compositeAdicionaisProduto, Section.TITLE_BAR);
		sctnAdicionaisProduto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnAdicionaisProduto);
		sctnAdicionaisProduto.setText("Adicionais do Produto");
		sctnAdicionaisProduto.clientVerticalSpacing = 0;
		
		Composite cmpAdicionais = new Composite(sctnAdicionaisProduto, SWT.NONE);
		formToolkit.adapt(cmpAdicionais);
		formToolkit.paintBordersFor(cmpAdicionais);
		sctnAdicionaisProduto.setClient(cmpAdicionais);
		cmpAdicionais.setLayout(new GridLayout(3, false));
		
		Section sctnControleValidade = formToolkit
				.createSection(compositeAdicionaisProduto, Section.TITLE_BAR);
		sctnControleValidade.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true, 1, 1));
		formToolkit.paintBordersFor(sctnControleValidade);
		sctnControleValidade.setText("Controle de Validade");
		sctnControleValidade.clientVerticalSpacing = 0;
		
		Composite compositeControleValidade = new Composite(
				sctnControleValidade, SWT.NONE);
		formToolkit.adapt(compositeControleValidade);
		formToolkit.paintBordersFor(compositeControleValidade);
		sctnControleValidade.setClient(compositeControleValidade);
		compositeControleValidade.setLayout(new GridLayout(2, false));
		
		Label lblValidade = new Label(compositeControleValidade, SWT.NONE);
		formToolkit.adapt(lblValidade, true, true);
		lblValidade.setText("Validade");
		new Label(compositeControleValidade, SWT.NONE);
		
		dataValidade = new DateChooserComboAdapter(compositeControleValidade,SWT.BORDER);
		dataValidade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
		dataValidade.setValue(null);
		formToolkit.adapt(dataValidade, true, true);
		
		Button btnAdicionarValidade = new Button(compositeControleValidade, SWT.NONE);
		btnAdicionarValidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnAdicionarValidade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each press of the button opens a fresh dialog built around the current product.
				// The product's validity list is changed only when the dialog closes with OK.
				AdicionarControleValidadeProdutoDialog dialog = new AdicionarControleValidadeProdutoDialog(viewModel.getProduto());
				
				if(dialog.open() == Dialog.OK) {
					// The new entry is added straight to the list the table uses as input. That is
					// why the table is refreshed next instead of given a new input.
					viewModel.getProduto().getControleValidade().add(dialog.getValidade());
					atualizarTabelaControleValidade(null);
					// Adding passes false, while removal passes true. Only removal also saves the
					// product in the same handler.
					atualizaDataValidadeProduto(false);
					// Bindings are rebuilt last so the form shows the product date recalculated by
					// the previous call.
					initDataBinding();
				}
			}
		});
		btnAdicionarValidade.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarValidade, true, true);
		
		tvControleValidade = new TableViewer(compositeControleValidade, SWT.BORDER | SWT.FULL_SELECTION);
		tvControleValidade.setContentProvider(ArrayContentProvider.getInstance());
		// The table shows the product's own validity list, not a copy. Entries added or removed
		// through the product show up after a refresh.
		tvControleValidade.setInput(viewModel.getProduto().getControleValidade());
		
		Table tbControleValidade = tvControleValidade.getTable();
		tbControleValidade.setLinesVisible(true);
		tbControleValidade.setHeaderVisible(true);
		
		// The table spans four columns, but this composite has only two. Keep this span in mind if
		// the grid changes.
		GridData gdtbControleValidade = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		gdtbControleValidade.heightHint = 80;
		tbControleValidade.setLayoutData(gdtbControleValidade);
		formToolkit.paintBordersFor(tbControleValidade);
		
		TableViewerColumn tvcLote = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcLote.setEditingSupport(new EditarLoteProdutoEditor(tvControleValidade));
		tvcLote.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				
				if(validade.getLote() != null) {
					return (String) FormatterHelper.getStringValueFormatter().format(validade.getLote());
				}
				
				return "";
			}
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			};
		});
		TableColumn tblclmnLote = tvcLote.getColumn();
		tblclmnLote.setMoveable(true);
		tblclmnLote.setWidth(100);
		tblclmnLote.setText("Lote");
		
		TableViewerColumn tvcFornecedor = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcFornecedor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				
				return (validade.getFornecedor() != null) ? validade.getFornecedor().getNome() : "";
			}
			
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			};
		});
		TableColumn tblclmnFornecedor = tvcFornecedor.getColumn();
		tblclmnFornecedor.setWidth(200);
		tblclmnFornecedor.setText("Fornecedor");
		
		TableViewerColumn tvcDataCompra = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcDataCompra.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatDate(((ControleValidadeProduto) element).getDataCompra());
			}
			
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			};
		});
		TableColumn tblclmnDataCompra = tvcDataCompra.getColumn();
		tblclmnDataCompra.setWidth(80);
		tblclmnDataCompra.setText("Data compra");
		
		TableViewerColumn tvcValorCompra = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcValorCompra.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// If the unit value is null, the formatter may fail here. The other columns guard
				// against null before formatting.
				return FormatterHelper.getDecimalFormat(casasAposVirgulaValorUnitario).format(((ControleValidadeProduto) element).getValorUnitario());
			}
			
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			};
		});
		TableColumn tblclmnValorCompra = tvcValorCompra.getColumn();
		tblclmnValorCompra.setWidth(110);
		tblclmnValorCompra.setText("Preço de compra");
		
		TableViewerColumn tvcDataValidade = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcDataValidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				
				if(validade.getDataValidade() != null) {
					return new SimpleDateFormat("dd/MM/yyyy").format(validade.getDataValidade());
				}
				
				return "";
			}
			
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			};
		});
		TableColumn tblclmnDataValidade = tvcDataValidade.getColumn();
		tblclmnDataValidade.setWidth(110);
		tblclmnDataValidade.setText("Data de validade");
		
		TableViewerColumn tvcDiasVencidos = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcDiasVencidos.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				
				if(validade.getDataValidade() != null) {
					// A negative count is shown as "0", so validities that have not expired yet
					// show zero days overdue.
					int diasVencidos = calcularDiasVencidosValidade(validade.getDataValidade());
					
					if(diasVencidos < 0) {
						return "0";
					}
					
					String diasVencidosString = Integer.toString(diasVencidos);
					
					// Integer.toString never returns null, so this always yields the formatted
					// count.
					return (diasVencidosString != null) ? diasVencidosString : "0";
				}
				
				return "0";
			}
			
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			};
		});
		TableColumn tblclmnDiasVencidos = tvcDiasVencidos.getColumn();
		tblclmnDiasVencidos.setWidth(85);
		tblclmnDiasVencidos.setText("Dias vencidos");
		
		TableViewerColumn tvcQuantidadeComprada = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcQuantidadeComprada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				
				return (validade.getQuantidadeComprada() != null) ? 
						FormatterHelper.getDecimalFormat(casasAposVirgulaUnidades).format(validade.getQuantidadeComprada()) : ""; 
			}
			
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			};
		});
		TableColumn tblclmnQuantidadeComprada = tvcQuantidadeComprada.getColumn();
		tblclmnQuantidadeComprada.setWidth(135);
		tblclmnQuantidadeComprada.setText("Quantidade comprada");
		
		Menu menuControleValidade = new Menu(tbControleValidade);
		tbControleValidade.setMenu(menuControleValidade);
		
		MenuItem mntmRemoverValidade = new MenuItem(menuControleValidade, SWT.NONE);
		mntmRemoverValidade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvControleValidade.getSelection();
				
				if(selecao.isEmpty()) {
					return;
				}
				
				ControleValidadeProduto validade = (ControleValidadeProduto) selecao.getFirstElement();
				
				// The confirmation text warns that removal saves the product. The saveOrUpdate
				// call below keeps that promise, so keep them in step.
				if(MessageHelper.openConfirm("Deseja excluir a validade selecionada?\nObs.: Para excluir a validade o produto será salvo.")) {
					// The entry leaves the product's list first. A database delete runs only for
					// entries that already have an id, because entries added in this session were
					// never persisted.
					viewModel.getProduto().getControleValidade().remove(validade);
					
					if(validade.getId() != null) {
						ControleValidadeProdutoService service = new ControleValidadeProdutoService();
						service.setValidade(validade);
						service.remover();
					}
					
					
					atualizarTabelaControleValidade(null);
					// True is passed here, unlike in the add handler. The product date is
					// recalculated after an entry is removed.
					atualizaDataValidadeProduto(true);
					// The product is saved right after the validity is deleted, so the stored
					// product no longer points at the removed entry.
					viewModel.saveOrUpdate();
					initDataBinding();
				}
			}
		});
		mntmRemoverValidade.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverValidade.setText("Remover");
		
		Label lblAdicionalProduto = new Label(cmpAdicionais, SWT.NONE);
		formToolkit.adapt(lblAdicionalProduto, true, true);
		lblAdicionalProduto.setText("Adicional"); //$NON-NLS-1$
		new Label(cmpAdicionais, SWT.NONE);
		new Label(cmpAdicionais, SWT.NONE);
		
		txtAdicionalProduto = new Text(cmpAdicionais, SWT.BORDER);
		txtAdicionalProduto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter always triggers a lookup, even with an empty field. Tab triggers one only
				// when the field has text, so tabbing out of an empty field just moves focus.
				if(e.character == '\r' || (e.character == '\t' && 
						(txtAdicionalProduto.getText() != null && !txtAdicionalProduto.getText().isEmpty()))) {

					try {
						AdicionalProdutoService service = new AdicionalProdutoService();
						// The typed text is the adicional's code. Any failure in the lookup or
						// insertion is logged and reported in an error dialog, and the field is
						// left untouched.
						AdicionalProduto adicional = service.findAdicionalByCodigo(txtAdicionalProduto.getText());
						
						inserirAdicionalAoProduto(adicional);
						
						// The field is cleared only after a successful insertion, so a failed code
						// stays visible for correction.
						txtAdicionalProduto.setText("");
					} catch (Exception ex) {
						log.error(ex);
						MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", ex.getMessage(), ExceptionHelper.getStackTrace(ex));
					}
				}
			}
		});
		formToolkit.adapt(txtAdicionalProduto, true, true);
		
		Button btnSelecionarAdicional = new Button(cmpAdicionais, SWT.NONE);
		btnSelecionarAdicional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selection dialog's result goes straight to insertion. Any handling of a
				// cancelled dialog is up to inserirAdicionalAoProduto.
				AdicionalProduto adicional = DialogHelper.openAdicionalProdutoSelecionDialog();
				
				inserirAdicionalAoProduto(adicional);
			}
		});
		formToolkit.adapt(btnSelecionarAdicional, true, true);
		btnSelecionarAdicional.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		btnCheckObrigarInformarAdicional = new Button(cmpAdicionais, SWT.CHECK);
		formToolkit.adapt(btnCheckObrigarInformarAdicional, true, true);
		btnCheckObrigarInformarAdicional.setText("Obrigatório informar pelo menos um adicional");
		// The tooltip notes that this requirement only takes effect when the automatic display of
		// adicionais is turned on in the preferences.
		btnCheckObrigarInformarAdicional.setToolTipText("Preferência 'Não mostrar adicionais de produtos automaticamente' deve estar desmarcada para funcionar a obrigatoriedade do adicional");
		
		// In this checklist, the checkbox means "optional", not "selected". Checking a row marks
		// that adicional as optional for the product.
		tvAdicionais = CheckboxTableViewer.newCheckList(cmpAdicionais, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION);
		tvAdicionais.setContentProvider(ArrayContentProvider.getInstance());
		tableAdicionais = tvAdicionais.getTable();
		tableAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		tableAdicionais.setLinesVisible(true);
		tableAdicionais.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableAdicionais);
		
		tvAdicionais.addCheckStateListener(new ICheckStateListener() {
			
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				((AdicionalProdutoControle) event.getElement()).setOpcional(event.getChecked());
			}
		});
		
		tvAdicionais.setCheckStateProvider(new ICheckStateProvider() {
			
			@Override
			public boolean isGrayed(Object element) {
				return false;
			}
			
			@Override
			public boolean isChecked(Object element) {
				AdicionalProdutoControle controle = (AdicionalProdutoControle) element;
				
				// A null element counts as unchecked, so a row shows a check only when its control
				// is marked optional.
				if(controle != null && controle.isOpcional()) {
					return true;
				}
				
				return false;
			}
		});
		
		// This column only holds the checkbox, so its label text is always empty.
		TableViewerColumn tvcOpcional = new TableViewerColumn(tvAdicionais, SWT.CHECK);
		tvcOpcional.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnOpcional = tvcOpcional.getColumn();
		tblclmnOpcional.setWidth(70);
		tblclmnOpcional.setText("Opcional");
		
		tvcCodigo = new TableViewerColumn(tvAdicionais, SWT.NONE);
		tvcCodigo.getColumn().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Header clicks route sorting through controleColunaTabela and
				// findEnumCorrespondente with a field name. The sorter's setSorter is overridden
				// to do nothing, so the viewer is not re-sorted locally here.
				controleColunaTabela(tvcsCodigo, false, tvcCodigo);
				findEnumCorrespondente(tvcsCodigo.getmDirection(), "codigo");
				super.widgetSelected(e);
			}
		});
		
		tvcsCodigo = new TableViewerColumnSorter(tvcCodigo) {
			// This is intentionally empty so the base sorter does not sort the viewer itself.
			// Ordering comes from the handler on the header click.
			public void setSorter(int direction) {

			}
			
			@Override
			protected Object getValue(Object o) {
				// This value is used when comparing rows by code. The adicional behind each
				// control must not be null.
				return ((AdicionalProdutoControle) o).getAdicional().getCodigo();
			}
		};
		
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				AdicionalProdutoControle adicional = (AdicionalProdutoControle) element;
				// This assumes every control has an adicional with a non-null code. A null here
				// fails while the table is being drawn.
				return adicional.getAdicional().getCodigo().toString();
			}
		});
		
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(60);
		tblclmnCodigo.setText("Código");
		
		tvcDescricao = new TableViewerColumn(tvAdicionais, SWT.NONE);
		tvcDescricao.getColumn().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controleColunaTabela(tvcsDescricao, false, tvcDescricao);
				findEnumCorrespondente(tvcsDescricao.getmDirection(), "descricao");
				super.widgetSelected(e);
			}
		});
		
		tvcsDescricao = new TableViewerColumnSorter(tvcDescricao) {
			public void setSorter(int direction) {

			}
			
			@Override
			protected Object getValue(Object o) {
				return ((AdicionalProdutoControle) o).getAdicional().getDescricao();
			}
		};
		
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				AdicionalProdutoControle adicional = (AdicionalProdutoControle) element;
				return adicional.getAdicional().getDescricao();
			}
		});
		
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setMoveable(true);
		tblclmnDescricao.setWidth(150);
		tblclmnDescricao.setText("Descrição");
		
		TableViewerColumn tvcValor = new TableViewerColumn(tvAdicionais, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				AdicionalProdutoControle adicional = (AdicionalProdutoControle) element;
				// This uses the default locale's currency format, not the decimal places set in
				// the preferences used by the validity columns.
				return DecimalFormat.getCurrencyInstance().format(adicional.getAdicional().getValor());
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(75);
		tblclmnValor.setText("Valor");
		
		Menu menu = new Menu(tableAdicionais);
		tableAdicionais.setMenu(menu);
		
		MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AdicionalProdutoControle adicional = (AdicionalProdutoControle) SelectionHelper
						.getObject(tvAdicionais.getSelection());

				if (adicional == null) {
					return;
				}

				// The row is removed through the product, and then the viewer is refreshed. The
				// input list is the product's own list of adicionais.
				viewModel.getProduto().removerAdicionais(adicional);

				tvAdicionais.refresh();
			}
		});
		mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemover.setText("Remover");
		
		// The stored sort preference is loaded before the input is set, so the first time the
		// table is filled it already uses that order.
		carregarSorterBanco();
		
		// The input is set last, after the columns, the check provider and the sorters are all in
		// place. That way the first fill has everything it needs.
		tvAdicionais.setInput(viewModel.getProduto().getAdicionais());
	}
	
	
}
