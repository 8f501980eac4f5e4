/*
 * Shows a searchable, sortable product table in a dialog and hands back the chosen products as
 * loaded domain objects. Rows are Object arrays, either passed to a constructor or fetched from
 * ProdutoService while the dialog area is built. atualizaProdutos replaces those rows whenever a
 * search runs. The company preference for automatic search decides the search mode: typing
 * refreshes the list after a half-second pause and also filters it in place, or the query waits
 * for Enter. On confirmation okPressed reads each selected row's id at index 0, loads the full
 * product and stores it in fields the caller reads after open returns.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper.TipoValorSelecaoProdutoEnum;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.dialogs.cadastros.ProdutoDialog;
import br.com.velvonor.ecf.telas.filtros.ProdutoFilter;

import com.google.common.collect.Lists;
import com.ibm.icu.text.NumberFormat;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Each row array is read by fixed index: 0 the id, 1 Código Int., 3 Descrição, 4 reserved
 * quantity, 5 total quantity, 7 and 8 the two price values, 9 Marca, 10 Und., 11 Cód. Fabricante,
 * 12 Vlr. mínimo and 13 Localização.
 */
public class SelectionProdutoShortDialog extends VelvonorDialog {

	/**
	 * Set only when a single-selection dialog is confirmed; it stays null in multi-selection mode
	 * and when the dialog closes without OK.
	 */
	private Produto produtoSelecionado;
	/**
	 * Created on the first confirmation and then appended to, so a list given through
	 * setProdutosSelecionados keeps its entries and gains the new ones.
	 */
	private List<Produto> produtosSelecionados;
	/**
	 * Added as the viewer's filter in createDialogArea; in automatic search mode its searchText
	 * property is also the binding target.
	 */
	private ProdutoFilter filtro = new ProdutoFilter();
	/**
	 * If this is still null when createDialogArea runs, the dialog loads rows itself; otherwise
	 * the given rows are shown until a search replaces them.
	 */
	private List<Object[]> produtos;
	/**
	 * In this class it is only read and written through its accessors.
	 */
	private boolean etiqueta = false;
	/**
	 * Chooses the SWT.MULTI table style and the list-building branch of okPressed.
	 */
	private boolean multiSelection = false;
	private Departamento departamento;
	private Subdepartamento subdepartamento;
	private Marca marca;
	private Date dataInicial;
	private Date dataFinal;
	private TableViewer tvProdutos;
	private Text txtFiltro;
	/**
	 * Picks the price index the value column shows: 7 for PRECO_VENDA, 8 for any other value. Its
	 * description becomes the column header.
	 */
	private TipoValorSelecaoProdutoEnum tipoValor = TipoValorSelecaoProdutoEnum.PRECO_VENDA;
	private boolean mostrarKit;
	/**
	 * Routes both the initial load and every search to the promotion queries of ProdutoService.
	 */
	private boolean isPromocao;

	/**
	 * Delegates to the list constructor with a null list, so rows are loaded through
	 * ProdutoService when the area is built, with department, brand, subdepartment and dates left
	 * null.
	 */
	public SelectionProdutoShortDialog(boolean mostrarKit) {
		this(null, mostrarKit);
		this.mostrarKit = mostrarKit;
	}

	/**
	 * Stores the criteria used by the initial load and by later searches; the rows start null, so
	 * createDialogArea queries them.
	 */
	public SelectionProdutoShortDialog(Departamento departamento, Marca marca, Subdepartamento subdepartamento,
			Date dataInicial, Date dataFinal, boolean multiSelection, boolean mostrarKit) {
		this.departamento = departamento;
		this.subdepartamento = subdepartamento;
		this.marca = marca;
		this.dataInicial = dataInicial;
		this.dataFinal = dataFinal;
		this.multiSelection = multiSelection;
		this.mostrarKit = mostrarKit;
	}
	
	/**
	 * Same as the constructor above, with a flag that sends the queries to the promotion variants.
	 */
	public SelectionProdutoShortDialog(Departamento departamento, Marca marca, Subdepartamento subdepartamento,
			Date dataInicial, Date dataFinal, boolean multiSelection, boolean mostrarKit, boolean isPromocao) {
		this.departamento = departamento;
		this.subdepartamento = subdepartamento;
		this.marca = marca;
		this.dataInicial = dataInicial;
		this.dataFinal = dataFinal;
		this.multiSelection = multiSelection;
		this.mostrarKit = mostrarKit;
		this.isPromocao = isPromocao;
	}

