/*
 * A product search dialog that lists products in a table and returns the row or rows the user
 * confirms. The table shows internal code, description, unit, a price column, optional stock
 * columns and the brand. The list comes from the constructor or, when none is given, from
 * ProdutoService.findProdutoEtiqueta, using the department, subdepartment, brand and date range
 * held in fields. Depending on the logged company's preference, the list reloads from the service
 * either after typing pauses or when Enter is pressed. okPressed copies the table selection into
 * produtoSelecionado or produtosSelecionados, which the caller reads through getProduto or
 * getProdutosSelecionados.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.filtros.ProdutoFilter;

import com.ibm.icu.text.NumberFormat;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

@Deprecated
public class SelectionProdutoDialog extends VelvonorDialog {
	/**
	 * Set by okPressed only in single-selection mode, and null if nothing was selected when the
	 * dialog was confirmed.
	 */
	private Produto produtoSelecionado;
	/**
	 * Set by okPressed only when multiSelection is true.
	 */
	private List<Produto> produtosSelecionados;
	/**
	 * createDialogArea installs this object as the table's viewer filter and binds the typed text
	 * to it, so setFiltro must be called before the dialog area is built for the new filter to
	 * take effect.
	 */
	private ProdutoFilter filtro = new ProdutoFilter();
	/**
	 * If this is still null when createDialogArea runs, it is filled from findProdutoEtiqueta with
	 * the criteria fields below.
	 */
	private List<Produto> produtos;
	private boolean etiqueta = false;
	/**
	 * When true, the table is created with SWT.MULTI and okPressed stores the whole selection list
	 * instead of the first element.
	 */
	private boolean multiSelection = false;
	/**
	 * The department, subdepartment, brand and date range are passed to both service queries, with
	 * the dates normalized through DateHelper.zerarHoras and DateHelper.ultimaHoras.
	 */
	private Departamento departamento;
	private Subdepartamento subdepartamento;
	private Marca marca;
	private Date dataInicial;
	private Date dataFinal;
	private TableViewer tvProdutos;
	private Text txtFiltro;
	/**
	 * Chooses which price the value column shows and supplies that column's header text.
	 */
	private DialogHelper.TipoValorSelecaoProdutoEnum tipoValor = DialogHelper.TipoValorSelecaoProdutoEnum.PRECO_VENDA;

	@Deprecated
	public SelectionProdutoDialog() {
		// With one null argument, this resolves to the List<Produto> constructor, so the products
		// are loaded from the service with every criteria field null.
		this(null);
	}

	/**
	 * Leaves produtos null, so the list is fetched from findProdutoEtiqueta with these criteria
	 * when the dialog area is created.
	 */
	@Deprecated
	public SelectionProdutoDialog(Departamento departamento, Marca marca, Subdepartamento subdepartamento,
			Date dataInicial, Date dataFinal, boolean multiSelection) {
		this.departamento = departamento;
		this.subdepartamento = subdepartamento;
		this.marca = marca;
		this.dataInicial = dataInicial;
		this.dataFinal = dataFinal;
		this.multiSelection = multiSelection;
	}

	@Deprecated
	public SelectionProdutoDialog(List<Produto> produtos) {
		this.produtos = produtos;
	}

	@Deprecated
	public SelectionProdutoDialog(List<Produto> produtos, boolean multiSelection) {
		this.produtos = produtos;
		this.multiSelection = multiSelection;
	}

	@Deprecated
	public SelectionProdutoDialog(List<Produto> produtos, DialogHelper.TipoValorSelecaoProdutoEnum tipoValor) {
		this.produtos = produtos;
		this.tipoValor = tipoValor;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		// Seven grid columns; the filter text and the table each span all seven, so each takes a
		// full row.
		gridLayout.numColumns = 7;
		gridLayout.verticalSpacing = 4;

		txtFiltro = new Text(container, SWT.BORDER);
		txtFiltro.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Enter reloads from the service only when automatic search is off. When it is on,
				// the delayed binding set up in bindFiltro does the reloading.
				if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isBuscaAutomaticaProdutosAoDigitar()
						&& e.detail == SWT.TRAVERSE_RETURN) {
					atualizaProdutos();
				}
			}
		});
		txtFiltro.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 7, 1));
		bindFiltro(filtro, txtFiltro);
		if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isBuscaAutomaticaProdutosAoDigitar()) {
			txtFiltro.setMessage("Insira os dados do produto e pressione enter");

		}
		// With automatic search on, Arrow Down moves focus into the table so a row can be picked
		// by keyboard. Every key press also copies the text into the filter and refreshes, so the
		// viewer filter acts at once, before the delayed reload runs.
		txtFiltro.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isBuscaAutomaticaProdutosAoDigitar()) {
					if (e.keyCode == SWT.ARROW_DOWN) {
						tvProdutos.getControl().setFocus();
					}
					filtro.setSearchText(txtFiltro.getText());
					tvProdutos.refresh();
				}
			}
		});

		// Without SWT.MULTI the table allows only one selected row.
		tvProdutos = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION | (multiSelection ? SWT.MULTI : SWT.WRAP));
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());

		Table tableProdutos = tvProdutos.getTable();
		tableProdutos.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter or Tab released in the table, or a double click, confirms the dialog with
				// the current selection.
				if (e.character == '\r' || e.character == '\t') {
					okPressed();
				}
			}
		});
		tableProdutos.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				okPressed();
			}
		});
		tableProdutos.setLinesVisible(true);
		tableProdutos.setHeaderVisible(true);
		tableProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 7, 1));
		// The viewer shows only those input rows that the ProdutoFilter accepts.
		tvProdutos.addFilter(filtro);

		TableViewerColumn tvcCodigoInterno = new TableViewerColumn(tvProdutos, SWT.NONE);
		TableColumn tblclmnCdigoInterno = tvcCodigoInterno.getColumn();
		// The sorter makes the column header clickable for sorting by internal code. It is built
		// only for that effect, so no reference to it is kept.
		new TableViewerColumnSorter(tvcCodigoInterno) {
			@Override
			protected Object getValue(Object o) {
				return ((Produto) o).getCodigoInterno();
			}
		};
		tvcCodigoInterno.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Produto) element).getCodigoInterno();
			}
		});
		tblclmnCdigoInterno.setWidth(75);
		tblclmnCdigoInterno.setText("Código Int.");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				return ((Produto) o).getDescricao();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Produto) element).getDescricao();
			}
		});
		TableColumn tblclmnDescrio = tvcDescricao.getColumn();
		tblclmnDescrio.setWidth(230);
		tblclmnDescrio.setText("Descrição");

		TableViewerColumn tvcUnidade = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcUnidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Produto) element).getUnidadeComercial();
			}
		});
		TableColumn tblclmnUnidade = tvcUnidade.getColumn();
		tblclmnUnidade.setWidth(40);
		tblclmnUnidade.setText("Und.");

		TableViewerColumn tvcValor = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Produto p = (Produto) element;
				BigDecimal valor = BigDecimal.ZERO;
				// PRECO_VENDA shows getValorUnitarioComercial, and any other type shows
				// getValorCompra. A null value gives an empty cell, and anything else is formatted
				// as currency in the default locale.
				if (tipoValor.equals(DialogHelper.TipoValorSelecaoProdutoEnum.PRECO_VENDA)) {
					valor = p.getValorUnitarioComercial();
				} else {
					valor = p.getValorCompra();
				}
				if (valor != null) {
					return NumberFormat.getCurrencyInstance().format(valor);
				} else {
					return "";
				}
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(85);
		tblclmnValor.setText(tipoValor.getDescricao());

		// The stock columns are added only when a company preference exists, and each group is
		// switched on by its own flag.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null) {
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirColunasEstoqueReservadoDisponivel()) {
				TableViewerColumn tvcQuantidadeDisponivel = new TableViewerColumn(tvProdutos, SWT.NONE);
				tvcQuantidadeDisponivel.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						Produto p = (Produto) element;
						// Available stock is shown only when both the minimum and reserved
						// quantities are set. If only getQuantidadeMinima is set, for example 10
						// with reserved null, the cell shows 10. If the minimum is null, the cell
						// is empty.
						if (p.getQuantidadeMinima() != null && p.getQuantidadeReservada() != null) {
							return NumberFormat.getInstance().format(p.getQuantidadeDisponivel());
						} else {
							if (p.getQuantidadeMinima() != null) {
								return NumberFormat.getInstance().format(p.getQuantidadeMinima());
							} else {
								return "";
							}
						}
					}
				});
				TableColumn tblclmnQuantidadeDisponivel = tvcQuantidadeDisponivel.getColumn();
				tblclmnQuantidadeDisponivel.setWidth(70);
				tblclmnQuantidadeDisponivel.setText("Qtde. disp.");

				TableViewerColumn tvcQuantidadeReservada = new TableViewerColumn(tvProdutos, SWT.NONE);
				tvcQuantidadeReservada.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						Produto p = (Produto) element;
						if (p.getQuantidadeReservada() != null) {
							return NumberFormat.getInstance().format(p.getQuantidadeReservada());
						} else
							return "";
					}
				});
				TableColumn tblclmnQuantidadeReservada = tvcQuantidadeReservada.getColumn();
				tblclmnQuantidadeReservada.setWidth(82);
				tblclmnQuantidadeReservada.setText("Qtde. reserva");
			}
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirColunasEstoqueTotal()) {
				TableViewerColumn tvcQuantidadeTotal = new TableViewerColumn(tvProdutos, SWT.NONE);
				tvcQuantidadeTotal.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						Produto p = (Produto) element;
						// The total column displays getQuantidadeMinima, or stays empty when it is
						// null.
						if (p.getQuantidadeMinima() != null) {
							return NumberFormat.getInstance().format(p.getQuantidadeMinima());
						} else {
							return "";
						}
					}
				});
				TableColumn tblclmnQuantidadeTotal = tvcQuantidadeTotal.getColumn();
				tblclmnQuantidadeTotal.setWidth(68);
				tblclmnQuantidadeTotal.setText("Qtde. total");
			}
		}
		
		TableViewerColumn tvcMarca = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcMarca) {
			@Override
			protected Object getValue(Object o) {
				Produto p = (Produto) o;
				// Products without a brand sort by an empty string, so they group together and
				// never hand the sorter a null.
				if (p.getMarca() != null) {
					return p.getMarca().getDescricao();
				} else {
					return "";
				}
			}
		};
		tvcMarca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Produto p = (Produto) element;
				if (p.getMarca() != null) {
					return p.getMarca().getDescricao();
				} else {
					return "";
				}
			}
		});
		TableColumn tblclmnMarca = tvcMarca.getColumn();
		tblclmnMarca.setWidth(100);
		tblclmnMarca.setText("Marca");

		// Loads the constructor-supplied list. When that list is null, the table stays empty until
		// the service query below runs.
		tvProdutos.setInput(produtos);
		tvProdutos.refresh();
		// getElementAt(0) is null for an empty or fully filtered table, so nothing is preselected
		// then. Otherwise the first visible row is selected so that Enter, Tab or OK can confirm
		// at once.
		if (tvProdutos.getElementAt(0) != null) {
			tvProdutos.setSelection(new StructuredSelection(tvProdutos.getElementAt(0)));
		}
		// Focus goes back to the text box so the user can start typing straight away.
		txtFiltro.forceFocus();
		removeDefaultButtonOk();

		// The service is queried only when no list was supplied, and the result is kept in
		// produtos.
		if (produtos == null) {
			produtos = new ProdutoService().findProdutoEtiqueta(departamento, marca, subdepartamento,
					DateHelper.zerarHoras(dataInicial), DateHelper.ultimaHoras(dataFinal));
			tvProdutos.setInput(produtos);
			tvProdutos.refresh();
			if (tvProdutos.getElementAt(0) != null) {
				tvProdutos.setSelection(new StructuredSelection(tvProdutos.getElementAt(0)));
			}
		}

		return container;
	}

	@Override
	protected void okPressed() {
		// For an empty selection, single mode stores null and multi mode stores an empty list.
		// Either way control then passes to the base dialog's okPressed.
		IStructuredSelection sel = (IStructuredSelection) tvProdutos.getSelection();
		if (multiSelection) {
			produtosSelecionados = sel.toList();
		} else {
			produtoSelecionado = (Produto) sel.getFirstElement();
		}
		super.okPressed();
	}

	/**
	 * Returns null until okPressed has run in single-selection mode.
	 */
	public Produto getProduto() {
		return produtoSelecionado;
	}

	public List<Produto> getProdutosSelecionados() {
		return produtosSelecionados;
	}

	public void setProdutosSelecionados(List<Produto> produtosSelecionados) {
		this.produtosSelecionados = produtosSelecionados;
	}

	private void bindFiltro(ProdutoFilter filter, Text txtFiltro) {
		// Binds only when automatic search is on. Modify events are observed with a 750 ms delay,
		// so searchText is updated once typing pauses. Typing four characters quickly therefore
		// causes one value change, and one service query, instead of four.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isBuscaAutomaticaProdutosAoDigitar()) {
			DataBindingContext ctx = new DataBindingContext();
			IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(filter);
			searchTextObservable.addValueChangeListener((ValueChangeEvent<? extends Object> event) -> {
				atualizaProdutos();
			});
			ctx.bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(750, txtFiltro), searchTextObservable, null,
					null);
		}
	}

	/**
	 * Replaces the table input with a fresh query built from the typed text and the dialog's
	 * criteria, and the viewer filter still applies on top of it. After this, a list supplied to
	 * the constructor is no longer shown, although the produtos field itself is left unchanged.
	 * The first row is reselected and focus returns to the text box.
	 */
	private void atualizaProdutos() {
		tvProdutos.setInput(new ProdutoService().findAllFilterCompleto(txtFiltro.getText(), departamento,
				subdepartamento, marca, DateHelper.zerarHoras(dataInicial), DateHelper.ultimaHoras(dataFinal)));
		tvProdutos.refresh();
		if (tvProdutos.getElementAt(0) != null) {
			tvProdutos.setSelection(new StructuredSelection(tvProdutos.getElementAt(0)));
		}
		txtFiltro.forceFocus();
	}

	@Override
	protected Point getInitialSize() {
		// Shown stock columns add 70 + 82 = 152 pixels of width, so the dialog opens 150 pixels
		// wider. The height stays 530 either way.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirColunasEstoqueReservadoDisponivel()) {
			return new Point(800, 530);
		}
		return new Point(650, 530);
	}

	@Override
	public String getTitleDialog() {
		return "Busca de produtos";
	}

	@Override
	public String getMessageDialog() {
		String mensagem;
		// The " e pressione enter" hint is added only when Enter is required to search, which
		// matches the placeholder set on the text box.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isBuscaAutomaticaProdutosAoDigitar()) {
			mensagem = "";
		} else {
			mensagem = " e pressione enter";
		}
		return "Selecione um produto ou filtre pelo código interno, descrição ou marca" + mensagem;
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("produto/produto32.png");
	}

	public boolean isEtiqueta() {
		return etiqueta;
	}

	public void setEtiqueta(boolean etiqueta) {
		this.etiqueta = etiqueta;
	}

	public ProdutoFilter getFiltro() {
		return filtro;
	}

	public void setFiltro(ProdutoFilter filtro) {
		this.filtro = filtro;
	}

	public Departamento getDepartamento() {
		return departamento;
	}

	public void setDepartamento(Departamento departamento) {
		this.departamento = departamento;
	}

	public Marca getMarca() {
		return marca;
	}

	public void setMarca(Marca marca) {
		this.marca = marca;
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

	public Subdepartamento getSubdepartamento() {
		return subdepartamento;
	}

	public void setSubdepartamento(Subdepartamento subdepartamento) {
		this.subdepartamento = subdepartamento;
	}
}
