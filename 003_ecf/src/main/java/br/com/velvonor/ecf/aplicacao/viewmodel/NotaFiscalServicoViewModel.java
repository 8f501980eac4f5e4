/*
 * Backs the service-invoice screens. It builds new RPS notes with company defaults and the next
 * number, clones notes, and recomputes totals and per-item ISS. Network work runs in Eclipse Jobs.
 * For transmission, batch query and cancellation, an outer job schedules one job per note, and
 * each of those stores its reply in a map keyed by the note. The outer job's done listener polls
 * that map until each reply appears or timeoutWaitResult passes, then updates and saves the notes
 * and shows messages. Processing or approved notes then drive receivable provisioning or
 * settlement, and cancellations reverse the financial entries.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.api.ReasonErrorTaskEnum;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowRpsCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.NullDestinatarioException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullNotaFiscalException;
import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosImpostosNFSeException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.EmailHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.JasperReportsGenerator;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.LoteNfseService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCreditoSaidaService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalServicoService;
import br.com.velvonor.ecf.aplicacao.services.OrigemService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.StatusCreditoValeClienteEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoNFS;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.ParametrosImpostosNFSe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.ParcelaPagamentoNFS;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.ItemNotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.LoteNfse;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.MovimentacaoPagamentoOutroEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.dialogs.CancelamentoNFSeDialog;
import br.com.velvonor.ecf.telas.dialogs.ConsultaStatusNFSeDialog;
import br.com.velvonor.ecf.telas.dialogs.NFSeAlcobacaBACancelamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.NFSeCambePRCancelamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.NFSeCascavelPRCancelamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.NFSeLuizEduardoMagalhaesCancelamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.NFSeNovaAlvoradaDoSulMSCancelamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.NFSeSalvadorCancelamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.NFSeSaoJoseDosPinhaisCancelamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.NFSeTresLagoasMSCancelamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.NFSeUmuaramaPRCancelamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.NFSeUnaiMgCancelamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.NFSeVilaRicaMTCancelamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.NFSeVilaVelhaCancelamentoDialog;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;
import br.com.velvonor.ecf.telas.jobs.nfse.CancelarNFSeJob;
import br.com.velvonor.ecf.telas.jobs.nfse.ConsultarLoteRpsJob;
import br.com.velvonor.ecf.telas.jobs.nfse.ConsultarNFSeJob;
import br.com.velvonor.ecf.telas.jobs.nfse.ConsultarNFSeRpsJob;
import br.com.velvonor.ecf.telas.jobs.nfse.ConsultarSituacaoLoteRpsJob;
import br.com.velvonor.ecf.telas.jobs.nfse.DescartarRpsJob;
import br.com.velvonor.ecf.telas.jobs.nfse.RecepcionarLoteRpsJob;
import br.com.velvonor.ecf.telas.jobs.nfse.VisualizarNFSeJob;
import br.com.velvonor.ecf.telas.views.NotaFiscalServicoView;
import br.com.velvonor.emissornfse.shared.enums.ExigibilidadeISSEnum;
import br.com.velvonor.emissornfse.shared.enums.PadraoProvedorNfseEnum;
import br.com.velvonor.emissornfse.shared.enums.ProvedorNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.StatusLoteRPSEnum;
import br.com.velvonor.emissornfse.shared.enums.StatusNFSeRpsEnum;
import br.com.velvonor.emissornfse.shared.enums.TipoTributacaoEnum;
import br.com.velvonor.emissornfse.shared.model.CancelarNfseEnvioModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaLoteRpsModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaNfseModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaNfseRpsEnvioModel;
import br.com.velvonor.emissornfse.shared.retorno.EnviarLoteRpsResposta;
import br.com.velvonor.emissornfse.shared.retorno.EsCancelarNfseResposta;
import br.com.velvonor.emissornfse.shared.retorno.EsConsultarLoteRpsResposta;
import br.com.velvonor.emissornfse.shared.retorno.EsConsultarNfsePorRpsResposta;
import br.com.velvonor.emissornfse.shared.retorno.EsConsultarNfseResposta;
import br.com.velvonor.emissornfse.shared.retorno.EsConsultarSituacaoLoteRpsResposta;
import br.com.velvonor.emissornfse.shared.retorno.TcNfse;
import br.com.velvonor.emissornfse.shared.retorno.TcProtocolo;
import br.com.velvonor.emissornfse.shared.retorno.TecnoSpeedResposta;
import br.com.velvonor.emissornfse.shared.retorno.TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum;
import br.com.velvonor.emissornfse.shared.retorno.defaults.ICancelarNfseResposta;
import br.com.velvonor.emissornfse.shared.retorno.defaults.IConsultarLoteRpsResposta;
import br.com.velvonor.emissornfse.shared.retorno.defaults.IEnviarLoteRpsResposta;

import com.google.common.collect.Lists;

import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.mail.MessagingException;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;

/**
 * Extends the persistence service, so salvar, find and findProximoNumeroNFSe act on this same
 * instance. The three reply maps and emailDestinatario make an instance stateful. Each batch
 * method clears its map on entry, so a second batch of the same kind on one instance discards
 * replies still expected by the first.
 */
public class NotaFiscalServicoViewModel extends NotaFiscalServicoService {

	private static Logger log = Logger.getLogger(NotaFiscalServicoViewModel.class);

	/**
	 * Milliseconds to wait per note for a job reply. The configured timeout is in minutes, so 3
	 * gives 3 × 60 × 1000 = 180000. With no parameter the wait is 120000. The value is computed
	 * once, when the instance is created.
	 */
	private int timeoutWaitResult = EmpresaHelper.getParametroTecnoSpeed() != null
			? EmpresaHelper.getParametroTecnoSpeed().getTimeOutComunicacao().intValue() * 60 * 1000
			: 2 * 60 * 1000;

	/**
	 * Address chosen by getListaEmail. getEmailDestinatario prefers it over EmailHelper's
	 * fallback, and it stays set for later calls on this instance.
	 */
	private String emailDestinatario;

	/**
	 * Editing is allowed only while the RPS is PENDENTE or REJEITADO_TECNOSPEED. Any other status,
	 * such as PROCESSAMENTO, NORMAL or CANCELADO, locks the note. The status must not be null,
	 * since equals is called on it.
	 */
	public boolean getNotaLiberadaEdicao() {
		if (!this.getNotaFiscalServico().getStatusRps().equals(StatusNFSeRpsEnum.PENDENTE)
				&& !this.getNotaFiscalServico().getStatusRps().equals(StatusNFSeRpsEnum.REJEITADO_TECNOSPEED)) {
			return false;
		}

		return true;
	}

	/**
	 * True only for CANCELADO. A null status throws, because equals is called on it.
	 */
	public boolean getNotaCancelada() {
		return this.getNotaFiscalServico().getStatusRps().equals(StatusNFSeRpsEnum.CANCELADO);
	}

	/**
	 * Both conditions must hold: taxes are withheld and the note is still editable.
	 */
	public boolean getNotaLiberadaEdicaoOrImpostoRetido() {
		if (this.getNotaFiscalServico().getImpostosRetido() && this.getNotaLiberadaEdicao()) {
			return true;
		}

		return false;
	}

	/**
	 * True when at least one payment exists and the note is editable. An empty payment list gives
	 * false whatever the status.
	 */
	public boolean getNotaLiberadaEdicaoOrSemFormaPagamento() {
		if (!this.getNotaFiscalServico().getFormasPagamentos().isEmpty() && this.getNotaLiberadaEdicao()) {
			return true;
		}

		return false;
	}

	/**
	 * A note can be viewed once it has an authentication code or a handle. It is refused only when
	 * both are null.
	 */
	public boolean getNotaLiberadaVisualizacao(NotaFiscalServico notaFiscal) {
		if (notaFiscal.getCodigoAutenticacao() == null && notaFiscal.getHandleTecnoSpeed() == null) {
			return false;
		}

		return true;
	}

