/*
 * Gathers the data and prompts for the start-up information panel. Most getters hand a query
 * straight to a service or view model and return its rows: due orders, quotes, bills, cheques,
 * boletos, stock alerts, birthdays, inactive clients and the client ranking. Other methods check
 * the backup history and the certificate's expiry, and prompt about NFC-e notes left in offline
 * contingency. The two verificar…Inutilizar methods schedule background jobs that move to the UI
 * thread to query notes and show dialogs. The void-eligibility counts and both jobs use the window
 * built by getDataInicialInutilizacao and getDataFinalInutilizacao.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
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

import java.sql.SQLException;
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

public class PainelInformativoViewModel {

	private Logger log = Logger.getLogger(PainelInformativoViewModel.class);
	/**
	 * Shared by the NFC-e count getters and the NFC-e void job, so those calls go through one
	 * instance.
	 */
	private NotaFiscalConsumidorViewModel nfcViewModel = new NotaFiscalConsumidorViewModel();
	/**
	 * Despite its name, this field holds a NotaFiscalService. It serves the NF-e void count and
	 * the NF-e void job.
	 */
	private NotaFiscalService nfeViewModel = new NotaFiscalService();
	private ContaPagarReceberService contaPagarReceberService = new ContaPagarReceberService();
	/**
	 * Used only when saving the start-up preference. The user must be set on it before
	 * salvarUsuario is called.
	 */
	private UsuarioService usuarioService = new UsuarioService();

	/**
	 * Sets the flag on the logged-in user and saves through usuarioService. Any failure is logged
	 * and shown as a notification and is not rethrown, so callers never see an exception from this
	 * method.
	 */
	public void atualizarPreferenciaAbrirPainel(boolean ativar){
		try {
			Usuario usuario = UsuarioHelper.getUsuarioLogado();
			usuarioService.setUsuario(usuario);
			usuario.setPainelInformativoIniciarSistema(ativar);
			usuarioService.salvarUsuario();
			// Runs only after the save returns without throwing.
			log.info(String.format("Atualizado a preferência para o usuário %s de abrir o painel ao iniciar o sistema", usuario.getNome()));
		} catch (Exception e) {
			log.error("Ocorreu um erro ao atualizar preferência de usuário", e);
			NotifierHelper.notifyErro("Não foi possível salvar a preferência do usuário");;
		}
	}
	
	/**
	 * The getters from here down to the negative-stock query build a new service or view model on
	 * every call. Nothing is cached between panel refreshes.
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
	 * Counts NFC-e notes still pending in contingency, using the shared nfcViewModel.
	 */
	public Long getQuantidadeNotaFiscalContingenciaPendente() {
		return nfcViewModel.findQuantidadeNotaFiscalContingenciaPendente();
	}
	
	/**
	 * Counts only notes that fall inside the void window: from one month before the end date up to
	 * two days before now.
	 */
	public Long getQuantidadeNotasFiscaisConsumidorInutilizaveisPeriodo() {
		return nfcViewModel.getQuantidadeNotasFiscaisInutilizaveisPeriodo(getDataInicialInutilizacao(), getDataFinalInutilizacao());
	}
	
	/**
	 * NF-e counterpart of the count above. It uses the same window and goes through the
	 * NotaFiscalService field.
	 */
	public Long getQuantidadeNotasFiscaisInutilizaveisPeriodo() {
		return nfeViewModel.getQuantidadeNotasFiscaisInutilizaveisPeriodo(getDataInicialInutilizacao(), getDataFinalInutilizacao());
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
	 * Merges holders and dependents into one untyped list, holders first, so callers must check
	 * each element's type. If both queries return nothing, the result is an empty list, not null.
	 * Both return points return the same list.
	 */
	public List<Object> getAniversariantesDoDia() {
		List<ClienteFornecedor> aniversariantes = new ClienteFornecedorService().findAllAniversariantes();
		List<Dependente> aniversariantesDependente = new ClienteFornecedorService().findAllAniversariantesDependente();
		List<Object> aniversariantesList = Lists.newArrayList();
		if (!aniversariantes.isEmpty()) {
			for (ClienteFornecedor aniversariante : aniversariantes) {
				aniversariantesList.add(aniversariante);
			}
		}
		if (!aniversariantesDependente.isEmpty()) {
			for (Dependente aniversariante : aniversariantesDependente) {
				aniversariantesList.add(aniversariante);
			}
			return aniversariantesList;
		}
		return aniversariantesList;
	}

	/**
	 * Returns an empty list when the company has no preference or no inactivity days set.
	 * Otherwise the cutoff is midnight, in the system zone, that many days before today. For
	 * example, with 90 days configured, the service gets the start of the day 90 days ago. The
	 * preference is read again on each access.
	 */
	public List<Object[]> getClientesInertes() {
		if ((PreferenciaHelper.getPreferenciaEmpresaLogada() != null ) && 
			PreferenciaHelper.getPreferenciaEmpresaLogada().getDiasClienteInerte() != null) {
			return new ClienteFornecedorService().getClientesInertesForPainelInformativo(Date.from(
					LocalDate.now().minusDays(PreferenciaHelper.getPreferenciaEmpresaLogada().getDiasClienteInerte().intValue()).atStartOfDay(ZoneId.systemDefault()).toInstant()));
		}
		return Lists.newArrayList();
	}

	public List<Object[]> getRankingClientesUltimoMes() {
		// Starts at midnight 30 days back. The end is midnight at the start of today, not the
		// current instant.
		Date dataInicial = Date.from(LocalDate.now().minusDays(30L).atStartOfDay(ZoneId.systemDefault()).toInstant());
		Date dataFinal = Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
		
		return new ClienteFornecedorService().getRankingClientesForPainelInformativo(dataInicial, dataFinal);
	}

	public boolean verificaHistoricoBackup() {
		// The day passed is the first day of the month given by DateHelper.lastMonth() minus one,
		// with its time zeroed. The second argument is passed as null.
		Date data = DateHelper.zerarHoras(DateHelper.getPrimeiroDiaMes(DateHelper.lastMonth() - 1));
		return new BackupService().geradoBackupAutomaticoDocFiscais(data, null);
	}
	
	/**
	 * True only when no automatic backup was found for that month and at least one month is
	 * recorded with errors. The && skips the error query when a backup exists.
	 */
	public boolean isHistoricoBackupContabilidadeComErros() {
		if (!verificaHistoricoBackup() && !new BackupService().findByDocFiscaisMesErro().isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * False straight away without the NFC-e module. Otherwise the pending query runs with both
	 * filters null.
	 */
	public boolean isNotasContingenciaPendentes() {
		if (!ModuloHelper.containsNotaFiscalConsumidor()) {
			return false;
		}
		List<NotaFiscalConsumidor> notasContingenciaPendente = new NotaFiscalConsumidorService().findNotaFiscalContingenciaPendente(null, null);
		
		return !notasContingenciaPendente.isEmpty();
	}
	
	/**
	 * Returns without any dialog when the NFC-e module is absent or no contingency notes are
	 * pending. The question shows how many notes are pending.
	 */
	public void verificarNotasContingencia() {
		if (ModuloHelper.containsNotaFiscalConsumidor()) {
			
			NotaFiscalConsumidorViewModel notaFiscalConsumidorViewModel = new NotaFiscalConsumidorViewModel();
			List<NotaFiscalConsumidor> notasContingenciaPendente = new NotaFiscalConsumidorService().findNotaFiscalContingenciaPendente(null, null);
			
			if (notasContingenciaPendente.isEmpty()) {
				return;
			}
			
			int questionNfcContingencia = MessageHelper.openQuestionWarnYesNoCancel(String.format("Você possui %s nota fiscal de consumidor emitidas em contigência offline, mas que ainda não foram autorizadas pela SEFAZ.%nDeseja transmitir agora?", 
					notasContingenciaPendente.size()));
			   
			// Only a return value of YES_ID from the yes/no/cancel dialog starts transmission. Every
			// other answer leaves the notes pending.
			if (questionNfcContingencia == IDialogConstants.YES_ID) {
				try {
					// The certificate and CSC are validated before any note is sent, so a missing
					// or expired certificate ends in its own catch block with nothing transmitted.
					CertificadoHelper.validarCertificadoAndCsc();
					notaFiscalConsumidorViewModel.transmitirNfceLote(notasContingenciaPendente);
				} catch (RollbackException e) {
					SQLException ex = ExceptionHelper.getNextException(e);
					log.error("Erro ao cadastrar/atualizar no banco.", ex == null ? e : ex);
					MessageHelper.openErrorStatus("Erro ao cadastrar/atualizar Nota Fiscal no banco.", ex == null ? e.getMessage() : ex.getMessage(), ExceptionHelper.getStackTrace(e));
				} catch (ExpiredCertificateException ex) {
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

	/**
	 * The Job body only hands work to the UI thread through syncExec, so the job thread waits
	 * while the query runs and the dialogs stay open. Errors surface as dialogs, and the job
	 * always ends with OK_STATUS.
	 */
	public void verificarNotasFiscaisConsumidorInutilizar() {
		Job job = new Job("Verificando notas para inutilizar") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						List<NotaFiscalConsumidor> notasInutilizacaoPendente = nfcViewModel.findNotasFiscaisInutilizarPeriodo(getDataInicialInutilizacao(), getDataFinalInutilizacao());
						// A null or empty result shows nothing. The user is asked only when at
						// least one note is in the window.
						if (notasInutilizacaoPendente != null && !notasInutilizacaoPendente.isEmpty()) {
							StringBuilder sbMensagem = new StringBuilder();
							sbMensagem.append("Você possui ").append(notasInutilizacaoPendente.size());
							// Picks singular or plural wording. For example, 1 note gives "nota
							// fiscal … foi transmitida" and 3 give "notas fiscais … foram
							// transmitidas".
							if (notasInutilizacaoPendente.size() > 1) {
								sbMensagem.append(" notas fiscais de consumidor que não foram transmitidas");
							} else {
								sbMensagem.append(" nota fiscal de consumidor que não foi transmitida");
							}
							sbMensagem.append(System.lineSeparator());
							sbMensagem.append("O que deseja fazer?");
							// Botões personalizados retornam 1000 (Transmitir), 1001 (Inutilizar) e 1002 (Visualizar)
							int ret = MessageHelper.openQuestionCustom(sbMensagem.toString(), "Transmitir", null, "Inutilizar", null, "Visualizar",
									ResourceManager.getPluginImage("nfe/nfeEdit16.png"), "Cancelar", ImageEnum.ICONE_CANCELAR.getImage());

							// The three checks are independent ifs, but a single return code
							// matches at most one. Cancel or closing the dialog matches none of
							// them.
							if (ret == 1000) {
								new NotaFiscalConsumidorViewModel().transmitirNfceLote(notasInutilizacaoPendente);
							}
							if (ret == 1001) {
								CancelamentoInputDialog cid = new CancelamentoInputDialog(false);
								// The void only goes ahead when the justification dialog returns
								// OK. Any other result drops the action without a message.
								if (cid.open() == Window.OK) {
									String motivo = cid.getJustificativa();
									try {
										List<NotaFiscalConsumidor> notaContingencia = Lists.newArrayList();
										List<NotaFiscalConsumidor> notaNormais = Lists.newArrayList();

										// Splits the pending notes by emission type, so the user
										// can void only contingency notes or only normal ones.
										for (NotaFiscalConsumidor nfc : notasInutilizacaoPendente) {
											if (nfc.getTipoEmissaoEnum().equals(TipoEmissaoNfceEnum.CONTINGENCIA_OFFLINE)) {
												notaContingencia.add(nfc);
											} else {
												notaNormais.add(nfc);
											}
										}

										// The extra question appears only when some note is in
										// contingency and more than one note is pending. 1001
										// keeps only contingency notes and 1002 keeps only normal
										// ones. Any other answer keeps the whole list. For
										// example, with 3 pending and 1 in contingency, choosing
										// "Normais" replaces the list in place with the 2 normal
										// notes.
										if (!notaContingencia.isEmpty() && notasInutilizacaoPendente.size() > 1) {
											int tipoNota = MessageHelper.openQuestionCustom(new StringBuilder().append("Você possui ").append(notaContingencia.size())
													.append(" notas fiscais emitida em modo Contingência Offline.\nDeseja inutilizar as notas?").toString(), "Todas", "Contingência", "Normais",  false);

											if (tipoNota == 1001) {
												notasInutilizacaoPendente.clear();
												notasInutilizacaoPendente.addAll(notaContingencia);
											} else if (tipoNota == 1002) {
												notasInutilizacaoPendente.clear();
												notasInutilizacaoPendente.addAll(notaNormais);
											}
										}

										// Builds the void records from the notes left after
										// filtering and passes the justification typed in the
										// dialog.
										new InutilizacaoNotaFiscalConsumidor().inutilizarNumeracao(new InutilizacaoService().getInutilizacaoByNFCE(notasInutilizacaoPendente), motivo, true, null);
									} catch (ExpiredCertificateException ex) {
										log.error("Certificado digital está vencido!", ex);
										MessageHelper.createExceptionStatus("Certificado digital está vencido", ex);
									} catch (NoCertificateException ex) {
										log.error("Não foi encontrado o certificado digital da empresa logada!", ex);
										MessageHelper.createExceptionStatus("Não encontrado o certificado digital", ex);
									} catch (Exception e1) {
										log.error("Erro ao inutilizar as notas fiscais de consumidor", e1);
										MessageHelper.createErrorStatus(e1.getMessage());
									}
								}
							}
							// Opens the NFC-e management view by its id, then looks it up again
							// and casts it. It then tells the view to filter status "outros" over
							// the same void window.
							if (ret == 1002) {
								try {
									new NotaFiscalConsumidorView();
									PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.view.gerenciarNotaFiscalConsumidorView");

									IViewPart part1 = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("br.com.velvonor.ecf.view.gerenciarNotaFiscalConsumidorView");
									NotaFiscalConsumidorView viewNova = (NotaFiscalConsumidorView) part1;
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

		// Jobs holding a conflicting scheduling rule do not run at the same time, so this check
		// waits for other start-up work that uses the same rule. setUser(false) keeps it a
		// background job with no progress dialog.
		job.setRule(AberturaSistemaSchedulingRule.getDefaultRule());
		job.setUser(false);
		job.schedule();
	}

	/**
	 * NF-e counterpart of the job above, with the same threading, rule and return codes. It asks
	 * for no justification and offers no contingency split.
	 */
	public void verificarNotasFiscaisInutilizar() {
		Job job = new Job("Verificando notas para inutilizar") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						// Uses the same void window as the NF-e count getter.
						List<NotaFiscal> notasInutilizacaoPendente = nfeViewModel.findNotasFiscaisInutilizarPeriodo(getDataInicialInutilizacao(), getDataFinalInutilizacao());

						if (notasInutilizacaoPendente != null && !notasInutilizacaoPendente.isEmpty()) {
							// Botões personalizados retornam 1000 (Transmitir), 1001 (Inutilizar) e 1002 (Visualizar)
							int ret = MessageHelper
									.openQuestionCustom(
											String.format("Você possui %s " + (notasInutilizacaoPendente.size() == 1 ? "nota fiscal" : "notas fiscais") + " que não " + (notasInutilizacaoPendente.size() == 1 ? "foi transmitida" : "foram transmitidas") + ".%nO que deseja fazer?",
											notasInutilizacaoPendente.size()), "Transmitir", null, "Inutilizar", null, "Visualizar", ResourceManager.getPluginImage("nfe/nfeEdit16.png"), "Cancelar",
											ImageEnum.ICONE_CANCELAR.getImage());

							// Sends each note on its own through a single NotaFiscalViewModel. The
							// one-note branch makes the same call on the only element.
							if (ret == 1000) {
								NotaFiscalViewModel viewModel = new NotaFiscalViewModel();
								if (notasInutilizacaoPendente.size() != 1) {
									for (NotaFiscal nota : notasInutilizacaoPendente) {
										viewModel.transmitirNfe(nota);
									}
								} else {
									viewModel.transmitirNfe(notasInutilizacaoPendente.get(0));
								}
							}
							if (ret == 1001) {
								try {
									// The reason is fixed text here, unlike the NFC-e flow, which
									// takes it from a dialog.
									String motivoDefault = "Inutilização automática de notas inconsistentes e/ou com erros.";
									log.info(new StringBuilder("Encontrado ").append(notasInutilizacaoPendente.size()).append(" NF-e para inutilizar. Inutilizando NF-e").toString());
									new InutilizacaoNotaFiscal().inutilizarNumeracao(new InutilizacaoService().getInutilizacaoByNotasFiscais(notasInutilizacaoPendente), motivoDefault, true, null);
								} catch (ExpiredCertificateException ex) {
									log.error("Certificado digital está vencido!", ex);
									MessageHelper.createExceptionStatus("Certificado digital está vencido", ex);
								} catch (NoCertificateException ex) {
									log.error("Não foi encontrado o certificado digital da empresa logada!", ex);
									MessageHelper.createExceptionStatus("Não encontrado o certificado digital", ex);
								} catch (Exception e1) {
									log.error("Erro ao inutilizar as notas fiscais de consumidor", e1);
									MessageHelper.createErrorStatus(e1.getMessage());
								}
							} else if (ret == 1002) {
								try {
									new NotaFiscalView();
									PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.view.visualizarNotaFiscalView");

									IViewPart part1 = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("br.com.velvonor.ecf.view.visualizarNotaFiscalView");
									NotaFiscalView viewNova = (NotaFiscalView) part1;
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
	
	public boolean isCertificadoVencido() {
		// A negative remaining time from the helper means the certificate has already expired.
		if (CertificadoHelper.calcularTempoVencimentoCertificado() < 0) {
			return true;
		}
		return false;
	}

	public String getMensagemValidadeCertificado() {
		// The helper's value is treated as hours, and its sign is dropped. An expired certificate
		// therefore gets the same text as one about to expire.
		long horasVencimento = CertificadoHelper.calcularTempoVencimentoCertificado();
		if (horasVencimento < 0) { horasVencimento *= -1; }
		String tempo;
		// Above 24 hours the value becomes whole days by integer division: 25 hours gives 1 DIA,
		// and 100 hours gives 4 DIAS. Up to 24 hours it stays in hours, and 0 gives "0 HORA.".
		if (horasVencimento > 24) {
			horasVencimento = horasVencimento / 24;
			tempo =  new StringBuilder().append(horasVencimento)
					.append(horasVencimento > 1 ? " DIAS. " : " DIA. ").toString();
		} else {
			tempo = new StringBuilder().append(horasVencimento)
					.append(horasVencimento > 1 ? " HORAS. " : " HORA. ").toString();
		}
		// Compares the converted value. The limit is 30 days once converted to days, and every
		// value up to 24 hours passes. For example, 1000 hours is 41 days and returns null, so no
		// warning is shown.
		if (horasVencimento <= 30) {
			return new StringBuilder("O CERTIFICADO DIGITAL IRÁ EXPIRAR DENTRO DE ").append(tempo).toString();
		} else {
			return null;
		}
	}
	
	/**
	 * Start of the void window: the end date with its month set back by one, keeping the day and
	 * time. Calendar is lenient, so a January end date rolls back to December of the previous
	 * year. Day 31 after a shorter month carries the extra days forward into the end date's own
	 * month.
	 */
	private Date getDataInicialInutilizacao() {
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(this.getDataFinalInutilizacao());
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);
        return calendar.getTime();
	}
	
	/**
	 * End of the void window: now minus two days, keeping the current time of day. Leniency also
	 * covers the start of a month, so on day 1 the date moves to the second-last day of the
	 * previous month.
	 */
	private Date getDataFinalInutilizacao() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)-2);
        return calendar.getTime();
    }

}
