package br.com.velvonor.ecf.telas.editors;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.AuxiliarVendaViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;

import com.google.common.collect.Lists;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class AuxiliarVendaEditor extends VelvonorEditor {

	private Logger log = Logger.getLogger(AuxiliarVendaEditor.class);

	private AuxiliarVendaViewModel viewModel;
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	private Text txtProdutoEan;
	private Text txtDescricaoProduto;
	private TableViewer tvProdutosVenda;
	private Table tableVenda;
	private Text txtPrecoUnitario;
	private Text txtQuantidade;
	private Text txtSubTotal;
	private Text txtCliente;
	private Label lblLogo;
	private Button btnLimparVendedor;
	private Button btnProdutos;
	private Button btnCliente;
	private Button btnVendedor;
	private Button btnRemoverPagto;
	private Button btnNovaVenda;
	private Button btnSelecionarTabelaPreco;
	private Button btnLimparTabelaPreco;
	private Text txtCnpj;
	private Text txtValorTotal;
	private Text txtTabelaPreco;
	private Button btnEmissaoNFCeSat;
	private Text txtTaxaServico;
	private Button btnLimparTaxaServico;
	private Label lblValorVista;
	private Label lblValorPrazo;
	private Label lblTotalDescontos;
	private Button btnEmissaoCfeSat;
	private Text txtTaxaEntrega;
	private Button btnLimparTaxaEntrega;
	public ComboViewer cvTipoTaxa;
	private Composite compositeLogo;
	private GridData gdCompositeLogo = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
	private Label lblTotalItensValor;

	private void settarDadosCliente() {
		setarDadosCliente(viewModel.getAuxiliarVenda().getClienteFornecedor());
	}
	
	/**
	 * Picking a customer locks the name and CPF/CNPJ fields, and the customer's employee becomes
	 * the seller only if no seller is set and that employee is active.
	 */
	public void setarDadosCliente(ClienteFornecedor clifor) {
		viewModel.getAuxiliarVenda().setClienteFornecedor(clifor);
		viewModel.getAuxiliarVenda().setNomeCliente(clifor.getNome());
		viewModel.getAuxiliarVenda().setCpfCliente(clifor.getCpfCnpj());
		txtCliente.setEditable(false);
		txtCnpj.setEditable(false);
		if (viewModel.getAuxiliarVenda().getVendedor() == null 
				&& clifor.getFuncionario() != null 
				&& clifor.getFuncionario().getAtivo()) {
			viewModel.getAuxiliarVenda().setVendedor(clifor.getFuncionario());
		}
		atualizarDadosTabela();
	}

	protected void buscarAdicionarProduto(String... tipoTaxaSelecionado) throws Exception {
		String eanQuantidade = txtProdutoEan.getText().replace(" ", "");
		String taxaSelecionado = cvTipoTaxa.getCombo().getText();

		int indiceAtual = 0;
		
		List<ProdutoAuxiliarVenda> adicionarProdutoAuxiliarVenda = new ProdutoHelper().adicionarProdutoAuxiliarVenda(eanQuantidade, viewModel);
		
		// The counter starts at 1 for the first returned item and is handed to the service-fee
		// step so each item knows its place in this batch.
		for (ProdutoAuxiliarVenda apa : adicionarProdutoAuxiliarVenda) {
			indiceAtual++;
			// A null entry stops the whole batch: the code is selected for retyping and the items
			// after it are not processed, nor is the table refreshed at the end.
			if (apa == null) {
				txtProdutoEan.selectAll();
				return;
			}
	
			// Sale-level price table takes priority; the per-product table is only consulted when
			// the sale-level option is off. Without a chosen table the price from the helper stays
			// as is.
			if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
				TabelaPreco tabelaPreco = viewModel.getAuxiliarVenda().getTabelaPreco();
				if (tabelaPreco != null) {
					apa.setValor(TabelaPrecoHelper.calcularValorProduto(apa.getProduto(), tabelaPreco));
					// The total is rebuilt from the new unit price, e.g. 2.50 x 4 = 10.00, so it
					// never keeps the value computed with the old price.
					apa.setValorTotal(apa.getValor().multiply(apa.getQuantidade()));
				}
			} else if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
				TabelaPreco tabelaPrecoPadrao = serviceTabelaPreco.getTabelaPrecoPadrao(apa.getProduto());
				// With no default table, the user is asked to pick one only when the product has
				// tables at all; cancelling leaves the price unchanged.
				if (tabelaPrecoPadrao == null && !apa.getProduto().getProdutoTabelasPreco().isEmpty()) {
					tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(apa.getProduto()), false);
				}
				if (tabelaPrecoPadrao != null) {
					apa.setValor(TabelaPrecoHelper.calcularValorProduto(apa.getProduto(), tabelaPrecoPadrao));
					apa.setValorTotal(apa.getValor().multiply(apa.getQuantidade()));
				}
			}
			
			if(apa.getProduto().getCodigoBeneficioFiscal() != null) {
				apa.setCodigoBeneficioFiscal(apa.getProduto().getCodigoBeneficioFiscal());
			}
			
			// sem promoção de liquidação, atualiza os descontos dos itens
			boolean atualizarDesconto = false;
			// Items in a clearance promotion keep their own price and do not trigger recalculation
			// of the other items' discounts.
			atualizarDesconto = ProdutoHelper.getPromocaoLiquidacao(apa);
			if (!atualizarDesconto) {
				ProdutoHelper.atualizarDescontos(apa, viewModel.getAuxiliarVenda().getProdutos());
			}
			
			viewModel.inserirTaxaServicoItem(apa, indiceAtual, tipoTaxaSelecionado);			
			setDadosProduto(apa);
			setInputTabela();
	
			// Full-screen mode shows the product image; otherwise the logo area is collapsed to
			// one pixel high at the configured detail width.
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isTelaCheia()) {
				compositeLogo.setLayoutData(gdCompositeLogo);
				lblLogo.setImage(this.getImagemProduto(apa.getProduto(), 265, 120, 100));
			} else {
				GridData gdCompositeSemLogo = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
				gdCompositeSemLogo.widthHint = PreferenciaHelper.getLargurarDetalhesProdutosPdv();
				gdCompositeSemLogo.heightHint = 1;
				compositeLogo.setLayoutData(gdCompositeSemLogo);
			}
	
			// Order matters: the sale total is updated with the new item before paid amount,
			// service fee total and change are recomputed from it.
			atualizarValorTotal(apa);
			calcularTotalPago(taxaSelecionado);
			recalcularValorTotal(taxaSelecionado);
			calcularTroco();
			limparSetarFoco();
			tableVenda.deselectAll();
			verificarFuncoesBotoes();
			atualizarDadosTabela(taxaSelecionado);
		}
		
		tvProdutosVenda.refresh();
	}

	public void removerFormaPagamentoAtalho() {
		if (viewModel.getAuxiliarVenda().getFormasPagamento().isEmpty()) {
			return;
		}
		FormaPagamentoAuxiliarVenda fp = (FormaPagamentoAuxiliarVenda) DialogHelper.openSelectionRemoverPagamentoDialog(viewModel.getAuxiliarVenda());
		if (fp != null) {
			try {
				// Credit and voucher payments are reloaded from the database and unlinked, so
				// their balances are not left reserved by a payment that no longer exists.
				if (fp.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
					EntityManagerHelper.refresh(fp.getMovimentacaoCreditoSaida().getCreditoCliente());
					EntityManagerHelper.refresh(fp.getMovimentacaoCreditoSaida());
					fp.setMovimentacaoCreditoSaida(null);
				} else if (fp.getForma().equals(FormaPagamentoEnum.VALE)) {
					EntityManagerHelper.refresh(fp.getVale());
					EntityManagerHelper.refresh(fp.getMovimentacaoCreditoSaida());
					fp.setMovimentacaoCreditoSaida(null);
					fp.setVale(null);
				}
				
				// The payment's surcharge is taken off the sale before the payment itself is
				// removed, so the total no longer includes interest from that method.
				viewModel.getAuxiliarVenda().setAcrescimo(viewModel.getAuxiliarVenda().getAcrescimo().subtract(fp.getAcrescimo()));
				viewModel.removerJurosFormaPagamento(fp.getAcrescimo());

				String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();

				viewModel.getAuxiliarVenda().getFormasPagamento().remove(fp);
				// Removing any payment clears the credit-sale flag; it is set again only by adding
				// a suitable payment.
				viewModel.getAuxiliarVenda().setVendaAPrazo(false);

				recalcularValorTotal(tipoTaxaSelecionado);
				calcularTotalPago();
				setInputTabela();
				// Sale fields are unlocked only when no payments remain; while any payment exists
				// the items stay locked.
				if (viewModel.getAuxiliarVenda().getFormasPagamento().isEmpty()) {
					ativarCamposVenda();
				}
				verificarFuncoesBotoes();
				ativarTabela();
				
			} catch (Exception e1) {
				log.error("Erro ao remover forma de pagamento",e1);
				NotifierHelper.notifyErro("Ocorreu um erro","Ocorreu um erro ao remover a forma de pagamento", e1);
			}
		}
		
		alterarCor(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada());
	}

	public void cancelarItemAtalho() {
		// Cancelling is only offered with at least two items, so a sale can never lose its last
		// item this way; the size is checked again after the dialogs because the list may have
		// changed meanwhile.
		if (verificaBtnDescontoCancelarItem() && viewModel.getAuxiliarVenda().getProdutos().size() >= 2){
			ProdutoAuxiliarVenda item = null;
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaCancelarItem()) {
				SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CANCELAR_ITEM);
				// A return of 0 from the password dialog is taken as confirmation; any other
				// result leaves the item unselected.
				if (cid.open() == 0) {
					item = (ProdutoAuxiliarVenda) DialogHelper.openCancelarItensVenda(viewModel.getAuxiliarVenda().getProdutosAtivos());
				}
			} else { item = (ProdutoAuxiliarVenda) DialogHelper.openCancelarItensVenda(viewModel.getAuxiliarVenda().getProdutosAtivos()); }
			
			if (item != null) {
				try {
					if (viewModel.getAuxiliarVenda().getProdutos().size() >= 2) {
						viewModel.getAuxiliarVenda().getProdutos().remove(item);
						setInputTabela();
						recalcularValorTotal();
						calcularTotalPago();
						verificarFuncoesBotoes();
					}
				} catch (Exception e1) {
					log.error("Erro ao cancelar item",e1);
					NotifierHelper.notifyErro("Ocorreu um erro","Ocorreu um erro ao remover a forma de pagamento", e1);
				}
			}
		}
	}

	private void setDadosProduto(ProdutoAuxiliarVenda p) {
		DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
		txtQuantidade.setText(formatter.format(p.getQuantidade() != null? p.getQuantidade() : BigDecimal.ZERO));
		formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
		txtPrecoUnitario.setText("R$ " + formatter.format(p.getValor()));
		// A missing quantity counts as 1 for the subtotal but is shown as 0 in the quantity field.
		// Only a positive discount is subtracted, e.g. 3 x 10.00 - 5.00 = 25.00, rounded to two
		// places for display.
		BigDecimal subTotal = p.getValor().multiply ( p.getQuantidade() != null ? p.getQuantidade() : BigDecimal.ONE );
		subTotal = p.getDesconto().compareTo( BigDecimal.ZERO ) > 0 ? subTotal.subtract( p.getDesconto() ) : subTotal;
		txtSubTotal.setText(DecimalFormat.getCurrencyInstance().format( MoneyHelper.arredondarDuasCasas( subTotal) ));
		txtDescricaoProduto.setText(p.getDescricaoProduto().toUpperCase());
	}
	
	private void calculaQtdItensTotais() {
		
	}
	
	private void limparSetarFoco() {
		txtProdutoEan.setText("");
		txtProdutoEan.forceFocus();
	}

	public void recalcularValorTotal(String... taxaServicoSelecionado) {
		viewModel.recalcularValorVenda(taxaServicoSelecionado);
		lblTotalDescontos.setText("-" + NumberFormat.getCurrencyInstance().format(viewModel.getAuxiliarVenda().getDesconto()));
		txtValorTotal.setText(NumberFormat.getCurrencyInstance().format(viewModel.getAuxiliarVenda().getValor()));	
	}

	private void atualizarValorTotal(ProdutoAuxiliarVenda produto) {
		viewModel.atualizarValorVenda(produto);
		viewModel.recalcularValorTaxaEntrega();
		lblTotalDescontos.setText("-" + NumberFormat.getCurrencyInstance().format(viewModel.getAuxiliarVenda().getDesconto()));
		txtValorTotal.setText(NumberFormat.getCurrencyInstance().format(viewModel.getAuxiliarVenda().getValor()));	
	}
	
	private void atualizarValorTotal() {
		viewModel.recalcularValorTaxaEntrega();
		lblTotalDescontos.setText("-" + NumberFormat.getCurrencyInstance().format(viewModel.getAuxiliarVenda().getDesconto()));
		txtValorTotal.setText(NumberFormat.getCurrencyInstance().format(viewModel.getAuxiliarVenda().getValor()));					
	}

	private void removerProduto(ProdutoAuxiliarVenda pav) {
		if (!MessageHelper.openConfirm("Deseja cancelar o item selecionado?")) {
			return;
		}
		if (pav.isKitProduto()) {
			if (!MessageHelper.openConfirm("Ao remover o item selecionado, todo o kit de produtos será removido. Deseja continuar")) {
				return;
			}
		}
		// Verificar se é um kitProduto
		if (pav.isKitProduto()) {
			// Fazer uma cópia da lista de produto e passar pra dentro
			for (ProdutoAuxiliarVenda produtoAux : Lists.newArrayList(pav.getAuxiliarVenda().getProdutos())) {
				// Only items sharing the selected item's kit are removed; a null kit on an item is
				// checked first so equals is never called with it, and removing the whole kit also
				// takes the selected item itself.
				if(produtoAux.getKitProduto() != null && pav.getKitProduto().equals(produtoAux.getKitProduto())) {
					this.removerItemAuxiliarVenda(produtoAux);
				}
			}
		} else {
			this.removerItemAuxiliarVenda(pav);
		}
		// When the last item goes, product detail fields are cleared and the cash and term totals
		// reset to zero.
		if (viewModel.getAuxiliarVenda().getProdutos().size() < 1) {
			txtDescricaoProduto.setText("");
			txtPrecoUnitario.setText("");
			txtQuantidade.setText("");
			txtSubTotal.setText("");
			this.lblTotalItensValor.setText("");
			this.lblValorPrazo.setText("R$ 0,00");
			this.lblValorVista.setText("R$ 0,00");
		}
		
		// Atualiza as informações da tabela
		atualizarDadosTabela();
		
	}
	
	private void removerItemAuxiliarVenda(ProdutoAuxiliarVenda pav) {
		String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();

		// Positions are shifted before the item leaves the list: every item after the removed
		// position moves down by one, so with positions 1,2,3 and item 2 removed, item 3 becomes 2
		// and numbering stays without gaps.
		recalcularPosicaoItens(pav.getPosicaoItem());

		viewModel.removerProduto(pav);
		// Discounts are recomputed against the remaining items, since a removed item can change
		// the discount the others qualify for.
		ProdutoHelper.atualizarDescontos(pav, viewModel.getAuxiliarVenda().getProdutos());

		setInputTabela();

		recalcularValorTotal(tipoTaxaSelecionado);
		calcularTotalPago();
		verificarFuncoesBotoes();
	}

	/**
	 * Decrements every item whose position is greater than the given one; items at or below it
	 * keep their position. A null position fails on unboxing.
	 */
	public void recalcularPosicaoItens(Integer posicao) {
		for (ProdutoAuxiliarVenda infc : viewModel.getAuxiliarVenda().getProdutos()) {
			if (infc.getPosicaoItem() > posicao) {
				infc.setPosicaoItem(infc.getPosicaoItem() - 1);
			}
		}
	}
	
	private void ativarDesativarAtalhos(boolean ativar) {
		btnCliente.setEnabled(ativar);
		if (btnNovaVenda != null) {
			btnNovaVenda.setEnabled(ativar);
		}
		
		verificarFuncoesBotoes();
		btnRemoverPagto.setEnabled(ativar);
		txtCliente.setEditable(ativar);
		txtCnpj.setEditable(ativar);
		btnSalvar.setEnabled(ativar);
		this.setEnableBtnEmissaoNFceSat(ativar);
		
		// Selling to the logged-in company itself, detected by matching CNPJ, keeps product,
		// seller, fee and price table controls disabled even when shortcuts are enabled.
		boolean vendendoPropriaEmpresa = false;
		if (viewModel.getAuxiliarVenda().getClienteFornecedor() != null) {
			vendendoPropriaEmpresa = EmpresaHelper.getEmpresaLogada().getCnpj().equals(viewModel.getAuxiliarVenda().getClienteFornecedor().getCpfCnpj());
		} 
		
		btnProdutos.setEnabled(ativar && !vendendoPropriaEmpresa);
		btnVendedor.setEnabled(ativar && !vendendoPropriaEmpresa);
		btnLimparVendedor.setEnabled(ativar && !vendendoPropriaEmpresa);
		btnLimparTaxaServico.setEnabled(ativar && !vendendoPropriaEmpresa);
		txtTaxaServico.setEnabled(ativar && !vendendoPropriaEmpresa);
		cvTipoTaxa.getCombo().setEnabled(ativar && !vendendoPropriaEmpresa);
		txtTaxaEntrega.setEnabled(ativar && !vendendoPropriaEmpresa);

		// Price table controls are touched only when that preference is on, since otherwise they
		// are not meant to be used.
		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			txtTabelaPreco.setEnabled(ativar && !vendendoPropriaEmpresa); 
			btnSelecionarTabelaPreco.setEnabled(ativar && !vendendoPropriaEmpresa); 
			btnLimparTabelaPreco.setEnabled(ativar && !vendendoPropriaEmpresa); 
		} 
	}

	/**
	 * A null button re-enables all finishing buttons; otherwise the chosen one stays as is and the
	 * other two are disabled, so only one way of closing the sale can run at a time. The optional
	 * emission buttons may be absent and are checked for null.
	 */
	private void bloquearDesbloquearBotoesFinalizacao(Button butaoSelecionado) {
		if(butaoSelecionado == null) {
			if(btnEmissaoNFCeSat != null) {
				btnEmissaoNFCeSat.setEnabled(true);
			}
			if(btnEmissaoCfeSat != null) {
				btnEmissaoCfeSat.setEnabled(true);		
			}
			btnSalvar.setEnabled(true);
		} else if( btnEmissaoCfeSat != null && butaoSelecionado.equals(btnEmissaoCfeSat) ) {
			if(btnEmissaoNFCeSat != null) {
				btnEmissaoNFCeSat.setEnabled(false);
			}
			btnSalvar.setEnabled(false);
		} else if( btnEmissaoNFCeSat != null && butaoSelecionado.equals(btnEmissaoNFCeSat) ) {
			if(btnEmissaoCfeSat != null) {
				btnEmissaoCfeSat.setEnabled(false);		
			}
			btnSalvar.setEnabled(false);
		} else if(butaoSelecionado.equals(btnSalvar)) {
			if(btnEmissaoCfeSat != null) {
				btnEmissaoCfeSat.setEnabled(false);		
			}
			if(btnEmissaoNFCeSat != null) {
				btnEmissaoNFCeSat.setEnabled(false);
			}
		}
	}

	private void desativarCamposVenda() {
		verificaBtnDescontoCancelarItem();
		
		btnProdutos.setEnabled(false);
		
		txtProdutoEan.setEditable(false);
		tvProdutosVenda.getTable().setEnabled(false);
		btnLimparTaxaServico.setEnabled(false);
		txtTaxaServico.setEnabled(false);
		txtTaxaEntrega.setEnabled(false);
		cvTipoTaxa.getCombo().setEnabled(false);
		btnLimparTaxaEntrega.setEnabled(false);

		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			btnSelecionarTabelaPreco.setEnabled(false); 
			btnLimparTabelaPreco.setEnabled(false); 
			txtTabelaPreco.setEnabled(false); 
		} 
	}
}
