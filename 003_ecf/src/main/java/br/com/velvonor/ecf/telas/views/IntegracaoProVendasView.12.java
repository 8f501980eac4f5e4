package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.IntegracaoProVendasHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;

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
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class IntegracaoProVendasView extends ViewPart {
	
	private IntegracaoProVendasHelper integracaoHelper;

	private Text txtEmpresa;
	private CheckboxTableViewer tvDepartamento;
	private CheckboxTableViewer tvSubdepartamento;
	private CheckboxTableViewer tvMarca;
	private CheckboxTableViewer tvUnidadesMedida;
	private CheckboxTableViewer tvFornecedores;
	private CheckboxTableViewer tvClientes;
	private CheckboxTableViewer tvProdutos;
	private CheckboxTableViewer tvServicos;
	private CheckboxTableViewer tvFormaPagamento;

	private Button btnSincronizarTodosClientes;
	private Button btnSincronizarSelecionadosClientes;
	private Button btnSincronizarTodosProdutos;
	private Button btnSincronizarSelecionadosProdutos;
	private Button btnSincronizarTodosServicos;
	private Button btnSincronizarSelecionadosServicos;
	private Button btnSincronizarTodosUnidadesMedida;
	private Button btnSincronizarSelecionadosUnidadesMedida;
	private Button btnSincronizarTodosFornecedores;
	private Button btnSincronizarSelecionadosFornecedores;
	private Button btnSincronizarTodosMarcas;
	private Button btnSincronizarSelecionadosMarcas;
	private Button btnSincronizarTodosSubdepartamentos;
	private Button btnSincronizarSelecionadosSubdepartamentos;
	private Button btnSincronizarTodosDepartamentos;
	private Button btnSincronizarSelecionadosDepartamentos;
	private Button btnSincronizarTodosFormaPagamento;
	private Button btnSincronizarSelecionadosFormaPagamento;

	private Button btnSincronizarTodosBandeiras;
	private Button btnSincronizarSelecionadosBandeiras;

	private CheckboxTableViewer tvBandeira;
	private CheckboxTableViewer tvMaquinaCartao;

	/**
	 * Runs one sync off the UI thread. tipo picks the entity kind; a null objetos syncs every
	 * record of that kind, a non-null array syncs only those items. An unknown tipo matches no
	 * case, so nothing is synced but the done listener still runs.
	 */
	private void sincronizarDados(String tipo, Object[] objetos) {

		Job job = new Job("Sincronizando dados") {
			protected IStatus run(IProgressMonitor arg0) {

				// The job always returns OK_STATUS, even when the helper collected errors; success
				// or failure is judged later from getErrosAPI(), not from the job result.
				switch (tipo) {

				case "CLIENTE":
					if (objetos == null)
						integracaoHelper.sincronizarClientes();
					else
						integracaoHelper.sincronizarClientes(objetos);
					break;

				case "PRODUTO":
					if (objetos == null)
						integracaoHelper.sincronizarProdutos();
					else
						integracaoHelper.sincronizarProdutos(objetos);
					break;

				case "MEDIDA":
					if (objetos == null)
						integracaoHelper.sincronizarUnidadesMedida();
					else
						integracaoHelper.sincronizarUnidadesMedida(objetos);
					break;

				case "SERVICO":
					if (objetos == null)
						integracaoHelper.sincronizarServicos();
					else
						integracaoHelper.sincronizarServicos(objetos);
					break;

				case "FORNECEDOR":
					if (objetos == null)
						integracaoHelper.sincronizarFornecedores();
					else
						integracaoHelper.sincronizarFornecedores(objetos);
					break;

				case "MARCA":
					if (objetos == null)
						integracaoHelper.sincronizarMarcas();
					else
						integracaoHelper.sincronizarMarcas(objetos);
					break;
				
				case "SUBDEPARTAMENTO":
					if (objetos == null)
						integracaoHelper.sincronizarSubdepartamentos();
					else
						integracaoHelper.sincronizarSubdepartamentos(objetos);
					break;

				case "DEPARTAMENTO":
					if (objetos == null)
						integracaoHelper.sincronizarDepartamentos();
					else
						integracaoHelper.sincronizarDepartamentos(objetos);
					break;

				case "FORMAS":
					if (objetos == null)
						integracaoHelper.sincronizarFormasPagamento();
					else
						integracaoHelper.sincronizarFormasPagamento(objetos);
					break;

				case "BANDEIRA":
					if (objetos == null)
						integracaoHelper.sincronizarBandeiras();
					else
						integracaoHelper.sincronizarBandeiras(objetos);
					break;
					
				case "MAQUINA_CARTAO":
					if (objetos == null)
						integracaoHelper.sincronizarMaquinasCartao();
					else
						integracaoHelper.sincronizarMaquinasCartao(objetos);
					break;

				}

				return Status.OK_STATUS;
			}
		};
		// done() fires on a worker thread, so all widget work is posted to the SWT display thread
		// through asyncExec; touching the viewers directly here would throw an invalid thread
		// access error.
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {

				Display.getDefault().asyncExec(new Runnable() {
					public void run() {

						// Relies on the helper's error list holding only the errors of this run;
						// any entries left in it make a clean sync report as failed.
						if (integracaoHelper.getErrosAPI().isEmpty()) {
							NotifierHelper.notifySuccess("Sucesso", "Dados sincronizadas com sucesso!");
						} else {
							MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:",
									integracaoHelper.getErrosAPI());
						}

						// The tipo strings here must match those in the switch above one for one;
						// a kind added there without a case here leaves its checked rows in place
						// after the sync.
						switch (tipo) {
						case "CLIENTE":
							tvClientes.setAllChecked(false);
							tvClientes.refresh();
							break;
						case "PRODUTO":
							tvProdutos.setAllChecked(false);
							tvProdutos.refresh();
							break;
						case "DEPARTAMENTO":
							tvDepartamento.setAllChecked(false);
							tvDepartamento.refresh();
							break;
						case "MARCA":
							tvMarca.setAllChecked(false);
							tvMarca.refresh();
							break;
						case "SUBDEPARTAMENTO":
							tvSubdepartamento.setAllChecked(false);
							tvSubdepartamento.refresh();
							break;
						case "MEDIDA":
							tvUnidadesMedida.setAllChecked(false);
							tvUnidadesMedida.refresh();
							break;
						case "SERVICO":
							tvServicos.setAllChecked(false);
							tvServicos.refresh();
							break;
						case "FORNECEDOR":
							tvFornecedores.setAllChecked(false);
							tvFornecedores.refresh();
							break;
						case "FORMAS":
							tvFormaPagamento.setAllChecked(false);
							tvFormaPagamento.refresh();
							break;
						case "BANDEIRA":
							tvBandeira.setAllChecked(false);
							tvBandeira.refresh();
							break;
						case "MAQUINA_CARTAO":
							tvMaquinaCartao.setAllChecked(false);
							tvMaquinaCartao.refresh();
							break;
						}
					}
				});
			}
		});
		job.setUser(true);
		job.schedule();
	}

	/**
	 * The sync buttons are enabled only while an integration token is registered; without one the
	 * warning is shown and every pair is disabled.
	 */
	private void habilitarFuncoes() {
		boolean isValid = integracaoHelper.isTokenCadastrado();
		if (!isValid) {
			NotifierHelper.notifyWarn("Token", "Token de integração não está cadastrado");
		}

		btnSincronizarSelecionadosClientes.setEnabled(isValid);
		btnSincronizarTodosClientes.setEnabled(isValid);

		btnSincronizarSelecionadosProdutos.setEnabled(isValid);
		btnSincronizarTodosProdutos.setEnabled(isValid);

		btnSincronizarSelecionadosServicos.setEnabled(isValid);
		btnSincronizarTodosServicos.setEnabled(isValid);

		btnSincronizarSelecionadosUnidadesMedida.setEnabled(isValid);
		btnSincronizarTodosUnidadesMedida.setEnabled(isValid);

		btnSincronizarSelecionadosFornecedores.setEnabled(isValid);
		btnSincronizarTodosFornecedores.setEnabled(isValid);

		btnSincronizarSelecionadosMarcas.setEnabled(isValid);
		btnSincronizarTodosMarcas.setEnabled(isValid);

		btnSincronizarSelecionadosSubdepartamentos.setEnabled(isValid);
		btnSincronizarTodosSubdepartamentos.setEnabled(isValid);

		btnSincronizarSelecionadosDepartamentos.setEnabled(isValid);
		btnSincronizarTodosDepartamentos.setEnabled(isValid);

		// The card machine viewer has no buttons here, so its state does not depend on the token
		// check.
		btnSincronizarTodosFormaPagamento.setEnabled(isValid);
		btnSincronizarSelecionadosFormaPagamento.setEnabled(isValid);

		btnSincronizarTodosBandeiras.setEnabled(isValid);
		btnSincronizarSelecionadosBandeiras.setEnabled(isValid);
	}

	/**
	 * Links or unlinks a customer and its external code; remover true unlinks. On failure it shows
	 * the helper's collected errors rather than the returned status.
	 */
	private void alterarReferenciaCliente(ClienteFornecedor cliente, String codigo, boolean remover) {
		if (integracaoHelper.alterarReferenciaCliente(cliente, codigo, remover).isOK()) {
			NotifierHelper.notifySuccess("Sucesso", "Cliente ".concat(remover ? "desvinculado" : "vinculado").concat(" com sucesso!"));
		} else {
			MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:",
					integracaoHelper.getErrosAPI());
		}
		// Refreshed in both outcomes so the table shows the reference as it now stands.
		tvClientes.refresh();
	}

	/**
	 * Reloads the data each time the view gains focus. The reload is queued with asyncExec, so it
	 * runs after the focus event ends, not inside it.
	 */
	public void setFocus() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				buscarDados();
			}
		});
	}
	/**
	 * One-way display of the company's razaoSocialCnpj in txtEmpresa. The POJO observable fires no
	 * change events, so later changes to the company show only after the bindings are rebuilt.
	 * Passing null strategies means the default update policy in both directions.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtEmpresaObserveWidget = (IObservableValue) WidgetProperties.text().observe(txtEmpresa);
		// The binding holds on to the object getEmpresa() returned at this point; if the helper
		// later returns a different company object, the field keeps showing the old one.
		IObservableValue<Object> razaoSocialCnpjEmpresaObserveValue = PojoProperties.value("razaoSocialCnpj").observe(integracaoHelper.getEmpresa());
		bindingContext.bindValue(observeTextTxtEmpresaObserveWidget, razaoSocialCnpjEmpresaObserveValue, null, null);
		return bindingContext;
	}
}
