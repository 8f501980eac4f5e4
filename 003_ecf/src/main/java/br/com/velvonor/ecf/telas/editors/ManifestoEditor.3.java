package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ScreenSizeHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IBuscaCEP;
import br.com.velvonor.ecf.aplicacao.viewmodel.mdfe.ManifestoEletronicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.DocumentoFiscalManifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.MunicipioDescarregamento;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.CEPWebService;
import br.com.velvonor.ecf.telas.editors.editorsInput.ManifestoEditorInput;

import com.google.common.collect.Lists;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wb.swt.ResourceManager;

public class ManifestoEditor extends VelvonorEditor {

	private DataBindingContext bindingContext;
	
	private Logger log = Logger.getLogger(ManifestoEditor.class);
	
	private ScrolledComposite scrolledComposite;

	private Label labelValidaChave;
	
	/**
	 * Starting map box size, smaller on shells narrower than 1400 pixels.
	 */
	private double defaultSize = (ScreenSizeHelper.getWidthOfShellSize() < 1400 ? 300 : 450);
	
	private Image mapa = ResourceManager.getPluginImage("manifesto/mapa.png");
	
	private Label lblImageMapa;
	
	private Text txtCepCarregamento;
	private Text txtCepDescarregamento;
		
	private Label lblInfoEnderecoCepCarregamento;
	private Label lblInfoEnderecoCepDescarregamento;

	private void mouseScrolledEvent(MouseEvent e) {
		// The wheel zooms the map by a factor of 1.1 per event, between about 100 and 770 pixels;
		// growth stops once above 700, shrinking once at or below 100.
		if (e.count > 0) {
			if (defaultSize > 700) {
				return;
			}
			defaultSize *= 1.1;
		} else if (e.count < 0) {
			if (defaultSize <= 100) {
				return;
			}
			defaultSize /= 1.1;
		}

		Display.getDefault().asyncExec(() -> {
			// The image is drawn at 1/2.5 of the box size, e.g. 300 gives a 120-pixel image inside
			// a 300-pixel label.
			lblImageMapa.setImage(ImageHelper.getRedrawImagem(mapa, defaultSize / 2.5));
			this.redrawComposite(scrolledComposite);
		});
	}
	
	private void redrawComposite(ScrolledComposite scrolledComposite) {
		GridData gdLblImagem = new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1);
		gdLblImagem.widthHint = (int) defaultSize;
		gdLblImagem.heightHint = (int) defaultSize;
		lblImageMapa.setLayoutData(gdLblImagem);
		lblImageMapa.redraw();

		scrolledComposite.layout(true, true);
		// The minimum size is reset after layout so the scrollbars follow the new label size.
		scrolledComposite.setMinSize(lblImageMapa.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	
	private void alertaChaveAcesso(String chave) {
		// An access key is accepted on length alone: exactly 44 characters, with null counted as
		// invalid.
		if (chave != null && chave.length() == 44) {
			labelValidaChave.setImage(ResourceManager.getPluginImage("funcoes/check16.png"));
			labelValidaChave.setToolTipText(null);
		} else {
			labelValidaChave.setImage(ResourceManager.getPluginImage("funcoes/att12.png"));
			labelValidaChave.setToolTipText("Chave de acesso inválida");
		}
	}

	/**
	 * Looks up the loading CEP when carregamento is true, otherwise the unloading one, off the UI
	 * thread, and fills the address into the lotação data.
	 */
	protected void buscarCepLotacao(boolean carregamento) {
		Job jobBuscarCep = new Job("Buscando pelo CEP...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask("Aguarde enquanto o sistema valida o CEP", 100);
					IBuscaCEP buscaCep = CEPWebService.getCep(
							carregamento ? 
									viewModel.getManifesto().getInformacaoLotacao().getCepLocalCarregamento() :
									viewModel.getManifesto().getInformacaoLotacao().getCepLocalDescarregamento()
					);
					monitor.worked(20);
					
					buscaCep.setLogradouroManifestoLotacao(viewModel.getManifesto().getInformacaoLotacao(), carregamento);
					monitor.worked(30);
					
					monitor.done();
					
					return Status.OK_STATUS;
				} catch (Exception e) {
					log.error("Ocorreu um erro ao buscar o CEP do cliente", e);
					Display.getDefault().asyncExec(
							() -> NotifierHelper.notifyWarn(
									"CEP inválido",
									"O CEP inserido não foi encontrado. Verifique se foi digitado corretamente")
					);
					return Status.CANCEL_STATUS;
				}
			}
		};

		jobBuscarCep.setUser(true);
		jobBuscarCep.schedule();

