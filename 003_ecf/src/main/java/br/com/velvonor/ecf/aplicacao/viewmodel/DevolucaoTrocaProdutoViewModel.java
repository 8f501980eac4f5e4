/*
 * Runs the product return/exchange screen of a point-of-sale system on the inherited
 * devolucaoTroca record. The calcular methods fill its totals from the returned items, the
 * exchanged items and the payments. salvarRegistro reads those totals without recomputing them,
 * validates, asks for confirmation and saves, then prints the receipt, settles payments and the
 * change owed, and moves stock. excluirDesativarRegistro reloads the saved record and undoes each
 * of those effects: it restores client credit, cancels vouchers and accounts, reverses cash and
 * stock, and saves the record as cancelled.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.MovimentacaoCreditoEntradaCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowDevolucaoTrocaProdutosCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.services.DevolucaoTrocaProdutoService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCreditoEntradaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCreditoSaidaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentoEstoqueService;
import br.com.velvonor.ecf.aplicacao.services.OrigemService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.StatusCreditoValeClienteEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.FormaPagamentoDevolucaoProduto;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.ItemDevolucaoTroca;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.TipoTrocoEnum;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.MovimentacaoPagamentoOutroEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Works on a devolucaoTroca field and calls salvar, find and validar, none of which are declared
 * here, so these come through the parent or IViewModel.
 */
public class DevolucaoTrocaProdutoViewModel extends DevolucaoTrocaProdutoService implements IViewModel{
	
	private Logger log = Logger.getLogger(DevolucaoTrocaProdutoViewModel.class);
	/**
	 * Only reached through its getter and setter; the getter rounds to two places on each read,
	 * while the stored value stays as set.
	 */
	private BigDecimal saldoTroco = BigDecimal.ZERO;
	private BigDecimal saldoTrocoPrazo = BigDecimal.ZERO;
	/**
	 * Set by gerarValeCompras to a one-element list holding the new voucher and read by
	 * gerarRelatorio; it stays null until gerarValeCompras runs.
	 */
	private List<MovimentacaoCreditoEntrada> valeSelecionado;

	/**
	 * Any answer other than an early return leads to CANCEL_STATUS. A ValidationException is shown
	 * as a validation dialog, and any other exception is logged and shown with its stack trace.
	 * OK_STATUS comes only after the save and all follow-up steps have finished.
	 */
	@Override
	public IStatus salvarRegistro() {

		try {
			// validacoesGerais returns true when a required vendor was not chosen or a cash register
			// is needed and the user did not open one. Its other failures arrive as a
			// ValidationException, caught below.
			if(validacoesGerais()){
				return Status.CANCEL_STATUS;
			}
			// Checked after validacoesGerais, so the register prompt and vendor dialog may already
			// have appeared before this warning.
			if(devolucaoTroca.getDataVenda().after(new Date())){
				MessageHelper.openWarning("\nA data da venda não pode ser posterior à data atual!");
				return Status.CANCEL_STATUS;
			}
			// At least one bank slip payment requires the recipient to pass the emission check;
			// the empty string is passed as the second argument as it stands.
			if(FormaPagamentoViewModel.getNumeroPagamentos(FormaPagamentoEnum.BOLETO_BANCARIO, devolucaoTroca.getFormasPagamento())>0){
				if(!ClienteFornecedorHelper.validarCliForEmissao(devolucaoTroca.getDestinatario(), "")){
					return Status.CANCEL_STATUS;
				}
			}
			@SuppressWarnings("unused")
			BigDecimal troco = devolucaoTroca.getValorTroco();
			// Cancel and closing the dialog are treated the same as No.
			int retorno = MessageHelper.openQuestionYesNoCancel("Deseja efetuar a devolução/troca dos produtos?");
			if(retorno != IDialogConstants.YES_ID){
				return Status.CANCEL_STATUS;
			}
			
			// This check runs only after the user has confirmed, so the warning can follow a Yes.
			if(devolucaoTroca.getTipoTroco().equals(TipoTrocoEnum.CREDITO_CLIENTE)){
				if(devolucaoTroca.getCliente() == null){
					MessageHelper.openWarning("\nPara gerar crédito de cliente, é necessário informar o cliente da devolução/troca");
					return Status.CANCEL_STATUS;
				}
			}
			
			// Attached before salvar so the saved record carries the logged-in user's open
			// register.
			devolucaoTroca.setCaixaAberto(CaixaHelper.getCaixaUsuarioLogado());
			
			// The follow-up steps below build their texts from devolucaoTroca.getId(), which they
			// read after this save.
			salvar();
			
			log.info("Devolução/troca de produtos foi salva com sucesso!");
			// Order after the save is receipt first, then payments and change, then stock.
			imprimirComprovante();
			gerarContaPagamento();
			movimentarEstoque();
			return Status.OK_STATUS;
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
		} catch (Exception ex) {
			log.error("Ocorreu um erro ao salvar a devolução/troca de produto", ex);
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a devolução de produtos", ex.toString(), ExceptionHelper.getStackTrace(ex));
		}
		return Status.CANCEL_STATUS;
	}
	
