/*
 * Gathers what the manager's dashboard shows and runs the follow-up actions it offers. Most
 * getters hand straight off to a service or view model that returns rows for the panel. A few
 * first work out a date window from today or from company preferences. The two inutilization
 * checks schedule a background Eclipse Job that moves at once onto the SWT display thread, looks
 * up notes in a window ending two days ago, and asks the user whether to transmit, invalidate or
 * view them. The certificate methods turn the hours left before expiry into a warning text, and
 * calcularJuros rewrites an account row in place with interest and fine added.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.BackupService;
import br.com.velvonor.ecf.aplicacao.services.BoletoGeradoService;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.CompromissoService;
import br.com.velvonor.ecf.aplicacao.services.ConsignacaoService;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.InutilizacaoService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalConsumidorService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalService;
import br.com.velvonor.ecf.aplicacao.services.OrcamentoService;
import br.com.velvonor.ecf.aplicacao.services.PainelDoGestorService;
import br.com.velvonor.ecf.aplicacao.services.PedidoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.InutilizacaoNotaFiscalConsumidor;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.InutilizacaoNotaFiscal;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.agenda.Compromisso;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Dependente;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.dialogs.CancelamentoInputDialog;
import br.com.velvonor.ecf.telas.jobs.AberturaSistemaSchedulingRule;
import br.com.velvonor.ecf.telas.views.NotaFiscalConsumidorView;
import br.com.velvonor.ecf.telas.views.NotaFiscalView;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor.TipoEmissaoNfceEnum;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.RollbackException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Four helpers are held in fields and reused on every call; every other service used here is
 * created fresh inside the method that needs it.
 */
public class PainelDoGestorViewModel extends PainelDoGestorService {
	
	private Logger log = Logger.getLogger(PainelDoGestorViewModel.class);
	/**
	 * Shared by the consumer-note counters and by the background inutilization check, which reads
	 * it from inside the job's runnable.
	 */
	private NotaFiscalConsumidorViewModel nfcViewModel = new NotaFiscalConsumidorViewModel();
	/**
	 * Holds a NotaFiscalService and serves the NF-e count and the NF-e inutilization lookup, the
	 * counterparts of the consumer-note calls on nfcViewModel.
	 */
	private NotaFiscalService nfeViewModel = new NotaFiscalService();
	private ContaPagarReceberService contaPagarReceberService = new ContaPagarReceberService();
	/**
	 * Reused across calls, so atualizarPreferenciaAbrirPainel must hand it the current user before
	 * each save.
	 */
	private UsuarioService usuarioService = new UsuarioService();
	private Date dataInicial, dataFinal;
	
	/**
	 * Sets the logged-in user's flag for opening this panel at startup and saves it. Any exception
	 * is logged and shown as a notification instead of being thrown, so the caller gets no signal
	 * that the save failed.
	 */
	public void atualizarPreferenciaAbrirPainel(boolean ativar) {
		try {
			Usuario usuario = UsuarioHelper.getUsuarioLogado();
			// salvarUsuario takes no argument, so the user has to be placed on the service before
			// the flag is changed and saved.
			usuarioService.setUsuario(usuario);
			usuario.setPainelInformativoIniciarSistema(ativar);
			usuarioService.salvarUsuario();
			
			log.info(String.format("Atualizado a preferência para o usuário %s de abrir o painel ao iniciar o sistema", usuario.getNome()));
		}catch (Exception e) {
			log.error("Ocorreu um erro ao atualizar preferência de usuário", e);
			NotifierHelper.notifyErro("Não foi possível salvar a preferência do usuário");
		}
	}

	/**
	 * This getter and the ones after it are pass-throughs. The layout of each Object[] row comes
	 * from the service query, so panel code that reads these rows by index depends on that query.
	 */
	public List<Object[]> getPedidosVincendos() {
		return new PedidoService().findVincendosViewPainel();
	}
	
	public List<Object[]> getOrcamentosVincendos() {
		return new OrcamentoService().findVincendosViewPainel();
	}

	public List<Object[]> getConsignacoesVencidas() {
		return new ConsignacaoService().findConsignacoesEmpresaVencidasHojeViewPainel();
	}

	public List<OrdemServico> getOrdensServicoVincendas() {
		return new OrdemServicoViewModel().findVincendos();
	}

