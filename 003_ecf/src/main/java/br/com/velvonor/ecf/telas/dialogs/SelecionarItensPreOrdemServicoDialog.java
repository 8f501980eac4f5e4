/*
 * Shows an order's product items and service items in two checkbox tables so the user can pick
 * which items will print their unit value on the pre service order. The constructor takes both
 * item lists from the order. createDialogArea builds two matching sections, each with a "select
 * all" checkbox and a sortable table, and only at the end sets the lists as table input. On OK,
 * the checked rows of both tables are collected into one list, and each item is flagged with
 * setImprimirValor(true) and saved; getItensSelecionadosOrcamento then returns that list. Cancel
 * calls EntityManagerHelper.revertChanges before closing.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IItemVenda;
import br.com.velvonor.ecf.aplicacao.services.ItemOrdemServicoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ItemOrdemServico;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;

import com.google.common.collect.Lists;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Tela utilizada para selecionar os itens que vao aparecer os valores unitarios na pre ordem de servico
 * 
 */
public class SelecionarItensPreOrdemServicoDialog extends VelvonorDialog {
	/**
	 * Bound to the default Display and shared by both sections, which it creates and styles with
	 * form borders.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Read only in the constructor to fetch the two item lists.
	 */
	private OrdemServico ordemServico;

	/**
	 * Input of tvProdutos and tvServicos. Checking rows changes only viewer state, never these
	 * lists.
	 */
	private List<ItemOrdemServico> itensProdutos;
	private List<ItemOrdemServico> itensServico;
	/**
	 * Stays null until buscaItensSelecionados runs on OK, so getItensSelecionadosOrcamento returns
	 * null for a cancelled or unconfirmed dialog.
	 */
	private List<ItemOrdemServico> itensSelecionadosOrdemServico;
	private CheckboxTableViewer tvProdutos;
	private CheckboxTableViewer tvServicos;
	/**
	 * Each "select all" box drives only its own table through selecionarTodos or
	 * selecionarTodosServicos. Checking rows one by one never updates the box.
	 */
	private Button btnSelecionarTodos;
	private Button btnSelecionarTodosServicos;

	/**
	 * Only stores the two lists. No widgets exist yet; they are built in createDialogArea.
	 */
	public SelecionarItensPreOrdemServicoDialog(OrdemServico modelo) {
		this.ordemServico = modelo;
		this.itensProdutos = this.ordemServico.getProdutosOrdem();
		this.itensServico = this.ordemServico.getServicosOrdem();
	}

