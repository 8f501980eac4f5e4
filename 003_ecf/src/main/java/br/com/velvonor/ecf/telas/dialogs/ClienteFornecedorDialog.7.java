package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Anexo;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.telas.dialogs.cadastros.VelvonorCadastroDialog;
import br.com.velvonor.ecf.telas.views.TableLabelProvider;
import br.com.velvonor.ecf.telas.widgets.BorderedTextField;
import br.com.velvonor.ecf.telas.widgets.NumberBorderedTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

/**
 * 
 * Tela/Dialog para gerenciar cadastros de clientes e fornecedores:
 * PESSOAS FISICAS OU JURIDICAS
 *
 */
public class ClienteFornecedorDialog extends VelvonorCadastroDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private ClienteFornecedorViewModel viewModel = new ClienteFornecedorViewModel();
	private ComboViewer cvContribuicao;
	private Combo comboContribuicao;
	private Text txtPassaporte;
	private Button btnInsMunIsento;
	private Text txtRg;
	private Text txtInscricaoEstadual;
	private Text txtIncricaoMunicipal;
	private Text txtInscricaoSuframa;
	private Text txtDescricaoAnexo;
	private Text txtAnexo;
	private Button btnBuscaArquivo;
	private TableViewer tvAnexos;
	private TabFolder tabFolder;
	private Button checkButtonFornecedorVale;
	private Table tableAnexos;

	
	/**
	 * Cria o item da aba de dados fiscais
	 */
	private void createTabFolderDadosFiscaisEDocumentacao() {
		//TAB FORM
		TabItem tbtmDadosFiscaisEDocumentacaoes = new TabItem(tabFolder, SWT.NONE);
		tbtmDadosFiscaisEDocumentacaoes.setText("Dados Fiscais e Documentação");
		tbtmDadosFiscaisEDocumentacaoes.setImage(ResourceManager.getPluginImage("fornecedor/dados_fiscais_e_documentacao16.png"));
		
		Composite compositeDadosFiscaisEDoc = new Composite(tabFolder, SWT.NONE);
		tbtmDadosFiscaisEDocumentacaoes.setControl(compositeDadosFiscaisEDoc);
		formToolkit.paintBordersFor(compositeDadosFiscaisEDoc);
		compositeDadosFiscaisEDoc.setLayout(new GridLayout(1, false));
		
		//INI FORM - SECTION dados fiscais
		Section sctnDadosFiscaisEDoc = formToolkit.createSection(compositeDadosFiscaisEDoc, Section.TITLE_BAR);
		// Spans one column and three rows, grows horizontally but not vertically, so the
		// attachments section below takes the extra height.
		sctnDadosFiscaisEDoc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 3));
		sctnDadosFiscaisEDoc.setText("Dados Fiscais e Documentação");
		
		Composite compositeDadosFiscaisEDocumentos = new Composite(sctnDadosFiscaisEDoc, SWT.NONE);		
		formToolkit.adapt(compositeDadosFiscaisEDocumentos);
		
		// Eight columns: the label row below fills them in order (Inscrição Estadual, Contribuição
		// ICMS, Inscrição Municipal, spacer, RG, Passaporte, SUFRAMA, spacer) and the field row
		// must match that count so each field sits under its label.
		compositeDadosFiscaisEDocumentos.setLayout(new GridLayout(8, false));		
		Label lblInscEstadual = new Label(compositeDadosFiscaisEDocumentos, SWT.NONE);
		lblInscEstadual.setText("Inscrição Estadual");
		formToolkit.adapt(lblInscEstadual, true, true);
		
		sctnDadosFiscaisEDoc.setClient(compositeDadosFiscaisEDocumentos);
		
		Label lblContribuinteIcms = new Label(compositeDadosFiscaisEDocumentos, SWT.NONE);
		lblContribuinteIcms.setText("Contribuição ICMS");
		formToolkit.adapt(lblContribuinteIcms, true, true);
		
		Label lblInscMunicipal = new Label(compositeDadosFiscaisEDocumentos, SWT.NONE);
		formToolkit.adapt(lblInscMunicipal, true, true);
		lblInscMunicipal.setText("Inscrição Municipal");
		// Empty cell that keeps the grid aligned, since the municipal inscription field is
		// followed by the "Isento?" checkbox in the row below.
		new Label(compositeDadosFiscaisEDocumentos, SWT.NONE);
		
		Label lblRg = new Label(compositeDadosFiscaisEDocumentos, SWT.NONE);
		lblRg.setText("RG");
		formToolkit.adapt(lblRg, true, true);
		
		Label lblDocPassaporte = new Label(compositeDadosFiscaisEDocumentos, SWT.NONE);
		formToolkit.adapt(lblDocPassaporte, true, true);
		lblDocPassaporte.setText("Passaporte");
		formToolkit.adapt(lblDocPassaporte, true, true);
		
		Label lblInscSuframa = new Label(compositeDadosFiscaisEDocumentos, SWT.NONE);
		lblInscSuframa.setText("Inscrição SUFRAMA");
		formToolkit.adapt(lblInscSuframa, true, true);	
		
		// Eighth cell of the label row, above the vale-pedágio checkbox.
		new Label(compositeDadosFiscaisEDocumentos, SWT.NONE);
		
		txtInscricaoEstadual = new NumberBorderedTextField(compositeDadosFiscaisEDocumentos, SWT.BORDER);
		txtInscricaoEstadual.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		txtInscricaoEstadual.setMessage("Inf. Inscrição estadual");
		txtInscricaoEstadual.setToolTipText("Informe a inscrição estadual (obrigatório)");
		formToolkit.adapt(txtInscricaoEstadual, true, true);										
		
		// Read-only, so only values of ContribuicaoICMSEnum can be picked; the label provider
		// casts each element to that enum.
		cvContribuicao = new ComboViewer(compositeDadosFiscaisEDocumentos, SWT.READ_ONLY);
		cvContribuicao.setContentProvider(ArrayContentProvider.getInstance());
		cvContribuicao.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				return String.valueOf(((ContribuicaoICMSEnum)element).getDescricao());
			}
		});
		cvContribuicao.setInput(ContribuicaoICMSEnum.values());
		comboContribuicao = cvContribuicao.getCombo();
		comboContribuicao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(comboContribuicao, true, true);
		
		
		txtIncricaoMunicipal = new BorderedTextField(compositeDadosFiscaisEDocumentos, SWT.BORDER);
		txtIncricaoMunicipal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtIncricaoMunicipal, true, true);	
		
		// The initial enabled state comes from the model's exemption flag; this requires
		// getClienteFornecedor() to be non-null when the tab is built, and the checkbox listener
		// below keeps it in sync afterwards.
		txtIncricaoMunicipal.setEnabled(!viewModel.getClienteFornecedor().getIsentoInscMunicipal());
		
		
		btnInsMunIsento = new Button(compositeDadosFiscaisEDocumentos, SWT.CHECK);
		btnInsMunIsento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checked means exempt, so the municipal inscription field is disabled while the
				// box is selected.
				txtIncricaoMunicipal.setEnabled(!((Button) e.getSource()).getSelection());
			}
		});
		btnInsMunIsento.setText("Isento?");
		formToolkit.adapt(btnInsMunIsento, true, true);
		
		txtRg = new NumberTextField(compositeDadosFiscaisEDocumentos, SWT.BORDER);
		txtRg.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtRg, true, true);	
		
		txtPassaporte = new Text(compositeDadosFiscaisEDocumentos, SWT.BORDER);
		txtPassaporte.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Passport is display-only here; nothing in this method enables it.
		txtPassaporte.setEnabled(false);
		formToolkit.adapt(txtPassaporte, true, true);	
		
		txtInscricaoSuframa = new NumberTextField(compositeDadosFiscaisEDocumentos, SWT.BORDER);
		txtInscricaoSuframa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtInscricaoSuframa.setToolTipText("Informe a inscrição SUFRAMA");
		formToolkit.adapt(txtInscricaoSuframa, true, true);			
		
		
		// Reacts to a contribution change by reading the value already held in the model, not the
		// combo's selection, so the model must be updated before this listener runs for the state
		// to follow the user's choice.
		comboContribuicao.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// ISENTO disables the state inscription field; CONTRIBUINTE and NAO_CONTRIBUINTE
				// enable it; any other value leaves the current state unchanged.
				if (viewModel.getClienteFornecedor() != null && viewModel.getClienteFornecedor().getContribuicaoIcms().equals(ContribuicaoICMSEnum.ISENTO)) {
					txtInscricaoEstadual.setEnabled(false);
				} else if (viewModel.getClienteFornecedor() != null && viewModel.getClienteFornecedor().getContribuicaoIcms().equals(ContribuicaoICMSEnum.CONTRIBUINTE) 
						|| viewModel.getClienteFornecedor().getContribuicaoIcms().equals(ContribuicaoICMSEnum.NAO_CONTRIBUINTE)) {
					txtInscricaoEstadual.setEnabled(true);
				}
			}
		});
		
		
		checkButtonFornecedorVale = new Button(compositeDadosFiscaisEDocumentos, SWT.CHECK);
		checkButtonFornecedorVale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
		
		checkButtonFornecedorVale.setText("Fornecedor de vale-pedágio");
		formToolkit.adapt(checkButtonFornecedorVale, true, true);	
		// Created and placed in the grid so it occupies its column, but kept hidden.
		checkButtonFornecedorVale.setVisible(false);
		
		
		//INI FORM - SECTION Anexos
		Section sctnAnexos = formToolkit.createSection(compositeDadosFiscaisEDoc, Section.TITLE_BAR);
		// Grabs the vertical space the fiscal section leaves, so the attachments table grows with
		// the dialog.
		sctnAnexos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		sctnAnexos.setText("Anexos");
		
		Composite compositeAnexos = new Composite(sctnAnexos, SWT.NONE);
		// Same eight columns as the fiscal section; the attachment row uses label, two-column path
		// field, search button, description label, description field and add button, and the table
		// below spans all eight.
		compositeAnexos.setLayout(new GridLayout(8, false));
		formToolkit.adapt(compositeAnexos);
		sctnAnexos.setClient(compositeAnexos);
		
		Label lblAnexo = new Label(compositeAnexos, SWT.NONE);
		lblAnexo.setText("Anexo");
		formToolkit.adapt(lblAnexo, true, true);
		
		txtAnexo = new Text(compositeAnexos, SWT.BORDER);
		GridData gdTxtAnexo = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gdTxtAnexo.horizontalSpan = 2;
		gdTxtAnexo.widthHint = 300;
		txtAnexo.setLayoutData(gdTxtAnexo);
		// The path is filled by the file chooser, not typed.
		txtAnexo.setEnabled(false);
		formToolkit.adapt(txtAnexo, true, true);
		
		btnBuscaArquivo = new Button(compositeAnexos, SWT.PUSH);
		btnBuscaArquivo.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnBuscaArquivo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarArquivoAnexo();
			}
		});
		formToolkit.adapt(btnBuscaArquivo, true, true);
		
		Label lblDescricaoAnexo = new Label(compositeAnexos, SWT.NONE);
		lblDescricaoAnexo.setText("Descrição");
		formToolkit.adapt(lblDescricaoAnexo, true, true);
		
		txtDescricaoAnexo = new Text(compositeAnexos, SWT.BORDER);
		GridData gd_txtDescricaoAnexo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtDescricaoAnexo.widthHint = 219;
		txtDescricaoAnexo.setLayoutData(gd_txtDescricaoAnexo);
		formToolkit.adapt(txtDescricaoAnexo, true, true);
		
		Button btnAddAnexo = new Button(compositeAnexos, SWT.NONE);
		btnAddAnexo.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		btnAddAnexo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				adicionarAnexo();
				// Refreshes the dialog after the model changes so the new attachment shows in the
				// table.
				atualizarDados();
			}
		});
		formToolkit.adapt(btnAddAnexo, true, true);
		
		// Fills the last column of the input row so the table starts on a new row.
		new Label(compositeAnexos, SWT.NONE);
		tvAnexos = new TableViewer(compositeAnexos, SWT.FULL_SELECTION | SWT.BORDER);
		tableAnexos = tvAnexos.getTable();
		getScreenResolution();
		// Spans all eight columns and two rows, and grows in both directions.
		tableAnexos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 2));
		tableAnexos.setLinesVisible(true);
		tableAnexos.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableAnexos);
		tvAnexos.setLabelProvider(new TableLabelProvider());
		tvAnexos.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvAnexos, SWT.NONE);
		tvcDescricao.getColumn().setText("Descrição");
		tvcDescricao.getColumn().setWidth(200);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Anexo anexo = (Anexo) element;
				// An empty string stands in for a missing description, so a null field never
				// reaches the table cell.
				return anexo.getDescricao() != null ? anexo.getDescricao() : "";
			}
		});

		TableViewerColumn tvcExtensao = new TableViewerColumn(tvAnexos, SWT.NONE);
		tvcExtensao.getColumn().setText("Extensão");
		tvcExtensao.getColumn().setWidth(200);
		tvcExtensao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Anexo anexo = (Anexo) element;
				return anexo.getExtensao() != null ? anexo.getExtensao() : "";
			}
		});
		
		TableViewerColumn tvcDataCadastro = new TableViewerColumn(tvAnexos, SWT.NONE);
		tvcDataCadastro.getColumn().setText("Data Cadastro");
		tvcDataCadastro.getColumn().setWidth(150);
		tvcDataCadastro.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Anexo anexo = (Anexo) element;
				// Both the log and its registration date may be null; either case shows an empty
				// cell instead of failing.
				return anexo.getLog() != null && anexo.getLog().getDataCadastro() != null ? FormatterHelper.formatDate(anexo.getLog().getDataCadastro()) : "";
			}
		});

		Menu menuAnexos = new Menu(tableAnexos);
		tableAnexos.setMenu(menuAnexos);

		MenuItem mntmDownload = new MenuItem(menuAnexos, SWT.NONE);
		mntmDownload.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Nothing happens when no row is selected.
				Anexo anexoDownload = (Anexo) SelectionHelper.getObject(tvAnexos.getSelection());

				if (anexoDownload == null) {
					return;
				}

				downloadAnexo(anexoDownload);
			}
		});
		mntmDownload.setText("Download");
		mntmDownload.setImage(ResourceManager.getPluginImage("funcoes/download-16.png"));

		MenuItem mntmExcluirAnexo = new MenuItem(menuAnexos, SWT.NONE);
		mntmExcluirAnexo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Anexo anexoRemove = (Anexo) SelectionHelper.getObject(tvAnexos.getSelection());
				// Removal needs a selected row and the user's confirmation; the table is refreshed
				// from the model afterwards.
				if (anexoRemove != null && MessageHelper.openConfirm("Deseja mesmo remover o anexo selecionado?")) {
					viewModel.getClienteFornecedor().removerAnexo(anexoRemove);
					tvAnexos.refresh();
				}
			}
		});
		mntmExcluirAnexo.setText("Excluir anexo");
		mntmExcluirAnexo.setImage(ImageEnum.ICONE_REMOVER.getImage());

		sctnAnexos.setClient(compositeAnexos);
		
		// Loads the model into the widgets once they all exist, so this must stay after every
		// control and viewer above is created.
		atualizarDados();
	}
	
}
