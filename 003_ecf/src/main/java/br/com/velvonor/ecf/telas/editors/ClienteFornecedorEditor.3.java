package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.CNPJWebServiceException;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.dominio.compartilhado.DadosCnpjReceita;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Anexo;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.CNPJWebService;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedCpfCnpjText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

/*
 * Editor for customers and suppliers: handling of the photo and attachments,
 * the lookup of company data by CNPJ, and the switch between person and
 * company registration types.
 */
public class ClienteFornecedorEditor extends VelvonorEditor {

	private Logger log = Logger.getLogger(getClass());

	private ClienteFornecedorViewModel viewModel;
	private VelvonorFormattedCpfCnpjText cpfCnpjFormatter;

	private Button btnAdicionarFoto;
	private Button btnRemoverFoto;

	private Combo comboContribuicao;

	private Label lblFoto;

	private String stringCep;

	private TableViewer tvTabelasPreco;

	private Text txtCpfCnpj;
	private Text txtDataNascimento;
	private Text txtInscricaoEstadual;
	private Text txtRazaoSocial;
	private Text txtRg;
	private Text txtDescricaoAnexo;
	private Text txtAnexo;
	private Button btnBuscaArquivo;
	private TableViewer tvAnexos;
	private Anexo anexoEditor = new Anexo();

	private Button btnBuscaCNPJWebService;
	private DateChooserComboAdapter velvonorFormattedDateNascimento;

	/**
	 * A table is the default only when a selection exists and that row is flagged as default; no
	 * selection counts as not default.
	 */
	private boolean isTabelaPadrao() {
		final IStructuredSelection selecao = (IStructuredSelection) tvTabelasPreco.getSelection();
		ClienteFornecedorTabelaPreco selecionada = (ClienteFornecedorTabelaPreco) selecao.getFirstElement();
		if (selecionada == null) {
			return false;
		}
		return selecionada.getPadrao();
	}

