package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IBuscaCEP;
import br.com.velvonor.ecf.aplicacao.services.CampoAdicionalService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.dominio.modelo.campoAdicional.CampoAdicional;
import br.com.velvonor.ecf.dominio.modelo.campoAdicional.TipoCampo;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Anexo;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.CamposAdicionaisCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.historico.CampoHistorico;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.historico.HistoricoClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.CEPWebService;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.ClienteFornecedorEditorInput;

import com.google.common.collect.Lists;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.progress.UIJob;

/*
 * This file is one section of the ClienteFornecedorEditor class. It covers the
 * address (CEP) lookup and its UI refresh, custom fields, price tables, the
 * attachment reset, dirty-state checks and the enable-state bindings for dependents.
 * Members used here but declared elsewhere in the class:
 *   protected void salvarRegistro()
 *   protected DataBindingContext initDataBinding()
 */
public class ClienteFornecedorEditor extends VelvonorEditor {

	private Logger log = Logger.getLogger(getClass());

	private ClienteFornecedorViewModel viewModel;

	private Button btnAdicionarDependente;
	private Button btnConsultaPais;
	private Button btnExcluirDependente;
	private Combo comboTipoRegistro;
	private DataBindingContext bindingContext;
	private DataBindingContext initDataBindings;

	private List<HistoricoClienteFornecedor> historicos = Lists.newArrayList();
	private Table tableDependentes;
	private TableViewer tvTabelasPreco;
	private Text txtCep;
	private Text txtBairro;
	private Text txtCodPais;
	private Text txtCpfCnpj;
	private Text txtMunicipio;
	private Text txtNumero;
	private Text txtPassaporte;
	private Text txtDescricaoAnexo;
	private Text txtAnexo;
	private Anexo anexoEditor = new Anexo();

	private DataBindingContext atualizaBind() {
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = initDataBinding();
		return bindingContext;
	}

	@Override
	protected void setAsyncFocus() {
		// Focus goes to CPF/CNPJ while it is empty, otherwise to the record type combo.
		if (txtCpfCnpj != null && !txtCpfCnpj.isDisposed() && txtCpfCnpj.getText().isEmpty()) {
			txtCpfCnpj.setFocus();
		} else if (comboTipoRegistro != null && !comboTipoRegistro.isDisposed()) {
			comboTipoRegistro.setFocus();
		}
	}

