/*
 * Builds, copies, checks, totals, saves, transmits, queries and exports electronic invoices
 * (NF-e), and turns their payments into receivable accounts. Most instance methods read and change
 * the current note held in the notaFiscal field inherited from NotaFiscalService, so callers must
 * set that note before calling them; salvarRegistro runs the checking and totalling helpers below
 * in a fixed order before it persists. Slow work such as status queries, e-mail and XML uploads
 * runs in Eclipse Jobs whose listeners use asyncExec to return to the SWT display thread before
 * touching dialogs or views. Several instance fields carry state between calls: the message-window
 * flag, the chosen service-fee mode and the last selected e-mail address.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.nfe;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FileHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.inutilizacao.Inutilizacao;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.FormaPagamentoNF;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ObsContribuinteNfe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.notaReferenciada.ChaveAcessoReferenciada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.notaReferenciada.NotaProdutorRuralReferenciada;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.jobs.nfe.ConsultarNfeJob;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullNotaFiscalException;
import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.ecf.aplicacao.services.CartaCorrecaoService;
import br.com.velvonor.ecf.aplicacao.services.PedidoService;
import br.com.velvonor.ecf.aplicacao.services.SituacaoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.MovimentacaoCreditoEntradaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrcamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.dominio.modelo.cartaCorrecaoV2.CartaCorrecao;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.situacao.TipoArquivoEnum;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.ecf.telas.dialogs.ConsultaStatusDialog;
import br.com.velvonor.ecf.telas.views.CancelamentoNFesView;
import br.com.velvonor.ecf.telas.views.InutilizarNFeView;
import br.com.velvonor.ecf.telas.views.NotaFiscalView;
import br.com.velvonor.emissordoc.aplicacao.exceptions.CertificadoInvalidoException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NullRegimeTributarioEmpresaException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.ConstrutorAplicativoNFe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoSituacaoNota;
import java.util.Arrays;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.emissordoc.aplicacao.helpers.ConstrutorJaxbHelper;
import com.google.common.collect.Lists;
import java.sql.SQLException;
import java.text.NumberFormat;
import javax.persistence.RollbackException;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import br.com.velvonor.ecf.aplicacao.helpers.CalculationHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.telas.dialogs.InformarTipoPagamentoDialog;
import java.text.DecimalFormat;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ConsignacaoDevolucao;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDetailsDialog;
import java.util.Date;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.NotaFiscalDanfeCommand;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.services.DuplicataNotaService;
import br.com.velvonor.ecf.aplicacao.services.OrigemService;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.HistoricoContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.TipoAlteracaoContaPagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ParcelamentoPagamentoNf;
import br.com.velvonor.ecf.dominio.modelo.pagamento.MovimentacaoPagamentoOutroEnum;
import br.com.velvonor.ecf.aplicacao.exceptions.ClienteEmpresaException;
import br.com.velvonor.ecf.aplicacao.exceptions.CodigoRetornoInvalidoException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullAnexoException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullDestinatarioException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.EmailHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.services.BoletoGeradoService;
import br.com.velvonor.ecf.aplicacao.services.OrcamentoService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrdemServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import java.security.GeneralSecurityException;
import java.util.Random;
import javax.mail.MessagingException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.Job;
import br.com.velvonor.ecf.api.EnviarXmlApiJob;
import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.api.ReasonErrorTaskEnum;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IItemNFe;
import br.com.velvonor.ecf.aplicacao.interfaces.IItemVenda;
import br.com.velvonor.ecf.aplicacao.services.EstadoService;
import br.com.velvonor.ecf.aplicacao.services.VendasOrigemService;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.FormaPagamentoNotaContabil;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.ItemNotaContabil;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.NotaContabil;
import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProduto;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;
import br.com.velvonor.ecf.api.DominioApi;
import br.com.velvonor.ecf.api.SiegApi;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.CartaCorrecaoCommand;

public class NotaFiscalViewModel extends NotaFiscalService {

	private static Logger log = Logger.getLogger(NotaFiscalViewModel.class);
	
	/**
	 * Read once, when the view model is constructed. gerarContasNota, provisionarContaPagarReceber
	 * and provisionarDuplicata use this snapshot, so they do not see preference changes made
	 * later. The methods that call PreferenciaHelper directly read the preferences again each
	 * time.
	 */
	private Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
	
	/**
	 * Each provisioning method replaces this with a fresh instance before saving accounts; it
	 * supplies the next document number for every account created.
	 */
	private ContaPagarReceberViewModel contaViewModel;	
	/**
	 * informarPagamentosInformacoesComplementares overwrites this on every call, and it reads the
	 * field only inside that same call.
	 */
	private Preferencia preferencia;
	/**
	 * Holds the first address the user picked in getListaEmail. getEmailDestinatario prefers it
	 * over a random address of the client, and it keeps its value across calls until the next
	 * non-null selection.
	 */
	private String emailDestinatario;
		
	/**
	 * Only getValorTroco and setValorTroco read or write this. The change amounts computed in this
	 * class are stored on the note itself, not here.
	 */
	private BigDecimal valorTroco = BigDecimal.ZERO;
	/**
	 * enviarCartaCorrecaoEmail passes this to getEmailDestinatario, so it only matters when no
	 * address was selected.
	 */
	private ClienteFornecedor emitenteNfe;
	/**
	 * Service-fee mode, "%" or "R$", recorded by inserirTaxaServicoItem.
	 * calcularValorTotalOutrosItem reads it whenever an item carries a positive fee, so a mode
	 * must be recorded before totals are computed for such items.
	 */
	private String taxaServicoselec;
	
	/**
	 * Returns true once transmission has been started. It returns false only when the user
	 * declines the warning shown for a note with many attempts.
	 */
	public boolean transmitirNfe(NotaFiscal notaFiscal){		
		EmissaoNotaFiscal emissorNfe = new EmissaoNotaFiscal(notaFiscal);
		
		// A null attempt count counts as no attempts. Five or more stored attempts need
		// confirmation before another transmission.
		if(notaFiscal.getQtVezesTransmissao() !=null && notaFiscal.getQtVezesTransmissao() >= 5){
			int retornoConfirmacao = MessageHelper.openQuestionWarnYesNo("A NF-e nº"+ notaFiscal.getNumero() + " recebeu mais de 5 tentativas de emissão. Tentativas sucessivas de emissão poderão ocasionar bloqueios na receita por consumo indevido.");
			
			// YES_ID is the value the "yes" answer returns from openQuestionWarnYesNo; the export
			// method below uses the same check.
			if(retornoConfirmacao == IDialogConstants.YES_ID){
				emissorNfe.transmitirNotaFiscal();
				return true;
			}else{
				return false;
			}
		}else{
			emissorNfe.transmitirNotaFiscal();
			return true;			
		}		
	}
	
	public void registrarQtTransmissao(){		
	}
	
	/**
	 * CancelamentoNotaFiscal handles the whole cancellation for this note, and viewID is passed on
	 * to it unchanged.
	 */
	public void cancelarNotaFiscal(NotaFiscal notaFiscal, String viewID){
		CancelamentoNotaFiscal cancelamentoNfe = new CancelamentoNotaFiscal(notaFiscal);
		cancelamentoNfe.cancelarNotaFiscal(viewID);
	}
	
	/**
	 * This overload works on a single note. The overload below instead invalidates a number range
	 * described by an Inutilizacao.
	 */
	public void inutilizarNotaFiscal(NotaFiscal notaFiscal){
		InutilizacaoNotaFiscal inutilizacaoNfe = new InutilizacaoNotaFiscal(notaFiscal);
		inutilizacaoNfe.inutilizarNotaFiscal();
		
	}
	
	public void inutilizarNotaFiscal(Inutilizacao inutilizacao, String viewID){
		InutilizacaoNotaFiscal inutilizacaoNfe = new InutilizacaoNotaFiscal();
		inutilizacaoNfe.inutilizarNumeracao(inutilizacao,viewID);
		
	}
	
	public void emitirCartaCorrecao(NotaFiscal notaFiscal){
		CartaCorrecaoNotaFiscal cartaCorrecaoNfe = new CartaCorrecaoNotaFiscal(notaFiscal);
		cartaCorrecaoNfe.emitirCartaCorrecao();		
	}
	
	/**
	 * Builds an unsaved copy that keeps the source's environment, company, series and billing type
	 * but has no number. Child records are cloned and each clone is re-pointed at the copy before
	 * being added. If any clone call throws CloneNotSupportedException, an error dialog is shown
	 * and null is returned.
	 */
	public NotaFiscal duplicarNota(NotaFiscal nfe){
		
		try {
			NotaFiscal nfeDuplicada = new NotaFiscal();
			nfeDuplicada.setDuplicandoNfe(true); 

			nfeDuplicada.getNotaFiscalId().setAmbiente(nfe.getNotaFiscalId().getAmbiente());
			nfeDuplicada.getNotaFiscalId().setEmpresaId(nfe.getNotaFiscalId().getEmpresaId());
			nfeDuplicada.getNotaFiscalId().setSerie(nfe.getNotaFiscalId().getSerie());
			nfeDuplicada.getNotaFiscalId().setTipoFaturamento(nfe.getNotaFiscalId().getTipoFaturamento());
			nfeDuplicada.getNotaFiscalId().setNumero(null);
			nfeDuplicada.setContranotaProdutorRural(nfe.isContranotaProdutorRural());
			
			// Referenced access keys may be null on the source, hence the guard.
			if(nfe.getChavesAcessoReferenciadas() != null) {
				for (ChaveAcessoReferenciada chave : nfe.getChavesAcessoReferenciadas()) {				
					// clone may throw CloneNotSupportedException, which abandons the whole copy
					// through the catch at the end of the method.
					ChaveAcessoReferenciada chaveReferenciada = chave.clone();
					chaveReferenciada.setNotaFiscal(nfeDuplicada);
					nfeDuplicada.adicionarChaveAcessoReferenciada(chaveReferenciada);				
				}
			}
			// Lista de notas do produtor rural referenciadas
			nfeDuplicada.setNotasProdutorRuralReferenciadas(new ArrayList<>());
			// Unlike the access keys, this list is iterated without a null check, so the source
			// must have a non-null producer-note list.
			for (NotaProdutorRuralReferenciada nota : nfe.getNotasProdutorRuralReferenciadas()) {
				NotaProdutorRuralReferenciada novaNota = nota.clone();
				novaNota.setNotaFiscal(nfeDuplicada);
				nfeDuplicada.getNotasProdutorRuralReferenciadas().add(novaNota);
			}
			// The source's group is used when it has one; otherwise the logged-in company's
			// preference group is used.
			nfeDuplicada.setGrupo(nfe.getGrupo() != null ? nfe.getGrupo() : PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupo());
			nfeDuplicada.setIndPres(nfe.getIndPres());
			nfeDuplicada.setFinalidade(nfe.getFinalidade());
			nfeDuplicada.setConsumidorFinal(nfe.getConsumidorFinal());
			nfeDuplicada.setDadosAdicionais(nfe.getDadosAdicionais());
			nfeDuplicada.setModelo(nfe.getModelo());
			nfeDuplicada.setTipoEmissao(nfe.getTipoEmissao());

			nfeDuplicada.setNatureza(nfe.getNatureza());
			nfeDuplicada.setDescricaoNatureza(nfe.getDescricaoNatureza());
			nfeDuplicada.setVendedorFuncionario(nfe.getVendedorFuncionario());							
			nfeDuplicada.setContabil(nfe.isContabil());						

			// Each cloned installment gets a new duplicate number made of three parts: the next
			// note number, the series padded to three digits and the installment number padded to
			// two. Example: next number 123, series 1, installment 2 give "123" + "001" + "02",
			// which is parsed as 12300102.
			for (DuplicataNota duplicata : nfe.getDuplicatas()) {
				DuplicataNota duplicataNova = duplicata.clone();
				duplicataNova.setNotaFiscal(nfeDuplicada);
				// The next number is looked up again for every installment, in the environment
				// obtained by decoding the copy's numeric environment code.
				String numDup = String.valueOf(getProximoNumeroNotaFiscal(nfeDuplicada.getNotaFiscalId().getSerie(), AmbienteEnum.findAmbienteByCodigo(nfeDuplicada.getNotaFiscalId().getAmbiente())));
				numDup += String.format("%03d", nfeDuplicada.getNotaFiscalId().getSerie());
				numDup += String.format("%02d", duplicataNova.getNumeroParcela());
				duplicataNova.setNumeroDuplicata(Long.valueOf(numDup));
				nfeDuplicada.getDuplicatas().add(duplicataNova);
			}
			
			// Items are cloned without ids, with id forced to null and estoqueGerado false. Saving
			// the copy therefore inserts new item rows, and the copy starts with no stock marked
			// as generated.
			for(ItemNotaFiscal item : nfe.getItensNotaFiscal()){
				ItemNotaFiscal itemNovo = item.cloneWithoutIds();
				itemNovo.setId(null);
				itemNovo.setEstoqueGerado(false);
				itemNovo.setNotaFiscal(nfeDuplicada);				
				itemNovo.setQuantidade(FormatterHelper.removeZerosIfInteger(item.getQuantidade()));
				nfeDuplicada.getItensNotaFiscal().add(itemNovo);
			}
			
			// Não copia as formas de pagamento se forem na modalidade vale ou crédito
			for(FormaPagamentoNF pgto : nfe.getFormasPagamento()){
				if(pgto.getVale() == null && pgto.getMovimentacaoCreditoSaida() == null) {
					FormaPagamentoNF pgtoNovo = pgto.copy();
					pgtoNovo.setNotaFiscal(nfeDuplicada);
					nfeDuplicada.getFormasPagamento().add(pgtoNovo);
				}
			}
			
			for (ObsContribuinteNfe obsContribuinte : nfe.getObservacoesContribuinte()) {
				ObsContribuinteNfe obsNovo = obsContribuinte.copy();
				obsNovo.setNotaFiscal(nfeDuplicada);
				nfeDuplicada.adicionarObservacaoConstribuinte(obsNovo);				
			}
			
			// From here on, parties, transport data and totals are set straight from the source's
			// getters, with no clone calls.
			nfeDuplicada.setEmitente(nfe.getEmitente());
			nfeDuplicada.setDestinatario(nfe.getDestinatario());
			nfeDuplicada.setEmpresa(nfe.getEmpresa());
			nfeDuplicada.setVendedor(nfe.getVendedor());
			nfeDuplicada.setTransportador(nfe.getTransportador());
			nfeDuplicada.setEspecieVolumes(nfe.getEspecieVolumes());						
			nfeDuplicada.setTipoFrete(nfe.getTipoFrete());
			nfeDuplicada.setMarcaVolumes(nfe.getMarcaVolumes());
			nfeDuplicada.setNumeracaoVolumes(nfe.getNumeracaoVolumes());
			nfeDuplicada.setQuantidadeVolumes(nfe.getQuantidadeVolumes());
			nfeDuplicada.setPesoBruto(nfe.getPesoBruto());
			nfeDuplicada.setPesoLiquido(nfe.getPesoLiquido());
			// Stored totals are carried over, so the copy shows the source's figures until
			// something recalculates them.
			nfeDuplicada.setValorTotal(nfe.getValorTotal());
			nfeDuplicada.setValorTotalNota(nfe.getValorTotalNota());
			nfeDuplicada.setBaseCalculoIcms(nfe.getBaseCalculoIcms());
			nfeDuplicada.setBaseCalculoIcmsST(nfe.getBaseCalculoIcmsST());
			nfeDuplicada.setValorCofins(nfe.getValorCofins());
			nfeDuplicada.setValorDesconto(nfe.getValorDesconto());
			nfeDuplicada.setValorIcms(nfe.getValorIcms());
			nfeDuplicada.setValorIcmsST(nfe.getValorIcmsST());
			nfeDuplicada.setValorIpi(nfe.getValorIpi());
			nfeDuplicada.setValorPis(nfe.getValorPis());
			nfeDuplicada.setValorAvulsoOutrasDespesas(nfe
					.getValorAvulsoOutrasDespesas());
			nfeDuplicada.setValorOutrasDespesas(nfe.getValorOutrasDespesas());
			nfeDuplicada.setValorSeguro(nfe.getValorSeguro());
			nfeDuplicada.setValorFrete(nfe.getValorFrete());					
			nfeDuplicada.setValorTaxaServico(nfe.getValorTaxaServico());
			nfeDuplicada.setTaxaServico(nfe.getTaxaServico());
			nfeDuplicada.setEnderecoDestinatario(nfe.getEnderecoDestinatario());
			nfeDuplicada.setVeiculo(nfe.getVeiculo());
			nfeDuplicada.setLocDespacho(nfe.getLocDespacho());
			nfeDuplicada.setLocExporta(nfe.getLocExporta());
			nfeDuplicada.setUFSaidaPais(nfe.getUFSaidaPais());
			nfeDuplicada.setRazaoSocialLocalDescarga(nfe.getRazaoSocialLocalDescarga());
			nfeDuplicada.setCpfCnpjLocalDescarga(nfe.getCpfCnpjLocalDescarga());
			nfeDuplicada.setInscricaoEstLocalDescarga(nfe.getInscricaoEstLocalDescarga());
			nfeDuplicada.setTelefoneLocalDescarga(nfe.getTelefoneLocalDescarga());
			nfeDuplicada.setEnderecoLocalDescarga(nfe.getEnderecoLocalDescarga());
			nfeDuplicada.setNumeroLocalDescarga(nfe.getNumeroLocalDescarga());
			nfeDuplicada.setMunicipioLocalDescarga(nfe.getMunicipioLocalDescarga());
			nfeDuplicada.setUfLocalDescarga(nfe.getUfLocalDescarga());
			nfeDuplicada.setCepLocalDescarga(nfe.getCepLocalDescarga());
			nfeDuplicada.setCodigoIbgeMuncLocalDesc(nfe.getCodigoIbgeMuncLocalDesc());
			nfeDuplicada.setBairroLocalDescarga(nfe.getBairroLocalDescarga());					
			// Computes the paid total, and any change, from the copied payment forms. These can be
			// fewer than the source's forms, because vale and credit forms are left out.
			calcularTotalPago(nfeDuplicada);			
			
			return nfeDuplicada;
		} catch (CloneNotSupportedException e) {
			log.error("Erro ao clonar a nota fiscal",e);
			MessageHelper.openError("Ocorreu um erro ao copiar a Nota Fiscal.");
			return null;
		}
	}

	/**
	 * Decides whether processaRetornoConsultaStatus opens ConsultaStatusDialog. Because it is an
	 * instance field, each call to consultaNotaFiscal or consultarTodasNotas overwrites it, also
	 * for queries still running.
	 */
	private boolean janela;	
	
	/**
	 * Checks the note first, then queries its status in a background ConsultarNfeJob. The reply is
	 * applied on the display thread, and the named view is refreshed afterwards.
	 */
	public void consultaNotaFiscal(NotaFiscal nota, String viewID, boolean janela) {
		
		this.janela = janela;
		
		IStatus status = validarConsultaNotaFiscal(nota);
		if(!status.isOK())
			return;
		
		// Declared final so that the listener can read getRetorno once the job has finished.
		final ConsultarNfeJob jobConsultaNota = new ConsultarNfeJob("Consultando status da NF-e", nota);
		jobConsultaNota.addJobChangeListener(new JobChangeAdapter(){
			
			public void done(IJobChangeEvent event) {
				// Any non-OK job result, including cancellation, returns here and leaves the note
				// untouched.
				if (!event.getResult().equals(Status.OK_STATUS))
					return;

				// asyncExec runs the update on the SWT display thread, where
				// processaRetornoConsultaStatus can open its dialogs directly.
				Display.getDefault().asyncExec(() -> {
					if(jobConsultaNota.getRetorno() == null)
						return;
					
					processaRetornoConsultaStatus(nota, jobConsultaNota.getRetorno());
					NotaFiscalViewModel.this.atualizarView(viewID);
				});
			}
		});

		// setUser(true) marks this as a user-initiated job, so the platform may show its progress
		// to the user.
		jobConsultaNota.setUser(true);
		jobConsultaNota.schedule();
	}
	
	/**
	 * Starts one status-query job per note. Notes whose return code fails isLoteEventoProcessado
	 * are skipped without any message.
	 */
	public void consultarTodasNotas(List<NotaFiscal> notas, String viewID, boolean exibirJanela) {
		
		// Seta a janela para exibir as mensagens, ou não
		this.janela = exibirJanela;
		
		for (NotaFiscal nota : notas) {
			// Só consulta as notas que foram de fato enviadas para o SEFAZ
			if(CodigoRetornoHelper.isLoteEventoProcessado(nota.getCodigoRetorno()))
				consultaNotaFiscal(nota, viewID, janela);
		}
	}
	
	/**
	 * Writes each transmitted note's XML into a per-status subfolder of a directory the user
	 * picks, then reports how many files were written. Stored XML is used when present. Otherwise
	 * the user is asked, for each such note, whether to rebuild the XML from the note's data; any
	 * answer other than yes ends the export at once, without the count message.
	 */
	public void exportarNotaParaArquivoXML(List<NotaFiscal> notasFiscais) {
		
		// Null or empty input returns before any dialog opens.
		if(notasFiscais == null || notasFiscais.isEmpty())
			return;
		
		DirectoryDialog dlg = new DirectoryDialog(ShellHelper.getActiveShell());
		dlg.setMessage("Selecione um diretório.");		
					
		String caminho = dlg.open();
		// A cancelled directory dialog returns null, which isEmpty treats as empty.
		if(StringUtils.isEmpty(caminho))
			return;
		
		try {
			
			Integer cont = 0;
			
			String xml = null;
			String pasta = null;
			
			for (NotaFiscal nota : notasFiscais) {
				
				// Só exportar notas que já foram transmitidas
				if(StringUtils.isBlank(nota.getCodigoRetorno()))
					continue;
				
				// xml is reset for each note, so a value left over from the previous note cannot
				// be written for this one.
				xml = null;
				
				if (StringUtils.isNotBlank(nota.getConteudoXml())) {
					
					// Authorized notes use the XML with protocol and cancelled notes use the
					// cancellation XML. Inutilized, duplicate and other statuses only choose a
					// folder and leave xml null.
					if (CodigoRetornoHelper.isAutorizado(nota.getCodigoRetorno())) {
						pasta = "Autorizadas";
						xml = nota.getXmlProcNFe();
					}else if (CodigoRetornoHelper.isCancelado(nota.getCodigoRetorno())) {
						pasta = "Canceladas";
						xml = nota.getXmlProcCancNFe();
					}else if (CodigoRetornoHelper.isInutilizado(nota.getCodigoRetorno())) {
						pasta = "Inutilizadas";
					}else if (CodigoRetornoHelper.isDuplicidade(nota.getCodigoRetorno())) {
						pasta = "Duplicidade";
					}else {
						pasta = "Outros";
					}
					
					if(xml == null) { // se por algum motivo os campos xml não estiverem preenchidos, grava no mínimo a versão sem protocolo
						xml = nota.getConteudoXml();
					}
				
					// mkdirs creates any missing parent folders. If it fails, only a log entry is
					// written and the file write below is still attempted.
					File file = new File(caminho + File.separator + pasta);
					if(!file.exists() && !file.mkdirs()) {
						log.error("Não foi possível criar o diretório " + file);
					}
				
					// The file name is the access key plus "-can.xml" for cancelled notes and
					// "-nfe.xml" for all others.
					String pathname = file.getPath() + File.separator + nota.getNumeroChaveAcesso();
					if (CodigoRetornoHelper.isCancelado(nota.getCodigoRetorno())) {
						pathname = pathname + "-can.xml";
					} else {
						pathname = pathname + "-nfe.xml";
					}

					file = new File(pathname);
					
					FileHelper.writeInFile(file, xml);
					
					cont++;
					// continue skips the regeneration branch, which is reached only when no stored
					// XML exists.
					continue;
				}
				
				// Se o conteúdo do campo xml estiver nulo, ou vazio, pergunta ao usuário se deseja recriar o XML a partir dos dados da nota
				if (MessageHelper.openQuestionWarnYesNo("Arquivo XML inexistente na base de dados!\n"
						+ "O sistema poderá recriar o XML a partir dos dados da nota, porém, pode haver\n"
						+ "divergência na assinatura e/ou ausência da tag <protNFe>\n\n"
						+ "Deseja gerar o XML a partir dos dados da nota?") != IDialogConstants.YES_ID) {
					return;
				}
				
				// Rebuilt XML goes to folders suffixed "(Regeradas)". Every status except
				// cancelled rebuilds through getXmlProcNFe, which throws when the company has no
				// certificate or no tax regime; cancelled notes use the stored cancellation
				// response.
				if (CodigoRetornoHelper.isAutorizado(nota.getCodigoRetorno())) {
					pasta = "Autorizadas (Regeradas)";
					xml = getXmlProcNFe(nota);
				}else if (CodigoRetornoHelper.isCancelado(nota.getCodigoRetorno())) {
					pasta = "Canceladas (Regeradas)";
					xml = nota.getRetornoCancNfe();
				}else if (CodigoRetornoHelper.isInutilizado(nota.getCodigoRetorno())) {
					pasta = "Inutilizadas (Regeradas)";
					xml = getXmlProcNFe(nota);
				}else if (CodigoRetornoHelper.isDuplicidade(nota.getCodigoRetorno())) {
					pasta = "Duplicidade (Regeradas)";
					xml = getXmlProcNFe(nota);
				}else {
					pasta = "Outros (Regeradas)";
					xml = getXmlProcNFe(nota);
				}

				if(xml == null) { // se por algum motivo o xml não estiver preenchido, grava no mínimo a versão sem protocolo
					xml = nota.getConteudoXml();
				}
				
				File file = new File(caminho + File.separator + pasta);
				if(!file.exists() && !file.mkdirs()) {
					log.error("Não foi possível criar o diretório " + file);
				}
				
				String pathname = file.getPath() + File.separator + nota.getNumeroChaveAcesso();
				if (CodigoRetornoHelper.isCancelado(nota.getCodigoRetorno())) {
					pathname = pathname + "-can.xml";
				} else {
					// Rebuilt non-cancelled files end in "-nfce.xml", whereas stored XML above is
					// written as "-nfe.xml".
					pathname = pathname + "-nfce.xml";
				}

				file = new File(pathname);
				FileHelper.writeInFile(file, xml);
				
				cont++;
			}
			
			MessageHelper.openInformation(cont+" arquivo(s) foram exportados com sucesso para o diretório selecionado.");
		} catch (Exception ex) {
			log.error("Ocorreu um erro ao exportar XML de NF-e", ex);
			MessageHelper.openErrorStatus("Ocorreu um erro ao exportar XML de NF-e", ex.getMessage(), ExceptionHelper.getStackTrace(ex));
		}
	}
	
	int getTaxaServicoTotal = 0;
	/**
	 * Running total of retained ST ICMS. calcularValores resets and refills it, and it feeds the
	 * note's total-taxation figure.
	 */
	private BigDecimal valorIcmsStRet = BigDecimal.ZERO;


    /**
     * Returns CANCEL_STATUS, after telling the user, when the note is null, its stored copy is
     * inutilized, or the certificate is expired or missing. OK_STATUS means the query may go
     * ahead.
     */
    private IStatus validarConsultaNotaFiscal(NotaFiscal notaFiscal) {
        try {
            if (notaFiscal == null)
                throw new NullNotaFiscalException();

            // The status is read from the copy found in the database by id, so a status saved
            // elsewhere is seen even if the caller holds an older object.
            NotaFiscal nota = findNotaFiscal(notaFiscal.getNotaFiscalId());

            if (nota.getCodigoRetorno() != null && CodigoRetornoHelper.isInutilizado(nota.getCodigoRetorno())) {
                log.warn("Não é possível consultar essa nota pois ela foi inutilizada e não consta na base de dados da SEFAZ.");
                NotifierHelper.notifyWarn("Atenção!", "Não é possível consultar essa nota pois ela foi inutilizada e não consta na base de dados da SEFAZ.");
                return Status.CANCEL_STATUS;
            }
            // validarCertificado reports problems only by throwing the two certificate exceptions
            // caught below.
            CertificadoHelper.validarCertificado();
            return Status.OK_STATUS;
        } catch (NullNotaFiscalException ex) {
            log.error("Nota Fiscal de Consumidor não informada.", ex);
            MessageHelper.openErrorStatus("Nota Fiscal não foi informada", ex.getMessage(),
                    ExceptionHelper.getStackTrace(ex));
            return Status.CANCEL_STATUS;
        } catch (ExpiredCertificateException ex) {
            MessageHelper.openErrorStatus("Certificado digital está vencido", ex.getMessage());
            log.error("Certificado digital está vencido.", ex);
            return Status.CANCEL_STATUS;
        } catch (NoCertificateException ex) {
            MessageHelper.openErrorStatus("Não encontrado o certificado digital", ex.getMessage());
            log.error("Certificado digital não foi encontrado.", ex);
            return Status.CANCEL_STATUS;
        }
    }

    /**
     * Applies a status-query reply to the note and saves the note only when something changed.
     * Replies whose code is inexistente, one of the two paused-service codes, or "561" only show a
     * warning on the display thread.
     */
    private void processaRetornoConsultaStatus(NotaFiscal nota, IRetornoSituacaoNota retorno) {

        boolean alterou = false;
        if (!CodigoRetornoHelper.isInexistente(retorno.getCodigoRetorno()) && !CodigoRetornoHelper.isWebserviceServicoParalisado(retorno.getCodigoRetorno())
                && !CodigoRetornoHelper.isWebserviceServicoParalisadoSemPrevisao(retorno.getCodigoRetorno()) && !"561".equals(retorno.getCodigoRetorno())) {
            // Code "526" gets its own warning, whose text says the authority only allows keys
            // delayed by less than 6 months. Nothing on the note changes.
            if ("526".equals(retorno.getCodigoRetorno())) {
                Display.getDefault()
                        .asyncExec(() -> MessageHelper.openWarningMultiStatus("German Tech Gourmet",
                                "A SEFAZ somente permite consultar Chave de Acesso com atraso inferior a 6 meses.",
                                "Código do erro: " + retorno.getCodigoRetorno(), "Mensagem do erro: " + retorno.getMensagemRetorno()));
                return;
            }

            // Without a digest, the reply's code and message are copied at once. The comparisons
            // below then find no difference, so this copy alone does not set alterou; the note is
            // saved only if something else also changed.
            if (retorno.getDigestValue() == null) {
                nota.setCodigoRetorno(retorno.getCodigoRetorno());
                nota.setMensagemRetorno(retorno.getMensagemRetorno());
            } else if (nota.getCodigoRetorno() == null || !nota.getCodigoRetorno().equals(retorno.getCodigoRetorno())) {
                if (nota.getDigestValue() == null || !nota.getDigestValue().equals(retorno.getDigestValue())) {
                    log.error(
                            "Não é possível consultar essa nota, pois ela foi transmitida em duplicidade e seus dados estão diferentes dos da SEFAZ.");
                    return;
                } else {
                    nota.setCodigoRetorno(retorno.getCodigoRetorno());
                    nota.setMensagemRetorno(retorno.getMensagemRetorno());
                    alterou = true;
                    log.info("Alterado o status da NF-e, pois o digestValue da NF-e é igual da NF-e da chave de acesso consultada.");
                }
            }

            // The event protocol is copied unconditionally here, even when empty; the non-blank
            // check further down decides whether it counts as a change.
            nota.setProtocoloEventoNfe(retorno.getXmlProtocoloEvento());

            // A stored code of "102" blocks the code, message, protocol and date updates that
            // follow.
            if (nota.getCodigoRetorno() == null || !nota.getCodigoRetorno().equals("102")) {
                if (nota.getCodigoRetorno() == null || nota.getCodigoRetorno().equals("") || !nota.getCodigoRetorno().equals(retorno.getCodigoRetorno())) {
                    nota.setCodigoRetorno(retorno.getCodigoRetorno());
                    alterou = true;
                }

                if (nota.getMensagemRetorno() == null || nota.getMensagemRetorno().equals("") || !nota.getMensagemRetorno().equals(retorno.getMensagemRetorno())) {
                    nota.setMensagemRetorno(retorno.getMensagemRetorno());
                    alterou = true;
                }


                // For reply codes "100", "150" and "110", the protocol number is refreshed when it
                // differs. The authorization date is filled only for an authorized code with no
                // stored date, so an existing date is never overwritten.
                if (Arrays.asList("100", "150", "110").contains(retorno.getCodigoRetorno())) {
                    if (StringUtils.isBlank(nota.getNumeroProtocolo()) || !nota.getNumeroProtocolo().equals(retorno.getNumeroProtocolo())) {
                        nota.setNumeroProtocolo(retorno.getNumeroProtocolo());
                        alterou = true;
                    }

                    if (CodigoRetornoHelper.isAutorizado(retorno.getCodigoRetorno()) && nota.getDataAutorizacao() == null) {
                        nota.setDataAutorizacao(retorno.getDataRecebimento());
                        alterou = true;
                    }
                }
            }


            if (StringUtils.isNotBlank(retorno.getXmlProtocoloEvento())) {
                nota.setProtocoloEventoNfe(retorno.getXmlProtocoloEvento());
                alterou = true;
            }

            // setNotaFiscal(nota) is called before gerarContasNota and saveOrUpdate, which work on
            // the current note. setNotaFiscal(null) is called afterwards, so no note is held once
            // this block ends.
            if (alterou) {

                this.setNotaFiscal(nota);

                // Accounts are generated only for an authorized status. gerarContasNota itself
                // returns early for notes that are already provisioned or marked contábil.
                if (CodigoRetornoHelper.isAutorizado(notaFiscal.getCodigoRetorno())) {
                    gerarContasNota();
                }
                this.setNotaFiscal(nota);

                saveOrUpdate();

                this.setNotaFiscal(null);
            }
            // Each accounting integration uploads only when it is active and set to send
            // automatically after emission. Both checks run whether or not this reply changed the
            // note.
            if (EmpresaHelper.getParametroIntegracaoContabilidade() != null) {
                if (EmpresaHelper.getParametroIntegracaoContabilidade().isItegracaoSiegAtiva()
                        && EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoSieg().isEnvioAutomaticoXmlAposEmissaoNfe()) {
                    enviarXmlApiSieg(nota);
                }
                if (EmpresaHelper.getParametroIntegracaoContabilidade().isItegracaoDominioAtiva()
                        && EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio() != null
                        && EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio().isEnvioAutXmlAposEmissaoNfe()) {
                    enviarXmlApiDominio(nota);
                }
            }
            // This code already runs on the display thread, through asyncExec in
            // consultaNotaFiscal, so the dialog is opened directly.
            if (janela) {
                ConsultaStatusDialog consulta = new ConsultaStatusDialog(retorno);
                consulta.open();
            }
        } else {
            Display.getDefault()
                    .asyncExec(() -> MessageHelper.openWarningMultiStatus("German Tech Gourmet",
                            "Essa nota não consta na base de dados da SEFAZ, não é possível consultá-la.",
                            "Código do erro: " + retorno.getCodigoRetorno(), "Mensagem do erro: " + retorno.getMensagemRetorno()));
        }
    }

    /**
     * Refreshes whichever of three known views matches viewID in the active page. A null id or a
     * view not open there does nothing, and an open view with any other id is left alone.
     */
    public void atualizarView(String viewID) {

        if (viewID == null) {
            return;
        }

        IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(viewID);
        if (part != null) {

            if (part.getViewSite().getId().equals("br.com.velvonor.ecf.view.visualizarNotaFiscalView")) {
                NotaFiscalView view = (NotaFiscalView) part;
                view.buscarPorPeriodoStatus();
            }

            if (part.getViewSite().getId().equals("br.com.velvonor.ecf.view.CancelamentoNFesView")) {
                CancelamentoNFesView view = (CancelamentoNFesView) part;
                view.buscarNotasCancelaveis();
            }

            if (part.getViewSite().getId().equals("br.com.velvonor.nfe.inutilizarNfeView")) {
                InutilizarNFeView view = (InutilizarNFeView) part;
                view.buscarFaixasInutilizadas();
                view.buscarNotasInutilizaveis();
            }
        }
    }

    /**
     * Rebuilds the XML with protocol from the note's data, using the fiscal-document application
     * built through Bootstrap. Before anything is configured, it throws
     * CertificadoInvalidoException when there is no company certificate and
     * NullRegimeTributarioEmpresaException when there is no tax regime.
     */
    public String getXmlProcNFe(NotaFiscal nota) throws Exception {
        // Obtém o construtor responsável por fornecer o aplicativo
        ConstrutorAplicativoNFe construtorAplicativo = Bootstrap.getEmissorDocumentosFiscaisBuilderFactoryInterface().criarConstrutorAplicativoNFe();

        if (EmpresaHelper.getCertificadoEmpresaLogada() == null) {
            throw new CertificadoInvalidoException("Certificado não encontrado no sistema, verifique seu cadastro!");
        }

        if (EmpresaHelper.getRegimeEmpresa() == null) {
            throw new NullRegimeTributarioEmpresaException();
        }

        construtorAplicativo.setConfiguracoes(nota.getTipoAmbiente(), // Define o tipo de ambiente
                EmpresaHelper.getCertificadoEmpresaLogada(), // Define o certificado digital que será utilizado na conexão.
                EmpresaHelper.getRegimeEmpresa(), // Define o tipo de Regime Tributário da Empresa
                PreferenciaHelper.getTipoEmissaoNFe(), // Define o tipo de emissão utilizada na Nota Fiscal Eletrônica
                VersaoHelper.getVersao(), // Define a versão da NFe a ser utilizada
                EmpresaHelper.getEstadoEmpresaLogada(), // Define a unidade federativa a ser conectada
                EmpresaHelper.getParametrosEmpresaLogada().getNaoEnviarIpi(), // Define habilitação do envio do IPI
                null);
        // Através do construtorAplicativo é construído o aplicativo e o mesmo é retornado. A partir deste momento já é possivel efetuar os serviços disponíveis para o aplicativo.
        return construtorAplicativo.construirAplicativo().construirtXmlComProcNFe(nota);

    }

    /**
     * Transmission is refused when the system is blocked, the note is null, or its code is
     * authorized, cancelled, inutilized, denied or duplicate. Any code outside those five groups
     * may be sent again.
     */
    public boolean isLiberadaTransmissaoNfe(NotaFiscal nfe) {

        if (BloqueioSistemaHelper.isSistemaBloquado()) {
            return false;
        }

        if (nfe == null) {
            return false;
        }

        if (!CodigoRetornoHelper.isAutorizado(nfe.getCodigoRetorno()) && !CodigoRetornoHelper.isCancelado(nfe.getCodigoRetorno())
                && !CodigoRetornoHelper.isInutilizado(nfe.getCodigoRetorno()) && !CodigoRetornoHelper.isDenegado(nfe.getCodigoRetorno())
                && !CodigoRetornoHelper.isDuplicidade(nfe.getCodigoRetorno())) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * This check and the two below return false for a null note and otherwise classify by the
     * stored return code alone.
     */
    public boolean isNfeAutorizada(NotaFiscal nfe) {

        if (nfe == null) {
            return false;
        }

        return (CodigoRetornoHelper.isAutorizado(nfe.getCodigoRetorno()));
    }

    public boolean isNfeCancelada(NotaFiscal nfe) {

        if (nfe == null) {
            return false;
        }

        return (CodigoRetornoHelper.isCancelado(nfe.getCodigoRetorno()));
    }

    public boolean isNfeInutilizada(NotaFiscal nfe) {

        if (nfe == null) {
            return false;
        }

        return (CodigoRetornoHelper.isInutilizado(nfe.getCodigoRetorno()));
    }

    /**
     * True when CartaCorrecaoService finds a correction letter for the note, false for a null
     * note.
     */
    public boolean isNfeCartaCorrecao(NotaFiscal nfe) {

        if (nfe == null) {
            return false;
        }

        CartaCorrecao carta = new CartaCorrecaoService().getCartaCorrecaoFrom(nfe);
        if (carta != null) {
            return true;
        }
        return false;
    }

    /**
     * The note is editable while it has no return code or its code is outside
     * CodigoRetornoHelper.statusValidos. The current note must not be null.
     */
    public boolean isLiberadaEdicao() {

        return notaFiscal.getCodigoRetorno() == null || !CodigoRetornoHelper.statusValidos()
                .contains(notaFiscal.getCodigoRetorno());
    }

    public void atualizaStatusNotaGeradaPedido() {
        atualizaStatusNotaGeradaPedido(notaFiscal);
    }

    /**
     * For each origin with an order, counts the order's items already linked to an invoice item.
     * The order is then marked NOTA_GERADA with this note's number. Its situation is set to
     * concluded when every item is linked and to partially concluded otherwise; for example, 5
     * items with 3 linked give partially concluded. Called from salvarRegistro, this saves each
     * order before the note itself is saved.
     */
    public void atualizaStatusNotaGeradaPedido(NotaFiscal notaFiscal) {
        if (notaFiscal.getOrigemVenda() != null && !notaFiscal.getOrigemVenda().isEmpty()) {
            for (VendasOrigem origem : notaFiscal.getOrigemVenda()) {
                if (origem.getPedido() != null) {
                    int totalFaturados = 0;
                    int totalItens = origem.getPedido().getProdutos().size();

                    for (ItemPedido item : origem.getPedido().getProdutos()) {
                        if (item.getFaturaItem() == null) {
                            continue;
                        }

                        totalFaturados++;
                    }

                    PedidoService ps = new PedidoService();
                    ps.setPedido(origem.getPedido());

                    ps.getPedido().setNumeroDocumento("NF-e Nº " + notaFiscal.getNotaFiscalId().getNumero());
                    ps.getPedido().setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.NOTA_GERADA);
                    // An order with no items gives 0 == 0 and so counts as concluded.
                    if (totalItens == totalFaturados) { // Concluiu faturar todos os itens do pedido
                        ps.getPedido().setSituacaoPedido(new SituacaoService().findStatusConcluido(TipoArquivoEnum.PEDIDO));
                    } else if (totalItens > totalFaturados) {// Faturou parte dos itens do pedido
                        ps.getPedido()
                                .setSituacaoPedido(new SituacaoService().findStatusConcluidoParcialmente(TipoArquivoEnum.PEDIDO));

                    }
                    ps.saveOrUpdate();
                }
            }
        }
    }


    /**
     * Closes the linked budget (status FECHADO), links it to this note and saves it. With no
     * budget nothing happens.
     */
    public void atualizaStatusOrcamento(NotaFiscal notaFiscal) {
        if (notaFiscal.getOrcamento() != null) {
            notaFiscal.getOrcamento().setStatusOrcamento(br.com.velvonor.ecf.dominio.modelo.pedido.Status.FECHADO);
            notaFiscal.getOrcamento().setNotaFiscal(notaFiscal);
            new OrcamentoViewModel().saveOrUpdate(notaFiscal.getOrcamento());
        }
    }

    /**
     * Recomputes each origin order's status after a transmission result; a non-authorized code
     * skips the order entirely. Items are counted on the order object held by the origin, then the
     * order is re-read by id. The status is set on that fresh copy, which also replaces the
     * origin's reference.
     */
    public void atualizaStatusPedido(NotaFiscal notaFiscal, String codigoRetorno) {
        if (notaFiscal.getOrigemVenda() != null && !notaFiscal.getOrigemVenda().isEmpty()) {
            for (VendasOrigem origem : notaFiscal.getOrigemVenda()) {
                if (origem.getPedido() != null) {
                    List<ItemPedido> itensDoPedido = origem.getPedido().getProdutos();
                    int totalFaturados = 0;

                    if (!CodigoRetornoHelper.isAutorizado(codigoRetorno)) {
                        continue;
                    }

                    for (ItemPedido item : itensDoPedido) {
                        if (item.getFaturaItem() != null) {
                            totalFaturados++;
                            if (item.getFaturaItem().getNotaFiscal() != null && item.getFaturaItem()
                                    .getNotaFiscal()
                                    .equals(notaFiscal)) {
                                item.getFaturaItem()
                                        .setNotaFiscal(notaFiscal);
                            }
                        }
                    }

                    PedidoService ps = new PedidoService();
                    Pedido pedido = ps.find(origem.getPedido()
                            .getId());
                    ps.setPedido(pedido);
                    origem.setPedido(pedido);

                    // Concluded needs every item linked and no pending items reported by
                    // PedidoViewModel. Some linked items give partially concluded, and none
                    // reopens the order as ABERTO. Example: 4 items, all linked, one still
                    // reported pending, gives partially concluded.
                    if (itensDoPedido.size() == totalFaturados && new PedidoViewModel().getProdutosPedidoPendenteFaturado(origem
                            .getPedido())
                            .isEmpty()) { // Concluiu faturar todos os itens do pedido
                        ps.getPedido()
                                .setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CONCLUIDO);
                        ps.getPedido()
                                .setSituacaoPedido(new SituacaoService().findStatusConcluido(TipoArquivoEnum.PEDIDO));
                    } else if (totalFaturados != 0 && !CodigoRetornoHelper.isDenegado(codigoRetorno)) {// Faturou parte dos itens do pedido
                        if (itensDoPedido.size() >= totalFaturados) {
                            ps.getPedido()
                                    .setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.PARCIAL_CONCLUIDO);
                            ps.getPedido()
                                    .setSituacaoPedido(new SituacaoService().findStatusConcluidoParcialmente(TipoArquivoEnum.PEDIDO));
                        }
                    } else {
                        ps.getPedido()
                                .setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.ABERTO);
                        ps.getPedido()
                                .setSituacaoPedido(new SituacaoService().findStatusAberto(TipoArquivoEnum.PEDIDO));
                    }
                    ps.getPedido()
                            .setNumeroDocumento("NF-e Nº " + notaFiscal.getNotaFiscalId()
                                    .getNumero());
                    ps.saveOrUpdate();
                }

            }
        }
    }



    /**
     * Passes the note and the vale of each VALE payment form to atualizarObservacaoVale. When
     * called from salvarRegistro, this runs after the note has been saved.
     */
    private void atualizarObservacaoVale() {
        for (FormaPagamentoNF forma : notaFiscal.getFormasPagamento()) {
            if (forma.getForma().equals(FormaPagamentoEnum.VALE)) {
                new MovimentacaoCreditoEntradaViewModel().atualizarObservacaoVale(notaFiscal, forma.getVale());
            }
        }
    }

	/**
	 * Rebuilds the list of CPF/CNPJ numbers allowed to download the XML. It starts with the
	 * existing entries, adds the emitter, the carrier and the accounting office only if absent,
	 * and then removes the recipient's number. Example: existing [A], emitter B, carrier A,
	 * accounting C, recipient C gives [A, B]. remove(Object) drops one occurrence only, and the
	 * recipient must not be null.
	 */
	private void cnpjAutorizadoDownloadXml() {
		List<String> cnpjAutoXML = Lists.newArrayList();
		if(notaFiscal.getCnpjAutoXML() != null && !notaFiscal.getCnpjAutoXML().isEmpty()){
			cnpjAutoXML.addAll(notaFiscal.getCnpjAutoXML());
		}
		if(notaFiscal.getEmitente() != null && notaFiscal.getEmitente().getCpfCnpj() != null && !isCpfCnpjJaAdicionado(notaFiscal.getEmitente().getCpfCnpj(), cnpjAutoXML)){
			cnpjAutoXML.add(notaFiscal.getEmitente().getCpfCnpj());
		}
		if(notaFiscal.getTransportador() != null && notaFiscal.getTransportador().getCpfCnpj()!= null 
				&& !isCpfCnpjJaAdicionado(notaFiscal.getTransportador().getCpfCnpj(), cnpjAutoXML)){
			cnpjAutoXML.add(notaFiscal.getTransportador().getCpfCnpj());
		}
		if(notaFiscal.getCpfCnpjContabilidade() != null && !isCpfCnpjJaAdicionado(notaFiscal.getCpfCnpjContabilidade(), cnpjAutoXML)){
			cnpjAutoXML.add(notaFiscal.getCpfCnpjContabilidade());
		}
		if(notaFiscal.getDestinatario().getCpfCnpj() != null
				&& cnpjAutoXML.contains(notaFiscal.getDestinatario().getCpfCnpj())){
			cnpjAutoXML.remove(notaFiscal.getDestinatario().getCpfCnpj());
		}
		notaFiscal.setCnpjAutoXML(cnpjAutoXML);
	}

	private boolean isCpfCnpjJaAdicionado(String cpfCnpj, List<String> cnpjAutoXML){
		for (String list : cnpjAutoXML) {
			if(list.equals(cpfCnpj)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks, completes and saves the current note, and returns OK_STATUS only after saveOrUpdate
	 * succeeds. Failed checks either notify the user and return CANCEL_STATUS, or throw
	 * ValidationException, which is shown in a dialog. Database rollbacks and any other exception
	 * are logged, shown, and also give CANCEL_STATUS. Several steps change the note before a later
	 * check can still cancel, so a cancelled save may leave the in-memory note altered.
	 */
	public IStatus salvarRegistro() {
		try {
			// If the note does not permit being without payment, the first item whose CFOP is a
			// remessa without financial movement adds a zero SEM_PAGAMENTO form next to the
			// existing ones. If it does permit it, all forms are replaced by one SEM_PAGAMENTO
			// form for the full total.
			if (!notaFiscal.isPermitirSemPagamento()) {
				for (ItemNotaFiscal item : getNotaFiscal().getItensNotaFiscal()) {
					if (item.getCfop().isRemessaSemMovimentacaoFinanceira()) {
						inserirPagamentoSemPagamentoItem();
						break;
					}
				}
			} else
				inserirPagamentoSemPagamento();

			// Finalidade "2" needs exactly one referenced key. A null list fails here, more than
			// one key fails on the next branch, and an empty list is caught by the referenced-key
			// check further down.
			if (notaFiscal.getFinalidade().equals("2") && notaFiscal.getChavesAcessoReferenciadas() == null) {
				throw new ValidationException("Para nota complementar:\n"
						+ "É necessário informar pelo menos uma chave de acesso referenciada", null);
			} else if (notaFiscal.getFinalidade().equals("2") && notaFiscal.getChavesAcessoReferenciadas().size() > 1){
				throw new ValidationException("Para nota complementar é possivel informar somente 1 chave de acesso referenciada",
						null);
			}

			if (notaFiscal.getNotaFiscalId().getSerie() == null)
				throw new ValidationException("A série não foi informada", null);

			// Recipients marked as abroad skip the client/supplier registration check.
			if (!notaFiscal.getDestinatario().isExterior() && !ClienteFornecedorHelper.validarCliForEmissao(notaFiscal.getDestinatario(), ""))
				return Status.CANCEL_STATUS;

			// Compares the document total plus change with the sum of the payment forms. Notes
			// with any item that is a remessa without financial movement pass without comparing.
			if (!verificarValorTotalFormaPagamento()) {
				NotifierHelper.notifyWarn("Atenção!", "Valor total da nota difere do valor total de pagamentos.\nPor favor, verifique as formas de pagamento da nota fiscal.");
				return Status.CANCEL_STATUS;
			}

			cnpjAutorizadoDownloadXml();
			
			// A nature description longer than 70 characters is cut to its first 70.
			if(notaFiscal.getDescricaoNatureza() != null && notaFiscal.getDescricaoNatureza().length() > 70){
				notaFiscal.setDescricaoNatureza(notaFiscal.getDescricaoNatureza().substring(0,70));
			}

			/* Cálculo Valor Impostos Pagos - IBPT */
			calcularImpostosIbpt();

			informarPagamentosInformacoesComplementares();
			informarFcpInterno();

			if (notaFiscal.isNotaComIcmsPartilha())
				informarIcmsPartilha();


			if(!notaFiscal.isContabil() && !notaFiscal.isEntrada()){
				Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
				// With the stock check enabled, each item of an outgoing, non-contábil note is
				// compared with its product re-read from the database. An item whose quantity
				// exceeds the product's getQuantidadeMinima lists that product, and any listed
				// product cancels the save unless the note comes from a consignment return.
				if(pref.getValidarEstoqueInsuficiente()){
					List<ItemNotaFiscal> itens = notaFiscal.getItensNotaFiscal();
					List<String> produtos = Lists.newArrayList();
					for (ItemNotaFiscal itemNotaFiscal : itens) {
						Produto prod = new ProdutoService().find(itemNotaFiscal.getProduto().getId());
						if(itemNotaFiscal.getQuantidade().compareTo(prod.getQuantidadeMinima()) > 0){
							produtos.add(prod.getCodigoDescricao());
						}
					}
					if(!produtos.isEmpty() && notaFiscal.getConsignacaoDevolucao() == null){
						MessageHelper.openErrorMultiStatus("A nota fiscal não pode ser salva poís os seguintes produtos não possuem quantidade em estoque:", produtos);
						return Status.CANCEL_STATUS;
					}
				}
			}

			// When the preference asks for a seller and none is set, a selection dialog opens;
			// closing it without a choice cancels the save.
			if (!notaFiscal.isContabil() && PreferenciaHelper.getPreferenciaEmpresaLogada().isAlertarVendedor() && notaFiscal.getVendedorFuncionario() == null) {

				Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();

				if (funcionario == null) {
					NotifierHelper.notifyWarn("Atenção!", "Insira um vendedor!");
					return Status.CANCEL_STATUS;
				} else{
					notaFiscal.setVendedorFuncionario(funcionario);
				}

			}

			if(!notaFiscal.isEntrada()){
				// For outgoing notes, export data (UF of exit, dispatch place and export place) is
				// required when isNotaExterior holds. The exception is indPres "1" together with a
				// CFOP code starting with "5".
				if(!notaFiscal.getIndPres().equals("1") || !notaFiscal.getNatureza().getCodigo().startsWith("5"))
					if (isNotaExterior(notaFiscal) && 
							(notaFiscal.getUFSaidaPais() == null ||
									notaFiscal.getLocDespacho() == null ||
									notaFiscal.getLocExporta() == null)) {
						MessageHelper.openError("Nota de Exportação","É obrigatório informar os dados de exportação");
						return Status.CANCEL_STATUS;
					}
			}

			// With the intermediary flag and indicator "1", both a CNPJ and an identifier are
			// required, and the next check then requires the CNPJ to pass CnpjValidator.
			if (!notaFiscal.isEntrada() &&
					notaFiscal.isIdentificadorIntermediador() 
					&& notaFiscal.getIndIntermed() != null && notaFiscal.getIndIntermed().equals("1") &&
					(notaFiscal.getCnpjIntermed() == null || notaFiscal.getIdenticadorIntermed() == null)){

				throw new ValidationException("Obrigatório informar CNPJ e Identificador cadastrado para o \n" +
						"Indicativo de Intermediador selecionado", null);
			}

			
			if (!notaFiscal.isEntrada() &&
					notaFiscal.isIdentificadorIntermediador() 
					&& notaFiscal.getIndIntermed() != null && notaFiscal.getIndIntermed().equals("1")
					&& !new CnpjValidator().isValid(notaFiscal.getCnpjIntermed(), null)){

				throw new ValidationException("CNPJ do Intermediador inválido", null);
			}

			// Billing type 0, which getTipoFaturamento shows as entrada, needs a nature whose CFOP
			// type is "E". Every other billing type needs "S".
			String tipoCfop = notaFiscal.getNatureza().getTipoCfop().getEntradaSaida();
			if (notaFiscal.getNotaFiscalId().getTipoFaturamento().intValue() == 0) {
				if (!tipoCfop.equals("E"))
					throw new ValidationException("A natureza da operação informada não é de entrada", null);

				/* Validações não pode continuar sem um catch, dessa forma o validationException que quebra o fluxo da aplicação pois ela dá um return. */
			} else if (!tipoCfop.equals("S"))
				throw new ValidationException("A natureza da operação informada não é de saída", null);

			// Finalidade "4", finalidade "2" and a presencial operation outside the establishment
			// all need at least one referenced key.
			if ((notaFiscal.getFinalidade().equalsIgnoreCase("4") ||
					notaFiscal.getFinalidade().equalsIgnoreCase("2") || 
					notaFiscal.isNotaOperacaoPresencialForaEstabelecimento()) && 
					(notaFiscal.getChavesAcessoReferenciadas() == null
					|| notaFiscal.getChavesAcessoReferenciadas().isEmpty())) {
				throw new ValidationException("A chave de acesso da nota fiscal eletrônica referenciada deve ser informada!", null);
			}

			// An incoming producer counter-note must reference at least one producer document.
			if (notaFiscal.isContranotaProdutorRural() &&
					notaFiscal.getNotaFiscalId().getTipoFaturamento().intValue() == 0 &&
					(notaFiscal.getNotasProdutorRuralReferenciadas() == null ||
					notaFiscal.getNotasProdutorRuralReferenciadas().isEmpty()))
				throw new ValidationException("Para Contranota de Produtor Rural deverá ser referenciado o documento fiscal.", null);

			/* Validações de Entrada */
			verificarCfopItens();

			verificarCstIpiItens();

			verificarCstIcmsItens();

			setInfComplementaresCstICMSDiferido();

			// When a note whose finalidade is not "2" has no payment form, the payment flow opens
			// with no table. adicionarFormaPagamento can return without adding anything, and the
			// total check below then decides.
			if (notaFiscal.getFormasPagamento().isEmpty() && !notaFiscal.getFinalidade().equalsIgnoreCase("2")) {
				adicionarFormaPagamento(null);
			}

			// Installments are kept only while some payment form is DUPLICATA; otherwise the list
			// is replaced by null.
			boolean duplicata = false;

			// Any one DUPLICATA form is enough.
			for (FormaPagamentoNF pgto : notaFiscal.getFormasPagamento()) {
				if (pgto.getForma().equals(FormaPagamentoEnum.DUPLICATA))
					duplicata = true;
			}

			if (!duplicata && !notaFiscal.getDuplicatas().isEmpty()) {
				notaFiscal.setDuplicatas(null);
			}

			// The same bonificação test used in verificarValorTotalFormaPagamento: any item whose
			// CFOP is a remessa without financial movement.
			Boolean isBonificacao = false;

			for (ItemNotaFiscal item : getNotaFiscal().getItensNotaFiscal()) {
				if (item.getCfop().isRemessaSemMovimentacaoFinanceira()) {
					isBonificacao = true;
					break;
				}
			}
			
			// Only an underpaid note fails. The document total, rounded to two places, above the
			// paid total throws; overpayment passes.
			if (!isBonificacao && (MoneyHelper.arredondarDuasCasas(notaFiscal.getValorTotalDocumento()).compareTo(notaFiscal.getValorTotalPago())) > 0) {
				throw new ValidationException("Valor total pago é diferente do total da nota!", null);
			} else {
				// An existing note with no altering user gets a fresh number in the preferred
				// series. atualizarNumeroNF leaves the number alone once the note is salva.
				if (notaFiscal.getLog().getUsuarioAlteracao() == null && notaFiscal.isJaExistente())
					atualizarNumeroNF(PreferenciaHelper.getPreferenciaEmpresaLogada().getSerieNfe());
			}

			// The access key is rebuilt from getChaveAcessoSemDV and replaced only when it
			// differs, so the saved key follows any change in the data it is built from.
			String chaveAcesso = notaFiscal.getNumeroChaveAcesso();
			if (StringUtils.isEmpty(chaveAcesso))
				notaFiscal.setNumeroChaveAcesso(ConstrutorJaxbHelper.gerarChaveDeAcesso(notaFiscal.getChaveAcessoSemDV()));
			else {
				String chaveAtualizada = ConstrutorJaxbHelper.gerarChaveDeAcesso(notaFiscal.getChaveAcessoSemDV());
				if (!chaveAtualizada.equalsIgnoreCase(chaveAcesso))
					notaFiscal.setNumeroChaveAcesso(chaveAtualizada);
			}

			// Item renumbering and the emission date are set only after every check has passed.
			arrumarPosicao();

			atualizarDataEmissao();

			atualizaStatusNotaGeradaPedido(notaFiscal);

			// Orders are updated and saved before this call, and the budget and vale afterwards,
			// so a failure here leaves the orders already changed.
			saveOrUpdate(notaFiscal);

			atualizaStatusOrcamento(notaFiscal);

			atualizarObservacaoVale();
			
			return Status.OK_STATUS;
		} catch (ValidationException msg) {
			showValidationDialog(msg.getMessage());
			return Status.CANCEL_STATUS;
		} catch (RollbackException jpaRollbackHibernateException) {
			// getNextException extracts the underlying SQLException from the rollback. When none
			// is found, the rollback itself is logged and its message shown.
			SQLException ex = ExceptionHelper.getNextException(jpaRollbackHibernateException);
			jpaRollbackHibernateException.printStackTrace();
			log.error("Erro ao cadastrar/atualizar no banco.", (ex == null) ? jpaRollbackHibernateException : ex);
			// A message containing the index name "idx_consig" is reported as a consignment origin
			// that is already finished.
			if(jpaRollbackHibernateException.getMessage().contains("idx_consig")){
				MessageHelper.openErrorStatus("Erro ao cadastrar/atualizar Nota Fiscal no banco.",
						"Condicional de origem já finalizada");
			}else {
				MessageHelper.openErrorStatus("Erro ao cadastrar/atualizar Nota Fiscal no banco.",
						(ex == null) ? jpaRollbackHibernateException.getMessage() : ex.getMessage(),
						ExceptionHelper.getStackTrace(jpaRollbackHibernateException));
			}
			return Status.CANCEL_STATUS;
		} catch (Exception ex) {
			log.error("Erro ao salvar a Nota Fiscal.", ex);
			MessageHelper.openErrorStatus("Erro ao cadastrar/atualizar Nota Fiscal no banco.", 
					ex.getMessage(), ExceptionHelper.getStackTrace(ex));
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * Transmits at once when the preference says to transmit on save; otherwise it asks through a
	 * toggle dialog. Returns CANCEL_STATUS when there are no preferences or transmission did not
	 * go ahead.
	 */
	public IStatus transmitirAposSalvo() {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() == null) {
			MessageHelper.openError("Erro ao iniciar a transmissão da Nota Fiscal",
					"Não existem preferências cadastradas para essa Empresa.");
			return Status.CANCEL_STATUS;
		}
		if ((PreferenciaHelper.getPreferenciaEmpresaLogada().getTransmitirAoSalvar())) {
			if (transmitirNfe(notaFiscal))
				return Status.OK_STATUS;
			return Status.CANCEL_STATUS;
		} else
			return openDialogToggleTransmissaoNota();
	}

	/**
	 * Builds the approximate-tax sentence for the standard additional data. It sums item totals
	 * and IBPT estimates, skipping items whose CFOP is a devolution, and gives the tax as a
	 * percentage of that total. The sentence replaces any earlier one, and a note with any
	 * comodato CFOP item gets no sentence at all.
	 */
	public void calcularImpostosIbpt() {
		BigDecimal valorImposto = BigDecimal.ZERO;
		BigDecimal valorTotal = BigDecimal.ZERO;
		String aliquotaFormatada;
		boolean isCfopComodato = false;
		String msg = "";
		
		CFOPService cfopService = new CFOPService();

		for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
			if (!cfopService.isDevolucao(item.getCfop().getCodigo())) {
				valorTotal = valorTotal.add(item.getValorTotal());
				valorImposto = valorImposto.add(ImpostoHelper.calcularValorAproximadoImpostosIbpt(item));
			}
		}

		// Zero tax skips the percentage helper and shows the zero value itself as the rate.
		if (BigDecimal.ZERO.compareTo(valorImposto) == 0) {
			aliquotaFormatada = NumberFormat.getInstance().format(valorImposto);
		} else {
			aliquotaFormatada = NumberFormat.getInstance().format(MoneyHelper.calcularPercentualValorQuatroCasas(valorTotal, valorImposto));
		}

		// verifica se o CFOP é Comodato para não adicionar informações complementares
		for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
			if (cfopService.getCfopComodato().contains(item.getCfop().getCodigo()))				
				isCfopComodato = true;
		}

		if (!isCfopComodato) {
			// Adiciona frase do IBPT
			if(valorImposto.compareTo(BigDecimal.ZERO) >= 0){
				// Reached for zero tax as well, so a note with no estimated tax still gets a
				// sentence showing zero.
				msg = new StringBuilder("Valor aproximado dos impostos pagos: ").append(NumberFormat.getCurrencyInstance().format(valorImposto)).append(" (").append(aliquotaFormatada).append("%).").toString();
				log.info(msg);
			}

			if (!msg.isEmpty()) {
				if (notaFiscal.getDadosAdicionaisPadrao() == null)
					notaFiscal.setDadosAdicionaisPadrao("");
				else {/* Para remover a Frase do IBPT. */
					// Without the DOTALL flag ".*" stops at a line break, so this removes the old
					// sentence and whatever follows it on the same line only.
					String regex = "Valor aproximado.*";
					notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao().replaceAll(regex,"").trim());
				}

				// A single space separates existing text from the new sentence, and trim removes
				// stray spaces at the ends.
				if (!notaFiscal.getDadosAdicionaisPadrao().isEmpty())
					notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao().concat(" "));

				notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao().concat(msg).trim());
			}
		}
	}

	/**
	 * Asks whether to transmit the just-saved note now. Only a dialog result of 256 transmits; if
	 * the toggle is also ticked, transmitirAoSalvar is saved as true, so transmitirAposSalvo
	 * transmits directly next time. Any other result returns CANCEL_STATUS and changes nothing.
	 */
	private IStatus openDialogToggleTransmissaoNota() {
		PreferenciaService preferenciaService = new PreferenciaService();
		Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
		MessageDialogWithToggle dlg = MessageHelper.openToggle("Nota fiscal salva. Deseja emitir agora?");
		int ret = dlg.open();
		if (ret == 256) {
			transmitirNfe(notaFiscal);
			if (dlg.getToggleState()) {
				pref.setTransmitirAoSalvar(ret == 256);
				preferenciaService.setPreferencia(pref);
				preferenciaService.salvarPreferencia();				
			}
			return Status.OK_STATUS;
		} else
			return Status.CANCEL_STATUS;
	}

	/**
	 * Accepts when the document total plus change equals the sum of all payment forms. compareTo
	 * is used, so scale does not matter; example: total 95.50 and change 4.50 match payments of
	 * 100.00. Any item that is a remessa without financial movement accepts at once.
	 */
	private boolean verificarValorTotalFormaPagamento(){

		Boolean isBonificacao = false;

		for (ItemNotaFiscal item : getNotaFiscal().getItensNotaFiscal()) {
			if(item.getCfop().isRemessaSemMovimentacaoFinanceira()){
				isBonificacao = true;
				break;
			}
		}

		if(isBonificacao)
			return true;

		BigDecimal valorTotal = notaFiscal.getValorTotalDocumento().add(notaFiscal.getValorTroco());
		BigDecimal valorPagamentos = BigDecimal.ZERO;
		for(FormaPagamentoNF forma : notaFiscal.getFormasPagamento()){
			valorPagamentos = valorPagamentos.add(forma.getValorPago());
		}
		if(valorTotal.compareTo(valorPagamentos) == 0){
			return true;
		}
		return false;

	}

	/**
	 * Adds one FCP figure to the standard additional data: the first positive of plain FCP, FCP ST
	 * and FCP ST retained, in that order. When none is positive the text is left untouched.
	 * Otherwise the previous FCP sentence is removed first, so repeated saves do not stack it.
	 */
	public void informarFcpInterno() {
		StringBuilder msg = new StringBuilder("Valores totais do Fundo de Combate à Pobreza: ");

		if (notaFiscal.getValorFundoPobreza() != null && notaFiscal.getValorFundoPobreza().compareTo(BigDecimal.ZERO) > 0) {
			msg.append("FCP ".concat(DecimalFormat.getCurrencyInstance().format(notaFiscal.getValorFundoPobreza()))).append(". ");

		} else if (notaFiscal.getValorFundoPobrezaST() != null && notaFiscal.getValorFundoPobrezaST().compareTo(BigDecimal.ZERO) > 0) {
			msg.append("FCP ST ".concat(DecimalFormat.getCurrencyInstance().format(notaFiscal.getValorFundoPobrezaST()))).append(". ");

		} else if (notaFiscal.getValorFundoPobrezaSTRet() != null && notaFiscal.getValorFundoPobrezaSTRet().compareTo(BigDecimal.ZERO) > 0) {
			msg.append("FCP ST Retido ".concat(DecimalFormat.getCurrencyInstance().format(notaFiscal.getValorFundoPobrezaSTRet()))).append(". ");

		} else {
			return;
		}

		if (notaFiscal.getDadosAdicionaisPadrao() == null) {
			notaFiscal.setDadosAdicionaisPadrao("");

		} else {
			String regex = "Valores totais do Fundo de Combate.*";
			notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao().replaceAll(regex, "").trim());
		}

		// Whether a separating space is added depends on getDadosAdicionais, the user's text, not
		// on the standard text being extended. trim removes the space when nothing precedes it.
		if (!(notaFiscal.getDadosAdicionais().isEmpty())) {
			notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao().concat(" "));
		}

		notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao().concat(msg.toString()).trim());
	}

	/**
	 * When the preference asks for it, writes every payment form with its amount, plus any
	 * positive change, into the standard additional data, replacing the previous payment sentence.
	 * Example shape: "Formas de pagamentos: <description> <amount>. TROCO: <amount>."
	 */
	public void informarPagamentosInformacoesComplementares() {
		preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
		if (preferencia.isTipoPagamentoInformacaoAdicional()) {
			StringBuilder msg = new StringBuilder("Formas de pagamentos: ");

			for (FormaPagamentoNF pagamento : notaFiscal.getFormasPagamento()) {
				msg.append(pagamento.getForma().getDescricaoForma() + " " + DecimalFormat.getCurrencyInstance().format(pagamento.getValorPago())).append(". ");
			}

			if ((notaFiscal.getValorTroco() != null) && (notaFiscal.getValorTroco().compareTo(BigDecimal.ZERO) > 0)) {
				msg.append("TROCO: ".concat(DecimalFormat.getCurrencyInstance().format(notaFiscal.getValorTroco()))).append(". ");
			}

			if (notaFiscal.getDadosAdicionaisPadrao() == null) {
				notaFiscal.setDadosAdicionaisPadrao("");
			} else {
				String regex = "Formas de pagamentos.*";
				notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao().replaceAll(regex, "").trim());
			}
			if (!(notaFiscal.getDadosAdicionaisPadrao().isEmpty())) {
				notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao().concat(" "));
			}
			notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao().concat(msg.toString()).trim());
		} else {
			return;
		}
	}

	/**
	 * Writes the interstate ICMS totals: destination DIFAL, FCP and origin DIFAL. For a Simples
	 * Nacional company with a non-contributor recipient the message stays empty, so the call only
	 * removes the previous sentence.
	 */
	public void informarIcmsPartilha() {
		StringBuilder msg = new StringBuilder("");

		if (!EmpresaHelper.isEmpresaSimplesNacional() || !notaFiscal.getDestinatario().getContribuicaoIcms().equals(ContribuicaoICMSEnum.NAO_CONTRIBUINTE)) {
			msg.append("Valores totais do ICMS Interestadual: ");

			if (notaFiscal.getValorIcmsUfDest() != null) {
				msg.append("DIFAL da UF destino ".concat(DecimalFormat.getCurrencyInstance().format(notaFiscal.getValorIcmsUfDest())));
			}

			if (notaFiscal.getValorFundoPobrezaUfDest() != null) {
				msg.append(" + FCP ".concat(DecimalFormat.getCurrencyInstance().format(notaFiscal.getValorFundoPobrezaUfDest()))).append("; ");
			}

			if (notaFiscal.getValorIcmsUfRemet() != null) {
				msg.append("DIFAL da UF Origem ".concat(DecimalFormat.getCurrencyInstance().format(notaFiscal.getValorIcmsUfRemet()))).append(".");
			}
		}

		if (notaFiscal.getDadosAdicionaisPadrao() == null) {
			notaFiscal.setDadosAdicionaisPadrao("");

		} else {
			String regex = "Valores totais do ICMS.*";
			notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao().replaceAll(regex, "").trim());

		}

		if (notaFiscal.getDadosAdicionais() != null && !notaFiscal.getDadosAdicionais().isEmpty()) {
			notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao().concat(" "));
		}

		notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao().concat(msg.toString()).trim());
	}

	/**
	 * Collects every item whose CFOP differs from the note's nature and asks a single question
	 * covering all of them.
	 */
	public void verificarCfopItens() throws ValidationException {
		List<ItemNotaFiscal> itens = Lists.newArrayList();
		CFOP cfopNota = notaFiscal.getNatureza();

		for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
			if (!item.getCfop().equals(cfopNota))
				itens.add(item);
		}

		if (!itens.isEmpty()) {
			int op = MessageHelper.openQuestionWarnYesNoCancel("Existe itens com CFOP diferentes do CFOP da nota!\nDeseja inserir o CFOP [" + cfopNota.getCodigo() + "] para todos os itens?");
			// Answer YES_ID overwrites every differing item with the note's CFOP, and answer CANCEL_ID aborts
			// with a validation error. Any other answer continues with the differing CFOPs left as
			// they are.
			if (op == IDialogConstants.YES_ID) {
				for (ItemNotaFiscal iten : itens) {
					iten.setCfop(cfopNota);
				}
			}
			if (op == IDialogConstants.CANCEL_ID) {
				throw new ValidationException("Existe itens com CFOP diferentes do CFOP da nota", null);
			}
		}
	}

	/**
	 * The first item without an IPI CST stops the save with that item's description in the
	 * message; the ICMS check below works the same way.
	 */
	public void verificarCstIpiItens() throws ValidationException {
		for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
			if (item.getCstIpi() == null) {
				throw new ValidationException(new StringBuilder("Item [").append(item.getDescricaoProduto()).append("] não possui CST de IPI informado!").toString(), null);
			}
		}
	}

	public void verificarCstIcmsItens() throws ValidationException {
		for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
			if (item.getCstIcms() == null) {
				throw new ValidationException(new StringBuilder("Item [").append(item.getDescricaoProduto()).append("] não possui CST de ICMS informado!").toString(), null);
			}
		}
	}

	/**
	 * Appends the legal-basis text once when any item has ICMS CST "51"; the text is filled only
	 * when the company's state isEspiritoSanto. The contains check prevents a second append on
	 * later saves.
	 */
	public void setInfComplementaresCstICMSDiferido() {
		String msgDiferimento = "";

		if (notaFiscal.getEmpresa().getMunicipio().getEstado().isEspiritoSanto()) {
			msgDiferimento = "FUNDAMENTOS LEGAIS: ICMS ANEXO III (a que se refere o art. 10 do RICMS/ES). IPI : Tributado ou alíquota zero;";
		}

		if (notaFiscal.getDadosAdicionaisPadrao() == null) {
			notaFiscal.setDadosAdicionaisPadrao("");
		} else {
			if (notaFiscal.getDadosAdicionaisPadrao().contains(msgDiferimento))
				return;
		}

		for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
			// Every item must have an ICMS CST here; when called from salvarRegistro,
			// verificarCstIcmsItens has already ensured that.
			if (item.getCstIcms().getCodigo().equals("51")) {
				notaFiscal.setDadosAdicionaisPadrao(notaFiscal.getDadosAdicionaisPadrao() + "\n" + msgDiferimento);
				break;
			}
		}
	}

	/**
	 * Spreads the note's freight, insurance or other-expenses total over its items through
	 * CalculationHelper.distribuirValor. campo must be "frete", "seguro" or "outros", and the
	 * callback writes each share into the matching item field. An empty item list returns early.
	 */
	public void distribuiValor(final String campo) {
		if (notaFiscal.getItensNotaFiscal().isEmpty())
			return;

		BigDecimal valorTotal = null;

		if ("frete".equals(campo))
			valorTotal = notaFiscal.getValorFrete();

		if ("seguro".equals(campo))
			valorTotal = notaFiscal.getValorSeguro();

		if ("outros".equals(campo))
			valorTotal = notaFiscal.getValorAvulsoOutrasDespesas();

		// For any other campo the total passed stays null, and the callback matches no branch, so
		// it writes nothing.
		CalculationHelper.distribuirValor(valorTotal, notaFiscal.getItensNotaFiscal(), new CalculationHelper.ValueSetter<ItemNotaFiscal>() {
			@Override
			public void setValue(ItemNotaFiscal objeto, BigDecimal valor) {
				if ("frete".equals(campo))
					objeto.setValorFrete(valor);

				if ("seguro".equals(campo))
					objeto.setValorSeguro(valor);

				if ("outros".equals(campo))
					objeto.setValorOutros(valor);
			}
		});
	}

	/**
	 * Numbers the items 1, 2, 3… in list order, so removed or reordered items leave no gaps;
	 * example: positions 1, 3, 4 become 1, 2, 3.
	 */
	public void arrumarPosicao() {
		int i = 1;
		for (ItemNotaFiscal itemNotaFiscal : notaFiscal.getItensNotaFiscal()) {
			itemNotaFiscal.setPosicaoItem(i++);
		}
		log.debug("Reordenado sequencialmente os itens da NF-e");
	}

	/**
	 * Runs the payment-selection flow for the current note. A note without items, recipient or
	 * series is refused with an error notification. The chosen forms get the recipient as client,
	 * each form's surcharge is spread over the items as interest, and then the paid total and
	 * change are recomputed.
	 */
	public void adicionarFormaPagamento(TableViewer tv) {

		if (notaFiscal.getItensNotaFiscal().isEmpty()) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Informe pelo menos um item para nota antes de efetuar o pagamento!");
			return;

		} else if (notaFiscal.getDestinatario() == null) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Informe o destinatário da nota antes de efetuar o pagamento!");
			return;

		} else if (notaFiscal.getNotaFiscalId().getSerie() == null) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Informe a série da NF-e antes de efetuar o pagamento!");
			return;
		}

		// The cash-or-term question runs only when the term-price preference is on; refusing it
		// ends the flow before any form is added.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo() && !validarVendaAVistaOuAPrazo())
			return;

		// A viewer that is given and not disposed is refreshed before the totals change and again
		// at the end.
		if (tv != null && !tv.getTable().isDisposed())
			tv.refresh();

		// calcularValores runs first so the totals are current. The loop then takes the items that
		// are remessa without financial movement out of the note totals, so the dialog asks only
		// for what is to be paid. These reduced totals last only until the next calcularValores,
		// which lancarJuros triggers.
		calcularValores();
		NotaFiscal notaNova = getNotaFiscal();

		for (ItemNotaFiscal item : getNotaFiscal().getItensNotaFiscal()) {
			if (item.getCfop().isRemessaSemMovimentacaoFinanceira()) {
				notaNova.setValorTotal(notaNova.getValorTotal().subtract(item.getValorTotal()));
				notaNova.setValorTotalNota(notaNova.getValorTotalNota().subtract(item.getValorTotal()));
				notaNova.setValorTotalNotaPrazo(notaNova.getValorTotalNotaPrazo().subtract(item.getValorPrazo()));
			}
		}

		// Busca as formas de pagamento que podem ser definidas pelo usuário
		List<IFormaPagamento> iFormasPagamento = FormaPagamentoViewModel.selecionarFormaPagamento(getNotaFiscal(), new FormaPagamentoNF(), false, false, null, notaFiscal.getDestinatario(), false);

		if (iFormasPagamento != null) {
			for (IFormaPagamento iForma : iFormasPagamento) {
				// The cast relies on the selection dialog returning FormaPagamentoNF instances for
				// a note; null entries are skipped.
				FormaPagamentoNF formaPagto = (FormaPagamentoNF) iForma;

				if (formaPagto == null) {
					continue;
				}

				if (notaFiscal.getDestinatario() != null) {
					formaPagto.setClifor(notaFiscal.getDestinatario());
				}

				// Forms are added in the order the dialog returned them. lancarJuros recalculates
				// totals after each one, so the totals at any point include the surcharges of
				// earlier forms.
				notaFiscal.getFormasPagamento().add(formaPagto);

				/**
				 * Adiciona, nesse momento, os juros ou acréscimos que o usuário deu na tela de pagamentos
				 */
				lancarJuros(formaPagto.getAcrescimo());
			}
		}

		calcularTotalPago(notaFiscal);
		if (tv != null && !tv.getTable().isDisposed()) {
			tv.refresh();
		}
	}

	/**
	 * True when no origin order has a getFormaPagamento other than 1. A null origin list gives
	 * false, an empty list gives true, and origins without an order are ignored.
	 */
	public boolean formaOrigemPedido() {
		if (notaFiscal.getOrigemVenda() == null)
			return false;
		for (VendasOrigem pedido : notaFiscal.getOrigemVenda()) {
			if (pedido.getPedido() != null && pedido.getPedido().getFormaPagamento().intValue() != 1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Asks cash versus term only while the note has no payment forms; once any form exists it
	 * returns true without asking. A cancelled dialog returns false, which stops
	 * adicionarFormaPagamento.
	 */
	private boolean validarVendaAVistaOuAPrazo() {
		if (notaFiscal.getFormasPagamento().isEmpty()) {
			calcularValores();
			NotaFiscal notaNova = getNotaFiscal();

			for (ItemNotaFiscal item : getNotaFiscal().getItensNotaFiscal()) {
				if (item.getCfop().isRemessaSemMovimentacaoFinanceira()) {
					notaNova.setValorTotal(notaNova.getValorTotal().subtract(item.getValorTotal()));
					notaNova.setValorTotalNota(notaNova.getValorTotalNota().subtract(item.getValorTotal()));
					notaNova.setValorTotalNotaPrazo(notaNova.getValorTotalNotaPrazo().subtract(item.getValorPrazo()));
				}
			}

			//resetando antes para calcular de novo
			if (notaNova.isVendaAPrazo()) {
				// A note already on term prices is switched back to cash prices, which
				// recalculates the totals before the dialog reads them.
				notaNova.setVendaAPrazo(false);
				atualizarValorItens(false);
			}

			InformarTipoPagamentoDialog dialog = new InformarTipoPagamentoDialog(NumberFormat.getCurrencyInstance().format(notaNova.getValorTotalNota()), NumberFormat.getCurrencyInstance().format(notaNova.getValorTotalNotaPrazo()), formaOrigemPedido());

			// On OK the item prices are switched first, and then the note's term flag is set from
			// the dialog.
			if (dialog.open() == Window.OK) {
				atualizarValorItens(dialog.isVendaAPrazo());
				notaNova.setVendaAPrazo(dialog.isVendaAPrazo());
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Term pricing sets each unit price to the item's term price, else the product's term price,
	 * else leaves it unchanged, and recomputes item totals. Cash pricing restores the product's
	 * commercial price only where the current price equals the commercial or term price, so
	 * hand-edited prices stay. Example: commercial 10, term 11; a current price of 11 becomes 10,
	 * while 10.50 stays.
	 */
	public void atualizarValorItens(boolean vendaAPrazo) {
		if (vendaAPrazo) {
			for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
				item.setValorUnitario(item.getValorPrazo() != null ? item.getValorPrazo() : item.getProduto().getValorAPrazo() != null ? item.getProduto().getValorAPrazo() : item.getValorUnitario());
				item.setValorTotal(item.getValorUnitario().multiply(item.getQuantidade()));
			}
		} else {
			for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
				if (item.getProduto().getValorAPrazo() != null) {
					if (item.getValorUnitario().compareTo(item.getProduto().getValorUnitarioComercial()) == 0 || item.getValorUnitario().compareTo(item.getProduto().getValorAPrazo()) == 0) {
						item.setValorUnitario(item.getProduto().getValorUnitarioComercial());
						item.setValorTotal(item.getValorUnitario().multiply(item.getQuantidade()));
					}
				}
			}
		}
		calcularValores();
	}

	/**
	 * Sums valorPago of all forms into valorTotalPago and then updates the change. It takes the
	 * note as a parameter, so it also works on a note other than the current one, as duplicarNota
	 * does.
	 */
	public void calcularTotalPago(NotaFiscal notaFiscal) {
		BigDecimal total = BigDecimal.ZERO;

		for (FormaPagamentoNF forma : notaFiscal.getFormasPagamento()) {
			total = total.add(forma.getValorPago());
		}

		notaFiscal.setValorTotalPago(total);

		atualizarValorTroco(notaFiscal);
	}

	/**
	 * Change is the paid total minus the note total without the items that are remessa without
	 * financial movement, rounded to two places, and is also booked on the payments. Example:
	 * total 95.50 and 100 paid give 4.50. When payments fall short the method returns and any
	 * earlier change stays on the note.
	 */
	public void atualizarValorTroco(NotaFiscal notaFiscal) {
		BigDecimal valorNota = notaFiscal.getValorTotalNota();

		for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
			if (item.getCfop().isRemessaSemMovimentacaoFinanceira()) {
				valorNota = valorNota.subtract(item.getValorTotal());
			}
		}
		if (valorNota.compareTo(notaFiscal.getValorTotalPago()) > 0)
			return;

		notaFiscal.setValorTroco(MoneyHelper.arredondarDuasCasas(notaFiscal.getValorTotalPago().subtract(valorNota)));

		FormaPagamentoViewModel.lancarValorTrocoNoPagamento(notaFiscal, notaFiscal.getValorTroco());
	}

	/**
	 * Removes one payment form and undoes what it linked. For credit and vale forms, the linked
	 * entities are refreshed from the database before being unlinked, which discards unsaved
	 * changes to them. A DUPLICATA form clears all installments. The form's surcharge is
	 * subtracted, then the paid total, change and note totals are recomputed.
	 */
	public void removerPagamento(FormaPagamentoNF formaPagto) {
		if (formaPagto == null)
			return;

		if (formaPagto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
			EntityManagerHelper.refresh(formaPagto.getMovimentacaoCreditoSaida().getCreditoCliente());
			EntityManagerHelper.refresh(formaPagto.getMovimentacaoCreditoSaida());
			formaPagto.setMovimentacaoCreditoSaida(null);

		} else if (formaPagto.getForma().equals(FormaPagamentoEnum.VALE)) {
			EntityManagerHelper.refresh(formaPagto.getVale());
			EntityManagerHelper.refresh(formaPagto.getMovimentacaoCreditoSaida());
			formaPagto.setMovimentacaoCreditoSaida(null);
			formaPagto.setVale(null);
		}

		if (formaPagto.getForma().equals(FormaPagamentoEnum.DUPLICATA)) {
			notaFiscal.getDuplicatas().clear();
		}

		// calcularValores below rebuilds other expenses from the item values, so the final figure
		// comes from the items.
		notaFiscal.setValorOutrasDespesas(notaFiscal.getValorOutrasDespesas().subtract(formaPagto.getAcrescimo()));
		notaFiscal.getFormasPagamento().remove(formaPagto);

		calcularTotalPago(notaFiscal);
		calcularValores();
	}

	/**
	 * Replaces every payment form with one SEM_PAGAMENTO form worth the full note total, so the
	 * paid total equals the note total.
	 */
	private void inserirPagamentoSemPagamento() {
		FormaPagamentoNF pagamento = new FormaPagamentoNF();

		pagamento.setValorPago(notaFiscal.getValorTotalNota());
		pagamento.setForma(FormaPagamentoEnum.SEM_PAGAMENTO);
		pagamento.setNotaFiscal(notaFiscal);

		notaFiscal.getFormasPagamento().clear();
		notaFiscal.getFormasPagamento().add(pagamento);

		calcularTotalPago(notaFiscal);
	}

	private void inserirPagamentoSemPagamentoBrinde() {
		FormaPagamentoNF pagamento = new FormaPagamentoNF();

		pagamento.setValorPago(BigDecimal.ZERO);
		pagamento.setForma(FormaPagamentoEnum.SEM_PAGAMENTO);
		pagamento.setNotaFiscal(notaFiscal);

		notaFiscal.getFormasPagamento().clear();
		notaFiscal.getFormasPagamento().add(pagamento);

		calcularTotalPago(notaFiscal);
	}

	/**
	 * Adds a zero-valued SEM_PAGAMENTO form without clearing the other forms, leaving the paid
	 * total unchanged.
	 */
	private void inserirPagamentoSemPagamentoItem() {
		FormaPagamentoNF pagamento = new FormaPagamentoNF();

		pagamento.setValorPago(BigDecimal.ZERO);
		pagamento.setForma(FormaPagamentoEnum.SEM_PAGAMENTO);
		pagamento.setNotaFiscal(notaFiscal);

		notaFiscal.getFormasPagamento().add(pagamento);

		calcularTotalPago(notaFiscal);
	}

    /**
     * Rebuilds all note totals from the items; most sums are rounded to two places before being
     * written to the note. Freight and insurance come from the note's own fields, while other
     * expenses are rebuilt per item. The note total is products minus discount plus IPI, freight,
     * other expenses, insurance, ICMS ST, returned IPI and FCP ST; example: 1000 − 50 + 100 IPI +
     * 30 freight = 1080 with the rest zero.
     */
    public void calcularValores() {
        BigDecimal valorIcms = BigDecimal.ZERO;
        BigDecimal valorIcmsOperacional = BigDecimal.ZERO;
        BigDecimal valorIcmsDiferimento = BigDecimal.ZERO;
        BigDecimal valorProduto = BigDecimal.ZERO;
        BigDecimal valorIpi = BigDecimal.ZERO;
        BigDecimal valorIpiDevolvido = BigDecimal.ZERO;
        BigDecimal valorDesconto = BigDecimal.ZERO;
        BigDecimal valorDescontoPrazo = BigDecimal.ZERO;
        BigDecimal valorPis = BigDecimal.ZERO;
        BigDecimal valorCofins = BigDecimal.ZERO;
        BigDecimal baseCalculoIcms = BigDecimal.ZERO;
        BigDecimal valorIcmsSt = BigDecimal.ZERO;
        BigDecimal valorBaseCalcIcmsSt = BigDecimal.ZERO;
        BigDecimal valorDesoneracao = BigDecimal.ZERO;
        BigDecimal valorFcpUfDest = BigDecimal.ZERO;
        BigDecimal valorIcmsUfDest = BigDecimal.ZERO;
        BigDecimal valorIcmsUfRemet = BigDecimal.ZERO;
        BigDecimal valorFcp = BigDecimal.ZERO;
        BigDecimal valorFcpST = BigDecimal.ZERO;
        BigDecimal valorFcpSTRet = BigDecimal.ZERO;
        BigDecimal valorFrete = notaFiscal.getValorFrete();
        BigDecimal valorOutrasDesp = BigDecimal.ZERO;
        BigDecimal valorSeguro = notaFiscal.getValorSeguro();
        BigDecimal valorJuros = BigDecimal.ZERO;
        BigDecimal valorTaxaServico = BigDecimal.ZERO;
        BigDecimal valorProdutosAPrazo = BigDecimal.ZERO;
        valorIcmsStRet = BigDecimal.ZERO;

        // Position of the current item, so that a fixed-value service fee is counted once, on the
        // first item only.
        int indiceFor = 0;
        for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
            valorIcms = valorIcms.add(item.getValorIcms());
            valorProduto = valorProduto.add(MoneyHelper.arredondarDuasCasas(item.getValorTotal()));

            // The term product value uses the item's term price times quantity, falling back to
            // the unit price; it feeds only valorTotalNotaPrazo.
            valorProdutosAPrazo = valorProdutosAPrazo
                    .add(MoneyHelper.arredondarDuasCasas(item.getValorPrazo() != null
                            ? item.getValorPrazo().multiply(item.getQuantidade())
                            : item.getValorUnitario().multiply(item.getQuantidade())));

            log.debug(valorProduto + " - " + item.getValorTotal());
            valorIpi = valorIpi.add(item.getValorIpi());
            valorPis = valorPis.add(item.getValorPis());
            valorCofins = valorCofins.add(item.getValorCofins());
            baseCalculoIcms = baseCalculoIcms.add(item.getBaseCalcIcms());
            valorDesoneracao = valorDesoneracao.add(item.getValorDesoneracaoIcms() != null
                    ? item.getValorDesoneracaoIcms()
                    : BigDecimal.ZERO);
            if (item.getValorIpiDevolvido() != null) {
                valorIpiDevolvido = valorIpiDevolvido.add(item.getValorIpiDevolvido());
            }
            if (item.getValorIcmsSTDest() != null) {
                valorIcmsSt = valorIcmsSt.add(item.getValorIcmsSTDest());
            }
            if (item.getValorBCST() != null) {
                valorBaseCalcIcmsSt = valorBaseCalcIcmsSt.add(item.getValorBCST());
            }
            if (item.getValorIcmsOperacao() != null) {
                valorIcmsOperacional = valorIcmsOperacional.add(item.getValorIcmsOperacao());
            }
            if (item.getValorIcmsDiferido() != null) {
                valorIcmsDiferimento = valorIcmsDiferimento.add(item.getValorIcmsDiferido());
            }
            // Discounts count only when positive, so a negative item discount is ignored rather
            // than added.
            if ((item.getValorDesconto() != null) && (item.getValorDesconto().compareTo(BigDecimal.ZERO) > 0)) {
                valorDesconto = valorDesconto.add(MoneyHelper.arredondarDuasCasas(item.getValorDesconto()));
            }
            if ((item.getValorDescontoPrazo() != null) && (item.getValorDescontoPrazo().compareTo(BigDecimal.ZERO) > 0)) {
                valorDescontoPrazo = valorDescontoPrazo.add(MoneyHelper.arredondarDuasCasas(item.getValorDescontoPrazo()));
            }
            if ((item.getValorFcpDest() != null) && (item.getValorFcpDest().compareTo(BigDecimal.ZERO) > 0)) {
                valorFcpUfDest = valorFcpUfDest.add(item.getValorFcpDest());
            }
            if ((item.getValorIcmsUfDest() != null) && (item.getValorIcmsUfDest().compareTo(BigDecimal.ZERO) > 0)) {
                valorIcmsUfDest = valorIcmsUfDest.add(item.getValorIcmsUfDest());
            }
            if ((item.getValorIcmsUfRemet() != null) && (item.getValorIcmsUfRemet().compareTo(BigDecimal.ZERO) > 0)) {
                valorIcmsUfRemet = valorIcmsUfRemet.add(item.getValorIcmsUfRemet());
            }
            if ((item.getValorFcp() != null) && (item.getValorFcp().compareTo(BigDecimal.ZERO) > 0)) {
                valorFcp = valorFcp.add(item.getValorFcp());
            }
            if ((item.getValorFcpST() != null) && (item.getValorFcpST().compareTo(BigDecimal.ZERO) > 0)) {
                valorFcpST = valorFcpST.add(item.getValorFcpST());
            }
            if ((item.getValorFcpSTRet() != null) && (item.getValorFcpSTRet().compareTo(BigDecimal.ZERO) > 0)) {
                valorFcpSTRet = valorFcpSTRet.add(item.getValorFcpSTRet());
            }
            if ((item.getValorTaxaServico() != null) && (item.getValorTaxaServico().compareTo(BigDecimal.ZERO) > 0)) {
                valorTaxaServico = valorTaxaServico.add(item.getValorTaxaServico());
            }
            if ((item.getValorJuros() != null) && (item.getValorJuros().compareTo(BigDecimal.ZERO) > 0)) {
                valorJuros = valorJuros.add(item.getValorJuros());
            }

            // This also writes each item's valorTotalOutros, refreshing it just before the
            // note-level sum reads it.
            this.calcularValorTotalOutrosItem(item, indiceFor);

            if ((item.getValorTotalOutros() != null) && (item.getValorTotalOutros().compareTo(BigDecimal.ZERO) > 0)) {
                valorOutrasDesp = valorOutrasDesp.add(item.getValorTotalOutros());
            }
            if ((item.getValorIcmsSTRet() != null) && (item.getValorIcmsSTRet().compareTo(BigDecimal.ZERO) > 0)) {
                // This sums every item with a positive retained ST ICMS. The field is reset at the
                // start of each call, so nothing carries over between calls.
                valorIcmsStRet = valorIcmsStRet.add(item.getValorIcmsSTRet());
            }

            indiceFor++;
        }

        notaFiscal.setBaseCalculoIcms(MoneyHelper.arredondarDuasCasas(baseCalculoIcms));
        notaFiscal.setValorIcms(MoneyHelper.arredondarDuasCasas(valorIcms));
        notaFiscal.setValorIpi(MoneyHelper.arredondarDuasCasas(valorIpi));
        notaFiscal.setValorTotal(MoneyHelper.arredondarDuasCasas(valorProduto));
        // On term sales the term discount replaces the plain discount, both in this field and in
        // the note total.
        notaFiscal.setValorDesconto(notaFiscal.isVendaAPrazo() ? MoneyHelper.arredondarDuasCasas(valorDescontoPrazo) : MoneyHelper.arredondarDuasCasas(valorDesconto));
        notaFiscal.setValorIcmsDiferido(MoneyHelper.arredondarDuasCasas(valorIcmsDiferimento));
        notaFiscal.setValorIcmsOperacional(MoneyHelper.arredondarDuasCasas(valorIcmsOperacional));
        notaFiscal.setValorPis(MoneyHelper.arredondarDuasCasas(valorPis));
        notaFiscal.setValorCofins(MoneyHelper.arredondarDuasCasas(valorCofins));
        notaFiscal.setValorIcmsST(MoneyHelper.arredondarDuasCasas(valorIcmsSt));
        notaFiscal.setBaseCalculoIcmsST(MoneyHelper.arredondarDuasCasas(valorBaseCalcIcmsSt));
        notaFiscal.setValorDesoneracao(MoneyHelper.arredondarDuasCasas(valorDesoneracao));
        // The FCP, DIFAL and returned-IPI totals are stored without rounding.
        notaFiscal.setValorFundoPobrezaUfDest(valorFcpUfDest);
        notaFiscal.setValorIcmsUfDest(valorIcmsUfDest);
        notaFiscal.setValorIcmsUfRemet(valorIcmsUfRemet);
        notaFiscal.setValorFundoPobreza(valorFcp);
        notaFiscal.setValorFundoPobrezaST(valorFcpST);
        notaFiscal.setValorFundoPobrezaSTRet(valorFcpSTRet);
        notaFiscal.setValorIpiDevolucao(valorIpiDevolvido);
        // Total taxation adds unrounded ICMS to the rounded IPI, PIS, COFINS, ST and retained ST;
        // FCP and DIFAL amounts are not included.
        notaFiscal.setValorTotalTributacao(valorIcms
                .add(MoneyHelper.arredondarDuasCasas(valorIpi))
                .add(MoneyHelper.arredondarDuasCasas(valorPis))
                .add(MoneyHelper.arredondarDuasCasas(valorCofins))
                .add(MoneyHelper.arredondarDuasCasas(valorIcmsSt))
                .add(MoneyHelper.arredondarDuasCasas(valorIcmsStRet)));
        notaFiscal.setValorTaxaServico(valorTaxaServico);
        notaFiscal.setValorOutrasDespesas(valorOutrasDesp);
        notaFiscal.setValorTotalNota(
                valorProduto.subtract(notaFiscal.isVendaAPrazo() ? valorDescontoPrazo : valorDesconto)
                        .add(valorIpi)
                        .add(valorFrete)
                        .add(valorOutrasDesp)
                        .add(valorSeguro)
                        .add(valorIcmsSt)
                        .add(valorIpiDevolvido)
                        .add(valorFcpST)
        );

        // The term total follows the same formula but starts from term product values, always uses
        // the term discount and leaves FCP ST out.
        notaFiscal.setValorTotalNotaPrazo(
                valorProdutosAPrazo.subtract(valorDescontoPrazo)
                        .add(valorIpi)
                        .add(valorFrete)
                        .add(valorOutrasDesp)
                        .add(valorSeguro)
                        .add(valorIcmsSt)
                        .add(valorIpiDevolvido)
        );
    }

    /**
     * Weights are product weight times item quantity, skipping items where either is null. The
     * note's weights are overwritten, including any typed in by hand.
     */
    public void calcularPesoProduto() {
        BigDecimal pesoBruto = BigDecimal.ZERO;
        BigDecimal pesoLiquido = BigDecimal.ZERO;

        for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
            if ((item.getProduto().getPesoBruto() != null) && (item.getQuantidade() != null)) {
                pesoBruto = pesoBruto.add(item.getProduto().getPesoBruto().multiply(item.getQuantidade()));
            }
            if ((item.getProduto().getPesoLiquido() != null) && (item.getQuantidade() != null)) {
                pesoLiquido = pesoLiquido.add(item.getProduto().getPesoLiquido().multiply(item.getQuantidade()));
            }
        }
        notaFiscal.setPesoBruto(pesoBruto);
        notaFiscal.setPesoLiquido(pesoLiquido);
    }

    /**
     * Sums an item's positive service fee, interest and other values into valorTotalOutros,
     * rounded to two places. In "R$" mode inserirTaxaServicoItem gives every item the full fixed
     * fee, so only index 0 adds it; example: a fee of 10 on three items adds 10 once, not 30. In
     * "%" mode each item's own fee counts.
     */
    public void calcularValorTotalOutrosItem(ItemNotaFiscal item, int indiceFor) {
        BigDecimal totalOutrosValores = BigDecimal.ZERO;
        BigDecimal taxaServico = NumberHelper.zeroIfNull(item.getValorTaxaServico());
        BigDecimal juros = NumberHelper.zeroIfNull(item.getValorJuros());
        BigDecimal outros = NumberHelper.zeroIfNull(item.getValorOutros());

        if (taxaServico.compareTo(BigDecimal.ZERO) > 0) {
            if (taxaServicoselec.equals("R$")) {
                // taxa de serviço em R$ é contada apenas no primeiro item.
                totalOutrosValores = totalOutrosValores.add(indiceFor == 0 ? taxaServico : BigDecimal.ZERO);
            } else {
                totalOutrosValores = totalOutrosValores.add((taxaServico != null) ? taxaServico : BigDecimal.ZERO);
            }
        }
        if (juros.compareTo(BigDecimal.ZERO) > 0) {
            totalOutrosValores = totalOutrosValores.add(juros);
        }
        if (outros.compareTo(BigDecimal.ZERO) > 0) {
            totalOutrosValores = totalOutrosValores.add(outros);
        }

        item.setValorTotalOutros(MoneyHelper.arredondarDuasCasas(totalOutrosValores));
    }

    /**
     * Billing type 0 reads as entrada and any other value as saída; equals(0) compares with an
     * Integer, and a null type throws.
     */
    public String getTipoFaturamento(NotaFiscal nfe) {
        if (nfe.getNotaFiscalId().getTipoFaturamento().equals(0)) {
            return "Entrada";
        } else {
            return "Saída";
        }
    }

    public String getTipoFaturamentoToolTip(NotaFiscal nfe) {
        if (nfe.getNotaFiscalId().getTipoFaturamento().equals(0)) {
            return "Nota Fiscal de Entrada";
        } else {
            return "Nota Fiscal de Saída";
        }
    }

    /**
     * The note must have a recipient; the result is its name followed by the formatted CPF/CNPJ.
     */
    public String getDestinatarioToolTipText(NotaFiscal nfe) {

        return nfe.getDestinatario().getNome()
                +
                " - "
                +
                FormatterHelper.formatarCpfCnpj(nfe.getDestinatario().getCpfCnpj());

    }

    /**
     * The total is formatted as Brazilian currency. A positive discount appends the items total
     * and the discount in parentheses, shaped as "<total> (Total dos Itens: <items>. Total de
     * Descontos: <discount>)".
     */
    public String getValorTotalToolTip(NotaFiscal nfe) {
        StringBuilder descricaoValor = new StringBuilder(DecimalFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(nfe.getValorTotalNota()));

        if (nfe.getValorDesconto().compareTo(BigDecimal.ZERO) > 0) {
            descricaoValor.append(" (")
                    .append("Total dos Itens: " + DecimalFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(nfe.getValorTotal())).append(". ")
                    .append("Total de Descontos: " + DecimalFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(nfe.getValorDesconto())).append(")");
        }
        return descricaoValor.toString();
    }


    /**
     * Returns an empty string unless both the code and the message exist.
     */
    public String getCodigoMensagemRetorno(NotaFiscal nfe) {
        if ((nfe.getCodigoRetorno() != null) && (nfe.getMensagemRetorno() != null)) {
            return nfe.getCodigoRetorno() + " - " + nfe.getMensagemRetorno();
        } else {
            return "";
        }
    }

    /**
     * Joins code and message, then adds any cancellation and inutilization reasons. A blank code
     * or message falls back to getDefaultToolTipText.
     */
    public String getCodigoMensagemRetornoJustificativa(NotaFiscal nfe) {
        StringBuilder mensagem = new StringBuilder();

        if (StringUtils.isNotBlank(nfe.getCodigoRetorno()) && StringUtils.isNotBlank((nfe.getMensagemRetorno()))) {
            mensagem.append(nfe.getCodigoRetorno()).append(" - ")
                    .append(nfe.getMensagemRetorno());

            if (StringUtils.isNotBlank(nfe.getMotivoCancelamento())) {
                mensagem.append(". (Motivo do cancelamento: ").append(nfe.getMotivoCancelamento()).append(")");
            }
            if (StringUtils.isNotBlank(nfe.getMotivoInutilizacao())) {
                mensagem.append(". (Motivo da inutilização: ").append(nfe.getMotivoInutilizacao()).append(")");
            }

            return mensagem.toString();

        } else {
            return this.getDefaultToolTipText();
        }
    }

    public String getLote(NotaFiscal nfe) {
        if ((nfe != null) && (nfe.getLote() != null) && (StringUtils.isNotBlank(nfe.getLote().getCodigoRetorno()))) {
            return nfe.getLote().getCodigoRetorno() + " - " + nfe.getLote().getMensagemRetorno();
        } else {
            return "";
        }
    }

    /**
     * Any null argument returns every note through findAll instead of a filtered list; the two
     * finders below follow the same rule.
     */
    public List<NotaFiscal> findNotasPorPeriodoStatus(Date dataInicial, Date dataFinal, String status) {
        if ((dataInicial == null) || (dataFinal == null) || (status == null)) {
            return findAll();
        }
        return getNotasFiscaisPeriodoStatus(dataInicial, dataFinal, status);
    }

    public List<NotaFiscal> findNotasPorPeriodoStatusRetificacao(Date dataInicial, Date dataFinal, String status) {
        if ((dataInicial == null) || (dataFinal == null) || (status == null)) {
            return findAll();
        }
        return getNotasRetificacao(dataInicial, dataFinal, status);
    }

    public List<NotaFiscal> findNotasPorPeriodo(Date dataInicial, Date dataFinal) {
        if ((dataInicial == null) || (dataFinal == null)) {
            return findAll();
        }
        return getNotasFiscaisPeriodo(dataInicial, dataFinal);
    }


    /**
     * True for finalidade "4", for a presencial operation outside the establishment, or for an
     * incoming producer counter-note. A null finalidade or billing type gives false.
     */
    public boolean isLiberarNotaComplementar() {
        if (this.notaFiscal.getFinalidade() == null || this.notaFiscal.getNotaFiscalId().getTipoFaturamento() == null) {
            return false;
        }

        if (this.notaFiscal.getFinalidade().equalsIgnoreCase("4")) {
            return true;
        } else if (this.notaFiscal.isNotaOperacaoPresencialForaEstabelecimento()) {
            return true;
        } else if ((this.notaFiscal.getNotaFiscalId().getTipoFaturamento().intValue() == 0) && this.notaFiscal.isContranotaProdutorRural()) {
            return true;
        }

        return false;
    }
    /**
     * Only finalidade "2" enables this; unlike the check above, there is no null guard on
     * finalidade.
     */
    public boolean isLiberarNotaComplementarICMS() {
        if (this.notaFiscal.getFinalidade().equalsIgnoreCase("2")) {
            return true;
        }

        return false;
    }

    /**
     * Requires the intermediary flag, indicator "1" and an editable note; when the flag is set,
     * the indicator must not be null.
     */
    public boolean isIntermediadorObrigatorio() {
        if (this.notaFiscal.isIdentificadorIntermediador() && this.notaFiscal.getIndIntermed().equals("1") && this.isLiberadaEdicao()) {
            return true;
        }
        return false;
    }

    /**
     * Applies only to outgoing, non-contábil notes with the password preference on. Each product
     * is refreshed from the database so the current minimum is used. All items below their minimum
     * are collected, and one password dialog decides for the whole note.
     */
    public boolean validarItensValorAbaixoMinimo() {
        if (!this.notaFiscal.isContabil() && !this.notaFiscal.isEntrada() && PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaValorAbaixoMinimo()) {
            String produtoAbaixoMinimo = "";
            SolicitacaoSenhaDetailsDialog dialog;

            for (ItemNotaFiscal item : this.notaFiscal.getItensNotaFiscal()) {
                EntityManagerHelper.refresh(item.getProduto());
                produtoAbaixoMinimo += listaProdutosValorAbaixo(item);
            }

            if (!produtoAbaixoMinimo.isEmpty()) {
                dialog = new SolicitacaoSenhaDetailsDialog("Produtos abaixo do valor permitido", produtoAbaixoMinimo);

                // Any dialog result other than OK rejects the invoice; all below-minimum items are
                // listed in a single dialog.
                if (dialog.open() != Window.OK) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Single-item form of the check above; it reads the flags from the item's own note and asks
     * for a password only when that item fails.
     */
    public static boolean validarItemValorAbaixoMinimo(ItemNotaFiscal item) {
        if (!item.getNotaFiscal().isContabil() && !item.getNotaFiscal().isEntrada() && PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaValorAbaixoMinimo()) {
            String produtoAbaixoMinimo = listaProdutosValorAbaixo(item);
            SolicitacaoSenhaDetailsDialog dialog;

            if (!produtoAbaixoMinimo.isEmpty()) {
                dialog = new SolicitacaoSenhaDetailsDialog("Produtos abaixo do valor permitido", produtoAbaixoMinimo);

                if (dialog.open() != Window.OK) {
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * Returns one line per failing item, or an empty string. The line holds the description (cut
     * to its first 17 characters plus "..." when longer than 20), the minimum price, and the unit
     * price minus discount. Example: a 25-character description shows its first 17 characters and
     * "...", 20 in all.
     */
    public static String listaProdutosValorAbaixo(ItemNotaFiscal item) {
        String produtoAbaixoMinimo = "";

        if (!new ProdutoService().validarValorMinimo(item.getProduto(), item.getValorUnitario(), item.getValorDesconto(), item.getQuantidade())) {
            // The product id and internal code of each failing item are also written to standard
            // error.
            System.err.println("ID do produto: " + item.getProduto().getId() + ", Código: " + item.getProduto().getCodigoInterno());
            produtoAbaixoMinimo += (item.getDescricaoProduto().length() > 20 ? item.getDescricaoProduto().substring(0, 17) + "..." : item.getDescricaoProduto())
                    + ". Valor mínimo: " + NumberFormat.getCurrencyInstance().format(item.getProduto().getValorMinimo())
                    + " - Informado: " + NumberFormat.getCurrencyInstance().format(MoneyHelper.subtrair(item.getValorUnitario(), item.getValorDesconto())) + "\n";
        }

        return produtoAbaixoMinimo;
    }

	/**
	 * Returns "NF-e Nº: " with the number of the note linked to the consignment return, or null
	 * when none is found.
	 */
	public String retornaDocumentoConsignacaoDevolucao(ConsignacaoDevolucao c) {
    	NotaFiscal nf = findByConsignacaoDevolucao(c);
    	if (nf != null)
    		return "NF-e Nº: " + nf.getNotaFiscalId().getNumero();
		return null;
	}
	
	/**
	 * Se a nota NÃO foi provisionada, provisiona (salva) as contas.
	 *
	 */
	public void gerarContasNota(){
		//SE JÁ FORAM PROVISIONADOS, NÃO PROVISIONA
		if(notaFiscal.getProvisionada() || notaFiscal.isContabil()) return;
		
		// Reached only for notes that are neither provisioned nor contábil. The change is booked
		// on the payments first, then installments are handled, then each payment form is turned
		// into accounts.
		FormaPagamentoViewModel.lancarValorTrocoNoPagamento(notaFiscal, notaFiscal.getValorTroco());
		
		//SE TEM DUPLICATA PROVISIONA
		if(!notaFiscal.getDuplicatas().isEmpty()){
			
			// The construction-time preference decides automatic provisioning; otherwise the user
			// is asked. Answering no still activates and saves every installment below.
			if(pref != null && pref.getProvisaoAutomaticaDuplicata()== true){
				
				provisionarDuplicata();
				
			}else{
				if(MessageHelper.openQuestionYesNo("Deseja provisionar as duplicatas geradas na nota?") == IDialogConstants.YES_ID){
					provisionarDuplicata();
				}
			}
			
			// Every installment is marked active and saved through its own DuplicataNotaService,
			// whether or not it was provisioned.
			for(DuplicataNota duplicata : notaFiscal.getDuplicatas()){
				
				DuplicataNotaService duplicataService= new DuplicataNotaService();
				
				duplicata.setAtiva(true);
				
				duplicataService.setDuplicata(duplicata);
				duplicataService.saveOrUpdate();
				
			}
		}
		
		// SEM_PAGAMENTO forms, OUTROS forms set to NAO_MOVIMENTAR and DUPLICATA forms create no
		// accounts in this loop; installments were handled above.
		for(FormaPagamentoNF pgto : notaFiscal.getFormasPagamento()){

			//SEM PAGAMENTO, OUTROS SEM MOVIMENTAÇÃO E DUPLICATA NÃO GERAM CONTAS AQUI
			if((pgto.getForma().equals(FormaPagamentoEnum.SEM_PAGAMENTO)) 
					|| (pgto.getForma().equals(FormaPagamentoEnum.OUTROS) && pgto.getMovimentacaoOutro().equals(MovimentacaoPagamentoOutroEnum.NAO_MOVIMENTAR)) 
					|| pgto.getForma().equals(FormaPagamentoEnum.DUPLICATA) ){
				
				continue;
			}
			
			// Forms whose movement was already generated create no accounts but can still print a
			// vale receipt below. Parcelled forms other than client credit are provisioned per
			// installment, and unparcelled forms other than client credit and vale are settled at
			// once. Each of these marks the note provisioned and saves it.
			if(!pgto.isMovimentacaoGerada()){
				//SE PGTO POSSUI PARCELAS E NÃO É CLIENTE CREDITO, GERO CONTAS POR PARCELAS
				if(pgto.getParcelas() != null && !pgto.getParcelas().isEmpty() && !pgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)){
					provisionarContaPagarReceberPorParcela(pgto);
					//SE PGTO NÃO POSSUI PARCELAS
				}else{
					if (!pgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE) && !pgto.getForma().equals(FormaPagamentoEnum.VALE) ) {
						baixarContaPagarReceber(pgto);
					}
				}
			}
			
			//SE O PAGAMENTO FOR VALE COM VALE TROCO, IMPRIMO O COMPROVANTE DO VALE
			if(pgto.getForma().equals(FormaPagamentoEnum.VALE) && pgto.getVale() != null && pgto.getVale().getValeTroco() != null){
				new MovimentacaoCreditoEntradaViewModel().imprimirValeCliente(pgto.getVale().getValeTroco(),true);
			}
			
		}
		
		
	}
	
	
	/**
	 * Gera um conta pagar receber (Nf-e) alterando o status de provisão da nota, mas vinculando ela ao contas a pagar/receber 
	 */
	@Deprecated
	public void provisionarContaPagarReceber(FormaPagamentoNF pgto){
		
		// Creates one receivable per installment of the form, each with its own document number
		// and a creation history entry. The default nature and group come from the
		// construction-time preferences or from selection dialogs; cancelling either dialog
		// returns before anything is saved. The note's provisioned flag is not touched here.
		contaViewModel = new ContaPagarReceberViewModel();
		
		Natureza natureza = null;
		GrupoDespesaReceita grupo = null;
		
		//Pegando a natureza padrão da nota, ou deixa o usuário selecionar.
		if(  pref != null && pref.getNaturezaPadraoNota() != null){
			
			natureza = pref.getNaturezaPadraoNota();
			
		}else{
			
			Natureza naturezaSelecionada = DialogHelper.openNaturezaSelectionDialog();
			
			if(naturezaSelecionada == null) return;
			
			natureza = naturezaSelecionada;
		}
		
		
		
		//Setando o grupo padrão da nota, ou deixa o usuário selecionar.
		if(  pref != null && pref.getNaturezaPadraoNota() != null){
			
			// The group is taken from the preferences under the same test as the nature, which is
			// that a default nature is set, so with a default nature but no default group it is
			// null.
			grupo = pref.getGrupo();
			
		}else{
			
			GrupoDespesaReceita grupoSelecionado = DialogHelper.openGrupoDespesaReceitaSelectionDialog();
			
			if(grupoSelecionado == null) return;
			
			grupo = grupoSelecionado;
		}
		
		
		
		List<ContaPagarReceber> contas  =  Lists.newArrayList();

		//Criando várias conta da forma de pgto de acordo com a quantidade de parcelas lançadas na mesma
		for(ParcelamentoPagamentoNf parcela : pgto.getParcelas()){

			ContaPagarReceber contaPagarReceber = new ContaPagarReceber();
			
			// Credit card, debit card and PIX forms settle into the card machine's bank account,
			// so those forms need a machine. Other forms get no settlement account.
			contaPagarReceber.setContaBaixa(
					pgto.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO) ||
					pgto.getForma().equals(FormaPagamentoEnum.CARTAODEBITO)||
					pgto.getForma().equals(FormaPagamentoEnum.PIX) 	? pgto.getMaquinaCartao().getContaBancaria():null );


			contaPagarReceber.setNatureza(natureza);
			contaPagarReceber.setNotaFiscal(notaFiscal);
			contaPagarReceber.setFormaPagamento(pgto.getForma());
			// The emission date recorded is the moment of provisioning, not the note's emission
			// date.
			contaPagarReceber.setDtEmissaoNfe(new Date());
			contaPagarReceber.setNumeroNfe(notaFiscal.getNotaFiscalId().getNumero());			
			contaPagarReceber.setDataVencimento(parcela.getDataVencimento());
			contaPagarReceber.setTipo(PagarReceberEnum.RECEBER);
			contaPagarReceber.setClienteFornecedor(notaFiscal.getDestinatario());
			contaPagarReceber.setEmpresa(EmpresaHelper.getEmpresaLogada());
			contaPagarReceber.setOrigem(new OrigemService().findByDescricao("NF-e"));
			contaPagarReceber.setGrupoDespesaReceita(grupo);
			contaPagarReceber.setObservacao("Conta oriunda da emissão de NF-e");
			contaPagarReceber.setNrParcela(parcela.getNumeroParcela());
			contaPagarReceber.setValor(parcela.getValor());
			// A new document number is fetched for each installment.
			contaPagarReceber.setNumeroDocumento(contaViewModel.getProximoNumDocumento());

			//Informação das parcelas para o histórico
			String infoParcelas = new StringBuilder()
					.append(" parcelado em ")
					.append(contaPagarReceber.getNrParcela())
					.append("/")
					.append(pgto.getParcelas().size())
					.append(" parcelas").toString();

			HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaPagarReceber, TipoAlteracaoContaPagarReceberEnum.CONTA_CRIADA);
			historico.setDescricao(
					new StringBuilder("Lançamento de conta oriunda da emissão de NF-e Nº")
					.append(notaFiscal.getNotaFiscalId().getNumero().toString())
					.append(" no valor total de ")
					.append(NumberFormat.getCurrencyInstance().format(contaPagarReceber.getValor()))
					.append(infoParcelas)
							.toString()
			);
			contaPagarReceber.addHistorico(historico);
			
			contaViewModel.salvar(contaPagarReceber);
			
			contas.add(contaPagarReceber);
		}

		log.info("Valor da nota lançado ao contas com sucesso!");
		
		// Crediário installments also print or preview promissory notes, all at once after every
		// account has been saved.
		if(pgto.getForma().equals(FormaPagamentoEnum.CREDIARIO)){
			ParametroImpressaoHelper.imprimirOuVisualizarPromissorias(contas);
		}
	}

	/**
	 * Gera um conta pagar receber (Nf-e) por parcelas, alterando o status de provisão da nota, mas vinculando ela ao contas a pagar/receber 
	 */
	private void provisionarContaPagarReceberPorParcela(FormaPagamentoNF pgto) {
		
		// Per-installment provisioning is delegated to FormaPagamentoViewModel; the note is then
		// marked provisioned and saved, so with several parcelled forms it is saved once per form.
		FormaPagamentoViewModel.provisionarContasPorParcela(pgto, pgto.getParcelas());
		
		notaFiscal.setProvisionada(true);
		this.saveOrUpdate();
		
		log.info("Provisão de contas das parcelas da NF-e lançado com sucesso!");
		
	}
	
	
	/**
	 * Baixa as contas do pagamento da NF-e e marca a nota como provisionada
	 */
	private void baixarContaPagarReceber(FormaPagamentoNF pgto) {
		
		// Settles the form's accounts through FormaPagamentoViewModel, then marks and saves the
		// note like the method above.
		FormaPagamentoViewModel.baixarContas(pgto);
		
		notaFiscal.setProvisionada(true);
		this.saveOrUpdate();
		
		log.info("Baixa de contas dos pagamentos da NF-e lançado com sucesso!");
		
	}
	
	
	/**
	 * Insere as duplicatas da nota como contas a pagar/receber e marca a nota como provisionada
	 */
	public void provisionarDuplicata(){
		// Creates one account per installment, with the nature and group taken from
		// construction-time preferences or from dialogs, then marks the note provisioned and saves
		// it. Cancelling a dialog returns before any account is made, leaving the note
		// unprovisioned.
		contaViewModel = new ContaPagarReceberViewModel();
		
		Natureza natureza = null;
		GrupoDespesaReceita grupo = null;
		
		//Setando a natureza padrão da nota, ou deixa o usuário selecionar.
		if(  pref != null && pref.getNaturezaPadraoNota() != null){
			
			natureza = pref.getNaturezaPadraoNota();
			
		}else{
			
			Natureza naturezaSelecionada = DialogHelper.openNaturezaSelectionDialog();
			
			if(naturezaSelecionada == null) return;
			
			natureza = naturezaSelecionada;
		}
		
		//Setando o grupo padrão da nota, ou deixa o usuário selecionar.
		if(  pref != null && pref.getNaturezaPadraoNota() != null){
			
			grupo = pref.getGrupo();
			
		}else{
			
			GrupoDespesaReceita grupoSelecionado = DialogHelper.openGrupoDespesaReceitaSelectionDialog();
			
			if(grupoSelecionado == null) return;
			
			grupo = grupoSelecionado;
		}
		
		for(DuplicataNota d : notaFiscal.getDuplicatas()){
			
			ContaPagarReceber contaPagarReceber = new ContaPagarReceber();
			contaPagarReceber.setDuplicataNota(d);
			contaPagarReceber.setNatureza(natureza);
			contaPagarReceber.setNotaFiscal(notaFiscal);
			contaPagarReceber.setFormaPagamento(FormaPagamentoEnum.DUPLICATA);
			contaPagarReceber.setDataVencimento(d.getDataVencimento());
			contaPagarReceber.setDtEmissaoNfe(notaFiscal.getDataEmissao());
			contaPagarReceber.setNumeroNfe(notaFiscal.getNotaFiscalId().getNumero());
			// The account's pay/receive type is looked up from the note's billing type code.
			contaPagarReceber.setTipo(PagarReceberEnum.findByCodigo(notaFiscal.getNotaFiscalId().getTipoFaturamento()));
			contaPagarReceber.setClienteFornecedor(notaFiscal.getDestinatario());
			contaPagarReceber.setEmpresa(EmpresaHelper.getEmpresaLogada());
			contaPagarReceber.setOrigem(new OrigemService().findByDescricao("NF-e"));
			// A null group from preferences falls back to the note's own group.
			contaPagarReceber.setGrupoDespesaReceita(grupo != null ? grupo : notaFiscal.getGrupo());
			// The settlement account is set only when the current preferences have a default note
			// account. Unlike the nature, this reads the preferences afresh.
			if(PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoNota() != null){
				contaPagarReceber.setContaBaixa(PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoNota());
			}
			contaPagarReceber.setObservacao(new StringBuilder()
					.append("Duplicata nº ")
					.append(d.getNumeroDuplicata())
					.append(" oriunda da emissão de NF-e")
					.toString());
			contaPagarReceber.setNrParcela(d.getNumeroParcela());
			contaPagarReceber.setValor(d.getValor());
			contaPagarReceber.setNumeroDocumento(contaViewModel.getProximoNumDocumento());
			
			HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaPagarReceber, TipoAlteracaoContaPagarReceberEnum.CONTA_CRIADA);
			historico.setDescricao(
					new StringBuilder("Lançamento de conta oriunda da Duplicata Nº")
					.append(d.getNumeroDuplicata())
					.append(" da NF-e Nº")
					.append(notaFiscal.getNotaFiscalId().getNumero().toString())
					.append(" no valor total de ")
					.append(NumberFormat.getCurrencyInstance().format(contaPagarReceber.getValor()))
							.toString()
			);
			contaPagarReceber.addHistorico(historico);
			contaViewModel.salvar(contaPagarReceber);
		}
		
		notaFiscal.setProvisionada(true);
		saveOrUpdate(notaFiscal);
		
		log.info("As duplicatas foram provisionadas com sucesso");
		NotifierHelper.notifySuccess("Duplicatas provisionadas", "As duplicatas foram provisionadas com sucesso!");
	}

	
	
	
	/**
	 * Retorna a descrição da NF-e vinculada à consignação/devolução informada,
	 * ou null se não houver.
	 * 
	 * @param id
	 * @return
	 */
	public String retornaDocumentoConsignacaoDevolucao(Long id) {
		// Looks the note up twice and uses the result's toString. When nothing is found, the empty
		// string leads to a null result.
		String nf = findByConsignacaoDevolucao(id) != null ? findByConsignacaoDevolucao(id).toString() : "";
		
		if(nf != null && !nf.trim().isEmpty()) {
			return new StringBuilder().append("NF-e Nº: ").append(nf).toString();
		}
		
		return null;
		
	}
	
	/**
	 * Gera o DANFE da nota, imprimindo automaticamente conforme os parâmetros de impressão
	 * @param nota
	 */
	public static void gerarDANFE(NotaFiscal nota) {
		// Runs the DANFE command once, and the company print parameters decide whether it prints
		// without asking. Errors are logged and reported through envioErrorTaskException, never
		// thrown to the caller.
		try {
			NotaFiscalDanfeCommand command = new NotaFiscalDanfeCommand(nota);
			command.setImprimirAutomaticamente(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirAutomaticamenteNFe());
			command.execute(null);
		} catch (Exception e) {
			log.error("ERRO", e);
			envioErrorTaskException(e, "Erro ao gerar DANFE.");
		}
	}
	
	/**
	 * Forces printing with the custom-printer flag on, and uses the DANFE printer group from the
	 * print parameters when one is set.
	 */
	public static void imprimirDANFE(NotaFiscal nota) {
		try {
			
			NotaFiscalDanfeCommand command = new NotaFiscalDanfeCommand(nota);
			command.setImprimirAutomaticamente(true);
			
			log.info("Mandando a DANFE na impressora salva nos parâmetros de impressão");
			
			command.setImpressoraPersonalizada(true);
			if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoDanfe() != null) {
				command.setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoDanfe());
			}
			
			command.execute(null);
		} catch (Exception e) {
			log.error("ERRO", e);
			envioErrorTaskException(e, "Erro ao imprimir DANFE.");
		}
	}
	
	/**
	 * Opens the DANFE for viewing only, never printing it automatically.
	 */
	public static void visualizarDANFE(NotaFiscal nota) {
		try {
			
			NotaFiscalDanfeCommand command = new NotaFiscalDanfeCommand(nota);
			command.setImprimirAutomaticamente(false);
			
			command.execute(null);
		} catch (Exception e) {
			log.error("ERRO", e);
			envioErrorTaskException(e, "Erro ao visualizar DANFE.");
		}
	}
	
	/**
	 *  RETORNA SE É UMA NOTA DE EXTERIOR
	 * @param nota
	 * @return
	 */
	public static boolean isNotaExterior(NotaFiscal nota) {
		
		//SE UM DOS CADASTROS (EMITENTE OU DESTINATARIO) NÃO ESTIVEREM PREENCHIDOS, NÃO ERA UMA NOTA INTERNACIONAL
		if(nota == null || nota.getEmitente() == null || nota.getDestinatario() == null ) return false;
		
		// The municipality of the recipient's delivery address takes priority over the registered
		// one. A missing municipality on either side means not abroad, and state sigla "EX" on
		// either side means abroad.
		Municipio municipioDest = (nota.getEnderecoDestinatario() != null ? nota.getEnderecoDestinatario().getMunicipio() : nota.getDestinatario().getMunicipio()); 
		
		if(nota.getEmitente().getMunicipio()== null || municipioDest == null ) return false;
		
		if(nota.getEmitente().getMunicipio().getEstado().getSigla().equals("EX") || municipioDest.getEstado().getSigla().equals("EX")){
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * Instance wrapper around the static sender; the emailDestinatario parameter shadows the
	 * field, which is left unchanged.
	 */
	public void enviarEmailComXMLNotas(List<NotaFiscal> notasSelecionadas, List<String> listaEmails, String emailDestinatario) {

		enviarXmlPorEmail(notasSelecionadas,listaEmails, emailDestinatario);
		
	}

	/**
	 * Sends the selected notes by e-mail in a background user job. Each note gets a DANFE file,
	 * plus boleto files when automatic boleto sending is on; a failure on one note is reported and
	 * the rest continue. All notes must share one recipient, otherwise the job fails before
	 * sending.
	 */
	public static void enviarXmlPorEmail(final List<NotaFiscal> notasSelecionadas, final List<String> listaEmails, final String emailDestinatario) {
		Job job = new Job("Enviando email") {
			
			protected void canceling(){
				// The platform calls canceling when a cancel is requested, so a cancel request
				// raises this exception.
				throw new OperationCanceledException("Opera\u00e7\u00e3o cancelada");
			}
			
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Processando dados para enviar por email", IProgressMonitor.UNKNOWN);
				final String msgError = "N\u00e3o foi poss\u00edvel enviar o email!\nMotivo: ";
				// Declared outside the loop, so once any note has a boleto form, every later note
				// also takes the boleto branch. Both branches export the DANFE, and boleto files
				// are added only when some are found.
				boolean isBoletoGerado = false;
				List<File> danfes = Lists.newArrayList();
				for (NotaFiscal notaFiscal : notasSelecionadas) {
					List<NotaFiscal> listaNotaFiscal = Lists.newArrayList();
					List<BoletoGerado> listaBoletos = Lists.newArrayList(); 
					try {
						listaNotaFiscal.add(notaFiscal);
						NotaFiscalDanfeCommand command = new NotaFiscalDanfeCommand(notaFiscal);
						if(PreferenciaHelper.isEmitirBoletoEmpresaLogada() && PreferenciaHelper.getParametroBoletoEmpresaLogada() != null 
								&& PreferenciaHelper.getParametroBoletoEmpresaLogada().isEnviarAutomaticamenteBoleto()) {
							for (FormaPagamentoNF nota : notaFiscal.getFormasPagamento()) {
					        	if(nota.getForma().equals(FormaPagamentoEnum.BOLETO_BANCARIO)) {
					        		BoletoGeradoService serviceBoleto = new BoletoGeradoService();
					        		listaBoletos.addAll(serviceBoleto.findFilterBoletoGeradoByVenda(notaFiscal, notaFiscal.getNumero()));
					        		isBoletoGerado = true;
					        	}					
							}
						}
						if(isBoletoGerado){
							danfes.add(command.exportarRelatorioParaArquivo(listaNotaFiscal));
							if(!listaBoletos.isEmpty()){
								danfes.add(command.exportarRelatorioBoletoParaArquivo(listaBoletos));
							}
						} else {
							danfes.add(command.exportarRelatorioParaArquivo(listaNotaFiscal));
						}
						command.resetarValores();	
					} catch (Exception e) {
						log.error("ERRO", e);
						envioErrorTaskException(e, "Erro ao gerar DANFE.");
					}
				}
				try {
					monitor.subTask("Verificando o destinat\u00e1rio");
					// With an empty selection nf stays a new blank note and the recipient loop is
					// skipped.
					NotaFiscal nf = new NotaFiscal();
					if(!notasSelecionadas.isEmpty()){
						nf = notasSelecionadas.get(0);
					}
					// Each note is compared with the first by recipient equals. One mismatch fails
					// the job with an error status and no mail is sent, although the DANFE files
					// were already generated.
					if(notasSelecionadas.size() > 1){
						for (NotaFiscal notaFiscal : notasSelecionadas) {
							if(!notaFiscal.getDestinatario().equals(nf.getDestinatario())){
								return MessageHelper.createErrorStatus("Para enviar mais de um XML por e-mail os clientes devem ser iguais!");
							}
						}
					}
					
					// Before the mail code runs, the worker thread's context class loader is set
					// to the loader of this job's class.
					Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
					monitor.subTask("Preparando para enviar email");
					// != compares references, so only the OK_STATUS constant itself counts as
					// success; any other status object fails the job.
					if (EmailHelper.enviarEmailNfe(notasSelecionadas, 
							PreferenciaHelper.getPreferenciaEmpresaLogada(), 
								danfes, listaEmails, emailDestinatario) != Status.OK_STATUS) {
						return MessageHelper.createErrorStatus("Nenhum dos emails funcionou.");
					}
				} catch (NullNotaFiscalException e){
					log.error(msgError + "A nota fiscal n\u00e3o foi informada", e);
					return MessageHelper.createExceptionStatus(msgError + "A Nota fiscal n\u00e3o foi informada", e);
				} catch (MessagingException e){
					log.error(msgError + "Foram encontrados problemas no provedor do email. Verifique as prefer\u00eancias cadastradas!", e);
					return MessageHelper.createExceptionStatus(msgError + "Foram encontrados problemas no provedor do email. Verifique as prefer\u00eancias cadastradas!", e);
				} catch (PreferenciasInvalidasException e){
					log.error(msgError + "As prefer\u00eancias do e-mail s\u00e3o inv\u00e1lidas. Certifique-as", e);
					return MessageHelper.createExceptionStatus(msgError + "As prefer\u00eancias do e-mail s\u00e3o inv\u00e1lidas. Certifique-as", e);
				} catch (NullDestinatarioException e){
					log.error(msgError + "O destinat\u00e1rio n\u00e3o foi informado!", e);
					return MessageHelper.createExceptionStatus(msgError + "O destinat\u00e1rio n\u00e3o foi informado!", e);
				} catch (NullAnexoException e){
					log.error(msgError + "N\u00e3o foi adicionado o anexo (xml) ao email", e);
					return MessageHelper.createExceptionStatus(msgError + "N\u00e3o foi adicionado o anexo (xml) ao email", e);
				} catch (CodigoRetornoInvalidoException e){
					log.error(msgError + "O c\u00f3digo de retorno da nota \u00e9 inv\u00e1lido", e);
					return MessageHelper.createExceptionStatus(msgError + "O c\u00f3digo de retorno da nota \u00e9 inv\u00e1lido", e);
				} catch (OperationCanceledException e) {
					log.error(msgError + "Erro ao cancelar opera\u00e7\u00e3o", e);
					return MessageHelper.createExceptionStatus(msgError + "Erro ao cancelar opera\u00e7\u00e3o", e);
				} catch (GeneralSecurityException e){
					log.error(msgError + "Falha na seguran\u00e7a do envio do e-mail");
					return MessageHelper.createExceptionStatus(msgError + "Falha na seguran\u00e7a do envio do e-mail", e);
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}

		};
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Success is announced only when the job returned the OK_STATUS constant and at
				// least one note was selected; failures show through the job's own error status.
				if (event.getResult().equals(Status.OK_STATUS)) {
					Display.getDefault().asyncExec(() -> {
						if(!notasSelecionadas.isEmpty()){
							NotifierHelper.notifySuccess("E-mail enviado com sucesso", "E-mail com o XML da nota foi enviado com sucesso para os endere\u00e7os selecionados");
						}
					});
				}
			}
		});
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Reopens what produced the note: the first origin's order has its invoiced items released,
	 * and each origin with a service order is reopened. When the first origin is an auxiliary
	 * sale, the origin list is emptied and the note saved. The linked budget is reopened last,
	 * even when the note has no origins.
	 */
	public void verificarOrigemNota(NotaFiscal notaFiscal) {
		if(notaFiscal.getOrigemVenda() != null && !notaFiscal.getOrigemVenda().isEmpty()) {
			List<VendasOrigem> origens = notaFiscal.getOrigemVenda();
			// Only the first origin decides whether order items are released, and
			// cancelarFaturaItem receives all origins at once.
			if(origens.get(0).getPedido() != null){
				log.info("Reabrindo o pedido de originou a nota fiscal");
				new PedidoViewModel().cancelarFaturaItem(origens, notaFiscal);
			}   
			for (VendasOrigem vendaOrigem : origens) {
				if(vendaOrigem.getOrdemServico() != null){
					log.info("Reabrindo a ordem de servi\u00e7o de originou a nota fiscal");
					new OrdemServicoViewModel().cancelarFaturaItem(vendaOrigem, notaFiscal);
				}
			}
			// Likewise, only the first origin's auxiliary sale leads to clearing the origin list
			// and saving.
			if(origens.get(0).getAuxiliarVenda() != null){
				log.info("Removendo origem da nota fiscal.");
				notaFiscal.setOrigemVenda(new ArrayList<>());
				saveOrUpdate(notaFiscal);
			}
		} 
		verificarOrigemOrcamento(notaFiscal);
	}
	
	/**
	 * Finds the budget linked to the note, sets it ABERTO and unlinks the note; with no budget
	 * nothing changes.
	 */
	private void verificarOrigemOrcamento(NotaFiscal notaFiscal) {
		OrcamentoService service = new OrcamentoService();
		Orcamento orcamento = service.findByNotaFiscal(notaFiscal);
		if (orcamento != null) {
			orcamento.setStatusOrcamento(br.com.velvonor.ecf.dominio.modelo.pedido.Status.ABERTO);
			orcamento.setNotaFiscal(null);
			service.saveOrUpdate(orcamento);
		}
	}

	/**
	 * Creates an unsaved outgoing note (billing type 1) for the logged-in company, dated now, with
	 * environment, emission type, service fee and group taken from preferences. Preference form
	 * "normal" gives emission type "1", "svc" gives "6" and anything else "3". Throws
	 * ClienteEmpresaException when the company has no client/supplier record.
	 */
	public NotaFiscal novaNotaFiscal() throws ClienteEmpresaException {
		NotaFiscal notaFiscal = new NotaFiscal();
		final ClienteFornecedor cliFor = EmpresaHelper.getEmpresaLogada().getCliFor();
		
		if (cliFor == null) {
			throw new ClienteEmpresaException();
		}

		// Pegar o Id do Cliente da Empresa Logada
		final Long id = cliFor.getId();

		// Setar os dados da Empresa do Cliente logado
		notaFiscal.getNotaFiscalId().setEmpresaId(id);

		// Determinar a forma de emissão de acordo com as Preferências
		notaFiscal.setTipoEmissao(PreferenciaHelper.getPreferenciaEmpresaLogada().getForma().equals("normal") ? "1" : PreferenciaHelper.getPreferenciaEmpresaLogada().getForma()
			.equals("svc") ? "6" : "3");

		// Setar o tipo de Ambiente conforme as preferências
		notaFiscal.getNotaFiscalId().setAmbiente(PreferenciaHelper.getAmbienteNfe().getCodigo());
		// Setar o tipo de faturamento
		notaFiscal.getNotaFiscalId().setTipoFaturamento(1);

		// Iniciar a data de emissao
		Date data = new Date();
		// Emission and exit times start equal; salvarRegistro later resets the emission time
		// through atualizarDataEmissao.
		notaFiscal.setDataEmissao(data);
		notaFiscal.setDataHoraSaida(data);

		// Iniciar a lista de itens da NF
		notaFiscal.setItensNotaFiscal(new ArrayList<>());

		// Setar a Empresa logada
		notaFiscal.setEmpresa(EmpresaHelper.getEmpresaLogada());

		// Setar o cliente da Empresa logada
		notaFiscal.setEmitente(cliFor);
		
		// The service fee is copied only when preferences exist, have a sales fee and enable it
		// for NF-e.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas() != null 
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTaxaServicoNFe()) {
			notaFiscal.setTaxaServico(PreferenciaHelper.getPreferenciaEmpresaLogada().getTaxaServicoVendas());
		}

		// Preencher o grupo da NF com o das Preferências
		PreferenciaService service = new PreferenciaService();
		// The group comes from PreferenciaService.find rather than from PreferenciaHelper, which
		// supplies the other settings.
		Preferencia prefs = service.find();
		if(prefs != null){
			notaFiscal.setGrupo(prefs.getGrupo());
		}

		return notaFiscal;
	}

	/**
	 * Computes an outgoing item's taxes. It builds the tax profile for product, date, CFOP and
	 * recipient, then applies the Simples Nacional calculation for regime codes "SI" or "SM" and
	 * the profit-regime calculation otherwise. MVA-based ICMS ST is derived afterwards. Exceptions
	 * are logged and rethrown.
	 */
	public static ItemNotaFiscal calculaImpostoNotaSaida(ItemNotaFiscal item, BigDecimal valorBaseComplementoICMS) throws Exception {
		try {
			AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVenda(
					item.getProduto(), 
					item.getNotaFiscal().getDataEmissao(), 
					item.getCfop(),
					item.getNotaFiscal().getDestinatario());

			// Verificar regime do Simples
			if (EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SI") 
					|| EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SM")) {
				ImpostoHelper.calcularImpostoSimplesNacional(item, trib, valorBaseComplementoICMS, false);
			} else {
				ImpostoHelper.calcularImpostoLucro(item, trib, valorBaseComplementoICMS, false);
			}

			// With a positive MVA rate: MVA value = total / ONE_HUNDRED × rate, ST base = total +
			// MVA value, ST ICMS = MVA value / ONE_HUNDRED × ST rate. Example: total 100, MVA 40
			// and ST rate 18 give MVA 40, base 140 and ST 7.20.
			if (item.getAliquotaMva() != null && item.getAliquotaMva().compareTo(BigDecimal.ZERO) > 0){
				BigDecimal valorMva = item.getValorTotal().divide(MoneyHelper.ONE_HUNDRED).multiply(item.getAliquotaMva());
				item.setValorMva(MoneyHelper.arredondarDuasCasas(valorMva));
				item.setValorBCST(MoneyHelper.arredondarDuasCasas(item.getValorTotal().add(item.getValorMva())));
				
				BigDecimal valorIcmsSt = item.getValorMva().divide(MoneyHelper.ONE_HUNDRED).multiply(item.getAliquotaIcmsST());
				item.setValorIcmsST(MoneyHelper.arredondarDuasCasas(valorIcmsSt));
			}
			
			// When the destination ST rate, item total, ST rate and MVA value are all positive,
			// the ST value above is replaced by base × destination rate / 100 − total × ST rate /
			// 100. Example: base 140, destination 18, total 100 and rate 12 give 25.20 − 12 =
			// 13.20.
			if (item.getValorMva() != null && item.getValorMva().compareTo(BigDecimal.ZERO) > 0 
					&& item.getAliquotaIcmsSTDestino() != null && item.getAliquotaIcmsSTDestino().compareTo(BigDecimal.ZERO) > 0
							&& item.getValorTotal() != null && item.getValorTotal().compareTo(BigDecimal.ZERO) > 0
									&& item.getAliquotaIcmsST() != null && item.getAliquotaIcmsST().compareTo(BigDecimal.ZERO) > 0) {
				BigDecimal valorIcmsDestinatario = item.getValorBCST().multiply(item.getAliquotaIcmsSTDestino().divide(MoneyHelper.ONE_HUNDRED));
				valorIcmsDestinatario = valorIcmsDestinatario.subtract(item.getValorTotal().multiply(item.getAliquotaIcmsST().divide(MoneyHelper.ONE_HUNDRED)));
				item.setValorIcmsST(MoneyHelper.arredondarDuasCasas(valorIcmsDestinatario));
			}

			return item;

		} catch (Exception e) {
			log.error(e.getMessage());
			throw e;
		}

	}

	/**
	 * Sets the series, and for an unsaved note also the number and random code. The number is the
	 * next one for the series and environment, but never below the preference's initial number;
	 * example: initial 100 and next 15 give 100, next 120 gives 120, and a result of 0 gives 100.
	 * Missing preferences or environment default to homologation.
	 */
	public void atualizarNumeroNF(Integer serieSelecionada) {
		// Marcar o número da série selecionada
		notaFiscal.getNotaFiscalId().setSerie(serieSelecionada);
		if (!notaFiscal.isSalva()) {
			AmbienteEnum ambiente = AmbienteEnum.HOMOLOGACAO;
			Preferencia prefs = PreferenciaHelper.getPreferenciaEmpresaLogada();
			if (prefs != null) {
				ambiente = prefs.getAmbiente() == null ? AmbienteEnum.HOMOLOGACAO : prefs.getAmbiente();
			}
			long numeroNota = getProximoNumeroNotaFiscal(serieSelecionada, ambiente);
			if (numeroNota != 0L) {
				if (numeroNota > PreferenciaHelper.getPreferenciaEmpresaLogada().getNumInicialNfe())
					notaFiscal.getNotaFiscalId().setNumero(numeroNota);
				else
					notaFiscal.getNotaFiscalId().setNumero(PreferenciaHelper.getPreferenciaEmpresaLogada().getNumInicialNfe());
			} else {
				notaFiscal.getNotaFiscalId().setNumero(PreferenciaHelper.getPreferenciaEmpresaLogada().getNumInicialNfe());
			}
			atualizarCodigoNotaFiscal();
		}
	}

	/**
	 * Gera um código aleatório para a nota fiscal, diferente do número da nota.
	 */
	private void atualizarCodigoNotaFiscal() {
		// nextInt(9999999) yields 0 to 9999998. The value is raised by one when the helper calls
		// it invalid, and raised again when it equals the note number; example: note 500 and a
		// draw of 500 give 501.
		Integer numero = new Random().nextInt(9999999);
		if (NumberHelper.isCodigoNotaFiscalInvalido(numero)) {
			numero = numero + 1;
		}
		if (notaFiscal.getNotaFiscalId().getNumero().equals(numero.longValue())) {
			numero = numero + 1;
		}
		notaFiscal.setCodigo(numero.longValue());
	}

	/**
	 * Applies a price table. Each unit price comes from TabelaPrecoHelper, each item total is
	 * price × quantity, and taxes are recalculated. A tax error is logged and the loop goes on,
	 * then the note totals are rebuilt.
	 */
	public void setarTabelaPreco(TabelaPreco tabelaPreco) {
		notaFiscal.setTabelaPreco(tabelaPreco);
		for (ItemNotaFiscal itemNotaFiscal : notaFiscal.getItensNotaFiscal()) {
			itemNotaFiscal.setValorUnitario(TabelaPrecoHelper.calcularValorProduto(itemNotaFiscal.getProduto(), tabelaPreco));
			itemNotaFiscal.setValorTotal(itemNotaFiscal.getValorUnitario().multiply(itemNotaFiscal.getQuantidade()));
			try {
				ImpostoHelper.calcularImpostoNota(itemNotaFiscal, null);
			} catch (Exception e) {
				log.error(e);
			}
		}
		calcularValores();
	}

	/**
	 * Reverses the table: prices return to the product's commercial price rounded to two places,
	 * followed by the same per-item recalculation.
	 */
	public void removerTabelaPreco() {
		notaFiscal.setTabelaPreco(null);
		for (ItemNotaFiscal itemNotaFiscal : notaFiscal.getItensNotaFiscal()) {
			itemNotaFiscal.setValorUnitario(MoneyHelper.arredondarDuasCasas(itemNotaFiscal.getProduto().getValorUnitarioComercial()));
			itemNotaFiscal.setValorTotal(itemNotaFiscal.getValorUnitario().multiply(itemNotaFiscal.getQuantidade()));
			try {
				ImpostoHelper.calcularImpostoNota(itemNotaFiscal, null);
			} catch (Exception e) {
				log.error(e);
			}
		}
		calcularValores();
	}

	/**
	 * Picks the CFOP used to look up taxation. When the product does not use CST by NCM, a CFOP
	 * from the product parameters or from the NCM taxation is returned only if the item has none;
	 * otherwise null is returned with an error log. When it does use CST by NCM, the item's CFOP
	 * is returned first, then the note's nature.
	 */
	public CFOP getCfop(ItemNotaFiscal itemNota) {
		if (!new ProdutoService().isUtilizarCstNcm(itemNota.getProduto())) {
			ParametroProduto p = ImpostoHelper.parametroProduto(itemNota.getProduto());
			if (p != null && itemNota.getCfop() == null) return p.getCfop();
			TributacaoPorNCM tributacao = ImpostoHelper.tributacaoNcm(itemNota);
			if (tributacao != null && itemNota.getCfop() == null) return tributacao.getCfop();
			log.error("CFOP não encontrado para consulta da tributação!");
			return null;
		}
		if (itemNota.getCfop() == null && itemNota.getNotaFiscal().getNatureza() == null) {
			log.error("CFOP não encontrado para consulta da tributação!");
			return null;
		}
		if (itemNota.getCfop() != null) return itemNota.getCfop();
		return itemNota.getNotaFiscal().getNatureza();
	}

	/**
	 * A new note marked contábil; a missing company client record is reported to the user and
	 * gives null.
	 */
	public NotaFiscal novaNotaFiscalContabil() {
		NotaFiscal notaFiscal = new NotaFiscal();
		try {
			notaFiscal = novaNotaFiscal();
			notaFiscal.setContabil(true);
			return notaFiscal;
		} catch (ClienteEmpresaException e) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao atualizar o número da nota fiscal", e);
			MessageHelper.openError(e.getMessage());
			return null;
		}
	}
	/**
	 * Converts an accounting note into a contábil NF-e in the current slot. It numbers it, copies
	 * header, items, payments and volume/freight data, recomputes totals and runs salvarRegistro
	 * with all its checks and dialogs. On success the auxiliary sales are linked and the note is
	 * re-read from the database into the slot; on failure the unsaved note stays there.
	 */
	public IStatus convertNotaContabilEmNFe(NotaContabil nota) {
		notaFiscal = novaNotaFiscalContabil();
		if (notaFiscal == null)	return Status.CANCEL_STATUS;
			
		// Being new, the note always gets a number and code in the preferred NF-e series here.
		atualizarNumeroNF(PreferenciaHelper.getPreferenciaEmpresaLogada().getSerieNfe());
		notaFiscal.setFinalidade(nota.getFinalidade());
		notaFiscal.setModelo(nota.getModelo());
		notaFiscal.setNatureza(nota.getNatureza());
		notaFiscal.setDescricaoNatureza(nota.getDescricaoNatureza());
		notaFiscal.setTransportador(nota.getTransportador());
		notaFiscal.setContabil(true);
		notaFiscal.setDestinatario(nota.getDestinatario());
		if (nota.getEnderecoCliente() != null) notaFiscal.setEnderecoDestinatario(nota.getEnderecoCliente());
		notaFiscal.setDadosAdicionais(nota.getDadosAdicionais());
		if (nota.getVendedorFuncionario() != null) {
			notaFiscal.setVendedorFuncionario(nota.getVendedorFuncionario());
			notaFiscal.setVendedor(UsuarioHelper.getUsuarioLogado());
		}
		
		for (ItemNotaContabil item : nota.getItensNotaContabil()) {
			ItemNotaFiscal itemNfe = new ItemNotaFiscal();
			itemNfe.setNotaFiscal(notaFiscal);
			itemNfe.setAliquotaCofins(item.getAliquotaCofins());
			itemNfe.setAliquotaIcms(item.getAliquotaIcms());
			itemNfe.setAliquotaPis(item.getAliquotaPis());
			itemNfe.setAliquotaIpi(item.getAliquotaIpi());
			itemNfe.setCfop(item.getCfop());
			itemNfe.setCstIcms(item.getCstIcms());
			itemNfe.setCstPisCofins(item.getCstPisCofins());
			itemNfe.setCstIpi(item.getCstIpi());
			itemNfe.setDescricaoProduto(item.getDescricaoProduto());
			itemNfe.setInfAdicional(item.getInfAdicional());
			itemNfe.setPosicaoItem(item.getPosicaoItem());
			itemNfe.setProduto(item.getProduto());
			itemNfe.setQuantidade(item.getQuantidade());
			itemNfe.setValorCofins(item.getValorCofins());
			itemNfe.setValorDesconto(item.getValorDesconto());
			itemNfe.setValorIcms(item.getValorIcms());
			itemNfe.setValorOutros(item.getValorOutros());
			itemNfe.setValorPis(item.getValorPis());
			itemNfe.setValorTotal(item.getValorTotal());
			itemNfe.setValorTotalTributacao(item.getValorTotalTributacao());
			itemNfe.setValorUnitario(item.getValorUnitario());
			itemNfe.setTipoItem(item.getTipoItem());
			itemNfe.setPercIcmsInterPart(item.getPercIcmsInterPart());
			itemNfe.setValorFcpDest(item.getValorFcpDest());
			itemNfe.setValorIcmsUfDest(item.getValorIcmsUfDest());
			itemNfe.setValorIcmsUfRemet(item.getValorIcmsUfRemet());
			itemNfe.setValorIcmsOperacao(item.getValorIcmsOperacao());
			itemNfe.setPercentualDiferimento(item.getPercentualDiferimento());
			itemNfe.setValorIcmsDiferido(item.getValorIcmsDiferido());
			itemNfe.setBaseCalcIcms(item.getBaseCalcIcms());
			itemNfe.setPercentualRedBCIcms(item.getPercentualRedBCIcms());
			itemNfe.setValorIpi(item.getValorIpi());
			itemNfe.setModalidadeBCST(item.getModalidadeBCST());
			itemNfe.setAliquotaMva(item.getAliquotaMva());
			itemNfe.setValorMva(item.getValorMva());
			itemNfe.setAliquotaIcmsST(item.getAliquotaIcmsST());
			itemNfe.setAliquotaIcmsSTDestino(item.getAliquotaIcmsSTDestino());
			itemNfe.setValorIcmsST(item.getValorIcmsST());
			itemNfe.setValorBCST(item.getValorBCST());
			itemNfe.setValorBCIcmsSTRet(item.getValorBCIcmsSTRet());
			itemNfe.setValorIcmsSTRet(item.getValorIcmsSTRet());
			itemNfe.setIpiUnitario(item.getIpiUnitario());
			itemNfe.setValorFrete(item.getValorFrete());
			itemNfe.setValorSeguro(item.getValorSeguro());
			itemNfe.setValorDesoneracaoIcms(item.getValorDesoneracaoIcms());
			itemNfe.setMotivoDesoneracao(item.getMotivoDesoneracao());
			itemNfe.setValorBCIcmsUfDest(item.getValorBCIcmsUfDest());
			itemNfe.setPercFCPUfDest(item.getPercFCPUfDest());
			itemNfe.setAliquotaInternaUfDest(item.getAliquotaInternaUfDest());
			itemNfe.setAliquotaIcmsInter(item.getAliquotaIcmsInter());
			itemNfe.setAliquotaIpiDevolvido(item.getAliquotaIpiDevolvido());
			itemNfe.setPercentualFcp(item.getPercentualFcp());
			itemNfe.setValorTaxaServico(item.getValorTaxaServico());
			itemNfe.setCodigoBeneficioFiscal(item.getCodigoBeneficioFiscal());
			notaFiscal.adicionarItem(itemNfe);
		}
		
		// Payment forms are copied field by field, including vale and credit links, but not their
		// parcel lists.
		for(FormaPagamentoNotaContabil forma : nota.getFormasPagamentos()) {
			FormaPagamentoNF formaNF = new FormaPagamentoNF();
			formaNF.setAcrescimo(forma.getAcrescimo());
			formaNF.setBandeiraCartao(forma.getBandeiraCartao());
			formaNF.setCnpjCredenciadora(forma.getCnpjCredenciadora());
			formaNF.setDesconto(forma.getDesconto());
			formaNF.setDocumentoFiscal(forma.getDocumentoFiscal());
			formaNF.setForma(forma.getForma());
			formaNF.setMaquinaCartao(forma.getMaquinaCartao());
			formaNF.setMovimentacaoCreditoSaida(forma.getMovimentacaoCreditoSaida());
			formaNF.setNotaFiscal(notaFiscal);
			formaNF.setNumeroTransacao(forma.getNumeroTransacao());
			formaNF.setVale(forma.getVale());
			formaNF.setValorPago(forma.getValorPago());
			formaNF.setObservacao(forma.getObservacao());
			notaFiscal.getFormasPagamento().add(formaNF);
		}
		
		notaFiscal.setEspecieVolumes(nota.getEspecieVolumes());
		notaFiscal.setTipoFrete(nota.getTipoFrete());
		notaFiscal.setMarcaVolumes(nota.getMarcaVolumes());
		notaFiscal.setNumeracaoVolumes(nota.getNumeracaoVolumes());
		notaFiscal.setQuantidadeVolumes(nota.getQuantidadeVolumes());
		notaFiscal.setPesoBruto(nota.getPesoBruto());
		notaFiscal.setPesoLiquido(nota.getPesoLiquido());
		notaFiscal.setValorSeguro(nota.getValorSeguro());
		notaFiscal.setValorFrete(nota.getValorFrete());
		notaFiscal.setValorDesconto(nota.getValorDesconto());
		notaFiscal.setValorOutrasDespesas(nota.getValorOutrasDespesas());
		notaFiscal.setValorTroco(nota.getValorTroco());
		notaFiscal.setValorTotalPago(nota.getValorTotalPago());
		
		// Totals are rebuilt from the copied items, so the discount and other-expenses totals
		// copied above are replaced by item sums; freight and insurance stay as note-level values.
		calcularValores();
		
		if (salvarRegistro().isOK()) {
			if (nota.getAuxiliares() != null && !nota.getAuxiliares().isEmpty()) {
				VendasOrigemService service = new VendasOrigemService();
				for(Object aux : nota.getAuxiliares()) {
					Object[] auxiliar = (Object[]) aux;
					// Each auxiliary row is an Object[] whose first element, read as text, is the
					// auxiliary sale id.
					service.insertVendasOrigemAuxiliarVendaNFe(new Long(auxiliar[0].toString()), notaFiscal.getNotaFiscalId());
				}	
			}
			notaFiscal = findNotaFiscal(notaFiscal.getNotaFiscalId());
			return Status.OK_STATUS;
		}
		return Status.CANCEL_STATUS;
	}
	/**
	 * Spreads an interest amount over the items in proportion to each item's total, then
	 * recomputes totals. Each item's share is dividir(item total × rate, 100), capped by what is
	 * left, and the last item takes the whole remainder. Example: 10 over items of 150 and 50
	 * gives the first its proportional share and the second whatever is left of the 10.
	 * calcularValores later rebuilds other expenses from item values.
	 */
	public void lancarJuros(BigDecimal juros) {
		notaFiscal.setValorOutrasDespesas(notaFiscal.getValorOutrasDespesas().add(juros));

		int quantidadeItens = notaFiscal.getItensNotaFiscal().size();
		BigDecimal totalJuros = BigDecimal.ZERO;
		totalJuros = juros;
		// rate is dividir(juros × 100, note total), read before calcularValores changes that
		// total.
		juros = MoneyHelper.dividir(juros.multiply(MoneyHelper.ONE_HUNDRED), notaFiscal.getValorTotalNota());
		for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
			BigDecimal jurosItem = BigDecimal.ZERO;
			// A single item, or the last one reached, takes the whole remaining interest without
			// division.
			if (quantidadeItens == 1) jurosItem = totalJuros;
			else {
				jurosItem = MoneyHelper.dividir(item.getValorTotal().multiply(juros), MoneyHelper.ONE_HUNDRED);
			}

			// A share larger than the remaining interest is replaced by the remainder, and the
			// remainder never goes below zero.
			if (totalJuros.subtract(jurosItem).compareTo(BigDecimal.ZERO) >= 0)
				item.setValorJuros(MoneyHelper.arredondarDuasCasas(item.getValorJuros().add(jurosItem)));
			else
				item.setValorJuros(MoneyHelper.arredondarDuasCasas(item.getValorJuros().add(totalJuros)));

			if (totalJuros.subtract(jurosItem).compareTo(BigDecimal.ZERO) >= 0) {
				totalJuros = totalJuros.subtract(jurosItem);
			} else
				totalJuros = BigDecimal.ZERO;
			quantidadeItens -= 1;
		}

		calcularValores();
	}
	
	/**
	 * Emission time comes from buscarDataHoraInternet. The exit time takes a fresh reading only
	 * when it is missing or earlier than emission, so a later exit time typed by the user is kept.
	 */
	public void atualizarDataEmissao() {
		notaFiscal.setDataEmissao(DateHelper.buscarDataHoraInternet());
		if (notaFiscal.getDataHoraSaida() == null || notaFiscal.getDataHoraSaida().before(notaFiscal.getDataEmissao()))
			notaFiscal.setDataHoraSaida(DateHelper.buscarDataHoraInternet());
	}
	
