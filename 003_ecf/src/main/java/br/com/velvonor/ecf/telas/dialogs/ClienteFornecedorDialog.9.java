package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Anexo;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.telas.dialogs.cadastros.VelvonorCadastroDialog;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class ClienteFornecedorDialog extends VelvonorCadastroDialog {
	private Logger log = Logger.getLogger(this.getClass());
	// ViewModel
	private ClienteFornecedorViewModel viewModel = new ClienteFornecedorViewModel();
	private Text txtNome;
	private Text txtRazaoSocial;
	private Text txtEndereco;
	private Text txtBairro;
	private Text txtMunicipio;
	private Text txtCpfCnpj;
	private Text txtInscricaoEstadual;
	private Text txtNumero;
	// Botões e tabela dos dependentes
	private Button btnAdicionarDependente;
	private Button btnExcluirDependente;
	private Table tableDependentes;
	/**
	 * Saves the attachment bytes to a file the user picks, notifying success or failure.
	 */
	private void downloadAnexo(final Anexo anexo) {
		try {
			FileDialog fd = new FileDialog(ShellHelper.getModalShell(), SWT.SAVE);
			fd.setText("Selecione o diretório para salvar o arquivo.");
			fd.setFilterExtensions(new String[] { "*" + anexo.getExtensao() }); //$NON-NLS-1$
			fd.setFileName(anexo.getDescricao());
			fd.open();
			File fileDownload = null;
			// Nothing is written when the dialog returns an empty directory.
			if (!fd.getFilterPath().isEmpty()) {
				try {
					String caminho = fd.getFilterPath() + File.separatorChar; //$NON-NLS-1$
					String fullPath = caminho.concat(fd.getFileName());
					fileDownload = new File(fullPath);
					// The file is written whether it was just created or already existed, so an
					// existing file is overwritten.
					if (fileDownload.createNewFile() || fileDownload.exists()) {
						try (FileOutputStream fos = new FileOutputStream(fileDownload)) {
							fos.write(anexo.getArquivo());
						}
						NotifierHelper.notifyInfo("Download finalizado", "O arquivo foi salvo no diretório: " + fileDownload.getPath()); //$NON-NLS-1$ 
					} else {
						NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao criar arquivo no diretório especificado: " + fileDownload); //$NON-NLS-1$ //$NON-NLS-2$
						log.error("Falha ao criar arquivo" + fileDownload); //$NON-NLS-1$
					}
				} catch (FileNotFoundException e) {
					NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao criar arquivo no diretório especificado: " + fileDownload, e); //$NON-NLS-1$ //$NON-NLS-2$
					log.error("Falha ao criar arquivo" + fileDownload); //$NON-NLS-1$
				} catch (IOException e) {
					NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao criar arquivo: " + fileDownload, e); //$NON-NLS-1$ //$NON-NLS-2$
					log.error("Falha ao criar arquivo" + fileDownload); //$NON-NLS-1$
				}
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	@Override
	protected Point getInitialSize() {
		return new Point(1002, 711);
	}

	@Override
	public String getTitleDialog() {
		return "Cliente/Fornecedor"; //$NON-NLS-1$
	}

	@Override
	public String getMessageDialog() {
		return "Cadastro e/ou edição do cliente/fornecedor"; //$NON-NLS-1$
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("fornecedor/fornecedor32.png"); //$NON-NLS-1$
	}

	@Override
	protected void salvarRegistro() {
		// A blank CPF/CNPJ is replaced by a zero-filled placeholder: 11 digits when tipoRegistro
		// is "F", 14 digits for any other type.
		if (StringUtils.isBlank(viewModel.getClienteFornecedor().getCpfCnpj())) {
			// Pessoa física
			if (viewModel.getClienteFornecedor().getTipoRegistro().equals("F")) { //$NON-NLS-1$
				viewModel.getClienteFornecedor().setCpfCnpj("00000000000"); //$NON-NLS-1$
			} else {
				viewModel.getClienteFornecedor().setCpfCnpj("00000000000000"); //$NON-NLS-1$
			}
		}
		// A blank passaporte is stored as null rather than as an empty or whitespace string.
		if (StringUtils.isBlank(viewModel.getClienteFornecedor().getPassaporte())) {
			viewModel.getClienteFornecedor().setPassaporte(null);
		}
		// Se salvar o registro com sucesso
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "O cliente/fornecedor foi salvo com sucesso."); //$NON-NLS-1$ 
			// Fecha o dialog
			close();
		}
		// Focus moves through the fields in this order and the last call wins, so focus always
		// ends on txtNome.
		txtEndereco.setFocus();
		txtNumero.setFocus();
		txtBairro.setFocus();
		txtMunicipio.setFocus();
		// Razão social takes focus only for pessoa jurídica.
		if (viewModel.getClienteFornecedor().isPessoaJuridica()) {
			txtRazaoSocial.setFocus();
		}
		// Inscrição estadual takes focus only for ICMS contributors.
		if (viewModel.getClienteFornecedor().getContribuicaoIcms().equals(ContribuicaoICMSEnum.CONTRIBUINTE)) {
			txtInscricaoEstadual.setFocus();
		}
		txtCpfCnpj.setFocus();
		txtNome.setFocus();
	}

	@Override
	protected void excluirDesativarRegistro() {
		// Pending entity changes are reverted before closing, so nothing edited in this dialog is
		// kept.
		EntityManagerHelper.revertChanges();
		close();
	}

	/**
	 * Método responsável por vincular a habilitação dos componentes dos
	 * dependentes à propriedade pessoaFisica
	 * 
	 * @param bindingContext
	 */
	private void bindEnabled(DataBindingContext bindingContext) {
		// The three widgets below share this one observable, so their enabled state always follows
		// pessoaFisica.
		IObservableValue<Object> fornecedorHandlergetFornecedorPessoaFisicaObserveValue = PojoProperties.value("pessoaFisica").observe(viewModel.getClienteFornecedor());
		IObservableValue<Boolean> tableViewDependentes = WidgetProperties.enabled().observe(tableDependentes);
		// With null update strategies, the binding uses the default strategies in both directions.
		bindingContext.bindValue(tableViewDependentes, fornecedorHandlergetFornecedorPessoaFisicaObserveValue, null, null);
		IObservableValue<Boolean> btnAdicionarDepBind = WidgetProperties.enabled().observe(btnAdicionarDependente);
		bindingContext.bindValue(btnAdicionarDepBind, fornecedorHandlergetFornecedorPessoaFisicaObserveValue, null, null);
		IObservableValue<Boolean> btnExcluirDep = WidgetProperties.enabled().observe(btnExcluirDependente);
		bindingContext.bindValue(btnExcluirDep, fornecedorHandlergetFornecedorPessoaFisicaObserveValue, null, null);
	}

}