	/**
	 * Runs the RPS report command at once with no execution event. A failure is printed to
	 * standard error and is not reported to the user.
	 */
	public void gerarRPS(NotaFiscalServico notafiscal) {
		try {
			new ShowRpsCommand(notafiscal).execute(null);
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Allows adding a payment while the note is editable, has items and is not yet fully paid.
	 * Example: a net value of 100 with payments of 60 gives true, while payments summing to 100 or
	 * more give false. With no payments the total stays zero and the method returns true.
	 */
	public boolean getNotaLiberadaEdicaoOrHasPagamento() {

		if (!this.getNotaLiberadaEdicao()) {
			return false;
		}

		if (!this.getNotaLiberadaEdicaoOrSemItens()) {
			return false;
		}

		BigDecimal totalPago = BigDecimal.ZERO;
		// Plain BigDecimal addition, so a payment with a null valorPago throws here.
		for (FormaPagamentoNFS forma : this.getNotaFiscalServico().getFormasPagamentos()) {
			totalPago = totalPago.add(forma.getValorPago());
		}

		// The empty check lets a note without payments pass even when its net value is zero.
		if (!this.getNotaFiscalServico().getFormasPagamentos().isEmpty()
				&& this.getNotaFiscalServico().getValorLiquidoRps().compareTo(totalPago) <= 0) {
			return false;
		}

		return true;
	}

	/**
	 * True when the note has at least one item and is editable.
	 */
	public boolean getNotaLiberadaEdicaoOrSemItens() {
		if (!this.getNotaFiscalServico().getItensServico().isEmpty() && this.getNotaLiberadaEdicao()) {
			return true;
		}

		return false;
	}

	/**
	 * A service can be added only when three things hold: the provider allows several services or
	 * the list is still empty, no payment has been entered yet, and the note is editable. Once any
	 * payment exists, the item list is locked.
	 */
	public boolean getLiberadoInserirServico() {

		if (!PreferenciaHelper.isProvedorPermiteMultiplosServicos()
				&& !this.getNotaFiscalServico().getItensServico().isEmpty()) {
			return false;
		}
		if (!this.getNotaFiscalServico().getFormasPagamentos().isEmpty()) {
			return false;
		}

		return this.getNotaLiberadaEdicao();
	}

	/**
	 * Creates an unsaved note with a fresh lote, today's emission date, the logged company as
	 * issuer, the preference series, status PENDENTE and every monetary total at zero. Throws when
	 * the company's tax parameters cannot be loaded.
	 */
	public NotaFiscalServico getNovaNotaFiscalServico() throws ParametrosImpostosNFSeException {
		NotaFiscalServico notaFiscal = new NotaFiscalServico();
		// The lote comes from LoteNfseService. cloneNotaFiscal later links the clone into this
		// lote's note list.
		LoteNfse loteNfse = new LoteNfseService().getNovoLoteNfse();
		notaFiscal.setLoteNfse(loteNfse);
		notaFiscal.setDataEmissaoRps(new Date());
		notaFiscal.setEmpresa(EmpresaHelper.getEmpresaLogada());
		notaFiscal.setIssRetido(false);
		notaFiscal.setItensServico(new ArrayList<ItemNotaFiscalServico>());
		// The number is set before the remaining defaults. See setProximoNumeroRps for how the
		// database sequence and the preference's initial number are combined.
		setProximoNumeroRps(notaFiscal);
		notaFiscal.setPrestador(EmpresaHelper.getEmpresaLogada().getCliFor());
		Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
		notaFiscal.setSerieRps(preferencia.getSerieNfs());
		notaFiscal.setStatusRps(StatusNFSeRpsEnum.PENDENTE);

		// Only these six municipal standards get exigibility EXIGIVEL by default. For any other
		// standard the field is left unset. The preference is fetched again for each comparison.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao()
				.equals(PadraoProvedorNfseEnum.GOVBR20) || PreferenciaHelper.getPreferenciaEmpresaLogada()
						.getMunicipioNFSe().getPadrao().equals(PadraoProvedorNfseEnum.MARINGA)
				|| PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao()
						.equals(PadraoProvedorNfseEnum.MAISISS)
				|| PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao()
						.equals(PadraoProvedorNfseEnum.WEBISS)
				|| PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao()
						.equals(PadraoProvedorNfseEnum.SIL20)
				|| PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao()
						.equals(PadraoProvedorNfseEnum.TECNOSISTEMAS)) {
			notaFiscal.setExigibilidadeIss(ExigibilidadeISSEnum.EXIGIVEL);
		}
		// Totals start at zero rather than null, so later BigDecimal sums and subtractions on them
		// do not meet null operands.
		notaFiscal.setValorCofinsRetido(BigDecimal.ZERO);
		notaFiscal.setValorCsllRetido(BigDecimal.ZERO);
		notaFiscal.setValorInssRetido(BigDecimal.ZERO);
		notaFiscal.setValorIrpfRetido(BigDecimal.ZERO);
		notaFiscal.setValorIssRetido(BigDecimal.ZERO);
		notaFiscal.setValorLiquidoRps(BigDecimal.ZERO);
		notaFiscal.setValorPisRetido(BigDecimal.ZERO);
		notaFiscal.setValorTotalIss(BigDecimal.ZERO);
		notaFiscal.setValorTotalDesconto(BigDecimal.ZERO);
		notaFiscal.setValorTotalRps(BigDecimal.ZERO);
		notaFiscal.setValorTotalPago(BigDecimal.ZERO);
		notaFiscal.setTroco(BigDecimal.ZERO);
		notaFiscal.setValorTotalRps(BigDecimal.ZERO);
		notaFiscal.setValorTotalBaseCalculo(BigDecimal.ZERO);
		// Default taxation is within the municipality. The emission environment comes from the
		// logged company's preference.
		notaFiscal.setTipoTributacao(TipoTributacaoEnum.TRIBUTADO_MUNICIPIO);
		notaFiscal.setAmbienteEmissao(PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteNfse());

		// Each rate comes from the company tax parameters only when its withholding flag is on and
		// the parameter is not null; otherwise it is zero. The ISS rates follow isIssRetido, set
		// false above, and the other rates follow getImpostosRetido.
		ParametrosImpostosNFSe parametrosImpostosNFSe = EmpresaHelper.getParametrosImpostosNFSe();
		notaFiscal.setAliquotaCofinsRetido(
				notaFiscal.getImpostosRetido() && parametrosImpostosNFSe.getAliquotaCofinsRetido() != null
						? parametrosImpostosNFSe.getAliquotaCofinsRetido()
						: BigDecimal.ZERO);
		notaFiscal.setAliquotaCsllRetido(
				notaFiscal.getImpostosRetido() && parametrosImpostosNFSe.getAliquotaCsllRetido() != null
						? parametrosImpostosNFSe.getAliquotaCsllRetido()
						: BigDecimal.ZERO);
		notaFiscal.setAliquotaInssRetido(
				notaFiscal.getImpostosRetido() && parametrosImpostosNFSe.getAliquotaInssRetido() != null
						? parametrosImpostosNFSe.getAliquotaInssRetido()
						: BigDecimal.ZERO);
		notaFiscal.setAliquotaIrpfRetido(
				notaFiscal.getImpostosRetido() && parametrosImpostosNFSe.getAliquotaIrpfRetido() != null
						? parametrosImpostosNFSe.getAliquotaIrpfRetido()
						: BigDecimal.ZERO);
		notaFiscal.setAliquotaPisRetido(
				notaFiscal.getImpostosRetido() && parametrosImpostosNFSe.getAliquotaPisRetido() != null
						? parametrosImpostosNFSe.getAliquotaPisRetido()
						: BigDecimal.ZERO);
		notaFiscal.setAliquotaIssRetido(
				notaFiscal.isIssRetido() && parametrosImpostosNFSe.getAliquotaIssRetido() != null
						? parametrosImpostosNFSe.getAliquotaIssRetido()
						: BigDecimal.ZERO);
		notaFiscal.setAliquotaIss(
				notaFiscal.isIssRetido() && parametrosImpostosNFSe.getAliquotaIss() != null
						? parametrosImpostosNFSe.getAliquotaIss()
						: BigDecimal.ZERO);

		// The default group comes from a fresh preference lookup. When none is found the note has
		// no group, and cloneNotaFiscal later falls back to the logged company's preference group.
		final Preferencia prefs = new PreferenciaService().find();
		if(prefs != null) {
			notaFiscal.setGrupo(prefs.getGrupoPadraoNfs());
		}

		return notaFiscal;

	}

	/**
	 * Totals the paid amounts into valorTotalPago and stores the gap to the net value as troco.
	 * Example: net 100 with payments of 70 and 50 gives paid 120 and troco 20. Payments of 80 give
	 * troco 20 as well.
	 */
	public void getCalcularValorTotalPagoETroco(NotaFiscalServico notaFiscalServico) {

		BigDecimal totalPago = BigDecimal.ZERO;
		for (FormaPagamentoNFS forma : notaFiscalServico.getFormasPagamentos()) {
			totalPago = MoneyHelper.somar(totalPago, forma.getValorPago());
		}
		notaFiscalServico.setValorTotalPago(totalPago);

		BigDecimal troco = MoneyHelper.subtrair(notaFiscalServico.getValorLiquidoRps(),
				notaFiscalServico.getValorTotalPago());
		// The sign is dropped: the editor shows a shortfall as SALDO and an overpayment as TROCO
		// (NotaFiscalServicoEditor.getNameLabelTroco).
		if (troco.compareTo(BigDecimal.ZERO) < 0) {
			troco = troco.negate();
		}
		notaFiscalServico.setTroco(troco);
	}

	/**
	 * Builds a copy of an existing note for reissue. It starts from getNovaNotaFiscalServico, so
	 * it gets a new lote, a new RPS number, status PENDENTE and today's date. It then takes rates,
	 * customer, items, ordinary payments and totals from the old note. Protocol, NFS-e number,
	 * authentication and cancellation data are not copied.
	 */
	public NotaFiscalServico cloneNotaFiscal(NotaFiscalServico notaOld) throws ParametrosImpostosNFSeException {
		NotaFiscalServico newNota = this.getNovaNotaFiscalServico();
		// Links the clone into its new lote's note list.
		newNota.getLoteNfse().getNotaFiscalServico().add(newNota);

		newNota.setAliquotaCofinsRetido(notaOld.getAliquotaCofinsRetido());
		newNota.setAliquotaCsllRetido(notaOld.getAliquotaCsllRetido());
		newNota.setAliquotaInssRetido(notaOld.getAliquotaInssRetido());
		newNota.setAliquotaIrpfRetido(notaOld.getAliquotaIrpfRetido());
		newNota.setAliquotaIssRetido(notaOld.getAliquotaIssRetido());
		newNota.setAliquotaPisRetido(notaOld.getAliquotaPisRetido());
		// Keeps the old group, or the logged company's default group when the old note has none.
		newNota.setGrupo(notaOld.getGrupo() != null ? notaOld.getGrupo() : PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoNfs());
		newNota.setDataEmissaoRps(new Date());
		newNota.setEmpresa(EmpresaHelper.getEmpresaLogada());
		newNota.setIssRetido(notaOld.isIssRetido());
		newNota.setTomador(notaOld.getTomador());
		// Items are rebuilt as new objects owned by the clone, and the old items stay with the old
		// note.
		newNota.setItensServico(new ArrayList<ItemNotaFiscalServico>());
		for (ItemNotaFiscalServico itemOld : notaOld.getItensServico()) {
			ItemNotaFiscalServico newItem = new ItemNotaFiscalServicoViewModel().getNovoItemNotaFiscalServico(newNota);
			newItem.setAliquota(itemOld.getAliquota());
			newItem.setValorDesconto(itemOld.getValorDesconto());
			newItem.setValorServicoLiquido(itemOld.getValorServicoLiquido());
			newItem.setJustificativaDeducao(itemOld.getJustificativaDeducao());
			newItem.setNotaFiscalServico(newNota);
			newItem.setValorBaseCalculo(itemOld.getValorBaseCalculo());
			newItem.setValorDeducao(itemOld.getValorDeducao());
			newItem.setValorIss(itemOld.getValorIss());
			newItem.setValorServico(itemOld.getValorServico());
			newItem.setDeducaoIss(itemOld.getDeducaoIss());
			newItem.setDescricaoServico(itemOld.getDescricaoServico());
			newItem.setServico(itemOld.getServico());
			newNota.getItensServico().add(newItem);
		}

		// Payments tied to a voucher or to a client-credit outgoing movement are left out; every
		// other payment is copied through getNewFormaPagamentoNFS. valorTotalPago and troco are
		// not copied, so they keep the zero defaults of a new note.
		for (FormaPagamentoNFS pagamento : notaOld.getFormasPagamentos()) {
			if ((pagamento.getVale() == null) && (pagamento.getMovimentacaoCreditoSaida() == null)) {
				newNota.getFormasPagamentos().add(getNewFormaPagamentoNFS(newNota, pagamento));
			}
		}

		// The number is computed a second time, after items and payments are attached. It replaces
		// the value set by getNovaNotaFiscalServico.
		this.setProximoNumeroRps(newNota);
		newNota.setPrestador(EmpresaHelper.getEmpresaLogada().getCliFor());
		newNota.setSerieRps(notaOld.getSerieRps());
		newNota.setImpostosRetido(notaOld.getImpostosRetido());
		newNota.setValorCofinsRetido(notaOld.getValorCofinsRetido());
		newNota.setValorCsllRetido(notaOld.getValorCsllRetido());
		newNota.setValorInssRetido(notaOld.getValorInssRetido());
		newNota.setValorIrpfRetido(notaOld.getValorIrpfRetido());
		newNota.setValorIssRetido(notaOld.getValorIssRetido());
		// Totals are copied as stored, not recalculated from the copied items.
		newNota.setValorLiquidoRps(notaOld.getValorLiquidoRps());
		newNota.setValorPisRetido(notaOld.getValorPisRetido());
		newNota.setValorTotalIss(notaOld.getValorTotalIss());
		newNota.setValorTotalDesconto(notaOld.getValorTotalDesconto());
		newNota.setValorTotalRps(notaOld.getValorTotalRps());
		newNota.setValorTotalBaseCalculo(notaOld.getValorTotalBaseCalculo());
		newNota.setTipoTributacao(notaOld.getTipoTributacao());
		// The environment comes from the current preference, not from the old note.
		newNota.setAmbienteEmissao(PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteNfse());

		newNota.setDescricaoImposto(notaOld.getDescricaoImposto());
		newNota.setAliquotaIss(notaOld.getAliquotaIss());

		return newNota;
	}

	/**
	 * Copies a payment field by field and attaches it to the new note. Installments, voucher,
	 * credit movement and movement reason are not copied, so the cloned payment carries no
	 * installment schedule.
	 */
	private FormaPagamentoNFS getNewFormaPagamentoNFS(NotaFiscalServico newNota, FormaPagamentoNFS formaOld) {

		FormaPagamentoNFS novaForma = new FormaPagamentoNFS();

		novaForma.setAcrescimo(formaOld.getAcrescimo());
		novaForma.setBandeiraCartao(formaOld.getBandeiraCartao());
		novaForma.setCnpjCredenciadora(formaOld.getCnpjCredenciadora());
		novaForma.setDesconto(formaOld.getDesconto());
		novaForma.setForma(formaOld.getForma());
		novaForma.setMaquinaCartao(formaOld.getMaquinaCartao());
		// The movimentacaoGerada flag is carried over unchanged from the old payment.
		novaForma.setMovimentacaoGerada(formaOld.isMovimentacaoGerada());
		novaForma.setNumeroTransacao(formaOld.getNumeroTransacao());
		novaForma.setObservacao(formaOld.getObservacao());
		novaForma.setObservacaoPagamento(formaOld.getObservacaoPagamento());
		novaForma.setObservacaoPedido(formaOld.getObservacaoPedido());
		novaForma.setTipo(formaOld.getTipo());
		novaForma.setTroco(formaOld.getTroco());
		novaForma.setValor(formaOld.getValor());
		novaForma.setValorPago(formaOld.getValorPago());

		novaForma.setNotaFiscalServico(newNota);

		return novaForma;
	}

	/**
	 * Computes a tax value from a percentage rate as base × rate / 100. Example: base 1000 at rate
	 * 5 gives 5000 / 100 = 50. Rounding and scale follow MoneyHelper.
	 */
	public BigDecimal getCalcularValorImpostoNota(BigDecimal aliquota, BigDecimal valorBase) {
		return MoneyHelper.dividir(MoneyHelper.multiplicar(valorBase, aliquota), MoneyHelper.ONE_HUNDRED);
	}

	/**
	 * Inverse of the method above: 100 × tax / base. Example: tax 50 on base 1000 gives 5. A zero
	 * base reaches MoneyHelper.dividir as the divisor.
	 */
	public BigDecimal getCalcularAliquotaImpostoNota(BigDecimal valorImposto, BigDecimal valorBase) {
		return MoneyHelper.dividir(MoneyHelper.multiplicar(MoneyHelper.ONE_HUNDRED, valorImposto), valorBase);
	}

	/**
	 * Recomputes and stores the gross total, net value, discount total, ISS total and base total,
	 * and returns the gross total. Gross is the sum of item value minus item discount, so items of
	 * 100 with discount 10 and 50 with none give 140. With ISS withheld, the net value also
	 * subtracts the withheld ISS and INSS: 140 − 7 − 0 = 133.
	 */
	public BigDecimal getCalcularValorTotalNota(NotaFiscalServico notaFiscal) {

		BigDecimal valorTotal = BigDecimal.ZERO;
		for (ItemNotaFiscalServico itemNota : notaFiscal.getItensServico()) {
			// Plain BigDecimal arithmetic, so a null value or discount on any item throws.
			valorTotal = valorTotal.add(itemNota.getValorServico().subtract(itemNota.getValorDesconto()));
		}
		notaFiscal.setValorTotalRps(valorTotal);

		if (notaFiscal.isIssRetido()) {
			// getCalcularValorTotalNotaLiquido also writes valorLiquidoRps, and the assignment
			// here replaces that value. Only the ISS flag decides whether INSS is also subtracted.
			notaFiscal.setValorLiquidoRps(this.getCalcularValorTotalNotaLiquido(notaFiscal)
					.subtract(notaFiscal.getValorIssRetido()).subtract(notaFiscal.getValorInssRetido()));
		} else {
			notaFiscal.setValorLiquidoRps(this.getCalcularValorTotalNotaLiquido(notaFiscal));
		}

		notaFiscal.setValorTotalDesconto(MoneyHelper.subtrair(notaFiscal.getValorTotalRps(), notaFiscal.getValorLiquidoRps()));

		// Both helpers are called for their values. The base total is stored through this setter
		// because getCalcularValorTotalBaseCalculo only returns it.
		notaFiscal.setValorTotalIss(this.getCalcularValorTotalIssNota(notaFiscal));
		notaFiscal.setValorTotalBaseCalculo(this.getCalcularValorTotalBaseCalculo(notaFiscal));
		return valorTotal;
	}

	/**
	 * Sums item value minus discount through MoneyHelper.subtrair, stores it as the net value and
	 * returns it. Withheld taxes are not subtracted here.
	 */
	private BigDecimal getCalcularValorTotalNotaLiquido(NotaFiscalServico notaFiscal) {

		BigDecimal valorTotalLiquido = BigDecimal.ZERO;
		for (ItemNotaFiscalServico itemNota : notaFiscal.getItensServico()) {
			valorTotalLiquido = valorTotalLiquido
					.add(MoneyHelper.subtrair(itemNota.getValorServico(), itemNota.getValorDesconto()));
		}
		notaFiscal.setValorLiquidoRps(valorTotalLiquido);
		return valorTotalLiquido;
	}

	/**
	 * Sums each item's ISS value, stores it as the note's ISS total and returns it. A null item
	 * ISS throws.
	 */
	public BigDecimal getCalcularValorTotalIssNota(NotaFiscalServico notaFiscal) {

		BigDecimal valorTotal = BigDecimal.ZERO;
		for (ItemNotaFiscalServico itemNota : notaFiscal.getItensServico()) {
			valorTotal = valorTotal.add(itemNota.getValorIss());
		}
		notaFiscal.setValorTotalIss(valorTotal);
		return valorTotal;
	}

	/**
	 * Sums the item bases that are not null, so items without a base count as zero. Unlike the ISS
	 * total, the result is only returned, not stored.
	 */
	public BigDecimal getCalcularValorTotalBaseCalculo(NotaFiscalServico notaFiscal) {

		BigDecimal valorTotal = BigDecimal.ZERO;
		for (ItemNotaFiscalServico itemNota : notaFiscal.getItensServico()) {
			if (itemNota.getValorBaseCalculo() != null) {
				valorTotal = valorTotal.add(itemNota.getValorBaseCalculo());
			}
		}
		return valorTotal;
	}

	/**
	 * Plain average of item rates: the sum divided by the item count. There must be at least one
	 * item. The division keeps 34 significant digits, so three items at 5, 5 and 6 (16/3) give a
	 * rounded average.
	 */
	public BigDecimal calculaMediaAliquotaISS(NotaFiscalServico notaFiscal) {
		BigDecimal valorMedioAliquota = BigDecimal.ZERO;

		for (ItemNotaFiscalServico itemNota : notaFiscal.getItensServico()) {
			valorMedioAliquota = valorMedioAliquota.add(itemNota.getAliquota());
		}
		valorMedioAliquota = valorMedioAliquota.divide(new BigDecimal(notaFiscal.getItensServico().size()),
				MathContext.DECIMAL128);

		return valorMedioAliquota;
	}

	/**
	 * Brings the per-item ISS values in line with the note-level ISS. valorTotal arrives as the
	 * current sum of item ISS. The expected total is the net value times the average rate, rounded
	 * by the MoneyHelper path that the arredondarCima parameter selects. The difference is handed
	 * out one cent per item, and the expected total becomes the note's ISS total.
	 */
	public void recalcularValorTotalIssNota(NotaFiscalServico notaFiscal, BigDecimal valorTotal,
			BigDecimal valorTotalNota) {
		// Keeps the current item sum before valorTotal is overwritten with the expected figure.
		BigDecimal diferenca = valorTotal;

		try {
			if (EmpresaHelper.getParametrosImpostosNFSe().isArredondarCima()) {
				valorTotal = MoneyHelper.arredondarDuasCasas(
						valorTotalNota.multiply(calculaMediaAliquotaISS(notaFiscal).divide(MoneyHelper.ONE_HUNDRED)));
			} else {
				valorTotal = MoneyHelper.arredondarDuasCasasDown(MoneyHelper.dividirDown(
						valorTotalNota.multiply(calculaMediaAliquotaISS(notaFiscal)), MoneyHelper.ONE_HUNDRED));
			}
		} catch (ParametrosImpostosNFSeException e) {
			// If the tax parameters cannot be loaded, the error is only logged and valorTotal
			// keeps the current sum. The difference is then zero, no item changes, and that sum is
			// stored.
			log.error(e.getMessage());
		}

		diferenca = diferenca.subtract(valorTotal);
		// Converts the difference into cents, so 0.03 becomes 3.00, and each one-cent step below
		// takes one unit from it.
		BigDecimal diferencaRateio = diferenca.multiply(MoneyHelper.ONE_HUNDRED);

		int contador = 0;
		// Example with three items: a current sum of 50.03 against an expected 50.00 gives 3
		// cents. Each item loses 0.01 while the counter falls 3, 2, 1, 0, so the items end at
		// 50.00. A negative difference adds 0.01 per item in the same way. Once the counter
		// reaches zero, both checks are false and later items keep their values.
		for (ItemNotaFiscalServico itemNota : notaFiscal.getItensServico()) {
			if (notaFiscal.getItensServico().size() != 1) {
				if (diferencaRateio.compareTo(BigDecimal.ZERO) > 0) {
					if (contador == notaFiscal.getItensServico().size()) {
						itemNota.setValorIss(itemNota.getValorIss().subtract(diferencaRateio.divide(BigDecimal.TEN)));
					} else {
						itemNota.setValorIss(itemNota.getValorIss().subtract(new BigDecimal("0.01")));
						diferencaRateio = diferencaRateio.subtract(BigDecimal.ONE);
					}
				}
				if (diferencaRateio.compareTo(BigDecimal.ZERO) < 0) {
					if (contador == notaFiscal.getItensServico().size()) {
						itemNota.setValorIss(itemNota.getValorIss().add(diferencaRateio.divide(BigDecimal.TEN)));
					} else {
						itemNota.setValorIss(itemNota.getValorIss().add(new BigDecimal("0.01")));
						diferencaRateio = diferencaRateio.add(BigDecimal.ONE);
					}
				}
				contador++;
			} else {
				// With a single item, the whole difference is subtracted from it, so its ISS
				// equals the expected total and the loop stops.
				if (diferencaRateio.compareTo(BigDecimal.ONE) < 0) {
					itemNota.setValorIss(itemNota.getValorIss().subtract(diferenca));
				} else {
					itemNota.setValorIss(itemNota.getValorIss().subtract(diferenca));
				}
				break;
			}
		}
		notaFiscal.setValorTotalIss(valorTotal);
	}

	/**
	 * Checks the item ISS values against the note total and redistributes them when they disagree.
	 * The expected figure is net value × average rate / 100, rounded half-up to two places.
	 * Example: net 1000 at an average of 5 gives 50.00, so items summing to 50.03 trigger
	 * recalcularValorTotalIssNota.
	 */
	public void validarValorTotalIss(NotaFiscalServico notaFiscal) {
		BigDecimal valorTotal = BigDecimal.ZERO;
		for (ItemNotaFiscalServico itemNota : notaFiscal.getItensServico()) {
			valorTotal = MoneyHelper.somar(valorTotal, itemNota.getValorIss());
		}

		BigDecimal valorTotalNota = BigDecimal.ZERO;
		for (ItemNotaFiscalServico itemNota : notaFiscal.getItensServico()) {
			valorTotalNota = valorTotalNota.add(itemNota.getValorServico().subtract(itemNota.getValorDesconto()));
		}

		if (notaFiscal.getItensServico().size() == 1 && valorTotal.equals(valorTotalNota)) {
			return;
		}

		// Dividing by ONE_HUNDRED needs no MathContext because division by 100 always terminates.
		// compareTo ignores scale, so 50.0 and 50.00 count as equal.
		if (valorTotal.compareTo(valorTotalNota
				.multiply(this.calculaMediaAliquotaISS(notaFiscal).divide(MoneyHelper.ONE_HUNDRED))
				.setScale(2, RoundingMode.HALF_UP)) != 0) {
			recalcularValorTotalIssNota(notaFiscal, valorTotal, valorTotalNota);
		}
	}

	/**
	 * Copies the argument's totals and verification code onto the lote of the note held in the
	 * superclass field notaFiscalServico, which must be set. When the argument is a different
	 * note, its values still go to the held note's lote.
	 */
	public void atualizarDadosLote(NotaFiscalServico notaFiscalServico) {
		this.notaFiscalServico.getLoteNfse().setValorTotalServicos(notaFiscalServico.getValorTotalRps());
		this.notaFiscalServico.getLoteNfse().setValorTotalDescontos(notaFiscalServico.getValorTotalDesconto());
		this.notaFiscalServico.getLoteNfse().setValorTotalBaseCalculo(notaFiscalServico.getValorTotalBaseCalculo());
		this.notaFiscalServico.getLoteNfse().setCodigoVerificacao(notaFiscalServico.getCodigoVerificacao());
	}

	/**
	 * Transmission replies per note. They are written by the done listeners of the per-note jobs
	 * and read by the polling loop of enviarLoteRpsAll. Lookups depend on the note's equals and
	 * hashCode. A note whose job failed never gets an entry.
	 */
	private final Map<NotaFiscalServico, IEnviarLoteRpsResposta> respostaTransmissao = new HashMap<>();

	/**
	 * Sends each note through its own job, one after another, inside an outer job. It then waits
	 * for all replies before updating notes, saving and showing results.
	 */
	public void enviarLoteRpsAll(final List<NotaFiscalServico> notasFiscal) {
		respostaTransmissao.clear();

		// Both the company and its linked client/supplier record must carry a municipal
		// registration. Otherwise an error notice is shown and nothing is scheduled.
		if (StringUtils.isBlank(EmpresaHelper.getEmpresaLogada().getInscricaoMunicipal())
				|| StringUtils.isBlank(EmpresaHelper.getEmpresaLogada().getCliFor().getInscricaoMunicipal())) {
			NotifierHelper.notifyErro("Ocorreu um erro",
					"Não foi possível localizar a inscrição municipal do emitente. Verifique o cadastro da empresa!");
			return;
		}

		final Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
		final Job job = new Job("Transmitindo NFS-e ") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The monitor counts one unit per note.
				monitor.beginTask("Enviando o RPS. Aguarde!", notasFiscal.size());
				int i = 0;

				monitor.setTaskName(
						"Enviando o RPS. Aguarde! \nObs: Pode levar alguns segundos (depende da velocidade da internet)");
				for (NotaFiscalServico notaFiscalServico : notasFiscal) {
					monitor.worked(i);
					monitor.subTask("Enviando o RPS Nº: " + notaFiscalServico.getNumeroRps());

					// Cancelling stops before the next note. The done listener still runs, so it
					// waits the full timeout for each note that was never sent.
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}

					// A note rejected before, by status or by stored situation, is first discarded
					// and is resent only when the discard succeeds. Any other note is sent
					// directly.
					if (notaFiscalServico.getStatusRps().equals(StatusNFSeRpsEnum.REJEITADO_TECNOSPEED)
							|| TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.REJEITADA
									.equals((notaFiscalServico.getSituacaoRespostaTecnoSpeed()))) {
						descartarEnviarRps(notaFiscalServico, preferencia);
					} else {
						enviarLoteRps(notaFiscalServico, preferencia);
					}

					i++;
				}
				// yieldRule hands the scheduling rule to jobs blocked on a conflicting rule. That
				// can include the per-note jobs, which take their rule from the same helper.
				yieldRule(monitor);
				return Status.OK_STATUS;
			}
		};

		// Add Change Listener for UI updates.
		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(final IJobChangeEvent event) {

				// The wait runs on the listener thread, before syncExec, so the UI thread is not
				// held while every note gets a response or times out.
				for (NotaFiscalServico notaFiscalServico : notasFiscal) {

					// Polls every 250 ms until this note's response appears or the timeout is
					// reached. The "time exhausted" log runs in both cases. After a timeout,
					// neither response branch applies and the note gets no message.
					synchronized (job) {
						int timeexec = 0;
						log.info(String.format("Aguardar por %s minutos a resposta do Job: %s",
								timeoutWaitResult / 60000, job.getName()));
						while ((respostaTransmissao.get(notaFiscalServico) == null)
								&& (timeexec < timeoutWaitResult)) {
							try {
								job.wait(250);
								timeexec += 250;
								if ((timeexec % 1000) == 0) {
									log.debug("Aguardando " + timeexec / 1000
											+ " segundos pela resposta do Job: " + job.getName());
								}
							} catch (InterruptedException e) {
								log.debug("Interrompeu o job", e);
								Thread.currentThread().interrupt();
							}
						}
						log.info("Tempo de espera esgotado! Não mais aguardando a resposta do Job: "
								+ job.getName());
					}
				}

				// Results are applied on the SWT thread, which dialogs and the table refresh
				// require. The notes are saved inside the same runnable.
				Display.getDefault().syncExec(() -> {

					final ArrayList<String> messageWarn = Lists.newArrayList();
					final ArrayList<String> messageInfo = Lists.newArrayList();

					for (NotaFiscalServico notaFiscalServico : notasFiscal) {

						// A reply with a return message is a provider error and only adds a
						// warning. Without one, the protocol number, its receipt date as the NFS-e
						// emission date, and the XML are copied to the note.
						if (respostaTransmissao.get(notaFiscalServico) instanceof EnviarLoteRpsResposta) {
							EnviarLoteRpsResposta enviarLoteRpsResposta = (EnviarLoteRpsResposta) respostaTransmissao
									.get(notaFiscalServico);

							if (enviarLoteRpsResposta.getMensagemRetorno() != null) {

								final String codigo = enviarLoteRpsResposta.getMensagemRetorno().getCodigo();
								final String mensagem = enviarLoteRpsResposta.getMensagemRetorno().getMensagem();
								final String correcao = enviarLoteRpsResposta.getMensagemRetorno().getCorrecao();

								String msg = "Erro: " + codigo + " - Mensagem: " + mensagem
										+ (correcao != null && !correcao.isEmpty() ? " | " + correcao : "");
								messageWarn.add(msg);
							} else {

								TcProtocolo protocolo = enviarLoteRpsResposta.getProtocolo();
								notaFiscalServico.setNumeroProtocolo(protocolo.getNrProtocolo());
								notaFiscalServico
										.setDataEmissaoNfse(protocolo.getDtRecebimento().toGregorianCalendar().getTime());
								notaFiscalServico.setConteudoXml(enviarLoteRpsResposta.getConteudoXml());

								// For EQUIPLANO the note moves to PROCESSAMENTO, is saved, and the
								// RPS is shown and optionally emailed. For ISS_NET the note is
								// saved and its lote status is queried at once, with account
								// generation enabled.
								if (preferencia.getProvedorNFSe().equals(ProvedorNFSeEnum.EQUIPLANO)) {

									notaFiscalServico.setStatusRps(StatusNFSeRpsEnum.PROCESSAMENTO);
									salvar(notaFiscalServico);
									processarRetornoNotaFiscal(preferencia, notaFiscalServico);
									String msg = "Protocolo: " + notaFiscalServico.getNumeroProtocolo()
											+ " Data emissão NFS-e "
											+ FormatterHelper.formatDate(notaFiscalServico.getDataEmissaoNfse());
									messageInfo.add(msg);

								} else if (preferencia.getProvedorNFSe().equals(ProvedorNFSeEnum.ISS_NET)) {

									salvar(notaFiscalServico);
									consultarSituacaoLoteNFSe(notaFiscalServico, true);
								}
							}
						}

						// For a TecnoSpeedResposta, a rejection stores the handle and message,
						// marks REJEITADO_TECNOSPEED and adds a warning. Any other situation
						// stores handle, number and message and uses the RPS date as emission
						// date. It then maps ENVIADA to PROCESSAMENTO and AUTORIZADA to NORMAL,
						// and keeps the current status for other situations.
						if (respostaTransmissao.get(notaFiscalServico) instanceof TecnoSpeedResposta) {
							TecnoSpeedResposta tecnoSpeedResposta = (TecnoSpeedResposta) respostaTransmissao
									.get(notaFiscalServico);

							if (tecnoSpeedResposta.getSituacao()
									.equals(TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.REJEITADA)) {

								notaFiscalServico.setHandleTecnoSpeed(tecnoSpeedResposta.getHandle());
								notaFiscalServico.setMensagemRetornoTecnoSpeed(tecnoSpeedResposta.getMensagem());
								notaFiscalServico.setSituacaoRespostaTecnoSpeed(tecnoSpeedResposta.getSituacao());
								notaFiscalServico.setStatusRps(StatusNFSeRpsEnum.REJEITADO_TECNOSPEED);

								salvar(notaFiscalServico);
								messageWarn.add(tecnoSpeedResposta.getMensagem());

							} else {
								notaFiscalServico.setHandleTecnoSpeed(tecnoSpeedResposta.getHandle());
								notaFiscalServico.setNumeroNfse(tecnoSpeedResposta.getNumeroNfse());
								notaFiscalServico.setSituacaoRespostaTecnoSpeed(tecnoSpeedResposta.getSituacao());
								notaFiscalServico.setMensagemRetornoTecnoSpeed(tecnoSpeedResposta.getMensagem());
								notaFiscalServico.setDataEmissaoNfse(notaFiscalServico.getDataEmissaoRps());

								if (tecnoSpeedResposta.getSituacao()
										.equals(TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.ENVIADA)) {
									notaFiscalServico.setStatusRps(StatusNFSeRpsEnum.PROCESSAMENTO);
								}

								if (tecnoSpeedResposta.getSituacao()
										.equals(TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.AUTORIZADA)) {
									notaFiscalServico.setStatusRps(StatusNFSeRpsEnum.NORMAL);
								}

								salvar(notaFiscalServico);
								String msg = "Handle: " + notaFiscalServico.getHandleTecnoSpeed() + " NFS-e Nº "
										+ notaFiscalServico.getNumeroNfse() + ", "
										+ tecnoSpeedResposta.getMensagem();

								messageInfo.add(msg);
							}
						}

					}

					// Success messages appear before account generation, and warnings after it.
					if (!messageInfo.isEmpty()) {
						MessageHelper.openInfoMultiStatus("Transmissão realizada com sucesso",
								"Lote de RPS enviado com sucesso.", messageInfo);
					}

					try {
						// Runs for every note of the batch. gerarContaPagamentoNotas reloads each
						// note and skips any not in PROCESSAMENTO or NORMAL, so rejected and
						// unanswered notes get no accounts.
						gerarContaPagamentoNotas(notasFiscal);
					} catch (ExecutionException e) {
						log.error("Ocorreu um erro ao realizar a provisão/baixa das contas", e);
						NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao realizar provisão de contas");
					}

					if (!messageWarn.isEmpty()) {
						MessageHelper.openWarningMultiStatus("Erro ao enviar Lote de RPS", "RPS(s) não enviado(s).",
								messageWarn);
					}

					// The view's static viewer may be absent or disposed when this runs, so it is
					// refreshed only while it is still alive.
					if (NotaFiscalServicoView.getTvNotaFiscal() != null
							&& !NotaFiscalServicoView.getTvNotaFiscal().getTable().isDisposed()) {
						NotaFiscalServicoView.getTvNotaFiscal().refresh();
					}
				});
			}
		});

		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.setUser(true);
		job.schedule();

	}

	/**
	 * Schedules the reception job for the note's lote. When the job succeeds, its reply goes into
	 * respostaTransmissao for the polling loop. The CNAE code is passed only when the note has a
	 * non-blank one.
	 */
	private void enviarLoteRps(NotaFiscalServico notaFiscal, Preferencia preferencia) {

		final RecepcionarLoteRpsJob job;
		if (StringUtils.isBlank(notaFiscal.getCodigoCnae())) {
			job = new RecepcionarLoteRpsJob(notaFiscal.getLoteNfse(), "Transmitindo NFS-e",
					preferencia.getAmbienteNfse(), EmpresaHelper.getCertificadoEmpresaLogada(),
					EmpresaHelper.getParametrosEmpresaLogada().getRegimeEspecialEmpresa());
		} else {
			job = new RecepcionarLoteRpsJob(notaFiscal.getLoteNfse(), "Transmitindo NFS-e",
					preferencia.getAmbienteNfse(), EmpresaHelper.getCertificadoEmpresaLogada(),
					EmpresaHelper.getParametrosEmpresaLogada().getRegimeEspecialEmpresa(), notaFiscal.getCodigoCnae());
		}

		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(final IJobChangeEvent event) {

				// Only a result equal to Status.OK_STATUS stores a reply. Any other result is
				// logged, and the waiting loop for this note runs until the timeout.
				if (!event.getResult().equals(Status.OK_STATUS)) {

					log.error("Ocorreu um erro: " + event.getResult().getMessage());

				} else {
					respostaTransmissao.put(notaFiscal, job.getEnviarLoteRpsResposta());
				}
			}
		});

		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Resends a rejected note in two steps. The discard job runs first, and its done listener
	 * schedules enviarLoteRps only when the discard reply is SUCESSO. Any other reply, or a failed
	 * job, stores nothing, so the batch waits out the timeout for this note.
	 */
	private void descartarEnviarRps(final NotaFiscalServico notaFiscalServico, final Preferencia preferencia) {
		final DescartarRpsJob job = new DescartarRpsJob(notaFiscalServico, "Descartando RPS",
				preferencia.getAmbienteNfse(), EmpresaHelper.getCertificadoEmpresaLogada(),
				EmpresaHelper.getParametrosEmpresaLogada().getRegimeEspecialEmpresa());

		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(final IJobChangeEvent event) {

				if (!event.getResult().equals(Status.OK_STATUS)) {

					log.error("Ocorreu um erro: " + event.getResult().getMessage());

				} else {

					TecnoSpeedResposta tecnoSpeedResposta = job.getTecnoSpeedResposta();

					if (tecnoSpeedResposta.getSituacao().equals(TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum.SUCESSO)) {
						enviarLoteRps(notaFiscalServico, preferencia);
					}
				}
			}
		});

		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.setUser(true);
		job.schedule();

	}

	/**
	 * Opens the view of an issued note in the system browser. Nothing happens for a note with
	 * neither authentication code nor handle. The URL comes from the job, and a malformed URL or a
	 * browser failure is only logged.
	 */
	public void visualizarNFSe(final NotaFiscalServico notaFiscal) {
		try {

			if (this.getNotaLiberadaVisualizacao(notaFiscal)) {

				final Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
				final VisualizarNFSeJob job = new VisualizarNFSeJob("Gerando visualização da NFS-e",
						preferencia.getAmbienteNfse(), notaFiscal, EmpresaHelper.getCertificadoEmpresaLogada(),
						EmpresaHelper.getParametrosEmpresaLogada().getRegimeEspecialEmpresa());

				job.addJobChangeListener(new JobChangeAdapter() {

					@Override
					public void done(final IJobChangeEvent event) {

						if (!event.getResult().equals(Status.OK_STATUS)) {
							log.error("Ocorreu um erro: " + event.getResult().getMessage());
						} else {

							String urlNota = job.getUrl();
							log.info("URL para visualização da NFS-e: " + urlNota);
							// The browse call runs on the job listener thread, not on the SWT
							// thread.
							Desktop desk = Desktop.getDesktop();
							try {
								desk.browse(new URI(urlNota));
							} catch (IOException | URISyntaxException e) {
								log.error("Ocorreu um erro: " + e.getMessage());
							}
						}
					}
				});

				job.setRule(ISchedulingRuleHelper.getDefaultRule());
				job.setUser(true);
				job.schedule();
			}

		} catch (Exception e) {
			// Covers exceptions thrown while building or scheduling the job. Failures of the job
			// itself reach only the log, through the listener.
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao visualizar a NFS-e." + e.getMessage());
			log.error(e);
		}
	}

	/**
	 * A plain status query that never generates accounts.
	 */
	public void consultarSituacaoLoteNFSe(final NotaFiscalServico notaFiscal) {
		consultarSituacaoLoteNFSe(notaFiscal, false);
	}

	/**
	 * Queries the processing status of the note's lote. The lote number and RPS number must be
	 * set, since both are converted with toString. On success the reply is handled on the SWT
	 * thread. With gerarContasPagarReceber true, a move to PROCESSAMENTO or NORMAL also generates
	 * the note's receivables.
	 */
	public void consultarSituacaoLoteNFSe(final NotaFiscalServico notaFiscal, final boolean gerarContasPagarReceber) {

		final Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();

		ConsultaLoteRpsModel consultaLoteRpsModel = new ConsultaLoteRpsModel();
		consultaLoteRpsModel.setNumeroLote(notaFiscal.getLoteNfse().getNumeroLote().toString());
		consultaLoteRpsModel.setPrestador(notaFiscal.getPrestador());
		consultaLoteRpsModel.setNumeroProtocolo(notaFiscal.getNumeroProtocolo());
		consultaLoteRpsModel.setNumeroRps(notaFiscal.getNumeroRps().toString());
		consultaLoteRpsModel.setRps(notaFiscal);

		final ConsultarSituacaoLoteRpsJob job = new ConsultarSituacaoLoteRpsJob(consultaLoteRpsModel,
				"Consultando situação do lote de RPS", preferencia.getAmbienteNfse(),
				EmpresaHelper.getCertificadoEmpresaLogada(),
				EmpresaHelper.getParametrosEmpresaLogada().getRegimeEspecialEmpresa());

		// Add Change Listener for UI updates.
		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(final IJobChangeEvent event) {

				if (!event.getResult().equals(Status.OK_STATUS)) {

					log.error("Ocorreu um erro: " + event.getResult().getMessage());

				} else {

					Display.getDefault().syncExec(() -> {

						// A structured reply with a return message is shown as an error. Otherwise
						// its status code is mapped to StatusLoteRPSEnum through its text.
						if (job.getConsultaSitacaoLoteRpsResposta() instanceof EsConsultarSituacaoLoteRpsResposta) {
							EsConsultarSituacaoLoteRpsResposta situacaoLoteRpsEnvio = (EsConsultarSituacaoLoteRpsResposta) job
									.getConsultaSitacaoLoteRpsResposta();

							if (situacaoLoteRpsEnvio.getMensagemRetorno() != null) {

								String codigo = situacaoLoteRpsEnvio.getMensagemRetorno().getCodigo();
								String mensagem = situacaoLoteRpsEnvio.getMensagemRetorno().getMensagem();
								String correcao = situacaoLoteRpsEnvio.getMensagemRetorno().getCorrecao();

								log.warn("Lote RPS processado com erros");
								MessageHelper.openErrorMultiStatus("Consulta situação lote RPS",
										Arrays.asList("Lote RPS processado com erros", "Erro: " + codigo
												+ " - Mensagem: " + mensagem + (correcao != null && !correcao.isEmpty()
														? " | " + correcao : "")));
							} else {
								BigInteger nrLoteRps = situacaoLoteRpsEnvio.getNrLoteRps();
								StatusLoteRPSEnum statusLote = StatusLoteRPSEnum
										.getStatusLote(situacaoLoteRpsEnvio.getStLote().toString());

								// EQUIPLANO only reports the status. For ISS_NET, a lote not yet
								// processed moves a PENDENTE note to PROCESSAMENTO. A lote
								// processed successfully moves a PENDENTE or PROCESSAMENTO note to
								// NORMAL, then prints or emails the RPS and queries the NFS-e by
								// RPS to fill its number and authentication. Any other combination
								// only reports the status.
								if (preferencia.getProvedorNFSe().equals(ProvedorNFSeEnum.EQUIPLANO)) {
									MessageHelper.openInfoMultiStatus("Consulta situação lote RPS",
											"Consulta realizada com sucesso!",
											"Lote: " + nrLoteRps + " - Status: " + statusLote.getDescricao());
								} else if (preferencia.getProvedorNFSe().equals(ProvedorNFSeEnum.ISS_NET)) {

									if (statusLote.equals(StatusLoteRPSEnum.NAO_PROCESSADO)
											&& notaFiscal.getStatusRps().equals(StatusNFSeRpsEnum.PENDENTE)) {

										notaFiscal.setStatusRps(StatusNFSeRpsEnum.PROCESSAMENTO);
										salvar(notaFiscal);
										log.info("NFS-e salva com sucesso; status em PROCESSAMENTO.");
										if (gerarContasPagarReceber) {
											gerarContaPagarReceberNota(notaFiscal);
										}
									} else if (statusLote.equals(StatusLoteRPSEnum.PROCESSADO_COM_SUCESSO)
											&& (notaFiscal.getStatusRps().equals(StatusNFSeRpsEnum.PENDENTE)
													|| notaFiscal.getStatusRps()
															.equals(StatusNFSeRpsEnum.PROCESSAMENTO))) {
										notaFiscal.setStatusRps(StatusNFSeRpsEnum.NORMAL);
										salvar(notaFiscal);
										log.info("NFS-e salva com sucesso; status NORMAL.");
										if (gerarContasPagarReceber) {
											gerarContaPagarReceberNota(notaFiscal);
										}
										processarRetornoNotaFiscal(preferencia, notaFiscal);

										consultaNfseRps(notaFiscal);
									} else {
										MessageHelper.openInfoMultiStatus("Consulta situação lote RPS",
												"Consulta realizada com sucesso!",
												"Lote: " + nrLoteRps + " - Status: " + statusLote.getDescricao());
									}

								}

							}
							if (job.getConsultaSitacaoLoteRpsResposta() instanceof TecnoSpeedResposta) {
								TecnoSpeedResposta tecnoSpeedResposta = (TecnoSpeedResposta) job
										.getConsultaSitacaoLoteRpsResposta();
								salvarRetornoConsulta(tecnoSpeedResposta, notaFiscal);

								MessageHelper.openInfoMultiStatus("Consulta situação lote RPS",
										"Consulta realizada com sucesso!",
										"Lote: " + tecnoSpeedResposta.getNumeroLote() + " - Status: "
												+ tecnoSpeedResposta.getSituacao() + " - Mensagem: "
												+ tecnoSpeedResposta.getMensagem());
							}

							if (NotaFiscalServicoView.getTvNotaFiscal() != null
									&& !NotaFiscalServicoView.getTvNotaFiscal().getTable().isDisposed()) {
								NotaFiscalServicoView.getTvNotaFiscal().refresh();
							}

						}

						// For a TecnoSpeedResposta, the reply fields and mapped status are saved
						// through salvarRetornoConsulta and summed up in a dialog.
						if (job.getConsultaSitacaoLoteRpsResposta() instanceof TecnoSpeedResposta) {
							TecnoSpeedResposta tecnoSpeedResposta = (TecnoSpeedResposta) job
									.getConsultaSitacaoLoteRpsResposta();
							salvarRetornoConsulta(tecnoSpeedResposta, notaFiscal);

							MessageHelper.openInfoMultiStatus("Consulta situação lote RPS",
									"Consulta realizada com sucesso!",
									"Lote: " + tecnoSpeedResposta.getNumeroLote() + " - Status: "
											+ tecnoSpeedResposta.getSituacao() + " - Mensagem: "
											+ tecnoSpeedResposta.getMensagem());
						}

						if (NotaFiscalServicoView.getTvNotaFiscal() != null && !NotaFiscalServicoView.getTvNotaFiscal().getTable().isDisposed()) {
							NotaFiscalServicoView.getTvNotaFiscal().refresh();
						}

					});
				}
			}
		});

		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Query replies per note for consultarLoteRpsAll, filled by the listeners of the jobs
	 * scheduled in consultarLoteRps.
	 */
	private final Map<NotaFiscalServico, IConsultarLoteRpsResposta> respostaConsultaLoteRps = new HashMap<>();

	/**
	 * Queries the lote of every selected note in turn inside one job, then waits for each reply
	 * and updates the notes. Unlike the transmission batch, the notes are updated and saved on the
	 * listener thread. Only the dialogs and the table refresh go to the SWT thread.
	 */
	public void consultarLoteRpsAll(final List<NotaFiscalServico> notasFiscal) {
		respostaConsultaLoteRps.clear();

		final Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
		final Job job = new Job("Consultando lote do RPS") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Consultando RPS. Aguarde", notasFiscal.size());

				int i = 0;
				for (NotaFiscalServico notaFiscalServico : notasFiscal) {
					monitor.worked(i);

					monitor.setTaskName("Consultando RPS (aguarde)\nObs: Pode levar alguns segundos (depende da velocidade da internet)");
					monitor.subTask("Consultando RPS Nº: " + notaFiscalServico.getNumeroRps());

					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}

					consultarLoteRps(notaFiscalServico);

					i++;
				}

				yieldRule(monitor);
				return Status.OK_STATUS;
			}

		};

		// Add Change Listener for UI updates.
		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(final IJobChangeEvent event) {

				final ArrayList<String> messageWarn = Lists.newArrayList();
				final ArrayList<String> messageInfo = Lists.newArrayList();

				for (NotaFiscalServico notaFiscal : notasFiscal) {

					// Polls the same way as the transmission batch: every 250 ms until the reply
					// is present or timeoutWaitResult elapses.
					synchronized (job) {
						int timeexec = 0;
						log.info(String.format("Aguardar por %s minutos a resposta do Job: %s",
								timeoutWaitResult / 60000, job.getName()));
						while ((respostaConsultaLoteRps.get(notaFiscal) == null)
								&& (timeexec < timeoutWaitResult)) {
							try {
								job.wait(250);
								timeexec += 250;
								if ((timeexec % 1000) == 0) {
									log.info("Aguardando " + timeexec / 1000 + " segundos pela resposta do Job: "
											+ job.getName());
								}
							} catch (InterruptedException e) {
								log.debug("Interrompeu o job", e);
								Thread.currentThread().interrupt();
							}
						}
						log.info("Tempo de espera esgotado! Não mais aguardando a resposta do Job: "
								+ job.getName());
					}

					// Without a return message, every NFS-e in the list overwrites the note's
					// authentication code, emission date and number, so with several entries the
					// last one wins. For EQUIPLANO a cancellation entry marks CANCELADO with its
					// reason and date, and otherwise the note becomes NORMAL. For ISS_NET the
					// status is left as it is.
					if (respostaConsultaLoteRps.get(notaFiscal) instanceof EsConsultarLoteRpsResposta) {

						EsConsultarLoteRpsResposta consultarLoteRpsResposta =
								(EsConsultarLoteRpsResposta) respostaConsultaLoteRps.get(notaFiscal);

						if (consultarLoteRpsResposta.getMensagemRetorno() == null) {
							List<TcNfse> nfse = consultarLoteRpsResposta.getListaNfse().getNfse();
							for (TcNfse tcNfse : nfse) {
								notaFiscal.setCodigoAutenticacao(tcNfse.getNfse().getCdAutenticacao());
								notaFiscal.setDataEmissaoNfse(tcNfse.getNfse().getDtEmissaoNfs().toGregorianCalendar().getTime());
								notaFiscal.setNumeroNfse(Long.valueOf(tcNfse.getNfse().getNrNfs().toString()));

								if (preferencia.getProvedorNFSe().equals(ProvedorNFSeEnum.EQUIPLANO)) {
									if (tcNfse.getCancelamento() != null) {
										notaFiscal.setMotivoCancelamento(tcNfse.getCancelamento().getDsCancelamento());
										notaFiscal.setDataCancelamento(tcNfse.getCancelamento().getDtCancelamento().toGregorianCalendar().getTime());
										notaFiscal.setStatusRps(StatusNFSeRpsEnum.CANCELADO);

									} else {
										notaFiscal.setStatusRps(StatusNFSeRpsEnum.NORMAL);
									}

								} else if (preferencia.getProvedorNFSe().equals(ProvedorNFSeEnum.ISS_NET)) {

								}

								salvar(notaFiscal);
								messageInfo.add("Autenticação: " + notaFiscal.getCodigoAutenticacao() +
										" - Nr. NFS-e: " + notaFiscal.getNumeroNfse() +
										" - Situação: " + notaFiscal.getStatusRps().getDescricao());
							}
						} else {
							final String codigo = consultarLoteRpsResposta.getMensagemRetorno().getCodigo();
							final String mensagem = consultarLoteRpsResposta.getMensagemRetorno().getMensagem();
							final String correcao = consultarLoteRpsResposta.getMensagemRetorno().getCorrecao();

							// Each warning starts with the note's string form, so notes can be
							// told apart in the list.
							String msg = notaFiscal + " - Erro: " + codigo + " - Mensagem: " + mensagem +
									(correcao != null && !correcao.isEmpty() ? (" | " + correcao) : "");
							messageWarn.add(msg);
						}
					}

					// A TecnoSpeedResposta is applied through salvarRetornoConsulta before its
					// summary is added.
					if (respostaConsultaLoteRps.get(notaFiscal) instanceof TecnoSpeedResposta) {
						TecnoSpeedResposta tecnoSpeedResposta = (TecnoSpeedResposta) respostaConsultaLoteRps.get(notaFiscal);
						salvarRetornoConsulta(tecnoSpeedResposta, notaFiscal);

						messageInfo.add("Nº NFS-e: " + notaFiscal.getNumeroNfse() + " - Situação: " + notaFiscal.getStatusRps().getDescricao());
					}
				}

				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {

						// Several messages go into one multi-status dialog. Exactly one message
						// opens the status dialog for the first note of the list.
						if (!messageInfo.isEmpty()) {
							if (messageInfo.size() > 1) {
								MessageHelper.openInfoMultiStatus("Consulta situação lote RPS.",
										"Consulta realizada com sucesso.",
										messageInfo);
							} else {
								NotaFiscalServico nf = notasFiscal.get(0);
								ConsultaStatusNFSeDialog dialog = new ConsultaStatusNFSeDialog(nf);
								dialog.open();
							}
						}

						if (!messageWarn.isEmpty()) {
							MessageHelper.openWarningMultiStatus("Consulta situação lote RPS.",
									"Lote RPS processado com erros", messageWarn);
						}

						if (NotaFiscalServicoView.getTvNotaFiscal() != null
								&& !NotaFiscalServicoView.getTvNotaFiscal().getTable().isDisposed()) {
							NotaFiscalServicoView.getTvNotaFiscal().refresh();
						}
					}
				});
			}
		});

		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Copies every field of the reply onto the note and saves it. REJEITADA, ENVIADA, AUTORIZADA
	 * and CANCELADA map to REJEITADO_TECNOSPEED, PROCESSAMENTO, NORMAL and CANCELADO, and any
	 * other situation keeps the current status. Does nothing when either argument is null. A null
	 * situation in the reply throws.
	 */
	private void salvarRetornoConsulta(TecnoSpeedResposta tecnoSpeedResposta, NotaFiscalServico notaFiscal) {

		if (tecnoSpeedResposta != null && notaFiscal != null) {
			notaFiscal.setHandleTecnoSpeed(tecnoSpeedResposta.getHandle());
			notaFiscal.setNumeroNfse(tecnoSpeedResposta.getNumeroNfse());
			notaFiscal.setNumeroProtocolo(tecnoSpeedResposta.getNumeroProtocolo());
			notaFiscal.setMensagemRetornoTecnoSpeed(tecnoSpeedResposta.getMensagem());
			notaFiscal.setDataEmissaoNfse(tecnoSpeedResposta.getDataEmissaoNfse());
			notaFiscal.setDataCancelamento(tecnoSpeedResposta.getDataCancelamento());
			notaFiscal.setCodigoAutenticacao(tecnoSpeedResposta.getCodigoVerificacaoNfse());
			notaFiscal.setSituacaoRespostaTecnoSpeed(tecnoSpeedResposta.getSituacao());

			if (tecnoSpeedResposta.getSituacao().equals(SituacaoRespostaTecnoSpeedEnum.REJEITADA)) {
				notaFiscal.setStatusRps(StatusNFSeRpsEnum.REJEITADO_TECNOSPEED);
			}

			if (tecnoSpeedResposta.getSituacao().equals(SituacaoRespostaTecnoSpeedEnum.ENVIADA)) {
				notaFiscal.setStatusRps(StatusNFSeRpsEnum.PROCESSAMENTO);
			}

			if (tecnoSpeedResposta.getSituacao().equals(SituacaoRespostaTecnoSpeedEnum.AUTORIZADA)) {
				notaFiscal.setStatusRps(StatusNFSeRpsEnum.NORMAL);
			}

			if (tecnoSpeedResposta.getSituacao().equals(SituacaoRespostaTecnoSpeedEnum.CANCELADA)) {
				notaFiscal.setStatusRps(StatusNFSeRpsEnum.CANCELADO);
			}

			salvar(notaFiscal);
		}
	}

	/**
	 * Builds the lote query for one note. It stores the reply in respostaConsultaLoteRps when the
	 * job ends with Status.OK_STATUS. On failure nothing is stored, and the batch waits out the
	 * timeout. The protocol number is sent only for ISS_NET.
	 */
	private void consultarLoteRps(NotaFiscalServico notaFiscal) {

		final Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();

		ConsultaLoteRpsModel consultaLoteRpsModel = new ConsultaLoteRpsModel();
		consultaLoteRpsModel.setNumeroLote(notaFiscal.getLoteNfse().getNumeroLote().toString());
		consultaLoteRpsModel.setPrestador(notaFiscal.getPrestador());
		consultaLoteRpsModel.setNumeroRps(notaFiscal.getNumeroRps().toString());
		consultaLoteRpsModel.setRps(notaFiscal);
		if (preferencia.getProvedorNFSe().equals(ProvedorNFSeEnum.ISS_NET)) {
			consultaLoteRpsModel.setNumeroProtocolo(notaFiscal.getNumeroProtocolo());
		}

		final ConsultarLoteRpsJob job = new ConsultarLoteRpsJob(consultaLoteRpsModel, "Consultando lote do RPS",
				preferencia.getAmbienteNfse(), EmpresaHelper.getCertificadoEmpresaLogada(),
				EmpresaHelper.getParametrosEmpresaLogada().getRegimeEspecialEmpresa());

		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(final IJobChangeEvent event) {

				if (!event.getResult().equals(Status.OK_STATUS)) {

					log.error("Ocorreu um erro: " + event.getResult().getMessage());

				} else {
					respostaConsultaLoteRps.put(notaFiscal, job.getConsultarLoteRpsResposta());
				}
			}
		});

		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Cancellation replies per note for cancelarNfseAll, filled by the listeners of the jobs
	 * scheduled in cancelarNfse.
	 */
	private final Map<NotaFiscalServico, ICancelarNfseResposta> respostaCancelamentoLoteRps = new HashMap<>();

	/**
	 * Cancels the selected notes. When isTecnoSpeedProvedorNFSe holds and the municipality is one
	 * of those checked, the first matching municipality dialog opens and the method returns
	 * without using the list. Otherwise the generic dialog asks for a reason. On OK, every note
	 * must pass validarNFSCancelamento before any job starts, and a single failure aborts the
	 * whole batch.
	 */
	public void cancelarNfseAll(final List<NotaFiscalServico> notasFiscal) {
		respostaCancelamentoLoteRps.clear();

		if (PreferenciaHelper.isTecnoSpeedProvedorNFSe() && PreferenciaHelper.isMunicipioNFSeSaoJoseDosPinhaisPR()) {
			new NFSeSaoJoseDosPinhaisCancelamentoDialog().open();
			return;
		}

		if (PreferenciaHelper.isTecnoSpeedProvedorNFSe() && PreferenciaHelper.isMunicipioNFSeSalvadorBA()) {
			new NFSeSalvadorCancelamentoDialog().open();
			return;
		}

		if (PreferenciaHelper.isTecnoSpeedProvedorNFSe() && PreferenciaHelper.isMunicipioNFSeLuizEduardoMagalhaesBA()) {
			new NFSeLuizEduardoMagalhaesCancelamentoDialog().open();
			return;
		}

		if (PreferenciaHelper.isTecnoSpeedProvedorNFSe() && PreferenciaHelper.isMunicipioNFSeVilaVelhaES()) {
			new NFSeVilaVelhaCancelamentoDialog().open();
			return;
		}

		if (PreferenciaHelper.isTecnoSpeedProvedorNFSe() && PreferenciaHelper.isMunicipioNFSeUnaiMG()) {
			new NFSeUnaiMgCancelamentoDialog().open();
			return;
		}

		if (PreferenciaHelper.isTecnoSpeedProvedorNFSe() && PreferenciaHelper.isMunicipioNFSeTresLagoasMS()) {
			new NFSeTresLagoasMSCancelamentoDialog().open();
			return;
		}

		if (PreferenciaHelper.isTecnoSpeedProvedorNFSe() && PreferenciaHelper.isMunicipioNFSeVilaRicaMT()) {
			new NFSeVilaRicaMTCancelamentoDialog().open();
			return;
		}

		if (PreferenciaHelper.isTecnoSpeedProvedorNFSe() && PreferenciaHelper.isMunicipioNFSeNovaAlvoradaDoSul()) {
			new NFSeNovaAlvoradaDoSulMSCancelamentoDialog().open();
			return;
		}

		if (PreferenciaHelper.isTecnoSpeedProvedorNFSe() && PreferenciaHelper.isMunicipioNFSeCascavelPR()) {
			new NFSeCascavelPRCancelamentoDialog().open();
			return;
		}

		if (PreferenciaHelper.isTecnoSpeedProvedorNFSe() && PreferenciaHelper.isMunicipioNFSeUmuaramaPR()) {
			new NFSeUmuaramaPRCancelamentoDialog().open();
			return;
		}

		if (PreferenciaHelper.isTecnoSpeedProvedorNFSe() && PreferenciaHelper.isMunicipioNFSeAlcobacaBA()) {
			new NFSeAlcobacaBACancelamentoDialog().open();
			return;
		}

		if (PreferenciaHelper.isTecnoSpeedProvedorNFSe() && PreferenciaHelper.isMunicipioNFSeCambePR()) {
			new NFSeCambePRCancelamentoDialog().open();
			return;
		}

		// Cancelling or closing the dialog leaves every note untouched.
		final CancelamentoNFSeDialog cancelaDialog = new CancelamentoNFSeDialog();
		if (cancelaDialog.open() == Dialog.OK) {
			// The justification is read once and used for every note of the batch.
			final String justificativa = cancelaDialog.getJustificativa();
			for (NotaFiscalServico notaFiscalServico : notasFiscal) {
				if (!validarNFSCancelamento(notaFiscalServico)) {
					return;
				}
			}

			final Job job = new Job("Cancelando RPS") {
				@Override
				protected IStatus run(final IProgressMonitor monitor) {
					monitor.beginTask("Cancelando RPS. Aguarde", notasFiscal.size());

					int i = 0;
					for (NotaFiscalServico notaFiscalServico : notasFiscal) {

						// The reason sent is the dialog's code when one was given, else the typed
						// justification. The note itself always stores the justification.
						CancelarNfseEnvioModel cancelarNfse = new CancelarNfseEnvioModel();
						cancelarNfse.setNumeroNfse(notaFiscalServico.getNumeroNfse());
						cancelarNfse.setMotivoCancelamento(
								(StringUtils.isNotEmpty(cancelaDialog.getCodigo())) ? cancelaDialog.getCodigo()
										: justificativa);
						cancelarNfse.setPrestador(notaFiscalServico.getPrestador());
						cancelarNfse.setHandleTecnoSpeed(notaFiscalServico.getHandleTecnoSpeed());
						notaFiscalServico.setMotivoCancelamento(justificativa);

						monitor.worked(i);

						monitor.setTaskName("Cancelando RPS (aguarde)\nObs: Pode levar alguns segundos (depende da velocidade da internet)");
						monitor.subTask("Cancelando RPS Nº: " + notaFiscalServico.getNumeroRps());

						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}

						cancelarNfse(notaFiscalServico, cancelarNfse);

						i++;
					}

					yieldRule(monitor);
					return Status.OK_STATUS;
				}
			};

			// Add Change Listener for UI updates.
			job.addJobChangeListener(new JobChangeAdapter() {

				@Override
				public void done(final IJobChangeEvent event) {

					final ArrayList<String> messageWarn = Lists.newArrayList();
					final ArrayList<String> messageInfo = Lists.newArrayList();

					// Each note is awaited first and then handled in its own syncExec, so the SWT
					// thread is held only for the update, not during the wait.
					for (NotaFiscalServico notaFiscal : notasFiscal) {

						synchronized (job) {
							int timeexec = 0;
							log.debug(String.format("Aguardar por %s minutos a resposta do Job: %s",
									timeoutWaitResult / 60000, job.getName()));
							while ((respostaCancelamentoLoteRps.get(notaFiscal) == null)
									&& (timeexec < timeoutWaitResult)) {
								try {
									job.wait(250);
									timeexec += 250;
									if ((timeexec % 1000) == 0) {
										log.debug("Aguardando " + timeexec / 1000 + " segundos pela resposta do Job: "
												+ job.getName());
									}
								} catch (InterruptedException e) {
									log.debug("Interrompeu o job", e);
									Thread.currentThread().interrupt();
								}
							}
							log.info("Tempo de espera esgotado! Não mais aguardando a resposta do Job: "
									+ job.getName());
						}

						Display.getDefault().syncExec(new Runnable() {

							@Override
							public void run() {

								// With no return message the note is saved. The status becomes
								// CANCELADO, and the financial reversal and work-order
								// cancellation run, only when the reply reports success.
								if (respostaCancelamentoLoteRps.get(notaFiscal) instanceof EsCancelarNfseResposta) {
									EsCancelarNfseResposta cancelarNFSeEnvio = (EsCancelarNfseResposta) respostaCancelamentoLoteRps
											.get(notaFiscal);

									if (cancelarNFSeEnvio.getMensagemRetorno() != null) {

										final String codigo = cancelarNFSeEnvio.getMensagemRetorno().getCodigo();
										final String mensagem = cancelarNFSeEnvio.getMensagemRetorno().getMensagem();
										final String correcao = cancelarNFSeEnvio.getMensagemRetorno().getCorrecao();

										String msg = "Erro: " + codigo + " - Mensagem: " + mensagem
												+ (correcao != null && !correcao.isEmpty() ? " | " + correcao : "");
										messageWarn.add(msg);
									} else {
										if (cancelarNFSeEnvio.isSucesso()) {
											notaFiscal.setStatusRps(StatusNFSeRpsEnum.CANCELADO);
											notaFiscal.setDataCancelamento(cancelarNFSeEnvio.getDtCancelamento()
													.toGregorianCalendar().getTime());

											// The reversal runs before salvar. Work-order items
											// are cancelled only when the note has a non-empty
											// origin sale.
											gerarEstornoFinanceiro(justificativa, notaFiscal);

											if ((notaFiscal.getOrigemVenda() != null) && (!notaFiscal.getOrigemVenda().isEmpty())) {
												new OrdemServicoViewModel().cancelarFaturaItem(notaFiscal.getOrigemVenda(), notaFiscal);
											}
										}

										// The note is saved even when the reply reports no
										// success, and is then listed with its current status.
										salvar(notaFiscal);
										String msg = "Autenticação: " + notaFiscal.getCodigoAutenticacao()
												+ " - Nr. NFS-e: " + notaFiscal.getNumeroNfse()
												+ " - Situação: "
												+ notaFiscal.getStatusRps().getDescricao();
										messageInfo.add(msg);
									}
								}
								// A TecnoSpeedResposta marks the note CANCELADO, stores its
								// situation and message, and saves it.
								if (respostaCancelamentoLoteRps.get(notaFiscal) instanceof TecnoSpeedResposta) {
									TecnoSpeedResposta tecnoSpeedResposta = (TecnoSpeedResposta) respostaCancelamentoLoteRps
											.get(notaFiscal);

									notaFiscal.setSituacaoRespostaTecnoSpeed(tecnoSpeedResposta.getSituacao());
									notaFiscal.setStatusRps(StatusNFSeRpsEnum.CANCELADO);
									notaFiscal.setMensagemRetornoTecnoSpeed(tecnoSpeedResposta.getMensagem());

									salvar(notaFiscal);
									String msg = "Número NFS-e: " + notaFiscal.getNumeroNfse() + " - Situação: "
											+ notaFiscal.getStatusRps().getDescricao()
											+ " - Mensagem: " + notaFiscal.getMensagemRetornoTecnoSpeed();

									messageInfo.add(msg);
								}
							}
						});
					}

					// The summary dialogs open only after every note has been awaited and handled.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							if (!messageInfo.isEmpty()) {
								MessageHelper.openInfoMultiStatus("Retorno do Cancelamento da NFS-e",
										"Cancelamento realizado com sucesso!", messageInfo);
							}

							if (!messageWarn.isEmpty()) {
								MessageHelper.openWarningMultiStatus("Retorno do Cancelamento da NFS-e",
										"Erro ao realizar o cancelamento.", messageWarn);
							}

							if (NotaFiscalServicoView.getTvNotaFiscal() != null
									&& !NotaFiscalServicoView.getTvNotaFiscal().getTable().isDisposed()) {
								NotaFiscalServicoView.getTvNotaFiscal().refresh();
							}
						}
					});

				}
			});

			job.setRule(ISchedulingRuleHelper.getDefaultRule());
			job.setUser(true);
			job.schedule();
		}
	}

	/**
	 * Schedules the cancellation job for one note and stores the reply in
	 * respostaCancelamentoLoteRps on Status.OK_STATUS. A failed job leaves no entry, so the batch
	 * waits out the timeout for that note.
	 */
	private void cancelarNfse(final NotaFiscalServico notaFiscal, final CancelarNfseEnvioModel cancelarNfse) {

		final Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
		final CancelarNFSeJob job = new CancelarNFSeJob(cancelarNfse, "Cancelando NFS-e",
				preferencia.getAmbienteNfse(),
				EmpresaHelper.getCertificadoEmpresaLogada(),
				EmpresaHelper.getParametrosEmpresaLogada().getRegimeEspecialEmpresa());

		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(final IJobChangeEvent event) {

				if (!event.getResult().equals(Status.OK_STATUS)) {

					log.error("Ocorreu um erro: " + event.getResult().getMessage());

				} else {

					respostaCancelamentoLoteRps.put(notaFiscal, job.getEmissorNfseResposta());
				}
			}
		});

		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Asks the provider for the NFS-e that matches the note's RPS and applies the reply on the SWT
	 * thread through asyncExec, so the caller does not wait. A structured reply without a message
	 * copies the authentication code and the NFS-e and RPS numbers, and marks CANCELADO when
	 * flagged. A TecnoSpeedResposta goes through salvarRetornoConsulta.
	 */
	public void consultaNfseRps(NotaFiscalServico notaFiscal) {
		final Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();

		final ConsultaNfseRpsEnvioModel consultarNfseRps = new ConsultaNfseRpsEnvioModel();
		consultarNfseRps.setRps(notaFiscal);
		consultarNfseRps.setPrestador(notaFiscal.getPrestador());

		final ConsultarNFSeRpsJob job = new ConsultarNFSeRpsJob(consultarNfseRps, "Consultando NFS-e por RPS",
				preferencia.getAmbienteNfse(),
				EmpresaHelper.getCertificadoEmpresaLogada(),
				EmpresaHelper.getParametrosEmpresaLogada().getRegimeEspecialEmpresa());

		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(final IJobChangeEvent event) {

				if (!event.getResult().equals(Status.OK_STATUS)) {

					log.error("Ocorreu um erro: " + event.getResult().getMessage());

				} else {

					Display.getDefault().asyncExec(new Runnable() {

						public void run() {

							if (job.getConsultarNfsePorRpsResposta() instanceof EsConsultarNfsePorRpsResposta) {

								EsConsultarNfsePorRpsResposta consultarNfsePorRpsResposta = (EsConsultarNfsePorRpsResposta) job.getConsultarNfsePorRpsResposta();

								if (consultarNfsePorRpsResposta.getMensagemRetorno() != null) {

									final String codigo = consultarNfsePorRpsResposta.getMensagemRetorno().getCodigo();
									final String mensagem = consultarNfsePorRpsResposta.getMensagemRetorno().getMensagem();
									final String correcao = consultarNfsePorRpsResposta.getMensagemRetorno().getCorrecao();

									MessageHelper.openErrorMultiStatus("Retorno da Consulta de NFS-e por RPS:",
											"Erro: " + codigo + " - Mensagem: " + mensagem +
													(correcao != null && !correcao.isEmpty() ? " | " + correcao : ""));
								} else {

									notaFiscal.setCodigoAutenticacao(consultarNfsePorRpsResposta.getNfse()
											.getCdAutenticacao());
									notaFiscal.setNumeroNfse(Long.valueOf(consultarNfsePorRpsResposta.getNfse()
											.getNrNfse().toString()));
									notaFiscal.setNumeroRps(Long.valueOf(consultarNfsePorRpsResposta.getNfse()
											.getNrRps().toString()));

									// isStatusCancelado returns a Boolean that must be non-null
									// for equals to be called. A false value leaves the status
									// unchanged.
									if (consultarNfsePorRpsResposta.getNfse().isStatusCancelado().equals(Boolean.TRUE)) {
										notaFiscal.setStatusRps(StatusNFSeRpsEnum.CANCELADO);
									}
									salvar(notaFiscal);

									MessageHelper.openInfoMultiStatus("Consulta de NFS-e por RPS",
											"Consulta realizada com sucesso!",
											"Autenticação: " + notaFiscal.getCodigoAutenticacao() + " - Nr. NFS-e: "
													+ notaFiscal.getNumeroNfse() + " - Situação: "
													+ notaFiscal.getStatusRps().getDescricao());

								}
							}

							if (job.getConsultarNfsePorRpsResposta() instanceof TecnoSpeedResposta) {
								TecnoSpeedResposta tecnoSpeedResposta = (TecnoSpeedResposta) job
										.getConsultarNfsePorRpsResposta();

								salvarRetornoConsulta(tecnoSpeedResposta, notaFiscal);
								MessageHelper.openInfoMultiStatus("Consulta de NFS-e por RPS",
										"Consulta realizada com sucesso!", "Número NFS-e: "
												+ notaFiscal.getNumeroNfse() + " - Situação: "
												+ notaFiscal.getStatusRps().getDescricao());
							}


							if (NotaFiscalServicoView.getTvNotaFiscal() != null
									&& !NotaFiscalServicoView.getTvNotaFiscal().getTable().isDisposed()) {
								NotaFiscalServicoView.getTvNotaFiscal().refresh();
							}
						}

					});
				}
			}
		});

		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Builds an unscheduled query job with the current preference, certificate and special regime.
	 * The caller adds listeners and schedules it.
	 */
	public ConsultarNFSeJob consultaNfseJob(final ConsultaNfseModel consultaNfse) {

		final Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();

		return new ConsultarNFSeJob(consultaNfse, "Consultando NFS-e", preferencia.getAmbienteNfse(),
				EmpresaHelper.getCertificadoEmpresaLogada(),
				EmpresaHelper.getParametrosEmpresaLogada().getRegimeEspecialEmpresa());
	}

	/**
	 * Runs a general NFS-e query for one note. The reply is cast straight to
	 * EsConsultarNfseResposta, so this path expects that reply type. Every NFS-e in the list
	 * overwrites the note's fields and is saved, and a cancellation entry marks CANCELADO with
	 * reason and date. The closing message shows the lote number and the current status.
	 */
	public void consultaNfse(final ConsultaNfseModel consultaNfse, final NotaFiscalServico notaFiscal) {

		final ConsultarNFSeJob job = consultaNfseJob(consultaNfse);

		// Add Change Listener for UI updates.
		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(final IJobChangeEvent event) {
				log.info("DONE");

				if (!event.getResult().equals(Status.OK_STATUS)) {

					log.error("Ocorreu um erro: " + event.getResult().getMessage());

				} else {

					Display.getDefault().asyncExec(new Runnable() {

						public void run() {

							EsConsultarNfseResposta consultarNfseResposta = (EsConsultarNfseResposta) job.getConsultaNfseResposta();

							if (consultarNfseResposta.getMensagemRetorno() == null) {

								List<TcNfse> nfse = consultarNfseResposta.getListaNfse().getNfse();

								for (TcNfse tcNfse : nfse) {

									notaFiscal.setCodigoAutenticacao(tcNfse.getNfse().getCdAutenticacao());
									notaFiscal.setDataEmissaoNfse(tcNfse.getNfse().getDtEmissaoNfs().toGregorianCalendar().getTime());
									notaFiscal.setNumeroNfse(Long.valueOf(tcNfse.getNfse().getNrNfs().toString()));

									if (tcNfse.getCancelamento() != null) {
										notaFiscal.setMotivoCancelamento(tcNfse.getCancelamento().getDsCancelamento());
										notaFiscal.setDataCancelamento(tcNfse.getCancelamento().getDtCancelamento().toGregorianCalendar().getTime());
										notaFiscal.setStatusRps(StatusNFSeRpsEnum.CANCELADO);
									}
									salvar(notaFiscal);
								}
								MessageHelper.openInfoMultiStatus("Retorno da Consulta de NFS-e:", "Consulta realizada com sucesso!",
										"Lote: " + notaFiscal.getLoteNfse().getNumeroLote() + " - Status: " + notaFiscal.getStatusRps().getDescricao());

							} else {
								final String codigo = consultarNfseResposta.getMensagemRetorno().getCodigo();
								final String mensagem = consultarNfseResposta.getMensagemRetorno().getMensagem();
								final String correcao = consultarNfseResposta.getMensagemRetorno().getCorrecao();

								MessageHelper.openErrorMultiStatus("Retorno da Consulta de RPS.", Arrays.asList(
										"Erro: " + codigo + " - Mensagem: " + mensagem + (correcao != null && !correcao.isEmpty()
												? (" | " + correcao) : "")));
							}
							if (NotaFiscalServicoView.getTvNotaFiscal() != null
									&& !NotaFiscalServicoView.getTvNotaFiscal().getTable().isDisposed()) {
								NotaFiscalServicoView.getTvNotaFiscal().refresh();
							}
						}

					});
				}
			}
		});

		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Generates an RPS report file for each selected note, checks that all notes share one
	 * customer, then emails the files to listaEmails. Each failure becomes an error status of the
	 * job. On OK, a success notice names the address from getEmailDestinatario. Unlike the other
	 * jobs here, this one sets no scheduling rule.
	 */
	public void enviarRPSPorEmail(final List<NotaFiscalServico> notasSelecionadas, final List<String> listaEmails) {
		final Job job = new Job("Enviando email") {

			@Override
			protected void canceling() {
				throw new OperationCanceledException("Operação cancelada");
			}

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Processando dados para enviar por email", IProgressMonitor.UNKNOWN);
				String msgError = "Não foi possível enviar o email!\nMotivo: ";
				List<File> danfes = new ArrayList<>();
				for (NotaFiscalServico notaFiscal : notasSelecionadas) {
					try {
						// The report parameters are the note id plus the company logo, decoded
						// from the preference bytes when present. The preference is looked up
						// again for every note.
						Map<String, Object> parametros = new HashMap<String, Object>();
						PreferenciaService preferenciaService = new PreferenciaService();
						Preferencia pref = preferenciaService.findPreferencia(EmpresaHelper.getEmpresaLogada());
						parametros.put("id", notaFiscal.getId());

						if (pref.getImagem() != null) {
							ByteArrayInputStream baots = new ByteArrayInputStream(pref.getImagem());
							BufferedImage image = ImageIO.read(baots);
							parametros.put("imagem", image);
						}

						JasperPrint jprint = JasperReportsGenerator.generateReport(Relatorios.RPS, parametros);
						File danfeFile = JasperReportsGenerator.exportarRelatorioParaArquivo(jprint,
								"RPS_" + notaFiscal.getNumeroRps());
						danfes.add(danfeFile);

					} catch (IOException e) {
						// An unreadable logo or report file ends the whole job with an error. It
						// also sends an error task through the API, and no email is sent.
						log.error("Não encontrado os parâmetros para o relatório RPS. ", e);
						VelvonorApi api = new VelvonorApi();
						api.sendErrorTask(EmpresaHelper.getEmpresaLogada(),
								"Verifique as configurações do email nas preferências", ExceptionHelper.getStackTrace(e),
								ReasonErrorTaskEnum.ERRO);
						return MessageHelper
								.createErrorStatus("Não foi possível gerar o RPS, pois não foi usar a logo da empresa");
					}
				}
				try {
					monitor.subTask("Verificando o destinatário");
					// The first note's customer is the reference for the same-customer check.
					NotaFiscalServico nf = new NotaFiscalServico();
					if (!notasSelecionadas.isEmpty()) {
						nf = notasSelecionadas.get(0);
					}
					// With several notes, each must have the same customer as the first, or both
					// must have none. The first mismatch ends the job with an error status before
					// any mail is sent.
					if (notasSelecionadas.size() > 1) {
						for (NotaFiscalServico notaFiscal : notasSelecionadas) {
							if ((notaFiscal.getTomador() == null && nf.getTomador() == null)
									|| notaFiscal.getTomador().equals(nf.getTomador())) {
								continue;
							} else {
								return MessageHelper
										.createErrorStatus("Para enviar mais de um RPS por e-mail os clientes devem ser iguais!");
							}
						}
					}

					// Sets the thread context class loader to this class's loader before mailing,
					// so code that loads resources through the context loader resolves them
					// through this class's loader.
					Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

					monitor.subTask("Preparando para enviar email");
					// Any status other than Status.OK_STATUS from the helper ends the job with an
					// error.
					if (EmailHelper.enviarEmailNfse(notasSelecionadas,
							PreferenciaHelper.getPreferenciaEmpresaLogada(),
							danfes,
							listaEmails,
							getEmailDestinatario(notasSelecionadas.get(0).getDestinatario())) != Status.OK_STATUS) {
						return MessageHelper.createErrorStatus("Nenhum dos emails funcionou.");
					}
				} catch (NullNotaFiscalException e) {
					log.error(msgError + "A nota fiscal não foi informada", e);
					return MessageHelper.createExceptionStatus(msgError + "A Nota fiscal não foi informada",
							e);
				} catch (MessagingException e) {
					log.error(
							msgError + "Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!",
							e);
					return MessageHelper.createExceptionStatus(
							msgError + "Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!",
							e);
				} catch (PreferenciasInvalidasException e) {
					log.error(msgError + "As preferências do e-mail são inválidas. Certifique-as", e);
					return MessageHelper.createExceptionStatus(
							msgError + "As preferências do e-mail são inválidas. Certifique-as", e);
				} catch (NullDestinatarioException e) {
					log.error(msgError + "O destinatário não foi informado!", e);
					return MessageHelper.createExceptionStatus(msgError + "O destinatário não foi informado!",
							e);
				} catch (OperationCanceledException e) {
					log.error(msgError + "Erro ao cancelar operação", e);
					return MessageHelper.createExceptionStatus(msgError + "Erro ao cancelar operação", e);
				} catch (GeneralSecurityException e) {
					log.error(msgError + "Falha na segurança do envio do e-mail");
					return MessageHelper
							.createExceptionStatus(msgError + "Falha na segurança do envio do e-mail", e);
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};

		job.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {
				// The success notice runs asynchronously on the SWT thread and calls
				// getEmailDestinatario again for the first note's recipient.
				if (event.getResult().equals(Status.OK_STATUS)) {
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							if (!notasSelecionadas.isEmpty()) {
								NotifierHelper
										.notifySuccess("E-mail enviado com sucesso",
												"E-mail com o RPS foi enviado com sucesso para o endereço: "
														+ getEmailDestinatario(
																notasSelecionadas.get(0).getDestinatario()));
							}

						}
					});
				}
			}
		});

		job.setUser(true);
		job.schedule();
	}

	/**
	 * Shows the RPS on the SWT thread without waiting. When the preference enables automatic
	 * sending, it emails the RPS to the addresses chosen for the recipient. An empty or null list
	 * sends nothing.
	 */
	private void processarRetornoNotaFiscal(final Preferencia preferencia,
			final NotaFiscalServico notaFiscalServico) {
		Display.getDefault().asyncExec(() -> gerarRPS(notaFiscalServico));

		if (preferencia.getEnvioAutomaticoRPS()) {

			ArrayList<NotaFiscalServico> notas = Lists.newArrayList();
			notas.add(notaFiscalServico);

			List<String> listaEmails = getListaEmail(notaFiscalServico);

			if (listaEmails != null && !listaEmails.isEmpty()) {
				enviarRPSPorEmail(notas, listaEmails);
			}
		}
	}

	/**
	 * Records cash movements for a transmitted note: one movement typed SV per payment except
	 * client credit and voucher, plus a change movement typed TR for the note's troco.
	 */
	public void gerarCaixaNota(final NotaFiscalServico notaFiscalServico) {
		MovimentacaoCaixaService movimentacaoCaixaService = new MovimentacaoCaixaService();

		boolean isValeTroco = false;
		for (FormaPagamentoNFS pgto : notaFiscalServico.getFormasPagamentos()) {
			if (!pgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)
					&& !pgto.getForma().equals(FormaPagamentoEnum.VALE)) {
				movimentacaoCaixaService.gerarMovimentacaoTransmissaoNFS(pgto.getMotivoMovimentacao(), "SV",
						pgto.getValorPago(),
						notaFiscalServico, pgto.getForma());
			}
			// A voucher payment whose voucher issued a change voucher prints that change voucher
			// and suppresses the cash change movement below.
			if (pgto.getForma().equals(FormaPagamentoEnum.VALE) && pgto.getVale() != null) {
				if (pgto.getVale().getValeTroco() != null) {
					new MovimentacaoCreditoEntradaViewModel().imprimirValeCliente(pgto.getVale().getValeTroco(), true);
					isValeTroco = true;
				}
			}
		}
		// Change is paid out as cash only when it is positive and no change voucher was printed.
		// Example: troco 15 with a cash payment gives a TR movement of 15, while troco 15 with a
		// change voucher gives none.
		if ((notaFiscalServico.getTroco().compareTo(BigDecimal.ZERO) > 0) && (!isValeTroco)) {
			movimentacaoCaixaService.gerarMovimentacaoTrocoNFS(
					"Troco para cliente referente a pagamento do RPS Nº:" + notaFiscalServico.getNumeroRps(),
					"TR", notaFiscalServico.getTroco(), notaFiscalServico);
		}
	}

	/**
	 * Each note is reloaded from the database by id, so the status saved by the listeners decides.
	 * Only PROCESSAMENTO and NORMAL generate accounts. Reassigning the loop variable leaves the
	 * caller's list unchanged.
	 */
	public void gerarContaPagamentoNotas(List<NotaFiscalServico> notas) throws ExecutionException {
		for (NotaFiscalServico nota : notas) {
			nota = new NotaFiscalServicoService().find(nota.getId());

			if (nota.getStatusRps().equals(StatusNFSeRpsEnum.PROCESSAMENTO)
					|| nota.getStatusRps().equals(StatusNFSeRpsEnum.NORMAL)) {
				gerarContaPagarReceberNota(nota);
			} else {
				log.warn("Não será gerada a provisão/baixa das contas, pois a NFS-e não está em PROCESSAMENTO ou não foi APROVADA");
			}
		}
	}

	/**
	 * First places the change on a payment, then handles each payment. OUTROS with NAO_MOVIMENTAR
	 * is skipped. Credit sale, cards, bank slip and OUTROS with PROVISIONAR are provisioned per
	 * installment when they have installments. Every other payment except client credit and
	 * voucher is settled at once, so a credit sale without installments is settled, not
	 * provisioned.
	 */
	private void gerarContaPagarReceberNota(NotaFiscalServico nota) {
		log.info("Gerando conta a receber referente à nota fiscal de serviço");

		lancarValorTrocoNoPagamento(nota);

		for (FormaPagamentoNFS pgto : nota.getFormasPagamentos()) {
			if (pgto.getForma().equals(FormaPagamentoEnum.OUTROS)
					&& pgto.getMovimentacaoOutro().equals(MovimentacaoPagamentoOutroEnum.NAO_MOVIMENTAR)) {
				continue;
			}

			if ((pgto.getForma().equals(FormaPagamentoEnum.CREDIARIO)
					|| pgto.getForma().equals(FormaPagamentoEnum.CARTAODEBITO)
					|| pgto.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO)
					|| pgto.getForma().equals(FormaPagamentoEnum.BOLETO_BANCARIO)
					|| (pgto.getForma().equals(FormaPagamentoEnum.OUTROS) && pgto.getMovimentacaoOutro()
							.equals(MovimentacaoPagamentoOutroEnum.PROVISIONAR)))
					&& pgto.getParcelas() != null && (!pgto.getParcelas().isEmpty())) {

				FormaPagamentoViewModel.provisionarContasPorParcela(pgto, pgto.getParcelas());
			} else {
				if (!pgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)
						&& !pgto.getForma().equals(FormaPagamentoEnum.VALE)) {
					baixarContaPagarReceber(pgto, nota);
				}
			}
			// A voucher payment with a change voucher prints that voucher.
			if (pgto.getForma().equals(FormaPagamentoEnum.VALE) && pgto.getVale() != null) {
				if (pgto.getVale().getValeTroco() != null) {
					new MovimentacaoCreditoEntradaViewModel().imprimirValeCliente(pgto.getVale().getValeTroco(), true);
				}
			}
		}
	}

	/**
	 * Assigns the note's change to one payment, searched in this order: cash, cheque, cards,
	 * voucher. The search stops at the first payment of the current kind whose troco already
	 * equals the change, or whose paid amount exceeds the change; that payment then receives it.
	 * Example: change 20 with cash 10 and cheque 100 passes over the cash and puts 20 on the
	 * cheque. When nothing qualifies, the change is not placed. Each payment's troco must be
	 * non-null.
	 */
	private void lancarValorTrocoNoPagamento(NotaFiscalServico nota) {
		if (nota.getValorTroco() != null && nota.getValorTroco().compareTo(BigDecimal.ZERO) > 0) {

			log.info("Verificando os pagamentos para inserir o troco");

			for (FormaPagamentoNFS pgto : nota.getFormasPagamentos()) {
				if (pgto.getForma().equals(FormaPagamentoEnum.DINHEIRO)) {
					if (pgto.getTroco().compareTo(nota.getValorTroco()) == 0) {
						return;
					}
					if (pgto.getValorPago().compareTo(nota.getValorTroco()) > 0) {
						pgto.setTroco(nota.getValorTroco());
						log.info(String.format("Troco %s inserido na forma de pagamento DINHEIRO",
								nota.getValorTroco()));
						return;
					}
				}
			}

			for (FormaPagamentoNFS pgto : nota.getFormasPagamentos()) {
				if (pgto.getForma().equals(FormaPagamentoEnum.CHEQUE)) {
					if (pgto.getTroco().compareTo(nota.getValorTroco()) == 0) {
						return;
					}
					if (pgto.getValorPago().compareTo(nota.getValorTroco()) > 0) {
						pgto.setTroco(nota.getValorTroco());
						log.info(String.format("Troco %s inserido na forma de pagamento CHEQUE",
								nota.getValorTroco()));
						return;
					}
				}
			}

			for (FormaPagamentoNFS pgto : nota.getFormasPagamentos()) {
				if (pgto.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO)
						|| pgto.getForma().equals(FormaPagamentoEnum.CARTAODEBITO)) {
					if (pgto.getTroco().compareTo(nota.getValorTroco()) == 0) {
						return;
					}
					if (pgto.getValorPago().compareTo(nota.getValorTroco()) > 0) {
						pgto.setTroco(nota.getValorTroco());
						log.info(String.format("Troco %s inserido na forma de pagamento CARTÃO",
								nota.getValorTroco()));
						return;
					}
				}
			}

			for (FormaPagamentoNFS pgto : nota.getFormasPagamentos()) {
				if (pgto.getForma().equals(FormaPagamentoEnum.VALE)) {
					if (pgto.getTroco().compareTo(nota.getValorTroco()) == 0) {
						return;
					}
					if (pgto.getValorPago().compareTo(nota.getValorTroco()) > 0) {
						pgto.setTroco(nota.getValorTroco());
						log.info(String.format("Troco %s inserido na forma de pagamento VALE",
								nota.getValorTroco()));
						return;
					}
				}
			}

		}
	}

	/**
	 * Deprecated path that creates receivable accounts directly. With installments, it creates one
	 * RECEBER account per installment with that installment's due date and value, uses the card
	 * machine's bank account as settlement account for card payments, and prints promissory notes
	 * for credit sales. Without installments, it creates a single account due today for the paid
	 * amount, with printing for cash or OUTROS.
	 */
	@Deprecated
	public void provisionarContaPagarReceber(FormaPagamentoNFS pgto, NotaFiscalServico nota)
			throws ExecutionException {

		ContaPagarReceberViewModel contaPagarReceberViewModel = new ContaPagarReceberViewModel();
		ContaPagarReceber contaPagarReceber = null;
		List<ContaPagarReceber> contas = new ArrayList<>();

		if ((pgto.getParcelas() != null) && (!pgto.getParcelas().isEmpty())) {
			for (ParcelaPagamentoNFS parcela : pgto.getParcelas()) {
				contaPagarReceber = new ContaPagarReceber();
				// For card payments the machine must be set, since its bank account is read. Other
				// forms get no settlement account.
				contaPagarReceber.setContaBaixa((pgto.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO)
						|| pgto.getForma().equals(FormaPagamentoEnum.CARTAODEBITO))
								? pgto.getMaquinaCartao().getContaBancaria() : null);
				contaPagarReceber.setNatureza(PreferenciaHelper.getPreferenciaEmpresaLogada().getNaturezaPadraoNfs());
				contaPagarReceber.setNotaFiscalServico(nota);
				contaPagarReceber.setFormaPagamento(pgto.getForma());
				contaPagarReceber.setDtEmissaoRps(new Date());
				contaPagarReceber.setNumeroRps(nota.getNumeroRps());
				contaPagarReceber.setDataVencimento(parcela.getDataVencimento());
				contaPagarReceber.setTipo(PagarReceberEnum.RECEBER);
				contaPagarReceber.setClienteFornecedor(nota.getTomador());
				contaPagarReceber.setEmpresa(EmpresaHelper.getEmpresaLogada());
				contaPagarReceber.setOrigem(new OrigemService().findByDescricao("NFS-e".toString()));
				contaPagarReceber.setGrupoDespesaReceita(
						PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoNfs());
				contaPagarReceber.setObservacao("Conta oriunda da emissão de RPS");
				contaPagarReceber.setNrParcela(parcela.getNumeroParcela());
				contaPagarReceber.setValor(parcela.getValor());
				// The document number is fetched for each account just before that account is
				// saved.
				contaPagarReceber.setNumeroDocumento(contaPagarReceberViewModel.getProximoNumDocumento());

				contaPagarReceberViewModel.salvar(contaPagarReceber);
				contas.add(contaPagarReceber);
			}

			if (pgto.getForma().equals(FormaPagamentoEnum.CREDIARIO)) {
				ParametroImpressaoHelper.imprimirOuVisualizarPromissorias(contas);
			}

		} else {

			contaPagarReceber = new ContaPagarReceber();
			contaPagarReceber.setNatureza(PreferenciaHelper.getPreferenciaEmpresaLogada().getNaturezaPadraoNfs());
			contaPagarReceber.setNotaFiscalServico(nota);
			contaPagarReceber.setFormaPagamento(pgto.getForma());
			contaPagarReceber.setDtEmissaoRps(new Date());
			contaPagarReceber.setNumeroRps(nota.getNumeroRps());
			contaPagarReceber.setDataVencimento(new Date());
			contaPagarReceber.setTipo(PagarReceberEnum.RECEBER);
			contaPagarReceber.setClienteFornecedor(nota.getTomador());
			contaPagarReceber.setEmpresa(EmpresaHelper.getEmpresaLogada());
			contaPagarReceber.setOrigem(new OrigemService().findByDescricao("NFS-e".toString()));
			contaPagarReceber
					.setGrupoDespesaReceita(PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoNfc());
			contaPagarReceber.setObservacao("Conta oriunda da emissão de RPS");
			contaPagarReceber.setNrParcela(1);
			contaPagarReceber.setValor(pgto.getValorPago());
			contaPagarReceber.setNumeroDocumento(contaPagarReceberViewModel.getProximoNumDocumento());

			contaPagarReceberViewModel.salvar(contaPagarReceber);

			if (pgto.getForma().equals(FormaPagamentoEnum.DINHEIRO)
					|| pgto.getForma().equals(FormaPagamentoEnum.OUTROS)) {
				// On this path contas is still empty, and the helper receives the single account
				// as its second argument.
				ParametroImpressaoHelper.imprimirOuVisualizarPromissorias(contas, contaPagarReceber);
			}
		}

		log.info("Valor da nota lançado ao contas com sucesso!");
	}

	/**
	 * Settles the payment's accounts through FormaPagamentoViewModel, then saves the note, once
	 * per settled payment.
	 */
	private void baixarContaPagarReceber(FormaPagamentoNFS pgto, NotaFiscalServico nota) {
		FormaPagamentoViewModel.baixarContas(pgto);
		salvar(nota);

		log.info("Valor da nota lançado ao contas com sucesso!");
	}

	/**
	 * Reverses the money side of a cancelled note. With no linked accounts, each cash movement of
	 * the note is reversed with a reason naming the RPS number and the justification. With
	 * accounts, they are cancelled through ContaPagarReceberViewModel. Client-credit payments then
	 * return their value to the client's credit, and voucher payments cancel the voucher.
	 */
	private void gerarEstornoFinanceiro(String justificativa, NotaFiscalServico notaFiscal) {
		List<ContaPagarReceber> contasPagarReceber = Lists.newArrayList();
		contasPagarReceber = new ContaPagarReceberService().getContasNotaFiscalServico(notaFiscal);

		if ((contasPagarReceber == null) || (contasPagarReceber.isEmpty())) {
			MovimentacaoCaixaService movimentacaoCaixaService = new MovimentacaoCaixaService();
			List<MovimentacaoCaixa> movimentacaoByNotaServico = movimentacaoCaixaService
					.findByNotaServico(notaFiscal);

			String motivo = "Cancelado RPS Nº" + notaFiscal.getNumeroRps() + ": " + justificativa + ".";
			for (MovimentacaoCaixa movimentacao : movimentacaoByNotaServico) {
				movimentacaoCaixaService.gerarEstornoNFS(movimentacao, motivo, movimentacao.getValor(),
						notaFiscal);
			}

		} else {

			new ContaPagarReceberViewModel().cancelarContas(contasPagarReceber,
					"Cancelamento de RPS Nº " + notaFiscal.getNumeroRps());
			log.info("Cancelado as contas e estornado suas respectivas movimenteções, referente a nota cancelada");
		}

		for (FormaPagamentoNFS formaPgto : notaFiscal.getFormasPagamentos()) {
			if (formaPgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
				// The outgoing credit movement is marked CANCELADO and its value is added back: a
				// credit of 200 plus a movement of 50 gives 250. The movement is then saved
				// through its service.
				formaPgto.getMovimentacaoCreditoSaida().setStatus(StatusCreditoValeClienteEnum.CANCELADO);

				CreditoCliente creditoCliente = formaPgto.getMovimentacaoCreditoSaida().getCreditoCliente();
				creditoCliente
						.setValorCredito(MoneyHelper.somar(creditoCliente.getValorCredito(), formaPgto
								.getMovimentacaoCreditoSaida().getValor()));
				MovimentacaoCreditoSaidaService serviceMovCrediSaida = new MovimentacaoCreditoSaidaService();
				serviceMovCrediSaida.setMovimentacaoCreditoSaida(formaPgto.getMovimentacaoCreditoSaida());
				serviceMovCrediSaida.saveOrUpdate();

			} else if (formaPgto.getForma().equals(FormaPagamentoEnum.VALE)) {
				new MovimentacaoCreditoEntradaViewModel().cancelarValeVenda(formaPgto.getVale());
			}
		}
	}

	/**
	 * Cancellation needs an open cash register for the logged user and enough cash in it, as
	 * judged by MovimentacaoCaixaService. Either failure shows a message and returns false.
	 */
	private boolean validarNFSCancelamento(NotaFiscalServico nfs) {

		if (UsuarioHelper.getCaixaUsuarioLogado() == null) {
			NotifierHelper.notifyWarn("Atenção!", "Para cancelar uma NFS-e, deve primeiro abrir o caixa");
			return false;
		}
		if (new MovimentacaoCaixaService().isNaoPossuiValorCaixaCancelamento(nfs)) {
			MessageHelper.openError(
					"O caixa não possui valor suficiente para cancelar este documento.\nInsira mais dinheiro em caixa e tente cancelar novamente.");
			return false;
		}

		return true;
	}

	/**
	 * Returns a new list with the addresses selected for the note's recipient and remembers the
	 * first as emailDestinatario. A null selection returns an empty list and leaves the remembered
	 * address unchanged.
	 */
	public List<String> getListaEmail(NotaFiscalServico nota) {
		List<String> listaEmails = Lists.newArrayList();
		List<String> listaEmailsSelecionados = EmailHelper.selecionarEmail(nota.getDestinatario());
		if (listaEmailsSelecionados == null) {
			return listaEmails;
		} else {
			listaEmails.addAll(listaEmailsSelecionados);
		}
		emailDestinatario = listaEmailsSelecionados.get(0);
		return listaEmails;
	}

	/**
	 * Prefers the address remembered by getListaEmail. Without one, it falls back to
	 * EmailHelper.getEmailDestinatarioAleatorio for the given client.
	 */
	public String getEmailDestinatario(ClienteFornecedor cliente) {
		return (emailDestinatario != null) ? emailDestinatario : EmailHelper.getEmailDestinatarioAleatorio(cliente);
	}

	/**
	 * Picks the larger of the next number found for the current emission environment and the
	 * preference's initial RPS number. Example: a next number of 120 with an initial 500 gives
	 * 500, an initial 100 gives 120, and a null initial gives 120.
	 */
	public void setProximoNumeroRps(NotaFiscalServico nfse) {
		Long proxNumRps = this.findProximoNumeroNFSe(new PreferenciaService().find().getAmbienteNfse());
		Long proxNumRpsPreferencia = PreferenciaHelper.getPreferenciaEmpresaLogada().getNumInicialRps();
		if (proxNumRpsPreferencia != null && proxNumRpsPreferencia > proxNumRps) {
			nfse.setNumeroRps(proxNumRpsPreferencia);
		} else {
			nfse.setNumeroRps(proxNumRps);
		}
	}
}
