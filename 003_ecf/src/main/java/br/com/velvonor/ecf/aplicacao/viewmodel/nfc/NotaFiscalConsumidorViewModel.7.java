package br.com.velvonor.ecf.aplicacao.viewmodel.nfc;

import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCreditoEntradaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCreditoSaidaService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalConsumidorService;
import br.com.velvonor.ecf.aplicacao.services.VendasOrigemService;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoSaida;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.StatusCreditoValeClienteEnum;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ConsignacaoDevolucao;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ParcelaPagamentoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.FormaPagamentoNotaContabil;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.ItemNotaContabil;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.NotaContabil;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.FormaPagamentoNFC;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ParcelaPagamentoNfc;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.ecf.telas.views.CancelamentoNFCesView;
import br.com.velvonor.ecf.telas.views.ControleCartaoConsumoView;
import br.com.velvonor.ecf.telas.views.NotaFiscalConsumidorView;

import com.google.common.collect.Lists;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * View model that builds and saves an NFC-e (consumer fiscal invoice), either from a sales helper
 * (AuxiliarVenda) or from an accounting invoice, and reverses credit and voucher usage when an
 * invoice is cancelled. It works on the inherited notaFiscalConsumidor, so each conversion first
 * calls novaNota() to start from a fresh invoice.
 */
