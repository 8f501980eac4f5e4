/*
 * Lets the user choose an NF-e XML file and reads its whole contents into a string. After OK,
 * callers take that string from getConteudoXml and take isUtilizarEmitDest. An optional checkbox,
 * created only when the constructor flag is true, lets the user turn off the use of the issuer and
 * recipient. The OK button is refused until some XML content has been loaded.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ImportarNotaArquivoXmlDialog extends VelvonorDialog {
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtCaminhoXml;
	private String conteudoXml;
	/**
	 * Decides whether the checkbox is created; when false, utilizarEmitDest stays at its default
	 * of true.
	 */
	private boolean checkButtonUtilizarEmitDest;
	private boolean utilizarEmitDest;
	private Button btnNaoUtilizarEmitenteDestinatario;

	public ImportarNotaArquivoXmlDialog() {
		checkButtonUtilizarEmitDest = false;
		utilizarEmitDest = true;
	}

	public ImportarNotaArquivoXmlDialog(boolean checkButtonUtilizarEmitDest) {
		utilizarEmitDest = true;
		this.checkButtonUtilizarEmitDest = checkButtonUtilizarEmitDest;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(3, false));

		Label lblCaminhoXml = new Label(area, SWT.NONE);
		lblCaminhoXml.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCaminhoXml, true, true);
		lblCaminhoXml.setText("Caminho do XML");

		txtCaminhoXml = new Text(area, SWT.BORDER);
		txtCaminhoXml.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The path field is display-only and is filled just by selecionarArquivo.
		txtCaminhoXml.setEnabled(false);
		formToolkit.adapt(txtCaminhoXml, true, true);

		Button btnBtnbuscar = new Button(area, SWT.NONE);
		btnBtnbuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarArquivo();
			}
		});
		formToolkit.adapt(btnBtnbuscar, true, true);
		btnBtnbuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Filler that starts the second row in the first column, so the optional checkbox lines up
		// under the path field, and the filler after it closes that row.
		new Label(area, SWT.NONE);

		if (checkButtonUtilizarEmitDest) {
			btnNaoUtilizarEmitenteDestinatario = new Button(area, SWT.CHECK);
			formToolkit.adapt(btnNaoUtilizarEmitenteDestinatario, true, true);
			btnNaoUtilizarEmitenteDestinatario.setText("Não utilizar o emitente e destinatário");
			new Label(area, SWT.NONE);
		}
		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(520, 240);
	}

	@Override
	public String getTitleDialog() {
		return "Importação de XML de NF-e";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o caminho onde se encontra o XML da nota";
	}

	@Override
	public Image getImageDialog() {
		return ImageEnum.ICONE_XML_GRANDE.getImage();
	}

	@Override
	protected void okPressed() {
		// StringUtils.isEmpty treats both null and "" as missing, so OK fails until a file has
		// been read.
		if (StringUtils.isEmpty(conteudoXml)) {
			setErrorMessage("Informe um arquivo XML para continuar");
			return;
		}
		if (checkButtonUtilizarEmitDest) {
			// The checkbox exists only when the flag is true, so it is read only then; a checked
			// box makes utilizarEmitDest false.
			utilizarEmitDest = !btnNaoUtilizarEmitenteDestinatario.getSelection();
		}
		super.okPressed();
	}

	private void selecionarArquivo() {
		FileDialog file = new FileDialog(ShellHelper.getActiveShell());
		file.setText("Selecione um arquivo XML");
		file.setFilterExtensions(new String[] { "*.xml" });
		file.setFilterNames(new String[] { "Arquivo xml" });
		// The result of open is not checked; the path and name are read from the dialog
		// afterwards.
		file.open();

		String caminho = "";
		String arquivo = "";
		caminho = file.getFilterPath();
		arquivo = file.getFileName();

		txtCaminhoXml.setText(caminho + File.separatorChar + arquivo);

		// An empty file name means no file was chosen, so nothing is read and conteudoXml keeps
		// its earlier value.
		if (!arquivo.equals("")) {
			try {
				// The bytes are decoded as UTF-8. A failed read leaves
				// any previous contents in conteudoXml.
				conteudoXml = new String(Files.readAllBytes(Paths.get(caminho + File.separatorChar + arquivo)),
						StandardCharsets.UTF_8);
			} catch (OutOfMemoryError e) {
				// Running out of memory on a very large file is reported as a warning, like an
				// IOException, so the dialog stays open.
				NotifierHelper.notifyWarn("Atenção!",
						"Erro ao adicionar imagem.\nPor favor selecione outra imagem");
			} catch (IOException e) {
				NotifierHelper.notifyWarn("Atenção!", "Erro ao ler arquivo XML.");
			}
		}
	}

	public String getConteudoXml() {
		return conteudoXml;
	}

	public void setConteudoXml(String conteudoXml) {
		this.conteudoXml = conteudoXml;
	}

	public boolean isUtilizarEmitDest() {
		return utilizarEmitDest;
	}
}