	/*
	 * Builds the UI for the active custom (additional) fields and fills in the
	 * values already saved for the client.
	 */
	private void carregarCamposAdicionais(Composite parent) {
		List<CampoAdicional> campos = new CampoAdicionalService().findAll();
		ClienteFornecedor editando = viewModel.getClienteFornecedor();

		for (final CampoAdicional campoAdicional : campos) {
			// Inactive fields get no widgets, so values saved for them are not shown or edited
			// here.
			if (!campoAdicional.getAtivo()) {
				continue;
			}
			Label lblNomeCampo = new Label(parent, SWT.NONE);
			lblNomeCampo.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false, 1, 1));
			lblNomeCampo.setText(campoAdicional.getNome());
			Text textCampoAtivo = null;
			if (campoAdicional.getTipoCampo().equals(TipoCampo.DESCRICAO)) {
				textCampoAtivo = new Text(parent, SWT.BORDER);
				textCampoAtivo.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
			}
			if (campoAdicional.getTipoCampo().equals(TipoCampo.NUMERICO)) {
				textCampoAtivo = new Text(parent, SWT.BORDER);
				textCampoAtivo.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
			}
			if (campoAdicional.getTipoCampo().equals(TipoCampo.TEXTO)) {
				textCampoAtivo = new Text(parent, SWT.BORDER | SWT.MULTI);
				GridData gdReferencias = new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1);
				gdReferencias.heightHint = 80;
				textCampoAtivo.setLayoutData(gdReferencias);
			}
			// Types other than DESCRICAO, NUMERICO and TEXTO get a plain single-line Text with no
			// layout data.
			if (textCampoAtivo == null) { //SE FOR NULL, MONTA COM A DESCRICAO
				textCampoAtivo = new Text(parent, SWT.BORDER);
			}
			textCampoAtivo.setData(campoAdicional);
			//POPULAR VALORES SALVOS
			for (CamposAdicionaisCliente campoCliente : editando.getCamposAdicionais()) {
				if (campoCliente.getCampoAdicional().equals(campoAdicional)) {
					textCampoAtivo.setText(campoCliente.getValor());
				}
			}
			textCampoAtivo.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					ClienteFornecedor cliFor = viewModel.getClienteFornecedor();
					String valor = ((Text) e.widget).getText();
					// An emptied field is never stored, so clearing a field's text does not clear
					// its saved value.
					if (valor == null || valor.isEmpty()) {
						return;
					}

					if (cliFor.getCamposAdicionais() != null && !cliFor.getCamposAdicionais().isEmpty()) {
						try {
							// indexOf relies on CamposAdicionaisCliente equality matching on the
							// CampoAdicional; when absent, indexOf returns -1 and get(-1) throws,
							// which the empty catch swallows so the value is saved.
							CamposAdicionaisCliente campoCliente = cliFor.getCamposAdicionais().get(cliFor.getCamposAdicionais().indexOf(new CamposAdicionaisCliente(campoAdicional)));
							if (campoCliente != null && valor.equals(campoCliente.getValor())) {
								return; // valor igual, presume que nao mudou !
							}
						} catch (Exception e1) {
						}
					}

					// Locks on the entity so concurrent updates to its custom-field list are
					// serialized.
					synchronized (cliFor) {
						CamposAdicionaisCliente campo = new CamposAdicionaisCliente();
						campo.setCampoAdicional(campoAdicional);
						campo.setValor(valor);
						try {
							campo.validar();
							cliFor.adicionarCampoAdicional(campo);
						} catch (Exception ex) {
							// A value rejected by validar() is cleared and focus is forced back to
							// the field.
							new ErroDialog(ex.getMessage()).open();
							((Text) e.widget).setText("");
							((Text) e.widget).forceFocus();
						}
					}
				}
			});
		}
	}

	private void setStringMunicipioCep() {
		// Only records already persisted (with an id) have their city and CEP shown;
		// getMunicipio() is assumed non-null for them.
		if (viewModel.getClienteFornecedor() == null || viewModel.getClienteFornecedor().getId() == null) {
			return;
		}
		Municipio mun = viewModel.getClienteFornecedor().getMunicipio();
		txtMunicipio.setText(mun.getNome() + " - " + mun.getEstado().getNome());
		String cepCliFor = viewModel.getClienteFornecedor().getCep();
		if (cepCliFor != null) {
			txtCep.setText(cepCliFor);
		}
	}

	/*
	 * Busca o CEP em background e, ao terminar, atualiza os dados do endereco
	 * na tela.
	 */
	protected void buscarCep() {
		Job jobBuscarCep = new Job("Buscando pelo CEP...") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask("Aguarde enquanto o sistema encontra o endere\u00e7o", 100);
					IBuscaCEP buscaCep = CEPWebService.getCep(viewModel.getClienteFornecedor().getCep());
					monitor.worked(20);
					buscaCep.setLogradouroClienteFornecedor(viewModel.getClienteFornecedor());
					monitor.worked(30);
					monitor.done();
					return Status.OK_STATUS;
				} catch (Exception e) {
					log.error("Ocorreu um erro ao buscar o CEP do cliente", e);
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							NotifierHelper.notifyWarn("Erro", "O CEP inserido n\u00e3o foi encontrado. Preencha o endere\u00e7o manualmente");
						}
					});
					// CANCEL_STATUS makes event.getResult().isOK() false, which sends the listener
					// into the failure branch.
					return Status.CANCEL_STATUS;
				}
			}
		};

		// Start the Job
		jobBuscarCep.setUser(true);
		jobBuscarCep.schedule();
		// The listener is added after schedule(); JobChangeAdapter still receives done() because
		// the job manager reports completion to listeners present when the job finishes, so a very
		// fast lookup could finish before this is attached.
		jobBuscarCep.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {
				UIJob job = new UIJob("Atualizando tela") {

					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						try {
							if (txtMunicipio == null || txtBairro == null || txtMunicipio.isDisposed() || txtBairro.isDisposed()) {
								return Status.CANCEL_STATUS;
							}
							if (viewModel.getClienteFornecedor() != null && viewModel.getClienteFornecedor().getMunicipio() != null) {
								Municipio mun = viewModel.getClienteFornecedor().getMunicipio();
								txtMunicipio.setText(mun.getNome() + " - " + mun.getEstado().getNome());
							}
							// Assumes getMunicipio() and its estado are non-null here; if not, the
							// exception is caught below and reported as "CEP not found".
							if (viewModel.getClienteFornecedor().getMunicipio().getEstado().isExterior()) {
								txtPassaporte.setEnabled(true);
								btnConsultaPais.setEnabled(true);
							} else {
								txtPassaporte.setEnabled(false);
								// For a domestic state the passport and country are cleared on the
								// entity as well as in the UI, so values typed earlier are lost.
								viewModel.getClienteFornecedor().setPassaporte(null);
								txtCodPais.setText("");
								viewModel.getClienteFornecedor().setPais(null);
								btnConsultaPais.setEnabled(false);
							}
							// Disposes the previous binding context and rebuilds it so the widgets
							// show the address fields the lookup wrote into the entity.
							atualizaBind();
							txtNumero.forceFocus();
							return Status.OK_STATUS;
						} catch (Exception e) {
							log.error("Ocorreu um erro ao buscar o CEP", e);
							Display.getDefault().asyncExec(new Runnable() {

								@Override
								public void run() {
									NotifierHelper.notifyWarn("Erro", "O CEP inserido n\u00e3o foi encontrado. Preencha o endere\u00e7o manualmente");
								}
							});
							return Status.CANCEL_STATUS;
						}
					}
				};
				// On success the address fields are refreshed and bindings rebuilt; on failure or
				// cancel the bindings are rebuilt and the CEP text is selected so the user can
				// retype it.
				if (event.getResult().isOK()) {
					job.schedule();
				} else {
					UIJob job3 = new UIJob("") {

						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							if (txtMunicipio != null && txtBairro != null && !txtMunicipio.isDisposed() && !txtBairro.isDisposed()) {
								// Rebuilds bindings into initDataBindings rather than
								// bindingContext, so this context is not disposed by
								// atualizaBind() and accumulates across failed lookups.
								initDataBindings = initDataBinding();
								bindEnabled(initDataBindings);
								txtCep.selectAll();
								return Status.OK_STATUS;
							}
							return Status.CANCEL_STATUS;
						}
					};
					job3.schedule();
				}
			}
		});
	}

	private void limparEnderecoCepException() {
		//LIMPA OS DADOS DE ENDERECO PREENCHIDOS NA ENTIDADE
		viewModel.getClienteFornecedor().setMunicipio(null);
		viewModel.getClienteFornecedor().setBairro(null);
		viewModel.getClienteFornecedor().setEndereco(null);
		viewModel.getClienteFornecedor().setComplemento(null);
	}

	private void adicionarTabela(TabelaPreco tabela) {
		ClienteFornecedorTabelaPreco cftp = new ClienteFornecedorTabelaPreco(viewModel.getClienteFornecedor(), tabela);
		// Relies on ClienteFornecedorTabelaPreco equality to refuse linking the same price table
		// twice.
		if (viewModel.getClienteFornecedor().getCliforTabelasPreco().contains(cftp)) {
			MessageHelper.openErrorStatus("N\u00e3o foi poss\u00edvel adicionar tabela", "Tabela de pre\u00e7o j\u00e1 foi vinculada a esse cliente!");
		} else {
			viewModel.getClienteFornecedor().getCliforTabelasPreco().add(cftp);
			tvTabelasPreco.refresh();
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		salvarRegistro();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		ClienteFornecedorEditorInput fei = (ClienteFornecedorEditorInput) input;
		viewModel.setClienteFornecedor(fei.getClienteFornecedor());

		// Creates one history tracker per CampoHistorico value for this record.
		for (CampoHistorico campo : CampoHistorico.values()) {
			historicos.add(new HistoricoClienteFornecedor(viewModel.getClienteFornecedor(), campo));
		}
		// The deactivate action is offered only for saved records that are not already
		// deactivated.
		setShowDesativar(viewModel.getClienteFornecedor().getId() != null && !viewModel.isDesativado());
		setSite(site);
		setInput(input);

	}

	private void resetAnexo() {
		anexoEditor = new Anexo();
		txtAnexo.setText("");
		txtDescricaoAnexo.setText("");
	}

	@Override
	public boolean isDirty() {
		ClienteFornecedor clifor = viewModel.getClienteFornecedor();
		if (clifor.getId() != null) {
			// Persisted records delegate dirty tracking to the view model.
			return viewModel.isDirty();
		}
		// A new record counts as dirty only once one of these five fields is set; other fields
		// alone do not mark it dirty.
		if (clifor.getNomeFantasia() == null && clifor.getCpfCnpj() == null && clifor.getRg() == null && clifor.getDataNascimento() == null && clifor.getEndereco() == null) {
			return false; //CRIA CLI/FOR SEM ALTERAR CAMPO
		}
		return true;
	}

	/*
	 * Liga o estado habilitado da tabela e dos botoes de dependentes ao campo
	 * pessoaFisica do cliente, no contexto de binding informado.
	 */
	private void bindEnabled(DataBindingContext bindingContext) {
		// All three widgets follow pessoaFisica, so dependents can only be edited for individuals.
		IObservableValue<Object> pessoaFisicaValue = PojoProperties.value("pessoaFisica").observe(viewModel.getClienteFornecedor());

		IObservableValue<Boolean> tableViewDependentes = WidgetProperties.enabled().observe(tableDependentes);
		bindingContext.bindValue(tableViewDependentes, pessoaFisicaValue, null, null);
		IObservableValue<Boolean> btnAdicionarDepBind = WidgetProperties.enabled().observe(btnAdicionarDependente);
		bindingContext.bindValue(btnAdicionarDepBind, pessoaFisicaValue, null, null);
		IObservableValue<Boolean> btnExcluirDep = WidgetProperties.enabled().observe(btnExcluirDependente);
		bindingContext.bindValue(btnExcluirDep, pessoaFisicaValue, null, null);
	}
}
