package br.com.velvonor.ecf.telas.dialogs.cadastros;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaHelper;
import br.com.velvonor.ecf.aplicacao.services.AdicionalProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ControleValidadeProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProdutoControle;
import br.com.velvonor.ecf.dominio.modelo.produto.ControleValidadeProduto;
import br.com.velvonor.ecf.telas.dialogs.AdicionarControleValidadeProdutoDialog;
import br.com.velvonor.ecf.telas.editingSupport.EditarLoteProdutoEditor;
import br.com.velvonor.ecf.telas.editingSupport.EditarValidadeLoteProdutoDialog;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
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
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class ProdutoDialog extends VelvonorCadastroDialog {
	
	private ProdutoViewModel viewModel;
	
	private Logger log = Logger.getLogger(ProdutoDialog.class);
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
	
	private void tabItemInformacoesAdicionaisValidade() {
		TabItem tbtmAdicionaisDoProduto = new TabItem(tabFolder, SWT.NONE);
		tbtmAdicionaisDoProduto.setText("Informações Adicionais e Validade");
		tbtmAdicionaisDoProduto.setImage(ResourceManager.getPluginImage("adicionalProduto/adicionalProduto16.png"));
		
		Composite container = formToolkit.createComposite(tabFolder, SWT.NONE);
		tbtmAdicionaisDoProduto.setControl(container);
		formToolkit.paintBordersFor(container);
		GridLayout gl_container = new GridLayout(2, false);
		container.setLayout(gl_container);
		
		Section sctnAdicionaisProduto = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnAdicionaisProduto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		formToolkit.paintBordersFor(sctnAdicionaisProduto);
		sctnAdicionaisProduto.setText("Adicionais do Produto");
		
		Composite compositeAdicionaisProduto = formToolkit.createComposite(sctnAdicionaisProduto, SWT.NONE);
		formToolkit.paintBordersFor(compositeAdicionaisProduto);
		GridLayout gl_compositeAdicionaisProduto = new GridLayout(3, false);
		gl_compositeAdicionaisProduto.marginHeight = 0;
		compositeAdicionaisProduto.setLayout(gl_compositeAdicionaisProduto);
		sctnAdicionaisProduto.setClient(compositeAdicionaisProduto);
		
		Label lblAdicionalProduto = new Label(compositeAdicionaisProduto, SWT.NONE);
		formToolkit.adapt(lblAdicionalProduto, true, true);
		lblAdicionalProduto.setText("Adicional");
		new Label(compositeAdicionaisProduto, SWT.NONE);
		new Label(compositeAdicionaisProduto, SWT.NONE);
		
		txtAdicionalProduto = new Text(compositeAdicionaisProduto, SWT.BORDER);
		txtAdicionalProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtAdicionalProduto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter always triggers a lookup, even with the field empty; Tab triggers one only
				// when the field has text, so tabbing out of an empty field still moves focus
				// without a lookup or an error.
				if (e.character == SWT.CR || (e.character == SWT.TAB && 
						txtAdicionalProduto.getText() != null && !txtAdicionalProduto.getText().isEmpty())) {
					try {
						// A failed lookup or insert lands in the catch below and is logged and
						// shown to the user; the text is cleared only after a successful insert,
						// so on error the typed code stays in the field for correction.
						AdicionalProduto adicional = new AdicionalProdutoService().findAdicionalByCodigo(txtAdicionalProduto.getText());
						inserirAdicionalAoProduto(adicional);
						txtAdicionalProduto.setText("");
					} catch (Exception e2) {
						log.error(e2);
						MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", e2.getMessage(), ExceptionHelper.getStackTrace(e2));
					}
				}
			}
		});
		formToolkit.adapt(txtAdicionalProduto, true, true);
		
		Button btnSelecionarAdicional = new Button(compositeAdicionaisProduto, SWT.NONE);
		btnSelecionarAdicional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The result of the selection dialog is passed on unchecked, so
				// inserirAdicionalAoProduto receives whatever the dialog returns, including when
				// the user closes it without choosing.
				AdicionalProduto adicional = DialogHelper.openAdicionalProdutoSelecionDialog();
				inserirAdicionalAoProduto(adicional);
			}
		});
		formToolkit.adapt(btnSelecionarAdicional, true, true);
		btnSelecionarAdicional.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		// Botao 'Adicional Obrigatório'
		btnCheckObrigarInformarAdicional = new Button(compositeAdicionaisProduto, SWT.CHECK);
		formToolkit.adapt(btnCheckObrigarInformarAdicional, true, true);
		btnCheckObrigarInformarAdicional.setText("Obrigatório informar pelo menos um adicional");
		// The mandatory flag only takes effect when the preference "Não mostrar adicionais de
		// produtos automaticamente" is unchecked; the tooltip tells the user this.
		btnCheckObrigarInformarAdicional.setToolTipText("Preferência 'Não mostrar adicionais de produtos automaticamente' deve estar desmarcada para funcionar a obrigatoriedade do adicional");
		
		// The check box in each row edits the model's "opcional" flag, not the row selection; the
		// listener and the provider below keep the two in step.
		tvAdicionais = CheckboxTableViewer.newCheckList(compositeAdicionaisProduto, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION);
		tvAdicionais.setContentProvider(ArrayContentProvider.getInstance());
		tableAdicionais = tvAdicionais.getTable();
		tableAdicionais.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		tableAdicionais.setLinesVisible(true);
		tableAdicionais.setHeaderVisible(true);
		tableAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableAdicionais);
		
		tvAdicionais.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				((AdicionalProdutoControle)event.getElement()).setOpcional(event.getChecked());
			}
		});
		
		tvAdicionais.setCheckStateProvider(new ICheckStateProvider() {
			@Override
			public boolean isGrayed(Object element) {
				return false;
			}
			
			@Override
			public boolean isChecked(Object element) {
				// A null element or a non-optional control shows as unchecked, so refreshing the
				// viewer always redraws the boxes from the model.
				AdicionalProdutoControle controle = ((AdicionalProdutoControle)element);
				if (controle != null && controle.isOpcional()) return true;
				else return false;
			}
		});
		
		// Coluna 'Opcional'
		TableViewerColumn tvcOpcional = new TableViewerColumn(tvAdicionais, SWT.CHECK);
		
		tvcOpcional.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnOpcional = tvcOpcional.getColumn();
		tblclmnOpcional.setWidth(70);
		tblclmnOpcional.setText("OPCIONAL");
		
		tvcCodigo = new TableViewerColumn(tvAdicionais, SWT.NONE);
		tvcCodigo.getColumn().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controleColunaTabela(tvcsCodigo, false, tvcCodigo);
				// findEnumCorrespondente receives the sorter's current direction together with the
				// field name; the name must match the one used for the descricao column further
				// down.
				findEnumCorrespondente(tvcsCodigo.getmDirection(), "codigo");
				super.widgetSelected(e);
			}
		});
		
		// Coluna 'Código'
		tvcsCodigo = new TableViewerColumnSorter(tvcCodigo) {
			
			// Left empty on purpose: sorting is not done in the viewer but by the column
			// listeners, which reload the list through TabelaHelper.
			@Override
			public void setSorter(int direction) {
				
			}
			
			@Override
			protected Object getValue(Object o) {
				return ((AdicionalProdutoControle) o).getAdicional().getCodigo();
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				AdicionalProdutoControle adicional = (AdicionalProdutoControle) element;
				// This assumes every control has an adicional with a non-null code; a null would
				// throw here while the table is being painted.
				return adicional.getAdicional().getCodigo().toString();
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		
		tblclmnCodigo.setWidth(60);
		tblclmnCodigo.setText("CÓDIGO");
		// Clicking the header reloads the table from the product's current list of additionals, so
		// the order shown follows the sort just chosen.
		tblclmnCodigo.addListener(SWT.Selection, (event) -> TabelaHelper.atualizaTabelaColumnClicada(tvAdicionais, viewModel.getProduto().getAdicionais()));
		
		// Coluna 'Descrição'
		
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
			@Override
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
		tblclmnDescricao.setText("DESCRIÇÃO");
		tblclmnDescricao.addListener(SWT.Selection, (event) -> TabelaHelper.atualizaTabelaColumnClicada(tvAdicionais, viewModel.getProduto().getAdicionais()));
		
		TableViewerColumn tvcValor = new TableViewerColumn(tvAdicionais, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				AdicionalProdutoControle adicional = (AdicionalProdutoControle) element;
				// Uses the default locale's currency format, unlike the other money columns, which
				// follow the user's decimal-places preference.
				return DecimalFormat.getCurrencyInstance().format(adicional.getAdicional().getValor());
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(100);
		tblclmnValor.setText("VALOR");
		
		// Menu 'Remover Adicional'
		Menu menu = new Menu(tableAdicionais);
		tableAdicionais.setMenu(menu);
		
		MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AdicionalProdutoControle adicional = (AdicionalProdutoControle) SelectionHelper.getObject(tvAdicionais.getSelection());
				// Nothing is removed when no row is selected.
				if (adicional == null) return;
				
				viewModel.getProduto().removerAdicionais(adicional);
				atualizarTabelaAdicionaisProduto();
			}
		});
		mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemover.setText("Remover");
		
		// The saved sort order is loaded before the first fill, so the table opens already sorted.
		carregarSorterBanco();
		atualizarTabelaAdicionaisProduto();
		
		Section sctnControleValidade = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnControleValidade.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnControleValidade);
		sctnControleValidade.setText("Controle de Validade");
		
		Composite compositeControleValidade = formToolkit.createComposite(sctnControleValidade, SWT.NONE);
		formToolkit.paintBordersFor(compositeControleValidade);
		GridLayout gl_compositeControleValidade = new GridLayout(1, false);
		gl_compositeControleValidade.marginHeight = 0;
		compositeControleValidade.setLayout(gl_compositeControleValidade);
		sctnControleValidade.setClient(compositeControleValidade);
		
		Button btnAdicionarValidade = new Button(compositeControleValidade, SWT.NONE);
		btnAdicionarValidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnAdicionarValidade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AdicionarControleValidadeProdutoDialog dialog = new AdicionarControleValidadeProdutoDialog(viewModel.getProduto());
				
				if (dialog.open() == Window.OK) {
					// The new validity is added only to the product in memory; it is saved later
					// with the product. Contrast this with removal below, which saves at once.
					viewModel.getProduto().getControleValidade().add(dialog.getValidade());
					
					atualizarTabelaControleValidade(null);
					// false here, and true on removal below; the flag passed to
					// atualizaDataValidadeProduto tells the two cases apart.
					atualizaDataValidadeProduto(false);
					
					// The bindings are set up again so the product fields match the validity date
					// just recalculated.
					initDataBinding();
				}
			}
		});
		btnAdicionarValidade.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarValidade, true, true);
		
		tvControleValidade = new TableViewer(compositeControleValidade, SWT.BORDER | SWT.FULL_SELECTION);
		tvControleValidade.setContentProvider(ArrayContentProvider.getInstance());
		// The viewer holds the product's own list, so adding to or removing from that list and
		// then refreshing is enough to update the table.
		tvControleValidade.setInput(viewModel.getProduto().getControleValidade());
		
		Table tbControleValidade = tvControleValidade.getTable();
		tbControleValidade.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		tbControleValidade.setLinesVisible(true);
		tbControleValidade.setHeaderVisible(true);
		tbControleValidade.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tbControleValidade);
		
		// Coluna 'Lote'
		TableViewerColumn tvcLote = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcLote.setEditingSupport(new EditarLoteProdutoEditor(tvControleValidade));
		
		tvcLote.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				if (validade.getLote() != null) {
					return (String) FormatterHelper.getStringValueFormatter().format(validade.getLote());
				} else {
					return "";
				}
			}
			
			@Override
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			}
		});
		TableColumn tblclmnLote = tvcLote.getColumn();
		tblclmnLote.setMoveable(true);
		tblclmnLote.setWidth(150);
		tblclmnLote.setText("LOTE");
		
		// Coluna 'Fornecedor'
		TableViewerColumn tvcFornecedor = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcFornecedor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return validade.getFornecedor() != null ? validade.getFornecedor().getNome() : "";
			}
			
			@Override
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			}
		});
		TableColumn tblclmnFornecedor = tvcFornecedor.getColumn();
		tblclmnFornecedor.setWidth(250);
		tblclmnFornecedor.setText("FORNECEDOR");
		
		// Coluna 'Data Compra'
		TableViewerColumn tvcDataCompra = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcDataCompra.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatDate(((ControleValidadeProduto)element).getDataCompra());
			}
			
			@Override
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			}
		});
		TableColumn tblclmnDataCompra = tvcDataCompra.getColumn();
		tblclmnDataCompra.setWidth(100);
		tblclmnDataCompra.setText("DATA COMPRA");
		
		// Coluna 'Preço Compra'
		TableViewerColumn tvcValorCompra = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcValorCompra.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The number of decimals comes from the preference read when the dialog was built;
				// changing the preference affects only dialogs opened afterwards.
				return FormatterHelper.getDecimalFormat(casasAposVirgulaValorUnitario).format(((ControleValidadeProduto)element).getValorUnitario());
			}
			
			@Override
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			}
		});
		TableColumn tblclmnValorCompra = tvcValorCompra.getColumn();
		tblclmnValorCompra.setWidth(110);
		tblclmnValorCompra.setText("PREÇO COMPRA");
		
		// Coluna 'Data Validade'
		TableViewerColumn tvcDataValidade = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcDataValidade.setEditingSupport(new EditarValidadeLoteProdutoDialog(tvControleValidade, this, viewModel));
		tvcDataValidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				
				if (validade.getDataValidade() != null) {
					return new SimpleDateFormat("dd/MM/yyyy").format(validade.getDataValidade());
				} else {
					return "";
				}
			}
			
			@Override
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			}
		});
		TableColumn tblclmnDataValidade = tvcDataValidade.getColumn();
		tblclmnDataValidade.setWidth(110);
		tblclmnDataValidade.setText("DATA VALIDADE");
		
		// Coluna 'Dias Vencidos'
		TableViewerColumn tvcDiasVencidos = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcDiasVencidos.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				
				if (validade.getDataValidade() != null) {
					// A negative count means the date has not passed yet and is shown as 0; a
					// missing date is also shown as 0.
					int diasVencidos = calcularDiasVencidosValidade(validade.getDataValidade());
					
					if (diasVencidos < 0) {
						return "0";
					} else {
						String diasVencidosString = Integer.toString(diasVencidos);
						// Integer.toString never returns null, so this fallback never applies.
						return diasVencidosString != null ? diasVencidosString : "0";
					}
				} else {
					return "0";
				}
			}
			
			@Override
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			}
		});
		TableColumn tblclmnDiasVencidos = tvcDiasVencidos.getColumn();
		tblclmnDiasVencidos.setWidth(50);
		tblclmnDiasVencidos.setText("DIAS VENCIDOS");
		
		// Coluna 'Quantidade Comprada'
		TableViewerColumn tvcQuantidadeComprada = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcQuantidadeComprada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				// A missing quantity shows as an empty cell rather than 0.
				return validade.getQuantidadeComprada() != null ? FormatterHelper.getDecimalFormat(casasAposVirgulaUnidades).format(validade.getQuantidadeComprada()) : "";
			}
			
			@Override
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			}
		});
		TableColumn tblclmnQuantidadeComprada = tvcQuantidadeComprada.getColumn();
		tblclmnQuantidadeComprada.setWidth(50);
		tblclmnQuantidadeComprada.setText("QTDE COMPRADA");
		
		// Menu 'Remover Validade'
		Menu menuControleValidade = new Menu(tbControleValidade);
		tbControleValidade.setMenu(menuControleValidade);
		
		MenuItem mntmRemoverValidade = new MenuItem(menuControleValidade, SWT.NONE);
		mntmRemoverValidade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvControleValidade.getSelection();
				if (selecao.isEmpty()) return;
				
				ControleValidadeProduto validade = (ControleValidadeProduto) selecao.getFirstElement();
				
				// The confirmation message warns that confirming also saves the product, because
				// viewModel.saveOrUpdate runs below.
				if (MessageHelper.openConfirm("Deseja excluir a validade selecionada?\nObs.: Para excluir a validade o produto será salvo.")) {
					viewModel.getProduto().getControleValidade().remove(validade);
					
					// A validity with no id exists only in memory, so removing it from the list is
					// enough; one that has an id is also deleted through the service.
					if (validade.getId() != null) {
						ControleValidadeProdutoService service = new ControleValidadeProdutoService();
						service.setValidade(validade);
						service.remover();
					}
					
					atualizarTabelaControleValidade(null);
					// The product's validity date is recalculated from the remaining entries
					// before it is saved, so the value stored reflects the removal.
					atualizaDataValidadeProduto(true);
					
					viewModel.saveOrUpdate();
					
					// The bindings are set up after the save, so the fields show the values that
					// were stored.
					initDataBinding();
				}
			}
		});
		mntmRemoverValidade.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverValidade.setText("Remover");
		
		// The first call sets up the table's layout; the resize listener calls it again with true,
		// so columns are refitted whenever the table changes size.
		TabelaHelper.personalizaTabela(tvAdicionais, false, null);
		tvAdicionais.getTable().addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				TabelaHelper.personalizaTabela(tvAdicionais, true, null);
			}
		});

		TabelaHelper.personalizaTabela(tvControleValidade, false, null);
		tvControleValidade.getTable().addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				TabelaHelper.personalizaTabela(tvControleValidade, true, null);
			}
		});
	}
	
}