//	campo selec sendo criado para preencher o setValorTaxaServico sendo % ou R$
	public void inserirTaxaServicoItem(ItemNotaFiscal item, String... taxaServicoSelecionado) {
		// Only the last argument counts, and it also becomes the fee mode read by
		// calcularValorTotalOutrosItem. With a positive note fee, "%" sets quantity ×
		// calcularValorPercentual(term or unit price, fee), and "R$" puts the full fixed fee on
		// the item. Any other mode, or no argument, leaves the item's fee alone.
		String selecionado = "";
		for(String taxaSelecionado : taxaServicoSelecionado) {
			selecionado = taxaSelecionado;
			taxaServicoselec = taxaSelecionado;
		}
		
		if (notaFiscal.getTaxaServico() != null && notaFiscal.getTaxaServico().compareTo(BigDecimal.ZERO) > 0) {

			if(selecionado.equals("%")) {
				BigDecimal valorTaxa = MoneyHelper.calcularValorPercentual(notaFiscal.isVendaAPrazo() ? item.getValorPrazo() : item.getValorUnitario(), notaFiscal.getTaxaServico());
				item.setValorTaxaServico(item.getQuantidade().multiply(valorTaxa));
			}else if(selecionado.equals("R$")) {//valor fixo
				item.setValorTaxaServico(notaFiscal.getTaxaServico());
			}
		}
	}
	/**
	 * Zeroes each positive item fee and rebuilds the totals; the note's fee rate itself is kept.
	 */
	public void removerTaxaServicoItens() {
		for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
			if (item.getValorTaxaServico().compareTo(BigDecimal.ZERO) > 0) {
				item.setValorTaxaServico(BigDecimal.ZERO);
			}
			
		}
		calcularValores();
	}
	