	/**
	 * Shows the supplied rows directly; a later search replaces them with a ProdutoService query
	 * built from the null criteria.
	 */
	public SelectionProdutoShortDialog(List<Object[]> produtos, boolean mostrarKit) {
		this.produtos = produtos;
		this.mostrarKit = mostrarKit;
	}

	public SelectionProdutoShortDialog(List<Object[]> produtos, boolean multiSelection, boolean mostrarKit) {
		this.produtos = produtos;
		this.multiSelection = multiSelection;
		this.mostrarKit = mostrarKit;
	}

	public SelectionProdutoShortDialog(List<Object[]> produtos, TipoValorSelecaoProdutoEnum tipoValor,
			boolean mostrarKit) {
		this.produtos = produtos;
		this.tipoValor = tipoValor;
		this.mostrarKit = mostrarKit;
	}
	
	/**
	 * Builds a nine-column grid: the filter text spans seven columns, the add button two, and the
	 * table all nine.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		gridLayout.numColumns = 9;
		gridLayout.verticalSpacing = 4;

		txtFiltro = new Text(container, SWT.BORDER);
		// In manual search mode Enter in the filter field runs the server query; in automatic mode
		// this listener does nothing.
		txtFiltro.addTraverseListener(e -> {
			if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isBuscaAutomaticaProdutosAoDigitar()) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					atualizaProdutos();
				}
			}
		});
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));
		bindFiltro(filtro, txtFiltro);
		if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isBuscaAutomaticaProdutosAoDigitar()) {
			txtFiltro.setMessage("Insira os dados do produto e pressione enter");
		}
		// In automatic mode each key press copies the text into the filter and refreshes the
		// viewer, so rows narrow in place without a query. The Down arrow moves focus into the
		// table so the list can be browsed by keyboard.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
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

		Button btnAdicionar = new Button(container, SWT.NONE);
		btnAdicionar.setToolTipText("Cadastrar produto");
		btnAdicionar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnAdicionar.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		// Opens the product registration dialog and re-queries the list whenever that dialog
		// returns any code other than OK.
		btnAdicionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ProdutoDialog dialog = new ProdutoDialog();
				int result = dialog.open();
				if (result != Window.OK) {
					atualizaProdutos();
				}
			}
		});
		btnAdicionar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		// The last layout data set is the one that applies; spanning two columns, it makes this
		// row fill all nine.
		btnAdicionar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));

		// The table style combines the border and full-row selection flags with the style chosen
		// by multiSelection.
		int styleMultiSelection = multiSelection ? SWT.MULTI : 64;
		tvProdutos = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION | styleMultiSelection);
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());

		Table tableProdutos = tvProdutos.getTable();
		// Releasing Enter or Tab on the table confirms the current selection, as does a double
		// click below.
		tableProdutos.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.character == SWT.CR || e.character == SWT.TAB) {
					okPressed();
				}
			}
		});
		tableProdutos.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				okPressed();
			}
		});
		tableProdutos.setLinesVisible(true);
		tableProdutos.setHeaderVisible(true);
		tableProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 9, 2));
		// The filter runs on every refresh, so rows that don't match the search text stay in the
		// input but are not displayed.
		tvProdutos.addFilter(filtro);
		
		TableViewerColumn tvcCodigoInterno = new TableViewerColumn(tvProdutos, SWT.NONE);
		TableColumn tblclmnCdigoInterno = tvcCodigoInterno.getColumn();
		// Sorts on the text at index 1, with null turned into an empty string so the comparison
		// never receives null.
		new TableViewerColumnSorter(tvcCodigoInterno) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[1] != null) {
					return obj[1].toString();
				}
				return "";
			}
		};
		tvcCodigoInterno.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[1] != null) {
					return obj[1].toString();
				}
				return "";
			}
		});
		tblclmnCdigoInterno.setWidth(75);
		tblclmnCdigoInterno.setText("Código Int.");
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[3] != null) {
					return obj[3].toString();
				}
				return "";
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[3] != null) {
					return obj[3].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnDescrio = tvcDescricao.getColumn();
		tblclmnDescrio.setWidth(230);
		tblclmnDescrio.setText("Descrição");

		TableViewerColumn tvcUnidade = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcUnidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[10] != null) {
					return obj[10].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnUnidade = tvcUnidade.getColumn();
		tblclmnUnidade.setWidth(40);
		tblclmnUnidade.setText("Und.");

		TableViewerColumn tvcValor = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				// Both price indexes are formatted with the default currency instance, and an
				// empty cell appears when the chosen index is null.
				if (tipoValor.equals(TipoValorSelecaoProdutoEnum.PRECO_VENDA)) {
					if (obj[7] != null) {
						return NumberFormat.getCurrencyInstance().format(obj[7]);
					}
				} else {
					if (obj[8] != null) {
						return NumberFormat.getCurrencyInstance().format(obj[8]);
					}
				}
				return "";
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(85);
		tblclmnValor.setText(tipoValor.getDescricao());

		TableViewerColumn tvcVlrMinimo = new TableViewerColumn(tvProdutos, SWT.NONE);
		TableColumn tblclmnVlrMinimo = tvcVlrMinimo.getColumn();
		tblclmnVlrMinimo.setWidth(85);
		tblclmnVlrMinimo.setText("Vlr. mínimo");

		new TableViewerColumnSorter(tvcVlrMinimo) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				// Sorting compares column 12 as a BigDecimal, with a missing minimum value counted
				// as zero, so the sorter always receives the same type.
				if (obj[12] != null) {
					return new BigDecimal(obj[12].toString());
				}
				return BigDecimal.ZERO;
			}
		};
		tvcVlrMinimo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[12] != null) {
					return NumberFormat.getCurrencyInstance().format(obj[12]);
				}
				return "";
			}
		});
		
		// Added only when the company uses manufacturer codes; getMessageDialog mentions that code
		// under the same preference.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarCodigoFabricante()) {
			TableViewerColumn tvcCodigoFabricante = new TableViewerColumn(tvProdutos, SWT.NONE);
			TableColumn tblclmnCodigoFabricante = tvcCodigoFabricante.getColumn();
			new TableViewerColumnSorter(tvcCodigoFabricante) {
				@Override
				protected Object getValue(Object o) {
					Object[] obj = (Object[]) o;
					if (obj[11] != null) {
						return obj[11].toString();
					}

					return "";
				}
			};
			tvcCodigoFabricante.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					Object[] obj = (Object[]) element;
					if (obj[11] != null) {
						return obj[11].toString();
					}
					return "";
				}
			});
			tblclmnCodigoFabricante.setWidth(75);
			tblclmnCodigoFabricante.setText("Cód. Fabricante");
		}
		
		// Stock columns appear only when a preference exists and enables them; getInitialSize
		// widens the dialog under the same reserved-and-available condition.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null) {
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirColunasEstoqueReservadoDisponivel()) {
				TableViewerColumn tvcQuantidadeDisponivel = new TableViewerColumn(tvProdutos, SWT.NONE);
				tvcQuantidadeDisponivel.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						Object[] obj = (Object[]) element;
						// Available quantity is total minus reserved, with a missing reserved
						// value counted as zero, so total 10 and reserved 3 show 7. With no total
						// but a reserved value, the reserved value is shown; with neither, the
						// cell shows 0.
						if (obj[5] != null) {
							BigDecimal qtdeTotal = new BigDecimal(obj[5].toString());
							BigDecimal qtdeReservada = obj[4] != null ? new BigDecimal(obj[4].toString())
									: BigDecimal.ZERO;
							return NumberFormat.getInstance().format(qtdeTotal.subtract(qtdeReservada));
						} else if (obj[4] != null) {
							return NumberFormat.getInstance().format(obj[4]);
						}

						return NumberFormat.getInstance().format(BigDecimal.ZERO);
					}
				});
				TableColumn tblclmnQuantidadeDisponivel = tvcQuantidadeDisponivel.getColumn();
				tblclmnQuantidadeDisponivel.setWidth(70);
				tblclmnQuantidadeDisponivel.setText("Qtde. disp.");

				TableViewerColumn tvcQuantidadeReservada = new TableViewerColumn(tvProdutos, SWT.NONE);
				tvcQuantidadeReservada.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						Object[] obj = (Object[]) element;
						if (obj[4] != null) {
							return NumberFormat.getInstance().format(obj[4]);
						}
						return NumberFormat.getInstance().format(BigDecimal.ZERO);
					}
				});
				TableColumn tblclmnQuantidadeReservada = tvcQuantidadeReservada.getColumn();
				tblclmnQuantidadeReservada.setWidth(82);
				tblclmnQuantidadeReservada.setText("Qtde. reserva");
			}

			// The total quantity column depends on its own preference, separate from the reserved
			// and available columns.
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirColunasEstoqueTotal()) {
				TableViewerColumn tvcQuantidadeTotal = new TableViewerColumn(tvProdutos, SWT.NONE);
				tvcQuantidadeTotal.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						Object[] obj = (Object[]) element;
						if (obj[5] != null) {
							return NumberFormat.getInstance().format(obj[5]);
						}
						return NumberFormat.getInstance().format(BigDecimal.ZERO);
					}
				});
				TableColumn tblclmnQuantidadeTotal = tvcQuantidadeTotal.getColumn();
				tblclmnQuantidadeTotal.setWidth(68);
				tblclmnQuantidadeTotal.setText("Qtde. total");
			}
		}

		// The Marca and Localização columns are always added and sort as text, with null treated
		// as an empty string.
		TableViewerColumn tvcMarca = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcMarca) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[9] != null) {
					return obj[9].toString();
				}
				return "";
			}
		};
		tvcMarca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[9] != null) {
					return obj[9].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnMarca = tvcMarca.getColumn();
		tblclmnMarca.setWidth(100);
		tblclmnMarca.setText("Marca");

		TableViewerColumn tvcLocalizacao = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcLocalizacao) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[13] != null) {
					return obj[13].toString();
				}
				return "";
			}
		};
		tvcLocalizacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[13] != null) {
					return obj[13].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnLocalizacao = tvcLocalizacao.getColumn();
		tblclmnLocalizacao.setWidth(200);
		tblclmnLocalizacao.setText("Localização");

		if (tvProdutos.getElementAt(0) != null) {
			tvProdutos.setSelection(new StructuredSelection(tvProdutos.getElementAt(0)));
		}
		// Focus goes to the filter field so the user can type straight away.
		txtFiltro.forceFocus();
		tvProdutos.setInput(produtos);
		tvProdutos.refresh();
		removeDefaultButtonOk();

		// Only when no rows were supplied does the dialog query ProdutoService. The start date
		// passes through DateHelper.zerarHoras, the end date through DateHelper.ultimaHoras, and
		// the promotion flag picks the query.
		if (produtos == null) {
			if (isPromocao) {
				produtos = new ProdutoService().findProdutoEtiquetaPromocaoForSelectioDialog(departamento, marca, subdepartamento,
						DateHelper.zerarHoras(dataInicial), DateHelper.ultimaHoras(dataFinal), mostrarKit);				
			} else {
				produtos = new ProdutoService().findProdutoEtiquetaForSelectioDialog(departamento, marca, subdepartamento,
						DateHelper.zerarHoras(dataInicial), DateHelper.ultimaHoras(dataFinal), mostrarKit);				
			}
			
			tvProdutos.setInput(produtos);
			tvProdutos.refresh();
			// The first visible row is preselected so Enter confirms it without a click;
			// getElementAt returns null on an empty table, leaving nothing selected.
			if (tvProdutos.getElementAt(0) != null) {
				tvProdutos.setSelection(new StructuredSelection(tvProdutos.getElementAt(0)));
			}
		}

		return container;
	}

	@Override
	protected void okPressed() {
		// In multi-selection mode every selected row is loaded and appended, null entries are
		// skipped, and the dialog closes even when nothing is selected.
		if (multiSelection) {
			List<Object[]> listaSelecao = SelectionHelper.getObjects(tvProdutos.getSelection());
			if (this.produtosSelecionados == null) {
				this.produtosSelecionados = Lists.newArrayList();
			}

			for (Iterator<Object[]> iterator = listaSelecao.iterator(); iterator.hasNext();) {
				Object[] obj = iterator.next();
				if (obj == null) {
					continue;
				}
				// Each product is loaded by parsing the value at index 0 as a Long, with one
				// findById call per selected row.
				this.produtosSelecionados.add(new ProdutoViewModel().findById(Long.valueOf(obj[0].toString())));
			}
		} else {
			Object[] obj = (Object[]) SelectionHelper.getObject(tvProdutos.getSelection());
			// In single mode an empty selection returns early and keeps the dialog open; otherwise
			// the product goes into both produtoSelecionado and the list.
			if (obj == null) {
				return;
			}

			this.produtoSelecionado = new ProdutoViewModel().findById(Long.valueOf(obj[0].toString()));
			if (this.produtosSelecionados == null) {
				this.produtosSelecionados = Lists.newArrayList();
			}
			this.produtosSelecionados.add(produtoSelecionado);
		}

		// The dialog closes with OK only after the selection is stored, so callers see the results
		// once open returns.
		super.okPressed();
	}

	/**
	 * Meaningful only for single-selection dialogs confirmed with OK.
	 */
	public Produto getProduto() {
		return produtoSelecionado;
	}

