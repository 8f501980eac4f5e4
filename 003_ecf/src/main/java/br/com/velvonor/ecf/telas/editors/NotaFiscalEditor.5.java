package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.notaReferenciada.ChaveAcessoReferenciada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.notaReferenciada.NotaProdutorRuralReferenciada;
import br.com.velvonor.ecf.telas.dialogs.AdicionarEditarNotaProdutorRuralDialog;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;
import java.text.DateFormat;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Editor for a nota fiscal; the two builders here add the "Documento Referenciado" and "SEFAZ"
 * tabs to tabFolder, which must already exist when they run.
 */
public class NotaFiscalEditor extends VelvonorEditor {
	private NotaFiscalViewModel viewModel = new NotaFiscalViewModel();
	private TabFolder tabFolder;
	private DataBindingContext bindingContext;
	private TabItem tbiDocumentoReferenciado;
	private Text txtChaveNfeReferenciada;
	private TabItem tbtmSefaz;
	private Composite compositeSefaz;
	private Text txtDataAutorizacao;
	private Text txtNumProtocolo;
	private Text txtMensagemRetorno;
	private Text txtCodRetorno;
	private Text txtChaveAcessoSefaz;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Menu menu;
	private Menu menuChaveAcessoReferenciado;
	private Section sctnNfProdutorRuralReferenciada;
	private Composite compositeNfeReferenciada;
	private Composite compositeNfProdutorRuralReferenciada;
	private TableViewer tvNfProdutorRural;
	private TableViewer tvChavesAcessoReferenciado;

	private void tabItemDocumentoReferenciado() {
		tbiDocumentoReferenciado = new TabItem(tabFolder, SWT.NONE);
		tbiDocumentoReferenciado.setImage(ResourceManager.getPluginImage("funcoes/menuImportar.png"));
		tbiDocumentoReferenciado.setText("Documento Referenciado");

		Composite compositeDocumentoReferenciado = new Composite(tabFolder, SWT.NONE);
		tbiDocumentoReferenciado.setControl(compositeDocumentoReferenciado);
		compositeDocumentoReferenciado.setLayout(new GridLayout(1, false));

		Section sctnNfeReferenciada = formToolkit.createSection(compositeDocumentoReferenciado,
				ExpandableComposite.TWISTIE | ExpandableComposite.TITLE_BAR);
		sctnNfeReferenciada.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnNfeReferenciada);
		sctnNfeReferenciada.setText("Nota Fiscal Eletrônica (NF-e)");
		sctnNfeReferenciada.setExpanded(true);

		compositeNfeReferenciada = formToolkit.createComposite(sctnNfeReferenciada, SWT.NONE);
		formToolkit.paintBordersFor(compositeNfeReferenciada);
		sctnNfeReferenciada.setClient(compositeNfeReferenciada);
		compositeNfeReferenciada.setLayout(new GridLayout(3, false));

		Label lblChaveDeAcesso = new Label(compositeNfeReferenciada, SWT.NONE);
		lblChaveDeAcesso.setText("Chave de Acesso NF-e Referenciada");
		formToolkit.adapt(lblChaveDeAcesso, true, true);

		txtChaveNfeReferenciada = new NumberTextField(compositeNfeReferenciada, SWT.BORDER, 44);
		txtChaveNfeReferenciada
				.setMessage("Digite a chave de acesso da NF-e emitida anteriormente para vincular a NF-e atual");
		formToolkit.adapt(txtChaveNfeReferenciada, true, true);

