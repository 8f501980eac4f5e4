/*
 * Starts the quick product registration from an incoming fiscal note, identified either by a typed
 * access key or by an XML file chosen on disk. A chosen file is read into conteudoXml. okPressed
 * then picks a path: an XML import through ImportacaoNotaFiscal when the key field is empty, or a
 * key import through the view model otherwise. Both key paths, from the field's traverse listener
 * and from OK, go through validarChaveAcesso, which shows the reason for each rejection through
 * NotifierHelper.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.notacompra.ImportacaoNotaFiscal;
import br.com.velvonor.ecf.aplicacao.viewmodel.notacompra.NotaFiscalEntradaViewModel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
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
import org.eclipse.wb.swt.ResourceManager;

public class CadastroFacilProdutoChaveAcessoDialog extends VelvonorDialog {

	protected FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private NotaFiscalEntradaViewModel notaEntradaViewModel = new NotaFiscalEntradaViewModel();
	private String conteudoXml;
	private Text txtChaveAcesso;
	private Text txtCaminhoXml;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(3, false));
		
		Label lblChaveDeAcesso = new Label(area, SWT.NONE);
		lblChaveDeAcesso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblChaveDeAcesso, true, true);
		lblChaveDeAcesso.setText("Chave de acesso");
		
		txtChaveAcesso = new Text(area, SWT.BORDER);
		txtChaveAcesso.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(txtChaveAcesso, true, true);
		
		txtChaveAcesso.addTraverseListener(new TraverseListener() {
			
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Escape is left to close the dialog. Any other traversal, such as Tab or Return,
				// tries a key import, which validates the key first.
				if (e.keyCode == SWT.ESC) return;
				importarInserindoChaveAcesso(txtChaveAcesso.getText());
			}
			
		});
		
		Label lblCaminhoXml = new Label(area, SWT.NONE);
		lblCaminhoXml.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCaminhoXml, true, true);
		lblCaminhoXml.setText("Caminho do XML");
		
		txtCaminhoXml = new Text(area, SWT.BORDER);
		txtCaminhoXml.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtCaminhoXml.setEnabled(false);
		formToolkit.adapt(txtCaminhoXml, true, true);
		
		Button btnImportarArquivoXml = new Button(area, SWT.NONE);
		btnImportarArquivoXml.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarArquivo();
			}
		});
		formToolkit.adapt(btnImportarArquivoXml, true, true);
		btnImportarArquivoXml.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		removeDefaultButtonOk();
		return area;
	}

	@Override
	protected void okPressed() {
		String chaveAcesso = txtChaveAcesso.getText();

		// Checks blank and empty differently. A key of only spaces with an XML loaded skips this
		// error and also fails the XML test below (isEmpty is false), so it goes to key validation
		// and is rejected for length.
		if (StringUtils.isBlank(chaveAcesso) && StringUtils.isEmpty(conteudoXml)) {
			setErrorMessage("Informe a chave de acesso ou um arquivo XML para continuar");
			return;
		}

		// The XML is used only when the key field is completely empty; any text in it takes
		// precedence over a loaded file.
		if (StringUtils.isEmpty(chaveAcesso) && StringUtils.isNotEmpty(conteudoXml)) {
			ImportacaoNotaFiscal notaFiscalImport = new ImportacaoNotaFiscal();
			notaFiscalImport.setCadastroFacil(true);
			notaFiscalImport.importarNotaArquivoXml(conteudoXml, notaEntradaViewModel);			
		} else {
			// On an invalid key the dialog stays open, and the notifier has already told the user
			// why.
			if (!validarChaveAcesso(chaveAcesso).isOK()) return;
			importarInserindoChaveAcesso(chaveAcesso);
		}
		super.okPressed();
	}

	/**
	 * Runs four checks in order: not empty, exactly 44 characters, digits only, and no note
	 * already recorded with this key. The first failure notifies and returns CANCEL_STATUS. For
	 * example, a 43-digit key stops at the length check.
	 */
	private IStatus validarChaveAcesso(String chave) {
		if (chave.isEmpty()) {
			NotifierHelper.notifyErro("Ocorreu um erro", 
					"Informe a chave de acesso para prosseguir");
			return Status.CANCEL_STATUS;
		}
		if (chave.length() != 44) {
			NotifierHelper.notifyErro("Ocorreu um erro",
					"Tamanho da chave inválido!");
			return Status.CANCEL_STATUS;
		}
		// Reached only with 44 characters. Any sign, dot or space fails here, so "1234…" with a
		// trailing space is rejected.
		if (!StringUtils.isNumeric(chave)) {
			NotifierHelper.notifyErro("Ocorreu um erro",
					"Chave deve conter apenas números!");
			return Status.CANCEL_STATUS;
		}
		if (notaEntradaViewModel.getChaveAcessoNotaFiscal(chave) !=null ) {
			NotifierHelper.notifyErro("Ocorreu um erro",
					"Já foi lançada uma nota com esta chave de acesso!");
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	private void importarInserindoChaveAcesso(String chave) {
		if (validarChaveAcesso(chave).isOK())
			notaEntradaViewModel.importarNotaFiscalCadastroFacil(chave);
	}
	
	private void selecionarArquivo() {
		FileDialog file = new FileDialog(ShellHelper.getActiveShell());
		file.setText("Selecione um arquivo XML");
		file.setFilterExtensions(new String[] { "*.xml" });
		file.setFilterNames(new String[] {"Arquivo xml"});
		file.open();
		String caminho = "";
		String arquivo = "";

		// Both values are read even when the user cancels, and then the file name is empty. The
		// path field is filled either way.
		caminho = file.getFilterPath();
		arquivo = file.getFileName();

		txtCaminhoXml.setText(new StringBuilder(String.valueOf(caminho))
						.append(File.separatorChar).append(arquivo).toString());

		// An empty name means no file was chosen, and conteudoXml keeps whatever it held before.
		if (!arquivo.equals("")) {
			try {
				// The file is decoded as UTF-8, not with the encoding declared in the XML.
				conteudoXml = new String(Files.readAllBytes(Paths.get(new StringBuilder(String.valueOf(caminho))
						.append(File.separatorChar).append(arquivo).toString())), StandardCharsets.UTF_8);
			} catch (OutOfMemoryError e) {
				// A file too large to load into memory is reported as a warning instead of ending
				// the application, and conteudoXml is left unchanged.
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

	@Override
	protected Point getInitialSize() {
		return new Point(500, 240);
	}

	@Override
	public String getTitleDialog() {
		return "Cadastro fácil de produto";
	}

	@Override
	public String getMessageDialog() {
		return "Informe a chave de acesso ou o XML da nota para prosseguir com o cadastro fácil";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("produto/cadastroFacil32.png");
	}
}