	public List<Compromisso> getCompromissoHoje() {
		return new CompromissoService().findCompromissoHoje();
	}

	public List<Object[]> getProdutosEstoqueAbaixoMinimo() {
		return new ProdutoService().findAllEstoqueAbaixoMinimoForEstoqueView();
	}

	public List<Object[]> getProdutosEstoqueNegativo() {
		return new ProdutoService().findAllEstoqueNegativoForEstoqueView();
	}
	
	/**
	 * Counts consumer notes left pending from offline contingency, using the shared nfcViewModel.
	 */
	public Long getQuantidadeNotaFiscalContingenciaPendente(){
		return nfcViewModel.findQuantidadeNotaFiscalContingenciaPendente();		
	}

	/**
	 * This count and the NF-e one below use the same window as the inutilization checks. The
	 * window runs from one month before the final date up to two days before today.
	 */
	public Long getQuantidadeNotasFiscaisConsumidorInutilizaveisPeriodo() {
		return nfcViewModel.getQuantidadeNotasFiscaisInutilizaveisPeriodo(getDataInicialInutilizacao(),getDataFinalInutilizacao());		
	}

	public Long getQuantidadeNotasFiscaisInutilizaveisPeriodo() {
		return nfeViewModel.getQuantidadeNotasFiscaisInutilizaveisPeriodo(getDataInicialInutilizacao(),getDataFinalInutilizacao());
	}

	public List<Object[]> getContaReceberVendendoHoje() {
		return contaPagarReceberService.findContasReceberVencemHojePainelView();
	}

	public List<Object[]> getContaPagarVendendoHoje() {
		return contaPagarReceberService.findContasPagarVencemHojePainelView();
	}

	public List<Object[]> getContaCrediarioVendendoHoje() {
		return contaPagarReceberService.findContasPagarReceberCrediarioVencemHojePainelView();
	}

	public List<Object[]> getChequesRecebidosBomParaHoje() {
		return new ChequeRecebidoViewModel().findChequesBomParaHojePainelView();
	}
	public List<Object[]> getChequesEmitidosBomParaHoje() {
		return new ChequeViewModel().findChequesBomParaHojePainelView();
	}

	public List<Object[]> getBoletosVencendoHoje() {
		return new BoletoGeradoService().findBoletosVencendoHojePainelView();
	}
	
	/**
	 * Merges client/supplier birthdays and dependent birthdays into one untyped list, clients
	 * first, so callers must check each element's type. Each query uses its own service instance,
	 * and an empty result adds nothing.
	 */
	public List<Object> getAniversariantesDoDia() {
		List<ClienteFornecedor> aniversariantes = new ClienteFornecedorService().findAllAniversariantes();
		List<Dependente> aniversariantesDependente = new ClienteFornecedorService().findAllAniversariantesDependente();
		List<Object> aniversariantesList = Lists.newArrayList();
		
		if(!aniversariantes.isEmpty()){
			for (ClienteFornecedor aniversariante : aniversariantes) {
				aniversariantesList.add(aniversariante);
			}
		}
		if(!aniversariantesDependente.isEmpty()){
			for (Dependente aniversariante : aniversariantesDependente) {
				aniversariantesList.add(aniversariante);
			}
			return aniversariantesList;
		}	
		return aniversariantesList;
	}

	/**
	 * Hands the service a cutoff date at local midnight, set that many days before today, with the
	 * day count taken from the company preference. For example, diasClienteInerte 90 gives
	 * midnight 90 days ago. With no preference or no day count, it returns an empty list and runs
	 * no query.
	 */
	public List<Object[]> getClientesInertes() {
		if(PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().getDiasClienteInerte() != null){
			return new ClienteFornecedorService().getClientesInertesForPainelInformativo(Date.from(LocalDate.now().minusDays(PreferenciaHelper.getPreferenciaEmpresaLogada().getDiasClienteInerte().intValue()).atStartOfDay(ZoneId.systemDefault()).toInstant()));	
		}
		return Lists.newArrayList();
	}

	/**
	 * Both bounds fall at midnight in the system zone, so the window ends at the start of today
	 * rather than now.
	 */
	public List<Object[]> getRankingClientesUltimoMes() {
		Date dataInicial = Date.from(LocalDate.now().minusDays(30).atStartOfDay(ZoneId.systemDefault()).toInstant());
		Date dataFinal = Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
				
		//pegar o ranking do dia até 30 dias para traz
		return new ClienteFornecedorService().getRankingClientesForPainelInformativo(dataInicial, dataFinal);
	}

