/*
 * Sets up and runs the main window of the point-of-sale workbench: window size and title before it
 * opens, and a long startup sequence after it opens. The startup checks database triggers, builds
 * role-based menus and the status bar, registers the version and checks for updates, hides
 * dashboard views, and starts a plain background thread whose checks either run inline or schedule
 * Eclipse Jobs. Those jobs cover reminders, lock polling, backups, fiscal table refreshes and NFC
 * XML regeneration. The four status-line items are static, so the static atualizar* methods can
 * refresh them from anywhere once configurarStatusBar has created them. Several catch-up routines
 * run only once per company, guarded by preference flags they set at the end.
 */
package br.com.velvonor.ecf.aplicacao.internal;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.api.DominioApi;
import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.aplicacao.backup.BackupDB;
import br.com.velvonor.ecf.aplicacao.backup.BackupDocumentosFiscaisManager;
import br.com.velvonor.ecf.aplicacao.commands.AtivarUIPapel;
import br.com.velvonor.ecf.aplicacao.commands.ImportarTabelaIbptCommand;
import br.com.velvonor.ecf.aplicacao.commands.SairWorkbenchCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.BackupPropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.BalancaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FileHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.P2Helper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PeriodoTesteHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.StatusLineHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UpdatePropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.ecf.aplicacao.mobile.ServidorHttpHelper;
import br.com.velvonor.ecf.aplicacao.services.AuditoriaService;
import br.com.velvonor.ecf.aplicacao.services.BackupService;
import br.com.velvonor.ecf.aplicacao.services.ChequeRecebidoService;
import br.com.velvonor.ecf.aplicacao.services.CompromissoService;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.services.GrupoDespesaReceitaService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoMovimentacaoChequeService;
import br.com.velvonor.ecf.aplicacao.services.LiquidacaoProdutoService;
import br.com.velvonor.ecf.aplicacao.services.LoteNfceService;
import br.com.velvonor.ecf.aplicacao.services.MaquinaCartaoService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalConsumidorService;
import br.com.velvonor.ecf.aplicacao.services.OrigemService;
import br.com.velvonor.ecf.aplicacao.services.ParametroIntegracaoContabilidadeService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.services.PromocaoProdutoService;
import br.com.velvonor.ecf.aplicacao.services.SituacaoChequeService;
import br.com.velvonor.ecf.aplicacao.services.VendasFinalizadaService;
import br.com.velvonor.ecf.aplicacao.services.VersaoSistemaService;
import br.com.velvonor.ecf.aplicacao.subscribers.AlteracaoEmpresaSubscriber;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.NotaDestinadaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.EmissaoNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.agenda.Compromisso;
import br.com.velvonor.ecf.dominio.modelo.auditoria.Trigger;
import br.com.velvonor.ecf.dominio.modelo.auxServico.FormaPagamentoAuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.backup.FormaBackupEnum;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.cfe.FormaPagamentoCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.FormaPagamentoCTE;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.AmbienteConhecimentoTransporteEnum;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.FormaPagamentoDevolucaoProduto;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.AmbienteManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoNFS;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.FormaPagamentoNFC;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.LoteNfce;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.FormaPagamentoNF;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.MovimentacaoPagamentoOutroEnum;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.integracao.ParametroIntegracaoContabilidade;
import br.com.velvonor.ecf.dominio.modelo.pedido.FormaPagamentoPedido;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.LiquidacaoProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.PromocaoProduto;
import br.com.velvonor.ecf.dominio.modelo.vendasFinalizada.VendasFinalizada;
import br.com.velvonor.ecf.dominio.modelo.versao.VersaoSistema;
import br.com.velvonor.ecf.infraestrutura.eventbus.VelvonorEventBus;
import br.com.velvonor.ecf.telas.dialogs.LembreteCompromissoDialog;
import br.com.velvonor.ecf.telas.dialogs.MensageUpdateDialog;
import br.com.velvonor.ecf.telas.dialogs.NotificacaoBloqueioDialog;
import br.com.velvonor.ecf.telas.jobs.AberturaSistemaSchedulingRule;
import br.com.velvonor.ecf.telas.jobs.nfce.GerarXmlJob;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Workbench window advisor; the workbench calls preWindowOpen, then createActionBarAdvisor, then
 * postWindowOpen, and preWindowShellClose whenever the user closes the shell.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	/**
	 * Status-line items are static so the static atualizar* methods can reach them; each stays
	 * null until configurarStatusBar runs, and the update methods return early while it is null.
	 */
	private static StatusLineContributionItem sciEmpresa;
	private static StatusLineContributionItem sciUsuario;
	private static StatusLineContributionItem sciStatus;
	private static StatusLineContributionItem sciCaixa;
	/**
	 * Written by the reminder job's worker thread and read by the UIJob it schedules; each run
	 * replaces the whole list rather than adding to it.
	 */
	private List<Compromisso> compromissos = Lists.newArrayList();
	/**
	 * One service instance is shared by every run of the reminder job and its UI follow-up, which
	 * also calls setCompromisso on it before saving.
	 */
	private CompromissoService compromissoService = new CompromissoService();
	static Logger log = Logger.getLogger(ApplicationWorkbenchWindowAdvisor.class);
	/**
	 * Serves as an "a reminder is showing" guard: it is non-null only while a blocking reminder
	 * dialog is open, so a later UIJob run does not start a second round of dialogs.
	 */
	private LembreteCompromissoDialog dialog = null;

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	/**
	 * Supplies the menus and toolbars for this window; the workbench calls this before
	 * postWindowOpen.
	 */
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ApplicationActionBarAdvisor(configurer);
	}
	
	/**
	 * Runs before the shell exists, so only configurer settings and preference defaults belong
	 * here; anything that needs widgets or a logged-in user is done in postWindowOpen.
	 */
	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		configurer.setInitialSize(new Point(1000, 700));
		configurer.setShowCoolBar(true);
		configurer.setShowStatusLine(true);
		configurer.setShowProgressIndicator(true);
		configurer.setTitle("Sistema Exemplo PDV");

		// Set Default Preferences 
		PlatformUI.getPreferenceStore().setDefault(IWorkbenchPreferenceConstants.ENABLE_ANIMATIONS, true);
		PlatformUI.getPreferenceStore().setDefault(IWorkbenchPreferenceConstants.USE_COLORED_LABELS, true);
		// The default is set to the value getBoolean returns right now, so restoring workbench
		// defaults keeps the memory monitor as it is.
		PlatformUI.getPreferenceStore().setDefault(IWorkbenchPreferenceConstants.SHOW_MEMORY_MONITOR, PlatformUI.getPreferenceStore().getBoolean(IWorkbenchPreferenceConstants.SHOW_MEMORY_MONITOR));
	}

	@Override
	public boolean preWindowShellClose() {
		try {
			new SairWorkbenchCommand().execute(null);
		} catch (ExecutionException e) {
			log.error("Erro ao executar command para sair do sistema");
		}
		return false;
	}

	/**
	 * Startup order matters. Triggers are checked first because a missing one ends the process.
	 * Menus, the event bus and the status bar come next, since later steps update the status line
	 * and rely on the role's menus. Steps that can be slow or that poll run in the background
	 * thread or in Jobs, so the UI thread is not held up.
	 */
	public void postWindowOpen() {
		boolean isForce = false;
		// Maximizes according to the INICIAR_MAX workbench preference; the same preference is
		// applied again at the end of this method, after the views have been rearranged.
		getWindowConfigurer().getWindow().getShell().setMaximized(PlatformUI.getPreferenceStore().getBoolean("INICIAR_MAX"));
		
		//valida triggers banco
		verificarTriggers();
		//Desativa os menus
		doVerificacaoMenus();
		//Register EventBus
		doRegisterEventBus();
		//Config StatusBar
		configurarStatusBar();
		
		// removendo paginas do preference 
		removerPaginasPref();
		
		//Verificacao de balanca ativa
		verificaBalancaAtiva();
		
		// Runs on the UI thread before the version check, so the certificate is written even when
		// a forced update returns early below.
		CertificadoHelper.writeLocalCertificate();
		//versao update
		if(doRegisterVersion().isOK()){
			NotifierHelper.notifySuccess("Sistema atualizado!", "Confira o que mudou em: Ajuda > Ver novidades.");
		}
	
		//verificar se é force update
		if(VersaoHelper.isForceUpdate() && !PropertiesHelper.getApiModeSuporte()){
			MensageUpdateDialog dialog = new MensageUpdateDialog();
			dialog.open();
			checkForUpdate();
			isForce = true;
			return;
		}
		
		//iniciar servidor de requisições feitas pelo app
		inicarServidorApp();
		//verificar parâmetros de preferências e impressão
		verificarPreferencia();

		// Hides the informative panel when the user opted out of showing it at startup. If no
		// editors are open, the editor area is hidden too so the emptied page has no blank space;
		// break stops after the first view with that id.
		if (ValidatorHelper.isNotNull(UsuarioHelper.getUsuarioLogado()) && !UsuarioHelper.getUsuarioLogado().isPainelInformativoIniciarSistema()) {
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IViewReference[] refs = activePage.getViewReferences();
			for (IViewReference iViewReference : refs) {
				if (iViewReference.getId().equals("br.com.velvonor.ecf.telas.views.PainelInformativoView")) {
					activePage.hideView(iViewReference.getView(false));
					if (activePage.getEditorReferences().length == 0) {
						activePage.setEditorAreaVisible(false);
					}
					break;
				}
			}
		}
		
		// Same hiding logic for the manager's panel, but it depends on the user's role permission
		// rather than a user setting, so both panels can be hidden in one start.
		if (ValidatorHelper.isNotNull(UsuarioHelper.getUsuarioLogado()) && !UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoVisualizarPainel()) {
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IViewReference[] refs = activePage.getViewReferences();
			for (IViewReference iViewReference : refs) {
				if (iViewReference.getId().equals("br.com.velvonor.ecf.telas.views.PainelDoGestorView")) {
					activePage.hideView(iViewReference.getView(false));
					if (activePage.getEditorReferences().length == 0) {
						activePage.setEditorAreaVisible(false);
					}
					break;
				}
			}
		}
		
		
		// Plain thread, not a Job, so none of the steps inside run on the UI thread. Steps that
		// show dialogs switch to it themselves through asyncExec, syncExec or UIJob. Steps run in
		// the order written; most only schedule a Job and return, so their work can overlap.
		new Thread(new Runnable() {

			@Override
			public void run() {
				//verificar api mode homologacao
				verificarApiHomologacao();
				//Verificar compromissos e lembretes
				if(PreferenciaHelper.getPreferenciaEmpresaLogada() != null && 
						PreferenciaHelper.getPreferenciaEmpresaLogada().isNotificarCompromissos()){					
					// Both the null check and the flag are read from the company preference, so a
					// company without preferences gets no reminders.
					doVerificacaoCompromissos();
				}
				//Start bloqueio watcher
				startBloqueioWatcher();
				
				//notificacao de bloqueio
				notificacaoBloqueio();
				
				//Verifica promocoes e liquidacoes
				verificaPromocoesLiquidacoes();											
				
				//verifica versao da tabela do IBPT
				verificarVersaoTabelaIbpt();
				
				//verifica versao da tabela de NCM'S
				verificarVersaoTabelaParametrosNCM();
				
				//verifica versao da tabela de beneficios fiscais
				verificarVersaoTabelaBeneficioFiscal();
				
				//verifica se existem documentos fiscais para serem copiados
				verificarBackupDocumentosFiscais();
			
				// Unlike the static checks around it, this is an instance method because it needs
				// getTimeScheduleBackupBanco.
				doGerarBackupBancoHoraAgendada();
				
				//gerar e salvar xml das nfc
				verificarXmls();
				
				periodoTesteVerificar();
			}
		}).start();

		// Runs as a background Job so any card-machine fees are recorded at each start without
		// blocking the window.
		gerarMensalidadeAutomaticaMaquinaCartao();
		
		// isForce is only set just before the early return, so on this path it is always false and
		// the update check is always scheduled here.
		if (!isForce) {
			checkForUpdate();
		}

		//Verifica se o processo de atualizacao foi concluido sem erros
		doVericaProcessoAtualizacao();
		
		UsuarioHelper.verificarConexaoCaixaAutomatica();
		//Quando o sistema iniciar, reseta os dados de vendas finalizadas do usuario
		resetarDadosVendasFinalizadasParaUsuarioEmpresa();
		
		//verifica se deve gerar novo token ao iniciar o sistema
		validarIntegrationKeyApiDominio();
		
		//verifica a importacao das notas destinadas
		new NotaDestinadaViewModel().verificarImportarNotasDestinadas(true);
		
		if (PlatformUI.getPreferenceStore().getBoolean("INICIAR_MAX")) {						
			getWindowConfigurer().getWindow().getShell().setMaximized(true);
		}
	}

	/**
	 * Schedules one background job that walks every card machine and creates a payable account for
	 * each machine that has automatic monthly fees enabled and for which the service returns a fee
	 * map. The account is saved first; then the success notification is shown on the UI thread
	 * through syncExec.
	 */
	private void gerarMensalidadeAutomaticaMaquinaCartao(){
		Job jobMensalidadeAutomatica = new Job("Verificando mensalidade automatica da maquina de cartão de crédito...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				MaquinaCartaoService maquinaCartaoService = new MaquinaCartaoService();
				List<MaquinaCartao> maquinasCartao = maquinaCartaoService.findAll();
				for (MaquinaCartao maquinaCartao : maquinasCartao) {
					// The map is keyed by the machine itself; a null map means no fee is due, and
					// the machine is then skipped even when automatic fees are enabled.
					Map<MaquinaCartao, BigDecimal> mensalidadeMaquina = maquinaCartaoService.findGerarContaAutomatica(maquinaCartao);
					if(maquinaCartao.isGerarMensalidadeAutomatica() && mensalidadeMaquina != null){
						ContaPagarReceberService contaPagarReceberService = new ContaPagarReceberService();
						ContaPagarReceber contaPagarReceber = new ContaPagarReceber();
						contaPagarReceber.setTipo(PagarReceberEnum.PAGAR);
						// The view model is asked for the next document number twice, once for the
						// document and once for the other-document number, so the two may differ
						// if numbering moves between the calls.
						contaPagarReceber.setNumeroDocumento(new ContaPagarReceberViewModel().getProximoNumDocumento());
						contaPagarReceber.setEmpresa(EmpresaHelper.getEmpresaLogada());
						contaPagarReceber.setFormaPagamento(FormaPagamentoEnum.CARTAODEBITO);
						contaPagarReceber.setContaBaixa(maquinaCartao.getContaBancaria());
						contaPagarReceber.setClienteFornecedor(maquinaCartao.getClienteFornecedor());
						contaPagarReceber.setNumeroOutroDoc(new ContaPagarReceberViewModel().getProximoNumDocumento());
						contaPagarReceber.setDtEmissaoOutroDoc(new Date());
						contaPagarReceber.setOrigem(new OrigemService().findByDescricao("Mensalidade máquina cartão"));
						contaPagarReceber.setObservacao(new StringBuilder("Conta oriunda da mensalidade automática de máquina de cartão n°").append(maquinaCartao.getId().toString()).toString());
						contaPagarReceber.setNatureza(PreferenciaHelper.getPreferenciaEmpresaLogada().getNaturezaNotaCompra());
						contaPagarReceber.setGrupoDespesaReceita(new GrupoDespesaReceitaService().getGrupoPadrao());
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(new Date());
						// Sets the due day inside the current month with the default lenient
						// Calendar, so a day past the month's end rolls over: day 31 in a 30-day
						// month gives the 1st of the next month.
						calendar.set(Calendar.DAY_OF_MONTH, maquinaCartao.getDiaVencimentoMensalidade().intValue());
						contaPagarReceber.setDataVencimento(calendar.getTime());
						contaPagarReceber.setNrParcela(1);
						contaPagarReceber.setMaquinaCartao(maquinaCartao);
						// The value comes from the fee map, looked up with the same machine object
						// that was passed to findGerarContaAutomatica.
						contaPagarReceber.setValor(mensalidadeMaquina.get(maquinaCartao));
						contaPagarReceberService.salvar(contaPagarReceber);
						
						Display.getDefault().syncExec(() -> {
							NotifierHelper.notifySuccess("Mensalidade automática", "A mensalidade da máquina de cartão foi gerada com sucesso!");
						});
					}
				}
				return Status.OK_STATUS;		
			}
		};
		jobMensalidadeAutomatica.setUser(false);
		jobMensalidadeAutomatica.schedule();
	}
	
	/**
	 * Gera as contas das formas de pagamento das NFC's emitidas entre as versoes 5.51.0 e 5.51.1
	 */
	private static void verificarContasCriadas() {
		// Runs at most once per company: the job sets this flag when it finishes, and any later
		// start returns here. It reads the logged-in company's preferences, so those must already
		// be loaded.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isFlagGeracaoContas()) return;
		Job verificaContasNfc = new Job("Verificando se possui contas não criadas por NFC's") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				NotaFiscalConsumidorService nfcService = new NotaFiscalConsumidorService();
				VersaoSistemaService versaoSistemaService = new VersaoSistemaService();
				// The window runs from the update date of the first listed version to that of the
				// second. When the second is not recorded, it runs up to now; when the first is
				// missing, the job is cancelled without setting the flag, so it runs again on the
				// next start.
				VersaoSistema versaoSistemaInicial = versaoSistemaService.findVersao("5.51.0");
				VersaoSistema versaoSistemaFinal = versaoSistemaService.findVersao("5.51.1");
				if (versaoSistemaInicial == null) return Status.CANCEL_STATUS;
				
				Date dataInicial = versaoSistemaInicial.getDataAtualizacao();
				Date dataFinal = new Date();
				if (versaoSistemaFinal != null) {
					dataFinal = versaoSistemaFinal.getDataAtualizacao();
				}
				List<NotaFiscalConsumidor> notaFiscalConsumidor = nfcService.findAllOptimized(dataInicial, dataFinal, "autorizadas", null);
				MovimentacaoCaixaService movService = new MovimentacaoCaixaService();
				
				// findAllOptimized returns rows as Object arrays with the note id at index 0,
				// despite the declared element type, so each note is reloaded in full by that id.
				for (Object nfc : notaFiscalConsumidor) {
					Object[] objeto = (Object[]) nfc;
					NotaFiscalConsumidor notaConsumidor = nfcService.findNotaFiscal(new Long(objeto[0].toString()));
					EmissaoNotaFiscalConsumidor enfc = new EmissaoNotaFiscalConsumidor(notaConsumidor);
					enfc.lancarValorTrocoNoPagamento(notaConsumidor);
					// Change is applied before the skip test. Accounting-only notes are then
					// skipped, as are delivery notes issued ahead of time or handled after
					// settlement, so their cash movements stay as they are.
					if (notaConsumidor.isContabil() || (notaConsumidor.getDelivery() != null && (notaConsumidor.getDelivery().isGeradoNotaAntecipadamente() || PreferenciaHelper.getPreferenciaEmpresaLogada().isRealizarMovimentacaoAposAcerto()))) continue;
					
					List<MovimentacaoCaixa> list = movService.findByNotaConsumidor(notaConsumidor);
					for (MovimentacaoCaixa mov : list) {
						// Removes every cash movement whose payment form is not cash, cheque or
						// other; the payment-form loop below rebuilds the account entries for
						// those forms instead.
						if (!Lists.newArrayList(FormaPagamentoEnum.DINHEIRO, FormaPagamentoEnum.CHEQUE, FormaPagamentoEnum.OUTROS).contains(mov.getFormaPagamento())) {
							movService.delete(mov);
						}
					}
					
					// The list used below is the one loaded before the deletions, so it still
					// holds movements of every form; the value-and-form match below keeps only
					// cash, cheque and other.
					for (FormaPagamentoNFC forma : notaConsumidor.getFormasPagamentos()) {
						if (forma.getForma().equals(FormaPagamentoEnum.SEM_PAGAMENTO)) continue;
						
						switch (forma.getForma()) {
						case DINHEIRO:
						case CHEQUE:
						case OUTROS:
							for (MovimentacaoCaixa mov : list) {
								// A movement matches a payment form only on equal form and equal
								// BigDecimal value; equals also compares scale, so 10.0 and 10.00
								// do not match.
								if (mov.getValor().equals(forma.getValorPago()) && mov.getFormaPagamento().equals(forma.getForma())) {
									// Other-payments that are provisioned, banked or not moved,
									// and cheques with cheque data, lose their cash movement.
									// Not-moved stops there; parcelled forms are provisioned per
									// instalment; the rest are settled. Each break leaves the
									// movement loop, so only the first matching movement is
									// handled.
									if ((forma.getForma().equals(FormaPagamentoEnum.OUTROS) && Lists.newArrayList(MovimentacaoPagamentoOutroEnum.PROVISIONAR, MovimentacaoPagamentoOutroEnum.BANCO, MovimentacaoPagamentoOutroEnum.NAO_MOVIMENTAR).contains(forma.getMovimentacaoOutro()))
											|| (forma.getForma().equals(FormaPagamentoEnum.CHEQUE) && forma.getCheque() != null)) {
										movService.delete(mov);
										if (forma.getForma().equals(FormaPagamentoEnum.OUTROS) && forma.getMovimentacaoOutro().equals(MovimentacaoPagamentoOutroEnum.NAO_MOVIMENTAR)) {
											break;
										}
										if (forma.getParcelas() != null && !forma.getParcelas().isEmpty()) {
											FormaPagamentoViewModel.provisionarContasPorParcela(forma, forma.getParcelas(), false);
											break;
										}
										if (!forma.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE) && !forma.getForma().equals(FormaPagamentoEnum.VALE)) {
											enfc.baixarContaPagarReceber(forma);
										}
										break;
									}
									// For a plain matching movement, a settled account is created
									// and linked to it. The loop continues, so every movement with
									// the same value and form gets its own account.
									ContaPagarReceber contaPagarReceber = gerarConta(forma);
									mov.setContaPagarReceber(contaPagarReceber);
									movService.salvarMovimentacao(mov);
								}
							}
							break;
						default:
							// Card and other non-cash forms have no cash movement: they are
							// provisioned per instalment when they have instalments, otherwise
							// settled directly, except customer credit and vouchers.
							if (forma.getParcelas() != null && !forma.getParcelas().isEmpty()) {
								FormaPagamentoViewModel.provisionarContasPorParcela(forma, forma.getParcelas(), false);
								break;
							}
							if (!forma.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE) && !forma.getForma().equals(FormaPagamentoEnum.VALE)) {
								enfc.baixarContaPagarReceber(forma);
							}
							break;
						}
					}
				}
				
				// The flag is saved only after every note has been processed; an exception before
				// this line leaves it unset, so the whole pass repeats on the next start.
				Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
				pref.setFlagGeracaoContas(true);
				new PreferenciaService().salvarPreferencia(pref);
				return Status.OK_STATUS;
			}
		};
		
		verificaContasNfc.setUser(false);
		verificaContasNfc.schedule();
	}
	
	/**
	 * Creates one received account for the payment's full value as a single 1/1 instalment, due
	 * and paid today, with the payment's change, and saves it. The account it settles into follows
	 * the payment's document type, using the company default for that type as the fallback.
	 * Returns null when the preferences are invalid.
	 */
	public static ContaPagarReceber gerarConta(IFormaPagamento forma) {
		ContaPagarReceberViewModel contaViewModel = new ContaPagarReceberViewModel();
		ContaPagarReceber contaPagarReceber = new ContaPagarReceber();
		List<ContaPagarReceber> contas = Lists.newArrayList();
		try {
			contaPagarReceber = ContaPagarReceberViewModel.criarContaReceber(forma, contaViewModel, forma.getValorPago(), " parcelado em 1/1 parcela");
			contaPagarReceber.setDataVencimento(new Date());
			contaPagarReceber.setDataPagamento(new Date());
			contaPagarReceber.setValorPago(forma.getValorPago());
			contaPagarReceber.setTroco(forma.getTroco());
			contas.add(contaPagarReceber);
			// Only the view model's list is set here; the no-argument salvar below is used for
			// credit and voucher payments, while every other form is saved by passing the account
			// directly.
			contaViewModel.setContaPagarReceber(contas);
			
			// Customer credit and voucher payments are saved without choosing a settlement
			// account, so they keep whatever criarContaReceber put there.
			if (forma.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE) || forma.getForma().equals(FormaPagamentoEnum.VALE)) {
				contaViewModel.salvar();
				return contaPagarReceber;
			}
			
			// Each document type has its own default account in the preferences; the sales
			// auxiliary takes it from the document itself. If the payment matches none of these
			// types, no account is chosen here.
			if (forma instanceof FormaPagamentoCupomFiscal) {
				setContaBaixaDocumento(forma, contaPagarReceber, PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoCfe());
			} else if (forma instanceof FormaPagamentoAuxiliarVenda) {
				AuxiliarVenda auxVenda = (AuxiliarVenda) forma.getDocumentoFiscal();
				setContaBaixaDocumento(forma, contaPagarReceber, auxVenda.getContaBaixa());
			} else if (forma instanceof FormaPagamentoAuxiliarServico) {
				setContaBaixaDocumento(forma, contaPagarReceber, PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoAuxiliarServico());
			} else if (forma instanceof FormaPagamentoNFC) {
				setContaBaixaDocumento(forma, contaPagarReceber, PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoNfc());
			} else if (forma instanceof FormaPagamentoNF) {
				setContaBaixaDocumento(forma, contaPagarReceber, PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoNota());
			} else if (forma instanceof FormaPagamentoNFS) {
				setContaBaixaDocumento(forma, contaPagarReceber, PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoNfs());
			} else if (forma instanceof FormaPagamentoCTE) {
				setContaBaixaDocumento(forma, contaPagarReceber, PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoCte());
			} else if (forma instanceof FormaPagamentoDevolucaoProduto) {
				setContaBaixaDocumento(forma, contaPagarReceber, PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoDevolucao());
			} else if (forma instanceof FormaPagamentoPedido) {
				setContaBaixaDocumento(forma, contaPagarReceber, PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoPedido());
			}
			contaViewModel.salvar(contaPagarReceber);
			return contaPagarReceber;
		} catch (PreferenciasInvalidasException e) {
			log.error("Erro ao baixar contas", e);
			return null;
		}
	}
	
	/**
	 * For cheques with cheque data, the cheque's own account or the default is set and the cheque
	 * status is updated. The chain that follows still runs for cheques, and its choice is the one
	 * kept. In that chain, cash goes to the cash-box account, then the card machine's bank
	 * account, then the payment's bank account, then the default.
	 */
	private static void setContaBaixaDocumento(IFormaPagamento forma, ContaPagarReceber contaPagarReceber, Conta contaPadrao) {
		if (forma.getForma().equals(FormaPagamentoEnum.CHEQUE) && forma.getCheque() != null) {
			ChequeRecebido cheque = forma.getCheque();
			if (cheque.getContaCheque() != null) {
				contaPagarReceber.setContaBaixa(cheque.getContaCheque());
			} else {
				contaPagarReceber.setContaBaixa(contaPadrao);
			}
			setStatusCheque(forma, contaPagarReceber, cheque);
		}
		
		if (forma.getForma().equals(FormaPagamentoEnum.DINHEIRO)) {
			contaPagarReceber.setContaBaixa(new ContaService().getContaCaixa());
		} else if (forma.getMaquinaCartao() != null && forma.getMaquinaCartao().getContaBancaria() != null) {
			contaPagarReceber.setContaBaixa(forma.getMaquinaCartao().getContaBancaria());
		} else if (forma.getContaBancaria() != null) {
			contaPagarReceber.setContaBaixa(forma.getContaBancaria());
		} else {
			contaPagarReceber.setContaBaixa(contaPadrao);
		}
	}
	
	/**
	 * Most document types mark the cheque as to be cleared. CT-e and NF-e payments toggle it: a
	 * cheque that is to be cleared becomes passed on to the recipient, named by company name or
	 * else trade name, and any other becomes to be cleared; a history entry is then recorded. In
	 * both paths the cheque is saved and reloaded before it is linked, so the account refers to
	 * the stored row.
	 */
	private static void setStatusCheque(IFormaPagamento forma, ContaPagarReceber contaPagarReceber, ChequeRecebido cheque) {
		ChequeRecebidoService chequeService = new ChequeRecebidoService();
		if (!(forma instanceof FormaPagamentoCTE) && !(forma instanceof FormaPagamentoNF)) {
			cheque.setStatus(ChequeRecebido.StatusChequeRecebido.A_COMPENSAR);
			cheque.setSituacao(new SituacaoChequeService().getSituacaoPadrao(ChequeRecebido.StatusChequeRecebido.A_COMPENSAR));
			chequeService.salvar(cheque);
			contaPagarReceber.setChequeRecebido(chequeService.find(cheque.getId()));
		} else {
			// Reads the cheque's current situation, so in this branch a cheque must already have a
			// situation.
			if (cheque.getSituacao().getStatusChequeRecebido().equals(ChequeRecebido.StatusChequeRecebido.A_COMPENSAR)) {
				cheque.setStatus(ChequeRecebido.StatusChequeRecebido.REPASSADO);
				cheque.setSituacao(new SituacaoChequeService().getSituacaoPadrao(ChequeRecebido.StatusChequeRecebido.REPASSADO));
				cheque.setPara(forma.getDocumentoFiscal().getDestinatario().getRazaoSocial() != null
						? forma.getDocumentoFiscal().getDestinatario().getRazaoSocial()
						: forma.getDocumentoFiscal().getDestinatario().getNomeFantasia());
			} else {
				cheque.setStatus(ChequeRecebido.StatusChequeRecebido.A_COMPENSAR);
				cheque.setSituacao(new SituacaoChequeService().getSituacaoPadrao(ChequeRecebido.StatusChequeRecebido.A_COMPENSAR));
			}
			chequeService.salvar(cheque);
			contaPagarReceber.setChequeRecebido(chequeService.find(cheque.getId()));
			new HistoricoMovimentacaoChequeService().registrarHistorico(cheque, null);
		}
	}
	
	/**
	 * Refreshes the company name in the status line, for example after the logged-in company
	 * changes; it does nothing until configurarStatusBar has run.
	 */
	public static void atualizarLineEmpresa() {
		if (sciEmpresa == null) return;
		sciEmpresa.setText(EmpresaHelper.getEmpresaLogada().getRazaoSocial());
		sciEmpresa.update();
	}
	
	/**
	 * Refreshes the cash-register text with the current user's register, as formatted by
	 * UsuarioHelper; it does nothing before the status bar exists.
	 */
	public static void atualizarLineCaixa() {
		if (sciCaixa == null) return;
		sciCaixa.setText(UsuarioHelper.getToStringCaixaUsuario());
		sciCaixa.update();
	}
	
	
	/**
	 * Refreshes the user's name; the item's width was fixed when it was created, so a longer name
	 * may be cut off at 15 characters.
	 */
	public static void atualizarLineUsuario() {
		if (sciUsuario == null) return;
		String nome = UsuarioHelper.getUsuarioLogado().getNome();
		sciUsuario.setText(nome);
		sciUsuario.update();
	}
	
	/**
	 * Sets the text only in query mode and otherwise leaves it as it was. The item is added to the
	 * status line only when query mode is active, so outside that mode it is never shown.
	 */
	public static void atualizarStatus() {
		if(sciStatus == null) return;
		if(ModuloHelper.containsConsulta()) sciStatus.setText("MODO CONSULTA");
		sciStatus.update();
	}
	
	private void inicarServidorApp() {
		try {
			new ServidorHttpHelper().iniciarServidor(12345);
		} catch (IOException e) {
			log.error("Ocorreu um erro ao iniciar o servidor para o aplicativo: " + e.getMessage(), e);
		}
	}
	
	/**
	 * In homologation mode, forces the environment of all five document kinds (NF-e, NFC-e, CT-e,
	 * NFS-e and MDF-e) to homologation in the company preference and saves it. Without preferences
	 * it returns before changing anything. Called from the startup thread.
	 */
	public static void verificarApiHomologacao() {
		if(PropertiesHelper.isModeHomologacao()) {
			log.warn("Modo homologação ativo 'mode.homologacao=true'. Os documentos fiscais serão emitidos em HOMOLOGAÇÃO");
			PreferenciaService pref = new PreferenciaService();
			pref.setPreferencia(PreferenciaHelper.getPreferenciaEmpresaLogada());
			if(PreferenciaHelper.getPreferenciaEmpresaLogada() == null) return;
			
			pref.getPreferencia().setAmbiente(AmbienteEnum.HOMOLOGACAO);
			pref.getPreferencia().setAmbienteNfc(AmbienteEnum.HOMOLOGACAO);
			pref.getPreferencia().setAmbienteCte(AmbienteConhecimentoTransporteEnum.HOMOLOGACAO);
			pref.getPreferencia().setAmbienteNfse(AmbienteNFSeEnum.HOMOLOGACAO);
			pref.getPreferencia().setAmbienteMdfe(AmbienteManifestoEnum.HOMOLOGACAO);
			pref.salvarPreferencia();
		}	
	}
	
	/**
	 * When the integration is active and the token has never been generated, or DateHelper reports
	 * its generation date as earlier, a new token is requested and saved with the current time as
	 * its generation date. Runs on the UI thread at startup, so the request blocks it while it
	 * runs.
	 */
	private static void validarIntegrationKeyApiDominio() {
		ParametroIntegracaoContabilidadeService service = new ParametroIntegracaoContabilidadeService();
		ParametroIntegracaoContabilidade parametro = new ParametroIntegracaoContabilidade();
		parametro = service.findByEmpresa(EmpresaHelper.getEmpresaLogada());
		if(parametro != null && parametro.isItegracaoDominioAtiva()) {
			Date dataUltGeracao = parametro.getIntegracaoDominio().getDataUltGeracaoToken();
			if(dataUltGeracao == null || DateHelper.isDataAnterior(dataUltGeracao)) {
				DominioApi api = new DominioApi();
				parametro.getIntegracaoDominio().setTokenERP(api.enviarRequisicaoGeracaoToken());
				parametro.getIntegracaoDominio().setDataUltGeracaoToken(new Date());
				service.salvar(parametro);
			}
		}
	}
	
	/**
	 * Skipped when the system is locked or in support mode. Otherwise the update-process result is
	 * decided in a background job and handled by VerificarProcessoAtualizacaoJobListener.
	 */
	private static void doVericaProcessoAtualizacao() {
		if(BloqueioSistemaHelper.isSistemaBloquado()){
			return;
		}
		
		if (PropertiesHelper.getApiModeSuporte()) {
			return;
		}
		
		Job job = new Job("Verificando processo de atualização") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				String lastVersion = UpdatePropertiesHelper.getProperty("last.version");
				String updateProcess = UpdatePropertiesHelper.getProperty("update.process");
				//atualiza properties informando que a verificacao foi feita
				UpdatePropertiesHelper.setProperty("update.process", "false");
				UpdatePropertiesHelper.salvarProperties();
				
				// CANCEL means an update was in progress and the running version now equals the
				// last recorded one; every other case, such as no process flag or a different
				// version, gives OK.
				if("true".equalsIgnoreCase(updateProcess) && VersaoHelper.getVersao().equalsIgnoreCase(lastVersion)){
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
			
		};
		job.setUser(false);
		job.schedule();
		
		job.addJobChangeListener(new VerificarProcessoAtualizacaoJobListener());
				
	}
	
	/**
	 * Each flag that is set is cleared and saved right away, so a row with both flags set is saved
	 * twice.
	 */
	private static void resetarDadosVendasFinalizadasParaUsuarioEmpresa() {
		VendasFinalizadaService service = new VendasFinalizadaService();
		List<VendasFinalizada> vendasFinal = service.findVendasFinalizadasUsuarioEmpresa();
		for(VendasFinalizada vendasF: vendasFinal){
			if(vendasF.isAuxVendaFechandoOS()){
				vendasF.setAuxVendaFechandoOS(false);
				service.saveOrUpdate(vendasF);
			}
			if(vendasF.isAuxVendaFechandoPedido()){
				vendasF.setAuxVendaFechandoPedido(false);
				service.saveOrUpdate(vendasF);
			}
		}
	}
	
	/**
	 * Skipped when the system is locked. The job gets the p2 provisioning agent from the OSGi
	 * service registry. It forces an update when this version's stored update date is over 30 days
	 * old or a forced update is flagged; otherwise it only checks. A version with no stored row
	 * always just checks.
	 */
	private static void checkForUpdate() {
		if(BloqueioSistemaHelper.isSistemaBloquado()){
			return;
		}
		
		Job job = new Job("Verificando atualizações...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				BundleContext bundleContext = Bootstrap.getDefault().getBundle().getBundleContext();
				ServiceReference<?> reference = bundleContext.getServiceReference(IProvisioningAgent.SERVICE_NAME);
				IProvisioningAgent agent = (IProvisioningAgent) bundleContext.getService(reference);
				VersaoSistema versao = new VersaoSistemaService().findVersao(VersaoHelper.getVersao());
				if(versao != null){
					Date dataUltimaUpdateRealizada = versao.getDataAtualizacao();
					// 2592000000L = 30 dias em milissegundos
					if(dataUltimaUpdateRealizada.getTime() + 2592000000L < new Date().getTime() || VersaoHelper.isForceUpdate()){
						// Uses only the first character of the version string as the major number,
						// so for "4.9.2" it reads 4 and downloads the Java 8 installer before
						// forcing the update.
						if(Integer.parseInt(VersaoHelper.getVersao().substring(0,1)) < 5){
							FileHelper.downloadSistemaJava8Instalador();
						}
						return P2Helper.forceUpdate(agent , monitor);
					}
				}
				return P2Helper.checkForUpdates(agent, monitor);
			}
		};
		job.setUser(false);
		job.schedule();
		
		// The outcome of either p2 call is passed to VerificarAtualizacoesJobListener when the job
		// finishes.
		job.addJobChangeListener(new VerificarAtualizacoesJobListener());
		
	}
	
	private static void verificarVersaoTabelaIbpt(){
		Display.getDefault().asyncExec(() -> {
			// A return value of YES_ID from the dialog is taken as yes. It runs via asyncExec because
			// the caller is a non-UI thread.
			if (!VersaoHelper.isVersaoAtualizadaIbpt() && MessageHelper.openQuestionWarnYesNo("Encontrada uma nova versão da Tabela IBPT.\nRecomenda-se que seja feita a atualização para evitar multas!\nDeseja atualiza-la agora?") == IDialogConstants.YES_ID) {
				try {
					new ImportarTabelaIbptCommand().execute(null);
				} catch (ExecutionException e) {
					log.error("Erro ao abrir command de importação de alíquotas IBPT");
					MessageHelper.openErrorStatus("Erro ao abrir tela de importação da Tabela IBPT", e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Refreshes the NCM parameter table in a background job. It uses the same scheduling rule as
	 * the other startup jobs, so the job manager will not run it at the same time as another job
	 * whose rule conflicts with it.
	 */
	private static void verificarVersaoTabelaParametrosNCM(){
		Job job = new AtualizacaoTabelaParametrosNCMJob("Atualização da tabela de NCM e seus Parâmetros...Aguarde!");
		job.setUser(false);
		
		job.setRule(AberturaSistemaSchedulingRule.getDefaultRule());
		job.schedule();
	}
	
	/**
	 * Same pattern as the NCM refresh, for the CEST table; it shares the startup scheduling rule.
	 */
	private static void verificarVersaoTabelaCest(){
		Job job = new AtualizacaoTabelaCestJob("Atualização da tabela de CEST...Aguarde!");
		job.setUser(false);
		
		job.setRule(AberturaSistemaSchedulingRule.getDefaultRule());
		job.schedule();
	}
	
	/**
	 * Same pattern for the fiscal benefits table, scheduled from the startup thread right after
	 * the NCM job.
	 */
	private static void verificarVersaoTabelaBeneficioFiscal(){
		Job job = new AtualizacaoTabelaBeneficioFiscalJob("Atualização da tabela de Benefícios Fiscais...Aguarde!");
		job.setUser(false);
		
		job.setRule(AberturaSistemaSchedulingRule.getDefaultRule());
		job.schedule();
	}
	
	/**
	 * Preferences are loaded before the print parameters; both must be ready before the startup
	 * thread reads company preferences.
	 */
	private void verificarPreferencia(){
		//Configura os parametros da preferencia
		PreferenciaHelper.init();
		//Configura os parametros da impressao
		ParametroImpressaoHelper.init();
	}
	
	/**
	 * Enables the UI parts allowed for the user's role. Any exception is logged and startup
	 * continues with menus as they are. It is also called again after a new version is registered.
	 */
	public static void doVerificacaoMenus() {
		try {
			new AtivarUIPapel().execute(null);
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar os activities para criação dos menus: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Shows or hides the role-controlled menus on request; failures are logged only.
	 */
	public static void ocultarMenus(boolean ocultarMenus) {
		try {
			new AtivarUIPapel().ocultarMenus(ocultarMenus);
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar os activities para criação dos menus: " + e.getMessage(), e);
		}
	} 

	/**
	 * CRIA ITENS NA STATUS BAR
	 */
	private void configurarStatusBar(){
			// The items must be created before they are added, and the item objects are kept
			// static so later updates affect what is on screen. update(true) forces the status
			// line to lay out the new items. The manager is handed to StatusLineHelper last, once
			// it is filled.
			IStatusLineManager statusLineManager = getWindowConfigurer().getActionBarConfigurer().getStatusLineManager();
			
			configSciUsuario();            
			configSciEmpresa();
			configSciCaixa();

			// -1 is the JFace value that sizes the item to its text; the version item is local
			// because it never changes during a session.
			StatusLineContributionItem sciVersao = new StatusLineContributionItem("versao", -1);
			sciVersao.setText("v" + VersaoHelper.getVersao());

			configSciStatus();
			 
			atualizarStatus();

			statusLineManager.add(sciEmpresa);

			statusLineManager.add(sciUsuario);
			// Barra de informacoes para o usuario
			statusLineManager.add(sciCaixa);

			if(ModuloHelper.containsConsulta()) statusLineManager.add(sciStatus);
			statusLineManager.add(sciVersao);
			statusLineManager.update(true);
			
			//Registrando status line no helper
			StatusLineHelper.init(statusLineManager);
	}

	/**
	 * Names up to 15 characters get an item sized to the text; longer names get a fixed width of
	 * 15 characters. Example: a 20-character name shows in a 15-character slot. A logged-in user
	 * is required, or this throws.
	 */
	private static void configSciUsuario(){

		String nome = UsuarioHelper.getUsuarioLogado().getNome(); 

		if (nome.length() <= 15) {
			sciUsuario = new StatusLineContributionItem("user", -1);
		} else {
			sciUsuario = new StatusLineContributionItem("user", 15);
		}

		sciUsuario.setText(nome);

	}

	private static void configSciCaixa(){
		sciCaixa = new StatusLineContributionItem("caixa" , -1);
		sciCaixa.setText(UsuarioHelper.getToStringCaixaUsuario());
	}
	
	private static void configSciEmpresa(){
		// Uses the one-argument constructor, so the width is JFace's default character width
		// rather than the text's own width.
		sciEmpresa = new StatusLineContributionItem("empresa");
		sciEmpresa.setText(EmpresaHelper.getEmpresaLogada().getRazaoSocial());
	}
	
	/**
	 * Creates the item empty and lets atualizarStatus fill in the text only in query mode.
	 */
	private static void configSciStatus(){
		sciStatus = new StatusLineContributionItem("esp", -1);
		atualizarStatus();
	}

	/**
	 * Metodo responsavel por registrar o eventBus
	 */
	private static void doRegisterEventBus(){
		// Registration happens when this job runs, not before postWindowOpen goes on, so events
		// posted before then do not reach the subscriber.
		new Job("Registrando eventos do EventBus"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				//registrando receivers de eventos
				VelvonorEventBus.getEventBus().register(new AlteracaoEmpresaSubscriber());
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * METODO RESPONSAVEL POR INICIALIZAR UM JOB QUE SE REAGENDA A CADA 30 MIN PARA VERIFICAR BLOQUEIO
	 */
	private static void startBloqueioWatcher() {
		// Reschedules itself 1,800,000 ms (30 minutes) after each run and always returns OK. The
		// lock check itself is done by the change listener attached below, which is called each
		// time the job finishes.
		Job job = new Job("Verificando bloqueio") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				schedule(1800000);
				return Status.OK_STATUS;
			}
		};
		
		job.addJobChangeListener(new ApplicationWorkbenchWindowAdvisorClosure13());

		job.schedule();
	}
	
	private static void notificacaoBloqueio(){
		BloqueioSistemaHelper.validarBloqueioDesbloqueioNotificacao();
	}
	
	/**
	 * In support mode the remaining trial days are not checked; otherwise PeriodoTesteHelper
	 * handles the notification.
	 */
	private static void periodoTesteVerificar(){
		if (PropertiesHelper.getApiModeSuporte()) {
			log.warn("Modo suporte ativo 'api.mode=SUPORTE'. Não será verificado na API os dias restantes de teste");
			return;
		}
		PeriodoTesteHelper.notificarDiasRestanteTeste();	
	}
	
	/**
	 * REALIZAR O BACKUP DO BANCO DE DADOS MEDIANTE O HORA CADASTRADA NAS PREFERENCIAS DA EMPRESA
	 */
	private void doGerarBackupBancoHoraAgendada(){
		//só realiza backup caso exista a propriedade no arquivo de config.
		if(!PropertiesHelper.getPropertieGerarBkp()){
			log.warn("Propriedade do arquivo config 'db.gerarbkp' retornando false ou não existente no arquivo!");
			return;
		}
		
		if (BackupPropertiesHelper.isServidorOficialVelvonor()) {
			log.warn("Base de dados armazenada na amazon!");
			return;
		}
		
		// The hour string must be set and not blank before getTimeScheduleBackupBanco parses it;
		// this check has to come first because that method splits the string.
		if (EmpresaHelper.getParametrosBackup() != null && !StringUtils.isBlank(EmpresaHelper.getParametrosBackup().getHoraGerarBackup()) && (getTimeScheduleBackupBanco() != null) && !new BackupService().geradoBackupDiarioBanco()){
			Job job = new Job("Backup do banco de dados") {	
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					monitor.beginTask("Realizando backup do banco de dados", IProgressMonitor.UNKNOWN);
					log.info("Gerando o backup agendado do banco de dados");
					String caminho = EmpresaHelper.getParametrosBackup().getCaminhoPadraoBackup();
					return new BackupDB(caminho, FormaBackupEnum.AUTOMATICO, "Backup diário gerado no horário agendado", true, monitor).gerarBackup();
				}
			};
			
			job.addJobChangeListener(new JobChangeAdapter(){
				@Override
				public void done(final IJobChangeEvent event) {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							// Any result that is not OK, including a cancel from gerarBackup, is
							// logged and shown as an error.
							if(!event.getResult().isOK()){
								log.error("Ocorreu um erro ao gerar o backup agendado", event.getResult().getException());
								NotifierHelper.notifyErro("Erro no backup", "Ocorreu um erro ao gerar o backup agendado do banco de dados");
								return;
							}
							log.info("Backup agendado gerado com sucesso!");
							NotifierHelper.notifySuccess("Backup gerado", "Backup agendado do banco de dados foi gerado com sucesso");
						}
					});
				}
			});
			
			job.setUser(false);
			//validar time schedule... caso o backup agendado já tenha sido gerado, o job com a hora agendada não deve ser executado.
			job.setRule(AberturaSistemaSchedulingRule.getDefaultRule());
			// The delay is worked out a second time when scheduling; a past hour gives 1 ms, so
			// the backup runs almost at once.
			job.schedule(getTimeScheduleBackupBanco());
		}
	}
	
	/**
	 * Retornar o time em milisegundos para agendar o {@link Job} para realiza backup do banco de dados
	 * @return time formatado em millisegundos
	 */
	private Long getTimeScheduleBackupBanco(){
		// Expects "HH:mm"; a value without a colon or with non-numeric parts throws. Example: at
		// 10:00 with "14:30" the delay is 4.5 h = 16,200,000 ms. At 15:00 the difference is
		// negative, so 1 is returned.
		String hora = EmpresaHelper.getParametrosBackup().getHoraGerarBackup();
		String[] horaMinuto = hora.split(":");

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(horaMinuto[0]));
		calendar.set(Calendar.MINUTE, Integer.valueOf(horaMinuto[1]));
		calendar.set(Calendar.SECOND, 0);

		Long dif = calendar.getTime().getTime() - new Date().getTime();
		if(dif < 0)return 1L;
		return dif;
	}
	
	/**
	 * Utilizado para verificar documentos fiscais para serem copiados
	 */
	public static void verificarBackupDocumentosFiscais() {
		// so realiza backup caso exista a propriedade no arquivo de config.
		if (!PropertiesHelper.getPropertieGerarBkp()) {
			log.warn("Propriedade do arquivo config 'db.gerarbkp' retornando false ou não existente no arquivo!");
			return;
		}
		
		// Without backup parameters there is nothing to check, so it returns before reading any of
		// their fields.
		if (ValidatorHelper.isNull(EmpresaHelper.getParametrosBackup())) {
			return;
		}
		
		// A missing accountant e-mail only warns (on the UI thread: this runs in the start thread); the backup below still runs.
		if (EmpresaHelper.getParametrosBackup().isBackupEmailContabilidade() && StringUtils.isEmpty(EmpresaHelper.getParametrosBackup().getEmailContabilidade())) {
			Display.getDefault().asyncExec(() -> MessageHelper.openNotificacaoSistemaWarn("Para enviar o backup automaticamente para o escritório contábil é necessário informar o e-mail do escritório nas preferências. Verifique!", "E-mail para envio de backup"));
		}
		
		// The manager is built from the same parameters each time; it is used directly only in the
		// else branch.
		BackupDocumentosFiscaisManager backupDocumentosFiscaisManager = new BackupDocumentosFiscaisManager(EmpresaHelper.getParametrosBackup());
		
		// Monthly automatic backups are scheduled for the configured time; otherwise the manager
		// decides and runs the document backup now, on this calling thread.
		if (EmpresaHelper.getParametrosBackup().isDocumentosFiscaisAutomaticoMes()) {		
			doGerarBackupDocumentosFiscaisHoraAgendada();
		} else {
			backupDocumentosFiscaisManager.gerarBackupDocFiscal();
		}
	}

	private static void doGerarBackupDocumentosFiscaisHoraAgendada(){
		// Scheduled only when this month's automatic backup has not been done and an hour is set.
		// The hour must be checked for null before getTimeScheduleBackupDocumentosFiscais reads
		// it.
		if(!BackupDocumentosFiscaisManager.isGeradoBackupAutomaticoDocsFiscais() && (EmpresaHelper.getParametrosBackup().getHoraBackupDocumentosFiscais() != null) && (getTimeScheduleBackupDocumentosFiscais() != null)){
			Job job = new BackupDocumentosFiscaisJob("Backup dos documentos fiscais");
			
			job.setUser(false);
			//validar time schedule... caso o backup agendado já tenha sido gerado, o job com a hora agendada não deve ser executado.
			job.setRule(AberturaSistemaSchedulingRule.getDefaultRule());
			job.schedule(getTimeScheduleBackupDocumentosFiscais());
		}
	}
	
	/**
	 * Retornar o time em milisegundos para agendar o {@link Job} para realiza backup dos documentos fiscais
	 * @return time formatado em millisegundos
	 */
	private static Long getTimeScheduleBackupDocumentosFiscais(){
		// Only the hour and minute of the stored Date are used; they are placed on today's date
		// with seconds set to zero. A time already past gives 1 ms, so the backup starts at once.
		Calendar calHora = Calendar.getInstance();
		calHora.setTime(EmpresaHelper.getParametrosBackup().getHoraBackupDocumentosFiscais());
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.set(Calendar.HOUR_OF_DAY, calHora.get(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE, calHora.get(Calendar.MINUTE));
		calendar.set(Calendar.SECOND, 0);

		Long dif = calendar.getTime().getTime() - new Date().getTime();
		if(dif < 0)return 1L;
		return dif;
	}
	
	/**
	 * ABRIR TELA DE COMPROMISSO QUANDO CHEGAR HORA COM BASE NO AGENDADO
	 */
	private void doVerificacaoCompromissos() {
		// Polls every 60,000 ms (one minute): each run replaces the list with the reminders due
		// now and reschedules itself. The listener then schedules a UIJob to show them.
		Job job = new Job("Verificando compromissos") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				compromissos = Lists.newArrayList();
				compromissos = compromissoService.verificaCompromissoAgora();
				schedule(60000);
				return Status.OK_STATUS;
			}
		};
		
		// done fires after every run, so a new UIJob is queued each minute whether or not any
		// reminders were found.
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				
				new UIJob("Verificando os compromissos") {
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {

						// Each reminder is saved through the shared service before its dialog
						// opens, and the dialog blocks until closed, so reminders are shown one
						// after another. While one is open, the dialog field is non-null, and
						// later UIJob runs skip their list.
						if (dialog == null) {
							for (Compromisso compromisso : compromissos) {
								dialog = new LembreteCompromissoDialog(compromisso);
								compromissoService.setCompromisso(compromisso);
								compromissoService.saveOrUpdate();
								dialog.setBlockOnOpen(true);
								dialog.open();
								dialog = null;
							}
						}
						return Status.OK_STATUS;
					}
				}.schedule();
			}
		});

		job.schedule();
	}
	
	/**
	 * Sends company data, then records the running version with today's date when it has no row
	 * yet. Returns OK only for a newly recorded version. An existing row, or any exception
	 * including one from the send, returns CANCEL. The stored date is what checkForUpdate uses for
	 * its 30-day rule.
	 */
	static IStatus doRegisterVersion(){
		try {
			new VelvonorApi().enviarDadosEmpresa(EmpresaHelper.getEmpresaLogada());
			VersaoSistemaService versaoSistemaService = new VersaoSistemaService();
			VersaoSistema versao = versaoSistemaService.findVersao(VersaoHelper.getVersao());
			if (versao != null) {
				return Status.CANCEL_STATUS;
			}
			versao = new VersaoSistema();
			versao.setVersao(VersaoHelper.getVersao());
			versao.setSistema("Sistema Exemplo PDV");
			versao.setDataAtualizacao(new Date());
			versaoSistemaService.setVersaoSistema(versao);
			versaoSistemaService.salvar();	
			
			log.info("Autenticada versão do sistema v" + versao.getVersao());
			// A new version may bring new permissions, so menus are rebuilt right after it is
			// registered.
			doVerificacaoMenus();

			return Status.OK_STATUS;
		} catch (Exception e) {
			log.error("Erro ao enviar e-mail sobre a atualização", e);
			return Status.CANCEL_STATUS;
		}
	}
	
	/**
	 * METODO RESPONSAVEL POR INATIVAR AS PROMOCOES E LIQUIDACOES
	 */
	private static void verificaPromocoesLiquidacoes() {
		// Runs as a UIJob, so the queries and saves happen on the UI thread. Each expired
		// promotion and clearance is set inactive and saved through a fresh service instance.
		UIJob job = new UIJob("Verificando promoções e liquidações") {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				//Inicializando Service
				PromocaoProdutoService promocaoService = new PromocaoProdutoService();
				List<PromocaoProduto> produtosVencidos = promocaoService.findPromocoesParaInativar();
				// The service may return null or an empty list; both mean there is nothing to
				// deactivate.
				if ((produtosVencidos != null) && (!produtosVencidos.isEmpty())) {
					for (PromocaoProduto promo : produtosVencidos) {
						promocaoService = new PromocaoProdutoService();
						promo.setAtivo(false);
						promocaoService.setPromocaoProduto(promo);
						promocaoService.salvar();
					}
				}
				
				//Inicializando Service
				LiquidacaoProdutoService liquidacaoService = new LiquidacaoProdutoService();
				List<LiquidacaoProduto> liquidacoesVencidas = liquidacaoService.findLiquidacoesParaInativar();
				if ((liquidacoesVencidas != null) && (!liquidacoesVencidas.isEmpty())) {
					for (LiquidacaoProduto liq : liquidacoesVencidas) {
						liquidacaoService = new LiquidacaoProdutoService();
						liq.setAtivo(false);
						liquidacaoService.setLiquidacao(liq);
						liquidacaoService.salvar();
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * RETIRA A CATEGORIA DE SEGURANCA DA PREFERENCE PAGE
	 */
	private static void removerPaginasPref() {
		// Removes the security category from the preference dialog by its node id.
		PreferenceManager pm = PlatformUI.getWorkbench().getPreferenceManager();
		pm.remove("org.eclipse.equinox.security.ui.category");
	}
	
	/**
	 * METODO RESPONSAVEL POR VERIFICAR SE EXISTE OU NAO BALANCA ATIVA!
	 */
	private static void verificaBalancaAtiva() {
		
		// Without a scale registered in the system, the scale helper is never initialised;
		// otherwise initialisation runs in a background job.
		if (!BalancaHelper.isPossuiBalancaSistema()) {
			log.info("Não encontrado cadastro de balança no sistema. Pulando init da BalancaHelper.");
			return;
		}
		
		Job job = new Job("Verificando balança ativa...") {
					
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						BalancaHelper.init();
						return Status.OK_STATUS;
					}
				};
				job.setUser(false);
				job.schedule();
	}
	
	/**
	 * Warns only within 96 hours of the lock; negative or larger intervals return silently. Over
	 * 24 hours shows days plus any remaining hours: 50 gives "2 DIAS E 2 HORAS.". Exactly 24 or
	 * fewer shows hours only, so 24 gives "24 HORAS.". The dialog is opened directly, so callers
	 * must be on the UI thread.
	 */
	public static void alertarBloqueio(Date dataBloqueio) {	
		
		long horasParaBloqueio = DateHelper.calcularIntervalo(dataBloqueio, new Date(), Calendar.HOUR);				
		 
		if (horasParaBloqueio < 0 || horasParaBloqueio > 96) return;

		String tempo;
		
		if (horasParaBloqueio > 24) {
			long horas = horasParaBloqueio % 24;
			long dias = horasParaBloqueio / 24;
			tempo = (dias + (dias > 1 ? " DIAS" : " DIA"));
			
			if (horas > 0) {
				tempo += " E " + horas + (horas > 1 ? " HORAS. " : " HORA. ");
			}
		} else {
			tempo = (horasParaBloqueio + (horasParaBloqueio > 1 ? " HORAS. " : " HORA. "));
		}
		
		String message = String.format("Para evitar o bloqueio do sistema, regularize suas mensalidades agora. A interrupção causará perda imediata de acesso à todas as funcionalidades.");
		String time = String.format("O BLOQUEIO OCORRERÁ EM: %s", tempo);
		String helpMessage = String.format("Se você já realizou o pagamento, por favor, desconsidere esta mensagem.\n\nSe precisar de ajuda, fale com o setor financeiro pelo WhatsApp: (00)0000-0001.");
		
		new NotificacaoBloqueioDialog(time, message, helpMessage, "URGENTE: SEU SISTEMA SERÁ BLOQUEADO!").open();
		
	}
	
	/**
	 * VERIFICA SE OS TRIGGERS NECESSARIOS ESTAO CRIADOS NO BANCO
	 */	
	public static void verificarTriggers() {
		// The expected triggers are listed by name, function, schema and table. Entries found in
		// the database are removed from the list using Trigger's equals, so only missing triggers
		// remain.
		List<Trigger> triggers = Lists.newArrayList();
		Trigger trigger = new Trigger();
		// movimentoestoque
		trigger.setEnable(true);
		trigger.setFunction("atualizaestoqueaposentradadeproduto()");
		trigger.setSchema("public");
		trigger.setTable("movimentoestoque");
		trigger.setTriggerName("atualizaestoqueaposentradadeprodutotrigger");
		triggers.add(trigger);
		// itemordemservico
		trigger = new Trigger();
		trigger.setEnable(true);
		trigger.setFunction("atualizarreservaproduto()");
		trigger.setSchema("public");
		trigger.setTable("itemordemservico");
		trigger.setTriggerName("atualizarreservaprodutoitemordemservicotrigger");
		triggers.add(trigger);
		// itempedido
		trigger = new Trigger();
		trigger.setEnable(true);
		trigger.setFunction("atualizarreservaproduto()");
		trigger.setSchema("public");
		trigger.setTable("itempedido");
		trigger.setTriggerName("atualizarreservaprodutoitempedidotrigger");
		triggers.add(trigger);
		// ordemservico
		trigger = new Trigger();
		trigger.setEnable(true);
		trigger.setFunction("atualizarreservaprodutoordemservico()");
		trigger.setSchema("public");
		trigger.setTable("ordemservico");
		trigger.setTriggerName("atualizarreservaprodutoordemservicotrigger");
		triggers.add(trigger);
		// pedido
		trigger = new Trigger();
		trigger.setEnable(true);
		trigger.setFunction("atualizarreservaprodutopedido()");
		trigger.setSchema("public");
		trigger.setTable("pedido");
		trigger.setTriggerName("atualizarreservaprodutopedidotrigger");
		triggers.add(trigger);
		// caixa
		trigger = new Trigger();
		trigger.setEnable(true);
		trigger.setFunction("atualizarusuariocaixaaberto()");
		trigger.setSchema("public");
		trigger.setTable("caixa");
		trigger.setTriggerName("atualizarusuariocaixaabertotrigger");
		triggers.add(trigger);
		// caixa
		trigger = new Trigger();
		trigger.setEnable(true);
		trigger.setFunction("atualizarusuariocaixafechado()");
		trigger.setSchema("public");
		trigger.setTable("caixa");
		trigger.setTriggerName("atualizarusuariocaixafechadotrigger");
		triggers.add(trigger);
		// itemconsignacao
		trigger = new Trigger();
		trigger.setEnable(true);
		trigger.setFunction("atualizaestoqueedicaoconsignacao()");
		trigger.setSchema("ecf");
		trigger.setTable("itemconsignacao");
		trigger.setTriggerName("edicaoitemconsignacaotrigger");
		triggers.add(trigger);
		// consignacao
		trigger = new Trigger();
		trigger.setEnable(true);
		trigger.setFunction("movimentaatualizaestoquecancelamentoconsignacao()");
		trigger.setSchema("ecf");
		trigger.setTable("consignacao");
		trigger.setTriggerName("movimentaatualizaestoquecancelamentoconsignacaotrigger");
		triggers.add(trigger);
		// itemconsignacaodevolucao
		trigger = new Trigger();
		trigger.setEnable(true);
		trigger.setFunction("movimentaatualizaestoquedevolucaoconsignacao()");
		trigger.setSchema("ecf");
		trigger.setTable("itemconsignacaodevolucao");
		trigger.setTriggerName("movimentaatualizaestoquedevolucaoconsignacaotrigger");
		triggers.add(trigger);
		// cupomfiscal
		trigger = new Trigger();
		trigger.setEnable(true);
		trigger.setFunction("movimentacaoestoqueaposcancelamentocupomfiscal()");
		trigger.setSchema("ecf");
		trigger.setTable("cupomfiscal");
		trigger.setTriggerName("movimentacaoestoqueaposcancelamentocupomfiscaltrigger");
		triggers.add(trigger);
		// notafiscalconsumidor
		trigger = new Trigger();
		trigger.setEnable(true);
		trigger.setFunction("movimentacaoestoqueaposcancelamentonotaconsumidor()");
		trigger.setSchema("notafiscal");
		trigger.setTable("notafiscalconsumidor");
		trigger.setTriggerName("movimentacaoestoqueaposcancelamentonotaconsumidortrigger");
		triggers.add(trigger);
		// notafiscal
		trigger = new Trigger();
		trigger.setEnable(true);
		trigger.setFunction("movimentacaoestoqueaposcancelamentonota()");
		trigger.setSchema("notafiscal");
		trigger.setTable("notafiscal");
		trigger.setTriggerName("movimentacaoestoqueaposcancelamentonotatrigger");
		triggers.add(trigger);
		// cupomfiscal
		trigger = new Trigger();
		trigger.setEnable(true);
		trigger.setFunction("movimentacaoestoqueaposemissaocupomfiscal()");
		trigger.setSchema("ecf");
		trigger.setTable("cupomfiscal");
		trigger.setTriggerName("movimentacaoestoqueaposemissaocupomfiscaltrigger");
		triggers.add(trigger);
		// notafiscalconsumidor
		trigger = new Trigger();
		trigger.setEnable(true);
		trigger.setFunction("movimentacaoestoqueaposemissaonotaconsumidor()");
		trigger.setSchema("notafiscal");
		trigger.setTable("notafiscalconsumidor");
		trigger.setTriggerName("movimentacaoestoqueaposemissaonotaconsumidortrigger");
		triggers.add(trigger);
		// notafiscal
		trigger = new Trigger();
		trigger.setEnable(true);
		trigger.setFunction("movimentacaoestoqueaposemissaonota()");
		trigger.setSchema("notafiscal");
		trigger.setTable("notafiscal");
		trigger.setTriggerName("movimentacaoestoqueaposemissaonotatrigger");
		triggers.add(trigger);
		//itemconsignacao
		trigger = new Trigger();
		trigger.setEnable(true);
		trigger.setFunction("movimentoestoqueconsignacaosaida()");
		trigger.setSchema("ecf");
		trigger.setTable("itemconsignacao");
		trigger.setTriggerName("movimentoestoqueconsignacaosaidatrigger");
		triggers.add(trigger);
		//auxiliarvenda
		trigger = new Trigger();
		trigger.setEnable(true);
		trigger.setFunction("movimentoestoquedevolucaoauxiliar()");
		trigger.setSchema("ecf");
		trigger.setTable("auxiliarvenda");
		trigger.setTriggerName("movimentoestoquedevolucaoauxiliartrigger");
		triggers.add(trigger);
		//produtoauxiliarvenda
		trigger = new Trigger();
		trigger.setEnable(true);
		trigger.setFunction("movimentoestoquesaidaauxiliar()");
		trigger.setSchema("ecf");
		trigger.setTable("produtoauxiliarvenda");
		trigger.setTriggerName("movimentoestoquesaidaauxiliartrigger");
		triggers.add(trigger);
		//itemconsignacao
		trigger = new Trigger();
		trigger.setEnable(true);
		trigger.setFunction("atualizaestoqueremocaoitemconsignacao()");
		trigger.setSchema("ecf");
		trigger.setTable("itemconsignacao");
		trigger.setTriggerName("remocaoitemconsignacaotrigger");
		triggers.add(trigger);
		// trigger de atualizar os numeros das cte
		trigger = new Trigger();
		trigger.setEnable(true);
		trigger.setFunction("atualizar_numero_cte()");
		trigger.setSchema("cte");
		trigger.setTable("cte");
		trigger.setTriggerName("trigger_cte_numero");
		triggers.add(trigger);
		
		// Assigns a new empty trigger that is never added to the list.
		trigger = new Trigger();
		
		List<Trigger> triggersTemp = new AuditoriaService().findAllTriggersBanco();

		for(Trigger triggerTemp : triggersTemp){
			// contains and remove both go through Trigger's equals, and remove drops one
			// occurrence per database row found.
			if(triggers.contains(triggerTemp)){
				triggers.remove(triggerTemp);
			}
		}
		
		// If any expected trigger is missing, their names are listed in an error dialog. The JVM
		// then exits with status 0, before anything else in postWindowOpen runs.
		if(!triggers.isEmpty()){
			String string = "";
			for(Trigger triggerTemp : triggers){
				string = string.concat(triggerTemp.getTriggerName() + "\n");
			}
			MessageHelper.openError("\nO sistema detectou uma inconsistência, pedimos que entre em contato com a equipe de suporte através dos seguintes contatos\nTelefone fixo: (00) 0000-0002\nWhatsapp: (00) 9 0000-0003\n\nFaltando as triggers:\n" + string);
			System.exit(0);
		}
	}
	
	/**
	 * Verificar se existem nfcs sem xml gerado para verificar e gerar o conteudo xml
	 */
	public static void verificarXmls() {
		// Runs once per company: the flag set at the end makes later starts return here.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isFlagGerarConteudoXml()) return;
		Job verificaXmls = new Job("Verificando xmls das NFC's") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				NotaFiscalConsumidorService nfcService = new NotaFiscalConsumidorService();
				
				// A fixed start date is set with Calendar.set, whose month is zero-based; the time
				// of day keeps the current clock.
				Calendar cal =  GregorianCalendar.getInstance();
				cal.set(2021, 8, 14);
				Date dataInicial = cal.getTime();
				
				Date dataFinal = new Date();
				// Authorized notes are handled first, then cancelled ones; both are queried from
				// the same start date up to now.
				List<NotaFiscalConsumidor> notaFiscalConsumidor = nfcService.findAllOptimized(dataInicial, dataFinal, "autorizadas", null);
				
				gerarXmlNota(notaFiscalConsumidor);
				
				notaFiscalConsumidor = nfcService.findAllOptimized(dataInicial, dataFinal, "canceladas", null);
				
				gerarXmlNota(notaFiscalConsumidor);
				
				Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
				
				// The flag is saved once the generation jobs are scheduled, not when they finish,
				// so some jobs may still be pending when it is stored.
				pref.setFlagGerarConteudoXml(true);
				
				new PreferenciaService().salvarPreferencia(pref);
				
				return Status.OK_STATUS;
			}
		};
		
		verificaXmls.setUser(false);
		verificaXmls.schedule();
	}
	
	/**
	 * Each row is an Object array with the note id at index 0. Notes that already have both XML
	 * content and a QR-code key are skipped. The others get a lote if they lack one, then a
	 * generation job whose listener stores the result. Each job uses the shared startup rule.
	 */
	public static void gerarXmlNota(List<NotaFiscalConsumidor> notaFiscalConsumidor) {
		NotaFiscalConsumidorService nfcService = new NotaFiscalConsumidorService();
		
		for (Object nfc : notaFiscalConsumidor) {
			Object[] objeto = (Object[]) nfc;
			NotaFiscalConsumidor notaConsumidor = nfcService.findNotaFiscal(new Long(objeto[0].toString()));
			if (notaConsumidor.getConteudoXml() != null && notaConsumidor.getChaveConsultaQRCode() != null) continue;
			
			// Creates and saves a lote for the note before the job is built, so the job always
			// receives a note with a lote.
			if (notaConsumidor.getLote() == null) {
				notaConsumidor.setLote(montarLoteNfce(notaConsumidor));
			}


			GerarXmlJob enfc = new GerarXmlJob("Gerando Xml", notaConsumidor);
			
			enfc.addJobChangeListener(new SalvarXmlNfceJobListener(enfc, notaConsumidor, nfcService));
			enfc.setUser(false);
			
			enfc.setRule(AberturaSistemaSchedulingRule.getDefaultRule());
			enfc.schedule();
		}
	}
	
	/**
	 * Builds a one-note lote dated now with the note's environment, saves it, and returns the lote
	 * the service holds after saving.
	 */
	private static LoteNfce montarLoteNfce(NotaFiscalConsumidor notaFiscal) {
		LoteNfceService loteService = new LoteNfceService();
		LoteNfce lote = new LoteNfce();
		lote.getNotasFiscaisConsumidor().add(notaFiscal);
		lote.setDataEnvio(Calendar.getInstance().getTime());
		lote.setAmbiente(notaFiscal.getAmbiente());
		
		loteService.setLote(lote);
		loteService.saveOrUpdate();
		log.debug("Lote [" + lote.getId() + "] salvo com sucesso");
		
		return loteService.getLote();
	}
}
