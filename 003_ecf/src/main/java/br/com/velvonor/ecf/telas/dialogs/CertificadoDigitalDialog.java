/*
 * Dialog that registers or edits the logged company's digital certificate: an A1 PKCS12 file or an
 * A3 certificate from the Windows certificate store, plus the CSC code when the consumer-invoice
 * module is present. The model combo sets certificadoCartao on the shared CertificadoDigital, and
 * ativarDesativarGrupos rebuilds the sections so only those for the chosen model stay on screen.
 * The file button records caminho and arquivo and reads the file's bytes, while the card button
 * stores the picked alias and serial. okPressed checks the visible fields, then salvarCertificado
 * verifies expiry through registrarInformacoesCert, copies A1 files into the certificate
 * directory, saves through CertificadoDigitalService and offers a restart.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.CertificadoDigitalService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigital;

import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class CertificadoDigitalDialog extends VelvonorDialog {

	private static Logger log = Logger.getLogger(CertificadoDigitalDialog.class);

	/**
	 * Toolkit bound to the default display; it creates the sections and composites and gives the
	 * plain widgets the forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private Text txtArquivo;
	private Text txtSenha;

	/**
	 * File name of the certificate: the A1 file name picked in the file dialog, or
	 * getNomeArquivo's choice when editing an existing certificate.
	 */
	private String arquivo;
	/**
	 * Full path of the A1 file; registrarInformacoesCert loads the keystore from it and
	 * salvarCertificado copies from it.
	 */
	private String caminho;
	/**
	 * Model codes shown in the combo: "1" is the A1 file model and any other code is the A3 card
	 * model.
	 */
	private List<String> modeloCert = Arrays.asList("1", "2");
	private Composite container;
	private Text txtCaminho;
	private Text txtCertificado;
	private Text txtSenhaCartao;
	private Text txtIdCsc;
	private Text txtCsc;
	private CertificadoDigitalService certificadoService = new CertificadoDigitalService();

	/**
	 * Entity edited in place by every handler and returned by getCertificadoDigital, so it already
	 * holds changes such as file bytes before anything is saved.
	 */
	private CertificadoDigital certificadoDigital = new CertificadoDigital();
	/**
	 * The three sections are created again on each model change; they stay null until first built,
	 * which is why the save and validation code test for null and disposal.
	 */
	private Section sctnCodigoDeSeguranca;
	private Section sctnCertificadoCartao;
	private Section sctnCertificadoArquivo;

	/**
	 * Starts a new certificate with empty strings, so the later equals("") checks and setText
	 * calls on these fields get a value rather than null.
	 */
	public CertificadoDigitalDialog() {
		super();
		this.certificadoDigital.setKeyStoreSenha("");
		this.certificadoDigital.setSenha("");
		this.certificadoDigital.setNomeArquivoKeyStore("");
		this.certificadoDigital.setNomeArquivo("");
	}

	/**
	 * Edits an existing certificate; arquivo starts as the keystore serial for a card or the file
	 * name for A1, as chosen by getNomeArquivo.
	 */
	public CertificadoDigitalDialog(CertificadoDigital certificado) {
		this.certificadoDigital = certificado;
		arquivo = getNomeArquivo();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		// All sections are children of this two-column grid and span both columns, so disposing
		// and re-creating them only needs container.layout afterwards.
		container = new Composite(area, SWT.NONE);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		formToolkit.paintBordersFor(container);
		container.setLayout(new GridLayout(2, false));
		GridData gd_container = new GridData(GridData.FILL_BOTH);
		gd_container.widthHint = 615;
		container.setLayoutData(gd_container);

		Label lblModelo = new Label(container, SWT.NONE);
		lblModelo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblModelo.setText("Modelo");
		formToolkit.adapt(lblModelo, true, true);

		final ComboViewer cvModelo = new ComboViewer(container, SWT.READ_ONLY);
		// Changing the model flips isCertificadoCartao and rebuilds the sections; for example
		// picking "2" sets the card flag to true and shows the A3 section instead of the A1 one.
		cvModelo.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) cvModelo.getSelection();
				if (selection.isEmpty()) {
					return;
				}
				if (selection.getFirstElement().equals("1")) {
					certificadoDigital.setCertificadoCartao(false);
				} else {
					certificadoDigital.setCertificadoCartao(true);
				}
				ativarDesativarGrupos();
			}

		});
		cvModelo.setContentProvider(ArrayContentProvider.getInstance());
		cvModelo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element.equals("1") ? "Certificado A1 (Arquivo)" : "Certificado A3 (Cartão)";
			}
		});
		cvModelo.setInput(modeloCert);
		Combo comboModelo = cvModelo.getCombo();
		comboModelo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		// Index 0 is code "1" and index 1 is code "2", so the combo opens on the model already
		// saved in the entity.
		comboModelo.select(certificadoDigital.isCertificadoCartao() ? 1 : 0);
		formToolkit.adapt(comboModelo, true, true);

		// All three sections are built once so that the Text fields exist before the saved path is
		// written into txtCaminho below; ativarDesativarGrupos then replaces them with only the
		// ones that apply.
		grpCSC();

		grpArquivo();
		grpCartao();
		if (certificadoDigital.getCaminho() != null) {
			txtCaminho.setText(certificadoDigital.getCaminho());
			txtCaminho.setEnabled(false);
			// Keeping the saved path in caminho means that saving an existing A1 certificate
			// without choosing a new file still loads the keystore from that path.
			caminho = certificadoDigital.getCaminho();
		}

		ativarDesativarGrupos();

		return area;
	}

	/**
	 * Disposes whichever sections exist and builds them again, since the widgets are recreated
	 * rather than hidden. Each grp method reassigns its Text fields, and fresh fields read their
	 * initial values from certificadoDigital, so text typed but not yet saved into the entity is
	 * reset when the model changes.
	 */
	private void ativarDesativarGrupos() {

		if (sctnCertificadoArquivo != null) {
			sctnCertificadoArquivo.dispose();
		}
		if (sctnCertificadoCartao != null) {
			sctnCertificadoCartao.dispose();
		}
		if (sctnCodigoDeSeguranca != null) {
			sctnCodigoDeSeguranca.dispose();
		}

		// The CSC section appears only when the consumer-invoice module is enabled; otherwise it
		// stays disposed, and validarCodigoSeguranca and the save code skip it.
		if (ModuloHelper.containsNotaFiscalConsumidor()) {
			grpCSC();
		}

		if (certificadoDigital.isCertificadoCartao()) {
			grpCartao();
		} else {
			grpArquivo();
		}

		// Relayout is needed because the children were replaced after the container was first laid
		// out.
		container.layout(true);
	}

	/**
	 * Builds the CSC section with the ID and code fields, filling them from the entity when they
	 * are non-empty.
	 */
	private void grpCSC() {
		sctnCodigoDeSeguranca = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnCodigoDeSeguranca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnCodigoDeSeguranca);
		sctnCodigoDeSeguranca.setText("Código de segurança do contribuinte - CSC");

		Composite compositeCodigoDeSeguranca = formToolkit.createComposite(sctnCodigoDeSeguranca, SWT.NONE);
		formToolkit.paintBordersFor(compositeCodigoDeSeguranca);
		sctnCodigoDeSeguranca.setClient(compositeCodigoDeSeguranca);
		compositeCodigoDeSeguranca.setLayout(new GridLayout(3, false));

		Label lblIdDoCsc = new Label(compositeCodigoDeSeguranca, SWT.NONE);
		lblIdDoCsc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIdDoCsc.setText("ID do CSC");

		txtIdCsc = new Text(compositeCodigoDeSeguranca, SWT.BORDER);
		txtIdCsc.setToolTipText("Identificador do CSC");
		txtIdCsc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// The six-character limit also acts as the exact length that validarCodigoSeguranca
		// requires.
		txtIdCsc.setTextLimit(6);
		if (certificadoDigital.getIdCsc() != null && !certificadoDigital.getIdCsc().isEmpty()) {
			txtIdCsc.setText(certificadoDigital.getIdCsc());
		}

		// Empty filler label that takes the third column so the code row starts on a new line.
		new Label(compositeCodigoDeSeguranca, SWT.NONE);

		Label lblCdigo = new Label(compositeCodigoDeSeguranca, SWT.NONE);
		lblCdigo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCdigo.setText("Código");

		txtCsc = new Text(compositeCodigoDeSeguranca, SWT.BORDER);
		txtCsc.setToolTipText("Código de Segurança do Contribuinte");
		txtCsc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		if (certificadoDigital.getCsc() != null && !certificadoDigital.getCsc().isEmpty()) {
			txtCsc.setText(certificadoDigital.getCsc());
		}
	}

	/**
	 * Builds the A3 section: a read-only field showing the chosen certificate's serial, a search
	 * button that opens the store list, and a password field that is not prefilled.
	 */
	private void grpCartao() {
		sctnCertificadoCartao = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnCertificadoCartao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnCertificadoCartao);
		sctnCertificadoCartao.setText("Certificado modelo A3 (Cartão)");

		Composite compositeCertificadoCartao = formToolkit.createComposite(sctnCertificadoCartao, SWT.NONE);
		formToolkit.paintBordersFor(compositeCertificadoCartao);
		sctnCertificadoCartao.setClient(compositeCertificadoCartao);
		compositeCertificadoCartao.setLayout(new GridLayout(3, false));

		Label lblCertificado = new Label(compositeCertificadoCartao, SWT.NONE);
		lblCertificado.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCertificado.setText("Certificado:");

		txtCertificado = new Text(compositeCertificadoCartao, SWT.BORDER);
		txtCertificado.setEditable(false);
		txtCertificado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Button btnSelecionarCert = new Button(compositeCertificadoCartao, SWT.NONE);
		btnSelecionarCert.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// After the store dialog returns, the field shows the keystore name; if the user
				// cancelled, that is still the previous value, which is empty for a new
				// certificate.
				getConfigCertificado();
				txtCertificado.setText(certificadoDigital.getNomeArquivoKeyStore());
			}
		});
		btnSelecionarCert.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Label lblSenhaCartao = new Label(compositeCertificadoCartao, SWT.NONE);
		lblSenhaCartao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSenhaCartao.setText("Senha:");

		txtSenhaCartao = new Text(compositeCertificadoCartao, SWT.PASSWORD | SWT.BORDER);
		txtSenhaCartao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

	}

	/**
	 * Builds the A1 section: a read-only file name with a browse button, the password field and a
	 * read-only path field, all prefilled from the entity.
	 */
	private void grpArquivo() {

		sctnCertificadoArquivo = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnCertificadoArquivo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnCertificadoArquivo);
		sctnCertificadoArquivo.setText("Certificado modelo A1 (Arquivo)");

		Composite compositeCertificadoArquivo = formToolkit.createComposite(sctnCertificadoArquivo, SWT.NONE);
		formToolkit.paintBordersFor(compositeCertificadoArquivo);
		sctnCertificadoArquivo.setClient(compositeCertificadoArquivo);
		compositeCertificadoArquivo.setLayout(new GridLayout(3, false));

		Label lblArquivo = new Label(compositeCertificadoArquivo, SWT.NONE);
		lblArquivo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblArquivo.setText("Arquivo:");

		txtArquivo = new Text(compositeCertificadoArquivo, SWT.BORDER);
		txtArquivo.setEnabled(false);
		txtArquivo.setEditable(false);
		txtArquivo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtArquivo.setToolTipText("Caminho do arquivo do certificado digital");
		Button btnSelecionar = new Button(compositeCertificadoArquivo, SWT.NONE);
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					FileDialog file = new FileDialog(ShellHelper.getActiveShell());
					// When cancelled, open returns null, so the previous file is kept and the
					// check below skips the update.
					String selecionado = file.open();
					if (selecionado != null) {
						caminho = selecionado;
						arquivo = file.getFileName();
					}
					// The empty-name check skips the update when the file dialog returns no file
					// name.
					if (selecionado != null && !arquivo.equals("")) {
						txtArquivo.setText(arquivo);
						txtCaminho.setText(caminho);
						File f = new File(caminho);
						if (f.exists()) {
							// Reads the whole file into the entity as soon as it is chosen; the
							// path is stored only when the file exists, and otherwise an error
							// notice asks for another file.
							certificadoDigital.setBytes(ByteStreams.toByteArray(new FileInputStream(f)));
							certificadoDigital.setCaminho(caminho);
						} else {
							NotifierHelper.notifyErro("Ocorreu um erro", "O arquivo \"" + caminho
									+ "\" não foi encontrado, favor selecionar outro.");
						}
					}
					// Moves focus to the password field whether or not a file was chosen, since
					// the password is the next field to fill.
					txtSenha.forceFocus();
				} catch (Exception ex) {
					log.error("Ocorreu um erro ao selecionar o arquivo", ex);
				}
			}
		});
		// Shows the saved file name when editing; a new certificate has an empty name, so the
		// field stays blank.
		if (!certificadoDigital.getNomeArquivo().equals("")) {
			txtArquivo.setEnabled(false);
			txtArquivo.setText(certificadoDigital.getNomeArquivo());
		}

		Label lblSenha = new Label(compositeCertificadoArquivo, SWT.NONE);
		lblSenha.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSenha.setText("Senha:");

		txtSenha = new Text(compositeCertificadoArquivo, SWT.PASSWORD | SWT.BORDER);
		txtSenha.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		txtSenha.setToolTipText("Senha do certificado digital");
		// Prefills the saved password; for a new certificate this is the empty string set by the
		// constructor.
		txtSenha.setText(certificadoDigital.getSenha());

		Label lblCaminho = new Label(compositeCertificadoArquivo, SWT.NONE);
		lblCaminho.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCaminho.setText("Caminho:");

		txtCaminho = new Text(compositeCertificadoArquivo, SWT.BORDER);
		txtCaminho.setEnabled(true);
		txtCaminho.setEditable(false);
		txtCaminho.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		if (certificadoDigital.getCaminho() != null) {
			txtCaminho.setText(certificadoDigital.getCaminho());
			txtCaminho.setEnabled(true);
			// The tooltip repeats the full path, because a long path may not fit in the field.
			txtCaminho.setToolTipText(certificadoDigital.getCaminho());
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(660, 420);
	}

	@Override
	protected void okPressed() {
		if (!validarCodigoSeguranca())
			return;

		if (!certificadoDigital.isCertificadoCartao()) {

			if (txtArquivo.getText().isEmpty()) {
				setErrorMessage("Selecione um certificado.");
				return;
			} else if (txtSenha.getText().isEmpty()) {
				setErrorMessage("Informe a senha do certificado.");
				return;
			} else {
				try {
					// A ValidationException raised by validar opens an ErroDialog with its message
					// and keeps this dialog open; the card branch below has no such step.
					validar(certificadoDigital);
				} catch (ValidationException e) {
					new ErroDialog(e.getMessage());
					return;
				}

				salvarCertificado();
			}

		} else {
			if (txtCertificado.getText().isEmpty()) {
				setErrorMessage("Selecione um certificado.");
				return;
			} else if (txtSenhaCartao.getText().isEmpty()) {
				setErrorMessage("Informe a senha do certificado.");
				return;
			} else {
				salvarCertificado();
			}
		}
	}

	/**
	 * Checks the CSC fields only while the CSC section is shown. Both must be filled, and the ID
	 * must reach the text limit; for example "12345" has length 5, which is under the limit of 6,
	 * so it is rejected.
	 */
	private boolean validarCodigoSeguranca() {
		if ((sctnCodigoDeSeguranca != null) && !sctnCodigoDeSeguranca.isDisposed()) {
			if (txtIdCsc.getText().isEmpty()) {
				setErrorMessage("Informe o ID do CSC");
				return false;
			}
			if (txtCsc.getText().isEmpty()) {
				setErrorMessage("Informe o CSC");
				return false;
			}

			// the CSC id must fill the whole text limit
			if (txtIdCsc.getTextLimit() > txtIdCsc.getText().length()) {
				setErrorMessage("ID do CSC informado incorreto! ");
				return false;
			}
		}
		return true;
	}

	/**
	 * Lombok rethrows any checked exception raised outside the catch blocks below without
	 * declaring it. An entity without an id is a new record, and the other branch updates an
	 * existing one.
	 */
	@SneakyThrows
	private void salvarCertificado() {
		if (certificadoDigital.getId() == null) {
			// Only one certificate per company: if the company already has one, a warning is shown
			// and nothing is saved.
			CertificadoDigital dd = certificadoService.findByEmpresa(EmpresaHelper.getEmpresaLogada().getId());
			if (dd != null) {
				NotifierHelper.notifyWarn("Atenção!", "Já existe um certificado cadastrado para esta empresa.");
				return;
			}

			try {
				// A CANCEL status, for example a wrong password, a missing file or an expired
				// certificate, stops the save with the dialog still open; the notice has already
				// been shown by registrarInformacoesCert.
				if (!registrarInformacoesCert(certificadoDigital).isOK()) {
					return;
				}

				if ((sctnCodigoDeSeguranca != null) && !sctnCodigoDeSeguranca.isDisposed()) {
					certificadoDigital.setIdCsc(txtIdCsc.getText());
					certificadoDigital.setCsc(txtCsc.getText());
				}

				if (!certificadoDigital.isCertificadoCartao()) {

					File origem = new File(caminho);
					// The copy goes to the certificate directory under the same file name;
					// FileOutputStream truncates any existing file with that name, so it is
					// overwritten.
					File destino = new File(CertificadoHelper.DIRETORIO_CERTIFICADO + File.separator + arquivo);
					// A failed mkdirs is only logged; the copy then fails and that failure is
					// logged too, while the save goes on.
					if (!destino.getParentFile().exists() && !destino.getParentFile().mkdirs()) {
						log.warn("Não pude criar o diretório " + destino.getParentFile());
					}
					try (FileChannel fcOrigem = new FileInputStream(origem).getChannel();
							FileChannel fcDestino = new FileOutputStream(destino).getChannel()) {
						// Copies the whole source file, from offset 0 to its size, in one channel
						// transfer.
						fcOrigem.transferTo(0, fcOrigem.size(), fcDestino);
					} catch (IOException ex) {
						log.error("Erro ao importar o certificado/keystore.", ex);
					}
					certificadoDigital.setEmpresa(EmpresaHelper.getEmpresaLogada());
					certificadoDigital.setNomeArquivo(arquivo);
					if (origem.exists()) {
						// The bytes are read again from the source path, not from the copy, so the
						// entity holds the file's contents even if the copy failed.
						certificadoDigital.setBytes(ByteStreams.toByteArray(new FileInputStream(origem)));
					}

					certificadoDigital.setSenha(txtSenha.getText());
					// The stored path is the one shown in txtCaminho, which is the source file's
					// path, not that of the copy.
					certificadoDigital.setCaminho(txtCaminho.getText());

				} else {
					certificadoDigital.setSenha(txtSenhaCartao.getText());
					certificadoDigital.setEmpresa(EmpresaHelper.getEmpresaLogada());
				}
				// The service works on the certificate it holds, so it must be set before
				// saveOrUpdate.
				certificadoService.setCertificado(certificadoDigital);
				certificadoService.saveOrUpdate();
				NotifierHelper.notifySuccess("Cadastrado com sucesso",
						"O certificado digital foi cadastrado com sucesso!");
			} catch (IOException ex) {
				log.error("Erro ao importar o certificado/keystore.", ex);
				return;
			} catch (NoSuchAlgorithmException | KeyStoreException e) {
				MessageHelper.openErrorStatus("Ocorreu um erro ao verificar a validade do certificado.", e.toString(),
						ExceptionHelper.getStackTrace(e));
				log.error("Ocorreu um erro ao verificar a validade do certificado.", e);
				return;
			} catch (CertificateException e) {
				log.error("Erro ao manipular o certificado.", e);
				return;
			}

		} else {
			// When updating, an exception from the check is only logged or shown and the save
			// continues; only a non-OK status stops it.
			try {
				if (!registrarInformacoesCert(certificadoDigital).isOK()) {
					return;
				}
			} catch (IOException ex) {
				log.error("Erro ao importar o certificado/keystore.", ex);
			} catch (NoSuchAlgorithmException | KeyStoreException e) {
				MessageHelper.openErrorStatus("Ocorreu um erro ao verificar a validade do certificado.", e.toString(),
						ExceptionHelper.getStackTrace(e));
				log.error("Ocorreu um erro ao verificar a validade do certificado.", e);
			} catch (CertificateException e) {
				log.error("Erro ao manipular o certificado.", e);
			}

			// Writes arquivo back as the file name; when editing a card certificate, arquivo was
			// taken from the keystore serial by getNomeArquivo.
			certificadoDigital.setNomeArquivo(arquivo);

			if ((sctnCodigoDeSeguranca != null) && !sctnCodigoDeSeguranca.isDisposed()) {
				certificadoDigital.setIdCsc(txtIdCsc.getText());
				certificadoDigital.setCsc(txtCsc.getText());
			}

			if (!certificadoDigital.isCertificadoCartao()) {
				certificadoDigital.setSenha(txtSenha.getText());
			} else {
				certificadoDigital.setSenha(txtSenhaCartao.getText());
			}
			certificadoService.setCertificado(certificadoDigital);
			certificadoService.saveOrUpdate();
			NotifierHelper.notifySuccess("Salvo com sucesso", "O certificado foi salvo com sucesso.");

		}
		// The restart question follows both branches; whether or not the user restarts,
		// super.okPressed then closes the dialog.
		if (MessageHelper.openConfirm(
				"As alterações no certificado digital serão aplicadas somente após a reinicialização do sistema.\nDeseja reiniciar agora?"))
			PlatformUI.getWorkbench().restart();
		super.okPressed();
	}

	/**
	 * Lists every certificate in the Windows "MY" store through the SunMSCAPI provider, loaded
	 * with null stream and password as that store needs. The chosen certificate's serial becomes
	 * the keystore name and its alias is kept for registrarInformacoesCert. Any failure is only
	 * logged, for example when that provider is missing from the running JVM, leaving the entity
	 * unchanged.
	 */
	public void getConfigCertificado() {
		try {
			List<X509Certificate> certificados = Lists.newArrayList();
			KeyStore keyStore = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
			keyStore.load(null, null);

			Enumeration<String> aliases = keyStore.aliases();
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				if (keyStore.containsAlias(alias)) {
					X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
					certificados.add(cert);
					log.info("SubjectDN...........: " + cert.getSubjectDN().toString());
					log.info("Version.............: " + cert.getVersion());
					log.info("SerialNumber........: " + cert.getSerialNumber());
					log.info("SigAlgName..........: " + cert.getSigAlgName());
					log.info("Válido a partir de..: " + FormatterHelper.formatDate(cert.getNotBefore()));
					log.info("Válido até..........: " + FormatterHelper.formatDate(cert.getNotAfter()));
				}

			}

			// The label shows subject, serial and validity dates so the user can tell apart
			// certificates with similar subjects.
			ElementListSelectionDialog dialog = new ElementListSelectionDialog(ShellHelper.getModalShell(),
					new LabelProvider() {

						@Override
						public String getText(Object element) {
							X509Certificate x509Certificate = (X509Certificate) element;
							return x509Certificate.getSubjectDN() + " Serial: " + x509Certificate.getSerialNumber()
									+ " Válido: " + FormatterHelper.formatDate(x509Certificate.getNotBefore()) + " á "
									+ FormatterHelper.formatDate(x509Certificate.getNotAfter());

						}
					});
			dialog.setTitle("Certificados instalados");
			dialog.setMessage("Selecione um certificado");
			dialog.setElements(certificados.toArray());

			if (dialog.open() == ElementListSelectionDialog.OK) {
				X509Certificate cert = (X509Certificate) dialog.getFirstResult();
				// The alias is looked up again from the selected certificate because the list
				// holds only the certificates, not their aliases.
				String alias = keyStore.getCertificateAlias(cert);
				certificadoDigital.setNomeArquivoKeyStore(cert.getSerialNumber().toString());
				certificadoDigital.setAlias(alias);
			}

		} catch (Exception e) {
			log.error("Erro ao recuperar informações do certificado digital (Cartão) " + e.getMessage());
		}

	}

	/**
	 * Prefers the keystore name used by card certificates; for example keystore name "" and file
	 * "cert.pfx" gives "cert.pfx", while a non-empty keystore serial wins over any file name.
	 * isNotEmpty treats null as empty.
	 */
	private String getNomeArquivo() {
		String arquivoA3 = certificadoDigital.getNomeArquivoKeyStore();
		String arquivoA1 = certificadoDigital.getNomeArquivo();

		if (StringUtils.isNotEmpty(arquivoA3)) {
			return arquivoA3;
		} else {
			return arquivoA1;
		}
	}

	/**
	 * Returns the instance this dialog edits, not a copy.
	 */
	public CertificadoDigital getCertificadoDigital() {
		return certificadoDigital;
	}

	@Override
	public String getTitleDialog() {
		return "Certificado digital";
	}

	@Override
	public String getMessageDialog() {
		return "Cadastro de certificado digital, usado na transmissão eletrônica";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("certificados/cert48.png");
	}

	/**
	 * Loads the keystore for the chosen model and copies the expiry date into the entity,
	 * returning CANCEL after a notice when the store cannot be used or the certificate has
	 * expired. Only IOException from the A1 load is caught here; the other checked exceptions go
	 * to salvarCertificado's catches.
	 */
	private IStatus registrarInformacoesCert(CertificadoDigital certificadoDigital)
			throws NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException {
		KeyStore keystore = null;
		if (!certificadoDigital.isCertificadoCartao()) {
			try {
				String keystorefile = caminho;
				keystore = KeyStore.getInstance("PKCS12");
				// A wrong password makes PKCS12 load throw an IOException; a missing file is also
				// an IOException, so both end in the same password message and CANCEL.
				keystore.load(new FileInputStream(keystorefile), txtSenha.getText().toCharArray());
			} catch (IOException e) {
				log.error("Erro ao carregar o certificado", e);
				MessageHelper.openError(
						"Não foi possivel carregar as configurações do certificado digital! \nVerifique se a senha informada esta correta!");
				return Status.CANCEL_STATUS;
			}
		} else {
			try {
				keystore = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
				keystore.load(null, null);
			} catch (NoSuchProviderException e1) {
				log.error("Não foi possivel carregar as configurações do certificado digital (cartão) "
						+ e1.getMessage());
			}

		}
		if (keystore == null) {
			NotifierHelper.notifyErro("Ocorreu um erro",
					"Erro ao salvar o certificado. Verifique se é um certificado válido!");
			log.error("Erro ao salvar o certificado. O keystore é nulo");
			return Status.CANCEL_STATUS;
		}

		// The Windows-MY store lists every installed certificate, not just the one picked in the
		// list dialog. For a card certificate only the selected alias is therefore used.
		Enumeration<String> aliases = keystore.aliases();
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			if (certificadoDigital.isCertificadoCartao() && !alias.equals(certificadoDigital.getAlias())) {
				continue;
			}
			// The cast assumes each used entry holds an X.509 certificate, which is what the
			// PKCS12 and Windows stores hold in this flow.
			Certificate certificate = keystore.getCertificate(alias);
			X509Certificate cert = (X509Certificate) certificate;
			certificadoDigital.setValidade(cert.getNotAfter());
		}

		// Only the expiry of the last alias used is checked, because each pass of the loop
		// above overwrites the validity date. If no alias is used, the validity keeps
		// whatever value it already had, and a null value would fail here.
		if (certificadoDigital.getValidade().before(new Date())) {
			NotifierHelper.notifyWarn("Atenção!", "O certificado já venceu.");
			return Status.CANCEL_STATUS;
		}
		// OK means the keystore loaded and the last validity date read is today or later.
		return Status.OK_STATUS;
	}

}
