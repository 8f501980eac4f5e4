package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.services.EquipamentoService;
import br.com.velvonor.ecf.aplicacao.services.OrcamentoService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrcamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.produto.ItemKitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.AdicionarItemOrcamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador.TotalizadorItemOrcamento;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrcamentoEditorInput;
import br.com.velvonor.emissordoc.aplicacao.enuns.TipoPessoaDocumentoFiscalEnum;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Editor for one Orcamento. Products and services share the same item list, shown in two table
 * viewers, and totals and bindings are refreshed after every change to that list.
 */
public class OrcamentoEditor extends VelvonorEditor {
	private OrcamentoViewModel viewModel;
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	private Logger log = Logger.getLogger(OrcamentoEditor.class);
	private TableViewer tvProdutos;
	private Text txtNome;
	private Text txtVendedor;
	private Text txtVendedor1;
	private TableViewer tvServicos;
	private boolean isValidadoEstoqueMinimo = false;
	private boolean isValidadoEstoqueTotalOrcamento = false;

	protected void removerItemOrcamento(ItemOrcamento item) {
		// The dialog result 2 is treated as the affirmative answer. Any other value cancels
		// without touching the list.
		if (MessageHelper.openQuestionYesNo("Deseja remover o item selecionado?") != 2)
			return;
		if (item.getKitProduto() != null) {
			if (MessageHelper.openQuestionYesNo(
					"Ao remover o item selecionado, todo o kit de produtos será removido.\nDeseja continuar?") != 2)
				return;
			// Iterates over a copy because matching items are removed from the live list inside
			// the loop. Removing one member of a kit removes every item that shares the same kit
			// product.
			for (ItemOrcamento itemOrcamento : Lists.newArrayList(item.getOrcamento().getProdutos())) {
				if (itemOrcamento.getKitProduto() != null
						&& item.getKitProduto().equals(itemOrcamento.getKitProduto()))
					this.viewModel.getOrcamento().getProdutos().remove(itemOrcamento);
			}
		} else {
			this.viewModel.getOrcamento().getProdutos().remove(item);
		}
		// Discounts are recalculated with the removed item as reference so that the remaining
		// items are redistributed. This runs after removal so the removed items no longer take
		// part.
		ProdutoHelper.atualizarDescontos(item, this.viewModel.getOrcamento().getProdutos());
		atualizarTotalizador();
		this.tvProdutos.refresh();
		this.tvServicos.refresh();
		updateDataBind();
	}

