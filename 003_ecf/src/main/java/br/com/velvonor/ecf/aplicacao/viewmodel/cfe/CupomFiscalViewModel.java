/*
 * Builds, prices, saves, transmits and cancels SAT electronic fiscal coupons (CF-e) for the point
 * of sale. It works on the cupomFiscal slot reached through CupomFiscalService. A coupon starts
 * empty from novoCupomFiscal or is converted from a consumer note, an accounting note, an
 * auxiliary sale, a gourmet tab or a delivery. Items enter through adicionarItemCupomFiscal, which
 * prices them and applies tax rules. salvarCupomFiscal validates, recomputes taxes and totals,
 * applies the change held in valorTroco and persists; transmission then hands the saved coupon to
 * EmissaoCupomFiscal. XML export and background jobs that post the XML to external APIs round out
 * the flow.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.cfe;

import br.com.velvonor.ecf.api.DominioApi;
import br.com.velvonor.ecf.api.EnviarXmlApiJob;
import br.com.velvonor.ecf.aplicacao.exceptions.CupomFiscalSATException;
import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CalculationHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FileHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SatFiscalHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.CupomFiscalService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCreditoSaidaService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.VendasOrigemService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;
import br.com.velvonor.ecf.aplicacao.viewmodel.AdicionalProdutoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.MovimentacaoCreditoEntradaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.FormaPagamentoCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.ItemCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.ParcelaPagamentoCfe;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.AmbienteCupomFiscalEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoSaida;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.AdicionalItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.FormaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ParcelaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.FormaPagamentoDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.ParcelaPagamentoDelivery;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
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
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.AbstractCFeSATService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cfe.CFeSATServicesFactory;
import br.com.velvonor.ecf.telas.dialogs.AdicionalItemContaGourmetDialog;
import br.com.velvonor.ecf.telas.dialogs.InformarCpfPdvDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoClienteDialog;
import br.com.velvonor.ecf.telas.dialogs.SelecionaGrupoDespesaReceitaDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDetailsDialog;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.FormaPagamentoDocumentoFiscalEnum;

import com.google.common.collect.Lists;
import com.ibm.icu.util.Calendar;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.persistence.RollbackException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Persistence lookups (findCupomFiscal, salvar, findAll) and the cupomFiscal working slot come
 * through CupomFiscalService. Most methods here read or replace that slot, so a caller must create
 * or load a coupon before calling the item, tax, payment or save methods.
 */
public class CupomFiscalViewModel extends CupomFiscalService {
	
	private Logger log = Logger.getLogger(CupomFiscalViewModel.class);
	/**
	 * Holds the coupon total minus the amount paid, as written by atualizarValorTroco. A negative
	 * value means the customer paid more than the total, and settarTroco turns it into positive
	 * change. The starting zero means no change is recorded.
	 */
	private BigDecimal valorTroco = BigDecimal.ZERO;
	
	/**
	 * Returns true once transmission has been handed to EmissaoCupomFiscal, and false only when
	 * the user declines the repeat-attempt warning. A null attempt count is treated like a count
	 * under the limit. For example, a count of 4 transmits at once, while a count of 5 first asks
	 * the user.
	 */
	public boolean transmitirCupomFiscal(CupomFiscal cupomFiscal, boolean gerarMovimentacao){
		EmissaoCupomFiscal emissorCupomFiscal = new EmissaoCupomFiscal(cupomFiscal);

		if(cupomFiscal.getQtVezesTransmissao() != null && cupomFiscal.getQtVezesTransmissao() >= 5){
			int retornoConfirmacao = MessageHelper.openQuestionWarnYesNo("O CF-e SAT nº" 
					+cupomFiscal.getNumero()+" recebeu mais de 5 tentativas de emissão. Tentativas sucessivas "
					+ "de emissão poderão ocasionar bloqueios na receita por consumo indevido. \n\n Deseja realmente realizar uma nova tentativa?");
			// The dialog's answer code YES_ID is taken as "yes", so only that answer transmits; any
			// other answer returns false and nothing is sent.
			if (retornoConfirmacao == IDialogConstants.YES_ID){
				emissorCupomFiscal.transmitirCupomFiscalSAT(gerarMovimentacao);			
				return true;
			}else{
				return false;
			}				
		}else{
			emissorCupomFiscal.transmitirCupomFiscalSAT(gerarMovimentacao);	
			return true;
		}
	}
	
	public void enviarXmlApiDominio(final CupomFiscal cupomFiscal) {
		enviarXmlApiDominio(cupomFiscal, false);
	}