	/**
	 * Returns whether the automatic fiscal-document backup was generated for the start-of-month
	 * date computed below. Zeroing the hours makes the lookup depend on the day alone.
	 */
	public boolean verificaHistoricoBackup() {
		//armazena o periodo do ultimo mes, ou seja, caso o backup esteja sendo executado no mes de junho armazeno o periodo de maio.
		Date data = DateHelper.zerarHoras(DateHelper.getPrimeiroDiaMes(DateHelper.lastMonth().intValue() - 1));
		return new BackupService().geradoBackupAutomaticoDocFiscais(data, null);
	}

	/**
	 * Reports errors only when both conditions hold: the previous period has no automatic backup,
	 * and the backup service still finds months recorded with errors. If the backup exists, the
	 * error query is skipped through short-circuit evaluation.
	 */
	public boolean isHistoricoBackupContabilidadeComErros() {
		if(!verificaHistoricoBackup() && !new BackupService().findByDocFiscaisMesErro().isEmpty()){
			return true;
		}
		return false;
	}

	/**
	 * Returns false whenever the consumer-invoice module is absent, so the pending query only
	 * runs when the module is present, the same check verificarNotasContingencia uses below.
	 */
	public boolean isNotasContingenciaPendentes() {
		if(!ModuloHelper.containsNotaFiscalConsumidor()){
			return false;
		}
		
		//find notas contingencia
		List<NotaFiscalConsumidor> notasContingenciaPendente = new NotaFiscalConsumidorService().findNotaFiscalContingenciaPendente(null, null);
		// The answer is just whether the pending query, called with null for both arguments as in
		// verificarNotasContingencia, found any note.
		if (notasContingenciaPendente.isEmpty())
			return false;
		else
			return true;
	}

	/**
	 * Offers to send the offline-contingency NFC-e batch. Nothing is sent unless the dialog
	 * returns YES_ID, and the certificate and CSC are validated first.
	 */
	public void verificarNotasContingencia() {
		// neste caso sai do método.
		if(!ModuloHelper.containsNotaFiscalConsumidor()){
			return;
		}
		
		NotaFiscalConsumidorViewModel notaFiscalConsumidorViewModel = new NotaFiscalConsumidorViewModel();
		List<NotaFiscalConsumidor> notasContingenciaPendente = new NotaFiscalConsumidorService().findNotaFiscalContingenciaPendente(null, null);
		
		// neste caso sai do método.
		if (notasContingenciaPendente.isEmpty())
			return;

		else {
			// PERGUNTA SE O USUÁRIO REALMENTE DESEJA TRANSMITIR A(S) NOTA(S)
			if (MessageHelper.openQuestionWarnYesNoCancel(String.format(
					"Você possui %s nota fiscal de consumidor emitidas em contigência offline, mas que ainda não foram autorizadas pela SEFAZ.%nDeseja transmitir agora?", notasContingenciaPendente.size())) == IDialogConstants.YES_ID) {
				
				// The certificate and CSC check runs inside the try, so an expired or missing
				// certificate ends in its own catch with a specific message before the batch is
				// sent.
				try {
					CertificadoHelper.validarCertificadoAndCsc();
					notaFiscalConsumidorViewModel.transmitirNfceLote(notasContingenciaPendente);
				} catch (RollbackException e) {
					// A rollback is unwrapped to the underlying SQLException when one exists, so
					// the log and the dialog show the database message; otherwise the rollback
					// itself is reported.
					SQLException ex = ExceptionHelper.getNextException(e);
					log.error("Erro ao cadastrar/atualizar no banco.", ex == null ? e : ex);
					MessageHelper.openErrorStatus("Erro ao cadastrar/atualizar Nota Fiscal no banco.", ex == null ? e.getMessage() : ex.getMessage(), ExceptionHelper.getStackTrace(e));
				} catch (ExpiredCertificateException ex) {
					// Certificate problems are logged at warn level and shown without a stack
					// trace, unlike the database and generic failures.
					log.warn(ex);
					MessageHelper.openErrorStatus("Certificado digital está vencido", ex.getMessage());
				} catch (NoCertificateException ex) {
					log.warn(ex);
					MessageHelper.openErrorStatus("Não encontrado o cerificado digital", ex.getMessage());
				} catch (Exception e) {
					log.error("Erro ao salvar a Nota Fiscal.", e);
					MessageHelper.openErrorStatus("Erro ao cadastrar/atualizar Nota Fiscal no banco.", e.getMessage(), ExceptionHelper.getStackTrace(e));
				}
			}
		}
	}