		// The listener is added after schedule(), so a fast job may already have finished;
		// JobChangeAdapter.done is still delivered to listeners added late, but the screen update
		// depends on that.
		jobBuscarCep.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {
				UIJob job = new UIJob("Atualizando tela") {

					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						// The UIJob runs later on the UI thread, so the editor may have been
						// closed by then; touching disposed widgets would throw.
						try {
							if (txtCepCarregamento == null || 
									txtCepDescarregamento == null || 
									txtCepCarregamento.isDisposed() || 
									txtCepDescarregamento.isDisposed()) {
								return Status.CANCEL_STATUS;
							}
							// After a loading CEP resolves, focus moves on to the unloading CEP
							// field so the user can go on typing.
							if (carregamento) {
								txtCepDescarregamento.forceFocus();
							}
							initDataBinding();
							return Status.OK_STATUS;
						} catch (Exception e) {
							log.error("Ocorreu um erro ao buscar o CEP", e);
							Display.getDefault().asyncExec(
									() -> NotifierHelper.notifyWarn(
											"CEP inválido",
											"O CEP inserido não foi encontrado. Verifique se foi digitado corretamente")
							);
							return Status.CANCEL_STATUS;
						}
					}

				};

				// A CEP lookup that threw returns CANCEL_STATUS, so only a successful lookup
				// refreshes the bindings; any other result clears the address for the side that
				// was searched.
				if (event.getResult().isOK()) {
					job.schedule();
				} else {
					UIJob justClearTextCep = new UIJob("") {
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							if (txtCepCarregamento == null || 
									txtCepDescarregamento == null || 
									txtCepCarregamento.isDisposed() || 
									txtCepDescarregamento.isDisposed()) {
								return Status.CANCEL_STATUS;
							}
							
							// Clears both the label and the stored address, so a failed lookup
							// never leaves the address of an earlier CEP beside the new value, and
							// selects the text so it can be retyped at once.
							if (carregamento) {
								lblInfoEnderecoCepCarregamento.setText("");
								viewModel.getManifesto().getInformacaoLotacao().setEnderecoCarregamento("");
								txtCepCarregamento.selectAll();
							} else {
								lblInfoEnderecoCepDescarregamento.setText("");
								viewModel.getManifesto().getInformacaoLotacao().setEnderecoDescarregamento("");
								txtCepDescarregamento.selectAll();
							}

							initDataBinding();
							return Status.OK_STATUS;
						}
					};
					justClearTextCep.schedule();
				}
			}

		});
	}
	
	private ManifestoEletronicoViewModel viewModel;
	
	private List<DocumentoFiscalManifesto> documentosList = Lists.newArrayList();
	
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		ManifestoEditorInput oei = (ManifestoEditorInput) input;
		this.viewModel.setManifesto(oei.getManifesto());

		this.setShowExcluir(false);
		this.setShowSalvar(this.viewModel.getManifesto().isManifestoEditable());

		setSite(site);
		setInput(input);
	}
	
	private void carregarDocumentos(Manifesto manifesto) {
		// Appends to documentosList without clearing it, so calling this again repeats the
		// documents.
		for (MunicipioDescarregamento municipioCarregamento : manifesto.getDocumentosFiscais().getMunicipioDescarregamento()) {
			documentosList.addAll(municipioCarregamento.getDocumentoFiscalManifesto());
		}
		
		bindingsEnableCarregamento();
	}
	
	@Override
	public boolean isDirty() {
		Manifesto manifesto = viewModel.getManifesto();
		
		// With no manifesto loaded there is nothing to save.
		if (manifesto == null) {
			return false;
		}
		
		// An unsaved manifesto always counts as dirty; a saved one is dirty only if the view model
		// says so.
		if (manifesto.isSalvo()) {
			return viewModel.isDirty();
		}
		
		return true;
	}

	/**
	 * The old binding context is disposed before a new one is made, so stale bindings do not stay
	 * attached to the widgets.
	 */
	private void updateDataBind() {
		if (bindingContext != null) {
			bindingContext.dispose();
		}

		bindingContext = initDataBinding();
		bindingsEnableCarregamento();
	}
	
	private Image getImagem() {
		Image pluginImage = ImageHelper.getLogoPDV();

		int widthDefault = 320;
		int heightDefault = 130;
		int sizeDefault = 130;

		// Square logos are fitted to 130x130, all others to 320x130, so a square logo is not
		// stretched.
		if (pluginImage.getImageData().width == pluginImage.getImageData().height) {
			pluginImage = ImageHelper.resizeImagem(pluginImage, sizeDefault, sizeDefault);
		} else {
			pluginImage = ImageHelper.resizeImagem(pluginImage, widthDefault, heightDefault);
		}

		return pluginImage;
	}
	
	/**
	 * Sorts in place by unloading municipality name, using case-sensitive String order.
	 */
	private void ordenarDocsLista(List<DocumentoFiscalManifesto> docs) {
		Collections.sort(docs, new Comparator<DocumentoFiscalManifesto>() {

			@Override
			public int compare(DocumentoFiscalManifesto doc1, DocumentoFiscalManifesto doc2) {
				return doc1.getMunicipioDescarregamento().getMunicipio().getNome().compareTo(doc2.getMunicipioDescarregamento().getMunicipio().getNome());
			}
		});
	}

}