	/**
	 * Reloads the coupon by id so the XML sent is the persisted content, not whatever the caller's
	 * instance holds. The upload runs in a background Job. Its result, OK or not, picks the
	 * success or error notification shown once the job finishes. A null coupon returns at once
	 * without scheduling anything.
	 */
	public void enviarXmlApiDominio(CupomFiscal cupomFiscal, final boolean mostrarNotificacaoSucesso) {
		if (cupomFiscal == null) {
			return;
		}
		
		// The reassigned parameter is the freshly loaded entity; the later lines read its XML.
		cupomFiscal = findCupomFiscal(cupomFiscal.getId());
		String xml = cupomFiscal.getConteudoXml();
		
		xml = cupomFiscal.getConteudoXml();
		
		// The anonymous Job subclass can capture only final or effectively final locals, so the
		// XML and the coupon are copied into final variables here.
		final String xmlEnvio = xml;
		final CupomFiscal nota = cupomFiscal;
		
		Job jobEnviarXmlApi = new Job("Enviando XML para API DOMINIO") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // -1 is IProgressMonitor.UNKNOWN, so the progress display runs with no fixed
                // amount of work.
                monitor.beginTask("Enviando o XML da NFC-e para a API da DOMINIO.", -1);
                monitor.subTask("Aguarde o envio do XML\nObs: Pode levar alguns segundos (depende da velocidade da internet)");
                // The IStatus returned here becomes event.getResult() in the change listener
                // below.
                return new DominioApi().enviarXmlApiDominio(xmlEnvio, nota);
            }
        };
        jobEnviarXmlApi.addJobChangeListener(new JobChangeAdapter() {
            public void done(final IJobChangeEvent event) {            	
                // done() is called on a job worker thread, and notifications touch SWT widgets, so
                // the work is handed to the display thread with asyncExec.
                Display.getDefault().asyncExec(new Runnable() {
                	
                    public void run() {
                        if (event.getResult().isOK()) {
                            NotifierHelper.notifySuccess("Enviado com sucesso", "O XML foi enviado com sucesso para a API da DOMINIO.");
                            
                        } else {
                        	NotifierHelper.notifyErro("XML não foi enviado à API", "O XML não foi enviado para a API da DOMINIO. Verifique os parâmetros de integração informados!");
                        }
                    }
                });
            }
        });
        // With this scheduling rule set, the job does not run at the same time as other jobs whose
        // rules conflict with it.
        jobEnviarXmlApi.setRule(ISchedulingRuleHelper.getDefaultRule());
        jobEnviarXmlApi.schedule();
	}
	
	/**
	 * Delegates the status query for an earlier upload id to DominioApi. Nothing is returned to
	 * the caller here.
	 */
	public void consultarEnvioApiDominio(String idEnvioApi) {
		DominioApi dominioApi = new DominioApi();
		dominioApi.consultarEnvioApiDominio(idEnvioApi);
	}
	
	/**
	 * Cancellation is delegated entirely to CancelamentoCupomFiscal for the coupon passed. The
	 * cupomFiscal slot is not touched.
	 */
	public void cancelarCupomFiscal(CupomFiscal cupomFiscal){		
		CancelamentoCupomFiscal cancelamentoCupomFiscal = new CancelamentoCupomFiscal(cupomFiscal);
		cancelamentoCupomFiscal.cancelarCupomFiscal();		
	}
	

	/**
	 * Converte a NFC-e para CF-e, gera em contingência e tenta transmitir
	 * @param notaFiscalConsumidor
	 * @param gerarMovimentacao
	 */
	public void transmitirNfceContingenciaSAT(NotaFiscalConsumidor notaFiscalConsumidor, boolean gerarMovimentacao) {
		
		// Missing preferences, or any of the three financial defaults (account, group, nature)
		// left unset, stop the method with an error notification before a coupon is built.
		Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
		if (preferencia == null){
			NotifierHelper.notifyErro("Ocorreu um erro", "Não foi encontrada as preferências para a empresa. Verifique!");
			return;
		}else if (preferencia.getContaPadraoCfe() != null && preferencia.getGrupoPadraoCfe() != null 
				&& preferencia.getNaturezaPadraoCfe() != null) {

			// The converted coupon is saved first and then reloaded. Without that step the emitter
			// would work with an instance that has no database id.
			cupomFiscal = novoCupomFromNotaConsumidor(notaFiscalConsumidor);
			salvar(cupomFiscal);
			
			CupomFiscal cupom = findCupomFiscal(cupomFiscal.getId());
			setCupomFiscal(cupom);
			
			// The emitter gets the reloaded coupon, which setCupomFiscal has also placed in the
			// working slot.
			EmissaoCupomFiscal emissorCupomFiscal = new EmissaoCupomFiscal(cupomFiscal);
			emissorCupomFiscal.transmitirCupomFiscalSAT(gerarMovimentacao);
		}else{
			NotifierHelper.notifyErro("Ocorreu um erro", "Não foi encontrada as preferência do financeiro (natureza, grupo, conta) para a empresa. Verifique!");
			return;							
		}
		
	}	

	/**
	 * Gera um novo cupom fiscal a partir da nota fiscal de consumidor passada
	 * 
	 * @param nota
	 * @return
	 */
	public CupomFiscal novoCupomFromNotaConsumidor(NotaFiscalConsumidor nota) {		
		// Copies a consumer note into a new unsaved coupon, field by field, for items, payments
		// with their installments, and tax totals. The note's environment is mapped so that
		// HOMOLOGACAO gives TESTES and any other code gives PRODUCAO. The working slot is not
		// changed; the caller decides what to do with the result.
		CupomFiscal cupom = new CupomFiscal();
		
		
		log.debug("Criando um novo cupom a partir de uma nota fiscal de consumidor");
				
		cupom.setEmpresa(EmpresaHelper.getEmpresaLogada());
		cupom.setAmbiente(AmbienteEnum.findAmbienteByCodigo(nota.getAmbiente()).equals(AmbienteEnum.HOMOLOGACAO) 
				? AmbienteCupomFiscalEnum.TESTES : AmbienteCupomFiscalEnum.PRODUCAO);
		cupom.setVersaoSat(PreferenciaHelper.getPreferenciaEmpresaLogada().getVersaoSat());
		
		// When the SAT lookup fails, the user is notified and the coupon is still returned,
		// without a serial number.
		try {
			cupom.setNumeroSerieSAT(SatFiscalHelper.getSat().getNumeroSerie());
		} catch (CupomFiscalSATException e) {
			log.error(e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao adicionar o número de série do SAT", e);
		}
		
		cupom.setDataEmissao(new Date());
		cupom.setNomeDestinatario(nota.getNomeDestinatario());
		cupom.setCpfDestinatario(nota.getCpfDestinatario());
		// The cash register number is the logged user's id read as text. The id must fit in an
		// int, or Integer.valueOf throws.
		cupom.setNumeroCaixa(Integer.valueOf(UsuarioHelper.getUsuarioLogado().getId().toString()));
		cupom.setInformacoesComplementares(nota.getDadosAdicionais());
		
		cupom.setEmitente(nota.getEmitente());
		cupom.setDestinatario(nota.getDestinatario());
		// Replaces the logged company set near the start of the method with the note's own
		// company.
		cupom.setEmpresa(nota.getEmpresa());
		cupom.setVendedor(nota.getVendedorFuncionario());	
	
		// Each note item becomes a new coupon item linked back to this coupon. Positions, CSTs,
		// rates and amounts are copied, so no tax is recomputed here.
		for (ItemNotaFiscalConsumidor item : nota.getItensNotaFiscalConsumidor()) {
			
			ItemCupomFiscal itemCupom = new ItemCupomFiscal();
			itemCupom.setCupomFiscal(cupom);
			itemCupom.setAliquotaCofins(item.getAliquotaCofins());
			itemCupom.setAliquotaIcms(item.getAliquotaIcms());
			itemCupom.setAliquotaPis(item.getAliquotaPis());
			itemCupom.setCfop(item.getCfop());
			itemCupom.setCstIcms(item.getCstIcms());
			itemCupom.setCstPisCofins(item.getCstPisCofins());
			itemCupom.setDescricaoProduto(item.getDescricaoProduto());
			itemCupom.setInfAdicional(item.getInfAdicional());
			itemCupom.setPosicaoItem(item.getPosicaoItem());
			itemCupom.setProduto(item.getProduto());
			itemCupom.setQuantidade(item.getQuantidade());
			itemCupom.setValorCofins(item.getValorCofins());
			itemCupom.setValorDesconto(item.getValorDesconto());
			itemCupom.setValorIcms(item.getValorIcms());
			itemCupom.setValorFrete(item.getValorFrete());
			itemCupom.setValorOutros(item.getValorOutros());			
			itemCupom.setValorPis(item.getValorPis());
			itemCupom.setValorTotal(item.getValorTotal());
			itemCupom.setValorTotalTributacao(item.getValorTotalTributacao());
			itemCupom.setValorUnitario(item.getValorUnitario());


			cupom.adicionarItem(itemCupom);
		}	
		
		// Payments are copied with their installments. Each installment id is set to null so it is
		// stored as a new row and not as the note's.
		for (FormaPagamentoNFC pgto : nota.getFormasPagamentos()) {
			FormaPagamentoCupomFiscal pagamento = new FormaPagamentoCupomFiscal();
			pagamento.setCupomFiscal(cupom);
			pagamento.setForma(pgto.getForma());
			pagamento.setMaquinaCartao(pgto.getMaquinaCartao());
			pagamento.setValorPago(pgto.getValorPago());
			pagamento.setDesconto(pgto.getDesconto());
			pagamento.setAcrescimo(pgto.getAcrescimo());
			pagamento.setCheque(pgto.getCheque());
			
			for (ParcelaPagamentoNfc parcelaNfc : pgto.getParcelas()) {
				ParcelaPagamentoCfe parcela = new ParcelaPagamentoCfe();
				parcela.setId(null);
				parcela.setDataVencimento(parcelaNfc.getDataVencimento());
				parcela.setNumeroParcela(parcelaNfc.getNumeroParcela());
				parcela.setValor(parcelaNfc.getValor());			
				
				pagamento.adicionarParcela(parcela);
			}
			pagamento.setCnpjCredenciadora(pgto.getCnpjCredenciadora());
			pagamento.setBandeiraCartao(pgto.getBandeiraCartao());
			pagamento.setValor(pgto.getValor());
	
			cupom.adicionarPagamento(pagamento);
		}
		
		// Coupon totals come straight from the note, not from summing the copied items.
		cupom.setValorCofins(nota.getValorCofins());
		cupom.setValorDesconto(nota.getValorDesconto());
		cupom.setValorIcms(nota.getValorIcms());
		cupom.setValorPis(nota.getValorPis());	
		
		// Freight fills both the subtotal surcharge and the freight field, matching what
		// recalcularValoresCupomFiscal writes when it later rebuilds the totals.
		cupom.setValorAcrescimoSubtotal(nota.getValorFrete());	
		cupom.setValorFrete(nota.getValorFrete());
		cupom.setValorOutrasDespesas(nota.getValorOutrasDespesas());		
		cupom.setValorTotalCupom(nota.getValorTotalNota());
		cupom.setValorTotalProdutos(nota.getValorTotal());
		cupom.setValorTotalTributacao(nota.getValorTotalTributacao());
		// This replaces the complementary information copied from the note earlier with a
		// reference to the note's number and series.
		cupom.setInformacoesComplementares("Cupom gerado a partir da NFC-e No. "+nota.getNumero()+"-"+nota.getSerie()  );
		
	
		return cupom;
	}
	
	/**
	 * Duplica o cupom fiscal passado como parâmetro
	 * 
	 * @param nota
	 * @return
	 */
	public CupomFiscal duplicarCFeSat(CupomFiscal nota) {
		// Creates a new coupon from an existing one, with a blank number and the current SAT
		// serial, company, SAT version and register. Items are cloned with generateCopy, and some
		// payments are left out. If the SAT lookup fails, an error dialog is shown and the copy
		// goes on without a serial. The result is not saved and is not placed in the working slot.
		CupomFiscal cupomDuplicado = new CupomFiscal();
		try {
			cupomDuplicado.setNumeroSerieSAT(SatFiscalHelper.getSat().getNumeroSerie());
		} catch (CupomFiscalSATException e) {
			log.error(e);
			MessageHelper.openError(e.getMessage());
		}
		cupomDuplicado.setEmpresa(EmpresaHelper.getEmpresaLogada());
		cupomDuplicado.setVersaoSat(PreferenciaHelper.getPreferenciaEmpresaLogada().getVersaoSat());
		cupomDuplicado.setNumeroCaixa(Integer.valueOf(UsuarioHelper.getUsuarioLogado().getId().toString()));
		cupomDuplicado.setAmbiente(nota.getAmbiente());
		cupomDuplicado.setNumero(null);
		cupomDuplicado.setEmitente(nota.getEmitente());	
		cupomDuplicado.setFuncionario(nota.getFuncionario());	
		cupomDuplicado.setDestinatario(nota.getDestinatario());
		cupomDuplicado.setNomeDestinatario(nota.getNomeDestinatario());	
		cupomDuplicado.setCpfDestinatario(nota.getCpfDestinatario());	
		
		for (ItemCupomFiscal item : nota.getItensCupomFiscal()) {
			ItemCupomFiscal itemNovo = item.generateCopy();
			// The cloned item is marked as having no stock generated, so stock for the copy is not
			// treated as already handled.
			itemNovo.setEstoqueGerado(false);
			itemNovo.setCupomFiscal(cupomDuplicado);
			cupomDuplicado.getItensCupomFiscal().add(itemNovo);
		}
		
		for (FormaPagamentoCupomFiscal pgto : nota.getFormasPagamentos()) {	
			if (pgto.getVale() != null){ //Pagamentos com vale não são duplicados
				continue;
			}
			
			// The copy is made before the filter below, and it is kept only if the payment passes.
			FormaPagamentoCupomFiscal pgtoNovo = pgto.generateCopy();
			
			// Payments whose fiscal form is missing, or is voucher, customer credit, food voucher
			// or meal voucher, are also left out. The duplicate's payments can therefore total
			// less than its value, and salvarCupomFiscal rejects that until payments are
			// completed.
			if(pgto.getFormaPagamento() == null
					|| pgto.getFormaPagamento().equals(FormaPagamentoDocumentoFiscalEnum.VALE) 
					|| pgto.getFormaPagamento().equals(FormaPagamentoDocumentoFiscalEnum.CREDITO_CLIENTE)
					|| pgto.getFormaPagamento().equals(FormaPagamentoDocumentoFiscalEnum.VALE_ALIMENTACAO)
					|| pgto.getFormaPagamento().equals(FormaPagamentoDocumentoFiscalEnum.VALE_REFEICAO)){
				continue;
			}
			
			pgtoNovo.setCupomFiscal(cupomDuplicado);
			cupomDuplicado.getFormasPagamentos().add(pgtoNovo);			
		}
		
		cupomDuplicado.setTabelaPreco(nota.getTabelaPreco());
		// Null service fee and freight become zero, so later arithmetic on the copy does not meet
		// nulls.
		cupomDuplicado.setTaxaServico(NumberHelper.zeroIfNull(nota.getTaxaServico()));
		cupomDuplicado.setValorFrete(NumberHelper.zeroIfNull(nota.getValorFrete()));
		return cupomDuplicado;
	}
	
	
	/**
	 * Creates a blank coupon in the working slot from the company preferences. It sets the SAT
	 * environment, the next number for that environment, the user's open cash session, the SAT
	 * version and serial, the emitter, the register, the seller, the default group and an optional
	 * service fee. It returns null with a warning when preferences are missing or no SAT is
	 * registered. The converter methods below depend on this null to stop.
	 */
	public CupomFiscal novoCupomFiscal() {
		Preferencia prefs = PreferenciaHelper.getPreferenciaEmpresaLogada();
		
		if (prefs == null){
			NotifierHelper.notifyWarn("Atenção!", "Não encontrada as preferências da empresa");
			return null;
		}
		
		cupomFiscal = new CupomFiscal();
		cupomFiscal.setAmbiente(PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteSAT());
		// Numbering is kept per environment, so test and production coupons count separately.
		cupomFiscal.setNumero(getProximoNumeroCupomFiscal(cupomFiscal.getAmbiente()));
		cupomFiscal.setCaixaAberto(CaixaHelper.getCaixaUsuarioLogado());
		
		cupomFiscal.setVersaoSat(PreferenciaHelper.getPreferenciaEmpresaLogada().getVersaoSat());	
		
		try {
			cupomFiscal.setNumeroSerieSAT(SatFiscalHelper.getSat().getNumeroSerie());
		} catch (CupomFiscalSATException e) {
			NotifierHelper.notifyWarn("Atenção!", "Não encontrado SAT Fiscal cadastrado para a empresa");
			return null;
		}
		
		// The emitter is reloaded through ClienteFornecedorService from the logged company's
		// client record id, not taken from the company object.
		cupomFiscal.setEmitente((new ClienteFornecedorService()).find(EmpresaHelper.getEmpresaLogada().getCliFor().getId()));
		cupomFiscal.setEmpresa(EmpresaHelper.getEmpresaLogada());
		
		cupomFiscal.setNumeroCaixa(Integer.valueOf(UsuarioHelper.getUsuarioLogado().getId().toString()));
		// The seller is filled only when the logged user is linked to an employee. Otherwise
		// salvarCupomFiscal may later ask for one.
		if (UsuarioHelper.getUsuarioLogado().getFuncionario() != null) {
			cupomFiscal.setVendedor(UsuarioHelper.getUsuarioLogado().getFuncionario());
		}
		
		// Pre-filling the group keeps salvarCupomFiscal from opening the group selection dialog.
		cupomFiscal.setGrupo(prefs.getGrupoPadraoCfe());
		
		//Lançando a taxa de serviço automaticamente, de acordo com a configuração da preferência da empresa
		if (prefs.getTaxaServicoVendas() != null 
				&& prefs.isUtilizarTaxaServicoSAT()) {
			cupomFiscal.setTaxaServico(prefs.getTaxaServicoVendas());
		}	
		
		return cupomFiscal;
	}
	
	/**
	 * Adds one to the last number recorded for the environment. A last number of 41 gives 42; when
	 * none exists, numbering starts at 1.
	 */
	public Long getProximoNumeroCupomFiscal(AmbienteCupomFiscalEnum ambiente) {
		Long numeroAtual = getUltimoNumeroCupomFiscal(ambiente);
		if (numeroAtual != null) {
			return numeroAtual + 1;
		}
		return 1L;
	}


	/**
	 * A null start date, end date or status skips filtering and returns every coupon through
	 * findAll.
	 */
	public List<CupomFiscal> findCuponsPorPeriodoStatus(Date dataInicial, Date dataFinal, String status) {
		if ((dataInicial == null) || (dataFinal == null) || (status == null)){
			return findAll();
		}
		return findCuponsFiscaisPeriodoStatus(dataInicial, dataFinal, status);
	}
	
	/**
	 * Either date being null returns every coupon rather than an empty or partial list.
	 */
	public List<CupomFiscal> findCuponsPorPeriodo(Date dataInicial, Date dataFinal) {
		if ((dataInicial == null) || (dataFinal == null)){
			return findAll();
		}
		return findCuponsFiscaisPeriodo(dataInicial, dataFinal);
	}

	/**
	 * Formats the recipient's document for display and returns an empty string when there is none.
	 */
	public String getCpfCliente(CupomFiscal cupom) {		
		return cupom.getCpfDestinatario() != null? FormatterHelper.formatarCpfCnpj(cupom.getCpfDestinatario()) : "";
	}

	
	/**
	 * The general return pair (code and message) wins when both parts are non-blank. Otherwise the
	 * SAT pair is used under the same rule. A code C with message M gives "C - M", and an
	 * incomplete pair on both sides gives an empty string.
	 */
	public String getCodigoMensagemRetorno(CupomFiscal cupom) {
		if (!StringUtils.isBlank(cupom.getCodigoRetorno()) && !StringUtils.isBlank(cupom.getMensagemRetorno())){
			return cupom.getCodigoRetorno() + " - " + cupom.getMensagemRetorno();
		}else if (!StringUtils.isBlank(cupom.getCodigoRetornoSat()) && !StringUtils.isBlank(cupom.getMensagemRetornoSat())){
			return cupom.getCodigoRetornoSat() + " - " + cupom.getMensagemRetornoSat();
		}else{
			return "";
		}
		
	}
	

	/**
	 * Formats the total as currency with the FormatterHelper.BRAZIL locale. When the discount is
	 * above zero, it appends the item total and the discount. For example, items of 100 with a
	 * discount of 10 show the total 90 followed by both figures in parentheses.
	 */
	public String getValorTotalToolTip(CupomFiscal cupom) {
		StringBuilder descricaoValor = new StringBuilder(DecimalFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(cupom.getValorTotalCupom()));
		
		if(cupom.getValorDesconto().compareTo(BigDecimal.ZERO) > 0){
			descricaoValor.append(" (");
			descricaoValor.append("Total dos Itens: ");
			descricaoValor.append(DecimalFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(cupom.getValorTotalProdutos()));
			descricaoValor.append(". Total de Descontos: ");
			descricaoValor.append(DecimalFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(cupom.getValorDesconto()));
			descricaoValor.append(")");
		}
		return descricaoValor.toString();
	}
	
	/**
	 * The status icon follows only the SAT return code. A null coupon or a blank code gives no
	 * image.
	 */
	public Image getImagemStatus(CupomFiscal cupom) {			
		if (cupom != null) {
			if (!StringUtils.isBlank(cupom.getCodigoRetornoSat())){
				return CodigoRetornoHelper.getImagemSatCodigoRetorno(cupom.getCodigoRetornoSat());
			}
		}
		return null;
	}
	
	/**
	 * Transmission is allowed when the system is not blocked, a coupon exists, and its SAT code
	 * shows it neither emitted nor cancelled. A coupon that failed or was never sent can therefore
	 * be sent again.
	 */
	public boolean isLiberadoTransmissaoCfe(CupomFiscal cupomFiscal) {
		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			return false;
		}

		if (cupomFiscal == null) {
			return false;
		}

		return (!CodigoRetornoHelper.isEmitidoSat(cupomFiscal.getCodigoRetornoSat()) && !CodigoRetornoHelper.isCanceladoSat(cupomFiscal.getCodigoRetornoSat()));
	}
	
	public boolean isCupomEmitido(CupomFiscal cupomFiscal) {
		if (cupomFiscal == null) {
			return false;
		}

		return CodigoRetornoHelper.isEmitidoSat(cupomFiscal.getCodigoRetornoSat());
	}
	
	public boolean isCupomCancelado(CupomFiscal cupomFiscal) {
		if (cupomFiscal == null) {
			return false;
		}

		return CodigoRetornoHelper.isCanceladoSat(cupomFiscal.getCodigoRetornoSat());
	}
	
	/**
	 * Cancellation is allowed only for the last emitted coupon, and only within 30 minutes of its
	 * emission time. For example, a coupon emitted at 10:00 may be cancelled while internet time
	 * is before 10:30; at exactly 10:30 the strict comparison already refuses. Any exception,
	 * including failure to fetch the time, is reported and gives false.
	 */
	public boolean isPermitidoCancelar(CupomFiscal cupomFiscal) {	
		try{
			if (cupomFiscal == null) {
				return false;
			}
			CupomFiscal ultimoCupom = getUltimoCupomEmitido();
			// The comparison uses equals between the given coupon and the last emitted one loaded
			// from the database.
			if(!cupomFiscal.equals(ultimoCupom)){
				return false;
			}
			
			// The ICU Calendar adds 30 minutes to the stored emission time to give the
			// cancellation deadline.
			Calendar c = Calendar.getInstance(); 
			c.setTime(cupomFiscal.getDataEmissao()); 
			c.add(Calendar.MINUTE, 30);		
			
			
			
			/** Compara com a data/hora obtida da internet, e não com o relógio do computador **/
			if(c.getTime().compareTo(DateHelper.buscarDataHoraInternet()) > 0){
				return true;
			}else{
				return false;
			}
			
		}catch(Exception e){
			log.error(e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao verificar se é permitido cancelar" , e);
			return false;
		}	
	}
	
	/**
	 * Lets the user pick a directory, then writes one file per coupon that has XML content, named
	 * by access key plus "-satcfe.xml". A null or empty list, or closing the dialog without a
	 * choice, returns with nothing written. At the end a message reports the count.
	 */
	public void exportarCupomParaArquivoXML(List<CupomFiscal> cuponsFiscais){

		if(cuponsFiscais == null || cuponsFiscais.isEmpty()){
			return;
		}

		DirectoryDialog dlg = new DirectoryDialog(ShellHelper.getActiveShell());
		dlg.setMessage("Selecione um diretório.");
		String caminho = dlg.open();
		if(StringUtils.isEmpty(caminho))
			return;

		Integer cont = 0;
		String xml = null;
		for(CupomFiscal cupom : cuponsFiscais){
			// Only coupons with non-blank raw XML are exported, but the text written is the one
			// from getXmlProcCFe.
			if(StringUtils.isNotBlank(cupom.getConteudoXml())){

				xml = cupom.getXmlProcCFe();

				// A missing directory is created, and a failure to create it is only logged; the
				// write below then reports its own IOException.
				File file = new File(caminho);
				if (!file.exists()) {
					if (!file.mkdirs()) {
						log.error("Não foi possível criar o diretório "+file); 
					}
				}
				// The access key gives each file its name, so two coupons with the same key would
				// write to the same file.
				String pathname = file.getPath() + File.separator + cupom.getChaveAcesso() + "-satcfe.xml";
				file = new File(pathname);
				try {
					FileHelper.writeInFile(file, xml);
				} catch (IOException ex) {
					log.error("Ocorreu um erro ao exportar XML de CF-e", ex); 
					MessageHelper.openErrorStatus("Ocorreu um erro ao exportar XML de CF-e", ex.getMessage(), 
							ExceptionHelper.getStackTrace(ex));
				}
				cont = cont + 1; 
			}
		}

		log.info(cont + " arquivo(s) foram exportados com sucesso para o diretório selecionado."); 
		MessageHelper.openInformation(cont + " arquivo(s) foram exportados com sucesso para o diretório selecionado."); 
	}

	/**
	 * Validates and saves the working coupon in a fixed order. It asks for the group, validates
	 * the client, requires an open cash session, checks the SAT connection, asks for a seller,
	 * then validates the document, the amount paid and the large-sale rule. Next it recomputes
	 * item taxes, totals and approximate taxes, applies change, renumbers items, closes linked
	 * orders, saves, updates voucher notes and reloads. Any refusal or exception returns
	 * CANCEL_STATUS after showing a message; success returns OK_STATUS.
	 */
	public IStatus salvarCupomFiscal() {	
		try {
			// Without a group the user must choose one in the dialog. Closing it without a choice
			// cancels the save.
			if(cupomFiscal.getGrupo() == null) {
				SelecionaGrupoDespesaReceitaDialog dialog = new SelecionaGrupoDespesaReceitaDialog();
				dialog.open();

				if(dialog.getGrupo() != null)
					cupomFiscal.setGrupo(dialog.getGrupo());
				else
					return Status.CANCEL_STATUS;
			}

			// A recipient that fails the emission check cancels the save. A coupon with no
			// recipient skips the check.
			if(cupomFiscal.getDestinatario() != null && !ClienteFornecedorHelper.validarCliForEmissao(cupomFiscal.getDestinatario(), ""))
				return Status.CANCEL_STATUS;

			log.debug("Salvando CF-e SAT"); 

			// Accounting coupons skip both the open-cash-session requirement and the seller prompt
			// below.
			if(!cupomFiscal.isContabil())
				if(!CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois emitir um ponto de venda."))
					return Status.CANCEL_STATUS;

			// Throws ValidationException when the SAT connection check fails, which the first
			// catch turns into a validation dialog.
			verificarConexaoAcbr();

			if (!cupomFiscal.isContabil() && PreferenciaHelper.getPreferenciaEmpresaLogada().isAlertarVendedor()
					&& cupomFiscal.getVendedor() == null) {
				Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
				if (funcionario == null) {
					NotifierHelper.notifyWarn("Atenção!", "Insira um vendedor!");
					return Status.CANCEL_STATUS;
				}
				cupomFiscal.setVendedor(funcionario);
			} 

			// validar comes through CupomFiscalService. A ValidationException from it ends up in
			// the same dialog path.
			validar(cupomFiscal);

			// A blank document is cleared to null, so it is never sent as an empty string. A
			// non-blank one that fails the CPF/CNPJ check cancels the save.
			if(cupomFiscal.getCpfDestinatario() != null) {
				if (StringUtils.isBlank(cupomFiscal.getCpfDestinatario()))
					cupomFiscal.setCpfDestinatario(null);
				else
					if(!ValidatorHelper.isCpfCnpjValido(cupomFiscal.getCpfDestinatario()))
						return Status.CANCEL_STATUS;
			}

			// Sums valorPago over every payment. Only underpayment is refused: with a total of
			// 100.00, paying 99.99 throws, while paying 120.00 passes and the difference becomes
			// change.
			BigDecimal totalPago = BigDecimal.ZERO;	
			for (FormaPagamentoCupomFiscal pgto : cupomFiscal.getFormasPagamentos()){
				totalPago = totalPago.add(pgto.getValorPago());
			}
			if(MoneyHelper.arredondarDuasCasas(cupomFiscal.getValorTotalCupom()).compareTo(totalPago) > 0){
				throw new ValidationException("Valor total pago é diferente do total da nota!", null); 
			}

			// The limit includes 10000.00 itself. From that amount up, both the recipient's
			// document and name must be present.
			if(cupomFiscal.getValorTotalCupom().compareTo(new BigDecimal("10000.00")) >= 0 &&
					(cupomFiscal.getCpfDestinatario() == null || cupomFiscal.getNomeDestinatario() == null)){
				throw new ValidationException("Para vendas superior a R$:10.000,00 deve ser informado o cliente", null); 
			}

			// Taxes are refreshed per item before the totals are summed, so the coupon's ICMS, PIS
			// and COFINS totals reflect the current rules.
			atualizarTributacaoNota();		

			recalcularValoresCupomFiscal();
			calcularImpostosIbpt();
			// Must run after the totals are rebuilt. It reads valorTroco, which the payment screen
			// sets through atualizarValorTroco.
			settarTroco();

			// Positions are renumbered 1..n just before persisting, so removed items leave no
			// gaps.
			arrumarPosicao();
			// Linked orders are closed before the coupon is saved.
			new PedidoViewModel().fecharPedidos(cupomFiscal);

			salvar(cupomFiscal);

			log.info("Salvo o CF-e SAT, preparando para transmissão...");

			// Voucher notes are updated after the save so they can refer to the stored coupon. The
			// reload then puts the persisted entity, with its generated ids, back in the working
			// slot.
			atualizaObservacaoVale(cupomFiscal);
			CupomFiscal cupom = findCupomFiscal(cupomFiscal.getId());
			setCupomFiscal(cupom);

		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch(RollbackException e) {
			SQLException ex = ExceptionHelper.getNextException(e);
			log.error("Erro ao cadastrar/atualizar no banco.", ex == null ? e : ex); 
			MessageHelper.openErrorStatus("Erro ao cadastrar/atualizar Cupom Fiscal no banco.", 
					ex == null ? e.getMessage() : ex.getMessage(), ExceptionHelper.getStackTrace(e));
			return Status.CANCEL_STATUS;	
		} catch (NoCertificateException e) {	
			log.error("Não encontrado o certificado digital: "+e.getMessage()); 
			MessageHelper.openErrorStatus("Não encontrado o certificado digital", e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (ExpiredCertificateException e) {
			log.error("certificado digital vencido: "+e.getMessage()); 
			MessageHelper.openError("Certificado digital vencido."); 
			return Status.CANCEL_STATUS;
		}catch (Exception e) {
			log.error("Erro ao salvar o Cupom Fiscal.", e); 
			MessageHelper.openErrorStatus("Erro ao cadastrar/atualizar Cupom Fiscal no banco.", e.getMessage(), 
					ExceptionHelper.getStackTrace(e));
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	/**
	 * For each payment whose form is voucher, the coupon's reference is written into that
	 * voucher's notes through MovimentacaoCreditoEntradaViewModel.
	 */
	public void atualizaObservacaoVale(CupomFiscal cupomFiscal) {
		for (FormaPagamentoCupomFiscal forma : cupomFiscal.getFormasPagamentos()) {
			if (forma.getForma().equals(FormaPagamentoEnum.VALE)) {
				new MovimentacaoCreditoEntradaViewModel().atualizarObservacaoVale(cupomFiscal, forma.getVale());
			}
		}		
	}

	/**
	 * Sends the coupon currently in the working slot. The status is CANCEL only when the user
	 * declines the repeat-attempt warning.
	 */
	public IStatus transmitirCupomFiscalAposSalvo(boolean gerarMovimentacao) {
		if (!transmitirCupomFiscal(cupomFiscal, gerarMovimentacao)) {
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	/**
	 * Runs only when the configured provider is the one reported by isProvedorCfeSatAcbr. For
	 * others it returns at once. The service is started when it is not already active. An error
	 * building the service only shows a message and does not stop the save. Any other exception,
	 * such as a failure in isAtivo or inicializar, becomes a ValidationException.
	 */
	private void verificarConexaoAcbr() throws ValidationException {
		try{		
			if (!SatFiscalHelper.isProvedorCfeSatAcbr()){
				return;
			}
			
			log.debug("Verificando conexão com o ACBrMonitor");
			
			try{
				AbstractCFeSATService cfeSATService = CFeSATServicesFactory.getAbstractCFeSATService();		
				if (!cfeSATService.isAtivo()){
					cfeSATService.inicializar();
				}

			} catch (PreferenciasInvalidasException | CupomFiscalSATException e) {
				log.error("Ocorreu um erro ao criar a instancia adequada do SAT", e);
				MessageHelper.openError(e.getMessage());			
			}
			
			log.debug("ACBrMonitor conectado e ativo");			

		}catch(Exception e){
			log.debug("O ACBrMonitor está desconectado.", e);
			throw new ValidationException("O ACBrMonitor está desconectado. Verifique!", null);	
		}
	}

	/**
	 * Numbers items in list order starting at 1: three items get positions 1, 2 and 3.
	 */
	public void arrumarPosicao() {
		int i = 1;
		for (ItemCupomFiscal itemCupomFiscal : cupomFiscal.getItensCupomFiscal()) {
			itemCupomFiscal.setPosicaoItem(i);
			i++;
		}
	}

	/**
	 * Only an OK answer with a non-empty document replaces the recipient document. Cancelling or
	 * leaving it blank keeps the current value.
	 */
	public void abrirDialogCpfNota() {
		InformarCpfPdvDialog dlg = new InformarCpfPdvDialog();

		if (dlg.open() == Dialog.OK) {
			if (dlg.getCpf() != null && !dlg.getCpf().isEmpty()) {
				cupomFiscal.setCpfDestinatario(dlg.getCpf());
			}
		}
	}


	/**
	 * Rebuilds every coupon total from its items. Each item's total is first recomputed as unit
	 * price times quantity, then its taxes, positive discounts and surcharges are summed. Example:
	 * items of 2 × 10.00 and 1 × 5.00, a discount of 1.00 on the second, a service fee of 2.00 on
	 * the first and coupon freight of 3.00 give products 25.00 and a total of 25.00 − 1.00 + 2.00
	 * + 3.00 = 29.00.
	 */
	public void recalcularValoresCupomFiscal() {
		BigDecimal valorIcms = BigDecimal.ZERO;
		BigDecimal valorProduto = BigDecimal.ZERO;
		BigDecimal valorDesconto = BigDecimal.ZERO;
		BigDecimal valorPis = BigDecimal.ZERO;
		BigDecimal valorCofins = BigDecimal.ZERO;
		BigDecimal valorFrete = NumberHelper.zeroIfNull(cupomFiscal.getValorFrete());
		BigDecimal valorOutrasDesp = BigDecimal.ZERO;
		BigDecimal valorTotalTributacao = BigDecimal.ZERO;


		for (ItemCupomFiscal item : cupomFiscal.getItensCupomFiscal()) {
			// An exception for one item is logged and the loop moves on, so that item's remaining
			// amounts are left out of the sums.
			try {
				item = createOrUpdateItemCupomFiscal(item, item.getProduto(), item.getQuantidade(), item.getValorDesconto(), item.getValorUnitario(), item.getValorTaxaServico());
				valorIcms = valorIcms.add(item.getValorIcms());
				valorProduto = valorProduto.add(item.getValorTotal());
				valorPis = valorPis.add(item.getValorPis());
				valorCofins = valorCofins.add(item.getValorCofins());

				// Only positive discounts count; a null or zero discount adds nothing.
				if(item.getValorDesconto() != null && item.getValorDesconto().compareTo(BigDecimal.ZERO) > 0){
					valorDesconto = valorDesconto.add(item.getValorDesconto());
				}

				// Sets the item's other charges to its service fee plus interest before they are
				// summed, so fee and interest changes reach the total.
				calcularAcrescimosItem(item);
				if(item.getValorOutros() != null && item.getValorOutros().compareTo(BigDecimal.ZERO) > 0){
					valorOutrasDesp = valorOutrasDesp.add(item.getValorOutros());
				}
				
				// The approximate tax running sum is rounded to two places at each step, not only
				// at the end.
				if(item.getValorTotalTributacao().compareTo(BigDecimal.ZERO) > 0){
					valorTotalTributacao = MoneyHelper.arredondarDuasCasas(valorTotalTributacao.add(item.getValorTotalTributacao()));
				}

			} catch (Exception e) {
				log.error(e.getMessage());	
			}
		}

		cupomFiscal.setValorIcms(MoneyHelper.arredondarDuasCasas(valorIcms));
		cupomFiscal.setValorTotalProdutos(MoneyHelper.arredondarDuasCasas(valorProduto));
		cupomFiscal.setValorDesconto(MoneyHelper.arredondarDuasCasas(valorDesconto));
		cupomFiscal.setValorOutrasDespesas(MoneyHelper.arredondarDuasCasas(valorOutrasDesp));		
		cupomFiscal.setValorPis(MoneyHelper.arredondarDuasCasas(valorPis));
		cupomFiscal.setValorCofins(MoneyHelper.arredondarDuasCasas(valorCofins));
		cupomFiscal.setValorTotalTributacao(MoneyHelper.arredondarDuasCasas(valorTotalTributacao));
		
		
		// Coupon freight is added once to the total and stored as the subtotal surcharge. It is
		// not taken from the items' freight shares.
		cupomFiscal.setValorAcrescimoSubtotal(valorFrete);		
		cupomFiscal.setValorTotalCupom(valorProduto.subtract(valorDesconto).add(valorOutrasDesp).add(valorFrete));

	}

	/**
	 * Sums the quantity of every line whose product equals produto. The kit alternative also
	 * requires the same product, so lines count whatever their kit. An empty coupon gives zero.
	 */
	public BigDecimal getQuantidadeProdutoVenda(Produto produto, Produto kitProduto) {
		BigDecimal qtde = BigDecimal.ZERO;
		if (!cupomFiscal.getItensCupomFiscal().isEmpty()) {
			for (ItemCupomFiscal item : cupomFiscal.getItensCupomFiscal()) {
				if (item.getProduto().equals(produto)
						|| ((item.getKitProduto() != null && item.getKitProduto().equals(kitProduto)) && (item.getProduto().equals(produto)))) {
					qtde = qtde.add(item.getQuantidade());
				}
			}
			return qtde;
		} else {
			return qtde;
		}
	}
	
	/**
	 * Calcula/recalcula apenas os valores do item passado como parâmetro
	 * @param item
	 */
	public void calcularValoresItemIndividual(ItemCupomFiscal item){
		CupomFiscal cupom = cupomFiscal;		
		
		BigDecimal valorIcms = cupom.getValorIcms();
		BigDecimal valorProduto = cupom.getValorTotalProdutos();
		BigDecimal valorDesconto =  cupom.getValorDesconto();
		BigDecimal valorPis = cupom.getValorPis();
		BigDecimal valorCofins = cupom.getValorCofins();
		BigDecimal valorOutrasDesp = cupom.getValorOutrasDespesas();
		BigDecimal valorTotalTributacao = cupom.getValorTotalTributacao();
		try {
			item = createOrUpdateItemCupomFiscal(item, item.getProduto(), item.getQuantidade(), item.getValorDesconto(), item.getValorUnitario(), item.getValorTaxaServico());
			valorIcms = valorIcms.add(item.getValorIcms());
			valorProduto = valorProduto.add(item.getValorTotal());
			valorPis = valorPis.add(item.getValorPis());
			valorCofins = valorCofins.add(item.getValorCofins());			

			if(item.getValorDesconto() != null && item.getValorDesconto().compareTo(BigDecimal.ZERO) > 0){
				valorDesconto = valorDesconto.add(item.getValorDesconto());
			}
			
			if(item.getValorTotalTributacao().compareTo(BigDecimal.ZERO) > 0){
				valorTotalTributacao = MoneyHelper.arredondarDuasCasas(valorTotalTributacao.add(item.getValorTotalTributacao()));
			}
			
		} catch (Exception e) {
			log.error(e.getMessage());	
		}

		cupomFiscal.setValorIcms(MoneyHelper.arredondarDuasCasas(valorIcms));
		cupomFiscal.setValorTotalProdutos(MoneyHelper.arredondarDuasCasas(valorProduto));
		cupomFiscal.setValorDesconto(MoneyHelper.arredondarDuasCasas(valorDesconto));		
		cupomFiscal.setValorPis(MoneyHelper.arredondarDuasCasas(valorPis));
		cupomFiscal.setValorCofins(MoneyHelper.arredondarDuasCasas(valorCofins));
		cupomFiscal.setValorTotalTributacao(MoneyHelper.arredondarDuasCasas(valorTotalTributacao));
		cupomFiscal.setValorTotalCupom(valorProduto.subtract(valorDesconto).add(valorOutrasDesp));
	}

	/**
	 * Shortcut with no service fee that may ask for add-ons when the preferences allow it.
	 */
	public ItemCupomFiscal adicionarItemCupomFiscal(Produto p, BigDecimal qtde, BigDecimal desconto, BigDecimal valorUnit) throws Exception {
		return adicionarItemCupomFiscal(p, qtde, desconto, valorUnit, BigDecimal.ZERO, true);
	}
	
	/**
	 * Builds and prices an item, optionally asks for add-ons, and refuses a product whose CFOP is
	 * not an exit. It then sets CSTs and rates, approximate taxes and tax values, and only then
	 * appends the item and renumbers positions. A null result means nothing was added, either
	 * because a required add-on was not chosen or because an error was shown to the user.
	 */
	public ItemCupomFiscal adicionarItemCupomFiscal(Produto p, BigDecimal qtde, BigDecimal desconto, BigDecimal valorUnit, final BigDecimal valorTaxaServico, boolean solicitarAdicionais) {
		try {
			ItemCupomFiscal item = new ItemCupomFiscal();
			item = createOrUpdateItemCupomFiscal(item, p, qtde, desconto, valorUnit, valorTaxaServico);
			
			if(solicitarAdicionais && !PreferenciaHelper.getPreferenciaEmpresaLogada().isNaoExibirAdicionaisProduto()){
				buscarInserirAdicionaisAoProduto(item, false, false);
				// A product that requires an add-on aborts when the dialog left none selected,
				// including when the user cancelled it.
				if(item.getProduto().isObrigatorioInformarAdicional() && item.getAdicionais().isEmpty()){
					return null;
				}
			}

			// The tax rule is picked for a final consumer sale, from the product and the coupon's
			// emission date.
			AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVendaConsumidorFinal(item.getProduto(), item.getCupomFiscal().getDataEmissao(), null);
			if(trib.getCfop() != null){
				// Only a CFOP whose type is marked "S" is accepted. Any other value throws, and
				// the catch below shows the message.
				if(!trib.getCfop().getTipoCfop().getEntradaSaida().equals("S")){
					throw new ValidationException("O CFOP do produto "+item.getDescricaoProduto()+" não é de saída", null);
				}
			}
			
			ImpostoHelper.setCstsAliquotasProduto(trib, item); 
			item.setValorTotalTributacao(ImpostoHelper.calcularValorAproximadoImpostosIbpt(item));
			// Tax values use the item total, which atualizarValorTributacaoItem reduces by any
			// positive discount.
			atualizarValorTributacaoItem(item, trib, item.getValorTotal());
			
			cupomFiscal.adicionarItem(item);
			arrumarPosicao();

			return item;
		} catch (Exception e) {
			log.error(e.getMessage());	
			MessageHelper.openErrorStatus("Erro ao adicionar item na NFC-e", 
					e.getMessage());			
			return null;
		}
	}

	/**
	 * Fills the item from the product and the given amounts, then computes the total as unit price
	 * times quantity, rounded to two places. For example, 3 × 2.50 gives 7.50. An existing
	 * description is kept, so texts extended with add-ons survive recalculation. Additional info
	 * is reset from the product on every call.
	 */
	private ItemCupomFiscal createOrUpdateItemCupomFiscal(ItemCupomFiscal itemCupomFiscal, Produto p, BigDecimal qtde, BigDecimal desconto,
			BigDecimal valorUnit, final BigDecimal taxaServico) throws Exception {
		try {
			itemCupomFiscal.setCupomFiscal(cupomFiscal);
			itemCupomFiscal.setProduto(p);
			if(itemCupomFiscal.getDescricaoProduto() == null){
				itemCupomFiscal.setDescricaoProduto(p.getDescricao());	
			}
			itemCupomFiscal.setInfAdicional(p.getInfAdicional());
			itemCupomFiscal.setQuantidade(qtde);
			itemCupomFiscal.setValorUnitario(valorUnit);
			itemCupomFiscal.setValorDesconto(desconto);		
			itemCupomFiscal.setValorTaxaServico(taxaServico);

			BigDecimal valorTotal = MoneyHelper.multiplicar(itemCupomFiscal.getValorUnitario(), itemCupomFiscal.getQuantidade());			
			itemCupomFiscal.setValorTotal(MoneyHelper.arredondarDuasCasas(valorTotal));


			return itemCupomFiscal;

		} catch (Exception e) {
			log.error(e.getMessage());	
			throw e;
		}		
	}

	/**
	 * Under the regime whose code is "SI", ICMS, PIS and COFINS are set to zero. Otherwise the
	 * base is the total minus a positive discount; for example, 100.00 with a discount of 10.00
	 * gives 90.00. ICMS is zero for CST 60, 41 and 40 and computed for the others. PIS and COFINS
	 * come from the item rates, with null taken as zero, and are then forced to zero for the
	 * listed PIS/COFINS CSTs.
	 */
	public void atualizarValorTributacaoItem(ItemCupomFiscal itemCupomFiscal, AbstractTributacaoVenda trib, BigDecimal valorTotal) {

		if(EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SI")){
			itemCupomFiscal.setValorIcms(BigDecimal.ZERO);
			itemCupomFiscal.setValorPis(BigDecimal.ZERO);
			itemCupomFiscal.setValorCofins(BigDecimal.ZERO);	
		}else{
			if(itemCupomFiscal.getValorDesconto()!= null && itemCupomFiscal.getValorDesconto().compareTo(BigDecimal.ZERO) > 0){
				valorTotal = MoneyHelper.subtrair(valorTotal, itemCupomFiscal.getValorDesconto());
			}		
			// Both CSTs must already be set on the item, as ImpostoHelper.setCstsAliquotasProduto
			// does when items are added.
			String codigoCstIcms = itemCupomFiscal.getCstIcms().getCodigo();
			String codigoCstPis = itemCupomFiscal.getCstPisCofins().getCodigo();

			if(codigoCstIcms.equals("60") || codigoCstIcms.equals("41") || codigoCstIcms.equals("40")) {
				itemCupomFiscal.setValorIcms(BigDecimal.ZERO);
			}else{
				BigDecimal valorIcms = ImpostoHelper.calcularValorIcmsItem(trib, valorTotal, itemCupomFiscal);
				itemCupomFiscal.setValorIcms(MoneyHelper.arredondarDuasCasas(valorIcms));
			}

			BigDecimal aliquotaPis = itemCupomFiscal.getAliquotaPis() != null ? itemCupomFiscal.getAliquotaPis() : BigDecimal.ZERO;
			BigDecimal aliquotaCofins = itemCupomFiscal.getAliquotaCofins() != null ? itemCupomFiscal.getAliquotaCofins() : BigDecimal.ZERO;
			itemCupomFiscal.setValorPis(MoneyHelper.arredondarDuasCasas(trib.calcularPisCofinsValor(valorTotal, aliquotaPis)));
			itemCupomFiscal.setValorCofins(MoneyHelper.arredondarDuasCasas(trib.calcularPisCofinsValor(valorTotal, aliquotaCofins)));

			// This zeroing runs after the computation, so for these CSTs the values computed just
			// above are always replaced.
			if (Arrays.asList("04", "05", "06", "07", "08", "09","70","71","72","73","74","75").contains(codigoCstPis)) {
				itemCupomFiscal.setValorPis(BigDecimal.ZERO);
				itemCupomFiscal.setValorCofins(BigDecimal.ZERO);
			}
		}

	}



	/**
	 * Fetches the tax rule for each item again and recomputes its ICMS, PIS and COFINS values.
	 * CSTs and rates already on the item are kept.
	 */
	private void atualizarTributacaoNota() throws Exception {
		for (ItemCupomFiscal itemCupomFiscal : cupomFiscal.getItensCupomFiscal()) {
			AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVendaConsumidorFinal(itemCupomFiscal.getProduto(), itemCupomFiscal.getCupomFiscal().getDataEmissao(), null);
			atualizarValorTributacaoItem(itemCupomFiscal, trib, itemCupomFiscal.getValorTotal());
		}
	}

	

	/**
	 * Only a negative balance produces change. For example, -10.00 records change of 10.00 and
	 * posts it to the payments. Zero or positive leaves the coupon's change value as it was.
	 */
	private void settarTroco() {
		if (valorTroco.compareTo(BigDecimal.ZERO) >= 0) 
			return;
		cupomFiscal.setValorTroco(valorTroco.negate());

		FormaPagamentoViewModel.lancarValorTrocoNoPagamento(cupomFiscal, cupomFiscal.getValorTroco());
	}
	
	/**
	 * Seta o cliente da nota com cliente selecionado
	 */
	public void adicionarClienteCupomFiscal(final ClienteFornecedor clifor){
		
		// The name and document come from the record, replacing any document typed in the CPF
		// dialog.
		cupomFiscal.setDestinatario(clifor);
		cupomFiscal.setNomeDestinatario(clifor.getNome());
		cupomFiscal.setCpfDestinatario(clifor.getCpfCnpj());
	}
	
	/**
	 * Retirar o cliente da nota com cliente não identficado
	 */
	public void removerClienteCupomFiscal(){
		// Clears all three recipient fields together so the coupon goes out as an unidentified
		// consumer.
		cupomFiscal.setDestinatario(null);
		cupomFiscal.setNomeDestinatario(null);
		cupomFiscal.setCpfDestinatario(null);
	}
	
	/**
	 * Traz a quantidade de itens
	 */
	
	public BigDecimal getQuantidadeItens() {
		BigDecimal totalItens = BigDecimal.ZERO;
		Integer total;

		for (ItemCupomFiscal item : cupomFiscal.getItensCupomFiscal()) {
			try {
				total = Integer.parseInt(item.getQuantidade().toString());
			} catch (Exception e) {
				total = 1;
			}

			totalItens = totalItens.add(new BigDecimal(total));
		}

		return totalItens;
	}
	
	/**
	 * Stores the total minus the amount paid, rounded. For example, a total of 47.50 with 50.00
	 * paid gives -2.50, which settarTroco later records as 2.50 change.
	 */
	public void atualizarValorTroco(BigDecimal totalPago) {
		setValorTroco(MoneyHelper.arredondarDuasCasas(cupomFiscal.getValorTotalCupom().subtract(totalPago)));		
	}
	
	/**
	 * Returns true at the first payment in installment (crediário) or customer-credit form, and
	 * false when there are none.
	 */
	public boolean verificarFormaPagamentoCrediarioCredito(){
		for (final FormaPagamentoCupomFiscal forma : cupomFiscal.getFormasPagamentos()) {			
			if(forma.getForma().equals(FormaPagamentoEnum.CREDIARIO) || forma.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)){
				return true;				
			}
		}
		return false;
	}

	/**
	 * Valida produto abaixo parâmetrizado valor minimo na preferência da empresa.
	 * Se tiver algum produto abaixo do valor mínimo permitido, exibe uma tabela informando quais produtos estão com o valor incorreto.
	 * @return true - valor foi atualizado ou pode permanecer do mesmo modo
	 * 			false - valor ainda abaixo do permitido ou outro problema
	 */
	public boolean validarItensValorAbaixoMinimo(){
		// When the preference is on, every item is checked and each product is refreshed from the
		// database after its check. A non-empty list then opens the password dialog, and only OK
		// returns true. With the preference off or no item below the minimum, the result is true.
		if(PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaValorAbaixoMinimo()){
			String lista = "";
			for (ItemCupomFiscal item : cupomFiscal.getItensCupomFiscal()){
				lista += listaProdutosValorAbaixo(item);
				EntityManagerHelper.refresh(item.getProduto());
			}
			if(!lista.isEmpty()){
				SolicitacaoSenhaDetailsDialog dialog = new SolicitacaoSenhaDetailsDialog("Produtos abaixo do valor permitido", lista);
				if(dialog.open() != Dialog.OK){				
					return false;
				}
				return true;
			}
			return true;
		}
		return true;

	}

	
	/**
	 * Valida produto abaixo parâmetrizado valor minimo na preferência da empresa.
	 * Se tiver algum produto abaixo do valor mínimo permitido, exibe uma tabela informando quais produtos estão com o valor incorreto.
	 * @param item
	 * @return true - valor foi atualizado ou pode permanecer do mesmo modo
	 * 			false - valor ainda abaixo do permitido ou outro problema
	 */
	public boolean validarItemValorAbaixoMinimo(ItemCupomFiscal item){
		// Same check as above for a single item, without refreshing the product.
		if(PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaValorAbaixoMinimo()){
			String lista = listaProdutosValorAbaixo(item);
			if(!lista.isEmpty()){
				SolicitacaoSenhaDetailsDialog dialog = new SolicitacaoSenhaDetailsDialog("Produtos abaixo do valor permitido", lista);
				if(dialog.open() != Dialog.OK){				
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Descreve o item caso esteja abaixo do valor mínimo do produto.
	 * @param item
	 * @return descrição do item com o valor mínimo e o valor informado, ou vazio se o valor for válido
	 */
	@SuppressWarnings("deprecation")
	public String listaProdutosValorAbaixo(ItemCupomFiscal item){
		StringBuilder sbProdutos = new StringBuilder();

		if(!(new ProdutoService().validarValorMinimo(item.getProduto(), item.getValorUnitario(), item.getValorDesconto(), item.getQuantidade()))){

			if(item.getDescricaoProduto().length() > 20){
				sbProdutos.append(item.getDescricaoProduto().substring(0, 17));
				sbProdutos.append("..."); 
			}else{
				sbProdutos.append(item.getDescricaoProduto());
			}
			sbProdutos.append(". Valor mínimo: ");
			// Currency here uses the JVM's default locale, unlike the tooltip, which uses
			// FormatterHelper.BRAZIL.
			sbProdutos.append(NumberFormat.getCurrencyInstance().format((item.getQuantidade().multiply(item.getProduto().getValorMinimo()))));
			sbProdutos.append(" - Informado: ");
			sbProdutos.append(NumberFormat.getCurrencyInstance().format(MoneyHelper.subtrair(item.getValorUnitario().multiply(item.getQuantidade()),item.getValorDesconto())));
			sbProdutos.append("\n");

		}
		return sbProdutos.toString();
	}

	public BigDecimal getValorTroco() {
		return valorTroco;
	}

	public void setValorTroco(BigDecimal valorTroco) {
		this.valorTroco = valorTroco;
	}

	/**
	 * Converts an accounting note into a new coupon marked as accounting, which spares it the
	 * cash-session and seller checks on save. Items are copied with their tax fields, including
	 * IPI and ST. Payments are copied without installments. Totals are recomputed and the coupon
	 * is saved. When the save succeeds, the note's auxiliary sales are linked to the coupon and
	 * the coupon is reloaded. A failed creation or save returns CANCEL_STATUS.
	 */
	public IStatus convertNotaContabilEmCupomFiscal(NotaContabil nota) {
		if (novoCupomFiscal() == null) {
			return Status.CANCEL_STATUS;
		}
		
		// Must be set before salvarCupomFiscal, whose accounting branches read this flag.
		cupomFiscal.setContabil(true);
		cupomFiscal.setDestinatario(nota.getDestinatario());
		cupomFiscal.setNomeDestinatario(nota.getNomeDestinatario());
		if (nota.getEnderecoCliente() != null) {
			cupomFiscal.setEnderecoCliente(nota.getEnderecoCliente());
		}
		cupomFiscal.setCpfDestinatario(nota.getCpfDestinatario());
		cupomFiscal.setInformacoesComplementares(nota.getDadosAdicionais());
		if (nota.getVendedorFuncionario() != null) {
			cupomFiscal.setVendedor(nota.getVendedorFuncionario());
		}
		
		
		for (ItemNotaContabil item : nota.getItensNotaContabil()) {
			ItemCupomFiscal itemCupom = new ItemCupomFiscal();
			
			itemCupom.setCupomFiscal(cupomFiscal);
			itemCupom.setAliquotaCofins(item.getAliquotaCofins());
			itemCupom.setAliquotaIcms(item.getAliquotaIcms());
			itemCupom.setAliquotaPis(item.getAliquotaPis());
			itemCupom.setAliquotaIpi(item.getAliquotaIpi());
			itemCupom.setCfop(item.getCfop());
			itemCupom.setCstIcms(item.getCstIcms());
			itemCupom.setCstPisCofins(item.getCstPisCofins());
			itemCupom.setCstIpi(item.getCstIpi());
			itemCupom.setDescricaoProduto(item.getDescricaoProduto());
			itemCupom.setInfAdicional(item.getInfAdicional());
			itemCupom.setPosicaoItem(item.getPosicaoItem());
			itemCupom.setProduto(item.getProduto());
			itemCupom.setQuantidade(item.getQuantidade());
			itemCupom.setValorCofins(item.getValorCofins());
			itemCupom.setValorDesconto(item.getValorDesconto());
			itemCupom.setValorIcms(item.getValorIcms());
			itemCupom.setValorOutros(item.getValorOutros());
			itemCupom.setValorPis(item.getValorPis());
			itemCupom.setValorTotal(item.getValorTotal());
			itemCupom.setValorTotalTributacao(item.getValorTotalTributacao());
			itemCupom.setValorUnitario(item.getValorUnitario());
			itemCupom.setTipoItem(item.getTipoItem());
			itemCupom.setBaseCalcIcms(item.getBaseCalcIcms());
			itemCupom.setPercentualRedBCIcms(item.getPercentualRedBCIcms());
			itemCupom.setValorIcmsST(item.getValorIcmsST());
			itemCupom.setValorBCST(item.getValorBCST());

			cupomFiscal.adicionarItem(itemCupom);
		}
		
		for ( final FormaPagamentoNotaContabil  forma : nota.getFormasPagamentos()) {
			final FormaPagamentoCupomFiscal formaNFC = new FormaPagamentoCupomFiscal();
			
			formaNFC.setAcrescimo(forma.getAcrescimo());
			formaNFC.setBandeiraCartao(forma.getBandeiraCartao());
			formaNFC.setCnpjCredenciadora(forma.getCnpjCredenciadora());
			formaNFC.setDesconto(forma.getDesconto());
			formaNFC.setDocumentoFiscal(forma.getDocumentoFiscal());
			formaNFC.setForma(forma.getForma());
			formaNFC.setMaquinaCartao(forma.getMaquinaCartao());
			formaNFC.setMovimentacaoCreditoSaida(forma.getMovimentacaoCreditoSaida());
			formaNFC.setCupomFiscal(cupomFiscal);
			formaNFC.setNumeroTransacao(forma.getNumeroTransacao());
			formaNFC.setVale(forma.getVale());
			formaNFC.setValorPago(forma.getValorPago());
			cupomFiscal.getFormasPagamentos().add(formaNFC);
		}
		
		// Totals must be rebuilt from the copied items before saving, because the payment check
		// compares against the total.
		recalcularValoresCupomFiscal();
		if(this.salvarCupomFiscal().isOK()){
			if (nota.getAuxiliares() != null && !nota.getAuxiliares().isEmpty()) {
				VendasOrigemService service = new VendasOrigemService();
				for (Object aux : nota.getAuxiliares()) {
					// Each auxiliary entry is an Object array whose first element's text is parsed
					// as the auxiliary sale id linked to the coupon.
					Object[] auxiliar = (Object[]) aux;
					service.insertVendasOrigemAuxiliarVendaCupomSat(new Long(auxiliar[0].toString()), cupomFiscal.getId());
				}
			}
			
			// Reloads so the working slot holds the entity as stored after the links were
			// inserted.
			cupomFiscal = findCupomFiscal(cupomFiscal.getId());
			
			return Status.OK_STATUS;
		}else{
			return Status.CANCEL_STATUS;
		}
			
	}
	
	/**
	 * Builds a coupon from an auxiliary sale. The customer is copied only when a document is
	 * present. Items are added without the add-on prompt and keep the sale's descriptions.
	 * Payments are copied with their installments, and customer-credit payments are debited from
	 * the customer's balance. The sale's origins move to the coupon, freight is spread over the
	 * items, and the coupon is saved. Any item refused by adicionarItemCupomFiscal cancels the
	 * conversion.
	 */
	public IStatus converterAuxiliarVendaEmCupom(AuxiliarVenda auxiliarVenda) {
		// novoCupomFiscal returns null without clearing the slot, so its result is checked
		// rather than the slot.
		if (novoCupomFiscal() == null) {
			return Status.CANCEL_STATUS;
		}
		
		if (auxiliarVenda.getCpfCliente() != null) {
			cupomFiscal.setDestinatario(auxiliarVenda.getClienteFornecedor());
			cupomFiscal.setNomeDestinatario(auxiliarVenda.getNomeCliente());
			cupomFiscal.setCpfDestinatario(auxiliarVenda.getCpfCliente());
			if(auxiliarVenda.getEnderecoCliente() != null){
				cupomFiscal.setEnderecoCliente(auxiliarVenda.getEnderecoCliente());
			}
		}
		// Freight is set here and spread across the items by inserirTaxaEntregaItem before saving.
		cupomFiscal.setValorFrete(auxiliarVenda.getValorTaxaEntrega());
		cupomFiscal.setTabelaPreco(auxiliarVenda.getTabelaPreco());
		
		if (auxiliarVenda.getObservacoes() != null) {
			cupomFiscal.setInformacoesComplementares(auxiliarVenda.getObservacoes());
		}
		
		if (auxiliarVenda.getVendedor() != null) {
			cupomFiscal.setVendedor(auxiliarVenda.getVendedor());
		}
		
		for (ProdutoAuxiliarVenda item : auxiliarVenda.getProdutos()) {
			ItemCupomFiscal itemCupom = adicionarItemCupomFiscal(item.getProduto(), item.getQuantidade(), item.getDesconto(), 
					item.getValor(), item.getValorTaxaServico(), false);
			if(itemCupom == null){
				return Status.CANCEL_STATUS;
			}			
			// The sale's description replaces the product description set when the item was built.
			itemCupom.setDescricaoProduto(item.getDescricaoProduto());
		}
		
		for (FormaPagamentoAuxiliarVenda forma : auxiliarVenda.getFormasPagamento()) {
			FormaPagamentoCupomFiscal formaCupom = new FormaPagamentoCupomFiscal();
			formaCupom.setAcrescimo(forma.getAcrescimo());
			formaCupom.setBandeiraCartao(forma.getBandeiraCartao());
			formaCupom.setCnpjCredenciadora(forma.getCnpjCredenciadora());
			formaCupom.setDesconto(forma.getDesconto());
			formaCupom.setForma(forma.getForma());
			formaCupom.setMaquinaCartao(forma.getMaquinaCartao());
			formaCupom.setCupomFiscal(cupomFiscal);
			formaCupom.setNumeroTransacao(forma.getNumeroTransacao());
			formaCupom.setVale(forma.getVale());
			formaCupom.setValorPago(forma.getValorPago());
			formaCupom.setValor(forma.getValor());
			formaCupom.setTroco(forma.getTroco());
			formaCupom.setObservacao(forma.getObservacao());
			formaCupom.setMovimentacaoOutro(forma.getMovimentacaoOutro());
			formaCupom.setContaBancaria(forma.getContaBancaria());
			if (forma.getParcelas() != null && !forma.getParcelas().isEmpty()) {
				List<ParcelaPagamentoCfe> parcelasCfe = Lists.newArrayList();
				for (ParcelaPagamentoAuxiliarVenda parcela : forma.getParcelas()) {
					ParcelaPagamentoCfe parcNfc = new ParcelaPagamentoCfe();
					parcNfc.setDataVencimento(parcela.getDataVencimento());
					parcNfc.setNumeroParcela(parcela.getNumeroParcela());
					parcNfc.setValor(parcela.getValor());
					
					parcelasCfe.add(parcNfc);
				}
				
				formaCupom.setParcelas(parcelasCfe);
			}
			// Needs a coupon recipient with a credit record. The balance is lowered in memory by
			// the amount paid; for example, a credit of 100.00 with 30.00 paid leaves 70.00. A
			// MovimentacaoCreditoSaida records the debit against this payment.
			if (formaCupom.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
				CreditoCliente creditoCliente = cupomFiscal.getDestinatario().getCreditoCliente();
				MovimentacaoCreditoSaida movimentacaoCredito = new MovimentacaoCreditoSaidaService().createMovimentacaoCredito(creditoCliente);
				movimentacaoCredito.setValor(forma.getValorPago());
				movimentacaoCredito.setFormaPagamento(formaCupom);
				creditoCliente.setValorCredito(MoneyHelper.subtrair(creditoCliente.getValorCredito(), movimentacaoCredito.getValor()));
				formaCupom.setMovimentacaoCreditoSaida(movimentacaoCredito);
			}
			cupomFiscal.getFormasPagamentos().add(formaCupom);
		}
		
		// Each origin is detached from the auxiliary sale and attached to the coupon. The coupon's
		// origin list is created on first use.
		if (auxiliarVenda.getOrigemVenda() != null) {
			for (VendasOrigem origem : auxiliarVenda.getOrigemVenda()) {
				origem.setAuxiliarVenda(null);
				origem.setCupomFiscalSAT(cupomFiscal);
				if (cupomFiscal.getOrigemVenda() == null) {
					cupomFiscal.setOrigemVenda(new ArrayList<VendasOrigem>());
				}
				cupomFiscal.getOrigemVenda().add(origem);
			}
		}
		// Runs after the items exist, since an empty item list leaves freight undistributed.
		inserirTaxaEntregaItem();
		return this.salvarCupomFiscal();		
	}

	/**
	 * Builds a coupon from a gourmet tab. Prepaid forms are flagged and appended to the caller's
	 * formasPagamento list, which this method therefore changes. The customer comes from the tab
	 * and the waiter becomes the seller. Items are priced with their surcharges and carry their
	 * add-ons. Totals are rebuilt before payments, and the change is the sum of the forms' change.
	 * The coupon is then linked to the tab and saved.
	 */
	public IStatus converterContaGourmetEmCupom(ContaGourmet contaGourmet, List<FormaPagamentoContaGourmet> formasPagamento) {
		if (novoCupomFiscal() == null) {
			return Status.CANCEL_STATUS;
		}
		
		BigDecimal vlrTroco = null;
		for (FormaPagamentoContaGourmet formaAdiantamento : contaGourmet.getFormasPagamentosAdiantados()){
			formaAdiantamento.setPagoAntecipadamente(true);
		}
		formasPagamento.addAll(contaGourmet.getFormasPagamentosAdiantados());
		
		cupomFiscal.setDestinatario(contaGourmet.getCliente());
		cupomFiscal.setNomeDestinatario(contaGourmet.getNome());
		cupomFiscal.setCpfDestinatario(contaGourmet.getCpf());
		cupomFiscal.setInformacoesComplementares(contaGourmet.getObservacao());
		if (contaGourmet.getGarcom() != null) {
			cupomFiscal.setVendedor(contaGourmet.getGarcom());
		}
		
		for (ItemContaGourmet item : contaGourmet.getProdutosBaixados()) {
			// The unit price includes the item surcharge: a value of 20.00 with 2.00 surcharge is
			// priced at 22.00.
			final ItemCupomFiscal itemCFe = adicionarItemCupomFiscal(item.getProduto(), item.getQuantidade(), item.getDesconto(), item.getValorItem().add(item.getAcrescimo()), item.getValorTaxaServico(), false);
			if(itemCFe == null){
				return Status.CANCEL_STATUS;
			}
			itemCFe.setDescricaoProduto(item.getDescricaoComAdicionais());
			for (AdicionalItemContaGourmet adicionalContaGourmet : item.getAdicionais()){
				itemCFe.getAdicionais().add(adicionalContaGourmet.getAdicional());
			}	
		}
		
		// Totals are rebuilt from the items before payments are added.
		recalcularValoresCupomFiscal();
		
		for (FormaPagamentoContaGourmet forma : formasPagamento) {
			FormaPagamentoCupomFiscal formaCupom = new FormaPagamentoCupomFiscal();
			formaCupom.setAcrescimo(forma.getAcrescimo());
			formaCupom.setBandeiraCartao(forma.getBandeiraCartao());
			formaCupom.setCnpjCredenciadora(forma.getCnpjCredenciadora());
			formaCupom.setDesconto(forma.getDesconto());
			formaCupom.setForma(forma.getForma());
			formaCupom.setMaquinaCartao(forma.getMaquinaCartao());
			formaCupom.setCupomFiscal(cupomFiscal);
			formaCupom.setNumeroTransacao(forma.getNumeroTransacao());
			formaCupom.setVale(forma.getVale());
			formaCupom.setValorPago(forma.getValorPago());
			formaCupom.setValor(forma.getValor());
			formaCupom.setTroco(forma.getTroco());
			formaCupom.setClifor(forma.getClifor());
			formaCupom.setObservacao(forma.getObservacao());
			formaCupom.setMovimentacaoOutro(forma.getMovimentacaoOutro());
			formaCupom.setContaBancaria(forma.getContaBancaria());
			if (forma.getParcelas() != null && !forma.getParcelas().isEmpty()) {
				List<ParcelaPagamentoCfe> parcelasNFC = Lists.newArrayList();
				for (ParcelaPagamentoContaGourmet parcela : forma.getParcelas()) {
					ParcelaPagamentoCfe parcCfe = new ParcelaPagamentoCfe();
					parcCfe.setDataVencimento(parcela.getDataVencimento());
					parcCfe.setNumeroParcela(parcela.getNumeroParcela());
					parcCfe.setValor(parcela.getValor());
					
					parcelasNFC.add(parcCfe);
				}
				
				formaCupom.setParcelas(parcelasNFC);
			}
			if (formaCupom.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
				CreditoCliente creditoCliente = cupomFiscal.getDestinatario().getCreditoCliente();
				MovimentacaoCreditoSaida movimentacaoCredito = new MovimentacaoCreditoSaidaService().createMovimentacaoCredito(creditoCliente);
				movimentacaoCredito.setValor(forma.getValorPago());
				movimentacaoCredito.setFormaPagamento(formaCupom);
				creditoCliente.setValorCredito(MoneyHelper.subtrair(creditoCliente.getValorCredito(), movimentacaoCredito.getValor()));
				formaCupom.setMovimentacaoCreditoSaida(movimentacaoCredito);
			}
			cupomFiscal.getFormasPagamentos().add(formaCupom);
			
			// The first form's change starts the sum, and later ones are added. Forms with 5.00
			// and 0.00 change give 5.00, and an empty list leaves the change null.
			if (vlrTroco == null){
				vlrTroco = forma.getTroco();
			} else {
				vlrTroco = vlrTroco.add(forma.getTroco());
			}
		}
		
		cupomFiscal.setValorTroco(vlrTroco);
		cupomFiscal.setContaGourmet(contaGourmet);
		
		return this.salvarCupomFiscal();
	}
	
	/**
	 * Reprices every item from the price table, then rebuilds all totals. For example, a table
	 * price of 8.00 on a quantity of 3 gives an item total of 24.00. The final recalculation
	 * replaces whatever the per-item update accumulated.
	 */
	public void setarTabelaPreco(TabelaPreco tabelaPreco) {
		cupomFiscal.setTabelaPreco(tabelaPreco);
		for (ItemCupomFiscal produto : cupomFiscal.getItensCupomFiscal()) {
			produto.setValorUnitario(TabelaPrecoHelper.calcularValorProduto(produto.getProduto(), tabelaPreco));
			produto.setValorTotal(produto.getValorUnitario().multiply(produto.getQuantidade()));
			calcularValoresItemIndividual(produto);
		}
		recalcularValoresCupomFiscal();
	}
	
	/**
	 * Returns each item to the product's commercial unit price rounded to two places, then
	 * rebuilds the totals.
	 */
	public void removerTabelaPreco() {
		cupomFiscal.setTabelaPreco(null);
		for (ItemCupomFiscal produto : cupomFiscal.getItensCupomFiscal()) {
			produto.setValorUnitario(MoneyHelper.arredondarDuasCasas(produto.getProduto().getValorUnitarioComercial()));
			produto.setValorTotal(produto.getValorUnitario().multiply(produto.getQuantidade()));
			calcularValoresItemIndividual(produto);
		}
		recalcularValoresCupomFiscal();
	}
	
	/**
	 * Adds interest to the coupon and spreads it over the items in proportion to their totals,
	 * with the last item taking what remains. For example, 10.00 on a 200.00 coupon is a 5% rate.
	 * Items of 120.00 and 80.00 get 6.00 and then the remaining 4.00. A share larger than what
	 * remains is capped at the remainder.
	 */
	public void lancarJuros(BigDecimal juros){
		cupomFiscal.setValorTotalJuros(cupomFiscal.getValorTotalJuros().add(juros));
		int quantidadeItens = cupomFiscal.getItensCupomFiscal().size();
		BigDecimal totalJuros = BigDecimal.ZERO;
		totalJuros = juros;
		// Converts the interest into a percentage of the current coupon total, which must be
		// non-zero.
		juros = MoneyHelper.dividir(juros.multiply(MoneyHelper.ONE_HUNDRED),cupomFiscal.getValorTotalCupom());
		for(ItemCupomFiscal item:cupomFiscal.getItensCupomFiscal()){
			BigDecimal jurosItem = BigDecimal.ZERO;
			if(quantidadeItens == 1){
				jurosItem = totalJuros;
			}else{
				jurosItem = MoneyHelper.dividir(item.getValorTotal().multiply(juros),MoneyHelper.ONE_HUNDRED);
			}
			if(totalJuros.subtract(jurosItem).compareTo(BigDecimal.ZERO) >= 0){
				item.setValorJuros(item.getValorJuros().add(jurosItem));
			}else{
				item.setValorJuros(item.getValorJuros().add(totalJuros));
			}
			if(totalJuros.subtract(jurosItem).compareTo(BigDecimal.ZERO)>= 0){
				totalJuros = totalJuros.subtract(jurosItem);
			}else{
				totalJuros = BigDecimal.ZERO;
			}
			quantidadeItens--;
		}
	}
	
/**
 * Takes back interest from the items using the same proportional split. The rate is based on the
 * total plus the interest; for example, 10.00 against a total of 190.00 gives 5%. The last item
 * loses whatever remains.
 */
public void removerJurosFormaPagamento(BigDecimal juros){
	int quantidadeItens = cupomFiscal.getItensCupomFiscal().size();	
	BigDecimal totalJuros = juros;
	juros = MoneyHelper.dividir(juros.multiply(MoneyHelper.ONE_HUNDRED),cupomFiscal.getValorTotalCupom().add(juros));
	for(ItemCupomFiscal item:cupomFiscal.getItensCupomFiscal()){
		BigDecimal jurosItem = BigDecimal.ZERO;
		if(quantidadeItens == 1){
			jurosItem = totalJuros;
		}else{
			jurosItem = MoneyHelper.dividir(item.getValorTotal().multiply(juros),MoneyHelper.ONE_HUNDRED);
		}
		if(totalJuros.subtract(jurosItem).compareTo(BigDecimal.ZERO) >= 0){
			item.setValorJuros(item.getValorJuros().subtract(jurosItem));
		}else{
			item.setValorJuros(item.getValorJuros().subtract(totalJuros));
		}
		// Totals are rebuilt after every item, while the rate computed above stays fixed for the
		// whole loop.
		recalcularValoresCupomFiscal();
		totalJuros = totalJuros.subtract(jurosItem);
		quantidadeItens--;
	}
	
}

	/**
	 * Shortcut that sends without a success notification; failures are still notified.
	 */
	public void enviarXmlApiVelvonor(final CupomFiscal cupomFiscal) {
		enviarXmlApiVelvoNor(cupomFiscal, false);
	}

	/**
	 * Reloads the coupon, then sends the processed XML when the general return code marks it
	 * authorized, and the raw XML otherwise. The success notification appears only when the flag
	 * is true. On failure, the job's first recorded error is shown if there is one, and a generic
	 * message otherwise. A null coupon returns without scheduling anything.
	 */
	public void enviarXmlApiVelvoNor(CupomFiscal cupomFiscal, final boolean mostrarNotificacaoSucesso) {
		if (cupomFiscal == null) {
			return;
		}
		
		cupomFiscal = findCupomFiscal(cupomFiscal.getId());
		
		String xml = cupomFiscal.getConteudoXml();
		if (CodigoRetornoHelper.isAutorizado(cupomFiscal.getCodigoRetorno())) {
			xml = cupomFiscal.getXmlProcCFe();
		}

		final String xmlEnvio = xml;

		final EnviarXmlApiJob job = new EnviarXmlApiJob(xmlEnvio);
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {
				// The listener fires on a worker thread, so logging and notifications run through
				// asyncExec on the display thread.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (event.getResult().isOK()) {
							log.info("O XML foi enviado com sucesso para a API da Nimbus Sistemas"); 
							if (mostrarNotificacaoSucesso) {
								NotifierHelper.notifySuccess("Enviado com sucesso",
										"O XML foi enviado com sucesso para a API da Nimbus Sistemas.");
							}
						} else {
							if (!job.getErros().isEmpty()) {
								NotifierHelper.notifyErro("XML não foi enviado à API", job.getErros().get(0));
							} else {
								NotifierHelper.notifyErro("XML não foi enviado à API",
										"O XML não foi enviado para a API da Nimbus Sistemas. Verifique os parâmetros de integração informados!");
							}
						}
					}
				});
			}
		});
		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.schedule();
	}
	
	/**
	 * Builds a coupon from a delivery. The recipient and document are set only when the document
	 * passes every check on the next line; the name is always copied. Credit payments without a
	 * recipient cancel before any item is added. Items go in without the add-on prompt. Freight,
	 * service fee and payments follow, change is posted to the payments, the total is refreshed on
	 * the entity, and the coupon is saved.
	 */
	public IStatus converterDeliveryEmCupom(Delivery delivery) {
		if (novoCupomFiscal() == null) {
			return Status.CANCEL_STATUS;
		}

		if (!StringUtils.isEmpty(delivery.getCpfCliente()) && !delivery.getCpfCliente().equals("00000000000") &&
				(CpfValidator.isCPF(delivery.getCpfCliente()) || new CnpjValidator().isValid(delivery.getCpfCliente(), null))) {

			cupomFiscal.setDestinatario(delivery.getCliente());
			cupomFiscal.setCpfDestinatario(delivery.getCpfCliente());
		}
		
		cupomFiscal.setNomeDestinatario(delivery.getNomeCliente());
		
		for (FormaPagamentoDelivery formaDelivery : delivery.getFormasPagamento()) {
			if (cupomFiscal.getDestinatario() == null && FormaPagamentoEnum.CREDITOCLIENTE.equals(formaDelivery.getForma())) {
				NotifierHelper.notifyWarn("Atenção!", "Para pagamento com crédito do cliente, informe um CPF/CNPJ válido do cliente.");
				return Status.CANCEL_STATUS;
			}
		}
		
		// A refused item returns CANCEL_STATUS. Exceptions thrown here are only printed, and the
		// loop goes on with the next item.
		for (ItemDelivery item : delivery.getProdutos()) {
			try {
				ItemCupomFiscal itemCupom = adicionarItemCupomFiscal(item.getProduto(), item.getQuantidade(), item.getDesconto(),
						item.getValorItem(), item.getValorTaxaServico(), false);
				if (itemCupom == null) {
					return Status.CANCEL_STATUS;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		cupomFiscal.setValorFrete(delivery.getTaxaEntrega());
		cupomFiscal.setTaxaServico(delivery.getTaxaServico());
		// Change is the sum returned by the payment conversion; it stays null when the delivery
		// has no payments.
		cupomFiscal.setValorTroco(convertFormaPagamentoDeliveryEmFormaPagamentoCupom(delivery.getFormasPagamento()));
		cupomFiscal.setDelivery(delivery);
		
		FormaPagamentoViewModel.lancarValorTrocoNoPagamento(cupomFiscal, cupomFiscal.getValorTroco());
		
		// atualizarValorTotal on the entity refreshes the total after freight and fee are set;
		// recalcularValoresCupomFiscal is not called on this path.
		cupomFiscal.atualizarValorTotal();

		return this.salvarCupomFiscal();
	}

	/**
	 * Appends one coupon payment per delivery payment, with its installments, and returns the sum
	 * of their change. The result is null for an empty list. Customer-credit payments lower the
	 * recipient's credit balance in memory by the amount paid.
	 */
	public BigDecimal convertFormaPagamentoDeliveryEmFormaPagamentoCupom(List<FormaPagamentoDelivery> formas) {
		BigDecimal vlrTroco = null;
		for (final FormaPagamentoDelivery forma : formas) {
			final FormaPagamentoCupomFiscal formaCupom = new FormaPagamentoCupomFiscal();
			formaCupom.setAcrescimo(forma.getAcrescimo());
			formaCupom.setBandeiraCartao(forma.getBandeiraCartao());
			formaCupom.setCnpjCredenciadora(forma.getCnpjCredenciadora());
			formaCupom.setDesconto(forma.getDesconto());
			formaCupom.setForma(forma.getForma());
			formaCupom.setMaquinaCartao(forma.getMaquinaCartao());
			formaCupom.setCupomFiscal(cupomFiscal);
			formaCupom.setNumeroTransacao(forma.getNumeroTransacao());
			formaCupom.setVale(forma.getVale());
			formaCupom.setValorPago(forma.getValorPago());
			formaCupom.setValor(forma.getValor());
			formaCupom.setTroco(forma.getTroco());
			formaCupom.setClifor(forma.getClifor());			
			formaCupom.setMovimentacaoOutro(forma.getMovimentacaoOutro());
			
			if (forma.getParcelas() != null && !forma.getParcelas().isEmpty()) {
				List<ParcelaPagamentoCfe> parcelasNFC = Lists.newArrayList();
				for (ParcelaPagamentoDelivery parcela : forma.getParcelas()) {
					ParcelaPagamentoCfe parcCfe = new ParcelaPagamentoCfe();
					parcCfe.setDataVencimento(parcela.getDataVencimento());
					parcCfe.setNumeroParcela(parcela.getNumeroParcela());
					parcCfe.setValor(parcela.getValor());
					
					parcelasNFC.add(parcCfe);
				}
				
				formaCupom.setParcelas(parcelasNFC);
			}
			
			// Customer credit payments need a recipient; converterDeliveryEmCupom refuses them
			// when the document check left the coupon without one.
			if (formaCupom.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
				CreditoCliente creditoCliente = cupomFiscal.getDestinatario().getCreditoCliente();
				MovimentacaoCreditoSaida movimentacaoCredito = new MovimentacaoCreditoSaidaService().createMovimentacaoCredito(creditoCliente);
				movimentacaoCredito.setValor(forma.getValorPago());
				movimentacaoCredito.setFormaPagamento(formaCupom);
				creditoCliente.setValorCredito(MoneyHelper.subtrair(creditoCliente.getValorCredito(), movimentacaoCredito.getValor()));
				formaCupom.setMovimentacaoCreditoSaida(movimentacaoCredito);
			}
			
			cupomFiscal.getFormasPagamentos().add(formaCupom);
			if (vlrTroco == null){
				vlrTroco = forma.getTroco();
			}else{
				vlrTroco = vlrTroco.add(forma.getTroco());
			}
		}

		return vlrTroco;
	}

	/**
	 * Only the first origin decides what happens. When it came from an order, the orders are
	 * reopened. When it came from an auxiliary sale, the coupon's origin list is emptied and
	 * saved. Both branches can run for the same coupon. A null or empty list does nothing.
	 */
	public void verificarOrigemCupomFiscal(CupomFiscal cupomFiscal) {
		if (cupomFiscal.getOrigemVenda() != null && !cupomFiscal.getOrigemVenda().isEmpty()) {
			List<VendasOrigem> origens = cupomFiscal.getOrigemVenda();
			if (origens.get(0).getPedido() != null) {
				log.info("Reabrindo o pedido que originou o cupom");
				new PedidoViewModel().cancelarFaturaItem(origens, cupomFiscal);
			}

			if (origens.get(0).getAuxiliarVenda() != null) {
				log.info("Removendo origem da nota fiscal.");
				cupomFiscal.setOrigemVenda(new ArrayList<VendasOrigem>());
				this.salvar(cupomFiscal);
			}
		}
	}
	
	/**
	 * Loads the product's add-ons and optionals and opens the selection dialog. Nothing happens
	 * when the product has neither or the user cancels. Each selected add-on is appended to the
	 * description and to the item's list, and unless exempt its value is added to the unit price.
	 * For example, a base of 20.00 with add-ons of 3.00 and 2.00 becomes 25.00, so quantity 2
	 * totals 50.00. When alertaAdicionalDuplicado is true, repeats are confirmed first.
	 */
	public void buscarInserirAdicionaisAoProduto(ItemCupomFiscal itemCupomFiscal, boolean alertaAdicionalDuplicado, boolean isTabOpcional) {
		List<AdicionalProduto> adicionais = new ProdutoService().findAllAdicionaisCom(itemCupomFiscal.getProduto());
		List<AdicionalProduto> opcionais = ProdutoHelper.getOpcionaisCom(itemCupomFiscal.getProduto());
		
		if (adicionais.isEmpty() && opcionais.isEmpty()){
			return;
		}
		
		
		
		AdicionalItemContaGourmetDialog dialog = new AdicionalItemContaGourmetDialog(itemCupomFiscal.getDescricaoProduto(), itemCupomFiscal.getValorUnitario(), adicionais, opcionais, itemCupomFiscal.getProduto(), isTabOpcional);

		if (dialog.open() == Dialog.OK){	
			final List<AdicionalProduto> adicionaisSelecionados = dialog.getAdicionaisSelecionados();
			
			StringBuilder descricao = new StringBuilder();
			descricao.append(itemCupomFiscal.getDescricaoProduto());
			
			BigDecimal valorAcrescimo = BigDecimal.ZERO;			
			
			for (AdicionalProduto adicional : adicionaisSelecionados) {
				
				/*Caso o adicional já tenha sido inserido, pergunta ao usuário se deseja inseri-lo novamente */			
				if(itemCupomFiscal.getAdicionais().contains(adicional) && alertaAdicionalDuplicado){
					// Adding an add-on again goes ahead only when the question's answer code is YES_ID.
					if(MessageHelper.openQuestionYesNo("O adicional "+adicional.getDescricao().toUpperCase()+" já foi inserido anteriormente!\nDeseja inseri-lo mesmo assim?") != IDialogConstants.YES_ID){
						Logger.getLogger(getClass()).warn("O adicional já existe na lista e o usuário optou pro não inseri-lo novamente!");
						continue;	
					}
				}
				
				descricao.append(" + ");				
				descricao.append(adicional.getDescricao());
				
				// An add-on is charged only when validaAdicionalProduto returns false and the
				// add-on is not marked as having no value; otherwise it adds nothing to the price.
				if(!new AdicionalProdutoViewModel().validaAdicionalProduto(adicional, itemCupomFiscal.getProduto()) && !adicional.isSemValor()){
					valorAcrescimo = valorAcrescimo.add(adicional.getValor());
				}else{
					valorAcrescimo = valorAcrescimo.add(BigDecimal.ZERO);
				}
				
				itemCupomFiscal.getAdicionais().add(adicional);

			}
				
			// The surcharge goes into the unit price itself, so later recalculations that multiply
			// unit price by quantity keep it.
			itemCupomFiscal.setValorUnitario(itemCupomFiscal.getValorUnitario().add(valorAcrescimo));

			BigDecimal valorTotal = MoneyHelper.multiplicar(itemCupomFiscal.getValorUnitario(), itemCupomFiscal.getQuantidade());
			itemCupomFiscal.setValorTotal(MoneyHelper.arredondarDuasCasas(valorTotal));
			
			//Evita que a descrição do produto com os adicionais fique muito grande
			if(descricao.length() > 110){
				// When the built text is too long, the item keeps its previous description with a
				// generic suffix, but every add-on is still in the list and priced.
				itemCupomFiscal.setDescricaoProduto(itemCupomFiscal.getDescricaoProduto() + " + ADICIONAIS");
			}else{
				itemCupomFiscal.setDescricaoProduto(descricao.toString());
			}
			
		}							
	}
	
	/**
	 * Removes one add-on chosen by the user and rebuilds the description from the product's base
	 * description plus the add-ons that remain, which replaces any custom description. Unless the
	 * add-on has no value, its value is taken off the unit price and the item total is recomputed.
	 * Coupon totals are not rebuilt here.
	 */
	public void removerAdicionalItem(ItemCupomFiscal item) {
		AdicionalProduto adicionalRemover = DialogHelper.openSelecaoAdicionalProduto(item.getAdicionais());
		if (adicionalRemover == null) {
			return ;
		}
		item.getAdicionais().remove(adicionalRemover);
		StringBuilder descricao = new StringBuilder();
		descricao.append(item.getProduto().getDescricao());
		for (final AdicionalProduto adicional : item.getAdicionais()) {
			descricao.append(" + ");				
			descricao.append(adicional.getDescricao());
		}
		if(!adicionalRemover.isSemValor()) {
			item.setValorUnitario(item.getValorUnitario().subtract(adicionalRemover.getValor()));			
		}
		BigDecimal valorTotal = MoneyHelper.multiplicar(item.getValorUnitario(), item.getQuantidade());
		item.setValorTotal(MoneyHelper.arredondarDuasCasas(valorTotal));
		item.setDescricaoProduto(descricao.toString());
	}
	
	/**
	 * The observation dialog opens only when the coupon has a recipient.
	 */
	public void openObservacaoClienteDialog(){
		if(getCupomFiscal().getDestinatario() == null ){
			return;
		}
		
		ObservacaoClienteDialog dialog = new ObservacaoClienteDialog(getCupomFiscal().getDestinatario());
		dialog.open();
	}

	/**
	 * Null fees become zero and positive fees are cleared, then totals are rebuilt so the fee
	 * leaves the items' other charges.
	 */
	public void removerTaxaServicoItens() {
		for (ItemCupomFiscal item : cupomFiscal.getItensCupomFiscal()) {			
			item.setValorTaxaServico(NumberHelper.zeroIfNull(item.getValorTaxaServico()));
			if (item.getValorTaxaServico() != null && item.getValorTaxaServico().compareTo(BigDecimal.ZERO) > 0) {
				item.setValorTaxaServico(BigDecimal.ZERO);
			}
		}		
		recalcularValoresCupomFiscal();
	}
	
	/**
	 * Fees are cleared first and then applied again item by item, with a 1-based index that the
	 * fixed-amount split needs.
	 */
	public void atualizarTaxaServicoItens(String... taxaServicoselecionado) {	
		
		removerTaxaServicoItens();
		
		//inserir taxa de serviço no item 
		int indiceAtual = 0;
		for (ItemCupomFiscal item : cupomFiscal.getItensCupomFiscal()) {		
			indiceAtual++;
			inserirTaxaServicoItem(item, indiceAtual, taxaServicoselecionado);
		}
				
		recalcularValoresCupomFiscal();
	}

	/**
	 * When several symbols are passed, only the last one counts. "%" charges the coupon fee as a
	 * percentage of the unit price, multiplied by quantity. "R$" splits the fixed coupon fee
	 * across the items by position. Any other symbol, or a coupon fee that is null or not
	 * positive, leaves the item unchanged. Totals are rebuilt after each item is updated.
	 */
	public void inserirTaxaServicoItem(ItemCupomFiscal item, int indiceAtual, String... taxaServicoSelecionado) {
		
		String simboloSelecionado = "";
		for (String taxaSelecionado : taxaServicoSelecionado) {
			simboloSelecionado = taxaSelecionado;
		}
		

		
		if (cupomFiscal.getTaxaServico() != null
				&& cupomFiscal.getTaxaServico().compareTo(BigDecimal.ZERO) > 0) {
			BigDecimal valorTaxa = BigDecimal.ZERO;
			
			if (simboloSelecionado.equals("%")) {
				valorTaxa = MoneyHelper.calcularValorPercentual(item.getValorUnitario(), cupomFiscal.getTaxaServico());
				//Valor unitário
				item.setValorTaxaServico(item.getQuantidade().multiply(valorTaxa));				
			}else if (simboloSelecionado.equals("R$")) {
				// The split uses the number of lines, not the sum of quantities.
				int quantidade = cupomFiscal.getItensCupomFiscal().size();
								
				valorTaxa = MoneyHelper.ratearValorEntreProdutos(cupomFiscal.getTaxaServico(), quantidade, indiceAtual);
				
				//Valor já está rateado para cada item, não multiplicar a quantidade
				item.setValorTaxaServico(valorTaxa);
			}
			
			recalcularValoresCupomFiscal();
		}
	}
	
	/**
	 * Spreads the coupon freight across the items with CalculationHelper.distribuirValor; the
	 * setter writes each share into the item's freight field. An empty coupon returns without
	 * touching anything. Totals are then rebuilt.
	 */
	public void inserirTaxaEntregaItem() {
		
		if (cupomFiscal.getItensCupomFiscal().isEmpty()){
			return;
		}
		
        BigDecimal valorTotal = cupomFiscal.getValorFrete();		
        CalculationHelper.distribuirValor(valorTotal, cupomFiscal.getItensCupomFiscal(),    
        		new CalculationHelper.ValueSetter<ItemCupomFiscal>() {    
 
				@Override
				public void setValue(ItemCupomFiscal objeto, BigDecimal valor) {
					objeto.setValorFrete(valor);
				}
        });     
        recalcularValoresCupomFiscal();
	}
	
	
	/**
	 * Other charges are the sum of a positive service fee and positive interest, with null taken
	 * as zero and negative values ignored. A fee of 2.00 with 1.50 interest gives 3.50.
	 */
	public void calcularAcrescimosItem(ItemCupomFiscal item){
		BigDecimal acrescimo = BigDecimal.ZERO;
		BigDecimal taxaServico = NumberHelper.zeroIfNull(item.getValorTaxaServico());
		BigDecimal juros = NumberHelper.zeroIfNull(item.getValorJuros());
		
		if(taxaServico.compareTo(BigDecimal.ZERO) > 0){
			acrescimo = acrescimo.add(taxaServico);
		}
		if(juros.compareTo(BigDecimal.ZERO) > 0){
			acrescimo = acrescimo.add(juros);
		}
		item.setValorOutros(MoneyHelper.arredondarDuasCasas(acrescimo));
	}
	
	/**
	 * Recomputes every item's approximate tax from its current values. It runs after
	 * recalcularValoresCupomFiscal in salvarCupomFiscal, so the coupon total stored by that call
	 * came from earlier item values.
	 */
	public void calcularImpostosIbpt(){

		for(ItemCupomFiscal item: cupomFiscal.getItensCupomFiscal()){

			item.setValorTotalTributacao(ImpostoHelper.calcularValorAproximadoImpostosIbpt(item));		

		}

	}
	
	/**
	 * Zera o desconto dos itens do cupom
	 */
	public void zerarDesconto() {
		for (ItemCupomFiscal item : getCupomFiscal().getItensCupomFiscal()) {
			item.setValorDesconto(BigDecimal.ZERO);
		}
	}
	

}