	/**
	 * Null until the first confirmation unless a list was set beforehand.
	 */
	public List<Produto> getProdutosSelecionados() {
		return produtosSelecionados;
	}

	public void setProdutosSelecionados(List<Produto> produtosSelecionados) {
		this.produtosSelecionados = produtosSelecionados;
	}

	/**
	 * Acts only in automatic mode. Text changes reach the filter's searchText once the field has
	 * gone 500 ms without further modification, and each value change runs atualizaProdutos. In
	 * manual mode nothing is bound, so only the Enter path refreshes rows.
	 */
	private void bindFiltro(ProdutoFilter filter, Text txtFiltro) {

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isBuscaAutomaticaProdutosAoDigitar()) {
			DataBindingContext ctx = new DataBindingContext();
			IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(filter);

			searchTextObservable.addValueChangeListener(event -> {
				atualizaProdutos();
			});

			ctx.bindValue(WidgetProperties.text(SWT.Modify).observeDelayed(500, txtFiltro), searchTextObservable);
		}
	}

	/**
	 * Replaces the rows with a fresh query built from the current filter text and the stored
	 * criteria, passing true and mostrarKit as the last two arguments. It then selects the first
	 * row and returns focus to the filter field. Because the criteria fields are read on every
	 * call, a setter used while the dialog is open affects the next search.
	 */
	private void atualizaProdutos() {
		if (isPromocao) {
			produtos = new ProdutoService().findAllFilterPromocaoForSelectioDialog(txtFiltro.getText(),
					departamento, subdepartamento, marca, DateHelper.zerarHoras(dataInicial),
					DateHelper.ultimaHoras(dataFinal), true, mostrarKit);
		} else {
			produtos = new ProdutoService().findAllFilterForSelectioDialog(txtFiltro.getText(),
					departamento, subdepartamento, marca, DateHelper.zerarHoras(dataInicial),
					DateHelper.ultimaHoras(dataFinal), true, mostrarKit);			
		}
		tvProdutos.setInput(produtos);
		tvProdutos.refresh();

		if (tvProdutos.getElementAt(0) != null) {
			tvProdutos.setSelection(new StructuredSelection(tvProdutos.getElementAt(0)));
		}

		txtFiltro.forceFocus();
	}

	/**
	 * The dialog starts wider when the reserved and available columns are added, leaving room for
	 * them; the height is the same in both cases.
	 */
	@Override
	protected Point getInitialSize() {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null) {
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirColunasEstoqueReservadoDisponivel()) {
				return new Point(800, 530);
			}
		}
		return new Point(650, 530);
	}

	@Override
	public String getTitleDialog() {
		return "Busca de produtos";
	}

	/**
	 * Adds the Enter hint only when search is manual, and lists the manufacturer code only when
	 * that column is enabled.
	 */
	@Override
	public String getMessageDialog() {
		String mensagem = "";
		if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isBuscaAutomaticaProdutosAoDigitar()) {
			mensagem = " e pressione enter";
		}
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarCodigoFabricante()) {
			return "Selecione um produto ou filtre pelo código interno, do fabricante, descrição ou marca" + mensagem;
		} else {
			return "Selecione um produto ou filtre pelo código interno, descrição ou marca" + mensagem;
		}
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

	/**
	 * Replace the filter before the dialog opens, because createDialogArea adds this object to the
	 * viewer and binds it to the text field.
	 */
	public void setFiltro(ProdutoFilter filtro) {
		this.filtro = filtro;
	}

	public Departamento getDepartamento() {
		return departamento;
	}

	/**
	 * Read on each search, so changing it between searches changes the next query.
	 */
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

	/**
	 * The start date passes through DateHelper.zerarHoras before each query; a null date is passed
	 * to that helper as it is.
	 */
	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	/**
	 * The end date passes through DateHelper.ultimaHoras before each query, for both the normal
	 * and the promotion variants.
	 */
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