	private void criarCamposTabelaPreco() {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			return;
		}
	}

	private void atualizarDadosTabela() {
		try {
			atualizarTotalizador();
			initDataBinding();
		} catch (Exception e1) {
			this.log.error(e1);
		}
		this.tvProdutos.refresh();
	}

	private void selecionarTabelaPreco(TabelaPreco tabela) {
		// Confirmation is only asked when items already exist, since an empty orcamento has no
		// prices to change.
		if (!this.viewModel.getOrcamento().getProdutos().isEmpty() && !MessageHelper.openConfirm(
				"Os valores dos produtos podem sofrer alterações. Deseja realmente alterar a tabela de preço?"))
			return;
		SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.TABELA_PRECO);
		// The password dialog is only opened when the preference requires it. Short-circuit
		// evaluation keeps it from showing otherwise, and a result of 0 is taken as granted.
		if ((!(PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaTabelaPreco()))
				|| (cid.open() == 0)) {
			if (tabela != null) {
				this.viewModel.setarTabelaPreco(tabela);
				atualizarDadosTabela();
			}
			// Bindings are reinitialised even when the table is null, so a cancelled choice still
			// resyncs the view.
			initDataBinding();
		}
	}

	public void selecionarTabelaPreco() {
		TabelaPreco selecionado;
		// A client with its own price tables is offered only those. Otherwise every table of the
		// logged-in company is listed.
		if ((this.viewModel.getOrcamento().getCliente() != null)
				&& (!(this.viewModel.getOrcamento().getCliente().getCliforTabelasPreco().isEmpty())))
			selecionado = DialogHelper.openClienteFornecedorTabelasPrecoSelectionDialogList(
					this.viewModel.getOrcamento().getCliente().getCliforTabelasPreco());
		else {
			selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(
					this.serviceTabelaPreco.findAll(EmpresaHelper.getEmpresaLogada()), true);
		}

		if (selecionado != null)
			selecionarTabelaPreco(selecionado);
	}

	/**
	 * The order matters here: model totals first, then margin, which reads them, then the binding
	 * push to the UI.
	 */
	public void atualizarTotalizador() {
		this.viewModel.atualizarTotalizadores();
		calcularMargemLucro();
		updateDataBind();
	}

	public void atualizarCliente() {
		ClienteFornecedor cli = this.viewModel.getOrcamento().getCliente();

		// The name comes from the fantasy name for individuals and from the legal name for
		// companies. Any other person type leaves the current name unchanged.
		if (cli.getTipoPessoa().equals(TipoPessoaDocumentoFiscalEnum.PESSOA_FISICA))
			this.viewModel.getOrcamento().setNome(cli.getNomeFantasia());
		else if (cli.getTipoPessoa().equals(TipoPessoaDocumentoFiscalEnum.PESSOA_JURIDICA)) {
			this.viewModel.getOrcamento().setNome(cli.getRazaoSocial());
		}

		this.viewModel.getOrcamento().setCpf(cli.getCpfCnpj());
		this.viewModel.getOrcamento().setTelefone(cli.getTelefone());
		this.viewModel.getOrcamento().setCelular(cli.getCelular());
		this.viewModel.getOrcamento().setContato(cli.getNomeContato());
		// Only an active employee linked to the client becomes the seller.
		if ((cli.getFuncionario() != null) && (cli.getFuncionario().getAtivo()))
			atualizarVendedor(cli.getFuncionario());
		updateDataBind();
	}

	public void atualizarVendedor(Funcionario vendedor) {
		this.viewModel.getOrcamento().setVendedor(vendedor);
		this.txtVendedor1.setText(vendedor.getCodigoNome());
		this.txtVendedor.setText(vendedor.getCodigoNome());
	}

	/**
	 * Closes the gap left by a removed item at posicao by shifting every later position down by
	 * one. For example, removing position 3 turns positions 4 and 5 into 3 and 4.
	 */
	public void recalcularPosicaoItens(Integer posicao) {
		for (ItemOrcamento io : this.viewModel.getOrcamento().getProdutos())
			if (io.getPosicaoItem().intValue() > posicao.intValue())
				io.setPosicaoItem(Integer.valueOf(io.getPosicaoItem().intValue() - 1));
	}

	public void abrirSelecaoProduto() {
		Produto produtoSelecionado = DialogHelper.openProdutoSelectionDialog(true);
		// The minimum-stock check flag is reset for every new selection.
		this.isValidadoEstoqueMinimo = false;
		boolean isJaNotificado = false;
		if (produtoSelecionado != null) {
			// For a plain product the notice is shown once here. For a kit it is shown inside the
			// loop, with isJaNotificado keeping it to a single notice per selection.
			if ((!(produtoSelecionado.isKitProduto()))
					&& (EmpresaHelper.getParametroOrcamento().isNotificarProdutoOrcadoAnteriormente())) {
				notificarProdutoOrcamentoAnterior(produtoSelecionado);
				isJaNotificado = true;
			}

			if (produtoSelecionado.isKitProduto()) {
				// Each kit component becomes its own ItemOrcamento tagged with the kit product,
				// which lets removerItemOrcamento delete the whole kit together.
				for (ItemKitProduto item : produtoSelecionado.getKitProduto().getItemKit()) {
					ItemOrcamento itemOrcamento = new ItemOrcamento();
					if ((!(isJaNotificado))
							&& (EmpresaHelper.getParametroOrcamento().isNotificarProdutoOrcadoAnteriormente())) {
						notificarProdutoOrcamentoAnterior(produtoSelecionado.getKitProduto().getProduto());
						isJaNotificado = true;
					}
					itemOrcamento.setValorItem(item.getValorProduto());
					itemOrcamento.setOrcamento(this.viewModel.getOrcamento());
					itemOrcamento.setKitProduto(produtoSelecionado);
					// The installment price falls back to the kit component's value when the
					// product has no installment price.
					itemOrcamento.setValorItemAPrazo((item.getProduto().getValorAPrazo() == null)
							? item.getValorProduto()
							: item.getProduto().getValorAPrazo());
					itemOrcamento
							.setDescricaoProduto(
									"Kit[" + item.getKitProduto().getCodigoInterno() + "] " + item.getDescricao());
					itemOrcamento.setProduto(item.getProduto());
					itemOrcamento.setQuantidade(item.getQuantidade());
					itemOrcamento.setDesconto(item.getDesconto());
					this.viewModel.getOrcamento().getProdutos().add(itemOrcamento);
					// Positions are fixed right after each add, so the discount recalculation sees
					// the new item in place.
					this.viewModel.arrumarPosicaoProduto();
					BigDecimal valorDesconto = itemOrcamento.getDesconto();
					ProdutoHelper.atualizarDescontos(itemOrcamento, this.viewModel.getOrcamento().getProdutos());
					// restores the item's own discount when the recalculation cleared it
					if ((valorDesconto.compareTo(BigDecimal.ZERO) > 0)
							&& (itemOrcamento.getDesconto().compareTo(BigDecimal.ZERO) == 0))
						itemOrcamento.setDesconto(valorDesconto);
					// A failure while recomputing one component is logged and beeped, and the loop
					// still continues with the remaining components.
					try {
						ProdutoHelper.atualizarDescontos(itemOrcamento, this.viewModel.getOrcamento().getProdutos());
						atualizarTotalizador();
						updateDataBind();
					} catch (Exception e1) {
						ProdutoHelper.beepMensagem();
						this.log.error("Ocorreu um erro ao calcular os valores dos produtos", e1);
					}
				}

				this.tvProdutos.refresh();
				updateDataBind();
				return;
			}
			AdicionarItemOrcamentoDialog dialog = new AdicionarItemOrcamentoDialog(produtoSelecionado);
			if (dialog.open() == 0) {
				ItemOrcamento item = dialog.getItemOrcamento();

				// Each gate returns early before the item reaches the list, so a rejected discount
				// or a below-minimum value adds nothing.
				if (!(VendasHelper.isDescontoAutorizado(item.getDesconto(), this.viewModel.getOrcamento())))
					return;
				if (!(this.viewModel.validarValorAbaixoMinimoItemOrcamento(item)))
					return;
				// Stock is checked only for the new item, and only while the whole orcamento has
				// not already been validated.
				if (!(this.isValidadoEstoqueTotalOrcamento)) {
					this.viewModel.verificarEstoqueProdutosOrcamento(
							new ArrayList<ItemOrcamento>(Arrays.asList(new ItemOrcamento[] { item })));
				}
				item.setOrcamento(this.viewModel.getOrcamento());
				// A null or zero installment price falls back to the commercial unit value.
				if ((item.getProduto().getValorAPrazo() != null)
						&& (item.getProduto().getValorAPrazo().compareTo(BigDecimal.ZERO) > 0))
					item.setValorItemAPrazo(item.getProduto().getValorAPrazo());
				else {
					item.setValorItemAPrazo(item.getProduto().getValorUnitarioComercial());
				}
				// A company-wide price table takes precedence over per-product tables. With a
				// company table set, the per-product branch is never consulted even if no table is
				// selected.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
					TabelaPreco tabelaPreco = this.viewModel.getOrcamento().getTabelaPreco();
					if (tabelaPreco != null)
						item.setValorItem(TabelaPrecoHelper.calcularValorProduto(item.getProduto(), tabelaPreco));
				} else if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
					TabelaPreco tabelaPrecoPadrao = this.serviceTabelaPreco.getTabelaPrecoPadrao(item.getProduto());
					// The user picks a table only when the product has tables but none is the
					// default. Cancelling keeps the dialog's price.
					if ((tabelaPrecoPadrao == null) && (!(item.getProduto().getProdutoTabelasPreco().isEmpty())))
						tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(
								this.serviceTabelaPreco.findAll(item.getProduto()), false);
					if (tabelaPrecoPadrao != null) {
						item.setValorItem(TabelaPrecoHelper.calcularValorProduto(item.getProduto(), tabelaPrecoPadrao));
					}
				}

				setarDadosAnvisaDoProdutoParaItemOrcamento(produtoSelecionado, item);
				this.viewModel.getOrcamento().getProdutos().add(item);
				this.viewModel.arrumarPosicaoProduto();
				this.tvProdutos.refresh();
				// Same discount handling as for kit items: the own discount is saved, restored if
				// the recalculation zeroed it, and then recalculated again.
				BigDecimal valorDesconto = item.getDesconto();
				ProdutoHelper.atualizarDescontos(item, this.viewModel.getOrcamento().getProdutos());
				if ((valorDesconto.compareTo(BigDecimal.ZERO) > 0)
						&& (item.getDesconto().compareTo(BigDecimal.ZERO) == 0))
					item.setDesconto(valorDesconto);
				try {
					ProdutoHelper.atualizarDescontos(item, this.viewModel.getOrcamento().getProdutos());
					atualizarTotalizador();
					updateDataBind();
				} catch (Exception e1) {
					this.log.error("Ocorreu um erro ao calcular os valores dos produtos", e1);
				}
			}
		}
	}

	/**
	 * Scans every stored orcamento, which grows with history. An orcamento counts once even when
	 * several of its items match, while ultimoOrcamento keeps the highest number found.
	 */
	private void notificarProdutoOrcamentoAnterior(Produto produtoSelecionado) {
		int ultimoOrcamento = 0;
		OrcamentoService service = new OrcamentoService();
		List<Orcamento> listaOrcContemProd = new ArrayList<Orcamento>();
		List<Orcamento> orcamentosPeriodo = service.findAll();
		for (Orcamento orcamento : orcamentosPeriodo) {
			for (ItemOrcamento item : orcamento.getProdutos()) {
				// Matches items belonging to a kit whose kit equals the selected product's kit.
				if ((item.getKitProduto() != null)
						&& (item.getKitProduto().getKitProduto().equals(produtoSelecionado.getKitProduto()))) {
					if (ultimoOrcamento < item.getOrcamento().getNumeroOrcamento().intValue()) {
						ultimoOrcamento = item.getOrcamento().getNumeroOrcamento().intValue();
					}
					if (!listaOrcContemProd.contains(item.getOrcamento())) {
						listaOrcContemProd.add(item.getOrcamento());
					}
				}
				if ((produtoSelecionado != null) && (item.getProduto() != null)
						&& (item.getProduto().equals(produtoSelecionado))) {
					if (ultimoOrcamento < item.getOrcamento().getNumeroOrcamento().intValue()) {
						ultimoOrcamento = item.getOrcamento().getNumeroOrcamento().intValue();
					}
					if (!listaOrcContemProd.contains(item.getOrcamento())) {
						listaOrcContemProd.add(item.getOrcamento());
					}
				}
			}
		}
		if (!listaOrcContemProd.isEmpty()) {
			NotifierHelper.notifyInfo("Atenção",
					"Produto já cotado em " + listaOrcContemProd.size() + " orçamentos. \nUltimo orçamento: Nº "
							+ ultimoOrcamento);
		}
	}

	public void abrirSelecaoServico() {
		// A null product makes the dialog produce a service item. No price table or stock checks
		// apply here.
		AdicionarItemOrcamentoDialog dialog = new AdicionarItemOrcamentoDialog(null);
		if (dialog.open() == 0) {
			ItemOrcamento item = dialog.getItemOrcamento();

			if (!(VendasHelper.isDescontoAutorizado(item.getDesconto(), this.viewModel.getOrcamento())))
				return;
			item.setOrcamento(this.viewModel.getOrcamento());
			this.viewModel.getOrcamento().getProdutos().add(item);
			this.viewModel.arrumarPosicaoServico();
			this.tvServicos.refresh();
			atualizarTotalizador();
		}
	}

	public boolean isFechado() {
		return this.viewModel.getOrcamento().getIsFechado();
	}

	private boolean isTotalizador(Object element) {
		return ((element instanceof TotalizadorItemOrcamento));
	}

	private Font getFontItemOrcamento(Object element) {
		// Totalizer rows use a bold version of the services table font. Null is returned until
		// that control and its font exist.
		if ((isTotalizador(element)) && (this.tvServicos != null) && (this.tvServicos.getControl() != null)
				&& (this.tvServicos.getControl().getFont() != null)) {
			return SWTResourceManager.getBoldFont(this.tvServicos.getControl().getFont());
		}
		if ((this.tvServicos != null) && (this.tvServicos.getControl() != null)
				&& (this.tvServicos.getControl().getFont() != null)) {
			return this.tvServicos.getControl().getFont();
		}
		return null;
	}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		OrcamentoEditorInput oei = (OrcamentoEditorInput) input;
		Orcamento orcamento = oei.getOrcamento();
		// A new orcamento receives the next number. An existing one is reloaded by id so that the
		// editor works on the persisted state and its items.
		if (orcamento.getId() == null) {
			orcamento.setNumeroOrcamento(this.viewModel.getNextNumero());
			this.viewModel.setOrcamento(orcamento);
		} else {
			this.viewModel.setOrcamento(this.viewModel.find(orcamento.getId()));
			this.viewModel.refreshItensOrcamento();
		}
		setTextoExcluir("Cancelar | F11");
		setSite(site);
		setInput(input);
	}

	@Override
	protected void setAsyncFocus() {
		if ((this.txtNome != null) && (!(this.txtNome.isDisposed())))
			this.txtNome.setFocus();
	}

	public void abrirSelecaoCliente() {
		ClienteFornecedor cli = DialogHelper.openClienteSelectionDialogOptimizedValidaCarteiraCliente();
		if (cli != null) {
			this.viewModel.getOrcamento().setCliente(cli);
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
				TabelaPreco tabelaPrecoPadrao = this.serviceTabelaPreco.getTabelaPrecoPadrao(cli);
				// The client's default table is applied silently when none is selected yet. When a
				// different table is already set, the user must confirm before it is replaced.
				if (((!(cli.getCliforTabelasPreco().isEmpty())) && (cli.temTabelaPrecoAtiva())
						&& (this.viewModel.getOrcamento().getTabelaPreco() == null)) || ((!(cli.getCliforTabelasPreco()
								.isEmpty())) && (cli.temTabelaPrecoAtiva())
								&& (!(this.viewModel.getOrcamento().getTabelaPreco().equals(tabelaPrecoPadrao)))
								&& (MessageHelper.openConfirm(
										"A tabela de preço do cliente " + cli.getRazaoSocial()
												+ " difere da tabela selecionada, os valores dos produtos podem sofrer alterações. Deseja alterar?")))) {
					// Without a default table the user chooses from all of the client's tables.
					// Cancelling leaves the current table as it is.
					if (tabelaPrecoPadrao == null)
						tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(
								this.serviceTabelaPreco.findAllSemUsuario(cli), false);
					if (tabelaPrecoPadrao != null) {
						selecionarTabelaPreco(tabelaPrecoPadrao);
					}
				}
			}

			if ((cli.getFuncionario() != null) && (cli.getFuncionario().getAtivo())) {
				this.viewModel.getOrcamento().setVendedor(cli.getFuncionario());
			}

			// Any address from a previously chosen client is cleared before a new one can be
			// selected.
			if ((this.viewModel.getOrcamento() != null)
					&& (this.viewModel.getOrcamento().getEnderecoCliente() != null)) {
				this.viewModel.getOrcamento().setEnderecoCliente(null);
			}

			if ((PreferenciaHelper.getPreferenciaEmpresaLogada().isPermitirSelecaoEnderecoAdicional())
					&& (cli.temVariosEnderecos())) {
				List<Endereco> enderecos = ClienteFornecedorHelper.getEnderecosDistincts(cli.getAllEnderecos());
				Endereco endereco = DialogHelper.openEnderecoSelectionDialogList(enderecos);
				// Only a persisted address, one with an id, is kept. Anything else leaves the
				// address empty.
				if ((endereco != null) && (endereco.getId() != null))
					this.viewModel.getOrcamento().setEnderecoCliente(endereco);
				else {
					this.viewModel.getOrcamento().setEnderecoCliente(null);
				}
			}

			List<Equipamento> equipamentosCliente = new EquipamentoService().findByCliente(cli);
			if ((equipamentosCliente != null) && (!(equipamentosCliente.isEmpty()))) {
				// A single equipment is assigned directly. With several, the user chooses, and
				// cancelling keeps the current equipment.
				if (equipamentosCliente.size() == 1)
					this.viewModel.getOrcamento().setEquipamento(equipamentosCliente.get(0));
				else {
					Equipamento equipamento = DialogHelper.openEquipamentoVinculadoSelecionDialog(cli);
					if (equipamento != null) {
						this.viewModel.getOrcamento().setEquipamento(equipamento);
					}
				}
			}
			// Runs last so the copied client data and the linked seller are pushed to the bindings
			// together.
			atualizarCliente();
		}
	}

}