//	campo selec sendo criado para preencher o setValorTaxaServico sendo % ou R$
	public void atualizarTaxaServicoItens(String... taxaServicoselecionado) {
		// Reapplies the fee mode to every item, rebuilding the totals after each one.
		for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
			inserirTaxaServicoItem(item, taxaServicoselecionado);
			calcularValores();
		}
	}
	
	

	/**
	 * Clears the note's interstate totals and every item's sharing fields. It then recalculates
	 * DIFAL for items with ICMS sharing, unless the company is Simples Nacional with a
	 * non-contributor recipient, and rebuilds the totals.
	 */
	public void recalcularICMSInteresdatualItensNota() {
		notaFiscal.setValorFundoPobrezaUfDest(null);
		notaFiscal.setValorIcmsUfDest(null);
		notaFiscal.setValorIcmsUfRemet(null);
		for (ItemNotaFiscal itemNotaFiscal : notaFiscal.getItensNotaFiscal()) {
			itemNotaFiscal.setAliquotaIcmsInter(BigDecimal.ZERO);
			itemNotaFiscal.setValorIcmsUfDest(BigDecimal.ZERO);
			itemNotaFiscal.setValorIcmsUfRemet(BigDecimal.ZERO);
			itemNotaFiscal.setPercIcmsInterPart(BigDecimal.ZERO);
			
			if (itemNotaFiscal.isItemNotaComIcmsPartilha()) {
				if (!EmpresaHelper.isEmpresaSimplesNacional() || !notaFiscal.getDestinatario().getContribuicaoIcms().equals(ContribuicaoICMSEnum.NAO_CONTRIBUINTE)) {
					calcularICMSInterestadual(itemNotaFiscal);
				}
			}
		}
		calcularValores();
	}

	/**
	 * Computes one item's DIFAL. Imported goods use a 4.00 interstate rate, others the rate
	 * between the emitter's and recipient's states. The destination internal rate minus that rate
	 * is the percentage applied to the destination base; example: internal 18 and interstate 12
	 * give 6. Simples Nacional companies store zero, and origin DIFAL is always zero.
	 */
	public static void calcularICMSInterestadual(IItemNFe itemNotaFiscal) {
		if (itemNotaFiscal == null || itemNotaFiscal.getNotaFiscal().getDestinatario() == null)
			return;
		if (((IItemVenda)itemNotaFiscal).getProduto().getOrigemMercadoria().isImportacao()) {
			itemNotaFiscal.setAliquotaIcmsInter(new BigDecimal("4.00"));
		} else {
			itemNotaFiscal.setAliquotaIcmsInter(EstadoService.aliquotaInterestadual(
					itemNotaFiscal.getNotaFiscal().getEmitente().getMunicipio().getEstado(), 
					itemNotaFiscal.getNotaFiscal().getDestinatario().getMunicipio().getEstado()));
		}
		itemNotaFiscal.setPercIcmsInterPart(itemNotaFiscal.getAliquotaInternaUfDest().subtract(itemNotaFiscal.getAliquotaIcmsInter()));
		BigDecimal valorDifal = MoneyHelper.calcularValorPercentual(itemNotaFiscal.getValorBCIcmsUfDest(), itemNotaFiscal.getPercIcmsInterPart());
		
		if (!EmpresaHelper.isEmpresaSimplesNacional()) {
			itemNotaFiscal.setValorIcmsUfDest(valorDifal);
		} else {
			itemNotaFiscal.setValorIcmsUfDest(BigDecimal.ZERO);
		}
		itemNotaFiscal.setValorIcmsUfRemet(BigDecimal.ZERO);
		if (itemNotaFiscal.getPercFCPUfDest() != null)
			itemNotaFiscal.setValorFcpDest(MoneyHelper.calcularValorPercentual(itemNotaFiscal.getValorBCIcmsUfDest(), itemNotaFiscal.getPercFCPUfDest()));
		 // DIFAL has already been computed from the rate difference, which this line then replaces
		 // with ONE_HUNDRED.
		 itemNotaFiscal.setPercIcmsInterPart(MoneyHelper.ONE_HUNDRED);
		
		
	}
	/**
	 * Sends the message and stack trace for the logged-in company to the error-reporting API with
	 * reason ERRO.
	 */
	private static void envioErrorTaskException(Exception e, String erro) {
		String stackTrace = ExceptionHelper.getStackTrace(e);
		new VelvonorApi().sendErrorTask(EmpresaHelper.getEmpresaLogada(), erro, stackTrace,  ReasonErrorTaskEnum.ERRO);
	}
	
	/**
	 * Processo em segundo plano
	 * 
	 * @param notaFiscal
	 */
	public void enviarXmlApiVelvonorSilent(NotaFiscal notaFiscal) {
		enviarXmlApiVelvoNor(notaFiscal, false);
	}
	
	/**
	 * Processo em segundo plano
	 * 
	 * @param notaFiscal
	 */
	public void enviarXmlApiVelvoNor(NotaFiscal notaFiscal, boolean mostrarNotificacaoSucesso) {
		// Reloads the note, picks the XML that matches its status and uploads it in a background
		// job under the default scheduling rule; the result is reported on the display thread.
		// Plain XML is the default and authorized notes send the XML with protocol. Processed
		// events or cancelled notes send the cancellation XML, and because that check comes last
		// it wins.
		if (notaFiscal == null) return;
		notaFiscal = findNotaFiscal(notaFiscal.getNotaFiscalId());
		
		String xml = notaFiscal.getConteudoXml();
		if (CodigoRetornoHelper.isAutorizado(notaFiscal.getCodigoRetorno())) xml = notaFiscal.getXmlProcNFe();
		if (CodigoRetornoHelper.isEventoProcessadoOrRegistrado(notaFiscal.getCodigoRetorno()) || CodigoRetornoHelper.isCancelado(notaFiscal.getCodigoRetorno())) xml = notaFiscal.getXmlProcCancNFe();
		final String xmlEnvio = xml;
		
		EnviarXmlApiJob job = new EnviarXmlApiJob(xmlEnvio);
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(final IJobChangeEvent event) {
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						if (event.getResult().isOK()) {
							log.info("O XML foi enviado com sucesso para a API da German Tech");
							if (mostrarNotificacaoSucesso)
								NotifierHelper.notifySuccess("Enviado com sucesso", "O XML foi enviado com sucesso para a API da German Tech.");
						} else {
							// The first error collected by the job is shown when there is one,
							// otherwise a generic message.
							if (!job.getErros().isEmpty())
								NotifierHelper.notifyErro("XML não foi enviado à API", job.getErros().get(0));
							else
								NotifierHelper.notifyErro("XML não foi enviado à API", "O XML não foi enviado para a API da German Tech. Verifique os parâmetros de integração informados!");
						}
					}
				});
			}
		});
		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.schedule();
	}

	/*
 * Classe responsável por intermediar a conversa entre a Tela e o Serviço
 */
	
	/**
	 * Busca a lista de email do cliente da nota seleciona
	 */
	public List<String> getListaEmail() {
		return getListaEmail(getNotaFiscal());
	}

	/**
	 * Retorna uma lista de email do cliente
	 */
	public List<String> getListaEmail(NotaFiscal nota) {
		// Opens the e-mail selection for the note's recipient. A null selection gives an empty
		// list and keeps the stored address; otherwise the first selected address becomes
		// emailDestinatario.
		List<String> listaEmails = Lists.newArrayList();
			
		List<String> listaEmailsSelecionados = EmailHelper.selecionarEmail(nota.getDestinatario());
		
		if (listaEmailsSelecionados == null) {
			return listaEmails;
		}
		
		listaEmails.addAll(listaEmailsSelecionados);
		emailDestinatario = listaEmailsSelecionados.get(0);
		
		return listaEmails;
	}

	/**
	 * Retorna o email selecionado ou, se não houver, um email aleatório do cliente
	 */
	public String getEmailDestinatario(ClienteFornecedor cliente) {
		return (emailDestinatario != null)
			? emailDestinatario
			: EmailHelper.getEmailDestinatarioAleatorio(cliente);
	}

	/**
	 * Base = quantity × unit price − discount, for example 3 × 20 − 5 = 55; item taxes are then
	 * recalculated. Any exception is only logged.
	 */
	public void recalcularBaseCalculoIcms(ItemNotaFiscal itemNota) {
		try {
			itemNota.setBaseCalcIcms(itemNota.getQuantidade().multiply(itemNota.getValorUnitario())
					.subtract(itemNota.getValorDesconto()));
			ImpostoHelper.calcularImpostoNota(itemNota, null);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	public void recalcularBaseCalculoIcmsNota() {
		for (ItemNotaFiscal itemNota : notaFiscal.getItensNotaFiscal()) {
			recalcularBaseCalculoIcms(itemNota);
		}
	}

	/**
	 * Spreads a discount, given as an amount or as a percentage, over the items. An amount is
	 * first turned into a percentage of the note total, for example 10 on 200 gives dividir(1000,
	 * 200). Each item gets that percentage of its total plus service fee. Items whose remaining
	 * value does not exceed their share are skipped and are not counted down.
	 */
	public void lancarDesconto(BigDecimal desconto, boolean isPercentual) {
		int quantidadeItens = getNotaFiscal().getItensNotaFiscal().size();
		BigDecimal totalDesconto = BigDecimal.ZERO;
		BigDecimal totalDescontoPrazo = BigDecimal.ZERO;
		
		if (!isPercentual) {
			if (getNotaFiscal().getValorTotalNota().compareTo(desconto) < 0) {
				MessageHelper.openError(new StringBuilder("Não é possível dar ")
						.append(DecimalFormat.getCurrencyInstance().format(desconto))
						.append(" de desconto!").toString());
			}
			
			// The absolute amount stays in totalDesconto as the cap, while desconto becomes the
			// percentage. In this mode the term amount to spread stays zero.
			totalDesconto = desconto;
			desconto = MoneyHelper.dividir(desconto.multiply(MoneyHelper.ONE_HUNDRED),
					getNotaFiscal().getValorTotalNota());
			
		} else {
			// A percentage computes its absolute amount from the note total, and from the term
			// total when term pricing is on.
			totalDesconto = MoneyHelper.dividir(MoneyHelper.multiplicar(desconto, getNotaFiscal()
					.getValorTotalNota()), MoneyHelper.ONE_HUNDRED);
				
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
				totalDescontoPrazo = MoneyHelper.dividir(MoneyHelper.multiplicar(desconto, getNotaFiscal()
						.getValorTotalNotaPrazo()), MoneyHelper.ONE_HUNDRED);
			}
		}
		
		for (ItemNotaFiscal item : getNotaFiscal().getItensNotaFiscal()) {
			BigDecimal descontoItem = BigDecimal.ZERO;
			BigDecimal descontoItemPrazo = BigDecimal.ZERO;
			
			// When only one item is left to share, it takes the whole remainder.
			if (quantidadeItens == 1) {
				descontoItem = totalDesconto;
				
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
					descontoItemPrazo = totalDescontoPrazo;
				}
				
			} else {
				descontoItem = MoneyHelper.dividir(MoneyHelper.multiplicar(desconto,
						item.getValorTotal().add(item.getValorTaxaServico())),
						MoneyHelper.ONE_HUNDRED);
					
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
					descontoItemPrazo = MoneyHelper.dividir(MoneyHelper.multiplicar(desconto,
							item.getValorPrazo().add(item.getValorTaxaServico())),
							MoneyHelper.ONE_HUNDRED);
				}
			}
				
			// The item must still be worth more than its share after earlier discounts. When the
			// share exceeds what is left to spread, the whole remainder is given instead.
			if (item.getValorTotal().subtract(item.getValorDesconto()).compareTo(descontoItem) > 0) {
				if (totalDesconto.subtract(descontoItem).compareTo(BigDecimal.ZERO) >= 0) {
					item.setValorDesconto(item.getValorDesconto().add(descontoItem));
					
					if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
						if (item.getValorDescontoPrazo() != null) {
							item.setValorDescontoPrazo(item.getValorDescontoPrazo().add(descontoItemPrazo));
							
						} else {
							item.setValorDescontoPrazo(descontoItemPrazo);
						}
					}
					
				} else {
					item.setValorDesconto(item.getValorDesconto().add(totalDesconto));
					
					if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
						if (item.getValorDescontoPrazo() != null) {
							item.setValorDescontoPrazo(item.getValorDescontoPrazo().add(totalDesconto));
							
						} else {
							item.setValorDescontoPrazo(totalDesconto);
						}
					}
				}
				
				// The remaining amounts shrink by the shares just given, or drop to zero when the
				// share exceeded them.
				if (totalDesconto.subtract(descontoItem).compareTo(BigDecimal.ZERO) >= 0) {
					totalDesconto = totalDesconto.subtract(descontoItem);
					totalDescontoPrazo = totalDescontoPrazo.subtract(descontoItemPrazo);
					
				} else {
					totalDesconto = BigDecimal.ZERO;
					totalDescontoPrazo = BigDecimal.ZERO;
				}
					
				// Each discounted item's ICMS base and taxes are recalculated at once; the note
				// totals are not rebuilt here.
				recalcularBaseCalculoIcms(item);
				quantidadeItens--;
			}
		}
	}

	public BigDecimal getValorTroco() {
		return valorTroco;
	}

	public void setValorTroco(BigDecimal valorTroco) {
		this.valorTroco = valorTroco;
	}

	public List<NotaFiscal> findNotasPorPeriodoProduto(Date dataInicial, Date dataFinal, Long IdProduto) {
		if (dataInicial != null && dataFinal != null && IdProduto != null) {
			return getNotasFiscaisProduto(dataInicial, dataFinal, IdProduto);
		}
		return findAll();
	}
	
	/**
	 * Envia a carta de correção por e-mail
	 */
	public void enviarCartaCorrecaoEmail(final NotaFiscal notasSelecionadas) {
		// Exports the correction-letter file and asks for addresses on the calling thread, then
		// sends in a background job. An empty address list skips sending but still returns OK, so
		// the success notification appears. A NullNotaFiscalException is printed and otherwise
		// ignored.
		final Preferencia preferencias = PreferenciaHelper.getPreferenciaEmpresaLogada();
		final List<File> dactes = Lists.newArrayList();
		final List<NotaFiscal> notasList = Lists.newArrayList();
		
		notasList.add(notasSelecionadas);
		
		// Gera o arquivo da carta de correção para ser enviado por anexo
		CartaCorrecaoCommand command = new CartaCorrecaoCommand(notasSelecionadas);
		// The letter file is exported before the job starts and is the only attachment.
		dactes.add(command.exportarParaArquivoCartaCorrecao());
		
		// Addresses are chosen before the job starts, and that choice also sets the
		// emailDestinatario read inside the job.
		final List<String> listaEmails = getListaEmail(notasSelecionadas);
		
		Job job = new Job ("Enviando email") {

			@Override
			protected void canceling() {
				throw new OperationCanceledException("Operação cancelada");
			}
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Processando dados...", IProgressMonitor.UNKNOWN);
				try {
					if (listaEmails != null && !listaEmails.isEmpty()) {
						try {
							// emailDestinatario, set by getListaEmail when any address was chosen,
							// is preferred over a random address of emitenteNfe.
							IStatus status = EmailHelper.enviarEmailNfe(notasList, preferencias, dactes,
									listaEmails, getEmailDestinatario(emitenteNfe));
							
							// A reference comparison again, so only the OK_STATUS constant counts
							// as success.
							if (status != Status.OK_STATUS) {
								return MessageHelper.createErrorStatus("Nenhum dos emails funcionou.");
							}
							
						} catch (NullNotaFiscalException ex) {
							ex.printStackTrace();
						}
					}
				} catch (MessagingException ex) {
					String mensagem = new StringBuilder()
						.append("Não foi possível enviar a carta de correção!")
						.append("\nMotivo: ")
						.append("Foram encontrados problemas no provedor do email. ")
						.append("Verifique as preferências cadastradas!").toString();	
					
					log.error(mensagem, ex);
					return MessageHelper.createExceptionStatus(mensagem, ex);
					
				} catch (PreferenciasInvalidasException ex) {
					String mensagem = new StringBuilder()
						.append("Não foi possível enviar a carta de correção!")
						.append("\nMotivo: ")
						.append("As preferências do e-mail são inválidas. ")
						.append("Certifique-as").toString();
					
					log.error(mensagem, ex);
					return MessageHelper.createExceptionStatus(mensagem, ex);
				
				} catch (NullDestinatarioException ex) {
					String mensagem = new StringBuilder()
						.append("Não foi possível enviar a carta de correção!")
						.append("\nMotivo: ")
						.append("O destinatário do email não foi informado!").toString();
					
					log.error(mensagem, ex);
					return MessageHelper.createExceptionStatus(mensagem, ex);
					
				} catch (NullAnexoException ex) {
					String mensagem = new StringBuilder()
						.append("Não foi possível enviar a carta de correção!")
						.append("\nMotivo: ")
						.append("Não foi adicionado o anexo (xml) ao email").toString();
					
					log.error(mensagem, ex);
					return MessageHelper.createExceptionStatus(mensagem, ex);
					
				} catch (CodigoRetornoInvalidoException ex) {
					String mensagem = new StringBuilder()
						.append("Não foi possível enviar a carta de correção!")
						.append("\nMotivo: ")
						.append("O código de retorno do conhecimento de transporte é inválido").toString();
					
					log.error(mensagem, ex);
					return MessageHelper.createExceptionStatus(new StringBuilder()
						.append("Não foi possível enviar a carta de correção!")
						.append("\nMotivo: ")
						.append("\nO código de retorno do conhecimento de transporte é inválido").toString(), ex);
					
				} catch (OperationCanceledException ex) {
					String mensagem = new StringBuilder()
						.append("Não foi possível enviar a carta de correção!")
						.append("\nMotivo: ")
						.append("Erro ao cancelar operação").toString();
					
					log.error(mensagem, ex);
					return MessageHelper.createExceptionStatus(mensagem, ex);
					
				} catch (GeneralSecurityException ex) {
					String mensagem = new StringBuilder()
						.append("Não foi possível enviar a carta de correção!")
						.append("\nMotivo: ")						
						.append("Falha na segurança do envio do e-mail").toString();
					
					log.error(mensagem);
					return MessageHelper.createExceptionStatus(mensagem, ex);
					
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};

		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getResult().equals(Status.OK_STATUS)) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							if(!notasList.isEmpty()) {
								NotifierHelper.notifySuccess("E-mail enviado com sucesso",
										"E-mail com o XML da nota foi enviado com sucesso para os endereços selecionados");
							}
						}
					});
				}
			}
		});
		job.setUser(true);
		job.schedule();
	}
	
	public List<NotaFiscal> findNotasOptimized(Date dataInicial, Date dataFinal, String status, Long produtoId) {
		return getNotasFiscaisPeriodoOptimized(dataInicial, dataFinal, status, produtoId);
	}
	
	/**
	 * Sums the quantity of every item whose product equals produto; a note without items gives
	 * zero.
	 */
	public static BigDecimal getQuantidadeProdutoVenda(NotaFiscal notaFiscal, Produto produto, Produto kitProduto) {
		BigDecimal qtde = BigDecimal.ZERO;
		
		if (!notaFiscal.getItensNotaFiscal().isEmpty()) {
			for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
				if (item.getProduto().equals(produto) || (
					item.getKitProduto() != null && 
					item.getKitProduto().equals(kitProduto) &&
					item.getProduto().equals(produto))
					) {
					qtde = qtde.add(item.getQuantidade());
				}
			}
		} else {
			return qtde;
		}		
		return qtde;
	}
	
	/**
	 * Clears only each item's plain discount; term discounts and the note totals are left as they
	 * are, since this does not call calcularValores.
	 */
	public void zerarDesconto() {
		for (ItemNotaFiscal item : getNotaFiscal().getItensNotaFiscal()) {
			item.setValorDesconto(BigDecimal.ZERO);
		}
	}
	
	public void enviarXmlApiSieg(NotaFiscal nota) {
		enviarXmlApiSieg(nota, Boolean.FALSE);
	}
	
	public void enviarXmlApiDominio(NotaFiscal nota) {
		enviarXmlApiDominio(nota, Boolean.FALSE);
	}
	
	/**
	 * Same reload and status-based XML choice as the general upload, sent to the
	 * accounting-integration API in a job; success is notified only on request, failure always.
	 */
	public void enviarXmlApiSieg(NotaFiscal nota, boolean mostrarNotificacaoSucesso) {
		if (nota == null) {
            return;
        }
		// The note is re-read by id so the XML fields come from the stored note, not the caller's
		// object.
		nota = findNotaFiscal(nota.getNotaFiscalId());
		
        String xml = nota.getConteudoXml();

        if (CodigoRetornoHelper.isAutorizado(nota.getCodigoRetorno())) {
            xml = nota.getXmlProcNFe();
        }

        if (CodigoRetornoHelper.isEventoProcessadoOrRegistrado(nota.getCodigoRetorno())
                || CodigoRetornoHelper.isCancelado(nota.getCodigoRetorno())) {
            xml = nota.getXmlProcCancNFe();
        }

        final String xmlEnvio = xml;
        
        Job jobEnviarXmlApi = new Job("Enviando XML para API SIEG") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                monitor.beginTask("Enviando o XML da NF-e para a API da SIEG.", -1);
                monitor.subTask("Aguarde o envio do XML\nObs: Pode levar alguns segundos (depende da velocidade da internet)");
                // The API call's status becomes the job result, which the listener below turns
                // into a notification.
                return new SiegApi().enviarXmlApiSieg(xmlEnvio);
            }
        };
        
        jobEnviarXmlApi.addJobChangeListener(new JobChangeAdapter() {

            @Override
            public void done(final IJobChangeEvent event) {
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (event.getResult().isOK()) {
                            StringBuilder msg = new StringBuilder();
                            msg.append("O XML foi enviado com sucesso para a API da SIEG");
                            
                            log.info(msg.toString());
                            
                            if (mostrarNotificacaoSucesso) {
	                            NotifierHelper.notifySuccess("Enviado com sucesso", 
	            						"O XML foi enviado com sucesso para a API da SIEG.");
                            }
                        } else {
                            NotifierHelper.notifyErro("XML não foi enviado à API",
            						"O XML não foi enviado para a API da SIEG. Verifique os parâmetros de integração informados!");
                        }
                    }
                });
            }
        });
        
        // Uses the same default scheduling rule as the other upload jobs.
        jobEnviarXmlApi.setRule(ISchedulingRuleHelper.getDefaultRule());
        jobEnviarXmlApi.schedule();
	}
	
	public void consultarEnvioApiDominio(String idEnvioApi) {
		new DominioApi().consultarEnvioApiDominio(idEnvioApi);
	}
	
	/**
	 * Same XML choice as the upload above; success and failure are both notified on the display
	 * thread.
	 */
	public void enviarXmlApiDominio(NotaFiscal nota, boolean mostrarNotificacaoSucesso) {
		if (nota == null) {
            return;
        }
		
		nota = findNotaFiscal(nota.getNotaFiscalId());
		
        String xml = nota.getConteudoXml();

        if (CodigoRetornoHelper.isAutorizado(nota.getCodigoRetorno())) {
            xml = nota.getXmlProcNFe();
        }

        if (CodigoRetornoHelper.isEventoProcessadoOrRegistrado(nota.getCodigoRetorno())
                || CodigoRetornoHelper.isCancelado(nota.getCodigoRetorno())) {
            xml = nota.getXmlProcCancNFe();
        }

        final String xmlEnvio = xml;
        final NotaFiscal notaFiscal = nota;
        
        Job jobEnviarXmlApi = new Job("Enviando XML para API DOMINIO") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                monitor.beginTask("Enviando o XML da NF-e para a API da DOMINIO.", -1);
                monitor.subTask("Aguarde o envio do XML\nObs: Pode levar alguns segundos (depende da velocidade da internet)");
                
                // The reloaded note goes to the API together with the XML.
                return new DominioApi().enviarXmlApiDominio(xmlEnvio, notaFiscal);
            }
        };
        
        jobEnviarXmlApi.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(final IJobChangeEvent event) {
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (event.getResult().isOK()) {
                            StringBuilder msg = new StringBuilder();
                            msg.append("O XML foi enviado com sucesso para a API da DOMINIO");
                            
                            log.info(msg.toString());
                            
                            NotifierHelper.notifySuccess("Enviado com sucesso", 
            						"O XML foi enviado com sucesso para a API da DOMINIO.");
                        } else {
                            NotifierHelper.notifyErro("XML não foi enviado à API",
            						"O XML não foi enviado para a API da DOMINIO. Verifique os parâmetros de integração informados!");
                        }
                    }
                });
            }
        });
        
        jobEnviarXmlApi.setRule(ISchedulingRuleHelper.getDefaultRule());
        jobEnviarXmlApi.schedule();
	}

}