		Button btnAdicionarChaveAcesso = formToolkit.createButton(compositeNfeReferenciada,
				"Adicionar Chave de Acesso", SWT.NONE);
		btnAdicionarChaveAcesso.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		btnAdicionarChaveAcesso.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String chave = txtChaveNfeReferenciada.getText().trim();
				// Finalidade "2" is treated as a complementary note: once one referenced key
				// exists, no further key is accepted. This check runs before length validation, so
				// even an invalid key is rejected with this message when the limit is reached.
				if (viewModel.getNotaFiscal().getFinalidade().equals("2")
						&& viewModel.getNotaFiscal().getChavesAcessoReferenciadas() != null
						&& viewModel.getNotaFiscal().getChavesAcessoReferenciadas().size() > 0) {
					NotifierHelper.notifyErro("Para nota complementar é possivel informar somente 1 chave de acesso");
					return;
				}
				// The key must be exactly 44 characters after trimming; blank or shorter input is
				// rejected here, and the field itself is created with a limit of 44.
				if (StringUtils.isBlank(chave) || chave.length() != 44) {
					NotifierHelper.notifyErro("Chave de acesso deve conter 44 dígitos");
					return;
				}
				ChaveAcessoReferenciada chaveReferenciada = new ChaveAcessoReferenciada();
				chaveReferenciada.setNotaFiscal(viewModel.getNotaFiscal());
				chaveReferenciada.setChaveAcesso(chave);
				// Duplicate detection relies on contains(), so it depends on how
				// ChaveAcessoReferenciada defines equality; the nota fiscal is set before the
				// check so an equals that compares it sees the same value as stored entries. A
				// null list skips the check and goes straight to adicionarChaveAcessoReferenciada.
				if (viewModel.getNotaFiscal().getChavesAcessoReferenciadas() != null
						&& viewModel.getNotaFiscal().getChavesAcessoReferenciadas().contains(chaveReferenciada)) {
					NotifierHelper.notifyErro("Chave de acesso já informada");
					return;
				}
				viewModel.getNotaFiscal().adicionarChaveAcessoReferenciada(chaveReferenciada);
				// The field is cleared only after a successful add, so a rejected key stays
				// visible for correction.
				txtChaveNfeReferenciada.setText("");
				// The content provider is an ObservableListContentProvider; refresh() is called
				// explicitly after the model change so the new row shows.
				tvChavesAcessoReferenciado.refresh();
			}
		});

		tvChavesAcessoReferenciado = new TableViewer(compositeNfeReferenciada,
				SWT.BORDER | SWT.FULL_SELECTION);
		Table tableChavesAcessoReferenciado = tvChavesAcessoReferenciado.getTable();
		tableChavesAcessoReferenciado.setLinesVisible(true);
		tableChavesAcessoReferenciado.setHeaderVisible(true);
		tvChavesAcessoReferenciado.setContentProvider(new ObservableListContentProvider());
		// Spans all 3 grid columns so the table sits below the label, text field and button row.
		GridData gdTableChaveACessoReferenciado = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gdTableChaveACessoReferenciado.heightHint = 90;
		tableChavesAcessoReferenciado.setLayoutData(gdTableChaveACessoReferenciado);
		formToolkit.paintBordersFor(tableChavesAcessoReferenciado);

		TableViewerColumn tvcChaveReferenciada = new TableViewerColumn(tvChavesAcessoReferenciado, SWT.NONE);
		tvcChaveReferenciada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Label providers cast the element directly; the viewer input must hold only
				// ChaveAcessoReferenciada instances.
				return ((ChaveAcessoReferenciada) element).getChaveAcesso();
			}
		});
		TableColumn tblclmnChaveReferenciada = tvcChaveReferenciada.getColumn();
		tblclmnChaveReferenciada.setWidth(760);
		tblclmnChaveReferenciada.setText("Chave de Acesso");
		menuChaveAcessoReferenciado = new Menu(tableChavesAcessoReferenciado);
		tableChavesAcessoReferenciado.setMenu(menuChaveAcessoReferenciado);

		MenuItem mntmRemoverChaveReferenciada = new MenuItem(menuChaveAcessoReferenciado, SWT.NONE);
		mntmRemoverChaveReferenciada.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removerChaveReferenciada();
			}
		});
		mntmRemoverChaveReferenciada.setImage(ImageCache.getImage("funcoes/deletarCancelar16.png"));
		mntmRemoverChaveReferenciada.setText("Remover");

		sctnNfProdutorRuralReferenciada = formToolkit.createSection(compositeDocumentoReferenciado,
				ExpandableComposite.TWISTIE | ExpandableComposite.TITLE_BAR);
		// Unlike the NF-e section, this section does not grab horizontal space, so its width
		// follows its content.
		sctnNfProdutorRuralReferenciada.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnNfProdutorRuralReferenciada);
		sctnNfProdutorRuralReferenciada.setText("Nota Fiscal de Produtor Rural");
		sctnNfProdutorRuralReferenciada.setExpanded(true);

		compositeNfProdutorRuralReferenciada = formToolkit.createComposite(sctnNfProdutorRuralReferenciada, SWT.NONE);
		formToolkit.paintBordersFor(compositeNfProdutorRuralReferenciada);
		sctnNfProdutorRuralReferenciada.setClient(compositeNfProdutorRuralReferenciada);
		compositeNfProdutorRuralReferenciada.setLayout(new GridLayout(1, false));

		Button btnAdicionarNfp = formToolkit.createButton(compositeNfProdutorRuralReferenciada, "Adicionar Nota",
				SWT.NONE);
		btnAdicionarNfp.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		btnAdicionarNfp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AdicionarEditarNotaProdutorRuralDialog dialog = new AdicionarEditarNotaProdutorRuralDialog();
				// Only an OK result adds the note; cancelling leaves the nota fiscal unchanged.
				// The dialog's note gets the current nota fiscal as owner before being added.
				if (dialog.open() == Dialog.OK) {
					NotaProdutorRuralReferenciada notaProdutor = dialog.getNotaProdutorRural();
					notaProdutor.setNotaFiscal(viewModel.getNotaFiscal());
					viewModel.getNotaFiscal().adicionarNotaFiscalProdutor(notaProdutor);
					tvNfProdutorRural.refresh();
				}
			}
		});

		// Style given as a raw int rather than SWT constants; the other viewer uses SWT.BORDER |
		// SWT.FULL_SELECTION.
		tvNfProdutorRural = new TableViewer(compositeNfProdutorRuralReferenciada, 67584);
		Table tableNfProdutorRural = tvNfProdutorRural.getTable();
		tableNfProdutorRural.setLinesVisible(true);
		tableNfProdutorRural.setHeaderVisible(true);
		tvNfProdutorRural.setContentProvider(new ObservableListContentProvider());
		GridData gdTableNfProdutorRural = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTableNfProdutorRural.heightHint = 90;
		tableNfProdutorRural.setLayoutData(gdTableNfProdutorRural);
		formToolkit.paintBordersFor(tableNfProdutorRural);
		// Double-click edits the selected note in place through the dialog; with no selection the
		// user is told and nothing opens.
		tvNfProdutorRural.addDoubleClickListener(event -> {
			NotaProdutorRuralReferenciada notaSelecionada = (NotaProdutorRuralReferenciada) SelectionHelper
					.getObject((IStructuredSelection) tvNfProdutorRural.getSelection());
			if (notaSelecionada == null) {
				MessageHelper.openInformation("Nenhuma nota selecionada!");
				return;
			}
			AdicionarEditarNotaProdutorRuralDialog dialog = new AdicionarEditarNotaProdutorRuralDialog(notaSelecionada);
			if (dialog.open() == Dialog.OK) {
				// The dialog works on the same instance shown in the table, so after OK the
				// bindings are pushed back to the widgets and the table is redrawn; on cancel
				// nothing is refreshed.
				bindingContext.updateTargets();
				tvNfProdutorRural.refresh();
			}
		});

		menu = new Menu(tableNfProdutorRural);
		tableNfProdutorRural.setMenu(menu);

		MenuItem mntmRemoverNfProdutor = new MenuItem(menu, SWT.NONE);
		mntmRemoverNfProdutor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removerNotaProdutor();
			}
		});
		mntmRemoverNfProdutor.setImage(ImageCache.getImage("funcoes/deletarCancelar16.png"));
		mntmRemoverNfProdutor.setText("Remover");

		TableViewerColumn tvcCpfCnpjEmitenteNfp = new TableViewerColumn(tvNfProdutorRural, SWT.NONE);
		tvcCpfCnpjEmitenteNfp.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatarCpfCnpj(((NotaProdutorRuralReferenciada) element).getCpfCnpjEmitente());
			}
		});
		TableColumn tblclmnCpfcnpjEmitenteNfp = tvcCpfCnpjEmitenteNfp.getColumn();
		tblclmnCpfcnpjEmitenteNfp.setWidth(100);
		tblclmnCpfcnpjEmitenteNfp.setText("CPF/CNPJ Emitente");

		TableViewerColumn tvcIeEmitente = new TableViewerColumn(tvNfProdutorRural, SWT.NONE);
		tvcIeEmitente.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				NotaProdutorRuralReferenciada notaProdutor = (NotaProdutorRuralReferenciada) element;
				// Inscrição estadual is optional, so null is shown as an empty cell. The other
				// columns call methods on their values without null checks, so estado, data,
				// modelo and número must be present on every listed note.
				return notaProdutor.getInscricaoEstadual() != null ? notaProdutor.getInscricaoEstadual() : "";
			}
		});
		TableColumn tblclmnIeEmitenteNfp = tvcIeEmitente.getColumn();
		tblclmnIeEmitenteNfp.setWidth(100);
		tblclmnIeEmitenteNfp.setText("I.E. Emitente");

		TableViewerColumn tvcEstadoNfp = new TableViewerColumn(tvNfProdutorRural, SWT.NONE);
		tvcEstadoNfp.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NotaProdutorRuralReferenciada) element).getEstadoEmitente().getNome();
			}
		});
		TableColumn tblclmnEstadoNfp = tvcEstadoNfp.getColumn();
		tblclmnEstadoNfp.setWidth(120);
		tblclmnEstadoNfp.setText("Estado");

		TableViewerColumn tvcDataEmissaoNfp = new TableViewerColumn(tvNfProdutorRural, SWT.NONE);
		tvcDataEmissaoNfp.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Uses the default locale's date format, created on each call.
				return DateFormat.getDateInstance()
						.format(((NotaProdutorRuralReferenciada) element).getDataEmissaoNotaProdutor());
			}
		});
		TableColumn tblclmnDataEmissaoNfp = tvcDataEmissaoNfp.getColumn();
		tblclmnDataEmissaoNfp.setWidth(100);
		tblclmnDataEmissaoNfp.setText("Data Emissão");

		TableViewerColumn tvcModeloNfp = new TableViewerColumn(tvNfProdutorRural, SWT.NONE);
		tvcModeloNfp.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NotaProdutorRuralReferenciada) element).getModelo().getDescricao();
			}
		});
		TableColumn tblclmnModeloNfp = tvcModeloNfp.getColumn();
		tblclmnModeloNfp.setWidth(100);
		tblclmnModeloNfp.setText("Modelo");

		TableViewerColumn tvcNumeroNfp = new TableViewerColumn(tvNfProdutorRural, SWT.NONE);
		tvcNumeroNfp.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NotaProdutorRuralReferenciada) element).getNumeroNotaProdutor().toString();
			}
		});
		TableColumn tblclmnNumeroNfp = tvcNumeroNfp.getColumn();
		tblclmnNumeroNfp.setWidth(100);
		tblclmnNumeroNfp.setText("Número");

		TableViewerColumn tvcSerieNfp = new TableViewerColumn(tvNfProdutorRural, SWT.NONE);
		tvcSerieNfp.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NotaProdutorRuralReferenciada) element).getSerieNotaProdutor();
			}
		});
		TableColumn tblclmnSerieNfp = tvcSerieNfp.getColumn();
		tblclmnSerieNfp.setWidth(100);
		tblclmnSerieNfp.setText("Série");
	}

	private void tabItemSefaz() {
		tbtmSefaz = new TabItem(tabFolder, SWT.NONE);
		tbtmSefaz.setImage(ResourceManager.getPluginImage("funcoes/aboutFlag16.png"));
		tbtmSefaz.setText("SEFAZ");

		compositeSefaz = new Composite(tabFolder, SWT.NONE);
		tbtmSefaz.setControl(compositeSefaz);
		// Four-column grid. Empty labels fill the third column of the first rows so the Mensagem
		// de Retorno label and its text box line up in the fourth column.
		compositeSefaz.setLayout(new GridLayout(4, false));

		Label lblDataAutorizao = new Label(compositeSefaz, SWT.NONE);
		lblDataAutorizao.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblDataAutorizao.setText("Data Autorização");

		// The date text is wrapped by VelvonorFormattedDateText; only its control is kept and it
		// is read-only like every field in this tab.
		VelvonorFormattedDateText velvonorFormattedDateTextDtAutorizacao = new VelvonorFormattedDateText(compositeSefaz);
		txtDataAutorizacao = velvonorFormattedDateTextDtAutorizacao.getControl();
		txtDataAutorizacao.setEditable(false);
		GridData gdTxtDataAutorizacao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDataAutorizacao.widthHint = 90;
		txtDataAutorizacao.setLayoutData(gdTxtDataAutorizacao);

		// Placeholder for column 3 of row 1.
		new Label(compositeSefaz, SWT.NONE);

		Label lblMensagemDeRetorno = new Label(compositeSefaz, SWT.NONE);
		lblMensagemDeRetorno.setText("Mensagem de Retorno");

		Label lblNmeroProtocolo = new Label(compositeSefaz, SWT.NONE);
		lblNmeroProtocolo.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblNmeroProtocolo.setText("Número Protocolo");

		txtNumProtocolo = new Text(compositeSefaz, SWT.BORDER);
		txtNumProtocolo.setEditable(false);
		GridData gdTxtNumProtocolo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNumProtocolo.widthHint = 90;
		txtNumProtocolo.setLayoutData(gdTxtNumProtocolo);

		// Placeholder for column 3 of row 2, keeping the message box in column 4.
		new Label(compositeSefaz, SWT.NONE);

		txtMensagemRetorno = new Text(compositeSefaz, SWT.BORDER);
		txtMensagemRetorno.setEditable(false);
		// Spans two rows (verticalSpan 2), so rows 2 and 3 of column 4 are occupied by this box;
		// the next row therefore supplies only three cells before wrapping.
		GridData gdTxtMensagemRetorno = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 2);
		gdTxtMensagemRetorno.heightHint = 47;
		txtMensagemRetorno.setLayoutData(gdTxtMensagemRetorno);

		Label lblCdigoRetorno = new Label(compositeSefaz, SWT.NONE);
		lblCdigoRetorno.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblCdigoRetorno.setText("Código Retorno");

		txtCodRetorno = new Text(compositeSefaz, SWT.BORDER);
		txtCodRetorno.setEditable(false);
		txtCodRetorno.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Placeholder for column 3 of row 3; column 4 is already taken by the spanning message
		// box.
		new Label(compositeSefaz, SWT.NONE);

		Label lblChaveDeAcessoSefaz = new Label(compositeSefaz, SWT.NONE);
		lblChaveDeAcessoSefaz.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblChaveDeAcessoSefaz.setText("Chave de Acesso");

		txtChaveAcessoSefaz = new Text(compositeSefaz, SWT.BORDER);
		txtChaveAcessoSefaz.setEditable(false);
		// Spans the remaining three columns so the full access key fits on one line.
		txtChaveAcessoSefaz.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
	}

}