	/**
	 * Create contents of the dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// One column, so the product section sits above the service section.
		area.setLayout(new GridLayout(1, false));

		final Section sctnProdutos = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnProdutos);
		sctnProdutos.setText("Produtos");

		Composite compositeProdutos = new Composite(sctnProdutos, SWT.NONE);
		formToolkit.adapt(compositeProdutos);
		formToolkit.paintBordersFor(compositeProdutos);
		// The section shows nothing until its client composite is set.
		sctnProdutos.setClient(compositeProdutos);
		compositeProdutos.setLayout(new GridLayout(1, false));

		btnSelecionarTodos = new Button(compositeProdutos, SWT.CHECK);
		// Toggling the box pushes its new state onto every product row through selecionarTodos.
		btnSelecionarTodos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarTodos();
			}
		});
		btnSelecionarTodos.setText("Selecionar Todos");
		btnSelecionarTodos.setSelection(false);

		// newCheckList puts a checkbox in each row's first column. That check state is what
		// buscaItensSelecionados later reads.
		tvProdutos = CheckboxTableViewer.newCheckList(compositeProdutos, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());

		final Table tableItens = tvProdutos.getTable();
		final GridData gdTableItens = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		// A fixed height of 115 stops the table from growing with the row count, so both sections
		// stack inside the 740x570 initial size.
		gdTableItens.heightHint = 115;
		tableItens.setLayoutData(gdTableItens);
		tableItens.setTouchEnabled(true);
		tableItens.setLinesVisible(true);
		tableItens.setHeaderVisible(true);

		/* COLUNA CHECK VIEWER */
		TableViewerColumn tvcCheck = new TableViewerColumn(tvProdutos, SWT.NONE);
		// Blank text, so the first column shows only the row checkbox, with the notification icon
		// in its header.
		tvcCheck.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnCheck = tvcCheck.getColumn();
		tblclmnCheck.setWidth(28);
		tblclmnCheck.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());

		/* CODIGO */
		TableViewerColumn tvcCodigo = new TableViewerColumn(tvProdutos, SWT.NONE);
		// The sorter compares what getValue returns. Items with a product sort by EAN or internal
		// code. Any other item is treated as a service and sorts by its service code, taken as is
		// rather than as a string.
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Object getValue(Object o) {
				IItemVenda itemOrdemServico = (IItemVenda) o;
				if (itemOrdemServico.getProduto() != null) {
					return itemOrdemServico.getProduto().getEanOrCodigoInterno();
				} else {
					return itemOrdemServico.getServico().getCodigoServico();
				}
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final IItemVenda itemOrdemServico = (IItemVenda) element;
				// A null produto sends the row down the service branch, which relies on
				// getServico() being set for that item.
				if (itemOrdemServico.getProduto() != null) {
					return itemOrdemServico.getProduto().getEanOrCodigoInterno();
				} else {
					return itemOrdemServico.getServico().getCodigoServico().toString();
				}
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setMoveable(true);
		tblclmnCodigo.setWidth(60);
		tblclmnCodigo.setText("Código");

		/* DESCRICAO */
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		// The description columns cast to ItemOrdemServico rather than IItemVenda, which matches
		// the lists taken from the order.
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				ItemOrdemServico item = (ItemOrdemServico) o;
				return item.getDescricaoItem();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemOrdemServico item = (ItemOrdemServico) element;
				return item.getDescricaoItem();
			}
		});
		TableColumn tableColumnDescricao = tvcDescricao.getColumn();
		tableColumnDescricao.setMoveable(true);
		tableColumnDescricao.setWidth(260);
		tableColumnDescricao.setText("Descrição");

		/* QUANTIDADE */
		TableViewerColumn tvcQuantidade = new TableViewerColumn(tvProdutos, SWT.NONE);
		// Quantity has no sorter. A null quantity is shown as an empty cell rather than "null".
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IItemVenda) element).getQuantidade() != null ? ((IItemVenda) element).getQuantidade().toString() : "";
			}
		});
		TableColumn tableColumnQuantidade = tvcQuantidade.getColumn();
		tableColumnQuantidade.setMoveable(true);
		tableColumnQuantidade.setWidth(55);
		tableColumnQuantidade.setText("Qtde");

		/* VALOR UNITARIO */
		TableViewerColumn tvcVlrUnitario = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcVlrUnitario) {
			@Override
			protected Object getValue(Object o) {
				return ((IItemVenda) o).getValorUnitario();
			}
		};
		tvcVlrUnitario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The currency formatter uses the default locale's symbol and decimal rules.
				return NumberFormat.getCurrencyInstance().format(((IItemVenda) element).getValorUnitario());
			}
		});
		TableColumn tableColumnVlrUnitario = tvcVlrUnitario.getColumn();
		tableColumnVlrUnitario.setMoveable(true);
		tableColumnVlrUnitario.setWidth(100);
		tableColumnVlrUnitario.setText("Valor Unitário");

		/* DESCONTO */
		TableViewerColumn tvcDesconto = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcDesconto) {
			@Override
			protected Object getValue(Object o) {
				return ((IItemVenda) o).getValorDesconto();
			}
		};
		tvcDesconto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				IItemVenda item = (IItemVenda) element;
				// DecimalFormat.getCurrencyInstance is the static method inherited from
				// NumberFormat, so discount is formatted exactly like unit value.
				return DecimalFormat.getCurrencyInstance().format(item.getValorDesconto());
			}
		});
		TableColumn tableColumnDesconto = tvcDesconto.getColumn();
		tableColumnDesconto.setMoveable(true);
		tableColumnDesconto.setWidth(70);
		tableColumnDesconto.setText("Desconto");

		/* VALOR TOTAL */
		TableViewerColumn tvcVlrTotal = new TableViewerColumn(tvProdutos, SWT.NONE);
		// The total column sorts by unit value, not by the computed total, so clicking its header
		// orders rows by unit price.
		new TableViewerColumnSorter(tvcVlrTotal) {
			@Override
			protected Object getValue(Object o) {
				return ((IItemVenda) o).getValorUnitario();
			}
		};
		tvcVlrTotal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final IItemVenda itemSelecionado = (IItemVenda) element;
				// Total is unit value times quantity minus discount. For example, unit 12.50,
				// quantity 2 and discount 5.00 give 25.00 - 5.00 = 20.00. The cell is empty only
				// when unit value is null.
				return itemSelecionado.getValorUnitario() != null ? DecimalFormat.getCurrencyInstance().format(
						itemSelecionado.getValorUnitario().multiply(itemSelecionado.getQuantidade()).subtract(itemSelecionado.getValorDesconto()))
						: "";
			}
		});
		TableColumn tableColumnVlrTotal = tvcVlrTotal.getColumn();
		tableColumnVlrTotal.setMoveable(true);
		tableColumnVlrTotal.setWidth(100);
		tableColumnVlrTotal.setText("Valor Total");

		// The service section repeats the product section column for column. Its only differences
		// are the viewer it fills, its own "select all" box and its input list.
		final Section sctnServicos = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnServicos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnServicos);
		sctnServicos.setText("Serviços");

		Composite compositeServicos = new Composite(sctnServicos, SWT.NONE);
		formToolkit.adapt(compositeServicos);
		formToolkit.paintBordersFor(compositeServicos);
		sctnServicos.setClient(compositeServicos);
		compositeServicos.setLayout(new GridLayout(1, false));

		btnSelecionarTodosServicos = new Button(compositeServicos, SWT.CHECK);
		// Affects only tvServicos. Product checks are left as they are.
		btnSelecionarTodosServicos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarTodosServicos();
			}
		});
		btnSelecionarTodosServicos.setText("Selecionar Todos");
		btnSelecionarTodosServicos.setSelection(false);

		// Service rows get their own check state, read separately from the product table when OK
		// is pressed.
		tvServicos = CheckboxTableViewer.newCheckList(compositeServicos, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
		tvServicos.setContentProvider(ArrayContentProvider.getInstance());

		final Table tableItensServico = tvServicos.getTable();
		final GridData gdTableItensServico = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdTableItensServico.heightHint = 115;
		tableItensServico.setLayoutData(gdTableItensServico);
		tableItensServico.setTouchEnabled(true);
		tableItensServico.setLinesVisible(true);
		tableItensServico.setHeaderVisible(true);

		/* COLUNA CHECK VIEWER */
		TableViewerColumn tvcCheckServico = new TableViewerColumn(tvServicos, SWT.NONE);
		tvcCheckServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnCheckServico = tvcCheckServico.getColumn();
		tblclmnCheckServico.setWidth(28);
		tblclmnCheckServico.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());

		/* CODIGO */
		TableViewerColumn tvcCodigoServico = new TableViewerColumn(tvServicos, SWT.NONE);
		// Keeps the same product-or-service branch as the product table, so a product item in the
		// service list still sorts by EAN or internal code.
		new TableViewerColumnSorter(tvcCodigoServico) {
			@Override
			protected Object getValue(Object o) {
				IItemVenda itemOrdemServico = (IItemVenda) o;
				if (itemOrdemServico.getProduto() != null) {
					return itemOrdemServico.getProduto().getEanOrCodigoInterno();
				} else {
					return itemOrdemServico.getServico().getCodigoServico();
				}
			}
		};
		tvcCodigoServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final IItemVenda itemOrdemServico = (IItemVenda) element;
				if (itemOrdemServico.getProduto() != null) {
					return itemOrdemServico.getProduto().getEanOrCodigoInterno();
				} else {
					return itemOrdemServico.getServico().getCodigoServico().toString();
				}
			}
		});
		TableColumn tblclmnCodigoServico = tvcCodigoServico.getColumn();
		tblclmnCodigoServico.setMoveable(true);
		tblclmnCodigoServico.setWidth(60);
		tblclmnCodigoServico.setText("Código");

		/* DESCRICAO */
		TableViewerColumn tvcDescricaoServico = new TableViewerColumn(tvServicos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoServico) {
			@Override
			protected Object getValue(Object o) {
				ItemOrdemServico item = (ItemOrdemServico) o;
				return item.getDescricaoItem();
			}
		};
		tvcDescricaoServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemOrdemServico item = (ItemOrdemServico) element;
				return item.getDescricaoItem();
			}
		});
		TableColumn tableColumnDescricaoServico = tvcDescricaoServico.getColumn();
		tableColumnDescricaoServico.setMoveable(true);
		tableColumnDescricaoServico.setWidth(260);
		tableColumnDescricaoServico.setText("Descrição");

		/* QUANTIDADE */
		TableViewerColumn tvcQuantidadeServico = new TableViewerColumn(tvServicos, SWT.NONE);
		tvcQuantidadeServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IItemVenda) element).getQuantidade() != null ? ((IItemVenda) element).getQuantidade().toString() : "";
			}
		});
		TableColumn tableColumnQuantidadeServico = tvcQuantidadeServico.getColumn();
		tableColumnQuantidadeServico.setMoveable(true);
		tableColumnQuantidadeServico.setWidth(55);
		tableColumnQuantidadeServico.setText("Qtde");

		/* VALOR UNITARIO */
		TableViewerColumn tvcVlrUnitarioServico = new TableViewerColumn(tvServicos, SWT.NONE);
		new TableViewerColumnSorter(tvcVlrUnitarioServico) {
			@Override
			protected Object getValue(Object o) {
				return ((IItemVenda) o).getValorUnitario();
			}
		};
		tvcVlrUnitarioServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Like the product table, formats with the default locale's currency instance.
				return NumberFormat.getCurrencyInstance().format(((IItemVenda) element).getValorUnitario());
			}
		});
		TableColumn tableColumnVlrUnitarioServico = tvcVlrUnitarioServico.getColumn();
		tableColumnVlrUnitarioServico.setMoveable(true);
		tableColumnVlrUnitarioServico.setWidth(100);
		tableColumnVlrUnitarioServico.setText("Valor Unitário");

		/* DESCONTO */
		TableViewerColumn tvcDescontoServico = new TableViewerColumn(tvServicos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescontoServico) {
			@Override
			protected Object getValue(Object o) {
				return ((IItemVenda) o).getValorDesconto();
			}
		};
		tvcDescontoServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				IItemVenda item = (IItemVenda) element;
				return DecimalFormat.getCurrencyInstance().format(item.getValorDesconto());
			}
		});
		TableColumn tableColumnDescontoServico = tvcDescontoServico.getColumn();
		tableColumnDescontoServico.setMoveable(true);
		tableColumnDescontoServico.setWidth(70);
		tableColumnDescontoServico.setText("Desconto");

		/* VALOR TOTAL */
		TableViewerColumn tvcVlrTotalServico = new TableViewerColumn(tvServicos, SWT.NONE);
		// As in the product table, the "Valor Total" header sorts by unit value.
		new TableViewerColumnSorter(tvcVlrTotalServico) {
			@Override
			protected Object getValue(Object o) {
				return ((IItemVenda) o).getValorUnitario();
			}
		};
		tvcVlrTotalServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final IItemVenda itemSelecionado = (IItemVenda) element;
				// Same total as the product table: unit value times quantity minus discount, or
				// empty for a null unit value.
				return itemSelecionado.getValorUnitario() != null ? DecimalFormat.getCurrencyInstance().format(
						itemSelecionado.getValorUnitario().multiply(itemSelecionado.getQuantidade()).subtract(itemSelecionado.getValorDesconto()))
						: "";
			}
		});
		TableColumn tableColumnVlrTotalServico = tvcVlrTotalServico.getColumn();
		tableColumnVlrTotalServico.setMoveable(true);
		tableColumnVlrTotalServico.setWidth(100);
		tableColumnVlrTotalServico.setText("Valor Total");

		// Input is set only after every column and label provider exists. ArrayContentProvider
		// turns each list element into one row, in list order.
		tvProdutos.setInput(itensProdutos);
		tvServicos.setInput(itensServico);

		return area;
	}

	/**
	 * Copies the box's current state onto all rows. Unticking the box therefore clears checks made
	 * by hand as well.
	 */
	private void selecionarTodos() {
		tvProdutos.setAllChecked(btnSelecionarTodos.getSelection());
	}

	private void selecionarTodosServicos() {
		tvServicos.setAllChecked(btnSelecionarTodosServicos.getSelection());

	}

	/**
	 * Rebuilds the list from scratch on every call, so repeated calls never duplicate items.
	 * Product items come first, then service items, each in the order the viewer returns its
	 * checked elements.
	 */
	protected void buscaItensSelecionados() {
		itensSelecionadosOrdemServico = Lists.newArrayList();
		for (Object elemento : tvProdutos.getCheckedElements()) {
			itensSelecionadosOrdemServico.add((ItemOrdemServico) elemento);
		}
		for (Object elemento : tvServicos.getCheckedElements()) {
			itensSelecionadosOrdemServico.add((ItemOrdemServico) elemento);
		}
	}

	/**
	 * Only checked items are changed and saved. Unchecked items are not touched, so an item
	 * already flagged from an earlier run keeps imprimirValor true. super.okPressed runs last,
	 * after all saves, so the dialog closes only once every item has been processed.
	 */
	@Override
	protected void okPressed() {
		this.buscaItensSelecionados();
		for (ItemOrdemServico item : itensSelecionadosOrdemServico) {
			item.setImprimirValor(true);
			// A new service instance is created for each item. A save that throws leaves the
			// dialog open with the earlier items already saved.
			new ItemOrdemServicoService().salvar(item);
		}

		super.okPressed();
	}

	/**
	 * Cancel neither collects checked rows nor sets imprimirValor. It calls
	 * EntityManagerHelper.revertChanges first and then performs the standard cancel close.
	 */
	@Override
	protected void cancelPressed() {
		EntityManagerHelper.revertChanges();
		super.cancelPressed();
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Width 740 and height 570 in pixels.
		return new Point(740, 570);
	}

	@Override
	public String getTitleDialog() {
		return "Itens para pré ordem de serviço";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione os itens que deseja visualizar o valor unitário na pré ordem de serviço";
	}

	@Override
	public Image getImageDialog() {
		// Loaded through the WindowBuilder ResourceManager from a path inside the plugin.
		return ResourceManager.getPluginImage("funcoes/checklist32.png");
	}

	/**
	 * Holds checked product items followed by checked service items after OK. It is null if OK was
	 * never pressed.
	 */
	public List<ItemOrdemServico> getItensSelecionadosOrcamento() {
		return itensSelecionadosOrdemServico;
	}
}
