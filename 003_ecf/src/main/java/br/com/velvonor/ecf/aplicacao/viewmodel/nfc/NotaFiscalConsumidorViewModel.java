/*
 * Runs the consumer electronic invoice (NFC-e) workflow for the screens, on top of
 * NotaFiscalConsumidorService, whose current notaFiscalConsumidor many instance methods read and
 * change. A sale is started by novaNota and buscarPreferenciasNota, gains items through
 * adicionarItemNota, has its totals rebuilt by recalcularValoresNota, and is then checked,
 * numbered and persisted by salvarNotaFiscal. After that, transmitirNotaFiscalConsumidor chooses
 * normal or contingency transmission. Sales aids, accounting notes, gourmet tabs and deliveries
 * are turned into a note through that same add, recalculate and save path. Status queries, XML
 * uploads, e-mail and DANFE output run as Eclipse Jobs whose listeners report back on the SWT
 * display thread, and per-note query replies meet in mapRetornoConsultaNota.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.nfc;
import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullNotaFiscalException;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalConsumidorService;
import br.com.velvonor.ecf.aplicacao.services.SenhaPainelService;
import br.com.velvonor.ecf.aplicacao.viewmodel.cfe.CupomFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.inutilizacao.Inutilizacao;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.impressao.ParametroImpressao;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.dialogs.ConsultaStatusDialog;
import br.com.velvonor.ecf.telas.jobs.ConsultarNotasSchedulingRule;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoSituacaoNota;

import com.google.common.collect.Lists;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import br.com.velvonor.ecf.api.DominioApi;
import br.com.velvonor.ecf.api.EnviarXmlApiJob;
import br.com.velvonor.ecf.api.SiegApi;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.NotaFiscalConsumidorDanfeCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.CodigoRetornoInvalidoException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullAnexoException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullDestinatarioException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.EmailHelper;
import br.com.velvonor.ecf.aplicacao.services.BoletoGeradoService;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.FormaPagamentoNFC;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;
import java.io.File;
import java.security.GeneralSecurityException;
import javax.mail.MessagingException;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.wb.swt.ResourceManager;
import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FileHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.JasperReportsGenerator;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrdemServicoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor.TipoEmissaoNfceEnum;
import br.com.velvonor.emissordoc.aplicacao.exceptions.CertificadoInvalidoException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NullRegimeTributarioEmpresaException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.ConstrutorAplicativoNFCe;
import java.text.DecimalFormat;
import java.util.ArrayList;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.DirectoryDialog;
import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroNcmException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullTributacaoException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.nfe.ConstrutorJaxbAbstract;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.ParametroBeneficioFiscalService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.aplicacao.viewmodel.AdicionalProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ParcelaPagamentoNfc;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.AdicionalItemContaGourmetDialog;
import java.util.Date;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormaTransmissaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.MovimentacaoCreditoEntradaViewModel;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.dialogs.InformarCpfPdvDialog;
import br.com.velvonor.ecf.telas.dialogs.SelecionaGrupoDespesaReceitaDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.emissordoc.aplicacao.helpers.ConstrutorJaxbHelper;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Random;
import javax.persistence.RollbackException;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;
import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProduto;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDetailsDialog;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCreditoEntradaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCreditoSaidaService;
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
import br.com.velvonor.ecf.telas.views.CancelamentoNFCesView;
import br.com.velvonor.ecf.telas.views.ControleCartaoConsumoView;
import br.com.velvonor.ecf.telas.views.NotaFiscalConsumidorView;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import br.com.velvonor.ecf.aplicacao.helpers.CalculationHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.AdicionalItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.FormaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ParcelaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.ModeloNotaContabilEnum;
import br.com.velvonor.ecf.telas.jobs.nfce.ConsultarNfcJob;
import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosGourmetException;
import br.com.velvonor.ecf.aplicacao.services.LoteSenhaPainelService;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContatoAdicional;
import br.com.velvonor.ecf.dominio.modelo.delivery.AdicionalItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.FormaPagamentoDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.ParcelaPagamentoDelivery;
import br.com.velvonor.ecf.dominio.modelo.senhaPainel.LoteSenhaPainel;
import br.com.velvonor.ecf.dominio.modelo.senhaPainel.SenhaPainel;
import br.com.velvonor.emissordoc.aplicacao.enuns.FormaPagamentoDocumentoFiscalEnum;

public class NotaFiscalConsumidorViewModel extends NotaFiscalConsumidorService {

	private Logger log = Logger.getLogger(getClass());
	/**
	 * Preferences are read once, when the view model is built. atualizaNumeracaoNota and
	 * transmitirNotaFiscalConsumidor use this snapshot, while most other methods ask
	 * PreferenciaHelper again on each call.
	 */
	private Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
	/**
	 * Printer type for the DANFE, set by the constructor. The print and preview paths below read
	 * this field, not the current print parameter.
	 */
	private TipoImpressoraEnum tipoImpressora = null;
	private static final String VIA_CONSUMIDOR = "Via Consumidor";
	private static final String VIA_ESTABELECIMENTO = "Via Estabelecimento";
	/**
	 * Holds note total minus amount paid, as set by atualizarValorTroco. A negative value means
	 * the customer paid too much: settarTroco turns it into positive change, and validarCampos
	 * rejects it when formaPagamento is 1.
	 */
	private BigDecimal valorTroco = BigDecimal.ZERO;
	private ContaGourmet contaGourmet = null;
	/**
	 * Holds the first address picked by getListaEmail or getListaEmailView. getEmailDestinatario
	 * uses it before falling back to a random client address.
	 */
	private String emailDestinatario; 
	private SenhaPainelService serviceSenhaPainel = new SenhaPainelService();
	/**
	 * Rebuilt by every atualizarStatusNotas call and filled by the completion callbacks of
	 * consultarStatusNota. Keys are the note objects themselves, so lookups depend on how
	 * NotaFiscalConsumidor implements equals and hashCode. A null value marks a failed query.
	 */
	private Map<NotaFiscalConsumidor,IRetornoSituacaoNota> mapRetornoConsultaNota;
	/**
	 * Static, so it always refers to the status job most recently scheduled by any instance. The
	 * done listener of atualizarStatusNotas synchronizes and waits on this object.
	 */
	public static Job jobConsultarNotas;

	/**
	 * If the company has no print parameter, a blank ParametroImpressao stands in, so
	 * tipoImpressora takes that object's default and the field is never read from a null
	 * parameter.
	 */
	public NotaFiscalConsumidorViewModel() {
		ParametroImpressao parametro;
		
		if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() == null) {
			parametro = new ParametroImpressao();
		} else {
			parametro = ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada();
		}

		this.tipoImpressora = parametro.getTipoImpressoraNFCe();
	}

	/**
	 * Busca total de contasPagarReceber de Cliente provisionada na Venda.
	 */
	public BigDecimal buscarContasProvisionadaCliente(NotaFiscalConsumidor nfc) {
		return new ContaPagarReceberService().getTotalAReceberCliente(null, nfc);
	}

	public boolean transmitirNfce(NotaFiscalConsumidor notaFiscalConsumidor) {
		return this.transmitirNfce(notaFiscalConsumidor, false);
	}
	
	/**
	 * Returns false only when the note already counts five or more attempts and the user answers
	 * anything but YES; every other path transmits and returns true. A null attempt count is
	 * treated like a low one, so it goes straight to transmission. Example: 4 attempts transmits
	 * at once, 5 attempts asks first.
	 */
	public boolean transmitirNfce(NotaFiscalConsumidor notaFiscalConsumidor, boolean gerarMovimentacao) {
		EmissaoNotaFiscalConsumidor emissaoNfc = new EmissaoNotaFiscalConsumidor(notaFiscalConsumidor);
		
		if (notaFiscalConsumidor.getQtVezesTransmissao() != null && notaFiscalConsumidor.getQtVezesTransmissao() >= 5) {
			int retornoConfirmacao = MessageHelper.openQuestionWarnYesNo("A NFC-e nº" + notaFiscalConsumidor.getNumero() + " recebeu "
					+ "mais de 5 tentativas de emissão. Tentativas sucessivas de emissão poderão ocasionar bloqueios na "
					+ "receita por consumo indevido. \n\n Deseja realmente realizar uma nova tentativa?");
			// Only a return of YES_ID from the question dialog goes on to transmit; any other answer
			// returns false and nothing is sent.
			if (retornoConfirmacao == IDialogConstants.YES_ID) {
				emissaoNfc.transmitirNfce(gerarMovimentacao);
				notaFiscalConsumidor.setContaGourmet(contaGourmet);
				return true;
			} else {
				return false;
			}
		} else {
			// Fewer than five recorded attempts, or none at all: transmit without asking.
			emissaoNfc.transmitirNfce(gerarMovimentacao);
		}
		return true;
	}

	/**
	 * With the SAT module present, the note goes through CupomFiscalViewModel's SAT contingency
	 * and justificativa is not passed on. Otherwise the offline contingency path receives the
	 * justification.
	 */
	public void transmitirNfceEmContingencia(String justificativa, NotaFiscalConsumidor notaFiscal, boolean gerarMovimentacao) {
		EmissaoNotaFiscalConsumidor emissaoNfc = new EmissaoNotaFiscalConsumidor(notaFiscal);

		if (ModuloHelper.containsCupomFiscalSAT()) {
			new CupomFiscalViewModel().transmitirNfceContingenciaSAT(notaFiscal, gerarMovimentacao);
		} else {
			emissaoNfc.transmitirNfceContingenciaOffline(justificativa, gerarMovimentacao);
		}
	}

	public void transmitirNfceLote(List<NotaFiscalConsumidor> notasFiscais) {
		// The batch emitter is built without a single note; the whole list is handed to
		// transmitirNfceLote.
		EmissaoNotaFiscalConsumidor emissaoNfc = new EmissaoNotaFiscalConsumidor();
		emissaoNfc.transmitirNfceLote(notasFiscais);
	}

	public void cancelarNotaFiscal(NotaFiscalConsumidor notaFiscalConsumidor, String viewID) {
		CancelamentoNotaFiscalConsumidor cancelamentoNfc = new CancelamentoNotaFiscalConsumidor(notaFiscalConsumidor);
		cancelamentoNfc.cancelarNotaFiscal(viewID);
	}

	/**
	 * The substitute note supplies only its access key to the cancellation, so it must already
	 * have one and must not be null.
	 */
	public void cancelarNotaFiscalComSubstituicao(NotaFiscalConsumidor notaFiscalConsumidor, NotaFiscalConsumidor notaSubstituta, String viewID) {
		CancelamentoNotaFiscalConsumidor cancelamentoNfc = new CancelamentoNotaFiscalConsumidor(notaFiscalConsumidor);
		cancelamentoNfc.cancelarNotaFiscal(viewID, notaSubstituta.getNumeroChaveAcesso());
	}

	public void inutilizarNotaFiscal(NotaFiscalConsumidor notaFiscalConsumidor, String viewID) {
		InutilizacaoNotaFiscalConsumidor inutilizacaoNfc = new InutilizacaoNotaFiscalConsumidor(notaFiscalConsumidor);
		inutilizacaoNfc.inutilizarNfce(viewID);
	}

	/**
	 * A batch of Inutilizacao records is voided through one emitter built without a note.
	 */
	public void inutilizarNotasFiscaisLote(List<Inutilizacao> inutilizacoes, String viewID) {
		InutilizacaoNotaFiscalConsumidor inutilizacaoNfc = new InutilizacaoNotaFiscalConsumidor();
		inutilizacaoNfc.inutilizarNfceLote(inutilizacoes, viewID);
	}

	/**
	 * Skips the remote query in two cases: the stored code is a voided one, or it is "204", whose
	 * warning text speaks of duplicate transmission. In all other cases the certificate and CSC
	 * are checked before one status query is scheduled. Only the three exceptions caught below are
	 * turned into dialogs; anything else reaches the caller.
	 */
	public void consultarNotaFiscal(NotaFiscalConsumidor notaFiscalConsumidor, String viewID, boolean sendXmlApi) {
		try {
			if (notaFiscalConsumidor == null) {
				throw new NullNotaFiscalException();
			}

			// busca novamente a nota no banco de dados
			notaFiscalConsumidor = this.findNotaFiscal(notaFiscalConsumidor.getId());

			// The stored code is tested only after the reload above, so the decision rests on the
			// database state and not on the copy the screen passed in.
			if(notaFiscalConsumidor.getCodigoRetorno() != null && CodigoRetornoHelper.isInutilizado(notaFiscalConsumidor.getCodigoRetorno())) {
				NotifierHelper.notifyWarn("Atenção!", "Não é possível consultar essa nota pois ela foi inutilizada e não consta na base "
						+ "de dados da SEFAZ.");
			} else if (notaFiscalConsumidor.getCodigoRetorno() != null && notaFiscalConsumidor.getCodigoRetorno().equals("204")) {
				NotifierHelper.notifyWarn("Atenção!", "Não é possível consultar essa nota pois ela foi transmitida em duplicidade e seus "
						+ "dados podem ser diferentes dos da SEFAZ.");
			} else {

				// This throws the certificate exceptions handled below. When it does, no job is
				// scheduled.
				CertificadoHelper.validarCertificadoAndCsc();
				// A one-element list with exibirMsg true, so a single reply leads to the
				// ConsultaStatusDialog path of atualizarStatusNotas.
				atualizarStatusNotas(Arrays.asList(notaFiscalConsumidor), true, viewID,sendXmlApi);
			}
		} catch (NullNotaFiscalException ex) {
			log.error("Nota Fiscal de Consumidor não informada.", ex);
			MessageHelper.openErrorStatus("Nota Fiscal não foi informada", ex.getMessage(), ExceptionHelper.getStackTrace(ex));
		} catch (ExpiredCertificateException ex) {
			log.warn("O certificado está vendido", ex);
			MessageHelper.openErrorStatus("Certificado digital está vencido", ex.getMessage());
		} catch (NoCertificateException ex) {
			log.warn("O certificado não foi encontrado", ex);
			MessageHelper.openErrorStatus("Não encontrado o certificado digital", ex.getMessage());
		}
	}
	/**
	 * Schedules one parent job under ConsultarNotasSchedulingRule. Its run schedules a
	 * ConsultarNfcJob per note. When run ends, the done listener waits for each note's reply,
	 * applies it to the note, saves the note and sorts a message into an error or success map.
	 * Accepted notes may trigger XML uploads. If exibirMsg is true, the messages are shown on the
	 * UI thread and the view is refreshed.
	 */
	public void atualizarStatusNotas(List<NotaFiscalConsumidor> listNotas, final boolean exibirMsg,String viewID, boolean sendXmlApi) {
			final String idView = viewID;
			// Must be assigned before any child job is scheduled, because the consultarStatusNota
			// callbacks write into this field.
			mapRetornoConsultaNota = new HashMap<NotaFiscalConsumidor,IRetornoSituacaoNota>();
			// Messages are keyed by the reply object so that, when only one message exists, the
			// dialog can be opened with the full reply.
			final Map<IRetornoSituacaoNota,String> listaCorretas = new HashMap<IRetornoSituacaoNota ,String>();
			final Map<IRetornoSituacaoNota,String> listErr = new HashMap<IRetornoSituacaoNota ,String>();

			jobConsultarNotas = new Job("Consultando status das NFC-e") {
	
				@SuppressWarnings({ "unchecked", "static-access" })
				@Override
				protected IStatus run(IProgressMonitor monitor) {
						// Child jobs share the parent's rule, as the javadoc of
						// consultarStatusNota states, so they cannot start while run still holds
						// it. yieldRule lets the blocked conflicting jobs run before this job
						// completes.
						for (NotaFiscalConsumidor nfce : listNotas) {
							consultarStatusNota(nfce);
						}
					yieldRule(monitor);
					return Status.OK_STATUS;
				}
			};

			jobConsultarNotas.addJobChangeListener(new JobChangeAdapter() {   
				
				@SuppressWarnings("unchecked")
				public void done(IJobChangeEvent event) {
					for(final NotaFiscalConsumidor nfc : listNotas) {
						synchronized(jobConsultarNotas) {
							// The done listener waits on the job's monitor in 250 ms slices until
							// consultarStatusNota has put a result for this note into
							// mapRetornoConsultaNota; a failed consultation puts a null result.
							while(!mapRetornoConsultaNota.containsKey(nfc)) {
								try {
									jobConsultarNotas.wait(250);
									log.debug("Waiting for Job: " + jobConsultarNotas.getName() );
								} catch(InterruptedException e) {
									Thread.currentThread().interrupt();
								}
							}
						}
						
						IRetornoSituacaoNota retorno = mapRetornoConsultaNota.get(nfc);
						// A failed query or a blank return code becomes an error line, and nothing
						// on the note changes or is saved.
						if (retorno == null || !StringUtils.isNotBlank(retorno.getCodigoRetorno())) {
							listErr.put(retorno ,"NFCe : " + nfc.getNumero().toString() + ", não foi possível consulta-la!");						
							continue;
						}
	
						// A code that CodigoRetornoHelper reports as nonexistent is only reported.
						// The note keeps its stored state.
						if (CodigoRetornoHelper.isInexistente(retorno.getCodigoRetorno())) {
							listErr.put(retorno ,"NFCe : " + nfc.getNumero().toString() + ", Não consta na base de dados da SEFAZ." +
									" Retorno da transmissão: " + retorno.getCodigoRetorno() + " - " + retorno.getMensagemRetorno());
							continue;
						} else if ("526".equals(retorno.getCodigoRetorno())) {
							listErr.put(retorno ,"NFCe : " + nfc.getNumero().toString() + ", A SEFAZ somente permite consultar Chave de Acesso "
									+ "com atraso inferior a 6 meses. Retorno da transmissão: " + retorno.getCodigoRetorno() + " - " +
									retorno.getMensagemRetorno());
							continue;
						}
	
						// Notes that carry a substitute access key are skipped entirely: no
						// update, no save, and no message in either map.
						if (StringUtils.isNotBlank(nfc.getChaveAcessoSubstitutiva())) {
							continue;
						}

						// With no digest in the reply, code and message are copied as they are.
						// With a digest and a different code, the stored digest must match the
						// reply's or the note is reported as a duplicate and left unsaved.
						// Example: stored digest X and reply digest X copies the new code, while
						// stored digest Y is rejected. Equal codes copy nothing.
						if (retorno.getDigestValue() == null) {
							nfc.setCodigoRetorno(retorno.getCodigoRetorno());
							nfc.setMensagemRetorno(retorno.getMensagemRetorno());
						} else if (nfc.getCodigoRetorno() == null || !nfc.getCodigoRetorno().equals(retorno.getCodigoRetorno())) {
							if (nfc.getDigestValue() == null || !nfc.getDigestValue().equals(retorno.getDigestValue())) {
								listErr.put(retorno ,"NFCe : " + nfc.getNumero().toString() + ", Não é possível consultar essa nota pois ela foi transmitida em duplicidade e seus "
										+ "dados podem ser diferentes dos da SEFAZ.");
								continue;
							}
							nfc.setCodigoRetorno(retorno.getCodigoRetorno());
							nfc.setMensagemRetorno(retorno.getMensagemRetorno());
						}

						// The event protocol is copied on every path that reaches here, even when
						// the reply's value is null.
						nfc.setProtocoloEventoNfe(retorno.getXmlProtocoloEvento());

						/* atualizar dados da NFC-e */
						if (CodigoRetornoHelper.isAutorizado(retorno.getCodigoRetorno()) || CodigoRetornoHelper.isDenegado(retorno.getCodigoRetorno())) {
							if (StringUtils.isBlank(nfc.getNumeroProtocolo()) || !nfc.getNumeroProtocolo().equals(retorno.getNumeroProtocolo())) {
								nfc.setNumeroProtocolo(retorno.getNumeroProtocolo());
							}

							if (CodigoRetornoHelper.isAutorizado(retorno.getCodigoRetorno()) && nfc.getDataAutorizacao() == null) {
								nfc.setDataAutorizacao(retorno.getDataRecebimento());
							}
						}

						if (retorno.getXmlProtocoloEvento() != null) {
							nfc.setProtocoloNfe(retorno.getXmlProtocoloEvento());
						}
	
						// The note becomes this view model's current note, then the inherited
						// no-argument saveOrUpdate persists it. As a side effect, whatever note
						// was current before is replaced.
						setNotaFiscalConsumidor(nfc);
						saveOrUpdate();
							
						// Checked against the note's code after the update above. Only these six
						// codes count as processed; every other code is listed as an error after
						// the note has already been saved.
						if (!Arrays.asList("100", "101", "102", "206", "218", "150").contains(nfc.getCodigoRetorno())) {
							listErr.put(retorno ,"NFCe : " + nfc.getNumero().toString() + ", Retorno da transmissão: " + retorno.getCodigoRetorno() + " - " + retorno.getMensagemRetorno());					
						} else {
							listaCorretas.put(retorno, "NFC-e: " + nfc.getNumero().toString() + ", Retorno da NFC-e: " + retorno.getCodigoRetorno() + " - " + retorno.getMensagemRetorno());
							
							// Uploads run only for accepted notes, only when the caller asked with
							// sendXmlApi, and only when integration parameters exist. The two
							// integrations are checked independently, so both uploads can fire for
							// one note.
							if(sendXmlApi && EmpresaHelper.getParametroIntegracaoContabilidade() != null) {
								if(EmpresaHelper.getParametroIntegracaoContabilidade().isItegracaoSiegAtiva() && 
										EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoSieg().isEnvioAutomaticoXmlAposEmissaoNfc()) {
									enviarXmlApiSieg(nfc);
								}

								if(EmpresaHelper.getParametroIntegracaoContabilidade().isItegracaoDominioAtiva() &&
										EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio() != null &&
										EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio().isEnvioAutXmlAposEmissaoNfc()) {
									enviarXmlApiDominio(nfc);
								}
							}
						}
					}
					// When exibirMsg is false, nothing is shown and atualizarView is not called
					// either.
					if(exibirMsg)  {
						// syncExec keeps this worker thread blocked until the dialogs have been
						// opened on the display thread.
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								List<String> lisMsgErr = Lists.newArrayList();
								List<String> listMsgCorreto = Lists.newArrayList();
								if(!listErr.values().isEmpty()) {
									for(String msg : listErr.values()) {
										lisMsgErr.add(msg);
									}
								}
								if(!listaCorretas.values().isEmpty()) {
									for(String mgsCorreta : listaCorretas.values()) {
										listMsgCorreto.add(mgsCorreta);
									}
								}
								
								// One message in total opens a ConsultaStatusDialog for that
								// reply; zero messages open nothing. Example: one success and no
								// errors opens one dialog, while two successes and one error open
								// a warning list and then an info list.
								if(listMsgCorreto.size()+lisMsgErr.size() <= 1) {
									for (IRetornoSituacaoNota retCons : listaCorretas.keySet()) {
										new ConsultaStatusDialog(retCons).open();
									}
									for (IRetornoSituacaoNota retCons : listErr.keySet()) {
										new ConsultaStatusDialog(retCons).open();
									}
								}
								else {
									if(!lisMsgErr.isEmpty())
										MessageHelper.openWarningMultiStatus("Valeverde ", "Código da Resposta: ", lisMsgErr);
									if(!listMsgCorreto.isEmpty())
										MessageHelper.openInfoMultiStatus("Emissão de NFC-e.", "NFC-e Processada(s) com sucesso.", listMsgCorreto);
								}
								atualizarView(idView);
							}
						});
					}
					
				}
			});
			// This rule is shared with every child ConsultarNfcJob, which is what keeps them
			// behind the parent.
			jobConsultarNotas.setRule(ConsultarNotasSchedulingRule.getDefaultRule());
			jobConsultarNotas.schedule();
	}

	public void enviarXmlApiSieg(NotaFiscalConsumidor notaConsumidor) {
		enviarXmlApiSieg(notaConsumidor, false);
	}

	public void enviarXmlApiDominio(NotaFiscalConsumidor notaConsumidor) {
		enviarXmlApiDominio(notaConsumidor, false);
	}

	/**
	 * Reloads the note, then chooses which XML to send. The default is the raw content. An
	 * authorized code switches to the proc XML, and an event-processed or cancelled code switches
	 * to the cancellation proc XML; since that test runs last, it wins. A failure notification
	 * always appears, a success notification only when mostrarNotificacaoSucesso is set.
	 */
	public void enviarXmlApiSieg(NotaFiscalConsumidor notaConsumidor, boolean mostrarNotificacaoSucesso) {

		if(notaConsumidor == null){
			return;
		}

		// The reload gives the latest stored XML and return code, not the caller's possibly stale
		// copy.
		notaConsumidor = findNotaFiscal(notaConsumidor.getId());

		String xml = notaConsumidor.getConteudoXml();

		if(CodigoRetornoHelper.isAutorizado(notaConsumidor.getCodigoRetorno())){
			xml = notaConsumidor.getXmlProcNFe();
		}

		if(CodigoRetornoHelper.isEventoProcessadoOrRegistrado(notaConsumidor.getCodigoRetorno()) || CodigoRetornoHelper.isCancelado(notaConsumidor.getCodigoRetorno())){
			xml = notaConsumidor.getXmlProcCancNFe();
		}

		// A final copy is needed because the anonymous Job reads it from another thread.
		final String xmlEnvio = xml;

		Job jobEnviarXmlApi = new Job("Enviando XML para API SIEG") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Enviando o XML da NFC-e para a API da SIEG.", IProgressMonitor.UNKNOWN);
				monitor.subTask("Aguarde o envio do XML\nObs: Pode levar alguns segundos (depende da velocidade da internet)");

				SiegApi siegApi = new SiegApi();

				// The returned status is the event result that the done listener tests.
				return siegApi.enviarXmlApiSieg(xmlEnvio);
			}
		};

		jobEnviarXmlApi.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {

				// done runs off the UI thread, so notifications are posted to the display
				// asynchronously.
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {

						if(event.getResult().isOK()){
							log.info("O XML foi enviado com sucesso para a API da SIEG");
							if(mostrarNotificacaoSucesso){
								NotifierHelper.notifySuccess("Enviado com sucesso", "O XML foi enviado com sucesso para a API da SIEG.");
							}
						}else{
							NotifierHelper.notifyErro("XML não foi enviado à API", "O XML não foi enviado para a API da SIEG. Verifique os parâmetros de integração informados!");
						}

					}

				});

			}
		});

		// Uses ISchedulingRuleHelper's default rule, not the consultation rule, so these uploads
		// queue with other jobs that use this helper's rule.
		jobEnviarXmlApi.setRule(ISchedulingRuleHelper.getDefaultRule());
		jobEnviarXmlApi.schedule();

	}

	/**
	 * Same XML selection as enviarXmlApiSieg, but the job also passes the reloaded note to the
	 * API. Both success and failure produce a notification.
	 */
	public void enviarXmlApiDominio(NotaFiscalConsumidor notaConsumidor, boolean mostrarNotificacaoSucesso) {

		if(notaConsumidor == null){
			return;
		}

		notaConsumidor = findNotaFiscal(notaConsumidor.getId());

		String xml = notaConsumidor.getConteudoXml();

		if(CodigoRetornoHelper.isAutorizado(notaConsumidor.getCodigoRetorno())){
			xml = notaConsumidor.getXmlProcNFe();
		}

		if(CodigoRetornoHelper.isEventoProcessadoOrRegistrado(notaConsumidor.getCodigoRetorno()) || CodigoRetornoHelper.isCancelado(notaConsumidor.getCodigoRetorno())){
			xml = notaConsumidor.getXmlProcCancNFe();
		}

		final String xmlEnvio = xml;
		// The job needs the reloaded note, so a final reference is kept for the anonymous class.
		final NotaFiscalConsumidor nota = notaConsumidor;

		Job jobEnviarXmlApi = new Job("Enviando XML para API DOMINIO") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Enviando o XML da NFC-e para a API da DOMINIO.", IProgressMonitor.UNKNOWN);
				monitor.subTask("Aguarde o envio do XML\nObs: Pode levar alguns segundos (depende da velocidade da internet)");
				DominioApi dominioApi = new DominioApi();
				return dominioApi.enviarXmlApiDominio(xmlEnvio, nota);
			}
		};

		jobEnviarXmlApi.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {

				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {

						if(event.getResult().isOK()){
							NotifierHelper.notifySuccess("Enviado com sucesso", "O XML foi enviado com sucesso para a API da DOMINIO.");
						}else{
							NotifierHelper.notifyErro("XML não foi enviado à API", "O XML não foi enviado para a API da DOMINIO. Verifique os parâmetros de integração informados!");
						}

					}

				});

			}
		});

		jobEnviarXmlApi.setRule(ISchedulingRuleHelper.getDefaultRule());
		jobEnviarXmlApi.schedule();

	}

	public void consultarEnvioApiDominio(String idEnvioApi){

		DominioApi dominioApi = new DominioApi();
		dominioApi.consultarEnvioApiDominio(idEnvioApi);

	}

	public void enviarXmlApiVelvonorSilent(NotaFiscalConsumidor notaConsumidor){
		enviarXmlApiVelvoNor(notaConsumidor, false);
	}

	/**
	 * Unlike the other two upload paths, this one starts from null instead of the raw XML. Only
	 * authorized, event-processed or cancelled notes give the job content to send. On failure, the
	 * job's first error text is shown when there is one; otherwise a generic message is used.
	 */
	public void enviarXmlApiVelvoNor(NotaFiscalConsumidor notaConsumidor, boolean mostrarNotificacaoSucesso) {

		if(notaConsumidor == null){
			return;
		}

		notaConsumidor = findNotaFiscal(notaConsumidor.getId());

		String xml = null;

		if(CodigoRetornoHelper.isAutorizado(notaConsumidor.getCodigoRetorno())){
			xml = notaConsumidor.getXmlProcNFe();
		}

		if(CodigoRetornoHelper.isEventoProcessadoOrRegistrado(notaConsumidor.getCodigoRetorno()) || CodigoRetornoHelper.isCancelado(notaConsumidor.getCodigoRetorno())){
			xml = notaConsumidor.getXmlProcCancNFe();
		}

		final String xmlEnvio = xml;

		final EnviarXmlApiJob job = new EnviarXmlApiJob(xmlEnvio);

		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {

				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {

						if(event.getResult().isOK()){
							log.info("O XML foi enviado com sucesso para a API da German Tech");
							if(mostrarNotificacaoSucesso){
								NotifierHelper.notifySuccess("Enviado com sucesso", "O XML foi enviado com sucesso para a API da German Tech.");
							}
						}else{
							// EnviarXmlApiJob collects its own error texts, so the user sees the
							// API's reason when it gave one.
							if(!job.getErros().isEmpty()){
								NotifierHelper.notifyErro("XML não foi enviado à API", job.getErros().get(0));
							}else{
								NotifierHelper.notifyErro("XML não foi enviado à API", "O XML não foi enviado para a API da German Tech. Verifique os parâmetros de integração informados!");
							}
						}

					}
				});

			}

		});

		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.schedule();

	}

	public void enviarEmailComXMLNotas(List<NotaFiscalConsumidor> notasSelecionadas, List<String> listaEmails, String emailDestinatario) {
		enviarXmlPorEmail(notasSelecionadas, listaEmails, emailDestinatario);
	}

	/**
	 * In a user job, builds one DANFE file per note, plus a boleto file when automatic boleto
	 * sending applies. It then requires every note to share the first note's destinatario and
	 * sends everything through EmailHelper. Each known failure becomes an error status with a
	 * logged reason. The success notice appears only for the exact Status.OK_STATUS with a
	 * non-empty selection.
	 */
	public void enviarXmlPorEmail(List<NotaFiscalConsumidor> notasSelecionadas, List<String> listaEmails, String emailDestinatario) {

		Job job = new Job("Enviando email...") {

			@Override
			protected void canceling() {
				throw new OperationCanceledException("Operação cancelada");
			}

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Processando dados para enviar XML por email...", IProgressMonitor.UNKNOWN);
				String msgError = "Não foi possível enviar o email!\nMotivo: ";
				// Declared outside the loop, so once it is set it stays true for later notes. The
				// boleto file is still added only when that note's own listaBoletos is non-empty,
				// so a later note without boletos gets just its DANFE.
				boolean isBoletoGerado = false;

				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}

				List<File> danfes = Lists.newArrayList();

				for (NotaFiscalConsumidor notaFiscal : notasSelecionadas) {

					List<NotaFiscalConsumidor> listaNotaFiscal = Lists.newArrayList();
					List<BoletoGerado> listaBoletos = Lists.newArrayList();
					listaNotaFiscal.add(notaFiscal);

					// Each note gets its own command, always for the consumer copy.
					NotaFiscalConsumidorDanfeCommand command = new NotaFiscalConsumidorDanfeCommand(notaFiscal,"Via Consumidor");
					try {
						// Boletos are looked up only when boleto emission is enabled, its
						// parameter exists and automatic sending is on. Each BOLETO_BANCARIO
						// payment line adds the boletos found for the note and its number.
						if(PreferenciaHelper.isEmitirBoletoEmpresaLogada() && PreferenciaHelper.getParametroBoletoEmpresaLogada() != null){

							if(PreferenciaHelper.getParametroBoletoEmpresaLogada().isEnviarAutomaticamenteBoleto()){

								for (FormaPagamentoNFC nota : notaFiscal.getFormasPagamentos()) {

									if(nota.getForma().equals(FormaPagamentoEnum.BOLETO_BANCARIO)){

										BoletoGeradoService serviceBoleto = new BoletoGeradoService();
										listaBoletos.addAll(serviceBoleto.findFilterBoletoGeradoByVenda(notaFiscal,notaFiscal.getNumero()));
										isBoletoGerado = true;

									}

								}

							}

						}

						if(isBoletoGerado){

							danfes.add(command.exportarRelatorioParaArquivo(notaFiscal));
							if(!listaBoletos.isEmpty()){
								danfes.add(command.exportarRelatorioBoletoParaArquivo(listaBoletos));
							}

						}else{
							danfes.add(command.exportarRelatorioParaArquivo(notaFiscal));
						}

						command.resetarValores();
					} catch (PreferenciasInvalidasException e) {
						// An export failure only prints the trace. That note then contributes no
						// file, and the loop goes on with the next note.
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}

				try {
					monitor.subTask("Verificando o destinatário...");
					// Checa se pode enviar todos os emails
					NotaFiscalConsumidor nf = new NotaFiscalConsumidor();
					if(!notasSelecionadas.isEmpty()){
						// With an empty selection, nf stays a blank note and the sameness check
						// below is skipped.
						nf = notasSelecionadas.get(0);
					}

					// Checando se todas possuem o mesmo cliente...
					if (notasSelecionadas.size() > 1) {
						for (NotaFiscalConsumidor notaFiscal : notasSelecionadas) {

							// Two notes match when both lack a destinatario or when their
							// destinatarios are equal. Example: with clients A, A and none, the
							// third note fails because the first one has a client, and nothing is
							// sent.
							if(notaFiscal.getDestinatario() == null && nf.getDestinatario() == null
								|| notaFiscal.getDestinatario() != null && notaFiscal.getDestinatario().equals(nf.getDestinatario())){
								continue;
							}else{
								return MessageHelper.createErrorStatus("Para enviar mais de um XML por e-mail os clientes devem ser iguais!");
							}

						}

					}
					
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}

					// The send runs with this class's loader as the thread context class loader,
					// so lookups that go through the context loader resolve against this bundle.
					Thread
						.currentThread()
							.setContextClassLoader(getClass().getClassLoader());

					monitor.subTask("Preparando para enviar email...");
					IStatus status = EmailHelper.enviarEmailNfce(
								notasSelecionadas,
								PreferenciaHelper
									.getPreferenciaEmpresaLogada(),
								danfes,
								listaEmails,
								emailDestinatario, monitor);

					// Compared by identity, so any status other than the Status.OK_STATUS
					// instance, even an OK one, becomes the "Nenhum dos emails funcionou." error.
					if (status != Status.OK_STATUS) {
						return MessageHelper.createErrorStatus("Nenhum dos emails funcionou.");
					}
				} catch (NullNotaFiscalException e) {
					log.error(msgError + "A nota fiscal não foi informada", e);
					return MessageHelper.createExceptionStatus(msgError + "A Nota fiscal de Consumidor não foi informada", e);
				} catch (MessagingException e) {
					log.error(msgError + "Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!", e);
					return MessageHelper.createExceptionStatus(msgError + "Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!", e);
				} catch (PreferenciasInvalidasException e) {
					log.error(msgError + "As preferências do e-mail são inválidas. Certifique-as", e);
					return MessageHelper.createExceptionStatus(msgError + "As preferências do e-mail são inválidas. Certifique-as", e);
				} catch (NullDestinatarioException e) {
					log.error(msgError + "O destinatário não foi informado!", e);
					return MessageHelper.createExceptionStatus(msgError + "O destinatário não foi informado!", e);
				} catch (NullAnexoException e) {
					log.error(msgError + "Não foi adicionado o anexo (xml) ao email", e);
					return MessageHelper.createExceptionStatus(msgError + "Não foi adicionado o anexo (xml) ao email", e);
				} catch (CodigoRetornoInvalidoException e) {
					log.error(msgError + "O código de retorno da nota é inválido", e);
					return MessageHelper.createExceptionStatus(msgError + "\nO código de retorno da nota é inválido", e);
				} catch (OperationCanceledException e) {
					log.error(msgError + "Erro ao cancelar operação", e);
					return MessageHelper.createExceptionStatus(msgError + "Erro ao cancelar operação", e);
				} catch (GeneralSecurityException e) {
					log.error(msgError + "Falha na segurança do envio do e-mail");
					return MessageHelper.createExceptionStatus(msgError + "Falha na segurança do envio do e-mail", e);
				} finally {
					// monitor.done runs on every exit from the try, including the early return for
					// mismatched clients.
					monitor.done();
				}

				return Status.OK_STATUS;
			}

		};

		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {

				// Checked with equals against Status.OK_STATUS. Error and cancel results show
				// nothing from this listener.
				if(event.getResult().equals(Status.OK_STATUS)) {
					Display.getDefault().asyncExec(() -> {
						if (!notasSelecionadas.isEmpty()) {
							NotifierHelper.notifySuccess(
									"E-mail enviado com sucesso",
									"E-mail com o XML da nota foi enviado com sucesso para o endereço: " + emailDestinatario);
						}
					});
				}
			}

		});

		// A user job, so the workbench shows its progress to the user instead of running it
		// silently.
		job.setUser(true);
		job.schedule();
	}



	/**
	 * The format question comes first. Result 1000 takes the A4 path, 1001 the receipt path, and
	 * 1002 or 0 returns before anything is generated. Every copy is previewed, never printed
	 * automatically. Two copies are made unless unicaVia is set.
	 */
	public void visualizarDanfeNfc(NotaFiscalConsumidor nota, boolean unicaVia){

		int ret = MessageHelper.openQuestionCustom(
				"Escolha o formato que deseja visualizar a DANFE NFC-e?",
				"Folha A4",
				ResourceManager.getPluginImage("relatorio/report16.png"),
				"Cupom",
				ResourceManager.getPluginImage("impressora/impressora16.png"),
				"Cancelar",
				null);

		try {

			if(unicaVia){

				NotaFiscalConsumidorDanfeCommand command = new NotaFiscalConsumidorDanfeCommand(nota,"Via Consumidor");
				command.setImprimirAutomaticamente(false);

				if(ret == 1000){
					command.setImprimirA4(true);
					command.setImpressora(TipoImpressoraEnum.IMPRESSAO_A4);
				}

				if(ret == 1001){
					command.setImprimirA4(false);
					// In single-copy receipt mode, the current print parameter is used, and an A4
					// setting is swapped for IMPRESSAO_80MM. Example: with the parameter set to A4
					// and "Cupom" chosen, the receipt goes to 80 mm.
					command.setImpressora( ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraNFCe() == TipoImpressoraEnum.IMPRESSAO_A4 ? TipoImpressoraEnum.IMPRESSAO_80MM : ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraNFCe() );
				}

				if(ret == 1002 || ret == 0){
					return;
				}

				command.setVisualizar(true);
				command.execute(null);

			}else{

				// Index 0 builds the consumer copy and index 1 the establishment copy.
				for(int i = 0 ; i < 2; i++){

					NotaFiscalConsumidorDanfeCommand command = new NotaFiscalConsumidorDanfeCommand(nota,i == 1 ? "Via Estabelecimento" : "Via Consumidor");
					command.setImprimirAutomaticamente(false);


					if(ret == 1000){
						command.setImprimirA4(true);
						command.setImpressora(TipoImpressoraEnum.IMPRESSAO_A4);
					}

					if(ret == 1001){
						command.setImprimirA4(false);
						// The two-copy receipt path uses tipoImpressora from the constructor
						// rather than reading the parameter again.
						command.setImpressora(tipoImpressora);
					}

					if(ret == 1002 || ret == 0){
						return;
					}

					command.setVisualizar(true);
					command.execute(null);

				}

			}


		} catch (ExecutionException e) {
			log.error(e);
			MessageHelper.createExceptionStatus("Erro ao gerar relatório.", e);
		}

	}

	/**
	 * Imprime o DANFE NFC
	 * @param nota
	 */
	public void imprimirDANFENFC(NotaFiscalConsumidor nota, boolean unicaVia) {
		try {
			if (!unicaVia) {
				for (int i = 0; i <= 1; i++) {
					NotaFiscalConsumidorDanfeCommand command = new NotaFiscalConsumidorDanfeCommand(
							nota, (i == 1) ? "Via Estabelecimento"
									: "Via Consumidor");
					command.setImprimirAutomaticamente(true);
					command.setImprimirA4(TipoImpressoraEnum.isFolhaA4(tipoImpressora));
					command.setImpressora(tipoImpressora);
					command.setVisualizar(false);
					command.execute(null);
				}
			} else {
				NotaFiscalConsumidorDanfeCommand command = new NotaFiscalConsumidorDanfeCommand(
						nota, "Via Consumidor");
				command.setImprimirAutomaticamente(true);
				command.setImprimirA4(TipoImpressoraEnum.isFolhaA4(tipoImpressora));
				command.setImpressora(tipoImpressora);
				command.setVisualizar(false);
				command.execute(null);
			}
		} catch (final ExecutionException e) {
			MessageHelper.createExceptionStatus("Erro ao gerar relatório.", e);
			log.error(e);
		}
	}

	/**
	 * Gera o DANFE NFC
	 * @param nota
	 */
	public void gerarDANFENFC(NotaFiscalConsumidor nota, boolean unicaVia) {
		gerarDANFENFC(nota, unicaVia, true);
	}

	/**
	 * The company's automatic-print setting decides both flags: when it is on, the DANFE is
	 * printed and not previewed; when it is off, it is previewed. With relatorioComJob false,
	 * gerarRelatorioSemJob is called instead of execute.
	 */
	public void gerarDANFENFC(NotaFiscalConsumidor nota, boolean unicaVia, boolean relatorioComJob) {
		try {
			if (!unicaVia) {
				for (int i = 0; i <= 1; i++) {
					NotaFiscalConsumidorDanfeCommand command = new NotaFiscalConsumidorDanfeCommand(
							nota, (i == 1) ? "Via Estabelecimento"
									: "Via Consumidor");
					command.setImprimirAutomaticamente(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
							.isImprimirAutomaticamenteNFCe());
					command.setImprimirA4(TipoImpressoraEnum.isFolhaA4(tipoImpressora));
					command.setVisualizar(!ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
							.isImprimirAutomaticamenteNFCe());
					if (relatorioComJob) {
						command.execute(null);
					} else {
						command.gerarRelatorioSemJob();
					}
				}
			} else {
				NotaFiscalConsumidorDanfeCommand command = new NotaFiscalConsumidorDanfeCommand(
						nota, "Via Consumidor");
				command.setImprimirAutomaticamente(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
						.isImprimirAutomaticamenteNFCe());
				command.setImprimirA4(TipoImpressoraEnum.isFolhaA4(tipoImpressora));
				command.setImpressora(tipoImpressora);
				command.setVisualizar(!ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
						.isImprimirAutomaticamenteNFCe());
				if (relatorioComJob) {
					command.execute(null);
				} else {
					command.gerarRelatorioSemJob();
				}
			}
		} catch (final ExecutionException e) {
			log.error(e);
		}
	}

	/**
	 * Gera o backup do DANFE NFC
	 * @param nota
	 */
	public void gerarDanfeBackup(NotaFiscalConsumidor nota,
			final String diretorio) {
		NotaFiscalConsumidorDanfeCommand command = new NotaFiscalConsumidorDanfeCommand(
				nota, "Via Consumidor");
		command.setImprimirAutomaticamente(false);
		command.setImprimirA4(true); // O backup é exportado em PDF com o layout A4.
		command.setVisualizar(false);
		try {
			command.execute(null);
		} catch (final ExecutionException e) {
			log.error(e);
		}

		JasperReportsGenerator.exportarRelatorioParaPdf(command.getJasperPrint(), diretorio);
	}

	/**
	 * Returns at once when the note has no origins. Only the first origin is tested for a pedido,
	 * and that case passes the whole list to PedidoViewModel. Every origin with an ordem de
	 * serviço is reopened on its own. If the first origin came from a sales aid, the note's origin
	 * list is emptied and the note is saved.
	 */
	public void verificarOrigemNota(NotaFiscalConsumidor notaFiscalConsumidor) {
		if (notaFiscalConsumidor.getOrigemVenda() == null || notaFiscalConsumidor.getOrigemVenda().isEmpty()) {
			return;
		} else {
			List<VendasOrigem> origens = notaFiscalConsumidor.getOrigemVenda();

			if (origens.get(0).getPedido() != null) {
				log.info("Reabrindo o pedido de originou a nota fiscal");
				PedidoViewModel viewModel = new PedidoViewModel();
				viewModel.cancelarFaturaItem(origens, notaFiscalConsumidor);
			}

			for (VendasOrigem vendaOrigem : origens) {
				if (vendaOrigem.getOrdemServico() != null) {
					log.info("Reabrindo a ordem de serviço de originou a nota fiscal");
					OrdemServicoViewModel viewModel = new OrdemServicoViewModel();
					viewModel.cancelarFaturaItem(vendaOrigem, notaFiscalConsumidor);
				}
			}
			
			if(origens.get(0).getAuxiliarVenda() != null) {
				log.info("Removendo origem da nota fiscal.");
				notaFiscalConsumidor.setOrigemVenda(new ArrayList<VendasOrigem>());
				saveOrUpdate(notaFiscalConsumidor);
			}
		}
	}

	/**
	 * Notes with a blank return code are skipped without a message. Each exported file is named
	 * after the access key, with "-can.xml" for cancelled notes and "-nfce.xml" otherwise.
	 * Example: a cancelled note with key K becomes <dir>/Canceladas/K-can.xml. Any exception stops
	 * the export and shows an error; files already written stay on disk.
	 */
	public void exportarXmlParaDiretorio(List<NotaFiscalConsumidor> notasFiscais) {
		DirectoryDialog dlg = new DirectoryDialog(ShellHelper.getActiveShell());
		dlg.setMessage("Selecione um diretório.");
		String caminho = dlg.open();
		if (StringUtils.isBlank(caminho)) {
			return;
		}
		Integer cont = 0;
		String pasta, xml = null;
		try {
			for (NotaFiscalConsumidor nota : notasFiscais) {
				// Reset for each note so that a previous note's XML is never written under this
				// note's name.
				xml = null;
				if (StringUtils.isNotBlank(nota.getCodigoRetorno())) {
					if (StringUtils.isNotBlank(nota.getConteudoXml())) {
						if (CodigoRetornoHelper.isAutorizado(nota.getCodigoRetorno())) {
							pasta = "Autorizadas";
							xml = nota.getXmlProcNFe();
						} else if (CodigoRetornoHelper.isCancelado(nota.getCodigoRetorno())) {
							pasta = "Canceladas";
							xml = nota.getXmlProcCancNFe();
						} else if (CodigoRetornoHelper.isInutilizado(nota.getCodigoRetorno())) {
							pasta = "Inutilizadas";
						} else if (CodigoRetornoHelper.isDuplicidade(nota.getCodigoRetorno())) {
							pasta = "Duplicidade";
						} else {
							pasta = "Outros";
						}
						// Voided, duplicate and other codes leave xml null above, so the stored
						// raw XML is what gets written.
						if (xml == null) {
							xml = nota.getConteudoXml();
						}
						File file = new File(caminho + File.separator + pasta);
						if (!file.exists()) {
							// A failed mkdirs is only logged, and the write below is still
							// attempted.
							if (!file.mkdirs()) {
								log.error("Não foi possível criar o diretório " + file);
							}
						}
						String pathname = file.getPath() + File.separator + nota.getNumeroChaveAcesso();
						if (CodigoRetornoHelper.isCancelado(nota.getCodigoRetorno())) {
							pathname += "-can.xml";
						} else {
							pathname += "-nfce.xml";
						}
						file = new File(pathname);
						FileHelper.writeInFile(file, xml);
						cont++;
					} else {
						// Só regera o XML quando a resposta da pergunta for YES_ID; caso contrário encerra a exportação
						if (MessageHelper.openQuestionWarnYesNo("Arquivo XML inexistente na base de dados!\n" +
								"O sistema poderá recriar o XML a partir dos dados da nota, porém, pode haver\n" +
								"divergência na assinatura e/ou ausência da tag <protNFe>\n\n" +
								"Deseja gerar o XML a partir dos dados da nota?") != IDialogConstants.YES_ID) {
							// Any answer other than YES_ID ends the whole export. Files already written
							// stay on disk and no count message is shown.
							return;
						}
						// Notes without stored XML are rebuilt through getXmlProcNFe. That call
						// throws when the company has no certificate or tax regime, which lands in
						// the outer catch and stops the export. Cancelled notes use
						// getRetornoCancNfe instead.
						if (CodigoRetornoHelper.isAutorizado(nota.getCodigoRetorno())) {
							pasta = "Autorizadas (Regeradas)";
							xml = getXmlProcNFe(nota);
						} else if (CodigoRetornoHelper.isCancelado(nota.getCodigoRetorno())) {
							pasta = "Canceladas (Regeradas)";
							xml = nota.getRetornoCancNfe();
						} else if (CodigoRetornoHelper.isInutilizado(nota.getCodigoRetorno())) {
							pasta = "Inutilizadas (Regeradas)";
							xml = getXmlProcNFe(nota);
						} else if (CodigoRetornoHelper.isDuplicidade(nota.getCodigoRetorno())) {
							pasta = "Duplicidade (Regeradas)";
							xml = getXmlProcNFe(nota);
						}  else {
							pasta = "Outros (Regeradas)";
							xml = getXmlProcNFe(nota);
						}
						if (xml == null) {
							xml = nota.getConteudoXml();
						}
						File file = new File(caminho + File.separator + pasta);
						if (!file.exists()) {
							if (!file.mkdirs()) {
								log.error("Não foi possível criar o diretório " + file);
							}
						}
						String pathname = file.getPath() + File.separator + nota.getNumeroChaveAcesso();
						if (CodigoRetornoHelper.isCancelado(nota.getCodigoRetorno())) {
							pathname += "-can.xml";
						} else {
							pathname += "-nfce.xml";
						}
						file = new File(pathname);
						FileHelper.writeInFile(file, xml);
						cont++;
					}
				}
			}
			// The count includes regenerated files.
			MessageHelper.openInformation(cont + " arquivo(s) exportados com sucesso.");
		} catch (Exception ex) {
			log.error("Ocorreu um erro ao exportar arquivos XML de NFC-e", ex);
			MessageHelper.openErrorStatus("Ocorreu um erro ao exportar arquivo XML", ex.getMessage(), ExceptionHelper.getStackTrace(ex));
		}
	}

	/**
	 * Builds the NFC-e constructor from the Bootstrap factory, configures it with the note's
	 * environment and the logged company's certificate, regime, state and settings, and asks it
	 * for the XML with protocol. The certificate and regime checks run before configuration, so a
	 * missing one throws without building anything.
	 */
	public String getXmlProcNFe(NotaFiscalConsumidor nota) throws Exception {
		final ConstrutorAplicativoNFCe construtorAplicativo = Bootstrap.getEmissorDocumentosFiscaisBuilderFactoryInterface().criarConstrutorAplicativoNFCe();

		if (EmpresaHelper.getCertificadoEmpresaLogada() == null) {
			throw new CertificadoInvalidoException("Certificado não encontrado no sistema, verifique seu cadastro!");
		}

		if (EmpresaHelper.getRegimeEmpresa() == null) {
			throw new NullRegimeTributarioEmpresaException();
		}

		construtorAplicativo.setConfiguracoes(nota.getTipoAmbiente(), EmpresaHelper.getCertificadoEmpresaLogada(),
				EmpresaHelper.getRegimeEmpresa(), PreferenciaHelper.getTipoEmissaoNFCe(), VersaoHelper.getVersao(),
				EmpresaHelper.getEstadoEmpresaLogada(), EmpresaHelper.getParametrosEmpresaLogada().getNaoEnviarIpi(), null);

		return construtorAplicativo.construirAplicativo().construirtXmlComProcNFe(nota);
	}

	public void gerarCupomFiscalDaNotaFiscalConsumidor(final NotaFiscalConsumidor notaFiscal) {
		CupomFiscalViewModel cupomViewModel = new CupomFiscalViewModel();
		CupomFiscal cupomFiscal = cupomViewModel.novoCupomFromNotaConsumidor(notaFiscal);
		cupomViewModel.salvar(cupomFiscal);
		
		log.info("Cupom fiscal gerado de uma nota fiscal de consumidor com sucesso");
		MessageHelper.openInformation("Cupom fiscal gerado com sucesso!");
	}

	/**
	 * The checks run in order. Any of these returns false: a blocked system; a null note; a note
	 * already in a batch that has no return code or message yet and is not offline contingency; or
	 * an offline note while the SAT module is present. Otherwise transmission is allowed only when
	 * the code is not authorized, cancelled, voided, denied or duplicate.
	 */
	public boolean isLiberadaTransmissaoNfc(NotaFiscalConsumidor nfc) {
		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			return false;
		}
		if (nfc == null) {
			return false;
		}
		if (nfc.getLote() != null && nfc.getCodigoRetorno() == null &&
				nfc.getMensagemRetorno() == null && 
				!nfc.getTipoEmissaoNota().equals(TipoEmissaoNfceEnum.CONTINGENCIA_OFFLINE)) {
			return false;
		}
		if (nfc.isNotaOffline() && ModuloHelper.containsCupomFiscalSAT()){
			return false;
		}
		if (!CodigoRetornoHelper.isAutorizado(nfc.getCodigoRetorno()) &&
				!CodigoRetornoHelper.isCancelado(nfc.getCodigoRetorno()) &&
				!CodigoRetornoHelper.isInutilizado(nfc.getCodigoRetorno()) &&
				!CodigoRetornoHelper.isDenegado(nfc.getCodigoRetorno()) &&
				!CodigoRetornoHelper.isDuplicidade(nfc.getCodigoRetorno())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @param nfc
	 * @return true se a nota estiver autorizada
	 */
	public boolean isNfcAutorizada(NotaFiscalConsumidor nfc) {
		if (nfc == null) {
			return false;
		}
		return CodigoRetornoHelper.isAutorizado(nfc.getCodigoRetorno());
	}

	/**
	 * @param nfc
	 * @return true se a nota estiver cancelada
	 */
	public boolean isNfcCancelada(NotaFiscalConsumidor nfc) {
		if (nfc == null) {
			return false;
		}
		return CodigoRetornoHelper.isCancelado(nfc.getCodigoRetorno());
	}

	/**
	 * @param nfc
	 * @return true se a nota estiver inutilizada
	 */
	public boolean isNfcInutilizada(NotaFiscalConsumidor nfc) {
		if (nfc == null) {
			return false;
		}
		return CodigoRetornoHelper.isInutilizado(nfc.getCodigoRetorno());
	}

	public Image getImagemStatus(NotaFiscalConsumidor nfc) {
		// A null note or a blank code yields no image, and the caller then shows none.
		if (nfc != null && !StringUtils.isBlank(nfc.getCodigoRetorno())) {
			return CodigoRetornoHelper.getImagemCodigoRetorno(nfc.getCodigoRetorno());
		} else {
			return null;
		}
	}

	public String getCodigoMensagemRetorno(NotaFiscalConsumidor nfc) {
		// An empty string appears unless both code and message are present.
		if(nfc.getCodigoRetorno() == null || nfc.getMensagemRetorno() == null){
			return "";
		}
		
		return nfc.getCodigoRetorno() + " - " + nfc.getMensagemRetorno();
	}

	/**
	 * Requires a non-blank code and message, otherwise the inherited default tooltip is returned.
	 * The cancellation and voiding reasons are appended when present. Example: "X - msg. (Motivo
	 * do cancelamento: erro)".
	 */
	public String getCodigoMensagemRetornoJustificativa(NotaFiscalConsumidor nfc) {
		StringBuilder mensagem = new StringBuilder();
		if (StringUtils.isNotBlank(nfc.getCodigoRetorno()) && StringUtils.isNotBlank(nfc.getMensagemRetorno())) {
			mensagem.append(nfc.getCodigoRetorno()).append(" - ").append(nfc.getMensagemRetorno());
			if (StringUtils.isNotBlank(nfc.getMotivoCancelamento())) {
				mensagem.append(". (Motivo do cancelamento: ").append(nfc.getMotivoCancelamento()).append(")");
			}
			if (StringUtils.isNotBlank(nfc.getMotivoInutilizacao())) {
				mensagem.append(". (Motivo da inutilização: ").append(nfc.getMotivoInutilizacao()).append(")");
			}
		} else {
			return getDefaultToolTipText();
		}
		return mensagem.toString();
	}

	public String getCpfCliente(NotaFiscalConsumidor nfc){
		// A null CPF gives an empty string. Otherwise FormatterHelper formats the stored value as
		// CPF or CNPJ.
		return nfc.getCpfDestinatario() != null ? FormatterHelper.formatarCpfCnpj(nfc.getCpfDestinatario()) : "";
	}

	public String getTipoEmissao(NotaFiscalConsumidor nfc) {
		return getTipoEmissaoByCodigo(nfc.getTipoEmissao());
	}

	/**
	 * "1" maps to Normal. "9" maps to the SAT label when the SAT module is present and to the
	 * off-line label otherwise. Any other code is shown as generic contingency.
	 */
	public String getTipoEmissaoByCodigo(String codigo) {
		if (codigo.equals("1")) {
			return "Normal";
		} else if (codigo.equals("9")) {
			if(ModuloHelper.containsCupomFiscalSAT()){
				return "Contingência SAT";
			}
			return "Contingência off-line";
		} else {
			return "Contingência";
		}
	}

	public String getTipoEmissaoToolTip(NotaFiscalConsumidor nfc) {
		if (nfc.getTipoEmissao().equals("1")) {
			return "Transmissão Normal";
		} else if (nfc.getTipoEmissao().equals("9")) {
			StringBuilder descricao = new StringBuilder("Transmissão em Contingência off-line");
			// The 24-hour warning is shown only while an offline note still has no return code.
			if (nfc.getCodigoRetorno() == null) {
				descricao.append(". A nota deverá ser transmitida para SEFAZ em no máximo 24h");
			}
			return descricao.toString();
		} else {
			return "Transmissão em Contingência";
		}
	}

	public String getLote(NotaFiscalConsumidor nfc) {
		// Empty unless the note's batch exists and has a non-blank return code.
		if(nfc != null && nfc.getLote() != null && StringUtils.isNotBlank(nfc.getLote().getCodigoRetorno())){
			return nfc.getLote().getCodigoRetorno() + " - " + nfc.getLote().getMensagemRetorno();
		}
		return "";
	}

	/**
	 * Shows the note total in FormatterHelper.BRAZIL currency format. Only when the discount is
	 * above zero does it add the item total and the discount in parentheses. Example: items 100.00
	 * with discount 10.00 show the 90.00 total followed by both figures.
	 */
	public String getValorTotalToolTip(NotaFiscalConsumidor nfc) {
		StringBuilder descricaoValor = new StringBuilder(DecimalFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(nfc.getValorTotalNota()));

		if (nfc.getValorDesconto().compareTo(BigDecimal.ZERO) > 0) {
			descricaoValor.append(" (")
					.append(new StringBuilder("Total dos Itens: ").append(DecimalFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(nfc.getValorTotal())).toString())
					.append(new StringBuilder(". Total de Descontos: ").append(DecimalFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(nfc.getValorDesconto())).toString())
					.append(")");
		}
		return descricaoValor.toString();
	}


    public String getPagamentoTooltip(FormaPagamentoNFC forma) {
        // Returns null when the payment has no installments, so the caller shows no tooltip.
        // Otherwise there is one line per installment under a fixed header.
        if (forma.getParcelas() != null && !forma.getParcelas().isEmpty()) {
            StringBuilder msg = new StringBuilder("Nº Vecimento  Valor\n");
            for (ParcelaPagamentoNfc parcela : forma.getParcelas()) {
                msg.append(parcela.getTooltipText()).append("\n");
            }
            return msg.toString();
        }
        return null;
    }

    public void novaNota() {
        // The current note becomes null when the company has no preferences, because
        // novaNotaFiscalConsumidor then returns null.
        notaFiscalConsumidor = novaNotaFiscalConsumidor();
    }

    public NotaFiscalConsumidor novaNotaFiscalConsumidor() {
        Preferencia prefs = PreferenciaHelper.getPreferenciaEmpresaLogada();
        if (prefs == null) {
            NotifierHelper.notifyWarn("Atenção!", "Não encontrada as preferências da empresa");
            return null;
        }
        NotaFiscalConsumidor notaFiscalConsumidorNova = new NotaFiscalConsumidor();
        notaFiscalConsumidorNova.setCaixaAberto(CaixaHelper.getCaixaUsuarioLogado());
        notaFiscalConsumidorNova.setAmbiente(prefs.getAmbienteNfc().getCodigo());
        // A preference form of "normal" gives emission type "1", and any other value gives "9".
        notaFiscalConsumidorNova.setTipoEmissao(prefs.getFormaNfce().equals("normal") ? "1" : "9");
        notaFiscalConsumidorNova.setNatureza(prefs.getCfopPadraoNfc());
        notaFiscalConsumidorNova.setGrupo(prefs.getGrupoPadraoNfc());
        notaFiscalConsumidorNova.setDescricaoNatureza(prefs.getCfopPadraoNfc().getDescricaoShort());
        notaFiscalConsumidorNova.setSerie(prefs.getSerieNfc());
        notaFiscalConsumidorNova.setEmitente(new ClienteFornecedorService().find(EmpresaHelper.getEmpresaLogada().getCliFor().getId()));
        notaFiscalConsumidorNova.setEmpresa(EmpresaHelper.getEmpresaLogada());
        // The service fee is copied only when a fee value exists and the preference enables it for
        // NFC-e.
        if (prefs.getTaxaServicoVendas() != null && prefs.isUtilizarTaxaServicoNFCe()) {
            notaFiscalConsumidorNova.setTaxaServico(prefs.getTaxaServicoVendas());
        }
        if (UsuarioHelper.getUsuarioLogado().getFuncionario() != null) {
            notaFiscalConsumidorNova.setVendedorFuncionario(UsuarioHelper.getUsuarioLogado().getFuncionario());
        }
        return notaFiscalConsumidorNova;
    }

    public void adicionarItemNotaFiscalConsumidor(ItemNotaFiscalConsumidor item) {
        // Positions are renumbered after every addition so they stay 1-based and gapless.
        notaFiscalConsumidor.adicionarItem(item);
        arrumarPosicao();
    }

    public void atualizaTipoEmissao(String tipoEmissao) {
        notaFiscalConsumidor.setTipoEmissao(tipoEmissao);
        // The access key is rebuilt right after the type changes, from the note's current state,
        // and the note is persisted at once.
        notaFiscalConsumidor.setNumeroChaveAcesso(ConstrutorJaxbAbstract.gerarChaveDeAcesso(notaFiscalConsumidor.getChaveAcessoSemDV()));
        saveOrUpdate(notaFiscalConsumidor);
    }

    public void atualizarDataEmissao() {
        notaFiscalConsumidor.setDataEmissao(DateHelper.buscarDataHoraInternet());
    }
    
    public void buscarPreferenciasNota() {
    	
		// This runs in a background job and the call waits for it to finish, so the note's
		// number is set when this returns.
		Job jobConsultaNota = new Job("Buscando ultimo número") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Buscando ultimo número emitido...", -1);
		        Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
		        notaFiscalConsumidor.setNatureza(pref.getCfopPadraoNfc());
		        notaFiscalConsumidor.setDescricaoNatureza(pref.getCfopPadraoNfc().getDescricaoShort());
		        notaFiscalConsumidor.setSerie(pref.getSerieNfc());
		        notaFiscalConsumidor.setNumero(pref.getNumInicialNfc());
		        notaFiscalConsumidor.getNomeDestinatario();
		        // Number rule: the larger of last number plus one and the preference's initial
		        // number. Example: last 41 with initial 10 gives 42, last 5 with initial 10 gives
		        // 10, and no prior note gives 10.
		        Long ultimaNota = getUltimaNotaFiscalConsumidor(notaFiscalConsumidor.getSerie(), notaFiscalConsumidor.getAmbiente());
		        if (ultimaNota != null) {
		            Long numeroNota = ultimaNota + 1;
		            if (numeroNota > pref.getNumInicialNfc()) {
		                notaFiscalConsumidor.setNumero(numeroNota);    
		            } else {
		                notaFiscalConsumidor.setNumero(pref.getNumInicialNfc());    
		            }
		        } else {
		            notaFiscalConsumidor.setNumero(pref.getNumInicialNfc());
		        }
				return Status.OK_STATUS;
			}		
		};
		jobConsultaNota.setUser(false);
		jobConsultaNota.schedule();
		try {
			// If the wait is interrupted, the interrupt flag is restored and the method returns,
			// possibly before the job has set the number.
			jobConsultaNota.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
    }

    public ItemNotaFiscalConsumidor adicionarItemNota(Produto p, BigDecimal qtde, BigDecimal desconto,
    												  BigDecimal valorUnit, Produto kitProduto) throws Exception, NullParametroNcmException {
        // Convenience form with zero interest, zero service fee and no add-on prompt.
        return adicionarItemNota(p, qtde, desconto, BigDecimal.ZERO, BigDecimal.ZERO, valorUnit, kitProduto, false);
    }

    /**
     * Fills the item, optionally asks for add-ons, then applies taxes in this order: rules from
     * the product, the note date and its nature; an outgoing CFOP; CSTs and rates; CEST; IBPT
     * estimate; tax values; tax benefit. Only then is the item appended and positions renumbered.
     * It returns null, leaving the item out, when add-ons are mandatory and none were chosen. Any
     * exception also leaves it out.
     */
    public ItemNotaFiscalConsumidor adicionarItemNota(Produto p, BigDecimal qtde, BigDecimal desconto, BigDecimal juros,
    												  BigDecimal taxaServico, BigDecimal valorUnit, Produto kitProduto,
                                                      boolean solicitarAdicionais) throws Exception, NullParametroNcmException {
        ItemNotaFiscalConsumidor itemNotaFiscal = new ItemNotaFiscalConsumidor();
        itemNotaFiscal = createOrUpdateItemNotaConsumidor(itemNotaFiscal, p, qtde, desconto, juros, taxaServico, valorUnit, kitProduto);
        // Prompts only when the caller asks for it and the preferences do not hide add-ons.
        if (solicitarAdicionais && !PreferenciaHelper.getPreferenciaEmpresaLogada().isNaoExibirAdicionaisProduto()) {
            buscarInserirAdicionaisAoProduto(itemNotaFiscal, false, false);
            if (itemNotaFiscal.getProduto().isObrigatorioInformarAdicional() && itemNotaFiscal.getAdicionais().isEmpty()) {
                return null;
            }
        }

        AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVendaConsumidorFinal(
                itemNotaFiscal.getProduto(), itemNotaFiscal.getNotaFiscalConsumidor().getDataEmissao(),
                itemNotaFiscal.getNotaFiscalConsumidor().getNatureza());
        validarCfopSaida(trib, itemNotaFiscal);
        ImpostoHelper.setCstsAliquotasProduto(trib, itemNotaFiscal);
        verificarCestObrigatorio(itemNotaFiscal);
        itemNotaFiscal.setValorTotalTributacao(ImpostoHelper.calcularValorAproximadoImpostosIbpt(itemNotaFiscal));
        ImpostoHelper.calcularImpostoNota(itemNotaFiscal, null);
        setBeneficioFiscalSeAplicavel(itemNotaFiscal);

        // Appended straight to the list, not through adicionarItem, and then renumbered.
        notaFiscalConsumidor.getItensNotaFiscalConsumidor().add(itemNotaFiscal);
        arrumarPosicao();

        return itemNotaFiscal;
    }

    private void validarCfopSaida(AbstractTributacaoVenda trib, ItemNotaFiscalConsumidor itemNotaFiscal) throws ValidationException, NullTributacaoException {
        // A null CFOP passes. A CFOP whose type is not "S" rejects the item before it is added.
        if (trib.getCfop() != null && !"S".equals(trib.getCfop().getTipoCfop().getEntradaSaida())) {
            throw new ValidationException("O CFOP do produto " + itemNotaFiscal.getDescricaoProduto() + " não é de saída", null);
        }
    }

    private void verificarCestObrigatorio(ItemNotaFiscalConsumidor itemNotaFiscal) throws Exception {
        // The CEST rule applies only when isLiberadoNotaTecnica allows it for the note. A missing
        // CEST beeps and throws a plain Exception.
        if (!NotaFiscalConsumidorService.isLiberadoNotaTecnica(itemNotaFiscal.getNotaFiscalConsumidor())) {
            return;
        }
        if (isCstRequerCest(itemNotaFiscal) && isCestInvalido(itemNotaFiscal)) {
            log.warn("Produto não possui CEST. Verifique o cadastro do produto!");
            ProdutoHelper.beepMensagem();
            throw new Exception("Produto não possui CEST. Verifique o cadastro do produto!");
        }
    }

    private boolean isCstRequerCest(ItemNotaFiscalConsumidor itemNotaFiscal) {
        String cstIcmsCodigo = itemNotaFiscal.getCstIcms().getCodigo();
        // Returns true for CST 10, 30, 60, 70, 201, 202, 203 and 500. CST 90 or 900 returns true
        // only with ICMS ST above zero. Example: "90" with ST 0.00 is false, "90" with ST 5.00 is
        // true.
        if (!Arrays.asList(new String[]{"10", "30", "60", "70", "201", "202", "203", "500"}).contains(cstIcmsCodigo) &&
                (!Arrays.asList(new String[]{"90", "900"}).contains(cstIcmsCodigo) ||
                itemNotaFiscal.getValorIcmsST().compareTo(BigDecimal.ZERO) <= 0)) {
            return false;
        }
        return true;
    }

    private boolean isCestInvalido(ItemNotaFiscalConsumidor itemNotaFiscal) {
        String cest = itemNotaFiscal.getProduto().getCest();
        // Only null or an empty string count as missing; whitespace counts as present.
        if (cest != null && !cest.isEmpty()) {
            return false;
        }
        return true;
    }

    private void setBeneficioFiscalSeAplicavel(ItemNotaFiscalConsumidor itemNotaFiscal) {
        // Companies under Simples Nacional keep whatever benefit code the item already has.
        if (EmpresaHelper.isEmpresaSimplesNacional()) {
            return;
        }
        String codigoBeneficioFiscal = itemNotaFiscal.getProduto().getCodigoBeneficioFiscal();
        boolean permitido = new ParametroBeneficioFiscalService().isPermitidoBeneficioForCstIcms(codigoBeneficioFiscal,
                itemNotaFiscal.getCstIcms());
        // The product's benefit code is kept only if the service allows it for the item's CST;
        // otherwise it is cleared.
        itemNotaFiscal.setCodigoBeneficioFiscal(permitido ? codigoBeneficioFiscal : null);
    }

    /**
     * Used for new items and for the re-sync in recalcularValoresNota. The description is set only
     * when null, so descriptions built with add-ons or copied from a source survive recalculation.
     * The total is unit price times quantity, rounded to two places. Example: 3 × 2.50 gives 7.50.
     */
    private ItemNotaFiscalConsumidor createOrUpdateItemNotaConsumidor(ItemNotaFiscalConsumidor itemNotaFiscal, Produto p,
    																  BigDecimal qtde, BigDecimal desconto, BigDecimal juros,
                                                                      BigDecimal taxaServico, BigDecimal valorUnit, Produto kitProduto) throws Exception {
        try {
            itemNotaFiscal.setNotaFiscalConsumidor(notaFiscalConsumidor);
            itemNotaFiscal.setProduto(p);
            if (itemNotaFiscal.getDescricaoProduto() == null) {
            	// A kit gets the prefix "Kit[<code>] " in front of the product description.
            	itemNotaFiscal.setDescricaoProduto(kitProduto != null && kitProduto.isKitProduto() ? 
            			"Kit[" + kitProduto.getCodigoInterno() + "] " + p.getDescricao() :
            			p.getDescricao());
            }
            itemNotaFiscal.setInfAdicional(p.getInfAdicional());
            itemNotaFiscal.setQuantidade(qtde);
            itemNotaFiscal.setValorUnitario(valorUnit);
            itemNotaFiscal.setValorDesconto(desconto);
            // Existing items keep their term discount, and new items start at zero.
            itemNotaFiscal.setValorDescontoPrazo(itemNotaFiscal.getValorDescontoPrazo() != null ? itemNotaFiscal.getValorDescontoPrazo() : BigDecimal.ZERO);
            itemNotaFiscal.setValorJuros(juros);
            itemNotaFiscal.setValorTaxaServico(taxaServico);
            // Read again from the product on every call. Recalculation therefore resets the term
            // price to the product's valorAPrazo whenever that value exists.
            itemNotaFiscal.setValorPrazo(p.getValorAPrazo() != null ? p.getValorAPrazo() : valorUnit);
            BigDecimal valorTotal = MoneyHelper.multiplicar(itemNotaFiscal.getValorUnitario(), itemNotaFiscal.getQuantidade());
            itemNotaFiscal.setValorTotal(MoneyHelper.arredondarDuasCasas(valorTotal));
            return itemNotaFiscal;

        } catch (Exception e) {
            log.error(e.getMessage());
            throw e;
        }

    }

    /**
     * Opens the dialog only when the product has add-ons or optionals. On OK, each chosen add-on
     * is appended to the description and the list. A priced add-on raises the unit price unless
     * validaAdicionalProduto accepts it or it is marked semValor. The total is then recomputed.
     * Example: unit 20.00 with a 3.00 add-on and a semValor one becomes 23.00, and quantity 2
     * gives 46.00.
     */
    public void buscarInserirAdicionaisAoProduto(ItemNotaFiscalConsumidor itemNotaFiscal, boolean alertaAdicionalDuplicado, boolean isTabOpcional) {
        List<AdicionalProduto> adicionais = new ProdutoService().findAllAdicionaisCom(itemNotaFiscal.getProduto());
        List<AdicionalProduto> opcionais = ProdutoHelper.getOpcionaisCom(itemNotaFiscal.getProduto());
        if (!adicionais.isEmpty() || !opcionais.isEmpty()) {
            AdicionalItemContaGourmetDialog dialog = new AdicionalItemContaGourmetDialog(itemNotaFiscal.getDescricaoProduto(),
                    itemNotaFiscal.getValorUnitario(), adicionais, opcionais, itemNotaFiscal.getProduto(), isTabOpcional);
            if (dialog.open() == Window.OK) {
                List<AdicionalProduto> adicionaisSelecionados = dialog.getAdicionaisSelecionados();
                StringBuilder descricao = new StringBuilder();
                descricao.append(itemNotaFiscal.getDescricaoProduto());
                BigDecimal valorAcrescimo = BigDecimal.ZERO;
                for (AdicionalProduto adicional : adicionaisSelecionados) {
                    // Add-ons already on the item are re-added silently unless duplicate alerts
                    // are on. With alerts on, any answer other than YES_ID skips the add-on.
                    if (itemNotaFiscal.getAdicionais().contains(adicional)) {
                        if (alertaAdicionalDuplicado) {
                            if (MessageHelper.openQuestionYesNo("O adicional " + adicional.getDescricao().toUpperCase()
                                    + " já foi inserido anteriormente!\n"
                                    + "Deseja inseri-lo mesmo assim?") != IDialogConstants.YES_ID) {
                                Logger.getLogger(getClass()).warn("O adicional já existe na lista e o usuário optou pro não inseri-lo novamente!");
                                continue;
                            }
                        }
                    }
                    descricao.append(" + ");
                    descricao.append(adicional.getDescricao());
                    if (!new AdicionalProdutoViewModel().validaAdicionalProduto(adicional, itemNotaFiscal.getProduto()) &&
                            !adicional.isSemValor()) {
                        valorAcrescimo = valorAcrescimo.add(adicional.getValor());
                    } else {
                        valorAcrescimo = valorAcrescimo.add(BigDecimal.ZERO);
                    }
                    itemNotaFiscal.getAdicionais().add(adicional);
                }
                itemNotaFiscal.setValorUnitario(itemNotaFiscal.getValorUnitario().add(valorAcrescimo));
                BigDecimal valorTotal = MoneyHelper.multiplicar(itemNotaFiscal.getValorUnitario(), itemNotaFiscal.getQuantidade());
                itemNotaFiscal.setValorTotal(MoneyHelper.arredondarDuasCasas(valorTotal));
                // The length counts the base description plus every " + name". Beyond 110
                // characters, only " + ADICIONAIS" is appended to the old description.
                if (descricao.length() > 110) {
                	itemNotaFiscal.setDescricaoProduto(itemNotaFiscal.getDescricaoProduto() + " + ADICIONAIS");
                } else {
                	itemNotaFiscal.setDescricaoProduto(descricao.toString());
                }
            }
        }
    }

    /**
     * Rebuilds the description from the product's own description plus the remaining add-ons. The
     * removed add-on's price is subtracted unless it is semValor. Example: unit 23.00 minus a 3.00
     * add-on gives 20.00, and the total is recomputed. A cancelled selection changes nothing.
     */
    public void removerAdicionalItem(ItemNotaFiscalConsumidor item) {
        AdicionalProduto adicionalRemover = DialogHelper.openSelecaoAdicionalProduto(item.getAdicionais());
        if (adicionalRemover == null) {
            return;
        }
        item.getAdicionais().remove(adicionalRemover);
        StringBuilder descricao = new StringBuilder();
        descricao.append(item.getProduto().getDescricao());
        for (AdicionalProduto adicional : item.getAdicionais()) {
            descricao.append(" + ");
            descricao.append(adicional.getDescricao());
        }
        if (!adicionalRemover.isSemValor()) {
            item.setValorUnitario(item.getValorUnitario().subtract(adicionalRemover.getValor()));
        }
        BigDecimal valorTotal = MoneyHelper.multiplicar(item.getValorUnitario(), item.getQuantidade());
        item.setValorTotal(MoneyHelper.arredondarDuasCasas(valorTotal));
        item.setDescricaoProduto(descricao.toString());
    }

    public void arrumarPosicao() {
        // Positions are 1-based and follow list order.
        int i = 1;
        for (ItemNotaFiscalConsumidor itemNotaFiscal : notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
            itemNotaFiscal.setPosicaoItem(i);
            i++;
        }
    }
    /**
     * Filters apply only when every argument is given. Missing any one of them runs the unfiltered
     * query instead of a partial filter.
     */
    public List<NotaFiscalConsumidor> findNotasPorPeriodoStatus(Date dataInicial, Date dataFinal, String status) {
        if (dataInicial != null && dataFinal != null && status != null) {
            return findAllOptimized(dataInicial, dataFinal, status, null);
        } else {
            return findAllOptimized(null, null, null, null);
        }
    }

    public List<NotaFiscalConsumidor> findNotasPorPeriodo(Date dataInicial, Date dataFinal) {
        if (dataInicial != null && dataFinal != null) {
            return findAllOptimized(dataInicial, dataFinal, null, null);
        } else {
            return findAllOptimized(null, null, null, null);
        }
    }

    public List<NotaFiscalConsumidor> findNotasFiscaisProduto(Date dataInicial, Date dataFinal, Long IdProduto) {
        if (dataInicial != null && dataFinal != null && IdProduto != null) {
            return findAllOptimized(dataInicial, dataFinal, null, IdProduto);
        } else {
            return findAllOptimized(null, null, null, null);
        }
    }

	// salva ou atualiza nota fiscal consumidor
	public IStatus salvarNotaFiscal() {
		try {
			log.debug("Salvando NFC-e");

			// A missing group must be chosen in a dialog. Closing the dialog without a choice
			// cancels the save.
			if (this.notaFiscalConsumidor.getGrupo() == null) {
				SelecionaGrupoDespesaReceitaDialog dialog = new SelecionaGrupoDespesaReceitaDialog();
				dialog.open();
				if (dialog.getGrupo() == null) {
					return Status.CANCEL_STATUS;
				} else {
					this.notaFiscalConsumidor.setGrupo(dialog.getGrupo());
				}
			}

			if (notaFiscalConsumidor.getDestinatario() != null && !ClienteFornecedorHelper
					.validarCliForEmissao(notaFiscalConsumidor.getDestinatario(), "br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor")) {
				return Status.CANCEL_STATUS;
			}

			if (!validarCampos()) {
				return Status.CANCEL_STATUS;
			}

			// A boleto payment needs a destinatario valid for emission. The check runs here with
			// an empty context.
			if (FormaPagamentoViewModel.getNumeroPagamentos(FormaPagamentoEnum.BOLETO_BANCARIO,
					this.notaFiscalConsumidor.getFormasPagamentos()) > 0) {
				if (!ClienteFornecedorHelper.validarCliForEmissao(this.notaFiscalConsumidor.getDestinatario(), "")) {
					return Status.CANCEL_STATUS;
				}
			}

			// The cash session is set again from the user logged in now, since the note may have
			// been built earlier.
			this.getNotaFiscalConsumidor().setCaixaAberto(CaixaHelper.getCaixaUsuarioLogado());

			for (ItemNotaFiscalConsumidor item : this.notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
				// Term sales store the term price as the unit price before taxes are computed.
				if (this.notaFiscalConsumidor.isVendaAPrazo())
					item.setValorUnitario(item.getValorPrazo());
			}
			// Order matters: taxes before the IBPT estimate, change before numbering, and
			// numbering before the key, because the access key is built from the final number and
			// code.
			this.atualizarTributacaoNota();
			this.calcularImpostosIbpt();
			this.settarTroco();
			this.atualizaNumeracaoNota();

			this.notaFiscalConsumidor.setNumeroChaveAcesso(
					ConstrutorJaxbHelper.gerarChaveDeAcesso(this.notaFiscalConsumidor.getChaveAcessoSemDV()));

			if (this.notaFiscalConsumidor.getFormasPagamentos() != null
					&& !this.notaFiscalConsumidor.getFormasPagamentos().isEmpty()) {
				// Each payment with installments appends "<description> - N vezes" to
				// dadosAdicionais, separated from existing text by " - ".
				for (FormaPagamentoNFC forma : this.notaFiscalConsumidor.getFormasPagamentos()) {
					if (forma.getParcelas() != null && !forma.getParcelas().isEmpty()) {
						StringBuilder dadosAdicionais = new StringBuilder();
						dadosAdicionais.append(forma.getForma().getDescricaoForma() + " - " + forma.getParcelas().size()
								+ " vezes");
						if (this.notaFiscalConsumidor.getDadosAdicionais() == null)
							this.notaFiscalConsumidor.setDadosAdicionais(dadosAdicionais.toString());
						else
							this.notaFiscalConsumidor.setDadosAdicionais(this.notaFiscalConsumidor.getDadosAdicionais()
									+ " - " + dadosAdicionais.toString());
					}
				}
			}

			boolean ehCrediario = false;
			for (FormaPagamentoNFC forma : this.notaFiscalConsumidor.getFormasPagamentos()) {
				if (forma.getForma().equals(FormaPagamentoEnum.CREDIARIO)) {
					ehCrediario = true;
					break;
				}
			}
			// A password is asked only for crediário sales when the preference is on and the
			// client has an overdue account. Any answer other than OK cancels the save.
			if (ehCrediario && PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaVendaClienteCrediarioVencido()) {
				if (new ContaPagarReceberService().temContaVencida(this.notaFiscalConsumidor.getDestinatario())) {
					SolicitacaoSenhaDialog solicitacaoSenha = new SolicitacaoSenhaDialog(
							SolicitacaoSenhaDialog.TipoSolicitacao.CONTA_VENCIDA);
					if (solicitacaoSenha.open() != Window.OK) {
						return Status.CANCEL_STATUS;
					}
				}
			}
			
			arrumarPosicao();
			// The delivery fee is spread over the items, with a full recalculation, just before
			// the note is persisted.
			inserirTaxaEntregaItem();
			
			this.saveOrUpdate(this.notaFiscalConsumidor);

			log.info("A nota fiscal de consumidor foi salva com sucesso. Preparando para transmissão...");
			
			// Runs after the save, so the vale observations can refer to the saved note.
			atualizarObservacoesVale();
			
			// Reloaded from the database so the current note carries the persisted ids and values.
			NotaFiscalConsumidor notaConsumidor = this.findNotaFiscal(this.notaFiscalConsumidor.getId());
			this.setNotaFiscalConsumidor(notaConsumidor);
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (RollbackException e) {
			SQLException ex = ExceptionHelper.getNextException(e);
			log.error("Erro ao cadastrar/atualizar no banco.", (ex == null ? e : ex));
			// A rollback whose message mentions idx_consig gets a fixed text. Other rollbacks show
			// the deepest SQL error when one exists.
			if (e.getMessage().contains("idx_consig")) {
				MessageHelper.openErrorStatus("Erro ao cadastrar/atualizar Nota Fiscal no banco.", "Condicional de origem já finalizada");
			}
			else {
				MessageHelper.openErrorStatus("Erro ao cadastrar/atualizar Nota Fiscal no banco.", (ex == null ? e.getMessage() : ex.getMessage()), ExceptionHelper.getStackTrace(e));
			}
			return Status.CANCEL_STATUS;
		} catch (NoCertificateException e) {
			log.error("Não encontrado o certificado digital: " + e.getMessage());
			MessageHelper.openErrorStatus("Não encontrado o certificado digital", e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (ExpiredCertificateException e) {
			log.error("certificado digital vencido: " + e.getMessage());
			MessageHelper.openError("Certificado digital vencido.");
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error("Erro ao salvar a Nota Fiscal.", e);
			MessageHelper.openErrorStatus("Erro ao cadastrar/atualizar Nota Fiscal no banco.", e.getMessage(),
					ExceptionHelper.getStackTrace(e));
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	private void atualizarObservacoesVale() {
		for(FormaPagamentoNFC forma : this.notaFiscalConsumidor.getFormasPagamentos()) {
			if(forma.getForma().equals(FormaPagamentoEnum.VALE))
				new MovimentacaoCreditoEntradaViewModel().atualizarObservacaoVale(this.notaFiscalConsumidor, forma.getVale());
		}
	}

	/**
	 * Renumbers only when the note's log has no usuarioAlteracao and its ambiente, serie and
	 * number are already taken. It uses the same max(last+1, initial) rule as
	 * buscarPreferenciasNota, but with the constructor-time preferences. A new code is drawn in
	 * every case.
	 */
	private void atualizaNumeracaoNota() {
		if(this.notaFiscalConsumidor.getLog().getUsuarioAlteracao() == null) {
			if(this.isExisteNota(this.notaFiscalConsumidor.getAmbiente(), this.notaFiscalConsumidor.getSerie(), this.notaFiscalConsumidor.getNumero())) {
				log.info("Mudando numeração da nota. Durante o tempo em que estava emitindo esta nota, outro usuário emitiu uma nota com o mesmo número.");
				Long ultimaNota = getUltimaNotaFiscalConsumidor(this.notaFiscalConsumidor.getSerie(), this.notaFiscalConsumidor.getAmbiente());
				if (ultimaNota != null) {
					Long numeroNota = ultimaNota + 1l;
					if (numeroNota > this.preferencia.getNumInicialNfc()) {
						this.notaFiscalConsumidor.setNumero(numeroNota);
					} else {
						this.notaFiscalConsumidor.setNumero(this.preferencia.getNumInicialNfc());
					}
				} else {
					this.notaFiscalConsumidor.setNumero(this.preferencia.getNumInicialNfc());
				}
			}
		}
		this.atualizarCodigoNotaFiscal();
	}

	public void atualizarCodigoNotaFiscal() {
		// Draws a value from 0 to 9999998 and bumps it by one when NumberHelper rejects it. It is
		// bumped once more if it equals the note number. Example: number 1234 and draw 1234 give
		// code 1235. Each check runs once.
		Integer numero = new Random().nextInt(9999999);
		if (NumberHelper.isCodigoNotaFiscalInvalido(numero)) {
			numero++;
		}
		if (this.notaFiscalConsumidor.getNumero().equals(Long.valueOf(numero))) {
			numero++;
		}
		this.notaFiscalConsumidor.setCodigo(Long.valueOf(numero));
	}
	
	private boolean validarCampos() throws ValidationException {
		// Non-accounting notes need an open cash session; CaixaHelper.abrirCaixa is given a
		// message and decides the outcome. A false result stops validation.
		if(!this.notaFiscalConsumidor.isContabil() && !CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois emitir um ponto de venda."))
			return false;
		
		if(!this.notaFiscalConsumidor.isContabil()) {
			// With the alert preference on, a missing seller must be picked from a dialog.
			// Cancelling the dialog shows a warning and stops the save.
			if(PreferenciaHelper.getPreferenciaEmpresaLogada().isAlertarVendedor()) {
				if(this.notaFiscalConsumidor.getVendedorFuncionario() == null) {
					Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
					if(funcionario == null) {
						NotifierHelper.notifyWarn("Atenção!", "Insira um vendedor!");
						return false;
					}
					this.notaFiscalConsumidor.setVendedorFuncionario(funcionario);
				}
			}
		}
		this.validar(this.notaFiscalConsumidor);

		if (this.notaFiscalConsumidor.getCpfDestinatario() != null) {
			// A blank CPF is stored as null. An invalid one returns false here without a dialog
			// from this method.
			if (StringUtils.isBlank(this.notaFiscalConsumidor.getCpfDestinatario())) {
				this.notaFiscalConsumidor.setCpfDestinatario(null);
			} else if (!ValidatorHelper.isCpfCnpjValido(this.notaFiscalConsumidor.getCpfDestinatario())) {
				return false;
			}
		}
		
		BigDecimal totalPago = BigDecimal.ZERO;
		for(FormaPagamentoNFC pgto : this.notaFiscalConsumidor.getFormasPagamentos())
			totalPago = totalPago.add(pgto.getValorPago());
		// Only a shortfall fails; overpayment is allowed because it becomes change. Example: a
		// total of 50.004 rounds to 50.00, so paying 50.00 passes and paying 49.99 throws.
		if(MoneyHelper.arredondarDuasCasas(this.notaFiscalConsumidor.getValorTotalNota()).compareTo(totalPago) > 0)
			throw new ValidationException("Valor total pago é diferente do total da nota!", null);
		
		// Totals of 10000.00 and above require both a CPF and a name. Exactly 10000.00 already
		// needs them.
		if(this.notaFiscalConsumidor.getValorTotalNota().compareTo(new BigDecimal("10000.00")) >= 0) {
			if(this.notaFiscalConsumidor.getCpfDestinatario() == null || this.notaFiscalConsumidor.getNomeDestinatario() == null)
				throw new ValidationException("Para vendas superior a R$:10.000,00 deve ser informado o cliente", null);
		}
		
		if (this.notaFiscalConsumidor.getFormaPagamento().intValue() == 1 && this.valorTroco.compareTo(BigDecimal.ZERO) < 0)
			throw new ValidationException("Não é permitido da troco em venda a prazo", null);
		
		return true;
	}
	
	/**
	 * Returns OK whenever preferences exist, whatever the transmission itself reports.
	 */
	public IStatus transmitirAposSalvo() {
		Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
		if (pref == null) {
			MessageHelper.openError("Erro ao iniciar a transmissão da Nota Fiscal de Consumidor", "Não existem preferências cadastradas para essa Empresa.");
			return Status.CANCEL_STATUS;
		}
		
		this.transmitirNotaFiscalConsumidor();		
		
        return Status.OK_STATUS;
	}
	
	public IStatus transmitirNotaFiscalConsumidor() {
		return this.transmitirNotaFiscalConsumidor(false);
	}
	
	public IStatus transmitirNotaFiscalConsumidor(boolean gerarMovimentacao) {
		// FormaTransmissaoHelper chooses the mode. Normal sets type "1" and returns CANCEL only
		// when the user declines a retry. Otherwise the type becomes "8" with the SAT module or
		// "9" without it, and the contingency justification comes from the constructor-time
		// preferences.
		TipoEmissaoNfceEnum tipoEmissao = FormaTransmissaoHelper.verificaModoTransmissaoNfce(this.notaFiscalConsumidor);
		if (TipoEmissaoNfceEnum.NORMAL.equals(tipoEmissao)) {
			this.atualizaTipoEmissao("1");
			if (!transmitirNfce(this.notaFiscalConsumidor, gerarMovimentacao)) {
				return Status.CANCEL_STATUS;
			}
		} else {
			this.atualizaTipoEmissao(ModuloHelper.containsCupomFiscalSAT() ? "8" : "9");
			transmitirNfceEmContingencia(this.preferencia.getJustificativaContingencia(), this.notaFiscalConsumidor, gerarMovimentacao);
		}

		return Status.OK_STATUS;
	}
	
	private void atualizarTributacaoNota() throws Exception {
		for (ItemNotaFiscalConsumidor itemNotaFiscal : this.notaFiscalConsumidor.getItensNotaFiscalConsumidor())
			ImpostoHelper.calcularImpostoNota(itemNotaFiscal, null);
	}
	
	public void calcularImpostosIbpt() {
		for (ItemNotaFiscalConsumidor item : this.notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
			item.setValorTotalTributacao(ImpostoHelper.calcularValorAproximadoImpostosIbpt(item));
		}
	}
	
	private void settarTroco() {
		// Zero or positive troco means no change is owed. Example: -5.00 records change of 5.00
		// and passes it to the payment lines.
		if (this.valorTroco.compareTo(BigDecimal.ZERO) >= 0) return;
		
		this.notaFiscalConsumidor.setValorTroco(this.valorTroco.negate());
		FormaPagamentoViewModel.lancarValorTrocoNoPagamento(this.notaFiscalConsumidor, this.notaFiscalConsumidor.getValorTroco());
	}
	
	public void abrirDialogCpfNota() {
		InformarCpfPdvDialog dlg = new InformarCpfPdvDialog();
		// A cancelled dialog or a blank CPF leaves the current CPF as it is.
		if (dlg.open() == Window.OK) {
			if (dlg.getCpf() != null && !dlg.getCpf().isEmpty())
				this.notaFiscalConsumidor.setCpfDestinatario(dlg.getCpf());
		}
	}
	
	public BigDecimal getValorAuxiliarVendaAcrescimo() {
		return this.notaFiscalConsumidor.getValorTotalNota().add(this.notaFiscalConsumidor.getValorOutrasDespesas());
	}
	
	/**
	 * Stores the interest as outras despesas and converts it to a percentage of the note total.
	 * Each item gets its share of that percentage, and the last item takes whatever remains, so
	 * the parts add up exactly. Example: 10.00 interest on a 100.00 total gives 10 percent; items
	 * of 60.00 and 40.00 receive 6.00, then the remaining 4.00.
	 */
	public void lancarJuros(BigDecimal juros) {
		this.notaFiscalConsumidor.setValorOutrasDespesas(juros);
		
		int quantidadeItens = this.notaFiscalConsumidor.getItensNotaFiscalConsumidor().size();
		
		BigDecimal totalJuros = BigDecimal.ZERO;
		
		totalJuros = juros;
		juros = MoneyHelper.dividir(juros.multiply(MoneyHelper.ONE_HUNDRED), this.notaFiscalConsumidor.getValorTotalNota());  
		for (ItemNotaFiscalConsumidor item : this.notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
			BigDecimal jurosItem = BigDecimal.ZERO;
			if (quantidadeItens == 1) {
				jurosItem = totalJuros;
			} else {
				jurosItem = MoneyHelper.dividir(item.getValorTotal().multiply(juros), MoneyHelper.ONE_HUNDRED);	
			}
			
			// No item receives more than the interest still left to distribute.
			if (totalJuros.subtract(jurosItem).compareTo(BigDecimal.ZERO) >= 0) {
				item.setValorJuros(item.getValorJuros().add(jurosItem));
			} else {
				item.setValorJuros(item.getValorJuros().add(totalJuros));
			}
			
			if (totalJuros.subtract(jurosItem).compareTo(BigDecimal.ZERO) >= 0) {
				totalJuros = totalJuros.subtract(jurosItem);
			} else {
				totalJuros = BigDecimal.ZERO;
			}			
			quantidadeItens--;
		}
	}
	
	/**
	 * Crediário payments list their installments as "Nº n - date - value", joined by " | ". Boleto
	 * payments list the boletos of the note's accounts in the same form. Other payment types add
	 * nothing.
	 */
	public String getParcelasString(NotaFiscalConsumidor nota) {
		StringBuilder parcelas = new StringBuilder();	
		for (FormaPagamentoNFC forma : nota.getFormasPagamentos()) {	
			if (forma.getForma().equals(FormaPagamentoEnum.CREDIARIO)) {
				if (forma.getParcelas() != null && !forma.getParcelas().isEmpty()) {
					ParcelaPagamentoNfc ultima = forma.getParcelas().get(forma.getParcelas().size() - 1);			
					for (ParcelaPagamentoNfc parcela : forma.getParcelas()) {
						parcelas.append("Nº " + parcela.getNumeroParcela() + " - " + FormatterHelper.formatDate(parcela.getDataVencimento()) + " - "+ 
								NumberFormat.getCurrencyInstance().format(parcela.getValor()));
						// Compared with equals against the last element to decide when to add a
						// separator.
						if (!parcela.equals(ultima)) {
							parcelas.append(" | ");
						}
					}
				}
			} else if (forma.getForma().equals(FormaPagamentoEnum.BOLETO_BANCARIO)) {
				List<ContaPagarReceber> contas = new ContaPagarReceberService().getContasNotaFiscalConsumidor(nota);
				if (contas != null && !contas.isEmpty()) {
					int size = contas.size();
					int i = 1;
					for (ContaPagarReceber conta : contas) {	
						if(conta.getBoletoGerado() != null) {
							parcelas.append("Nº " + conta.getBoletoGerado().getNossoNumeroFormatado() + " - " + FormatterHelper.formatDate(conta.getBoletoGerado().getDataVencimento()) + " - "+ 
									NumberFormat.getCurrencyInstance().format(conta.getBoletoGerado().getValorBoleto()));
							// size counts every account, but i only advances for accounts with a
							// boleto. Separators therefore follow the accounts that actually have
							// boletos.
							if (size != i) {
								parcelas.append(" | ");
							}
							i++;
						}
					}
				}	
			}		
		}
		
		return parcelas.toString();
	}

    /**
     * For each item it re-syncs the fields and may take an ICMS base reduction from the product
     * parameter or the NCM rules. It then refreshes ICMS and adds the item into running totals,
     * before atualizarTotaisNota writes the rounded totals. Any item failure is logged and
     * rethrown as IllegalStateException, so none of the note's totals are written.
     */
    public void recalcularValoresNota() {

        BigDecimal valorIcms = BigDecimal.ZERO,
                valorProduto = BigDecimal.ZERO,
                valorDesconto = BigDecimal.ZERO,
                valorOutros = BigDecimal.ZERO,
                valorPis = BigDecimal.ZERO,
                valorCofins = BigDecimal.ZERO,
                baseCalculoIcms = BigDecimal.ZERO,
                valorIcmsSt = BigDecimal.ZERO,
                valorBaseCalcIcmsSt = BigDecimal.ZERO,
                valorOutrasDesp = BigDecimal.ZERO,
                valorTotalTributacao = BigDecimal.ZERO;
        BigDecimal valorFrete = notaFiscalConsumidor.getValorFrete();
        BigDecimal valorSeguro = notaFiscalConsumidor.getValorSeguro();
        BigDecimal valorJuros = BigDecimal.ZERO;
        TributacaoPorNCM trib;
        ParametroProduto prod;

        for (ItemNotaFiscalConsumidor item : notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
            try {
                item = createOrUpdateItemNotaConsumidor(item, item.getProduto(), item.getQuantidade(), item.getValorDesconto(), item.getValorJuros(),
                        item.getValorTaxaServico(), item.getValorUnitario(), item.getKitProduto());

                // Reductions are read here only when the product does not use CST by NCM.
                if (!new ProdutoService().isUtilizarCstNcm(item.getProduto())) {

                    prod = ImpostoHelper.parametroProduto(item.getProduto());
                    trib = ImpostoHelper.tributacaoNcmByCFOP(item.getProduto(), PreferenciaHelper.getPreferenciaEmpresaLogada().getCfopPadraoNfc());

                    // The product parameter wins. NCM rules for the default NFC-e CFOP are
                    // consulted only when no product parameter exists. In both cases the base is
                    // unit price times quantity minus discount.
                    if (prod != null) {
                        if (prod.getReducaoBaseCalculo() != null && prod.getReducaoBaseCalculo().compareTo(BigDecimal.ZERO) != 0) {
                            item.setPercentualRedBCIcms(prod.getReducaoBaseCalculo());
                            item.setBaseCalcIcms((item.getValorUnitario().multiply(item.getQuantidade())).subtract(item.getValorDesconto()));
                        }
                    } else if (trib != null) {
                        if (trib.getReducaoBaseCalculo() != null && trib.getReducaoBaseCalculo().compareTo(BigDecimal.ZERO) != 0) {
                            item.setPercentualRedBCIcms(trib.getReducaoBaseCalculo());
                            item.setBaseCalcIcms((item.getValorUnitario().multiply(item.getQuantidade())).subtract(item.getValorDesconto()));
                        }
                    }
                }

                // With a reduction, the reduced base is added. Example: base 100.00 with a 20
                // percent reduction adds 80.00. Without one, the full base is added.
                if (item.getPercentualRedBCIcms() != null && item.getPercentualRedBCIcms().compareTo(BigDecimal.ZERO) != 0) {
                    baseCalculoIcms = baseCalculoIcms.add(
                            item.getBaseCalcIcms().subtract(
                                    (item.getBaseCalcIcms().divide(new BigDecimal(100)))
                                            .multiply(item.getPercentualRedBCIcms())));
                    item.setValorIcms(baseCalculoIcms.divide(new BigDecimal(100)).multiply(item.getAliquotaIcms()));
                } else {
                    baseCalculoIcms = baseCalculoIcms.add(item.getBaseCalcIcms());
                }

                item = atualizarItem(item);
                // The base was already added above, so only the item's ICMS is refreshed here:
                // when a reduction is set, it is overwritten with its own reduced base times the
                // rate.
                calcularBaseCalculoIcms(item, BigDecimal.ZERO);

                valorIcms = valorIcms.add(item.getValorIcms());
                // Term sales total products at term price times quantity instead of the item
                // total.
                valorProduto = calcularValorProduto(item, valorProduto);
                valorPis = valorPis.add(item.getValorPis());
                valorCofins = valorCofins.add(item.getValorCofins());
                valorIcmsSt = somarSeNaoNulo(valorIcmsSt, item.getValorIcmsST());
                valorBaseCalcIcmsSt = somarSeNaoNulo(valorBaseCalcIcmsSt, item.getValorBCST());
                valorDesconto = calcularValorDesconto(item, valorDesconto);
                valorOutrasDesp = somarSeNaoNulo(valorOutrasDesp, item.getValorOutros());
                valorTotalTributacao = somarTributacao(item, valorTotalTributacao);

                // Writes juros plus service fee into valorOutros. That is the only path by which
                // interest and fees reach the note total.
                calcularAcrescimosItem(item);
                if (item.getValorJuros() != null && item.getValorJuros().compareTo(BigDecimal.ZERO) > 0) {
                    valorJuros = valorJuros.add(item.getValorJuros());
                }
                if (item.getValorOutros() != null && item.getValorOutros().compareTo(BigDecimal.ZERO) > 0) {
                    valorOutros = valorOutros.add(item.getValorOutros());
                }

            } catch (Exception e) {
                log.error(e.getMessage());
                throw new IllegalStateException(e.getMessage(), e);
            }
        }

        // Frete and seguro are taken from the note as they are, not summed from the items.
        atualizarTotaisNota(baseCalculoIcms, valorIcms, valorProduto, valorDesconto,
                valorOutrasDesp, valorPis, valorCofins, valorIcmsSt, valorBaseCalcIcmsSt,
                valorTotalTributacao, valorFrete, valorSeguro, valorJuros);
    }

    private ItemNotaFiscalConsumidor atualizarItem(ItemNotaFiscalConsumidor item) throws Exception {
        return createOrUpdateItemNotaConsumidor(item, item.getProduto(), item.getQuantidade(),
                item.getValorDesconto(), item.getValorJuros(), item.getValorTaxaServico(),
                item.getValorUnitario(), item.getKitProduto());
    }

    /**
     * Reduced base = base − base × percent / 100, and ICMS = reduced base × rate / 100. Example:
     * base 200.00, 10 percent reduction and rate 18 give 180.00 and ICMS 32.40. The running total
     * plus the reduced base is returned.
     */
    private BigDecimal calcularBaseCalculoIcms(ItemNotaFiscalConsumidor item, BigDecimal baseCalculoIcms) {
        BigDecimal baseCalc = item.getBaseCalcIcms();
        if (item.getPercentualRedBCIcms() != null && item.getPercentualRedBCIcms().compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal reducao = baseCalc.multiply(item.getPercentualRedBCIcms()).divide(new BigDecimal(100));
            baseCalc = baseCalc.subtract(reducao);
            item.setValorIcms(baseCalc.multiply(item.getAliquotaIcms()).divide(new BigDecimal(100)));
        }
        return baseCalculoIcms.add(baseCalc);
    }

    private BigDecimal calcularValorProduto(ItemNotaFiscalConsumidor item, BigDecimal valorProduto) {
        return valorProduto.add(notaFiscalConsumidor.isVendaAPrazo()
                ? item.getValorPrazo().multiply(item.getQuantidade())
                : item.getValorTotal());
    }

    private BigDecimal somarSeNaoNulo(BigDecimal total, BigDecimal valor) {
        return valor != null ? total.add(valor) : total;
    }

    private BigDecimal calcularValorDesconto(ItemNotaFiscalConsumidor item, BigDecimal valorDesconto) {
        // The term discount counts only on term sales and only when it is positive. Otherwise the
        // normal discount counts, or nothing when it is null.
        if (notaFiscalConsumidor.isVendaAPrazo() &&
                item.getValorDescontoPrazo() != null &&
                item.getValorDescontoPrazo().compareTo(BigDecimal.ZERO) > 0) {
            return valorDesconto.add(item.getValorDescontoPrazo());
        } else if (item.getValorDesconto() != null) {
            return valorDesconto.add(item.getValorDesconto());
        }
        return valorDesconto;
    }

    private BigDecimal somarTributacao(ItemNotaFiscalConsumidor item, BigDecimal valorTotalTributacao) {
        // Only positive estimates are added, and the running sum is rounded to two places after
        // each addition.
        if (item.getValorTotalTributacao().compareTo(BigDecimal.ZERO) > 0) {
            return MoneyHelper.arredondarDuasCasas(valorTotalTributacao.add(item.getValorTotalTributacao()));
        }
        return valorTotalTributacao;
    }

    private void atualizarTotaisNota(BigDecimal baseCalculoIcms, BigDecimal valorIcms,
                                     BigDecimal valorProduto, BigDecimal valorDesconto,
                                     BigDecimal valorOutrasDesp, BigDecimal valorPis,
                                     BigDecimal valorCofins, BigDecimal valorIcmsSt,
                                     BigDecimal valorBaseCalcIcmsSt, BigDecimal valorTotalTributacao,
                                     BigDecimal valorFrete, BigDecimal valorSeguro, BigDecimal valorJuros) {

        notaFiscalConsumidor.setBaseCalculoIcms(MoneyHelper.arredondarDuasCasas(baseCalculoIcms));
        notaFiscalConsumidor.setValorIcms(MoneyHelper.arredondarDuasCasas(valorIcms));
        notaFiscalConsumidor.setValorTotal(MoneyHelper.arredondarDuasCasas(valorProduto));
        notaFiscalConsumidor.setValorDesconto(MoneyHelper.arredondarDuasCasas(valorDesconto));
        notaFiscalConsumidor.setValorOutrasDespesas(MoneyHelper.arredondarDuasCasas(valorOutrasDesp));
        notaFiscalConsumidor.setValorPis(MoneyHelper.arredondarDuasCasas(valorPis));
        notaFiscalConsumidor.setValorCofins(MoneyHelper.arredondarDuasCasas(valorCofins));
        notaFiscalConsumidor.setValorIcmsST(MoneyHelper.arredondarDuasCasas(valorIcmsSt));
        notaFiscalConsumidor.setBaseCalculoIcmsST(MoneyHelper.arredondarDuasCasas(valorBaseCalcIcmsSt));
        notaFiscalConsumidor.setValorTotalJuros(MoneyHelper.arredondarDuasCasas(valorJuros));
        notaFiscalConsumidor.setValorTotalTributacao(MoneyHelper.arredondarDuasCasas(valorTotalTributacao));

        // Computed from the unrounded sums: products − discount + frete + outras despesas + seguro
        // + ICMS ST. Example: 100 − 10 + 5 + 2 + 0 + 3 = 100.00.
        BigDecimal valorTotalNota = valorProduto.subtract(valorDesconto)
                .add(valorFrete)
                .add(valorOutrasDesp)
                .add(valorSeguro)
                .add(valorIcmsSt);
        notaFiscalConsumidor.setValorTotalNota(MoneyHelper.arredondarDuasCasas(valorTotalNota));
    }

    public BigDecimal getQuantidadeProdutoVenda(Produto produto, Produto kitProduto) {
        BigDecimal qtde = BigDecimal.ZERO;
        if (!notaFiscalConsumidor.getItensNotaFiscalConsumidor().isEmpty()) {
            for (ItemNotaFiscalConsumidor item : notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
                // Since && binds tighter than ||, an item counts whenever its product equals the
                // given one. Example: two lines of that product with quantities 2 and 3 return 5.
                if (item.getProduto().equals(produto) || (item.getKitProduto() != null && item.getKitProduto().equals(kitProduto))
                    && item.getProduto().equals(produto)) {
                    qtde = qtde.add(item.getQuantidade());
                }
            }
        } else {
            return qtde;
        }
        return qtde;
    }

    public void calcularAcrescimosItem(ItemNotaFiscalConsumidor item) {
        BigDecimal acrescimo = BigDecimal.ZERO;
        // On term sales the fee is recomputed as term price × quantity × note rate / 100;
        // otherwise the item's stored fee is used. Example: 10.00 × 2 at 10 percent gives 2.00,
        // and with juros of 1.50, valorOutros becomes 3.50.
        BigDecimal taxaServico = NumberHelper.zeroIfNull(
                (item.getNotaFiscalConsumidor().isVendaAPrazo()
                        ? (item.getValorPrazo().multiply(item.getQuantidade()))
                        .multiply(item.getNotaFiscalConsumidor().getTaxaServico()).divide(MoneyHelper.ONE_HUNDRED)
                        : item.getValorTaxaServico()));
        BigDecimal juros = NumberHelper.zeroIfNull(item.getValorJuros());
        if (juros.compareTo(BigDecimal.ZERO) > 0) {
            acrescimo = acrescimo.add(juros);
        }
        if (taxaServico.compareTo(BigDecimal.ZERO) > 0) {
            acrescimo = acrescimo.add(taxaServico);
        }
        item.setValorOutros(MoneyHelper.arredondarDuasCasas(acrescimo));
    }

    public boolean validacaoCpfCnpj() {
        // Only digits count. Eleven digits are checked as CPF, fourteen as CNPJ, and any other
        // length is rejected. Every rejection notifies the user and returns false.
        String cpfCnpjText = FormatterHelper.getNumbers(notaFiscalConsumidor.getCpfDestinatario());
        if (cpfCnpjText.length() == 11) {
            if (!CpfValidator.isCPF(cpfCnpjText)) {
                NotifierHelper.notifyErro("Ocorreu um erro", "O CPF informado é inválido");
                return false;
            }
        } else if (cpfCnpjText.length() == 14) {
            if (!new CnpjValidator().isValid(cpfCnpjText, null)) {
                NotifierHelper.notifyErro("Ocorreu um erro", "O CNPJ informado é inválido");
                return false;
            }
        } else {
            NotifierHelper.notifyErro("Ocorreu um erro", "O número informado não corresponde a um CPF/CNPJ");
            return false;
        }
        return true;
    }

    /* Regra para vinculo de destinatario NFCe */
    public void adicionarClienteNotaFiscal(ClienteFornecedor clifor) {
        notaFiscalConsumidor.setDestinatario(clifor);
        notaFiscalConsumidor.setNomeDestinatario(clifor.getNome());
        notaFiscalConsumidor.setCpfDestinatario(clifor.getCpfCnpj());

        // The note's e-mail is replaced only when it is empty or already equals the client's, so
        // an address typed by hand survives a client change.
        if (notaFiscalConsumidor.getEmailDestinatario() == null ||
                StringUtils.isEmpty(notaFiscalConsumidor.getEmailDestinatario()) ||
                StringUtils.equals(clifor.getEmail(), notaFiscalConsumidor.getEmailDestinatario())) {
            notaFiscalConsumidor.setEmailDestinatario(clifor.getEmail());
        }
    }

    public void removerClienteNotaFiscal() {
        notaFiscalConsumidor.setDestinatario(null);
        notaFiscalConsumidor.setNomeDestinatario(null);
        notaFiscalConsumidor.setCpfDestinatario(null);
        notaFiscalConsumidor.setEmailDestinatario(null);
    }

    /* End Regra para vinculo de destinatario NFCe */

    public BigDecimal getQuantidadeItens() {
        BigDecimal totalItens = BigDecimal.ZERO;
        Integer total;
        for (ItemNotaFiscalConsumidor item : notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
            // quantities that are not whole numbers count as a single item
            try {
                // A BigDecimal's toString keeps its scale: 2 prints "2" and adds 2, while 2.000
                // prints "2.000", fails to parse and adds 1.
                total = Integer.parseInt(item.getQuantidade().toString());
            } catch (Exception e) {
                total = 1;
            }
            totalItens = totalItens.add(new BigDecimal(total));
        }
        return totalItens;
    }

    public void recalcularPosicaoItens(Integer posicao) {
        for (ItemNotaFiscalConsumidor infc : notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
            // Called after removing the item at posicao. Every later item moves down one. Example:
            // removing 2 out of 1 to 4 turns 3 and 4 into 2 and 3.
            if (infc.getPosicaoItem() > posicao) {
                infc.setPosicaoItem(infc.getPosicaoItem() - 1);
            }
        }
    }

    public boolean validarItensValorAbaixoMinimo() {
        if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaValorAbaixoMinimo()) {
            String lista = "";
            // Checks every item and collects one line per item below the minimum. Each product is
            // refreshed from the persistence context after its own check. A non-empty list asks
            // for a password.
            for (ItemNotaFiscalConsumidor item : notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
                lista += listaProdutosValorAbaixo(item);
                EntityManagerHelper.refresh(item.getProduto());
            }
            if (!lista.isEmpty()) {
                SolicitacaoSenhaDetailsDialog dialog = new SolicitacaoSenhaDetailsDialog("Produtos abaixo do valor permitido", lista);
                // Any result other than OK from the password dialog blocks the sale.
                if (dialog.open() != Window.OK) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean validarItemValorAbaixoMinimo(ItemNotaFiscalConsumidor item) {
        // Same password gate as the list version, for a single item and without the refresh.
        if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaValorAbaixoMinimo()) {
            String lista = listaProdutosValorAbaixo(item);
            if (!lista.isEmpty()) {
                SolicitacaoSenhaDetailsDialog dialog = new SolicitacaoSenhaDetailsDialog("Produtos abaixo do valor permitido", lista);
                if (dialog.open() != Window.OK) {
                    return false;
                }
            }
        }
        return true;
    }

    public String listaProdutosValorAbaixo(ItemNotaFiscalConsumidor item) {
        StringBuilder sbProdutos = new StringBuilder();
        // Descriptions longer than 20 characters are cut to 17 characters plus "...". Minimum is
        // quantity × product minimum, and informed is unit × quantity − discount. Example:
        // quantity 2, minimum 5.00 and unit 4.00 show 10.00 against 8.00.
        if (!new ProdutoService().validarValorMinimo(item.getProduto(), item.getValorUnitario(), item.getValorDesconto(), item.getQuantidade())) {
            if (item.getDescricaoProduto().length() > 20) {
                sbProdutos.append(item.getDescricaoProduto().substring(0, 17))
                        .append("...");
            } else {
                sbProdutos.append(item.getDescricaoProduto());
            }
            sbProdutos.append(". Valor mínimo: ");
            sbProdutos.append(NumberFormat.getCurrencyInstance().format(item.getQuantidade().multiply(item.getProduto().getValorMinimo())));
            sbProdutos.append(" - Informado: ");
            sbProdutos.append(NumberFormat.getCurrencyInstance().format(MoneyHelper.subtrair(item.getValorUnitario().multiply(item.getQuantidade()), item.getValorDesconto())));
            sbProdutos.append("\n");
        }
        return sbProdutos.toString();
    }

    public boolean verificarFormaPagamentoCrediarioCredito() {
        for (FormaPagamentoNFC forma : notaFiscalConsumidor.getFormasPagamentos()) {
            // True as soon as any payment is crediário or customer credit.
            if (forma.getForma().equals(FormaPagamentoEnum.CREDIARIO) || forma.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
                return true;

            }
        }
        return false;
    }

    public BigDecimal getValorTroco() {
        return valorTroco;
    }

    public void setValorTroco(BigDecimal valorTroco) {
        this.valorTroco = valorTroco;
    }

    public BigDecimal calcularTotalPago() {
        BigDecimal total = BigDecimal.ZERO;
        for (FormaPagamentoNFC forma : getNotaFiscalConsumidor().getFormasPagamentos()) {
            total = total.add(forma.getValorPago());
        }
        return total;
    }

    public void atualizarValorTroco(BigDecimal totalPago) {
        // Total minus paid, rounded to two places. Example: total 47.50 with 50.00 paid gives
        // -2.50, which settarTroco later records as 2.50 change.
        setValorTroco((MoneyHelper.arredondarDuasCasas(notaFiscalConsumidor.getValorTotalNota().subtract(totalPago))));
    }

	
	
	/**
	 * Cancela o vale do cliente e o credito do cliente se houver.
	 * @param nota2
	 */
	public static void cancelarMovCreditoClienteAndVale(NotaFiscalConsumidor nota2) {
		for(FormaPagamentoNFC formaPgto: nota2.getFormasPagamentos()){
			if(formaPgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)){
				formaPgto.getMovimentacaoCreditoSaida().setStatus(StatusCreditoValeClienteEnum.CANCELADO);
				CreditoCliente creditoCliente = formaPgto.getMovimentacaoCreditoSaida().getCreditoCliente();
				creditoCliente.setValorCredito(MoneyHelper.somar(creditoCliente.getValorCredito(), formaPgto.getMovimentacaoCreditoSaida().getValor()));
				
				MovimentacaoCreditoSaidaService serviceMovCrediSaida = new MovimentacaoCreditoSaidaService();
				serviceMovCrediSaida.setMovimentacaoCreditoSaida(formaPgto.getMovimentacaoCreditoSaida());
				serviceMovCrediSaida.saveOrUpdate();
			}else if(formaPgto.getForma().equals(FormaPagamentoEnum.VALE)){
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
		if(StringUtils.isBlank(viewID))
			return;
		IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(viewID);
		if(part != null){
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
		// Returns null when no note is linked to that devolution.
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
		// The finder runs twice, and the note's toString is what appears after "NFC-e Nº ". Null
		// is returned when nothing is found.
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
		
		for(ProdutoAuxiliarVenda prod:auxiliar.getProdutos()){
			valorTaxaServico=valorTaxaServico.add(prod.getValorTaxaServico());
			// Term sales sum the term discount of each product instead of its normal discount.
			valorDesconto=valorDesconto.add(prod.getAuxiliarVenda().isVendaAPrazo()?prod.getDescontoPrazo(): prod.getValorDesconto());
		}
		if(auxiliar.getVendedor()!=null){
			super.notaFiscalConsumidor.setVendedorFuncionario(auxiliar.getVendedor());
        }
		
		for(ProdutoAuxiliarVenda item:auxiliar.getProdutos()){
			// The term price is written onto the sales-aid product itself before it becomes the
			// item's unit price.
			if(auxiliar.isVendaAPrazo())
				item.setValor(item.getValorPrazo());
			ItemNotaFiscalConsumidor itemNota=this.adicionarItemNota(item.getProduto(), item.getQuantidade(), item.getAuxiliarVenda().isVendaAPrazo()?item.getDescontoPrazo():item.getValorDesconto(), item.getJuros(), item.getValorTaxaServico(), item.getValor(), item.getKitProduto(),false);
			if(itemNota==null)
				return Status.CANCEL_STATUS;
			// The sales-aid description and benefit code overwrite the ones computed during the
			// add.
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
			
			// Customer credit is debited from the destinatario's balance right away and tied to a
			// new outgoing movement. This requires a destinatario with a credit account.
			// cancelarMovCreditoClienteAndVale reverses it.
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
			// Each origin loses its sales-aid link and points to the new note instead.
			for(VendasOrigem origem:auxiliar.getOrigemVenda()){
				origem.setAuxiliarVenda(null);
				origem.setNotaFiscalConsumidor(super.notaFiscalConsumidor);
				if(super.notaFiscalConsumidor.getOrigemVenda()==null)
					super.notaFiscalConsumidor.setOrigemVenda(new ArrayList<VendasOrigem>());
				super.notaFiscalConsumidor.getOrigemVenda().add(origem);
			}
		}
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
		// Recalculation overwrites the total, discount and outras despesas set just above. Troco,
		// the term total and the flags stay as set.
		recalcularValoresNota();
		
		// Replaces the sales aid's observations copied at the start with the company's
		// complementary text.
		super.notaFiscalConsumidor.setDadosAdicionais(PreferenciaHelper.getPreferenciaEmpresaLogada().getInfComplementarNfce());
		
		auxiliar=null;
		inserirTaxaEntregaItem();
		return salvarNotaFiscal();
		
	}

	/**
	 * Incrementa a quantidade de tentativas de transmissao da nota; sem valor registrado, parte de zero.
	 */
	public void registrarQtTentativasDeTransmissao(){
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
			formaNFC.setMovimentacaoCreditoSaida(forma.getMovimentacaoCreditoSaida());
			formaNFC.setNotaFiscalConsumidor(super.notaFiscalConsumidor);
			formaNFC.setNumeroTransacao(forma.getNumeroTransacao());
			formaNFC.setVale(forma.getVale());
			formaNFC.setValorPago(forma.getValorPago());
			formaNFC.setObservacao(forma.getObservacao());
			super.notaFiscalConsumidor.getFormasPagamentos().add(formaNFC);
		}
		// Discount and outras despesas are recomputed by the recalculation below. Frete is read by
		// it as an input, and troco is kept.
		super.notaFiscalConsumidor.setValorDesconto(nota.getValorDesconto());
		super.notaFiscalConsumidor.setValorTroco(nota.getValorTroco());
		super.notaFiscalConsumidor.setValorOutrasDespesas(nota.getValorOutrasDespesas());
		super.notaFiscalConsumidor.setValorFrete(nota.getValorFrete());
		recalcularValoresNota();
		if(salvarNotaFiscal().isOK()){
			//Vincula as auxiliares de venda da nota contabil como origens de venda da nota salva.
			if(nota.getAuxiliares()!=null && nota.getAuxiliares().isEmpty()==false){
				VendasOrigemService service = new VendasOrigemService();
				for(Object aux:nota.getAuxiliares()){
					Object[] auxiliar = (Object[])aux;
					// Each auxiliary entry is an array whose element 0 holds the sales-aid id as
					// text.
					service.insertVendasOrigemAuxiliarVendaNFCe(new Long(auxiliar[0].toString()), super.notaFiscalConsumidor.getId());
				}
			}
			super.notaFiscalConsumidor = super.findNotaFiscal(super.notaFiscalConsumidor.getId());
			return Status.OK_STATUS;
		}
		return Status.CANCEL_STATUS;
		
	}

	/**
	 * Copies the header, items and a subset of payment fields into a new accounting note of model
	 * NFCE. Installments, payment values and change are not copied, and nothing is persisted here.
	 */
	public NotaContabil converteNfcEmNotaContabil(NotaFiscalConsumidor nfc) {
		NotaContabil notaContabil = new NotaContabil();
		notaContabil.setDestinatario(nfc.getDestinatario());
		notaContabil.setNomeDestinatario(nfc.getNomeDestinatario());
		notaContabil.setCpfDestinatario(nfc.getCpfDestinatario());
		notaContabil.setDadosAdicionais(nfc.getDadosAdicionais());
		if (nfc.getVendedorFuncionario() != null) {
			notaContabil.setVendedorFuncionario(nfc
					.getVendedorFuncionario());
		}
		notaContabil.setTipoEmissao(nfc.getTipoEmissao());
		notaContabil.isConversao();
		notaContabil.setCpfDestinatario(nfc.getCpfDestinatario());
		notaContabil.setNatureza(nfc.getNatureza());
		notaContabil.setModeloEnum(ModeloNotaContabilEnum.NFCE);

		for (ItemNotaFiscalConsumidor item : nfc
				.getItensNotaFiscalConsumidor()) {
			ItemNotaContabil itemNfce = new ItemNotaContabil();
			itemNfce.setNotaContabil(notaContabil);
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
			itemNfce.setProduto(item.getProduto());
			itemNfce.setQuantidade(item.getQuantidade());
			itemNfce.setValorCofins(item.getValorCofins());
			itemNfce.setValorDesconto(item.getValorDesconto());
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
			itemNfce.setCfop(item.getCfop());
			notaContabil.adicionarItem(itemNfce);
		}

		for (FormaPagamentoNFC forma : nfc.getFormasPagamentos()) {
			FormaPagamentoNotaContabil formaNFC = new FormaPagamentoNotaContabil();
			formaNFC.setAcrescimo(forma.getAcrescimo());
			formaNFC.setBandeiraCartao(forma.getBandeiraCartao());
			formaNFC.setCnpjCredenciadora(forma.getCnpjCredenciadora());
			formaNFC.setDesconto(forma.getDesconto());
			formaNFC.setDocumentoFiscal(forma.getDocumentoFiscal());
			formaNFC.setForma(forma.getForma());
			formaNFC.setMaquinaCartao(forma.getMaquinaCartao());
			formaNFC.setMovimentacaoCreditoSaida(forma
					.getMovimentacaoCreditoSaida());

			formaNFC.setNotaContabil(notaContabil);
			formaNFC.setNumeroTransacao(forma.getNumeroTransacao());
			formaNFC.setVale(forma.getVale());
			formaNFC.setValorPago(forma.getValorPago());
			notaContabil.getFormasPagamentos().add(formaNFC);

		}

		return notaContabil;
	}
	
	/**
	 * The job runs asynchronously under the shared consultation rule, so consultations run one at
	 * a time. The map is filled from the job's completion callback. A failed consultation stores
	 * a null reply for the note.
	 */
	private void consultarStatusNota(NotaFiscalConsumidor nfce) {
		final ConsultarNfcJob job = new ConsultarNfcJob("Consultando status da NFC-e", nfce);
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Written when the child job ends. A result that is not OK stores null, which
				// atualizarStatusNotas reports as a note that could not be queried.
				mapRetornoConsultaNota.put(nfce, event.getResult().isOK() ? job.getRetorno() : null);
			}
		});
		job.setRule(ConsultarNotasSchedulingRule.getDefaultRule());
		job.schedule();
	}
	
	private BigDecimal getValorJurosItemContaGourmet(ItemContaGourmet item) {
		BigDecimal valorJurosTotal = BigDecimal.ZERO;
		for(ItemContaGourmet itemTemp : item.getContaGourmet().getProdutosBaixados()) {
			valorJurosTotal = valorJurosTotal.add(itemTemp.getJuros());
		}
		if(valorJurosTotal.compareTo(BigDecimal.ZERO) > 0) {
			if(item.getContaGourmet().getProdutosBaixados().size() == 1) {
				return valorJurosTotal;
			} else {
				BigDecimal perc = MoneyHelper.arredondarDuasCasas(item.getValorTotal().multiply(new BigDecimal(100)).divide(item.getContaGourmet().getValorTotal(), 2));
				return MoneyHelper.arredondarDuasCasas(valorJurosTotal.divide(new BigDecimal(100)).multiply(perc));
			}
		}
		return BigDecimal.ZERO;
	}
	
	/**
	 * Sums the interest of all delivery products. A single product receives the whole amount;
	 * otherwise each gets a share by its weight in the delivery total. Example: 6.00 interest, a
	 * 25.00 item and a 100.00 delivery give 25.00 percent and 1.50. The division uses BigDecimal
	 * rounding mode 2, which is CEILING.
	 */
	private BigDecimal getValorJurosItemDelivery(ItemDelivery item) {
		BigDecimal valorJurosTotal = BigDecimal.ZERO;
		for(ItemDelivery itemTemp : item.getDelivery().getProdutos()) {
			valorJurosTotal = valorJurosTotal.add(itemTemp.getJuros());
		}
		if(valorJurosTotal.compareTo(BigDecimal.ZERO) > 0) {
			if(item.getDelivery().getProdutos().size() == 1) {
				return valorJurosTotal;
			} else {
				BigDecimal perc = MoneyHelper.arredondarDuasCasas(item.getValorTotal().multiply(new BigDecimal(100)).divide(item.getDelivery().getValorTotal(), 2));
				return MoneyHelper.arredondarDuasCasas(valorJurosTotal.divide(new BigDecimal(100)).multiply(perc));
			}
		}
		return BigDecimal.ZERO;
	}
	
	/**
	 * Prices every item from the table and lets recalcularValoresNota redo the totals. Its re-sync
	 * overwrites the unrounded totals set here with rounded ones.
	 */
	public void setarTabelaPreco(TabelaPreco tabelaPreco) {
		notaFiscalConsumidor.setTabelaPreco(tabelaPreco);
		for (ItemNotaFiscalConsumidor item : notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
			item.setValorUnitario(TabelaPrecoHelper.calcularValorProduto(item.getProduto(), tabelaPreco));			
			item.setValorTotal(item.getValorUnitario().multiply(item.getQuantidade()));
		}
		recalcularValoresNota();
	}
	
	public void removerTabelaPreco() {
		notaFiscalConsumidor.setTabelaPreco(null);
		for (ItemNotaFiscalConsumidor produto : notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
			// Without a table, the product's commercial unit price rounded to two places is used
			// again.
			produto.setValorUnitario(MoneyHelper.arredondarDuasCasas(produto.getProduto().getValorUnitarioComercial()));
			produto.setValorTotal(produto.getValorUnitario().multiply(produto.getQuantidade()));
		}
		recalcularValoresNota();
	}
	
	// remove os juros da forma de pagamento, rateando-os entre os itens da nota
	public void removerJurosFormaPagamento(BigDecimal juros) {
		
		if(juros == null || juros.compareTo(BigDecimal.ZERO) == 0) {
			return;
		}

		int quantidadeItens = notaFiscalConsumidor
				.getItensNotaFiscalConsumidor().size();
		BigDecimal totalJuros = juros;
		juros = MoneyHelper.dividir(juros.multiply(MoneyHelper.ONE_HUNDRED),
				notaFiscalConsumidor.getValorTotalNota().subtract(juros));
		for (ItemNotaFiscalConsumidor item : notaFiscalConsumidor
				.getItensNotaFiscalConsumidor()) {
			BigDecimal jurosItem = BigDecimal.ZERO;
			if (quantidadeItens == 1) {
				jurosItem = totalJuros;
			} else {
				jurosItem = MoneyHelper.dividir(
						item.getValorTotal().multiply(juros),
						MoneyHelper.ONE_HUNDRED);
			}

			if (totalJuros.subtract(jurosItem).compareTo(BigDecimal.ZERO) >= 0) {
				item.setValorJuros(item.getValorJuros().subtract(jurosItem));

				// Interest never goes below zero, and a leftover of exactly 0.01 is cleared.
				if (item.getValorJuros().compareTo(BigDecimal.ZERO) < 0) {
					item.setValorJuros(BigDecimal.ZERO);
				}

				if (item.getValorJuros().compareTo(new BigDecimal("0.01")) == 0) {
					item.setValorJuros(BigDecimal.ZERO);
				}
			} else {
				item.setValorJuros(item.getValorJuros().subtract(totalJuros));
			}
			// Recalculates after every item, so later shares are based on refreshed item totals.
			recalcularValoresNota();
			try {
				calcularTotalPago();
			} catch (Exception e) {
				log.error(e.getMessage());
			}

			totalJuros = totalJuros.subtract(jurosItem);
			quantidadeItens--;
		}
	}
	
	/**
	 * Marks advance payments as prepaid and appends them to the caller's list, which changes that
	 * list. Each item is priced at its value plus acréscimo and keeps the tab's description and
	 * add-ons. Payments are converted and their change amounts summed. After recalculating and a
	 * successful save, a panel password is handled.
	 */
	public IStatus converterContaGourmetEmNFCe(ContaGourmet contaGourmet, List<FormaPagamentoContaGourmet> formasPagamento) throws Exception {
		novaNota();
		buscarPreferenciasNota();

		BigDecimal vlrTroco = null;
		
		for(FormaPagamentoContaGourmet formaAdiantamento : contaGourmet.getFormasPagamentosAdiantados()) {
			formaAdiantamento.setPagoAntecipadamente(true);
		}
		
		formasPagamento.addAll(contaGourmet.getFormasPagamentosAdiantados());
		
		notaFiscalConsumidor.setDestinatario(contaGourmet.getCliente());
		notaFiscalConsumidor.setNomeDestinatario(contaGourmet.getNome());
		notaFiscalConsumidor.setCpfDestinatario(contaGourmet.getCpf());
		notaFiscalConsumidor.setDadosAdicionais(contaGourmet.getObservacao());
		if (contaGourmet.getGarcom() != null) {
			notaFiscalConsumidor.setVendedorFuncionario(contaGourmet.getGarcom());
		}
		
		for (ItemContaGourmet item : contaGourmet.getProdutosBaixados()) {
			ItemNotaFiscalConsumidor itemNFC = adicionarItemNota(item.getProduto(), 
					item.getQuantidade(), item.getDesconto(), item.getJuros(), 
					item.getValorTaxaServico(), item.getValorItem().add(item.getAcrescimo()),
					item.getKitProduto(), false);
			
			// A null item cancels the conversion before anything is saved.
			if(itemNFC == null) {
				return Status.CANCEL_STATUS;
			}
			
			itemNFC.setDescricaoProduto(item.getDescricaoComAdicionais());
			
			for (AdicionalItemContaGourmet adicionalContaGourmet : item.getAdicionais()) {				
				itemNFC.getAdicionais().add(adicionalContaGourmet.getAdicional());				
			}
		}
		
		for (FormaPagamentoContaGourmet forma : formasPagamento) {
			FormaPagamentoNFC formaNFC = new FormaPagamentoNFC();
			formaNFC.setAcrescimo(forma.getAcrescimo());
			formaNFC.setBandeiraCartao(forma.getBandeiraCartao());
			formaNFC.setCnpjCredenciadora(forma.getCnpjCredenciadora());
			formaNFC.setDesconto(forma.getDesconto());
			formaNFC.setForma(forma.getForma());
			formaNFC.setMaquinaCartao(forma.getMaquinaCartao());
			formaNFC.setNotaFiscalConsumidor(notaFiscalConsumidor);
			formaNFC.setNumeroTransacao(forma.getNumeroTransacao());
			formaNFC.setVale(forma.getVale());
			formaNFC.setValorPago(forma.getValorPago());
			formaNFC.setValor(forma.getValor());
			formaNFC.setTroco(forma.getTroco());
			formaNFC.setAcrescimo(forma.getAcrescimo());
			formaNFC.setCheque(forma.getCheque());
			formaNFC.setClifor(forma.getClifor());
			formaNFC.setObservacao(forma.getObservacao());
			formaNFC.setMovimentacaoOutro(forma.getMovimentacaoOutro());
			formaNFC.setContaBancaria(forma.getContaBancaria());
			if(forma.getParcelas() != null && !forma.getParcelas().isEmpty()) {
				
				List<ParcelaPagamentoNfc> parcelasNFC = Lists.newArrayList();
				for(ParcelaPagamentoContaGourmet parcela : forma.getParcelas()) {					
					ParcelaPagamentoNfc parcNfc = new ParcelaPagamentoNfc();
					parcNfc.setDataVencimento(parcela.getDataVencimento());
					parcNfc.setNumeroParcela(parcela.getNumeroParcela());
					parcNfc.setValor(parcela.getValor());										
					parcelasNFC.add(parcNfc);	
				}				
				formaNFC.setParcelas(parcelasNFC);
			}
			
			if(formaNFC.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
				CreditoCliente creditoCliente = notaFiscalConsumidor.getDestinatario().getCreditoCliente();
				MovimentacaoCreditoSaida movimentacaoCredito = new MovimentacaoCreditoSaidaService().createMovimentacaoCredito(creditoCliente);
				movimentacaoCredito.setValor(forma.getValorPago());				
				movimentacaoCredito.setFormaPagamento(formaNFC);
				
				creditoCliente.setValorCredito(MoneyHelper.subtrair(creditoCliente.getValorCredito(), movimentacaoCredito.getValor()));
				formaNFC.setMovimentacaoCreditoSaida(movimentacaoCredito);
			}
			
			notaFiscalConsumidor.getFormasPagamentos().add(formaNFC);
			
			// Troco is the sum of every payment's change, and it stays null when there are no
			// payments.
			if (vlrTroco == null) {
				vlrTroco = forma.getTroco();
			} else {
				vlrTroco = vlrTroco.add(forma.getTroco());
			}
			
		}
		
		notaFiscalConsumidor.setValorTroco(vlrTroco);
		notaFiscalConsumidor.setContaGourmet(contaGourmet);
		recalcularValoresNota();			
		
		if(salvarNotaFiscal().isOK()) {
			gerarSenhaPedido(notaFiscalConsumidor, contaGourmet);
			return Status.OK_STATUS;
		}
		
		
		return Status.CANCEL_STATUS;
		
	}
	

	/**
	 * When several strings are passed, the last one wins. Nothing happens when the note's rate is
	 * null or not positive. "%" gives unit price × rate percent × quantity, for example 20.00 at
	 * 10 × 3 = 6.00. "R$" splits the rate as a money amount over the item count at this 1-based
	 * index. Any other value leaves the item unchanged.
	 */
	public void inserirTaxaServicoItem(ItemNotaFiscalConsumidor item, int indiceAtual, String... taxaServicoSelecionado) {	
		String selecionado = "";
		for (String taxaSelecionado : taxaServicoSelecionado) {
			selecionado = taxaSelecionado;
		}
		
		if (notaFiscalConsumidor.getTaxaServico() == null || notaFiscalConsumidor.getTaxaServico().compareTo(BigDecimal.ZERO) <= 0) {
			return;
		}
		
		if (selecionado.equals("%")) {
			BigDecimal valorTaxa = MoneyHelper.calcularValorPercentual(item.getValorUnitario(),
																		notaFiscalConsumidor.getTaxaServico());
			BigDecimal valorTaxaPrazo = MoneyHelper.calcularValorPercentual(item.getValorPrazo(),
																		notaFiscalConsumidor.getTaxaServico());
			
			item.setValorTaxaServico(item.getQuantidade().multiply(valorTaxa));
			item.setValorTaxaServicoPrazo(valorTaxaPrazo);
		} else if (selecionado.equals("R$")) {
			int quantidade = notaFiscalConsumidor.getItensNotaFiscalConsumidor().size();
						
			BigDecimal valorTaxa = MoneyHelper.ratearValorEntreProdutos(notaFiscalConsumidor.getTaxaServico(), 
					quantidade, indiceAtual);
			item.setValorTaxaServico(valorTaxa);
			item.setValorTaxaServicoPrazo(valorTaxa);
		}
				
	}

	public void inserirTaxaEntregaItem() {
		
		// With no items there is nothing to spread over, and no recalculation runs.
		if (notaFiscalConsumidor.getItensNotaFiscalConsumidor().isEmpty()) {
			return;
		}
		
		BigDecimal valorTotal = null;
		
		valorTotal = notaFiscalConsumidor.getValorFrete();
		
		// CalculationHelper splits the note's frete across the items and writes each share through
		// the setter.
		CalculationHelper.distribuirValor(valorTotal, 
				notaFiscalConsumidor.getItensNotaFiscalConsumidor(),
				new CalculationHelper.ValueSetter<ItemNotaFiscalConsumidor>() {

					@Override
					public void setValue(ItemNotaFiscalConsumidor objeto, BigDecimal valor) {
						objeto.setValorFrete(valor);
					}
				});
		
		recalcularValoresNota();

	}

	public void removerTaxaServicoItens() {
		for (ItemNotaFiscalConsumidor item : notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
			// Fees are cleared before recalculating, so atualizarTaxaServicoItens starts from
			// zero.
			if (item.getValorTaxaServico().compareTo(BigDecimal.ZERO) > 0) {
				item.setValorTaxaServico(BigDecimal.ZERO);
			}
		}
		recalcularValoresNota();
	}

	public void atualizarTaxaServicoItens(String... taxaServicoselecionado) {
		removerTaxaServicoItens();
		int indiceAtual = 0;

		for (ItemNotaFiscalConsumidor item : notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
			// Incremented before the call, so indices start at 1, as ratearValorEntreProdutos
			// receives them.
			indiceAtual++;
			inserirTaxaServicoItem(item, indiceAtual, taxaServicoselecionado);
		}
		recalcularValoresNota();
	}

	public IStatus converterDeliveryEmNFCe(Delivery delivery) throws Exception {
		novaNota();
		buscarPreferenciasNota();

		// A null CPF is replaced on the delivery itself by the placeholder that the next check
		// excludes. The client and CPF are copied only when the CPF differs from it and is a valid
		// CPF or CNPJ.
		if (delivery.getCpfCliente() == null) {
			delivery.setCpfCliente("00000000000");
		}

		if (!delivery.getCpfCliente().equals("00000000000") && (CpfValidator.isCPF(delivery.getCpfCliente())
				|| new CnpjValidator().isValid(delivery.getCpfCliente(), null))) {
			notaFiscalConsumidor.setDestinatario(delivery.getCliente());
			notaFiscalConsumidor.setCpfDestinatario(delivery.getCpfCliente());
		}

		notaFiscalConsumidor.setNomeDestinatario(delivery.getNomeCliente());

		for (FormaPagamentoDelivery formaDelivery : delivery.getFormasPagamento()) {
			// Customer credit needs a destinatario. Without one, the conversion stops before any
			// item is added.
			if (notaFiscalConsumidor.getDestinatario() == null && FormaPagamentoEnum.CREDITOCLIENTE.equals(formaDelivery.getForma())) {
				NotifierHelper.notifyWarn("Atenção!", "Para pagamento com crédito do cliente, informe um CPF/CNPJ válido do cliente.");
				return Status.CANCEL_STATUS;
			}
		}

		for (ItemDelivery item : delivery.getProdutos()) {
			// Interest comes from the delivery share and the service fee starts at zero. The fee
			// is then set directly, from the term or cash value depending on the sale type.
			ItemNotaFiscalConsumidor itemNFC = adicionarItemNota(item.getProduto(), item.getQuantidade(),
					item.getDesconto(), getValorJurosItemDelivery(item), BigDecimal.ZERO,
					item.getValorItem().add(item.getAcrescimo()), item.getKitProduto(), false);
			if (itemNFC == null) {
				return Status.CANCEL_STATUS;
			}
			itemNFC.setValorFrete(item.getValorTaxa());
			if (item.getValorDescontoPrazo() != null) {
				itemNFC.setValorDescontoPrazo(item.getValorDescontoPrazo());
			}
			if (delivery.isVendaAPrazo()) {
				itemNFC.setValorTaxaServico(item.getValorTaxaServicoPrazo());
			} else {
				itemNFC.setValorTaxaServico(item.getValorTaxaServico());
			}

			itemNFC.setDescricaoProduto(item.getDescricaoComAdicionais());

			for (AdicionalItemDelivery adicionalDelivery : item.getAdicionais()) {
				itemNFC.getAdicionais().add(adicionalDelivery.getAdicional());
			}
		}

		notaFiscalConsumidor.setValorFrete(delivery.getTaxaEntrega());
		notaFiscalConsumidor.setTaxaServico(delivery.getTaxaServico());

		notaFiscalConsumidor.setValorTroco(convertFormasPagamentoDeliveryEmFormaPagamentoNFCe(delivery.getFormasPagamento()));

		notaFiscalConsumidor.setDelivery(delivery);
		notaFiscalConsumidor.setFuncionario(delivery.getVendedor());
		notaFiscalConsumidor.setVendaAPrazo(delivery.isVendaAPrazo());
		// Set before recalculation, which then writes its own total over this value.
		notaFiscalConsumidor.setValorTotalNota(
				delivery.isVendaAPrazo() ? delivery.getValorTotalPrazo() : delivery.getValorTotalAVista());

		recalcularValoresNota();
		delivery = null;
		return salvarNotaFiscal();
	}

	/**
	 * Replaces the note's payment list with converted delivery payments and returns the summed
	 * change. It returns null when the list is empty.
	 */
	public BigDecimal convertFormasPagamentoDeliveryEmFormaPagamentoNFCe(List<FormaPagamentoDelivery> formas) {
		BigDecimal vlrTroco = null;
		notaFiscalConsumidor.setFormasPagamentos(new ArrayList<>());
		for (FormaPagamentoDelivery forma : formas) {
			FormaPagamentoNFC formaNFC = new FormaPagamentoNFC();

			formaNFC.setAcrescimo(forma.getAcrescimo());
			formaNFC.setBandeiraCartao(forma.getBandeiraCartao());
			formaNFC.setCnpjCredenciadora(forma.getCnpjCredenciadora());
			formaNFC.setDesconto(forma.getDesconto());
			formaNFC.setForma(forma.getForma());
			formaNFC.setMaquinaCartao(forma.getMaquinaCartao());
			formaNFC.setNotaFiscalConsumidor(notaFiscalConsumidor);
			formaNFC.setNumeroTransacao(forma.getNumeroTransacao());
			formaNFC.setVale(forma.getVale());
			formaNFC.setValorPago(forma.getValorPago());
			formaNFC.setValor(forma.getValor());
			formaNFC.setTroco(forma.getTroco());
			formaNFC.setAcrescimo(forma.getAcrescimo());
			formaNFC.setObservacao(forma.getObservacao());
			formaNFC.setCheque(forma.getCheque());
			formaNFC.setClifor(forma.getClifor());
			formaNFC.setMovimentacaoOutro(forma.getMovimentacaoOutro());
			if (forma.getParcelas() != null && !forma.getParcelas().isEmpty()) {
				List<ParcelaPagamentoNfc> parcelasNFC = Lists.newArrayList();
				for (ParcelaPagamentoDelivery parcela : forma.getParcelas()) {
					ParcelaPagamentoNfc parcNfc = new ParcelaPagamentoNfc();
					parcNfc.setDataVencimento(parcela.getDataVencimento());
					parcNfc.setNumeroParcela(parcela.getNumeroParcela());
					parcNfc.setValor(parcela.getValor());
					parcelasNFC.add(parcNfc);
				}
				formaNFC.setParcelas(parcelasNFC);
			}

			// For customer-credit payments the amount paid is debited from the destinatario's
			// credit balance at once and tied to an outgoing credit movement. converterDeliveryEmNFCe
			// refuses a credit payment when no destinatario was set.
			if (formaNFC.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
				CreditoCliente creditoCliente = notaFiscalConsumidor.getDestinatario().getCreditoCliente();
				MovimentacaoCreditoSaida movimentacaoCredito = new MovimentacaoCreditoSaidaService()
						.createMovimentacaoCredito(creditoCliente);
				movimentacaoCredito.setValor(forma.getValorPago());
				movimentacaoCredito.setFormaPagamento(formaNFC);
				creditoCliente.setValorCredito(
						MoneyHelper.subtrair(creditoCliente.getValorCredito(), movimentacaoCredito.getValor()));
				formaNFC.setMovimentacaoCreditoSaida(movimentacaoCredito);
			}
			
			// The bank account is carried over only for PIX payments.
			if (formaNFC.getForma().equals(FormaPagamentoEnum.PIX)) {
				formaNFC.setContaBancaria(forma.getContaBancaria());
			}

			notaFiscalConsumidor.getFormasPagamentos().add(formaNFC);

			if (vlrTroco == null) {
				vlrTroco = forma.getTroco();
			} else {
				vlrTroco = vlrTroco.add(forma.getTroco());
			}
		}
		return vlrTroco;
	}

	/**
	 * Copies header and items without a number, with stock marked as not generated, and copies
	 * only simple payments. Payments are left out when they have a vale, are credit card,
	 * crediário or boleto, lack a document payment type, or have a vale, customer-credit or
	 * food-voucher type. A clone failure shows an error and returns null, and nothing is saved.
	 */
	public NotaFiscalConsumidor duplicarNfce(NotaFiscalConsumidor nfce) {
		NotaFiscalConsumidor nfceDuplicada = new NotaFiscalConsumidor();
			nfceDuplicada.setDuplicandoNfe(true);
			nfceDuplicada.setAmbiente(nfce.getAmbiente());
			nfceDuplicada.setTipoEmissao(nfce.getTipoEmissao());
			nfceDuplicada.setEmpresa(nfce.getEmpresa());
			nfceDuplicada.setTipoFaturamento(nfce.getTipoFaturamento());
			nfceDuplicada.setNumero(null);
			nfceDuplicada
					.setGrupo(nfce.getGrupo() != null ? nfce.getGrupo() : PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoNfc());
			nfceDuplicada.setEmitente(nfce.getEmitente());
			nfceDuplicada.setVendedorFuncionario(nfce.getVendedorFuncionario());
			nfceDuplicada.setDestinatario(nfce.getDestinatario());
			nfceDuplicada.setNomeDestinatario(nfce.getNomeDestinatario());
			nfceDuplicada.setCpfDestinatario(nfce.getCpfDestinatario());
			nfceDuplicada.setEmailDestinatario(nfce.getEmailDestinatario());

			for (ItemNotaFiscalConsumidor item : nfce.getItensNotaFiscalConsumidor()) {
				try {
	                ItemNotaFiscalConsumidor itemNovo = item.clone();
	                itemNovo.setEstoqueGerado(Boolean.FALSE);
					itemNovo.setNotaFiscalConsumidor(nfceDuplicada);
					nfceDuplicada.getItensNotaFiscalConsumidor().add(itemNovo);
				} catch (CloneNotSupportedException e) {
					log.error("Erro ao clonar o itemnotafiscalconsumidor", e);
					MessageHelper.openError("Ocorreu um erro ao copiar o Item da Nota Fiscal de Consumidor.");
					return null;
				}
			}
			
			for (FormaPagamentoNFC pgto : nfce.getFormasPagamentos()) {
				if(pgto.getVale() == null && pgto.getForma() != FormaPagamentoEnum.CARTAOCREDITO && pgto.getForma() != FormaPagamentoEnum.CREDIARIO && pgto.getForma() != FormaPagamentoEnum.BOLETO_BANCARIO) {
					FormaPagamentoNFC pgtoNovo = pgto.copy();
					if(pgto.getFormaPagamento() != null && !pgto.getFormaPagamento().equals(FormaPagamentoDocumentoFiscalEnum.VALE) 
							&& !pgto.getFormaPagamento().equals(FormaPagamentoDocumentoFiscalEnum.CREDITO_CLIENTE)
							&& !pgto.getFormaPagamento().equals(FormaPagamentoDocumentoFiscalEnum.VALE_ALIMENTACAO)
							&& !pgto.getFormaPagamento().equals(FormaPagamentoDocumentoFiscalEnum.VALE_REFEICAO)) {
						pgtoNovo.setNotaFiscalConsumidor(nfceDuplicada);
						nfceDuplicada.getFormasPagamentos().add(pgtoNovo);
					}					
				}
			}
			nfceDuplicada.setTabelaPreco(nfce.getTabelaPreco());
			nfceDuplicada.setTaxaServico(nfce.getTaxaServico());
			nfceDuplicada.setTaxaServico(nfce.getTaxaServico());
		return nfceDuplicada;
	}

	public List<String> getListaEmail(NotaFiscalConsumidor nota) {
		List<String> listaEmails = Lists.newArrayList();

		// With the hide preference on, the list is built without asking. It holds the client
		// e-mail and additional contacts without repeats, then the note's e-mail. Otherwise the
		// user picks addresses, and a cancelled pick returns an empty list. In both cases the
		// first address is kept in emailDestinatario.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isNaoExibirEmailsEnvio()) {
			List<ContatoAdicional> listaContatosAdicionais = Lists.newArrayList();
			if (nota.getDestinatario() != null) {
				if (!StringUtils.isBlank(nota.getDestinatario().getEmail())) {
					ContatoAdicional contato = new ContatoAdicional();
					contato.setEmail(nota.getDestinatario().getEmail());
					listaContatosAdicionais.add(contato);
				}
				listaContatosAdicionais.addAll(nota.getDestinatario().getContatosAdicionais());
				for (ContatoAdicional contato : listaContatosAdicionais) {
					if (contato.getEmail() != null && !listaEmails.contains(contato.getEmail())) {
						listaEmails.add(contato.getEmail());
					}
				}
			}
			if (!StringUtils.isBlank(nota.getEmailDestinatario())) {
				listaEmails.add(nota.getEmailDestinatario());
			}
			if (listaEmails.isEmpty()) {
				return listaEmails;
			}
			emailDestinatario = listaEmails.get(0);
		} else {
			List<String> listaEmailsSelecionados = EmailHelper.selecionarEmail(nota.getDestinatario(),
					nota.getEmailDestinatario());

			if (listaEmailsSelecionados == null) {
				return listaEmails;
			}

			listaEmails.addAll(listaEmailsSelecionados);
			emailDestinatario = listaEmailsSelecionados.get(0);
		}
		return listaEmails;
	}

	/**
	 * Always asks the user. Cancelling returns an empty list and leaves emailDestinatario
	 * unchanged.
	 */
	public List<String> getListaEmailView(NotaFiscalConsumidor nota) {
		List<String> listaEmails = Lists.newArrayList();

		List<String> listaEmailsSelecionados = EmailHelper.selecionarEmail(nota.getDestinatario(),
				nota.getEmailDestinatario());

		if (listaEmailsSelecionados == null) {
			return listaEmails;
		}

		listaEmails.addAll(listaEmailsSelecionados);
		emailDestinatario = listaEmailsSelecionados.get(0);

		return listaEmails;
	}

	public String getEmailDestinatario(ClienteFornecedor cliente) {
		return emailDestinatario != null ? emailDestinatario : EmailHelper.getEmailDestinatarioAleatorio(cliente);
	}

	/**
	 * A password the tab already has is reused: a new SenhaPainel links it to this note and the
	 * open batch. Otherwise, when panel passwords are in use, one is generated either directly or
	 * after a confirmation, as the parameters say. A parameter exception only prints its trace.
	 */
	private void gerarSenhaPedido(NotaFiscalConsumidor nota, ContaGourmet contaGourmet) {
		Integer senha = serviceSenhaPainel.getSenhaContaGourmet(contaGourmet);

		LoteSenhaPainelService serviceLote = new LoteSenhaPainelService();

		LoteSenhaPainel lote = serviceLote.findLoteAberto();

		if (senha == null) {
			try {
				if (EmpresaHelper.getParametrosGourmetEmpresaLogada().isUtilizarSenhaPainel()) {
					if (!EmpresaHelper.getParametrosGourmetEmpresaLogada().isSolicitarSenhaPainel()) {
						serviceSenhaPainel.gerarSenha(null, nota, null);
					} else {
						if (MessageHelper.openConfirm("Deseja gerar senha para este pedido?")) {
							serviceSenhaPainel.gerarSenha(null, nota, null);
						}
					}
				}
			} catch (ParametrosGourmetException e) {
				e.printStackTrace();
			}
		} else {
			SenhaPainel novaSenha = new SenhaPainel();
			novaSenha.setNotaFiscalConsumidor(nota);
			novaSenha.setSenha(senha);
			novaSenha.setLote(lote);
			serviceSenhaPainel.saveOrUpdate(novaSenha);
		}
	}

	/**
	 * Totals are not recalculated here; they stay stale until recalcularValoresNota runs.
	 */
	public void zerarDesconto() {
		for (ItemNotaFiscalConsumidor item : getNotaFiscalConsumidor().getItensNotaFiscalConsumidor()) {
			item.setValorDesconto(BigDecimal.ZERO);
		}
	}
}