	/**
	 * Requires an open register, which the user may open through the prompt. Then
	 * validarDevolucaoTroca must raise no objection and the client credit created by the return
	 * must be cancelled, or the user must accept leaving it. For each payment made with client
	 * credit, its outgoing movement is cancelled and its value added back to the balance, for
	 * example 50.00 plus a 30.00 payment gives 80.00. Voucher payments are cancelled through
	 * MovimentacaoCreditoEntradaViewModel.
	 */
	@Override
	public IStatus excluirDesativarRegistro() {
		if(CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois cancelar a devolução de venda.")){
			// validarDevolucaoTroca replaces devolucaoTroca with the copy loaded by id, so
			// everything below works on the stored record and not on unsaved screen edits.
			if(!validarDevolucaoTroca() == true){
				if(cancelarCreditoCliente().isOK()){
					devolucaoTroca.setCancelada(true);
					for (FormaPagamentoDevolucaoProduto formaPgto : devolucaoTroca.getFormasPagamento()){
						if(formaPgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)){
							formaPgto.getMovimentacaoCreditoSaida().setStatus(StatusCreditoValeClienteEnum.CANCELADO);
							CreditoCliente creditoCliente = formaPgto.getMovimentacaoCreditoSaida().getCreditoCliente();
							creditoCliente.setValorCredito(MoneyHelper.somar(creditoCliente.getValorCredito(), formaPgto.getMovimentacaoCreditoSaida().getValor()));
							MovimentacaoCreditoSaidaService serviceMovCrediSaida = new MovimentacaoCreditoSaidaService();
							serviceMovCrediSaida.setMovimentacaoCreditoSaida(formaPgto.getMovimentacaoCreditoSaida());
							serviceMovCrediSaida.saveOrUpdate();
						} else if(formaPgto.getForma().equals(FormaPagamentoEnum.VALE)){
							new MovimentacaoCreditoEntradaViewModel().cancelarValeVenda(formaPgto.getVale());
						}
					}
					estornarMovimentacoes();
					movimentarEstoqueCancelamento();
					cancelarValeCompras();
					salvar();
					log.info("Cancelada a devolução com sucesso");
					return Status.OK_STATUS;
				}
			}
		}
		return Status.CANCEL_STATUS;
	}
	
	/**
	 * When the exchanged goods cost more than the returned ones, the customer pays the difference.
	 * Payments must then exist and satisfy totalPago + totalDevolucao >= totalTroca; for example
	 * returning 80.00 and taking 100.00 fails with 15.00 paid (95.00) and passes with 20.00. When
	 * troca does not exceed devolucao, including equal totals, any payment is rejected.
	 */
	private void validarValores() throws ValidationException {
		if (devolucaoTroca.getTotalTroca().compareTo(devolucaoTroca.getTotalDevolucao()) > 0) {
			if (devolucaoTroca.getFormasPagamento() == null || devolucaoTroca.getFormasPagamento().isEmpty()){
				throw new ValidationException("Deverá ser informado o pagamento relativo ao produtos levados na troca.", null);
			} else if (devolucaoTroca.getTotalPago().add(devolucaoTroca.getTotalDevolucao()).compareTo(devolucaoTroca.getTotalTroca()) < 0){
				throw new ValidationException("Pagamento é menor que o valor do saldo. Informe outro pagamento!", null);
			} else if (PreferenciaHelper.getPreferenciaEmpresaLogada().getNaturezaPadraoDevolucao() == null) {
				throw new ValidationException("Não foi informada a natureza padrão nas preferências", null);
			} else if (PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoDevolucao() == null) {
				throw new ValidationException("Não foi informada o grupo padrão nas preferências", null);
			} else if (PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoDevolucao() == null) {
				throw new ValidationException("Não foi informada a conta padrão nas preferências", null);
			}
		} else {
			if (devolucaoTroca.getFormasPagamento() != null && !devolucaoTroca.getFormasPagamento().isEmpty()) {
				throw new ValidationException("Para Vale Compras ou Troco, não é permitida formas de pagamento!", null);
			}
		}
	}
	

	
	/**
	 * Throws on invalid data. Returns true when a required vendor was not chosen, or when payments
	 * or a voucher balance require an open register and the user did not open one. The vendor
	 * dialog may fill devolucaoTroca's vendedor
	 * as a side effect.
	 */
	private boolean validacoesGerais() throws ValidationException {
		// The parent's validar runs first, then the value rules; either can throw before any
		// dialog opens.
		validar(devolucaoTroca);
		validarValores();
		// The vendor prompt appears only when the preference asks for it and no vendor is set; a
		// chosen employee is written into the record before any later check can throw.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isAlertarVendedor()
				&& devolucaoTroca.getVendedor() == null) {
			Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
			if (funcionario == null) {
				NotifierHelper.notifyWarn("Atenção!", "Insira um vendedor!");
				return true;
			}
			devolucaoTroca.setVendedor(funcionario);
		}
		// These three checks are exclusive and run in order, so only the first failing one is
		// reported.
		if (devolucaoTroca.getItensDevolucao().isEmpty()) {
			throw new ValidationException("Deve ser informado os produtos para devolução", null);
		} else if (devolucaoTroca.getTotalDevolucao() != null && devolucaoTroca.getTotalDevolucao().equals(BigDecimal.ZERO)) {
			throw new ValidationException("O valor de devolução não pode ser ZERO.", null);
		} else if (devolucaoTroca.getDataDevolucao().after(new Date())) {
			throw new ValidationException("Data da devolução não pode ser maior que a data atual", null);
		}
		// Payments or a positive voucher balance move money, so an open register is needed;
		// abrirCaixa returning true means the register is open and validation passes.
		if ((devolucaoTroca.getFormasPagamento() != null && !devolucaoTroca.getFormasPagamento().isEmpty()) 
				|| devolucaoTroca.getTotalVale().compareTo(BigDecimal.ZERO) > 0) {
			if(CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois emitir a devolução de venda.")){
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true to block the cancellation and false to allow it, after reloading devolucaoTroca
	 * by id. It blocks when the record is already cancelled, or when the register lacks cash to
	 * take back the change and the record has payments. It also blocks when a linked voucher is no
	 * longer VALIDO, or when it is valid and the user answers No to cancelling it.
	 */
	private boolean validarDevolucaoTroca(){
		devolucaoTroca = find(devolucaoTroca.getId());
		if(devolucaoTroca.isCancelada()){
			NotifierHelper.notifyErro("Ocorreu um erro", "Essa devolução/troca já foi cancelada.");
			return true;
		}
		if(new MovimentacaoCaixaService().isNaoPossuiValorCaixaCancelamento(devolucaoTroca) && !devolucaoTroca.getFormasPagamento().isEmpty()){
			NotifierHelper.notifyErro("Ocorreu um erro", "O caixa não possui dinheiro suficiente para estornar o troco.");
			return true;
		}
		MovimentacaoCreditoEntrada vale = new MovimentacaoCreditoEntradaService().findValeByDevolucao(devolucaoTroca);
		if(vale!=null){
			if(vale.getStatus().equals(StatusCreditoValeClienteEnum.VALIDO)){
				if(MessageHelper.openQuestionWarnYesNo("Existe um vale vinculado a essa devolução/troca que será cancelado, deseja prosseguir?") == IDialogConstants.NO_ID){
					return true;
				}
			} else {
				MessageHelper.openError("A devolução/troca não pode ser cancelada pois o vale já foi utilizado em outra venda ou foi cancelado!");
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Does nothing when no printer type is configured for returns. With automatic printing it
	 * prints directly. Otherwise it asks for A4 or receipt, and any other answer shows nothing.
	 */
	public void imprimirComprovante(){
		log.info("Gerando o comprovante de devolução/troca de produtos");
		if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraDevolucaoTroca() != null){
			if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirAutomaticamenteDevolucaoTroca()){
				imprimirComprovante(devolucaoTroca);
			} else {
				int ret = MessageHelper.openQuestionCustom("Escolha o formato que deseja visualizar o comprovante?", "Folha A4", ResourceManager.getPluginImage("relatorio/report16.png"), "Cupom", ResourceManager.getPluginImage("impressora/impressora16.png"), "Cancelar", null);
				if (ret == 1000) {//Folha A4
					visualizarComprovante(devolucaoTroca, TipoImpressoraEnum.IMPRESSAO_A4);
				} else if (ret == 1001){//Cupom
					// A receipt requested while the configured type is A4 falls back to the 80mm
					// format; otherwise the configured type is used.
					if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraDevolucaoTroca().equals(TipoImpressoraEnum.IMPRESSAO_A4)){
						visualizarComprovante(devolucaoTroca, TipoImpressoraEnum.IMPRESSAO_80MM);
					}else {
						visualizarComprovante(devolucaoTroca, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraDevolucaoTroca());
					}
				}
			}
		}
	}
	
	
	/**
	 * Sums value × quantity − discount over the returned items and rounds only the final sum; for
	 * example 2 × 10.00 − 1.00 plus 1 × 5.50 − 0.00 gives 24.50.
	 */
	public void calcularTotalDevolucao() {
		BigDecimal valorVistaDevolucao = BigDecimal.ZERO;
		for (ItemDevolucaoTroca item : getDevolucaoTroca().getItensDevolucao()) {
			valorVistaDevolucao = valorVistaDevolucao.add(
				(item.getValorItem().multiply(item.getQuantidade())).subtract(item.getDesconto()));
		}
		devolucaoTroca.setTotalDevolucao(MoneyHelper.arredondarDuasCasas(valorVistaDevolucao));
	}
	
	/**
	 * The price basis follows the sale. A sale on credit uses term prices, and any other sale uses
	 * cash prices. The troca total is also the document total that the payment and its discount read.
	 */
	public void calcularTotalTroca(){  
		// The chosen total also becomes the document total in the next step, whichever branch ran.
		if(getDevolucaoTroca().isVendaAPrazo()){
			getDevolucaoTroca().setTotalTroca(calcularValorPrazo());
		} else {
			getDevolucaoTroca().setTotalTroca(calcularValorAVista());
		}
		getDevolucaoTroca().setValorTotalDocumento(getDevolucaoTroca().getTotalTroca());
	}
	
	/**
	 * For each exchanged item the unit price comes from the item's term price, else the product's
	 * term price, else the item's cash price. For example no item term price, a product term price
	 * of 12.00, quantity 3 and discount 2.00 gives 34.00. Rounding happens once, on the sum.
	 */
	public BigDecimal calcularValorPrazo(){
		BigDecimal valorPrazo = BigDecimal.ZERO;
		for (ItemDevolucaoTroca item : getDevolucaoTroca().getItensTroca()) {
			BigDecimal valorUnitario = (item.getValorItemPrazo()!=null ? item.getValorItemPrazo() : (item.getProduto().getValorAPrazo()!=null?item.getProduto().getValorAPrazo():item.getValorItem()));
			valorPrazo = valorPrazo.add(MoneyHelper.multiplicar(valorUnitario, item.getQuantidade()).subtract(item.getDesconto()));
		}
		return MoneyHelper.arredondarDuasCasas(valorPrazo);
	}
	
	/**
	 * Uses the item's price, falling back to the product's commercial unit price when the item has
	 * none; rounding is applied to the sum, not to each line.
	 */
	public BigDecimal calcularValorAVista(){
		BigDecimal valorAVista = BigDecimal.ZERO;
		for (ItemDevolucaoTroca item : getDevolucaoTroca().getItensTroca()) {
			BigDecimal valorUnitario = (item.getValorItem()!=null ? item.getValorItem() : item.getProduto().getValorUnitarioComercial());
			valorAVista = valorAVista.add(MoneyHelper.multiplicar(valorUnitario, item.getQuantidade()).subtract(item.getDesconto()));
		}
		return MoneyHelper.arredondarDuasCasas(valorAVista);
	}
	
	/**
	 * validarValores reads totalPago, so it reflects the payment list only as of the last call
	 * here.
	 */
	public void calcularValorTotalPago(){
		BigDecimal valorPago = BigDecimal.ZERO;
		for (FormaPagamentoDevolucaoProduto pgto : devolucaoTroca.getFormasPagamento()) {
			valorPago = valorPago.add(pgto.getValorPago());
		}
		devolucaoTroca.setTotalPago(MoneyHelper.arredondarDuasCasas(valorPago));
	}
	
	/**
	 * Returns a new item linked to the given devolution but added to none of its lists; the caller
	 * does that. valorUn is the starting price. When the price-table preference is on and the
	 * devolution has a table, that table reprices the item. Otherwise, with per-product tables,
	 * the product's default table is used, or one chosen in a dialog when the product has tables.
	 * With no table found or chosen, valorUn stays.
	 */
	public ItemDevolucaoTroca adicionarItemDevolucaoTroca(Produto prod, BigDecimal quant, BigDecimal valorUn, DevolucaoTrocaProduto devolucao) {
		ItemDevolucaoTroca itemDevolucao = new ItemDevolucaoTroca();
		itemDevolucao.setProduto(prod);
		itemDevolucao.setQuantidade(quant);
		itemDevolucao.setValorItem(valorUn);
		itemDevolucao.setDescricaoProduto(prod.getDescricao());
		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()){
			TabelaPreco tabelaPreco = devolucao.getTabelaPreco();
			if(tabelaPreco != null){
				itemDevolucao.setValorItem(TabelaPrecoHelper.calcularValorProduto(itemDevolucao.getProduto(), tabelaPreco));
			}
		} else if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()){
			TabelaPreco tabelaPrecoPadrao = new TabelaPrecoService().getTabelaPrecoPadrao(itemDevolucao.getProduto());
			if(tabelaPrecoPadrao == null && !itemDevolucao.getProduto().getProdutoTabelasPreco().isEmpty()){
				tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(new TabelaPrecoService().findAll(itemDevolucao.getProduto()), false);
			}
			if(tabelaPrecoPadrao != null){
				itemDevolucao.setValorItem(TabelaPrecoHelper.calcularValorProduto(itemDevolucao.getProduto(), tabelaPrecoPadrao));
			}
		}
		itemDevolucao.setDevolucaoTrocaProduto(devolucao);
		return itemDevolucao;
	}
	
	/**
	 * Previews in the given format without printing automatically; an ExecutionException is only
	 * logged, so the caller continues.
	 */
	public void visualizarComprovante(DevolucaoTrocaProduto av, TipoImpressoraEnum tipoImpressora){
		log.info("Gerando relatório de comprovante de devolução/troca para visualização");
		try {
			 ShowDevolucaoTrocaProdutosCommand command = new ShowDevolucaoTrocaProdutosCommand(av);
			 command.setTipoImpressoraDevolucao(tipoImpressora);
			 command.setImprimirAutomaticamente(false);
			 command.execute(null);
		} catch (ExecutionException e) {
			log.error("ERRO",e);
		}
	}
	
	/**
	 * Prints straight away with the configured printer type, deriving the A4 flag from that same
	 * type; failures are logged and not passed on.
	 */
	public void imprimirComprovante(DevolucaoTrocaProduto devolucao){
		log.info("Gerando relatório de comprovante de devolução/troca e enviado para impressão");
		try{
			ShowDevolucaoTrocaProdutosCommand command = new ShowDevolucaoTrocaProdutosCommand(devolucao);
			 command.setTipoImpressoraDevolucao(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraDevolucaoTroca());
			 command.setImprimirA4(TipoImpressoraEnum.isFolhaA4(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraDevolucaoTroca()));
			 command.setImprimirAutomaticamente(true);
			 command.execute(null);
		} catch (ExecutionException e) {
			log.error("ERRO",e);
		}
	}
	
	
	/**
	 * With payments present, it first prints promissory notes for credit-sale accounts, then
	 * handles each payment by type. The cash-back step at the end runs whether or not there were
	 * payments.
	 */
	private void gerarContaPagamento() throws Exception {
		log.info("Verificando se existem pagamentos para a devolução/troca de produtos");
		if ((devolucaoTroca.getFormasPagamento() != null && !devolucaoTroca.getFormasPagamento().isEmpty())) {
			log.info("Pagamentos encontrados para a devolução/troca de produtos");
			if(devolucaoTroca.getContas()!=null && !devolucaoTroca.getContas().isEmpty()){
				gerarPromissoria();
			}
			for (FormaPagamentoDevolucaoProduto pgto : devolucaoTroca.getFormasPagamento()) {
				// Apenas OUTROS (quando movimenta) e BOLETO_BANCARIO seguem para a geração de boletos
				switch (pgto.getForma()) {
					// OUTROS settles its accounts and then falls through to the bank slip step
					// below, unless it is marked not to move money, in which case continue skips
					// both.
					case OUTROS:
						if(pgto.getMovimentacaoOutro().equals(MovimentacaoPagamentoOutroEnum.NAO_MOVIMENTAR))
							continue;
						baixarContaPagarReceber(pgto);
					break;
					// Card payments settle their accounts only when the devolution has no
					// generated accounts; continue always skips the bank slip step.
					case CARTAODEBITO:
						if(devolucaoTroca.getContas()==null || devolucaoTroca.getContas().isEmpty()){
							baixarContaPagarReceber(pgto);
						}
					continue;
					case CARTAOCREDITO:
						if(devolucaoTroca.getContas()==null || devolucaoTroca.getContas().isEmpty()){
							baixarContaPagarReceber(pgto);
						}
					continue;
					case CREDIARIO:
					continue;
					case CREDITOCLIENTE:
					continue;
					case VALE:
					continue;
					// break, unlike continue, lets the payment reach the bank slip step after the
					// switch.
					case BOLETO_BANCARIO:
					break;
					default:
						baixarContaPagarReceber(pgto);
					continue;
				}
				// Runs for each payment that reaches it, each time passing the whole accounts
				// list, and only when slip emission is enabled and accounts exist.
				if(!PreferenciaHelper.getParametroBoletoEmpresaLogada().isNaoEmitirBoletos()&&(devolucaoTroca.getContas()!=null && !devolucaoTroca.getContas().isEmpty())){
					new BoletoGeradoViewModel().gerarBoletosByContas(devolucaoTroca.getContas());
				}
			}
			// Vouchers that produced a change voucher get that change voucher printed.
			for (FormaPagamentoDevolucaoProduto forma : devolucaoTroca.getFormasPagamento()) {
				if(forma.getForma().equals(FormaPagamentoEnum.VALE) && forma.getVale() != null && forma.getVale().getValeTroco() != null){
					new MovimentacaoCreditoEntradaViewModel().imprimirValeCliente(forma.getVale().getValeTroco(), true);
				}
			}
		}
		// totalVale is the amount owed back to the customer; the change type decides whether it
		// becomes a voucher, client credit or a cash payout.
		if(devolucaoTroca.getTotalVale().compareTo(BigDecimal.ZERO) > 0){
			if(devolucaoTroca.getTipoTroco().equals(TipoTrocoEnum.VALE_COMPRA)){
				gerarValeCompras();
			} else if(devolucaoTroca.getTipoTroco().equals(TipoTrocoEnum.CREDITO_CLIENTE)){
				gerarCreditoCliente();
			} else {
				gerarContaTroco();
			}
		}
	}
	
	/**
	 * Follows the same path as the end of gerarContaPagamento, but moves cash for the payments
	 * instead of settling accounts.
	 */
	private void criarMovimentacaoCaixa() {
		log.info("Verificando se existem pagamentos para a devolução/troca de produtos");
		if ((devolucaoTroca.getFormasPagamento() != null && !devolucaoTroca.getFormasPagamento().isEmpty())) {
			movimentarCaixa();
			for (FormaPagamentoDevolucaoProduto forma : devolucaoTroca.getFormasPagamento()) {
				if(forma.getForma().equals(FormaPagamentoEnum.VALE) && forma.getVale() != null && forma.getVale().getValeTroco() != null){
					new MovimentacaoCreditoEntradaViewModel().imprimirValeCliente(forma.getVale().getValeTroco(), true);
				}
			}
		}
		if(devolucaoTroca.getTotalVale().compareTo(BigDecimal.ZERO) > 0){
			if(devolucaoTroca.getTipoTroco().equals(TipoTrocoEnum.VALE_COMPRA)){
				log.info("Lançando o troco em vale-compras referente à devolução/troca de produtos n. "+devolucaoTroca.getId());
				gerarValeCompras();
			} else if(devolucaoTroca.getTipoTroco().equals(TipoTrocoEnum.CREDITO_CLIENTE)){
				log.info("Lançando o troco em crédito de cliente referente à devolução/troca de produtos n. "+devolucaoTroca.getId());
				gerarCreditoCliente();
			} else {
				gerarContaTroco();
			}
		}
	}
	
	/**
	 * Each item is moved on the devolution date, with code "D" for a returned item and "S" for an
	 * exchanged one, labelled to match.
	 */
	public void movimentarEstoque(){
		log.info("Movimentando estoque de produtos referentes à devolução/troca.");
		MovimentoEstoqueService movEstoqueService = new MovimentoEstoqueService();
		for(ItemDevolucaoTroca item : devolucaoTroca.getProdutosDevolucao()){
			movEstoqueService.gerarMovimentacaoEstoqueAtualizaProduto(devolucaoTroca.getCliente(), item.getProduto(), item.getQuantidade(), devolucaoTroca.getDataDevolucao(), (item.isDevolucao()?"Devolução":"Troca")+" de produto vendido anteriormente", (item.isDevolucao()?"D":"S"));
		}
	}
	
	public void movimentarCaixa(){
		log.info("Movimentando caixa referente à devolução/troca.");
		MovimentacaoCaixaService movimentacaoService = new MovimentacaoCaixaService();
		for(FormaPagamentoDevolucaoProduto pgto : devolucaoTroca.getFormasPagamento()){
			// Client credit and vouchers are not cash, so they create no register movement.
			if(!pgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE) && !pgto.getForma().equals(FormaPagamentoEnum.VALE)){
				movimentacaoService.gerarMovimentacaoDevolucaoTroca(pgto.getValorPago(), pgto.getMotivoMovimentacao(), devolucaoTroca, pgto.getForma());
			}
		}
	}
	
	/**
	 * Needs a client, which salvarRegistro checks for this change type. It creates the client's
	 * credit account when there is none, or loads the existing one by id, and then records an
	 * incoming movement worth totalVale.
	 */
	public void gerarCreditoCliente(){
		log.info("Gerando crédito de cliente referente à devolução/troca.");
		MovimentacaoCreditoEntradaViewModel viewModelMovCredito = new MovimentacaoCreditoEntradaViewModel();
		CreditoClienteViewModel viewModelCreditoCliente = new CreditoClienteViewModel();
		MovimentacaoCreditoEntrada creditoCliente = viewModelMovCredito.createMovimentacaoCredito();
		if(devolucaoTroca.getCliente().getCreditoCliente()==null){
			creditoCliente.setCreditoCliente((viewModelCreditoCliente.createCreditoCliente(devolucaoTroca.getCliente())));
		} else {
			creditoCliente.setCreditoCliente(viewModelCreditoCliente.findId(devolucaoTroca.getCliente().getCreditoCliente().getId()));
		}
		creditoCliente.setValor(devolucaoTroca.getTotalVale());
		creditoCliente.setDevolucaoTrocaProduto(devolucaoTroca);
		creditoCliente.setObservacao("Crédito de cliente gerado referente a Devolução/Troca de produtos Nº "+devolucaoTroca.getId());
		viewModelMovCredito.setMovimentacaoCreditoEntrada(creditoCliente);
		viewModelMovCredito.novaMovimentacaoEntradaCreditoClienteDevolucao(viewModelMovCredito.getMovimentacaoCreditoEntrada(), devolucaoTroca.getCliente());
		viewModelMovCredito.saveOrUpdate();
	}
	
	/**
	 * Unlike client credit, a voucher works without a client; with one, the credit account is
	 * created or loaded as in gerarCreditoCliente. The voucher gets a hash from
	 * createHashValePresente, is kept in valeSelecionado, is saved and is then printed.
	 */
	public void gerarValeCompras(){
		log.info("Gerando vale-compras referente à devolução/troca.");
		MovimentacaoCreditoEntradaViewModel viewModelMovCredito = new MovimentacaoCreditoEntradaViewModel();
		CreditoClienteViewModel viewModelCreditoCliente = new CreditoClienteViewModel();
		MovimentacaoCreditoEntrada valeCompras = viewModelMovCredito.createMovimentacaoVale(false, devolucaoTroca);
		valeCompras.setValor(devolucaoTroca.getTotalVale());
		valeCompras.setObservacao("Vale compras gerado referente a Devolução/Troca de produtos Nº "+devolucaoTroca.getId());
		valeCompras.setHashVale(viewModelMovCredito.createHashValePresente(valeCompras));
		valeCompras.setDevolucaoTrocaProduto(devolucaoTroca);
		if(devolucaoTroca.getCliente() != null) {
			if(devolucaoTroca.getCliente().getCreditoCliente()==null){
				log.info("Gerando crédito de cliente referente à devolução/troca.");
				valeCompras.setCreditoCliente((viewModelCreditoCliente.createCreditoCliente(devolucaoTroca.getCliente())));
			} else {
				valeCompras.setCreditoCliente(viewModelCreditoCliente.findId(devolucaoTroca.getCliente().getCreditoCliente().getId()));
			}
		}
		viewModelMovCredito.setMovimentacaoCreditoEntrada(valeCompras);
		viewModelMovCredito.novaMovimentacaoEntradaCreditoClienteDevolucao(viewModelMovCredito.getMovimentacaoCreditoEntrada(), devolucaoTroca.getCliente());
		viewModelMovCredito.atualizarClienteDoCredito(devolucaoTroca.getCliente());
		valeSelecionado = Lists.newArrayList(viewModelMovCredito.getMovimentacaoCreditoEntrada());
		viewModelMovCredito.saveOrUpdate();
		gerarRelatorio();
	}
	
	/**
	 * Must follow the assignment of valeSelecionado. The printing preference picks between direct
	 * printing and preview, and errors are logged and notified instead of thrown.
	 */
	private void gerarRelatorio() {
		MovimentacaoCreditoEntradaCommand vale = new MovimentacaoCreditoEntradaCommand(valeSelecionado, false);
		try {
			vale.setImprimirA4(TipoImpressoraEnum.isFolhaA4(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraValeCompra()));
			if(!ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirValeGeradoDevolucao()){
				vale.setImprimirAutomaticamente(false);
			} else {
				vale.setImprimirAutomaticamente(true);
			}
			vale.execute(null);
		} catch (ExecutionException e) {
			org.apache.log4j.Logger.getLogger(getClass()).error("Ocorreu um erro ao gerar o relatório.", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao gerar o vale", e);
		}
	}
	
	/**
	 * Only accounts paid by store credit (CREDIARIO) get promissory notes, and nothing is printed
	 * when there are none.
	 */
	private void gerarPromissoria() throws ExecutionException {
		List<ContaPagarReceber> listContaPromissoria = Lists.newArrayList();
		for(ContaPagarReceber conta : devolucaoTroca.getContas()){
			if(conta.getFormaPagamento().equals(FormaPagamentoEnum.CREDIARIO))
				listContaPromissoria.add(conta);
		}
		if(!listContaPromissoria.isEmpty()){
			ParametroImpressaoHelper.imprimirOuVisualizarPromissorias(listContaPromissoria);
		}
	}
	
	/**
	 * Builds a one-installment payable account in cash for totalVale, due and paid today, with the
	 * default nature and group from the preferences. The account is not saved here; it is handed
	 * to the register service together with the cash-out movement.
	 */
	private void gerarContaTroco() {
		ContaPagarReceber conta = new ContaPagarReceber();
		String motivo = "Troco para cliente referente à Devolução/Troca de produtos Nº "+devolucaoTroca.getId();
		conta.setClienteFornecedor(devolucaoTroca.getCliente());
		conta.setContaBaixa(new ContaService().getContaCaixa());
		conta.setDataPagamento(new Date());
		conta.setDataVencimento(new Date());
		conta.setEmpresa(EmpresaHelper.getEmpresaLogada());
		conta.setFormaPagamento(FormaPagamentoEnum.DINHEIRO);
		conta.setObservacao("Conta ref. troco para cliente referente à Devolução/Troca de produtos Nº "+devolucaoTroca.getId());
		conta.setNatureza(PreferenciaHelper.getPreferenciaEmpresaLogada().getNaturezaPadraoDevolucao());
		conta.setOrigem(new OrigemService().findByDescricao("Devolução/Troca"));
		conta.setGrupoDespesaReceita(PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoDevolucao());
		conta.setTipo(PagarReceberEnum.PAGAR);
		conta.setValor(devolucaoTroca.getTotalVale());
		conta.setValorPago(devolucaoTroca.getTotalVale());
		conta.setNumeroDocumento(new ContaPagarReceberViewModel().getProximoNumDocumento());
		conta.setNrParcela(1);
		conta.setDevolucaoTroca(devolucaoTroca);
		new MovimentacaoCaixaService().gerarMovimentacaoTrocoDevolucaoTroca(motivo, devolucaoTroca.getTotalVale(), devolucaoTroca, conta);
	}
	
	/**
	 * All settlement logic is in FormaPagamentoViewModel.baixarContas; this only adds the log
	 * line.
	 */
	private void baixarContaPagarReceber(FormaPagamentoDevolucaoProduto pgto) {
		FormaPagamentoViewModel.baixarContas(pgto);
		log.info("Valor da troca de produtos lançado ao contas com sucesso!");
	}

	/**
	 * Mirrors movimentarEstoque with codes swapped, "S" for a returned item and "D" for an
	 * exchanged one, dated now. Each product is refreshed first so the update starts from its
	 * stored state.
	 */
	private void movimentarEstoqueCancelamento() {
		log.info("Movimentando estoque de produtos referentes ao cancelamento de devolução/troca.");
		for(ItemDevolucaoTroca item : devolucaoTroca.getProdutosDevolucao()){
			EntityManagerHelper.refresh(item.getProduto());
			new MovimentoEstoqueService().gerarMovimentacaoEstoqueAtualizaProduto(devolucaoTroca.getCliente(), item.getProduto(), (item.getQuantidade()), new Date(), "Cancelamento de "+(item.isDevolucao()?"Devolução":"Troca")+" de produto vendido anteriormente", (item.isDevolucao()?"S":"D"));
		}
	}
	
	/**
	 * When the devolution generated accounts, cancelling them is the whole reversal. Only without
	 * accounts is each register movement linked to it reversed, for its own value.
	 */
	private void estornarMovimentacoes() {
		log.info("Movimentando caixa referente ao cancelamento de devolução/troca.");
		ContaPagarReceberViewModel contaViewModel = new ContaPagarReceberViewModel();
		List<ContaPagarReceber> contas = contaViewModel.getContaDevolucaoTroca(devolucaoTroca);
		if(contas != null && !contas.isEmpty()){
			contaViewModel.cancelarContas(contas, "Cancelamento de Devolução/Troca Nº "+devolucaoTroca.getId());
		} else {
			MovimentacaoCaixaService movimentacaoService = new MovimentacaoCaixaService();
			List<MovimentacaoCaixa> movimentacoesOrigem = movimentacaoService.findByDevolucaoTroca(devolucaoTroca);
			if(movimentacoesOrigem != null && !movimentacoesOrigem.isEmpty()){
				for(MovimentacaoCaixa mov : movimentacoesOrigem){
					movimentacaoService.gerarEstornoDevolucaoTroca(mov, "Cancelamento de Devolução/Troca Nº "+devolucaoTroca.getId(), mov.getValor(), devolucaoTroca);
				}
			}
		}
	}
	
	/**
	 * Only a voucher still valid is cancelled; validarDevolucaoTroca has already stopped the
	 * cancellation when the voucher was used or cancelled.
	 */
	private void cancelarValeCompras(){
		log.info("Cancelando vale-compras referente à de devolução/troca.");
		MovimentacaoCreditoEntradaService serviceMovCredito = new MovimentacaoCreditoEntradaService();
		MovimentacaoCreditoEntrada valeCompras = serviceMovCredito.findValeValidoByDevolucao(devolucaoTroca);
		if(valeCompras!=null){
			valeCompras.setStatus(StatusCreditoValeClienteEnum.CANCELADO);
			serviceMovCredito.setMovimentacaoCreditoEntrada(valeCompras);
			serviceMovCredito.saveOrUpdate();
		}
	}

	/**
	 * Returns OK when there is no concluded credit from this devolution, or when cancelling it
	 * succeeds. On failure the user chooses: No aborts the whole cancellation, and Yes goes on,
	 * leaving the credit in place.
	 */
	private IStatus cancelarCreditoCliente() {
		log.info("Cancelando crédito de cliente referente à de devolução/troca.");
		MovimentacaoCreditoEntradaService serviceMovCredito = new MovimentacaoCreditoEntradaService();
		CreditoClienteViewModel credClienteViewModel = new CreditoClienteViewModel();
		MovimentacaoCreditoEntrada creditoCliente = serviceMovCredito.findCreditoConcluidoByDevolucao(devolucaoTroca);
		if(creditoCliente!=null){
			if(!credClienteViewModel.cancelarEntradaCreditoClienteDevolucao(creditoCliente).isOK()){
				if(MessageHelper.openQuestionWarnYesNo("\nNão foi possível cancelar o crédito do cliente, deseja mesmo assim cancelar a devolução/troca do produto?\n\nOBS: Não será cancelado o crédito do cliente") == IDialogConstants.NO_ID){
					return Status.CANCEL_STATUS;
				}
			}
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Reprices both item lists from the table. Totals are not recomputed here, so the calcular
	 * methods pick up the new prices on their next call.
	 */
	public void setarTabelaPreco(TabelaPreco tabelaPreco) {
		devolucaoTroca.setTabelaPreco(tabelaPreco);
		for(ItemDevolucaoTroca produto : devolucaoTroca.getItensDevolucao()){
			produto.setValorItem(TabelaPrecoHelper.calcularValorProduto(produto.getProduto(), tabelaPreco));
		}
		for(ItemDevolucaoTroca produto : devolucaoTroca.getItensTroca()){
			produto.setValorItem(TabelaPrecoHelper.calcularValorProduto(produto.getProduto(), tabelaPreco));
		}
	}
	
	/**
	 * Resets every item to its product's commercial price rounded to two places, losing any price
	 * set by hand; totals again need recalculation.
	 */
	public void removerTabelaPreco() {
		devolucaoTroca.setTabelaPreco(null);
		for(ItemDevolucaoTroca produto : devolucaoTroca.getItensDevolucao()){
			produto.setValorItem(MoneyHelper.arredondarDuasCasas(produto.getProduto().getValorUnitarioComercial()));
		}
		for(ItemDevolucaoTroca produto : devolucaoTroca.getItensTroca()){
			produto.setValorItem(MoneyHelper.arredondarDuasCasas(produto.getProduto().getValorUnitarioComercial()));
		}
	}
	
	/**
	 * Saves the record that was passed in, not the devolucaoTroca field.
	 */
	public void alterarEntregador(DevolucaoTrocaProduto devolucaoTrocaProd, Entregador entregador){
		devolucaoTrocaProd.setEntregador(entregador);
		salvar(devolucaoTrocaProd);
	}
	
	@Override
	public boolean isDesativado() {
		return false;
	}

	public BigDecimal getSaldoTroco() {
		return MoneyHelper.arredondarDuasCasas(saldoTroco);
	}

	public void setSaldoTroco(BigDecimal saldoTroco) {
		this.saldoTroco = saldoTroco;
	}
	
	public BigDecimal getSaldoTrocoPrazo() {
		return saldoTrocoPrazo;
	}

	public void setSaldoTrocoPrazo(BigDecimal saldoTrocoPrazo) {
		this.saldoTrocoPrazo = saldoTrocoPrazo;
	}
	
	@Override
	public IStatus reativarRegistro() {
		return null;
	}
	
	/**
	 * Adds up the quantities of exchanged items whose product equals produto, giving zero when the
	 * list is empty or nothing matches. For example A×2, B×1 and A×3 give 5 for A. The kit branch
	 * requires the same product match as the first branch, so it adds nothing beyond it.
	 */
	public BigDecimal getQuantidadeProdutoVenda(Produto produto, Produto kitProduto) {
		BigDecimal qtde = BigDecimal.ZERO;
		if (!devolucaoTroca.getItensTroca().isEmpty()) {
			for (ItemDevolucaoTroca item : devolucaoTroca.getItensTroca()) {
				// Para exibir a quantidade do produto na venda
				if (item.getProduto().equals(produto)) {
					qtde = qtde.add(item.getQuantidade());
				} else if(item.getKitProduto() != null && item.getKitProduto().equals(kitProduto) && item.getProduto().equals(produto)){
					qtde = qtde.add(item.getQuantidade());
				}
			}
			return qtde;
		}
		return qtde;
	}
	
}