	public void verificarNotasFiscaisConsumidorInutilizar() {
		// The job is non-user and runs under the rule from AberturaSistemaSchedulingRule, which
		// lets Eclipse hold it back while jobs with a conflicting rule are running.
		Job job = new Job("Verificando notas para inutilizar") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The query result drives SWT dialogs and view activation, which must run on the
				// display thread. syncExec also keeps the job thread blocked until the whole
				// interaction ends, and only then does the job return OK_STATUS.
				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {
						List<NotaFiscalConsumidor> notasInutilizacaoPendente = nfcViewModel.findNotasFiscaisInutilizarPeriodo(getDataInicialInutilizacao(), getDataFinalInutilizacao());

						// A null or empty result ends the check quietly, without showing any
						// dialog.
						if (notasInutilizacaoPendente == null || notasInutilizacaoPendente.isEmpty())
							return;

						else {
							// PERGUNTA SE O USUÁRIO REALMENTE DESEJA TRANSMITIR AS NOTAS
							StringBuilder sbMensagem = new StringBuilder();
							sbMensagem.append("Você possui ").append(notasInutilizacaoPendente.size());
							// The wording switches on the count: 1 gives the singular sentence,
							// and 2 or more give the plural.
							if (notasInutilizacaoPendente.size() > 1) {
								sbMensagem.append(" notas fiscais de consumidor que não foram transmitidas");
							} else {
								sbMensagem.append(" nota fiscal de consumidor que não foi transmitida");
							}
							sbMensagem.append(System.lineSeparator());
							sbMensagem.append("O que deseja fazer?");

							// The branches below treat 1000, 1001 and 1002 as Transmitir,
							// Inutilizar and Visualizar. Any other return, such as Cancelar,
							// matches none of them and nothing happens.
							int ret = MessageHelper.openQuestionCustom(sbMensagem.toString(),
								"Transmitir", null,
								"Inutilizar", null,
								"Visualizar", ResourceManager.getPluginImage("nfe/nfeEdit16.png"),
								"Cancelar", ImageEnum.ICONE_CANCELAR.getImage());

							//Transmitir a nota fiscal
							if (ret == 1000) {
								 // Sends the whole pending list as one NFC-e batch, as the
								 // contingency flow does.
								 NotaFiscalConsumidorViewModel notaFiscalConsumidorViewModel = new NotaFiscalConsumidorViewModel();
								 notaFiscalConsumidorViewModel.transmitirNfceLote(notasInutilizacaoPendente);
							}

							//Inutilizar a nota fiscal
							if (ret == 1001) {
								CancelamentoInputDialog cid = new CancelamentoInputDialog(false);
								// Invalidation only goes ahead when the justification dialog
								// returns OK. The justification typed there is sent as the
								// reason.
								if (cid.open() == Window.OK) {
									String motivo = cid.getJustificativa();
									try {
										
										// The split lets the user narrow the invalidation to
										// offline-contingency notes or to normal ones.
										List<NotaFiscalConsumidor> notaContingencia = Lists.newArrayList();
										List<NotaFiscalConsumidor> notaNormais = Lists.newArrayList();
										
										//separa em duas listas, aqui pode conter notas de todos as emissoes.
										for (NotaFiscalConsumidor nfc : notasInutilizacaoPendente) {
											if(nfc.getTipoEmissaoEnum().equals(TipoEmissaoNfceEnum.CONTINGENCIA_OFFLINE)){
												notaContingencia.add(nfc);
											}else {
												notaNormais.add(nfc);
											}
										}
										
										//notas em contingência offline? avisar se o usuário deseja somente inutilizar as notas normais ou em contingência ou todas
										if(!notaContingencia.isEmpty() &&  notasInutilizacaoPendente.size() > 1){
											// This is asked only when at least one contingency
											// note exists and more than one note is pending. An
											// answer of 1001 keeps only contingency notes, 1002
											// keeps only normal ones, and any other answer leaves
											// the full list. For example, with 3 pending and 1
											// offline, Normais leaves the other 2.
											int tipoNota = MessageHelper.openQuestionCustom(new StringBuilder()
													.append("Você possui ")
													.append(notaContingencia.size())
													.append(" notas fiscais emitida em modo Contingência Offline.")
													.append("\nDeseja inutilizar as notas?")
													.toString(), 
													"Todas", "Contingência", "Normais", false);
											if(tipoNota == 1001){
												// The pending list is refilled in place, and its
												// contents at this point are what gets invalidated.
												// Clearing it first does not touch the two split
												// lists, because they are separate list objects.
												notasInutilizacaoPendente.clear();
												notasInutilizacaoPendente.addAll(notaContingencia);
											}else if(tipoNota == 1002){
												notasInutilizacaoPendente.clear();
												notasInutilizacaoPendente.addAll(notaNormais);
											}
										}
										
										// Builds inutilization records from the remaining notes
										// and submits them with the justification the user typed.
										new InutilizacaoNotaFiscalConsumidor().inutilizarNumeracao(new InutilizacaoService().getInutilizacaoByNFCE(notasInutilizacaoPendente), motivo, true, null);
									} catch (ExpiredCertificateException ex) {
										log.error("Certificado digital está vencido!", ex);
										MessageHelper.createExceptionStatus("Certificado digital está vencido", ex);
									} catch (NoCertificateException ex) {
										log.error("Não foi encontrado o certificado digital da empresa logada!", ex);
										MessageHelper.createExceptionStatus("Não encontrado o certificado digital", ex);
									} catch (Exception e) {
										log.error("Erro ao inutilizar as notas fiscais de consumidor", e);
										MessageHelper.createErrorStatus(e.getMessage());
									}
								}
							}

							//Abrir as notas fiscais para serem visualisadas/impressas.
							if (ret == 1002) {
								try {
									NotaFiscalConsumidorView viewNova = new NotaFiscalConsumidorView();
									// showView opens or activates the view, and findView then
									// returns that instance so it can be cast and filtered. Any
									// failure in these steps, including the cast, ends in the
									// error dialog below.
									PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.view.gerenciarNotaFiscalConsumidorView");
									IViewPart part1 = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("br.com.velvonor.ecf.view.gerenciarNotaFiscalConsumidorView");
									viewNova = (NotaFiscalConsumidorView) part1;
									viewNova.atualizarStatusPainelInformativo("outros", getDataInicialInutilizacao(), getDataFinalInutilizacao());

								} catch (Exception e) {
									log.error(e);
									MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a view de notas fiscais de consumidor", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
								}
							}
						}
					}
				});
				
				return Status.OK_STATUS;
			}
		};
		job.setRule(AberturaSistemaSchedulingRule.getDefaultRule());
		job.setUser(false);
		job.schedule();
	}

	public void verificarNotasFiscaisInutilizar() {
		// Uses the same job and syncExec pattern as the consumer-note check. Here NF-e notes are
		// transmitted one call per note, invalidation sends a fixed reason with no prompt, and
		// Visualizar is chained as an else-if.
		Job job = new Job("Verificando notas para inutilizar") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {
						List<NotaFiscal> notasInutilizacaoPendente = nfeViewModel.findNotasFiscaisInutilizarPeriodo(getDataInicialInutilizacao(), getDataFinalInutilizacao());

						if (notasInutilizacaoPendente == null || notasInutilizacaoPendente.isEmpty())
							return;

						else {
							// PERGUNTA SE O USUÁRIO REALMENTE DESEJA TRANSMITIR AS NOTAS
							int ret = MessageHelper.openQuestionCustom(String.format("Você possui %s " + (notasInutilizacaoPendente.size() == 1 ? "nota fiscal" : "notas fiscais")
									+ " que não " + (notasInutilizacaoPendente.size() == 1 ? "foi transmitida" : "foram transmitidas") + ".%nO que deseja fazer?", notasInutilizacaoPendente.size()),
								"Transmitir", null,
								"Inutilizar", null,
								"Visualizar", ResourceManager.getPluginImage("nfe/nfeEdit16.png"),
								"Cancelar", ImageEnum.ICONE_CANCELAR.getImage());

							//Transmitir a nota fiscal
							if (ret == 1000) {
								NotaFiscalViewModel viewModel = new NotaFiscalViewModel();
								// Each note gets its own transmission call; the single-note branch
								// makes the same call on element 0.
								if (notasInutilizacaoPendente.size() != 1) {
									for (NotaFiscal nota : notasInutilizacaoPendente) {
										viewModel.transmitirNfe(nota);
									}
								} else {
									viewModel.transmitirNfe(notasInutilizacaoPendente.get(0));
								}
							}

							//Inutilizar a nota fiscal
							if (ret == 1001) {
								try {
									// Inutilizacao automatica
									String motivoDefault = "Inutilização automática de notas inconsistentes e/ou com erros.";

									log.info("Encontrado " + notasInutilizacaoPendente.size() + " NF-e para inutilizar. Inutilizando NF-e");

									// All notes found in the window are invalidated with the fixed
									// reason, and the user is not asked which ones.
									new InutilizacaoNotaFiscal().inutilizarNumeracao(new InutilizacaoService().getInutilizacaoByNotasFiscais(notasInutilizacaoPendente), motivoDefault, true, null);
								} catch (ExpiredCertificateException ex) {
									log.error("Certificado digital está vencido!", ex);
									MessageHelper.createExceptionStatus("Certificado digital está vencido", ex);
								} catch (NoCertificateException ex) {
									log.error("Não foi encontrado o certificado digital da empresa logada!", ex);
									MessageHelper.createExceptionStatus("Não encontrado o certificado digital", ex);
								} catch (Exception e) {
									log.error("Erro ao inutilizar as notas fiscais de consumidor", e);
									MessageHelper.createErrorStatus(e.getMessage());
								}
							}

							//Abrir as notas fiscais para serem visualisadas/impressas.
							else if (ret == 1002) {
								try {
									NotaFiscalView viewNova = new NotaFiscalView();
									// The view is opened, looked up by the same id, cast, and
									// filtered to the inutilization window.
									PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.view.visualizarNotaFiscalView");
									IViewPart part1 = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("br.com.velvonor.ecf.view.visualizarNotaFiscalView");
									viewNova = (NotaFiscalView) part1;
									viewNova.atualizarStatusPainelInformativo("outros", getDataInicialInutilizacao(), getDataFinalInutilizacao());

								} catch (Exception e) {
									log.error(e);
									MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a view de notas fiscais de consumidor", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
								}
							}
						}
					}
				});
				
				return Status.OK_STATUS;
			}
		};
		job.setRule(AberturaSistemaSchedulingRule.getDefaultRule());
		job.setUser(false);
		job.schedule();
	}

	/**
	 * True only when the value from calcularTempoVencimentoCertificado is below zero. Exactly zero
	 * still counts as not expired.
	 */
	public boolean isCertificadoVencido() {
		if (CertificadoHelper.calcularTempoVencimentoCertificado() < 0) {
			// se esta vencido
			return true;
		}
		// nao expirou ainda
		return false;
	}

	/**
	 * Uses the magnitude of the hours value, so past and future expiry produce the same text.
	 * Above 24 the figure becomes whole days by integer division, otherwise it stays in hours. The
	 * 30 limit is then checked against whichever unit remains. For example, 100 hours gives 4
	 * DIAS, while 800 hours gives 33 days and returns null.
	 */
	public String getMensagemValidadeCertificado() {
		long horasVencimento = CertificadoHelper.calcularTempoVencimentoCertificado();
		String tempo;
		
		if(horasVencimento < 0){
			horasVencimento = -horasVencimento;
		}
		
		//certificado ira expirar em mais de um dia.
		if(horasVencimento > 24){
			horasVencimento = horasVencimento / 24;
			tempo = new StringBuilder().append(horasVencimento).append(horasVencimento > 1 ? " DIAS. " : " DIA. ").toString();
		}else{
			tempo = new StringBuilder().append(horasVencimento).append(horasVencimento > 1 ? " HORAS. " : " HORA. ").toString();
		}
		
		if (horasVencimento <= 30) {
			return new StringBuilder().append("O CERTIFICADO DIGITAL IRÁ EXPIRAR DENTRO DE ").append(tempo).toString();
		}

		return null;
	}
	

	/**
	 * Moves the final date back one calendar month through a lenient Calendar, so January rolls
	 * back to December of the year before. For example, a final date of 8 March gives 8 February.
	 */
	private Date getDataInicialInutilizacao() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(getDataFinalInutilizacao());
		calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);

		return calendar.getTime();
	}

	/**
	 * Today minus two days, with the current time of day kept. A DAY_OF_MONTH below 1 relies on
	 * lenient rollover. For example, 10 March gives 8 March, and 1 March gives 27 February in a
	 * non-leap year.
	 */
	private Date getDataFinalInutilizacao() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 2);

		return calendar.getTime();
	}

	/**
	 * Reads the base amount at index 7 and the due date as yyyy-MM-dd text at index 4, and writes
	 * the total with interest and fine to index 8. Null rows, rows not yet due, and rows still
	 * inside the grace period are left unchanged.
	 */
	public void calcularJuros(Object[] conta) {
		if(conta == null ){
			return;
		}
		
		// juroPref is multiplied by the overdue days and passed to calcularValorPercentual as the
		// percentage. multaPref is added to the amount directly, after being rounded down to two
		// decimals.
		BigDecimal juroPref = PreferenciaHelper.getPreferenciaEmpresaLogada().getJuroDiario();
		BigDecimal multaPref = PreferenciaHelper.getPreferenciaEmpresaLogada().getMulta();
		// A null base counts as 0.00. Building the BigDecimal from the text keeps the value's
		// decimal digits.
		BigDecimal valorTotalComJuros =  new BigDecimal(conta[7] != null ? conta[7].toString() : "0.00");
		Date dataVencimento = new Date();
		
		// A parse failure is only logged, and the due date stays at the Date created just above.
		try {
			dataVencimento = new SimpleDateFormat("yyyy-MM-dd").parse(conta[4].toString());
		} catch (ParseException e) {
			log.error("Ocorreu um erro ao ordenar a data de venciumento", e);
		}
		//verifica se esta vencida
		if (new Date().getTime() > dataVencimento.getTime()) {
			// Counts whole days overdue, then subtracts the grace days, with a null grace counted
			// as zero.
			long quantidadeDeDiasVencidas = DateHelper.calcularIntervalo(dataVencimento, new Date(), Calendar.DAY_OF_MONTH);
			BigDecimal qtDiasVencida = MoneyHelper.subtrair(new BigDecimal(quantidadeDeDiasVencidas), 
					PreferenciaHelper.getPreferenciaEmpresaLogada().getCarencia() == null ? 
							BigDecimal.ZERO : PreferenciaHelper.getPreferenciaEmpresaLogada().getCarencia());

			// Interest is charged only when days remain after the grace days are removed. The
			// grace days are then added back, so past the grace period every overdue day is
			// charged. For example, 10 days late with grace 3 leaves 7, so 10 days are charged; 2
			// days late changes nothing.
			if (qtDiasVencida.compareTo(BigDecimal.ZERO) > 0) {
				qtDiasVencida = MoneyHelper.somar(qtDiasVencida, 
						PreferenciaHelper.getPreferenciaEmpresaLogada().getCarencia() == null ? 
								BigDecimal.ZERO : PreferenciaHelper.getPreferenciaEmpresaLogada().getCarencia());
				//multiplica os dias vencidos pelo juro diario
				BigDecimal juroDias = MoneyHelper.multiplicar(juroPref, qtDiasVencida.compareTo(BigDecimal.ZERO) > 0 ? qtDiasVencida : BigDecimal.ZERO);
				//pega o valor baseado no percentual e soma ao valor original, junto com a multa
				BigDecimal percentualValor =  MoneyHelper.calcularValorPercentual(valorTotalComJuros, juroDias);
				// Interest and fine are each rounded down to two decimals before they are added,
				// so fractions of a cent are dropped.
				valorTotalComJuros = MoneyHelper.somar(valorTotalComJuros, MoneyHelper.arredondarDuasCasasDown(percentualValor));
				valorTotalComJuros = MoneyHelper.somar(valorTotalComJuros, MoneyHelper.arredondarDuasCasasDown(multaPref));
				
				// Only this branch writes index 8; a row that is not charged keeps whatever value
				// it already had there.
				conta[8] = valorTotalComJuros;
			}
		}
	}
}