public class NotaFiscalConsumidorViewModel extends NotaFiscalConsumidorService{
	
	
	/**
	 * Cancela o vale do cliente e o credito do cliente se houver.
	 * @param nota2
	 */
	public static void cancelarMovCreditoClienteAndVale(NotaFiscalConsumidor nota2) {
		// Only CREDITOCLIENTE and VALE payments have side effects to reverse; every other payment
		// form is left as is. A CREDITOCLIENTE payment must carry a credit exit movement, and a
		// VALE payment must carry a voucher, or the calls below throw a NullPointerException.
		for(FormaPagamentoNFC formaPgto: nota2.getFormasPagamentos()){
			if(formaPgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)){
				formaPgto.getMovimentacaoCreditoSaida().setStatus(StatusCreditoValeClienteEnum.CANCELADO);
				CreditoCliente creditoCliente = formaPgto.getMovimentacaoCreditoSaida().getCreditoCliente();
				// The amount spent is added back to the customer's balance. For example, a balance
				// of 20.00 with a 30.00 exit becomes 50.00. Running this twice on the same invoice
				// adds the amount twice, because the movement's status is not checked first.
				creditoCliente.setValorCredito(MoneyHelper.somar(creditoCliente.getValorCredito(), formaPgto.getMovimentacaoCreditoSaida().getValor()));
				
				MovimentacaoCreditoSaidaService serviceMovCrediSaida = new MovimentacaoCreditoSaidaService();
				serviceMovCrediSaida.setMovimentacaoCreditoSaida(formaPgto.getMovimentacaoCreditoSaida());
				serviceMovCrediSaida.saveOrUpdate();
			}else if(formaPgto.getForma().equals(FormaPagamentoEnum.VALE)){
				// The voucher used as payment becomes VALIDO again so it can be reused. Any change
				// voucher issued from it is cancelled so that value is not held twice.
				formaPgto.getVale().setStatus(StatusCreditoValeClienteEnum.VALIDO);
				if(formaPgto.getVale().getValeTroco()!=null)
					formaPgto.getVale().getValeTroco().setStatus(StatusCreditoValeClienteEnum.CANCELADO);
				new MovimentacaoCreditoEntradaService().saveOrUpdate(formaPgto.getVale());
			}
		}
	}
	
	/**
	 * Atualiza determinada view indicada.
	 * @param viewID
	 */
	public static void atualizarView(String viewID) {
		// Blank or null ids are ignored. Otherwise the active workbench window and page must
		// exist, or findView cannot be reached.
		if(StringUtils.isBlank(viewID))
			return;
		IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(viewID);
		if(part != null){
			// Each known view id gets its own refresh action. Ids not listed here are found but
			// left untouched.
			if(part.getViewSite().getId().equals("br.com.velvonor.ecf.view.gerenciarNotaFiscalConsumidorView")){
				NotaFiscalConsumidorView view = (NotaFiscalConsumidorView)part;
				view.buscarPorPeriodoStatus();
			}
			if(part.getViewSite().getId().equals("br.com.velvonor.nfe.cancelamentoNfceView")){
				CancelamentoNFCesView view = (CancelamentoNFCesView)part;
				view.buscarNotasFiscaisCancelaveis();
			}
			if(part.getViewSite().getId().equals("br.com.velvonor.ecf.telas.views.ControleCartaoConsumoView")){
				ControleCartaoConsumoView view = (ControleCartaoConsumoView)part;
				view.getTvTodosCartoes().getTable().forceFocus();
			}
		}
	}
	
	/**
	 * retorna se existir a nota fiscal referente a consignacao de devolucao.
	 * @param consignacaoDevolucao
	 * @return
	 */
	public static String retornaDocumentoConsignacaoDevolucao(ConsignacaoDevolucao consignacaoDevolucao){
		NotaFiscalConsumidor nfc = new NotaFiscalConsumidorService().findByConsignacaoDevolucao(consignacaoDevolucao);
		if(nfc != null){
			return "NFC-e Nº " + nfc.getNumero() ;
		}
		return null;
	}
	
	/**
	 * retorna se existir a nota fiscal referente a consignacao de devolucao.
	 * @param id
	 * @return
	 */
	public static String retornaDocumentoConsignacaoDevolucao(Long id){
		// The lookup runs twice when a result exists. Both the null case and the blank-string case
		// end up returning null.
		String nota = new NotaFiscalConsumidorService().findByConsignacaoDevolucao(id) != null ?new NotaFiscalConsumidorService().findByConsignacaoDevolucao(id).toString():"";
		if(nota != null && !nota.trim().isEmpty()){
			return "NFC-e Nº " + nota;
		}
		return null;
	}
	
	/**
	 * Converte a auxiliar de venda em nota fiscal e salva a mesma
	 * @param auxiliar
	 * @throws Exception 
	 */
	public IStatus converterAuxiliarVendaEmNFCe(AuxiliarVenda auxiliar) throws Exception{
		// novaNota() must come before everything else because it resets the invoice that every
		// step below fills in. Preferences are loaded next so that item and total calculations can
		// use them.
		this.novaNota();
		this.buscarPreferenciasNota();
		
		BigDecimal valorTaxaServico = new BigDecimal(0);
		BigDecimal valorDesconto = new BigDecimal(0);
		if(auxiliar.getEnderecoCliente()!=null){
			super.notaFiscalConsumidor.setEnderecoCliente(auxiliar.getEnderecoCliente());
		}
		super.notaFiscalConsumidor.setDestinatario(auxiliar.getClienteFornecedor());
		super.notaFiscalConsumidor.setNomeDestinatario(auxiliar.getNomeCliente());
		super.notaFiscalConsumidor.setCpfDestinatario(auxiliar.getCpfCliente());
		super.notaFiscalConsumidor.setDadosAdicionais(auxiliar.getObservacoes());
		super.notaFiscalConsumidor.setValorFrete(auxiliar.getValorTaxaEntrega());
		super.notaFiscalConsumidor.setValeTroco(auxiliar.getValeTroco());
		super.notaFiscalConsumidor.setTabelaPreco(auxiliar.getTabelaPreco());
		super.notaFiscalConsumidor.setObservacoes(auxiliar.getObservacoes());
		
		// Totals for the service fee and the discount come from the products. On a credit sale (a
		// prazo) the credit-sale discount is used instead of the cash discount, so the note header
		// matches what the items receive below.
		for(ProdutoAuxiliarVenda prod:auxiliar.getProdutos()){
			valorTaxaServico=valorTaxaServico.add(prod.getValorTaxaServico());
			valorDesconto=valorDesconto.add(prod.getAuxiliarVenda().isVendaAPrazo()?prod.getDescontoPrazo(): prod.getValorDesconto());
		}
		if(auxiliar.getVendedor()!=null){
			super.notaFiscalConsumidor.setVendedorFuncionario(auxiliar.getVendedor());
        }
		
		for(ProdutoAuxiliarVenda item:auxiliar.getProdutos()){
			// On a credit sale the product's unit value is overwritten with the credit-sale price
			// before the item is created. This changes the AuxiliarVenda product itself, not just
			// a copy.
			if(auxiliar.isVendaAPrazo())
				item.setValor(item.getValorPrazo());
			ItemNotaFiscalConsumidor itemNota=this.adicionarItemNota(item.getProduto(), item.getQuantidade(), item.getAuxiliarVenda().isVendaAPrazo()?item.getDescontoPrazo():item.getValorDesconto(), item.getJuros(), item.getValorTaxaServico(), item.getValor(), item.getKitProduto(),false);
			// A null item aborts the whole conversion with CANCEL_STATUS before anything is saved.
			// The partly built invoice is left in this view model.
			if(itemNota==null)
				return Status.CANCEL_STATUS;
			itemNota.setDescricaoProduto(item.getDescricaoProduto());
			itemNota.setCodigoBeneficioFiscal(item.getCodigoBeneficioFiscal());
		}
		
		for(FormaPagamentoAuxiliarVenda forma:auxiliar.getFormasPagamento()){
			FormaPagamentoNFC formaNFC=new FormaPagamentoNFC();
			formaNFC.setAcrescimo(forma.getAcrescimo());
			formaNFC.setBandeiraCartao(forma.getBandeiraCartao());
			formaNFC.setCnpjCredenciadora(forma.getCnpjCredenciadora());
			formaNFC.setDesconto(forma.getDesconto());
			formaNFC.setForma(forma.getForma());
			
			formaNFC.setMaquinaCartao(forma.getMaquinaCartao());
			formaNFC.setNotaFiscalConsumidor(super.notaFiscalConsumidor);
			formaNFC.setNumeroTransacao(forma.getNumeroTransacao());
			formaNFC.setVale(forma.getVale());
			formaNFC.setValorPago(forma.getValorPago());
			formaNFC.setValor(forma.getValor());
			formaNFC.setTroco(forma.getTroco());
			formaNFC.setObservacaoPagamento(forma.getObservacaoPagamento());
			formaNFC.setObservacao(forma.getObservacao());
			formaNFC.setContaBancaria(forma.getContaBancaria());
			formaNFC.setMovimentacaoOutro(forma.getMovimentacaoOutro());
			formaNFC.setAcrescimo(forma.getAcrescimo());
			formaNFC.setCheque(forma.getCheque());
			formaNFC.setClifor(forma.getClifor());
			if(forma.getParcelas()!=null && forma.getParcelas().isEmpty()==false){
				List<ParcelaPagamentoNfc> parcelasNFC = Lists.newArrayList();
				for(ParcelaPagamentoAuxiliarVenda parcela : forma.getParcelas()){
					ParcelaPagamentoNfc parcNfc = new ParcelaPagamentoNfc();
					parcNfc.setDataVencimento(parcela.getDataVencimento());
					parcNfc.setNumeroParcela(parcela.getNumeroParcela());
					parcNfc.setValor(parcela.getValor());
					parcelasNFC.add(parcNfc);
				}
				formaNFC.setParcelas(parcelasNFC);
			}
			
			// Paying with customer credit requires a destinatario that has a CreditoCliente. The
			// paid value is taken off the balance at this point, in memory. Removing this block
			// would let the invoice be paid by credit without the balance ever being reduced.
			if(formaNFC.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)){
				CreditoCliente creditoCliente = super.notaFiscalConsumidor.getDestinatario().getCreditoCliente();
				MovimentacaoCreditoSaida movimentacaoCredito = new MovimentacaoCreditoSaidaService().createMovimentacaoCredito(creditoCliente);
				movimentacaoCredito.setValor(forma.getValorPago());
				movimentacaoCredito.setFormaPagamento(formaNFC);
				creditoCliente.setValorCredito(MoneyHelper.subtrair(creditoCliente.getValorCredito(), movimentacaoCredito.getValor()));
				formaNFC.setMovimentacaoCreditoSaida(movimentacaoCredito);
			}
			
			super.notaFiscalConsumidor.getFormasPagamentos().add(formaNFC);
		}
		if(auxiliar.getOrigemVenda()!=null){
			for(VendasOrigem origem:auxiliar.getOrigemVenda()){
				// Each sale origin is moved from the helper to the invoice. Its link to the helper
				// is cleared so that the origin belongs to only one document.
				origem.setAuxiliarVenda(null);
				origem.setNotaFiscalConsumidor(super.notaFiscalConsumidor);
				if(super.notaFiscalConsumidor.getOrigemVenda()==null)
					super.notaFiscalConsumidor.setOrigemVenda(new ArrayList<VendasOrigem>());
				super.notaFiscalConsumidor.getOrigemVenda().add(origem);
			}
		}
		// Each conversion counts as one more transmission attempt. On a new invoice the count
		// starts at 1.
		registrarQtTentativasDeTransmissao();
		super.notaFiscalConsumidor.setTaxaServico(auxiliar.getTaxaServico());
        super.notaFiscalConsumidor.setValorOutrasDespesas(valorTaxaServico);
        super.notaFiscalConsumidor.setValorDesconto(valorDesconto);
        super.notaFiscalConsumidor.setValorTotal(auxiliar.getValor());
        super.notaFiscalConsumidor.setValorTotalPrazo(auxiliar.getValorPrazo());
        super.notaFiscalConsumidor.setVendaAPrazo(auxiliar.isVendaAPrazo());
        super.notaFiscalConsumidor.setValorTroco(auxiliar.getTroco());
        super.notaFiscalConsumidor.setConsignacaoDevolucao(auxiliar.getConsignacaoDevolucao());
        super.notaFiscalConsumidor.setContaGourmet(auxiliar.getContaGourmet());
		// Recalculation runs after all header values are set so it can derive totals from the
		// items and the values above.
		recalcularValoresNota();
		
		// This overwrites the additional data copied from the observations earlier with the
		// company's NFC-e complementary info. The observations are still kept in the observacoes
		// field.
		super.notaFiscalConsumidor.setDadosAdicionais(PreferenciaHelper.getPreferenciaEmpresaLogada().getInfComplementarNfce());
		
		auxiliar=null;
		// The delivery fee, set earlier as valorFrete, is added as an item just before saving,
		// after the recalculation has run.
		inserirTaxaEntregaItem();
		return salvarNotaFiscal();
		
	}

	/**
	 * Incrementa a quantidade de tentativas de transmissao da nota; sem valor registrado, parte de zero.
	 */
	public void registrarQtTentativasDeTransmissao(){
		// A null count is treated as zero, so a first call stores 1 and a stored 3 becomes 4.
		int qt = 0;
		if(super.notaFiscalConsumidor.getQtVezesTransmissao()!=null)
			qt = super.notaFiscalConsumidor.getQtVezesTransmissao();
		super.notaFiscalConsumidor.setQtVezesTransmissao(qt+1);
	}
	
	
	/**
	 * Converte a nota contabil em NFC-e e salva a mesma
	 * @param nota
	 * @return
	 */
	public IStatus convertNotaContabilEmNFCe(NotaContabil nota) {
		
		this.novaNota();
		this.buscarPreferenciasNota();
		// Marks the invoice as coming from an accounting invoice. Items are copied field by field
		// instead of going through adicionarItemNota, so the accounting invoice's values and taxes
		// are kept as they are.
		super.notaFiscalConsumidor.setContabil(true);
		super.notaFiscalConsumidor.setDestinatario(nota.getDestinatario());
		if(nota.getEnderecoCliente()!=null){
			super.notaFiscalConsumidor.setEnderecoCliente(nota.getEnderecoCliente());
		}
		super.notaFiscalConsumidor.setNomeDestinatario(nota.getNomeDestinatario());
		super.notaFiscalConsumidor.setCpfDestinatario(nota.getCpfDestinatario());
		super.notaFiscalConsumidor.setDadosAdicionais(nota.getDadosAdicionais());
		
		if(nota.getVendedorFuncionario()!=null){
			super.notaFiscalConsumidor.setVendedorFuncionario(nota.getVendedorFuncionario());
        }
		
		for(ItemNotaContabil item:nota.getItensNotaContabil()){
			ItemNotaFiscalConsumidor itemNfce=new ItemNotaFiscalConsumidor();
			itemNfce.setNotaFiscalConsumidor(super.notaFiscalConsumidor);
			itemNfce.setAliquotaCofins(item.getAliquotaCofins());
			itemNfce.setAliquotaIcms(item.getAliquotaIcms());
			itemNfce.setAliquotaPis(item.getAliquotaPis());
			itemNfce.setAliquotaIpi(item.getAliquotaIpi());
			itemNfce.setCfop(item.getCfop());
			itemNfce.setCstIcms(item.getCstIcms());
			itemNfce.setCstPisCofins(item.getCstPisCofins());
			itemNfce.setCstIpi(item.getCstIpi());
			itemNfce.setDescricaoProduto(item.getDescricaoProduto());
			itemNfce.setInfAdicional(item.getInfAdicional());
			itemNfce.setPosicaoItem(item.getPosicaoItem());
			itemNfce.setProduto(item.getProduto());
			itemNfce.setQuantidade(item.getQuantidade());
			itemNfce.setValorCofins(item.getValorCofins());
			itemNfce.setValorDesconto(item.getValorDesconto());
			// A null credit-sale discount is stored as zero. All other item fields are copied
			// without any null handling.
			itemNfce.setValorDescontoPrazo(item.getValorDescontoPrazo()!=null?item.getValorDescontoPrazo(): BigDecimal.ZERO);
			itemNfce.setValorIcms(item.getValorIcms());
			itemNfce.setValorOutros(item.getValorOutros());
			itemNfce.setValorPis(item.getValorPis());
			itemNfce.setValorTotal(item.getValorTotal());
			itemNfce.setValorTotalTributacao(item.getValorTotalTributacao());
			itemNfce.setValorUnitario(item.getValorUnitario());
			itemNfce.setTipoItem(item.getTipoItem());
			itemNfce.setBaseCalcIcms(item.getBaseCalcIcms());
			itemNfce.setPercentualRedBCIcms(item.getPercentualRedBCIcms());
			itemNfce.setModalidadeBCST(item.getModalidadeBCST());
			itemNfce.setAliquotaIcmsST(item.getAliquotaIcmsST());
			itemNfce.setAliquotaIcmsSTDestino(item.getAliquotaIcmsSTDestino());
			itemNfce.setValorIcmsST(item.getValorIcmsST());
			itemNfce.setValorBCST(item.getValorBCST());
			itemNfce.setValorBCIcmsSTRet(item.getValorBCIcmsSTRet());
			itemNfce.setValorIcmsSTRet(item.getValorIcmsSTRet());
			itemNfce.setValorFrete(item.getValorFrete());
			itemNfce.setValorSeguro(item.getValorSeguro());
			itemNfce.setValorTaxaServico(item.getValorTaxaServico());
			itemNfce.setCodigoBeneficioFiscal(item.getCodigoBeneficioFiscal());
			
			super.notaFiscalConsumidor.adicionarItem(itemNfce);
		}
		
		for(FormaPagamentoNotaContabil forma:nota.getFormasPagamentos()){
			FormaPagamentoNFC formaNFC=new FormaPagamentoNFC();
			formaNFC.setAcrescimo(forma.getAcrescimo());
			formaNFC.setBandeiraCartao(forma.getBandeiraCartao());
			formaNFC.setCnpjCredenciadora(forma.getCnpjCredenciadora());
			formaNFC.setDesconto(forma.getDesconto());
			formaNFC.setDocumentoFiscal(forma.getDocumentoFiscal());
			formaNFC.setForma(forma.getForma());
			formaNFC.setMaquinaCartao(forma.getMaquinaCartao());
			// The existing credit exit movement is reused rather than a new one being created, so
			// the customer's balance is not debited again here.
			formaNFC.setMovimentacaoCreditoSaida(forma.getMovimentacaoCreditoSaida());
			formaNFC.setNotaFiscalConsumidor(super.notaFiscalConsumidor);
			formaNFC.setNumeroTransacao(forma.getNumeroTransacao());
			formaNFC.setVale(forma.getVale());
			formaNFC.setValorPago(forma.getValorPago());
			formaNFC.setObservacao(forma.getObservacao());
			super.notaFiscalConsumidor.getFormasPagamentos().add(formaNFC);
		}
		super.notaFiscalConsumidor.setValorDesconto(nota.getValorDesconto());
		super.notaFiscalConsumidor.setValorTroco(nota.getValorTroco());
		super.notaFiscalConsumidor.setValorOutrasDespesas(nota.getValorOutrasDespesas());
		super.notaFiscalConsumidor.setValorFrete(nota.getValorFrete());
		recalcularValoresNota();
		// Origins are linked only once the save succeeds, because they need the id the save
		// generates.
		if(salvarNotaFiscal().isOK()){
			//Vincula as auxiliares de venda da nota contabil como origens de venda da nota salva.
			if(nota.getAuxiliares()!=null && nota.getAuxiliares().isEmpty()==false){
				VendasOrigemService service = new VendasOrigemService();
				for(Object aux:nota.getAuxiliares()){
					// Each element of the helper list is expected to be an Object[] whose first
					// position holds the helper's id in a form Long can parse.
					Object[] auxiliar = (Object[])aux;
					service.insertVendasOrigemAuxiliarVendaNFCe(new Long(auxiliar[0].toString()), super.notaFiscalConsumidor.getId());
				}
			}
			// The invoice is reloaded after saving so the view model holds the persisted state,
			// including the origins that were just inserted.
			super.notaFiscalConsumidor = super.findNotaFiscal(super.notaFiscalConsumidor.getId());
			return Status.OK_STATUS;
		}
		return Status.CANCEL_STATUS;
		
	}
}
