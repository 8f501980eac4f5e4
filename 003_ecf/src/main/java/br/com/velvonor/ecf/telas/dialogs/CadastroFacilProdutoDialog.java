/*
 * A modal dialog that lists candidate products from the view model as a checkbox table, lets the
 * user edit each row's code, EAN, description, quantity, unit and prices in place, and saves only
 * the checked rows. The import combo picks a CadastroFacilImportarDadosEnum, stores it on the view
 * model and rebuilds the product list shown. Rows whose code or EAN already match a stored product
 * are painted red, and the context menu can open that stored product in its editor. Checking rows
 * may renumber codes through the view model; OK saves the checked rows, and Cancel reverts pending
 * entity changes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EditingSupportHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.CadastroFacilProdutoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.cadastrofacil.CadastroFacilImportarDadosEnum;
import br.com.velvonor.ecf.telas.editingSupport.AbstractComboBoxViewerCellEditor;
import br.com.velvonor.ecf.telas.editingSupport.CustomAbstractEditingSupport;
import br.com.velvonor.ecf.telas.editors.editorsInput.ProdutoEditorInput;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class CadastroFacilProdutoDialog extends VelvonorDialog {

	/**
	 * Supplies the product list and performs saving and code renumbering; either built fresh or
	 * passed in by the caller.
	 */
	private CadastroFacilProdutoViewModel viewModel;
	private CheckboxTableViewer tvProdutos;
	/**
	 * Checked rows in table order, rebuilt by buscaItensSelecionados; it is null until that method
	 * first runs.
	 */
	private List<Produto> itensSelecionados;
	/**
	 * Two-decimal format used only for the text shown while a numeric cell is being edited.
	 */
	private DecimalFormat formatter = FormatterHelper.createFormatter(2);
	/**
	 * Enabled by the table's selection listener only while the selected row matches a stored
	 * product.
	 */
	private MenuItem mntmVisualizarProduto;
	private ComboViewer cvNaoImportar;

	public CadastroFacilProdutoDialog() {
		super();
		// Copies the style of the helper's modal shell so the dialog opens with the same modality.
		this.setShellStyle(ShellHelper.getModalShell().getStyle());
		this.viewModel = new CadastroFacilProdutoViewModel();
	}
	
	public CadastroFacilProdutoDialog(CadastroFacilProdutoViewModel viewModel) {
		super();
		this.setShellStyle(ShellHelper.getModalShell().getStyle());
		this.viewModel = viewModel;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Two columns: labels sit on the left, and the full-width rows span both.
		area.setLayout(new GridLayout(2, false));

		this.setImagemOk(ResourceManager.getPluginImage("produto/produto16.png"));
		this.setTextoOk("Cadastrar");
		
		Label lblNoImportar = new Label(area, SWT.NONE);
		lblNoImportar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNoImportar.setText("Importar");

		cvNaoImportar = new ComboViewer(area, SWT.READ_ONLY);
		cvNaoImportar.setContentProvider(ArrayContentProvider.getInstance());
		cvNaoImportar.setInput(CadastroFacilImportarDadosEnum.values());
		cvNaoImportar.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((CadastroFacilImportarDadosEnum)element).getDescricao();
			}
		});
		// Each valid pick replaces the table input with a freshly built list from the view model;
		// an empty selection is ignored.
		cvNaoImportar.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				CadastroFacilImportarDadosEnum naoImportarDados = (CadastroFacilImportarDadosEnum) SelectionHelper.getObject(cvNaoImportar.getSelection());
				if (naoImportarDados == null) return;
				
				viewModel.setImportarDados(naoImportarDados);
				viewModel.criarListaProdutos();
				tvProdutos.setInput(viewModel.getProdutos());
				tvProdutos.refresh();
			}
		});
		Combo comboNaoImportar = cvNaoImportar.getCombo();
		comboNaoImportar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));

		Label lblMensagemAoUsuario = new Label(area, SWT.NONE);
		lblMensagemAoUsuario.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblMensagemAoUsuario.setText("Selecione os produtos abaixo nos quais deseja realizar o cadastro automático, e depois clique no botão 'Cadastrar' para concluir");

		tvProdutos = CheckboxTableViewer.newCheckList(area, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());
		// Each selection change queries the product service through isJaCadastradoProduto, so the
		// menu item reflects the current row.
		tvProdutos.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				mntmVisualizarProduto.setEnabled(isJaCadastradoProduto());
			}
		});
		// Only runs when the logged company generates sequential codes. An unchecked row loses its
		// code, and the view model then renumbers the rows still checked. The refresh makes the
		// new codes appear.
		tvProdutos.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				if (!PreferenciaHelper.getPreferenciaEmpresaLogada().getGerarCodigoSequencial()) return; 
				
				if (!event.getChecked()) {
					Produto p = (Produto) event.getElement();
					p.setCodigoInterno("");
				}
				buscaItensSelecionados();
				viewModel.atualizarCodigoSequencial(itensSelecionados);
				tvProdutos.refresh();
			}
		});

		Table tableProdutos = tvProdutos.getTable();
		tableProdutos.setLinesVisible(true);
		tableProdutos.setHeaderVisible(true);
		tableProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		// Icon-only column: the header shows a notification image and every cell is blank.
		TableViewerColumn tvcFlag = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcFlag.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return  "";
			}
		});
		TableColumn tblclmnFlag = tvcFlag.getColumn();
		tblclmnFlag.setWidth(30);
		tblclmnFlag.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		tblclmnFlag.setText("");
		
		TableViewerColumn tvcCodigoInterno = new TableViewerColumn(tvProdutos, SWT.NONE);
		// Null, blank or unchanged input is ignored, so this editor cannot clear a code.
		tvcCodigoInterno.setEditingSupport(new CustomAbstractEditingSupport<Produto>(tvProdutos) {
			@Override
			protected void doSetValue(Produto element, Object value) {
				if (value != null && 
					StringUtils.isNotBlank(value.toString()) && 
					!doGetValue(element).equals(value)) 
				{
					element.setCodigoInterno((String) value);
				}
			}
			@Override
			protected Object doGetValue(Produto element) {
				return element.getCodigoInterno() == null ? "" : element.getCodigoInterno();
			}
		});
		tvcCodigoInterno.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Produto p = (Produto) element;
				return  p.getCodigoInterno();
			}
			
			// Each paint builds a new ProdutoViewModel and looks the code up; a match in stored
			// products turns the text red.
			@Override
			public Color getForeground(Object element) {				
				Produto p = (Produto) element;
				if (new ProdutoViewModel().findByCodigoInterno(p.getCodigoInterno()) != null) {
					return ResourceManager.getColor(SWT.COLOR_RED); 
				}
				return super.getForeground(element);
			}
		});
		TableColumn tblclmnCodInterno = tvcCodigoInterno.getColumn();
		tblclmnCodInterno.setWidth(100);
		tblclmnCodInterno.setText("Código interno");
		
		TableViewerColumn tvcEan = new TableViewerColumn(tvProdutos, SWT.NONE);
		// Accepts an empty value, which clears the EAN, or one of 8, 12, 13 or 14 characters. Any
		// other length is dropped without a message, so entering "1234567" (7 characters) leaves
		// the old EAN in place.
		tvcEan.setEditingSupport(new CustomAbstractEditingSupport<Produto>(tvProdutos) {
			@Override
			protected void doSetValue(Produto element, Object value) {
				if (value != null && 
					!doGetValue(element).equals(value) &&
					(StringUtils.isEmpty(value.toString()) || 
					 value.toString().length() == 8 ||
					 value.toString().length() == 12 ||
					 value.toString().length() == 13 ||
					 value.toString().length() == 14)) 
				{
					element.setEanComercial((String) value);
				}
			}
			@Override
			protected Object doGetValue(Produto element) {
				return element.getEanComercial() == null ? "" : element.getEanComercial();
			}
		});
		tvcEan.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Produto p = (Produto) element;
				return  p.getEanComercial();
			}
			
			@Override
			public Color getForeground(Object element) {
				Produto p = (Produto) element;
				// Same duplicate check as the code column, this time by EAN.
				if (new ProdutoViewModel().findByEan(p.getEanComercial()) != null) {
					return ResourceManager.getColor(SWT.COLOR_RED); 
				}
				
				return super.getForeground(element);
			}
		});
		TableColumn tblclmnEan = tvcEan.getColumn();
		tblclmnEan.setWidth(100);
		tblclmnEan.setText("EAN");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcDescricao.setEditingSupport(new CustomAbstractEditingSupport<Produto>(tvProdutos) {
			@Override
			protected void doSetValue(Produto element, Object value) {
				// Blank or unchanged input is ignored. Text longer than 120 characters is cut with
				// substring(0, 119), so a 150-character entry is stored as 119 characters, while
				// exactly 120 is kept whole.
				if (value != null && 
					StringUtils.isNotBlank(value.toString()) && 
					!doGetValue(element).equals(value)) 
				{
					String descricao = (String) value;
					if (descricao.length() > 120) {
						descricao = descricao.substring(0, 120-1);
					}
					
					element.setDescricao(descricao);
				}
			}
			@Override
			protected Object doGetValue(Produto element) {
				return element.getDescricao() == null ? "" : element.getDescricao();
			}
		});
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Produto p = (Produto) element;
				return  p.getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(203);
		tblclmnDescricao.setText("Descrição");

		TableViewerColumn tvcQuantidade = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcQuantidade.setEditingSupport(new CustomAbstractEditingSupport<Produto>(tvProdutos) {
			@Override
			protected void doSetValue(Produto element, Object value) {
				// The helper returns null for input it rejects, so the old quantity stays; zero is
				// accepted.
				BigDecimal quantidade = EditingSupportHelper.getQuantidadeInformadaPermitirZero(value);
				if (quantidade != null) {
					element.setQuantidadeMinima(quantidade);
				}
			}
			@Override
			protected Object doGetValue(Produto element) {
				// A null quantity is edited as "".
				return element.getQuantidadeMinima() == null ? "" : formatter.format(element.getQuantidadeMinima());
			}
		});
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Produto p = (Produto) element;
				// Shown with the default locale number format, not the two-decimal editing
				// formatter, so 2.50 may display as "2,5" or "2.5" depending on the locale.
				return  DecimalFormat.getInstance().format(p.getQuantidadeMinima());
			}
		});
		TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
		tblclmnQuantidade.setWidth(75);
		tblclmnQuantidade.setText("Quantidade");

		TableViewerColumn tvcUnidade = new TableViewerColumn(tvProdutos, SWT.NONE);
		// The helper attaches the unit combo editor to this column; the label provider below only
		// renders the unit's abbreviation, or "" when none is set.
		AbstractComboBoxViewerCellEditor.criarColumnComboBoxUnidadeProduto(tvcUnidade);
		tvcUnidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Produto p = (Produto) element;
				if (p.getUnidadeMedidaComercial() != null) {
					return  p.getUnidadeMedidaComercial().getSigla();
				}
				return  "";
			}
		});
		TableColumn tblclmnUnidade = tvcUnidade.getColumn();
		tblclmnUnidade.setWidth(70);
		tblclmnUnidade.setText("Unidade");
		
		TableViewerColumn tvcValorUnitario = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorUnitario.setEditingSupport(new CustomAbstractEditingSupport<Produto>(tvProdutos) {
			@Override
			protected void doSetValue(Produto element, Object value) {
				// Sets the purchase value; input the helper rejects, signalled by a null result,
				// leaves it unchanged.
				BigDecimal valorCompra = EditingSupportHelper.getValorUnitInformadoPermitirZero(value);
				if (valorCompra != null) {
					element.setValorCompra(valorCompra);
				}
			}
			@Override
			protected Object doGetValue(Produto element) {
				return element.getValorCompra() == null ? "" : formatter.format(element.getValorCompra());
			}
		});
		tvcValorUnitario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Produto p = (Produto) element;
				// Formatted as currency in the default locale.
				return  NumberFormat.getCurrencyInstance().format(p.getValorCompra());
			}
		});
		TableColumn tblclmnValorUnitario = tvcValorUnitario.getColumn();
		tblclmnValorUnitario.setWidth(100);
		tblclmnValorUnitario.setText("Vl. unitário");
		
		Menu menu = new Menu(tableProdutos);
		tableProdutos.setMenu(menu);
		
		mntmVisualizarProduto = new MenuItem(menu, SWT.NONE);
		mntmVisualizarProduto.setText("Visualizar produto");
		// Looks up a stored product by internal code first, then by EAN when one is filled in, and
		// opens the first match in the product editor. If neither matches, nothing happens.
		mntmVisualizarProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Produto produtoSelecionado = (Produto) SelectionHelper.getObject(tvProdutos.getSelection());
				if (produtoSelecionado == null) return;
				
				Produto produtoCadastrado = new ProdutoService().findByCodigoInterno(produtoSelecionado.getCodigoInterno());
				if (produtoCadastrado != null) {
					EditorHelper.abrirEditor(new ProdutoEditorInput(produtoCadastrado), "br.com.velvonor.ecf.produtoEditor");
					return;
				}
				
				if (StringUtils.isNotBlank(produtoSelecionado.getEanComercial())) {
					produtoCadastrado = new ProdutoService().findByEan(produtoSelecionado.getEanComercial());
					if (produtoCadastrado != null) {
						EditorHelper.abrirEditor(new ProdutoEditorInput(produtoCadastrado), "br.com.velvonor.ecf.produtoEditor");					}
				}
			}
		});
		mntmVisualizarProduto.setImage(ImageEnum.ICONE_PRODUTO.getImage());
		
		Label lblObsRodape = new Label(area, SWT.NONE);
		lblObsRodape.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		lblObsRodape.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		lblObsRodape.setText("Obs: Itens em vermelho apresentam duplicidade de cadastro. Revise-os para prosseguir.");
		
		// All rows start checked, so by default every listed product would be saved.
		tvProdutos.setInput(this.viewModel.getProdutos());
		tvProdutos.setAllChecked(true);
		
		// This column is added after the input was set, so the refresh below is needed to fill its
		// cells.
		TableViewerColumn tvcValorVenda = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorVenda.setEditingSupport(new CustomAbstractEditingSupport<Produto>(tvProdutos) {
			@Override
			protected void doSetValue(Produto element, Object value) {
				BigDecimal valorUnitarioComercial = EditingSupportHelper.getValorUnitInformadoPermitirZero(value);
				if (valorUnitarioComercial != null) {
					element.setValorUnitarioComercial(valorUnitarioComercial);
					// The suggested value follows the accepted sale value. Rejected input keeps both.
					element.setValorSugerido(valorUnitarioComercial);
				}
			}
			@Override
			protected Object doGetValue(Produto element) {
				return element.getValorUnitarioComercial() == null ? "" : formatter.format(element.getValorUnitarioComercial());
			}
		});
		tvcValorVenda.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Produto p = (Produto) element;
				return  NumberFormat.getCurrencyInstance().format(p.getValorUnitarioComercial());
			}
		});
		TableColumn tblclmnVlVenda = tvcValorVenda.getColumn();
		tblclmnVlVenda.setWidth(100);
		tblclmnVlVenda.setText("Vl. venda");
		tvProdutos.refresh();

		// The preference's stored code is used as the combo index, so it relies on codes matching
		// the enum's values() order. Selecting on the SWT Combo directly does not notify the
		// viewer listener, so the list set above stays until the user picks a value. With no
		// preference, index 0 is shown.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null) {
			comboNaoImportar.select(PreferenciaHelper.getPreferenciaEmpresaLogada().getCadastroFacilImportarDados().getCodigo());
		} else {
			comboNaoImportar.select(0);
		}

		return area;
	}

	@Override
	protected void okPressed() {
		// Collects the checked rows again, so the save uses the check state at the moment OK is
		// pressed.
		this.buscaItensSelecionados();
		// With nothing checked, an error is shown and the dialog stays open.
		if (this.itensSelecionados.isEmpty()) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Nenhum produto selecionado!\nSelecione o(s) produto(s) que deseja cadastrar para prosseguir");
			return;
		}
		
		// Any answer other than Yes returns and leaves the dialog open with all edits kept.
		if (MessageHelper.openQuestionYesNo("Deseja prosseguir com o cadastro dos produtos selecionados?") != IDialogConstants.YES_ID) return;
		
		// Only an OK status closes the dialog; any other status keeps it open for corrections.
		if (this.viewModel.salvarProdutosSelecionados(this.itensSelecionados).isOK()) {		
			NotifierHelper.notifySuccess("Cadastrado com sucesso", "Os produtos foram cadastrados com sucesso!");
			super.okPressed();
		}
	}
	
	@Override
	protected void cancelPressed() {
		// Cell edits write straight into the Produto objects, so pending entity changes are
		// reverted before the dialog closes.
		EntityManagerHelper.revertChanges();
		super.cancelPressed();
	}
	
	/**
	 * Replaces the list on every call, so it never keeps rows that were unchecked earlier. Used by
	 * the check listener and by okPressed.
	 */
	protected void buscaItensSelecionados() {
		itensSelecionados = Lists.newArrayList();
		Object[] selecionados = tvProdutos.getCheckedElements();
		for (Object obj : selecionados) {
			itensSelecionados.add((Produto)obj);
		}
	}
	
	/**
	 * Same lookup order as the menu action: internal code first, then EAN only when it is not
	 * blank. Returns false when no row is selected.
	 */
	private boolean isJaCadastradoProduto() {
		Produto produtoSelecionado = (Produto) SelectionHelper.getObject(tvProdutos.getSelection());
		if (produtoSelecionado == null) return false;
		
		Produto produtoCadastrado = new ProdutoService().findByCodigoInterno(produtoSelecionado.getCodigoInterno());
		if (produtoCadastrado != null) {
			return true;
		}
		
		if (StringUtils.isNotBlank(produtoSelecionado.getEanComercial())) {
			produtoCadastrado = new ProdutoService().findByEan(produtoSelecionado.getEanComercial());
			if (produtoCadastrado != null) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 820 by 560 pixels, sized to fit the eight table columns.
		return  new Point(820, 560);
	}

	@Override
	public String getTitleDialog() {
		return "Cadastro fácil";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione os produtos que deseja realizar o cadastro facilitado";
	}

	@Override
	public Image getImageDialog() {
		// Title-area image loaded from the plugin's product icons.
		return ResourceManager.getPluginImage("produto/cadastroFacil32.png");
	}
	
}
