package br.com.velvonor.ecf.telas.editors;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ControleValidadeProdutoService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoPrecoCompraProdutoService;
import br.com.velvonor.ecf.aplicacao.services.MovimentoEstoqueService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.estoque.MovimentoEstoque;
import br.com.velvonor.ecf.dominio.modelo.produto.ControleValidadeProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoPrecoCompraProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.integracaoGtech.ProdutoIntegracaoGtech;
import br.com.velvonor.ecf.telas.dialogs.AdicionarControleValidadeProdutoDialog;
import br.com.velvonor.ecf.telas.dialogs.BuscaProdutoIntegracaoGtechDialog;
import br.com.velvonor.ecf.telas.editingSupport.EditarLoteProdutoEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.ProdutoEditorInput;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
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
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class ProdutoEditor extends VelvonorEditor {
	DataBindingContext bindingContext;
	private Table tableGrupoImpressao;
	private ProdutoViewModel viewModel;
	private Text txtEanComercial;
	private Label lblImg;
	private Text txtQtdeMinima;
	private TabFolder tabFolder;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Button btnParametrosNcm;
	private TableViewer tvControleValidade;
	// Responsável por exibir a imagem do produto
	private Label lblImagem;
	private TableViewerColumnSorter tvcsCodigo;
	private TableViewerColumnSorter tvcsDescricao;
	private CheckboxTableViewer tvAdicionais;
	private Table tableAdicionais;
	private TableViewerColumn tvcCodigo;
	private TableViewerColumn tvcDescricao;
	private BigDecimal quantidadeInicial;
	private BigDecimal valorInicial;
	/**
	 * Decimal places are read from preferences once, when the editor is created; later preference
	 * changes do not affect an open editor.
	 */
	private Integer casasAposVirgulaValorUnitario = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
	private Integer casasAposVirgulaUnidades = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
	
	private void tabItemControleValidade() {
		// Controle de validade do produto
		TabItem tbtmControleValidade = new TabItem(tabFolder, SWT.NONE);
		tbtmControleValidade.setImage(ResourceManager.getPluginImage("produto/produto24.png"));
		tbtmControleValidade.setText("Controle de validade");

		Composite compositeControleValidade = new Composite(tabFolder, SWT.NONE);
		tbtmControleValidade.setControl(compositeControleValidade);
		formToolkit.paintBordersFor(compositeControleValidade);
		compositeControleValidade.setLayout(new GridLayout(2, false));
		Button btnAdicionarValidade = new Button(compositeControleValidade, SWT.NONE);
		btnAdicionarValidade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AdicionarControleValidadeProdutoDialog dialog = new AdicionarControleValidadeProdutoDialog(viewModel.getProduto());

				if (dialog.open() == Dialog.OK) {
					// The dialog result is only added to the in-memory list; it is persisted when
					// the product is saved.
					viewModel.getProduto().getControleValidade().add(dialog.getValidade());
					atualizarTabelaControleValidade(null);
					atualizaDataValidadeProduto(false);
					// Rebound after adding so fields derived from the expiry list pick up the new
					// date.
					initDataBinding();
				}

			}

		});
		btnAdicionarValidade.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarValidade, true, true);
		btnAdicionarValidade.setText("Adicionar validade");
		// Empty label fills the second column of the two-column grid so the table starts on a new
		// row.
		new Label(compositeControleValidade, SWT.NONE);

		tvControleValidade = new TableViewer(compositeControleValidade, SWT.BORDER | SWT.FULL_SELECTION);
		tvControleValidade.setContentProvider(ArrayContentProvider.getInstance());
		tvControleValidade.setInput(viewModel.getProduto().getControleValidade());
		Table tbControleValidade = tvControleValidade.getTable();
		tbControleValidade.setLinesVisible(true);
		tbControleValidade.setHeaderVisible(true);
		GridData gdtbControleValidade = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		// Fixed height keeps the table from taking the whole tab, since it does not grab extra
		// vertical space.
		gdtbControleValidade.heightHint = 80; // Altura em pixels
		tbControleValidade.setLayoutData(gdtbControleValidade);
		formToolkit.paintBordersFor(tbControleValidade);

		TableViewerColumn tvcLote = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcLote.setEditingSupport(new EditarLoteProdutoEditor(tvControleValidade));
		tvcLote.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				if (validade.getLote() != null) {
					// The formatter's format result is cast to String, so it must return text for
					// a lot value.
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
		tblclmnLote.setText("Lote");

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
		tblclmnFornecedor.setWidth(380);
		tblclmnFornecedor.setText("Fornecedor");

		TableViewerColumn tvcDataCompra = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcDataCompra.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatDate(((ControleValidadeProduto) element).getDataCompra());
			}

			@Override
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			}
		});
		TableColumn tblclmnDataCompra = tvcDataCompra.getColumn();
		tblclmnDataCompra.setWidth(100);
		tblclmnDataCompra.setText("Data compra");

		TableViewerColumn tvcValorCompra = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcValorCompra.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.getDecimalFormat(casasAposVirgulaValorUnitario).format(((ControleValidadeProduto) element).getValorUnitario());
			}

			@Override
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			}
		});
		TableColumn tblclmnValorCompra = tvcValorCompra.getColumn();
		tblclmnValorCompra.setWidth(110);
		tblclmnValorCompra.setText("Preço de compra");

		TableViewerColumn tvcDataValidade = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcDataValidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				if (validade.getDataValidade() != null) {
					// A new formatter per cell; SimpleDateFormat is not thread-safe, so it is not
					// shared.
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
		tblclmnDataValidade.setText("Data de validade");

		TableViewerColumn tvcDiasVencidos = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcDiasVencidos.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;

				if (validade.getDataValidade() != null) {
					int diasVencidos = calcularDiasVencidosValidade(validade.getDataValidade());
					// Items not yet expired give a negative day count and are shown as 0.
					if (diasVencidos < 0) {
						return "0";
					}

					String diasVencidosString = Integer.toString(diasVencidos);
					return diasVencidosString != null ? diasVencidosString : "0";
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
		tblclmnDiasVencidos.setWidth(120);
		tblclmnDiasVencidos.setText("Dias vencidos");

		TableViewerColumn tvcQuantidadeComprada = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcQuantidadeComprada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;

				return validade.getQuantidadeComprada() != null ? FormatterHelper.getDecimalFormat(casasAposVirgulaUnidades).format(validade.getQuantidadeComprada()) : "";
			}

			@Override
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			}
		});
		TableColumn tblclmnQuantidadeComprada = tvcQuantidadeComprada.getColumn();
		tblclmnQuantidadeComprada.setWidth(150);
		tblclmnQuantidadeComprada.setText("Quantidade comprada");
		Menu menuControleValidade = new Menu(tbControleValidade);
		tbControleValidade.setMenu(menuControleValidade);

		MenuItem mntmRemoverValidade = new MenuItem(menuControleValidade, SWT.NONE);
		mntmRemoverValidade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvControleValidade.getSelection();

				if (selecao.isEmpty()) {
					return;
				}

				ControleValidadeProduto validade = (ControleValidadeProduto) selecao.getFirstElement();

				// Removal saves the product immediately, as the confirmation message warns the
				// user.
				if (MessageHelper.openConfirm("Deseja excluir a validade selecionada?\nObs.: Para excluir a validade o produto será salvo.")) {
					// Removed from the product's list first; only entries that already have an id
					// need a delete through the service.
					viewModel.getProduto().getControleValidade().remove(validade);
					if (validade.getId() != null) {
						ControleValidadeProdutoService service = new ControleValidadeProdutoService();
						service.setValidade(validade);
						service.remover();
					}

					atualizarTabelaControleValidade(null);
					// true here versus false when adding; the flag decides how the product's
					// expiry date is recalculated after the list changes.
					atualizaDataValidadeProduto(true);
					viewModel.saveOrUpdate();

					// Bindings are rebuilt after the product changes so the widgets show the
					// refreshed values.
					initDataBinding();
				}
			}
		});
		mntmRemoverValidade.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverValidade.setText("Remover");
	}
	
	
	private void inserirAdicionalAoProduto(AdicionalProduto adicional) {
		if (adicional == null) {
			return;
		}

		// Verifica se já existe o adicional no controle
		if (viewModel.findAdicionalDoProduto(adicional, viewModel.getProduto()) != null) {
			NotifierHelper.notifyErro("Ocorreu um erro", "O adicional já foi inserido no produto");
			return;
		}

		viewModel.adicionarAdicionalControle(adicional);
		tvAdicionais.refresh();
	}
	

	private void atualizaStatusEAN() {
		// Faz a verificacao do codigo de barras
		String ean;
		// Typed text takes priority; the stored EAN is used only while the field is empty.
		if (!txtEanComercial.getText().isEmpty()) {
			ean = txtEanComercial.getText();
		} else {
			ean = viewModel.getProduto().getEanComercial();
		}

		// Bolinha verde para EAN válido, amarela caso contrário
		if (ean != null && !ean.isEmpty() && viewModel.validarEanComercial(ean)) {
			lblImg.setImage(ImageEnum.ICONE_BOLA_VERDE.getImage());
		} else {
			lblImg.setImage(ImageEnum.ICONE_BOLA_AMARELA.getImage());
		}
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		ProdutoEditorInput pei = (ProdutoEditorInput) input;
		viewModel.setProduto(pei.getProduto());

		// Baselines read before editing; the stock movement and purchase history compare against
		// these values.
		quantidadeInicial = viewModel.getProduto().getQuantidadeMinima();
		valorInicial = viewModel.getProduto().getValorCompra();

		// Garante que o atributo combustível será atualizado quando o produto for editado.
		viewModel.getProduto().verificaCombustivel();
		// The deactivate action is offered only for saved products that are not already
		// deactivated.
		setShowDesativar(viewModel.getProduto().getId() != null && !viewModel.isDesativado());
		setSite(site);
		setInput(input);
	}

	public void atalhosPadrao(KeyEvent e) {
		if (e.keyCode == SWT.F10) {
			selecionarMarca();
		}
		if (e.keyCode == SWT.F9) {
			selecionarDepartamento();
		}
		if (e.keyCode == SWT.F8) {
			selecionarSubdepartamento();
		}
		if (e.keyCode == SWT.F7) {
			selecionarUnidadeMedida();
		}
	}

	@Override
	public boolean isDirty() {
		Produto produto = viewModel.getProduto();
		// Persisted products defer to the view model's own dirty tracking.
		if (produto.getId() != null) {
			return viewModel.isDirty();
		}
		// A new product counts as unchanged only while description, EAN, additional info and
		// location are all null; other fields do not mark it dirty.
		if (produto.getDescricao() == null && produto.getEanComercial() == null && produto.getInfAdicional() == null && produto.getLocalizacao() == null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public int promptToSaveOnClose() {
		String questao = "O produto não foi salvo! Deseja salvar este produto antes de fechar?";
		if (viewModel.getProduto().getId() != null) {
			questao = "O produto foi alterado. Deseja salvar?";
		}
		int ret = MessageHelper.openQuestionYesNoCancel(questao);
		// Answer 2 saves and then falls through to CANCEL, so the editor stays open after saving;
		// answer 3 reverts pending entity changes and closes without saving.
		if (ret == 2) {
			salvarRegistro();
		}
		if (ret == 3) {
			EntityManagerHelper.revertChanges();
			return ISaveablePart2.NO;
		}
		// Any other answer, including the cancel button, keeps the editor open.
		return ISaveablePart2.CANCEL;
	}

	protected DataBindingContext initDataBindingEnabledDesabled() {
		bindingContext = new DataBindingContext();
		// Enables the print group table only while the product's utilizarTabelaGrupoImpressao
		// property is true.
		IObservableValue<Boolean> observeEnabledTableObserveWidget = WidgetProperties.enabled().observe(tableGrupoImpressao);
		IObservableValue<Object> utilizarTabelaGrupoImpressaoViewModelgetProdutoObserveValue = PojoProperties.value("utilizarTabelaGrupoImpressao").observe(viewModel.getProduto());
		bindingContext.bindValue(observeEnabledTableObserveWidget, utilizarTabelaGrupoImpressaoViewModelgetProdutoObserveValue, null, null);
		return bindingContext;
	}

	private void alteracaoEstoque() {
		ProdutoService produtoService = new ProdutoService();
		BigDecimal quantidadeMinima = produtoService.getQuantidadeMinimaProduto(viewModel.getProduto());

		BigDecimal qtdeMinima = viewModel.getProduto().getQuantidadeMinima();
		// Difference between the current minimum quantity and the value captured in init; e.g.
		// initial 10 and current 7 gives -3, which becomes an "SM" movement of quantity 3.
		BigDecimal qtdeDiferenca = qtdeMinima.subtract(quantidadeInicial);

		MovimentoEstoqueService movimentoService = new MovimentoEstoqueService();
		MovimentoEstoque movimentoEstoque = new MovimentoEstoque();
		movimentoEstoque.setQuantAnterior(quantidadeInicial);

		// No change means no movement; this return comes after the movement object is built, so
		// nothing is saved.
		if (qtdeDiferenca.compareTo(BigDecimal.ZERO) == 0) {
			return;
		}

		if (qtdeDiferenca.compareTo(BigDecimal.ZERO) > 0) {
			movimentoEstoque.setTipoMovimento("EM");
		} else {
			movimentoEstoque.setTipoMovimento("SM");
		}

		movimentoEstoque.setDataMovimentacao(Calendar.getInstance().getTime());
		movimentoEstoque.setProduto(viewModel.getProduto());
		// Overwrites the earlier quantAnterior set from quantidadeInicial; the saved previous
		// quantity is the one read through ProdutoService.
		movimentoEstoque.setQuantAnterior(quantidadeMinima);
		// quantidadeInicial plus the difference equals the current minimum quantity, e.g. 10 +
		// (-3) = 7.
		movimentoEstoque.setQuantAtual(quantidadeInicial.add(qtdeDiferenca));

		// Faz o tratamento do BigDecimal para não gravar negativo
		if (qtdeDiferenca.compareTo(BigDecimal.ZERO) > 0) {
			movimentoEstoque.setQuantidade(MoneyHelper.arredondarQuatroCasas(qtdeDiferenca));
		} else {
			movimentoEstoque.setQuantidade(MoneyHelper.arredondarQuatroCasas(qtdeDiferenca.multiply(BigDecimal.valueOf(-1))));
		}

		movimentoEstoque.setUsuario(UsuarioHelper.getUsuarioLogado());
		movimentoEstoque.setJustificativa("Edicao Manual de estoque");
		movimentoService.setMovimentoEstoque(movimentoEstoque);
		movimentoService.saveOrUpdate();
	}

	private void adicionarHistoricoCompra() {
		HistoricoPrecoCompraProduto historicoCompra = new HistoricoPrecoCompraProduto();
		HistoricoPrecoCompraProdutoService historicoService = new HistoricoPrecoCompraProdutoService();

		historicoCompra.setData(new Date());
		// Manual price edits have no supplier and zero quantity; only the unit price is recorded.
		historicoCompra.setFornecedor(null);
		historicoCompra.setEmpresa(EmpresaHelper.getEmpresaLogada());
		historicoCompra.setProduto(viewModel.getProduto());
		historicoCompra.setQuantidade(BigDecimal.ZERO);
		historicoCompra.setValorUnitario(viewModel.getProduto().getValorCompra());
		historicoCompra.setReferencia("Edição manual do preço do produto");

		historicoService.salvar(historicoCompra);
	}

	/**
	 * Executa o sort da coluna
	 */
	private void controleColunaTabela(TableViewerColumnSorter sorter, boolean usarCodigoAtual, TableViewerColumn tvc) {
		// On load the direction comes from the product's saved sort settings; otherwise it moves
		// to the next direction in the sorter's cycle.
		if (usarCodigoAtual) {
			sorter.setmDirection(viewModel.getProduto().getOrdenarAdicionais().getCodigo());
		} else {
			// Obtem o codigo da proxima ordem de ordenacao
			sorter.setmDirection(sorter.getSentidoOrdencao(sorter.getmDirection()));
		}

		// Altera a direcao
		sorter.setSorter(sorter.getmDirection());
		// Aplica o metodo sort na TableViewer
		sorter.sorterTableViewer(tvAdicionais, tableAdicionais, sorter, tvc);
	}

	/**
	 * Faz a verificação no banco para pegar o Sort e exibir o tipo de ordenação correto
	 */
	private void carregarSorterBanco() {
		if (viewModel != null && viewModel.getProduto() != null) {
			// Obtem a ultima forma de ordenacao do banco de dados
			String nomeColuna = viewModel.getProduto().getOrdenarAdicionais().getNomeColuna();

			// Any column name other than "codigo" sorts by description; the name must not be null,
			// since equalsIgnoreCase is called on it.
			if (nomeColuna.equalsIgnoreCase("codigo")) {
				controleColunaTabela(tvcsCodigo, true, tvcCodigo);
			} else {
				controleColunaTabela(tvcsDescricao, true, tvcDescricao);
			}

		}
	}

	/**
	 * Exibe o dialog para realizar a integração de produtos com o PDV Gtech.
	 */
	public void produtosIntegracaoGtech() {
		// Integração é válida para produtos que não possuem ID
		if (viewModel.getProduto().getId() != null) {
			return;
		}

		BuscaProdutoIntegracaoGtechDialog dialog = new BuscaProdutoIntegracaoGtechDialog();
		if (dialog.open() == Dialog.OK) {
			// Verifica se há algum produto selecionado
			ProdutoIntegracaoGtech prodIntegracao = dialog.getProdutoSelecionado();
			if (prodIntegracao != null) {
				viewModel.atualizarInformacoesProdutoIntegracao(prodIntegracao);
				// The image label is updated only when the imported data brings an image;
				// otherwise the old image stays.
				if (viewModel.getProduto().getImagemProduto() != null) {
					lblImagem.setImage(getLogoPDV(viewModel.getProduto()));
				}

				initDataBinding();
				// NCM parameters become available once the imported data is bound.
				btnParametrosNcm.setEnabled(true);
				txtQtdeMinima.forceFocus();
			}
		}
	}
}
