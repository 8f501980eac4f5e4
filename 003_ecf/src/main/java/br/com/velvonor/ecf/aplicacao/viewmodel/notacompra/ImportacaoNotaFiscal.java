/*
 * Imports a purchase electronic invoice into a NotaFiscalEntradaViewModel. It works either from an
 * access key, through a background Eclipse job whose XML result is parsed, or from XML content the
 * caller already holds. Each path parses the invoice with ConstrutorNfeImportada and checks it
 * with the view model's validarImportacao. The XML may then be forwarded to the Sieg API when the
 * company's accounting-integration settings allow it. The cadastroFacil flag decides the ending:
 * either the quick product-registration flow, or refreshing or opening the purchase-invoice editor
 * plus a success notification.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.notacompra;

import br.com.velvonor.ecf.api.SiegApi;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalEntradaService;
import br.com.velvonor.ecf.aplicacao.viewmodel.CadastroFacilProdutoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.NotaDestinadaViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaDestinada.NotaDestinada;
import br.com.velvonor.ecf.dominio.modelo.notaDestinada.StatusNotaDestinadaEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.infraestrutura.importacao.web.ConstrutorNfeImportada;
import br.com.velvonor.ecf.telas.editors.NotaFiscalCompraEditor;
import br.com.velvonor.ecf.telas.jobs.AberturaSistemaSchedulingRule;
import br.com.velvonor.ecf.telas.jobs.ConsultarNotasSchedulingRule;
import br.com.velvonor.ecf.telas.jobs.notaFiscalEntrada.ImportarNotaWebJob;
import br.com.velvonor.ecf.telas.jobs.notaFiscalEntrada.ImportarNotaXmlJob;
import br.com.velvonor.importacao.application.TipoConsulta;
import br.com.velvonor.importacao.telas.dialogs.CaptchaGoogleDialog;
import br.com.velvonor.importacao.web.model.nfe.NotaFiscal;
import br.com.velvonor.importacao.web.shared.nfe.NotaFiscalImportResult;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class ImportacaoNotaFiscal {
	private Logger log = Logger.getLogger(this.getClass());
	
	/**
	 * Shared target of every import path; abrirDialogCadastroFacil and atualizarDadosEditor read
	 * the invoice from here rather than from a parameter.
	 */
	private NotaFiscalEntradaViewModel viewModel;
	/**
	 * Read by the job listeners only when the job finishes, so the value in place at that moment
	 * is the one applied to the imported invoice.
	 */
	private String chaveAcesso = "";
	/**
	 * Chooses the final step after a successful import: true hands off to the quick product
	 * registration, false updates the editor and notifies.
	 */
	private boolean cadastroFacil = false;
	
	/**
	 * Starts with an empty NotaFiscalEntrada so later calls that read the view model's invoice do
	 * not start from null.
	 */
	public ImportacaoNotaFiscal() {
		viewModel = new NotaFiscalEntradaViewModel();
		viewModel.setNotaFiscalEntrada(new NotaFiscalEntrada());
	}
	
	/**
	 * Keeps the caller's view model but fills in an empty invoice when it has none, for the same
	 * reason as the default constructor.
	 */
	public ImportacaoNotaFiscal(NotaFiscalEntradaViewModel viewModel) {
		this.viewModel = viewModel;
		if(viewModel.getNotaFiscalEntrada() == null) {
			this.viewModel.setNotaFiscalEntrada(new NotaFiscalEntrada());
		}
	}
	
	/**
	 * Returns as soon as the job is scheduled; the import itself completes later in the job
	 * listener.
	 */
	public void importarNotaFiscal(String chaveAcesso) {
		log.info("Importando nota fiscal de compra: ");		
		// The key is normalised before being stored, because the job and its listener both use the
		// field value.
		this.chaveAcesso = FormatterHelper.getNumbers(chaveAcesso);
		importarNotaDownloadXml();
	}
	
	@Deprecated
	private void importarNotaCaptchaGoogle() {
		CaptchaGoogleDialog<NotaFiscal> captchaGoogleDialog = new CaptchaGoogleDialog<NotaFiscal>(ShellHelper.getActiveShell(), 
				chaveAcesso, TipoConsulta.NOTA_FISCAL_ANTIGO);
		captchaGoogleDialog.open();
		
		// A null result means the dialog produced nothing, so control passes to the older web-job
		// import instead of reporting an error.
		if(captchaGoogleDialog.getDocumentoImportado() != null) {
		
			// Any error in the result makes this a partial import: a warning listing every message
			// is shown and the editor is neither updated nor opened.
			List<String> listaErros = Lists.newArrayList();
			for (Throwable t : captchaGoogleDialog.getDocumentoImportado().getErros()) {
				listaErros.add(t.getMessage());
			}
			
			NotaFiscalImportResult result = captchaGoogleDialog.getDocumentoImportado();
			result.getNotaFiscal();
			
			br.com.velvonor.importacao.web.model.nfe.common.NotaFiscal nf = result.getNotaFiscal();
			if(!viewModel.validarImportacao(nf).isOK())
				return;
			
			viewModel.setDadosBasicosNota(nf);
			viewModel.getNotaFiscalEntrada().setChaveAcesso(chaveAcesso);
			if(listaErros.isEmpty()) {
				if(isCadastroFacil()) {
					abrirDialogCadastroFacil();
					return;
				}
				
				atualizarDadosEditor();
				notificacaoSucesso();
			} else {
				MessageHelper.openWarningMultiStatus("Erros na importação", "A importação foi concluída mas alguns erros foram encontrados.", listaErros.toArray(new String[] {}));
			}
		} else {
			log.info("Não foi possível importar a nota pelo serviço de captcha do Google. Redirecionando para a importação com captcha do modelo antigo");
			importarNotaCaptchaAntigo();
			return;
		}
	}
	
	@Deprecated
	private void importarNotaCaptchaAntigo() {		
		// The listener below reads the job's result only after completion, when
		// getRetornoNotaImport has been filled.
		ImportarNotaWebJob jobImportacao = new ImportarNotaWebJob("Importando nota...", chaveAcesso);
		jobImportacao.addJobChangeListener(new JobChangeAdapter() {
			public void done(final IJobChangeEvent event) {
				// done runs on the job's thread; asyncExec moves the handling onto the SWT display
				// thread, because dialogs and editors may only be touched there.
				Display.getDefault().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						if(event.getResult().equals(Status.OK_STATUS)) {						
							List<String> listaErros = Lists.newArrayList();
							for (Throwable t : jobImportacao.getRetornoNotaImport().getErros()) {
								listaErros.add(t.getMessage());
							}
							
							br.com.velvonor.importacao.web.model.nfe.common.NotaFiscal nf = jobImportacao.getRetornoNotaImport().getNotaFiscal();
							if(!viewModel.validarImportacao(nf).isOK())
								return;
							
							viewModel.setDadosBasicosNota(nf);
							
							if(listaErros.isEmpty()) {
								if(isCadastroFacil()) {
									abrirDialogCadastroFacil();
									return;
								}
								
								atualizarDadosEditor();
								notificacaoSucesso();
							} else {
								MessageHelper.openWarningMultiStatus("Erros na importação", "A importação foi concluída mas alguns erros foram encontrados.", listaErros.toArray(new String[] {}));		
							}
						} else if(!event.getResult().equals(Status.CANCEL_STATUS)) {
							switch (event.getResult().getSeverity()) {
							case IStatus.INFO: {
								MessageHelper.openInformation(event.getResult().getMessage());
								break;
							}
							case IStatus.WARNING: {
								MessageHelper.openWarning(event.getResult().getMessage());
								break;
							}
							case IStatus.ERROR: {
								break;
							}
							default: 
								MessageHelper.openError("Erro na importação.", event.getResult().getMessage());
							}
						}
					}
				});
			}
		});
		// setUser(true) makes the job user-visible, and the scheduling rule keeps it from running
		// alongside other jobs holding a conflicting rule.
		jobImportacao.setUser(true);
		jobImportacao.setRule(AberturaSistemaSchedulingRule.getDefaultRule());
		jobImportacao.schedule();
	}
	
	private void importarNotaDownloadXml() {
		ImportarNotaXmlJob job = new ImportarNotaXmlJob("Importando nota...", chaveAcesso);
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				Display.getDefault().asyncExec(() -> {
					if(event.getResult().equals(Status.OK_STATUS)) {
						// A null parse result ends the import quietly, with no message from this
						// class.
						NotaFiscalEntrada notaCompra = new ConstrutorNfeImportada().getNotaFiscalCompraFromXml(job.getXmlNota());
						if(notaCompra == null) {
							return;
						}
						
						// The typed key is written onto the parsed invoice, so the later
						// NotaDestinada lookup uses that same key.
						notaCompra.setChaveAcesso(chaveAcesso);
						
						if(!viewModel.validarImportacao(notaCompra).isOK())
							return;
						
						// The XML is sent to Sieg after validation passes but before the view
						// model is replaced.
						enviarXMLSieg(notaCompra.getXmlImportado());
						
						viewModel.setNotaFiscalEntrada(notaCompra);
						
						// If the key matches a destined invoice already on record, its status
						// moves to EM_LANCAMENTO.
						NotaDestinadaViewModel notaDestinadaViewModel = new NotaDestinadaViewModel();
						NotaDestinada notaDest = notaDestinadaViewModel.findByChaveAcesso(notaCompra.getChaveAcesso());
						if(notaDest != null) {
							notaDestinadaViewModel.setNotaDestinada(notaDest);
							notaDestinadaViewModel.atualizarStatusNota(StatusNotaDestinadaEnum.EM_LANCAMENTO);
						}
						
						if(isCadastroFacil()) {
							abrirDialogCadastroFacil();
						} else {
							atualizarDadosEditor();
							notificacaoSucesso();
						}
					} else if(!event.getResult().equals(Status.CANCEL_STATUS)) {
						// WARNING and any unlisted severity both show a warning multi-status
						// dialog; only ERROR shows an error one, and both carry the job's message
						// as detail.
						switch (event.getResult().getSeverity()) {
						case IStatus.WARNING: {
							MessageHelper.openMultiStatus(IStatus.WARNING, "Importação de Nota Fiscal", "A nota fiscal não pôde ser importada. Verifique nos detalhes abaixo os possíveis motivos:", event.getResult().getMessage());
							break;
						}
						case IStatus.ERROR: {
							MessageHelper.openMultiStatus(IStatus.ERROR, "Importação de Nota Fiscal", "A nota fiscal não pôde ser importada. Verifique nos detalhes abaixo os possíveis motivos:", event.getResult().getMessage());
							break;
						}	
						default:
							MessageHelper.openMultiStatus(IStatus.WARNING, "Importação de Nota Fiscal", "A nota fiscal não pôde ser importada. Verifique nos detalhes abaixo os possíveis motivos:", event.getResult().getMessage());
							break;
						}
					}
				});
			}
		});
		
		job.setUser(true);
		// This path uses ConsultarNotasSchedulingRule, whereas the older web import uses
		// AberturaSistemaSchedulingRule.
		job.setRule(ConsultarNotasSchedulingRule.getDefaultRule());
		job.schedule();
	}
	
	
	/**
	 * Runs synchronously on the caller's thread and validates against the viewModel parameter,
	 * which may differ from the instance field.
	 */
	public void importarNotaArquivoXml(String conteudoXml, NotaFiscalEntradaViewModel viewModel) {
		NotaFiscalEntrada notaCompra = new ConstrutorNfeImportada().getNotaFiscalCompraFromXml(conteudoXml);
		if(notaCompra == null) {
			return;
		}
		
		NotaFiscalEntradaService nfService = new NotaFiscalEntradaService();
		// A non-null lookup means an invoice with this key was already recorded, so the import
		// stops with an error notification before validation or the Sieg upload.
		if(nfService.getChaveAcessoNotaFiscal(notaCompra.getChaveAcesso()) != null) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Nota fiscal já lançada!");
			return;
		}
		
		if(!viewModel.validarImportacao(notaCompra).isOK())
			return;
		
		enviarXMLSieg(conteudoXml);
		viewModel.setNotaFiscalEntrada(notaCompra);
		
		// abrirDialogCadastroFacil reads the field, not the parameter, so the invoice is copied
		// into this.viewModel too; without quick registration only a notification follows, and no
		// editor is opened here.
		if(isCadastroFacil()) {
			this.viewModel.setNotaFiscalEntrada(notaCompra);
			abrirDialogCadastroFacil();
		} else {
			notificacaoSucesso();
		}
	}
	
	private void notificacaoSucesso() {
		NotifierHelper.notifySuccess("Importada com sucesso",
				"A nota fiscal eletrônica foi importada com sucesso!");
	}
	
	private void atualizarDadosEditor() {
		// Assumes an active workbench window and page exist; the chain dereferences each result
		// without null checks.
		IEditorPart editorPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		// The editor is matched by site id; when it matches, the open editor refreshes itself,
		// otherwise a new editor is opened for the view model's invoice.
		if(editorPart != null && editorPart.getSite().getId().equals("br.com.velvonor.ecf.telas.editors.NotaFiscalCompraEditor")) {
			NotaFiscalCompraEditor editor = (NotaFiscalCompraEditor) editorPart;
			editor.atualizarInformacoesAposImportacao();
		} else {
			NotaFiscalEntradaViewModel.abrirEditorNotaCompra(viewModel.getNotaFiscalEntrada());
		}
	}

	
	private void abrirDialogCadastroFacil() {
		new CadastroFacilProdutoViewModel().cadastroFacilAposImportar(viewModel.getNotaFiscalEntrada());
	}
	
	public boolean isCadastroFacil() {
		return cadastroFacil;
	}
	
	public void setCadastroFacil(boolean cadastroFacil) {
		this.cadastroFacil = cadastroFacil;
	}
	private void enviarXMLSieg(String xml) {
		
		// All four conditions must hold: integration parameters present, XML non-null, Sieg
		// integration active, and automatic sending after a purchase invoice enabled.
		if(EmpresaHelper.getParametroIntegracaoContabilidade() != null
				&& (xml != null)
				&& EmpresaHelper.getParametroIntegracaoContabilidade().isItegracaoSiegAtiva()
				&& EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoSieg().isEnvioAutomaticoXmlAposEmissaoNotaCompra()) {
			
			new SiegApi().enviarXmlApiSieg(xml);
		}
		
	}
}