	protected void removerImagem() {
		try {
			viewModel.getClienteFornecedor().setImagemCliente(null);
			lblFoto.setImage(viewModel.getFotoCliente());
			// The add and remove buttons are toggled from the stored image, so exactly one of them
			// is enabled after the change.
			btnAdicionarFoto.setEnabled(viewModel.getClienteFornecedor().getImagemCliente() == null);
			btnRemoverFoto.setEnabled(viewModel.getClienteFornecedor().getImagemCliente() != null);
		} catch (Exception e) {
			log.error("Erro ao remover a imagem", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao remover a imagem.", e);
		}
	}

	public void selecionarImagem() {
		try {
			final FileDialog file = new FileDialog(ShellHelper.getActiveShell());
			file.setText("Selecione uma imagem");
			String[] filterExt = { "*.jpg", "*.jpeg" };
			file.setFilterExtensions(filterExt);
			String[] filterNames = new String[] { "Arquivos de imagem" };
			file.setFilterNames(filterNames);

			String caminho = "";
			String arquivo = "";

			caminho = file.open();
			arquivo = file.getFileName();

			// getFileName returns an empty string when the dialog is cancelled, so nothing changes
			// then.
			if (!arquivo.equals("")) {
				Image image = ImageHelper.criarImagem(caminho);

				// Images taller than 800 or wider than 600 are resized to fit and written back
				// over the chosen file, so the bytes read below are the resized ones.
				if (image.getBounds().height > 800 || image.getBounds().width > 600) {
					image = ImageHelper.resizeImagem(image, 600, 800);
					ImageHelper.substituirImagem(caminho, image);
				}

				final File origem = new File(caminho);
				viewModel.getClienteFornecedor().setImagemCliente(ImageHelper.imageToByte(origem));

				btnAdicionarFoto.setEnabled(viewModel.getClienteFornecedor().getImagemCliente() == null);
				btnRemoverFoto.setEnabled(viewModel.getClienteFornecedor().getImagemCliente() != null);
				lblFoto.setImage(viewModel.getFotoCliente());

				lblFoto.getParent().layout(true);
			}
		} catch (final Exception ex) {
			log.error("Erro ao adicionar a image.", ex);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao adicionar a imagem. Tente novamente.");
		}
	}

	public void selecionarArquivoAnexo() {
		txtAnexo.setText("");
		try {
			FileDialog fileDialog = new FileDialog(ShellHelper.getActiveShell());
			fileDialog.setText("Selecione um arquivo");
			String[] filterExt = { "*.jpeg;*.jpg;*.png;*.gif;*.pdf", "*.jpg;*.jpeg", "*.png", "*.gif", "*.pdf" };
			fileDialog.setFilterExtensions(filterExt);
			String[] filterNames = new String[] { "Arquivos de imagem", ".jpg", ".png", ".gif", ".pdf" };
			fileDialog.setFilterNames(filterNames);
			String caminho = "";
			String arquivo = "";
			String ext = "";
			caminho = fileDialog.open();
			if (caminho == null) {
				return;
			}
			arquivo = fileDialog.getFileName();
			// The extension is the text after the last dot; a path without a dot yields the whole
			// path as the extension.
			String[] aux = caminho.split("\\.");
			ext = aux[aux.length - 1];
			// isNoneEmpty is negated here, so the method returns when the chosen file name is
			// empty and continues otherwise.
			if (!StringUtils.isNoneEmpty(arquivo)) {
				return;
			} else {
				anexoEditor = new Anexo();
				txtAnexo.setText(caminho);
				anexoEditor.setExtensao("." + ext);
				final File file = new File(caminho);
				// Files up to 10214400 bytes are accepted; anything larger clears the attachment
				// and shows the 10MB warning.
				if (file.length() <= 10214400L) {
					if (ext.equalsIgnoreCase("pdf")) {
						anexoEditor.setArquivo(ImageHelper.imageToByte(file));
						return;
					} else {
						final File origem = new File(caminho);
						anexoEditor.setArquivo(ImageHelper.imageToByte(origem));
					}
				} else {
					caminho = "";
					arquivo = "";
					ext = "";
					resetAnexo();
					NotifierHelper.notifyWarn("Atenção!", "Arquivo deve ter no maximo 10MB");
					return;
				}

			}

		} catch (final Exception ex) {
			resetAnexo();
			log.error("Erro ao adicionar a anexo.", ex);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao adicionar o anexo. Tente novamente.");

		} catch (OutOfMemoryError e) {
			log.error("Erro ao adicionar a imagem. Verifique o tamanho da imagem.", e);
			resetAnexo();
			MessageHelper.openErrorStatus("Erro ao adicionar imagem.", "Por favor selecione outra imagem",
					ExceptionHelper.getStackTrace(e));
		}
	}

	private void adicionarAnexo() {
		if (anexoEditor == null) {
			return;
		}
		// A blank description field keeps any description the attachment already had; the check
		// below rejects the attachment only when neither exists.
		if (!txtDescricaoAnexo.getText().isEmpty()) {
			anexoEditor.setDescricao(txtDescricaoAnexo.getText());
		}
		if (StringUtils.isEmpty(anexoEditor.getDescricao())) {
			NotifierHelper.notifyErro("Ocorreu um erro", "A descrição do anexo deve ser informada");
			txtDescricaoAnexo.forceFocus();
			return;
		}
		if (anexoEditor.getArquivo() == null) {
			NotifierHelper.notifyErro("Ocorreu um erro", "O anexo deve ter um arquivo selecionado");
			btnBuscaArquivo.forceFocus();
			return;
		}
		anexoEditor.setClienteFornecedor(viewModel.getClienteFornecedor());
		// The form is cleared only when the record accepts the attachment; otherwise the entered
		// data stays for correction.
		if (viewModel.getClienteFornecedor().adicionarAnexo(anexoEditor)) {
			tvAnexos.refresh();
			resetAnexo();
		}

	}

	private void abrirVisualizacaoAnexo(Anexo anexo) {
		String caminho;
		// Preview is only offered where the OS name contains "win"; other systems must download
		// the file instead.
		if (!System.getProperty("os.name").toLowerCase().contains("win")) {
			NotifierHelper.notifyWarn("Atenção!",
					"A visualização de anexos não esta disponivel para seu sistema operacional.\n"
							+ "Para visualização faça o download do arquivo.");
			return;
		}
		try {
			// Spaces are removed from the description to build the temp file prefix, and the
			// stored extension becomes the suffix.
			File tempFile = File.createTempFile("Anexo-".concat(anexo.getDescricao().replaceAll(" ", "")),
					anexo.getExtensao(), null);

			try (FileOutputStream fos = new FileOutputStream(tempFile);) {
				fos.write(anexo.getArquivo());
			}
			anexo.setCaminhoTemp(tempFile.getAbsolutePath());
			caminho = anexo.getCaminhoTemp();
			// opens the file with its associated program without passing the path through a shell
			Program.launch(caminho);

		} catch (Exception e) {
			MessageHelper.openErrorStatus("Não foi possivel abrir o arquivo.", e.getMessage());
			log.error(e);
		}
	}

	private void downloadAnexo(Anexo anexo) {
		FileDialog fd = new FileDialog(ShellHelper.getModalShell(), SWT.SAVE);
		fd.setText("Selecione o diretório para salvar o arquivo.");
		fd.setFilterExtensions(new String[] { "*" + anexo.getExtensao() });
		fd.setFileName(anexo.getDescricao());
		String caminho;
		fd.open();
		File fileDownload = null;
		// An empty filter path is taken as a cancelled save dialog.
		if (fd.getFilterPath().isEmpty()) {
			return;
		} else {
			try {
				caminho = fd.getFilterPath() + File.separatorChar;
				String fullPath = caminho.concat(fd.getFileName());
				fileDownload = new File(fullPath);
				// An existing file is overwritten: the write runs when the file was just created
				// or already exists.
				if (fileDownload.createNewFile() || fileDownload.exists()) {
					try (FileOutputStream fos = new FileOutputStream(fileDownload);) {
						fos.write(anexo.getArquivo());
					}
				} else {
					NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao criar arquivo no diretório especificado: "
							+ fileDownload);
					log.error("Falha ao criar arquivo" + fileDownload);
					return;
				}

				NotifierHelper.notifyInfo("Download finalizado", "O arquivo foi salvo no diretório: "
						+ fileDownload.getPath());
			} catch (FileNotFoundException e) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao criar arquivo no diretório especificado: "
						+ fileDownload, e);
				log.error("Falha ao criar arquivo" + fileDownload);
			} catch (IOException e) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao criar arquivo: " + fileDownload, e);
				log.error("Falha ao criar arquivo" + fileDownload);
			}

		}
	}

	protected void buscaDadosByCnpj() {
		if (viewModel.getClienteFornecedor().getCpfCnpj() == null) {
			return;
		}
		if (!viewModel.getClienteFornecedor().getCpfCnpj().isEmpty()
				&& new CnpjValidator().isValid(viewModel.getClienteFornecedor().getCpfCnpj(), null)
				&& viewModel.getClienteFornecedor().isCnpj()) {
			// The lookup runs only for a non-empty value that passes the CNPJ check and is flagged
			// as a CNPJ; a CPF or a malformed number gets the warning instead and no job is
			// started.
			Job jobBuscaDadosByCnpj = new Job("Buscando pelo Cnpj...") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						monitor.beginTask("Aguarde enquanto o sistema busca os dados da empresa", IProgressMonitor.UNKNOWN);
						final DadosCnpjReceita dados = CNPJWebService.getDadosCNPJWebService(viewModel
								.getClienteFornecedor().getCpfCnpj());
						if (dados != null) {
							dados.setDadosClienteFornecedor(viewModel.getClienteFornecedor());
							monitor.done();
							return Status.OK_STATUS;
						} else {
							return Status.CANCEL_STATUS;
						}

					} catch (CNPJWebServiceException e1) {
						log.error(e1);
						return MessageHelper.createErrorStatus(e1.getMessage() != null ? e1.getMessage() : e1.getLocalizedMessage());
					}

				}
			};
			jobBuscaDadosByCnpj.setUser(true);
			jobBuscaDadosByCnpj.schedule();
			// The listener is added after schedule(), so a job that finished before this line
			// would not trigger the screen update.
			jobBuscaDadosByCnpj.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(final IJobChangeEvent event) {
					// Widget and form updates must happen on the UI thread, so the follow-up work
					// is wrapped in a UIJob rather than done inside the background job's listener.
					UIJob job = new UIJob("Atualizando tela") {
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							if (StringUtils.isNotEmpty(viewModel.getClienteFornecedor().getCep())) {
								stringCep = viewModel.getClienteFornecedor().getCep();
								buscarCep();
							}
							// The registration type is forced to "J" after a successful lookup, so
							// atualizaTipoRegistro switches the form to the company layout and
							// CNPJ mask.
							viewModel.getClienteFornecedor().setTipoRegistro("J");
							atualizaTipoRegistro();
							MessageHelper
									.openWarning("A busca não traz informações sobre a inscrição estadual.\n\nDevem ser verificadas "
											+ "e revisadas essas e todas as demais informações para um cadastro correto do Cliente/Fornecedor.");
							return Status.OK_STATUS;
						}
					};
					// The screen update runs only when the job returned OK: a null result from the
					// web service gives CANCEL_STATUS and a service error gives an error status,
					// so neither changes the form.
					if (event.getResult().isOK()) {
						job.schedule();
					}

				}
			});
		} else {
			NotifierHelper.notifyWarn("Atenção!", "CNPJ inválido para consulta.");
		}

	}

	/**
	 * Nothing happens while the registration type is null; "F" means person, any other value gets
	 * the company layout.
	 */
	private void atualizaTipoRegistro() {
		if (viewModel.getClienteFornecedor().getTipoRegistro() != null) {
			if (viewModel.getClienteFornecedor().getTipoRegistro().equalsIgnoreCase("F")) {
				// An existing record keeps its stored ICMS contribution, and the state
				// registration field follows it; a new record gets the default for the
				// registration type.
				if (viewModel.getClienteFornecedor().getId() != null) {
					txtInscricaoEstadual.setEnabled(viewModel.getClienteFornecedor().getContribuicaoIcms() == ContribuicaoICMSEnum.CONTRIBUINTE);
				} else {
					txtInscricaoEstadual.setEnabled(false);
					viewModel.getClienteFornecedor().setContribuicaoIcms(ContribuicaoICMSEnum.ISENTO);
					// Index 1 of the contribution combo is expected to match ISENTO, as index 0
					// below matches CONTRIBUINTE; reordering the combo items breaks this pairing.
					comboContribuicao.select(1);
				}
				cpfCnpjFormatter.setMascaraCpf();

				// An all-zero CPF placeholder of 14 digits is shortened to the 11-digit form when
				// switching to a person, so the value fits the CPF mask set just before.
				if (viewModel.getClienteFornecedor().getCpfCnpj() != null
						&& viewModel.getClienteFornecedor().getCpfCnpj().equals("00000000000000")) {
					txtCpfCnpj = cpfCnpjFormatter.getControl();
					txtCpfCnpj.redraw();
					txtCpfCnpj.setFocus();
					viewModel.getClienteFornecedor().setCpfCnpj("00000000000");
					txtCpfCnpj.setText("000.000.000-00");
				}
				txtCpfCnpj.setFocus();
				cpfCnpjFormatter.setObrigatorio(false);
				txtRazaoSocial.setEnabled(false);
				txtRg.setEnabled(true);
				txtDataNascimento.setEnabled(true);
				velvonorFormattedDateNascimento.setEnabled(true);
				btnBuscaCNPJWebService.setEnabled(false);
			} else {
				if (viewModel.getClienteFornecedor().getId() != null) {
					txtInscricaoEstadual.setEnabled(viewModel.getClienteFornecedor().getContribuicaoIcms() == ContribuicaoICMSEnum.CONTRIBUINTE);
				} else {
					txtInscricaoEstadual.setEnabled(true);
					viewModel.getClienteFornecedor().setContribuicaoIcms(ContribuicaoICMSEnum.CONTRIBUINTE);
					comboContribuicao.select(0);
				}

				cpfCnpjFormatter.setMascaraCnpj();
				// The mirror of the person branch: an 11-digit all-zero value is widened to 14
				// digits to fit the CNPJ mask.
				if (viewModel.getClienteFornecedor().getCpfCnpj() != null
						&& viewModel.getClienteFornecedor().getCpfCnpj().equals("00000000000")) {
					txtCpfCnpj = cpfCnpjFormatter.getControl();
					txtCpfCnpj.redraw();
					txtCpfCnpj.setFocus();
					viewModel.getClienteFornecedor().setCpfCnpj("00000000000000");
					txtCpfCnpj.setText("00.000.000/0000-00");
				}
				txtCpfCnpj.setFocus();
				cpfCnpjFormatter.setObrigatorio(true);
				txtRazaoSocial.setEnabled(true);
				txtRg.setEnabled(false);
				txtDataNascimento.setEnabled(false);
				velvonorFormattedDateNascimento.setEnabled(false);
				btnBuscaCNPJWebService.setEnabled(true);
			}
			// atualizaBind runs last so the bindings see the values and masks already changed
			// above.
			txtCpfCnpj.redraw();
			atualizaBind();
		}

	}

}
