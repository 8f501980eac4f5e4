package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroImpressaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressao;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Editor for the print parameters. This part builds the "Relatórios" tab, with one section per
 * report. Most sections follow one pattern: a model combo, a left-margin spinner, a copy-count
 * spinner, an auto-print checkbox, and a read-only printer field with select and clear buttons.
 */
public class ParametroImpressaoEditor extends VelvonorEditor {

	protected FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private ParametroImpressaoViewModel viewModel;

	/**
	 * Label and message texts shared by every section, so each repeated caption is defined once.
	 */
	private String modelo = "Modelo";
	private String impressora = "Impressora";
	private String margemEsquerda = "Margem esquerda";
	private String mensagemMargemEsquerda = "A margem deve ser entre 0 a 20";
	private String perguntaRemoverImpressora = "Deseja realmente remover a impressora?";

	private TabFolder tabFolderPreferencias;
	private Button btnImpressoAutomticaAps;
	private Button btnImprimirResumoVendas;
	private Button btnGerarRelatorioDetalhamentoVenda;
	private Button btnSelecionarImpressoraMovimentacaoCaixa;
	private Button btnSelecionarImpressoraRelatorioResumoVendas;
	private Button btnLimparImpressoraMovimentacaoCaixa;
	private Button btnLimparImpressoraRelatorioResumoVendas;
	private Button btnImprimirAutomaticamenteSangriaSuprimento;
	private Button btnImprimirComprovanteSangria;
	private Button btnSelecionarImpressoraRelatorioComprovanteSangria;
	private Button btnLimparImpressoraRelatorioComprovanteSangria;
	private Button btnImprimirProdutosVendidosAposFecharCaixa;
	private Button btnSelecionarImpressoraProdutosVendidos;
	private Button btnLimparImpressoraProdutosVendidos;
	private Button btnAgruparProdutosVendidos;

	private ComboViewer cvImpressoraRelatorioMovCaixa;
	private ComboViewer cvTipoFolhaRelatorioProdutosVendidos;

	private Spinner spnMargemRelatorioMovCaixa;
	private Spinner spnMargemRelatorioResumoCaixa;
	private Spinner spnMargemEsquerdaProdutosVendidos;
	private Spinner spnMargemRelatorioComprovanteSangria;
	private Spinner spinnerQuantidadeGeradaMovCaixa;
	private Spinner spinnerQuantidadeGeradaProdutosVendidos;
	private Spinner spinnerQuantidadeGeradaResumoVendas;
	private Spinner spinnerQuantidadeGeradaSangria;

	private Text txtImpressoraMovimentacaoCaixa;
	private Text txtImpressoraRelatorioResumoVendas;
	private Text txtProdutosVendidos;
	private Text txtImpressoraRelatorioComprovanteSangria;

	private ComboViewer cvImpressoraRelatorioSuprimentoSangriaCaixa;

	/**
	 * Builds the reports tab inside tabFolderPreferencias. Both tabFolderPreferencias and
	 * viewModel must already be set before this runs, because several initial enabled states are
	 * read from viewModel.getParametroImpressao() while the widgets are created.
	 */
	private void createTabItemRelatorios() {
		final TabItem tbtmImpressaoRelatorios = new TabItem(tabFolderPreferencias, SWT.NONE);
		tbtmImpressaoRelatorios.setText("Relatórios");
		tbtmImpressaoRelatorios.setImage(ImageEnum.ICONE_RELATORIO.getImage());

		// A TabItem's control has to be a child of the same TabFolder, which is why this composite
		// is parented to the folder and not to the item.
		final Composite compositeImpressaoRelatorios = new Composite(tabFolderPreferencias, SWT.NONE);
		tbtmImpressaoRelatorios.setControl(compositeImpressaoRelatorios);
		formToolkit.paintBordersFor(compositeImpressaoRelatorios);
		// Two columns, so the sections tile two per row in the order they are created.
		compositeImpressaoRelatorios.setLayout(new GridLayout(2, false));

		final Section sctnRelatorioDeMovimentao = formToolkit.createSection(compositeImpressaoRelatorios,
				Section.TITLE_BAR);
		sctnRelatorioDeMovimentao
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnRelatorioDeMovimentao);
		sctnRelatorioDeMovimentao.setText("Relatório de movimentação do caixa");

		// A Section's client has to be a child of the section itself before setClient is called.
		final Composite compositeImpressaoRelatorio = new Composite(sctnRelatorioDeMovimentao, SWT.NONE);
		formToolkit.adapt(compositeImpressaoRelatorio);
		formToolkit.paintBordersFor(compositeImpressaoRelatorio);
		sctnRelatorioDeMovimentao.setClient(compositeImpressaoRelatorio);
		// Eight columns. The first row is label 1 + combo 1 + label 1 + margin 1 + label 1 +
		// copies spanning 3 = 8. The printer row is label 1 + text 5 + two buttons = 8.
		compositeImpressaoRelatorio.setLayout(new GridLayout(8, false));

		final Label lblModeloImpressoraRelatorioMovCaixa = new Label(compositeImpressaoRelatorio, SWT.NONE);
		lblModeloImpressoraRelatorioMovCaixa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblModeloImpressoraRelatorioMovCaixa.setText(modelo);
		// Adapting gives the label the form toolkit's colors so it blends with the section
		// background.
		formToolkit.adapt(lblModeloImpressoraRelatorioMovCaixa, true, true);

		cvImpressoraRelatorioMovCaixa = new ComboViewer(compositeImpressaoRelatorio, SWT.READ_ONLY);
		cvImpressoraRelatorioMovCaixa.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// The margin only applies to the 80mm and 58mm models. Any other model disables
				// the spinner, leaving its last value untouched.
				final TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper
						.getObject(cvImpressoraRelatorioMovCaixa.getSelection());

				if (impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_80MM)
						|| impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_58MM)) {
					spnMargemRelatorioMovCaixa.setEnabled(true);
				} else {
					spnMargemRelatorioMovCaixa.setEnabled(false);
				}
			}
		});
		final Combo comboImpressoraRelatorioMovCaixa = cvImpressoraRelatorioMovCaixa.getCombo();
		final GridData gdComboImpressoraRelatorioMovCaixa = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// Fixed width of 100 pixels, so the combo does not stretch with its longest label.
		gdComboImpressoraRelatorioMovCaixa.widthHint = 100;
		comboImpressoraRelatorioMovCaixa.setLayoutData(gdComboImpressoraRelatorioMovCaixa);
		cvImpressoraRelatorioMovCaixa.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// The input list holds only TipoImpressoraEnum values, so the cast always matches.
				// The shown text is getImpressora().
				return ((TipoImpressoraEnum) element).getImpressora();
			}
		});
		// ArrayContentProvider turns the enum list or array returned below into one combo entry
		// per element.
		cvImpressoraRelatorioMovCaixa.setContentProvider(ArrayContentProvider.getInstance());
		cvImpressoraRelatorioMovCaixa.setInput(TipoImpressoraEnum.getTipoImpressao58mm());
		formToolkit.paintBordersFor(comboImpressoraRelatorioMovCaixa);

		final Label lblMargemEsquerdaRelatorioMovCaixa = new Label(compositeImpressaoRelatorio, SWT.NONE);
		lblMargemEsquerdaRelatorioMovCaixa.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaRelatorioMovCaixa, true, true);

		spnMargemRelatorioMovCaixa = new Spinner(compositeImpressaoRelatorio, SWT.BORDER);
		spnMargemRelatorioMovCaixa.setToolTipText(mensagemMargemEsquerda);
		// The range 0 to 20 matches the tooltip text. The spinner itself refuses values outside
		// it.
		spnMargemRelatorioMovCaixa.setMaximum(20);
		spnMargemRelatorioMovCaixa.setMinimum(0);
		formToolkit.adapt(spnMargemRelatorioMovCaixa);
		formToolkit.paintBordersFor(spnMargemRelatorioMovCaixa);

		final Label lblQuantidadeGeradaRelatorioMovCaixa = new Label(compositeImpressaoRelatorio, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaRelatorioMovCaixa, true, true);
		lblQuantidadeGeradaRelatorioMovCaixa.setText("Quantidade gerada");

		spinnerQuantidadeGeradaMovCaixa = new Spinner(compositeImpressaoRelatorio, SWT.BORDER);
		// At least one copy is always generated. The default is 1.
		spinnerQuantidadeGeradaMovCaixa.setMinimum(1);
		spinnerQuantidadeGeradaMovCaixa.setSelection(1);
		// The initial state comes from the saved flag. After that, the checkbox listener keeps the
		// spinner in sync.
		spinnerQuantidadeGeradaMovCaixa
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRelatorioMovCaixa());
		spinnerQuantidadeGeradaMovCaixa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(spinnerQuantidadeGeradaMovCaixa);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaMovCaixa);

		btnImpressoAutomticaAps = new Button(compositeImpressaoRelatorio, SWT.CHECK);
		// The checkbox spans all eight columns, taking a whole row between the settings row and
		// the printer row.
		btnImpressoAutomticaAps.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		btnImpressoAutomticaAps.setText("Imprimir relatório movimentação de caixa automaticamente após fechar o caixa");
		btnImpressoAutomticaAps.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnSelecionarImpressoraMovimentacaoCaixa.setEnabled(btnImpressoAutomticaAps.getSelection());
				btnLimparImpressoraMovimentacaoCaixa.setEnabled(btnImpressoAutomticaAps.getSelection());
				spinnerQuantidadeGeradaMovCaixa.setEnabled(btnImpressoAutomticaAps.getSelection());
				// Unchecking auto-print also drops the chosen printer, so a disabled report keeps
				// no printer behind the disabled buttons.
				if (!btnImpressoAutomticaAps.getSelection()) {
					limparImpressoraMovimentacaoCaixa();
				}
			}
		});
		formToolkit.adapt(btnImpressoAutomticaAps, true, true);

		final Label lblImpressoraCreditoCliente = new Label(compositeImpressaoRelatorio, SWT.NONE);
		lblImpressoraCreditoCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraCreditoCliente, true, true);
		lblImpressoraCreditoCliente.setText(impressora);

		txtImpressoraMovimentacaoCaixa = new Text(compositeImpressaoRelatorio, SWT.BORDER);
		// Display only. The printer is chosen through the select button's dialog, never typed.
		txtImpressoraMovimentacaoCaixa.setEnabled(false);
		txtImpressoraMovimentacaoCaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraMovimentacaoCaixa, true, true);

		btnSelecionarImpressoraMovimentacaoCaixa = new Button(compositeImpressaoRelatorio, SWT.NONE);
		btnSelecionarImpressoraMovimentacaoCaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				// A null result means the dialog was closed without a choice. The model is left as
				// it was.
				if (grupoImpressao == null) {
					return;
				}
				viewModel.getParametroImpressao().setGrupoImpressaoRelatorioMovimentacaoCaixa(grupoImpressao);
				// Re-applies the copy-count enabled state from the checkbox after a printer is
				// picked, keeping the spinner in step with auto-print.
				spinnerQuantidadeGeradaMovCaixa.setEnabled(btnImpressoAutomticaAps.getSelection());
				// Runs after the model gains a new print group, so the bindings are rebuilt
				// against the changed model.
				initDataBinding();
			}
		});
		btnSelecionarImpressoraMovimentacaoCaixa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// The select and clear buttons start enabled only when auto-print is already on in the
		// model, matching what the checkbox listener does later.
		btnSelecionarImpressoraMovimentacaoCaixa
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRelatorioMovCaixa());
		formToolkit.adapt(btnSelecionarImpressoraMovimentacaoCaixa, true, true);

		btnLimparImpressoraMovimentacaoCaixa = new Button(compositeImpressaoRelatorio, SWT.NONE);
		btnLimparImpressoraMovimentacaoCaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The printer is cleared only when the dialog returns 2. Any other result leaves
				// the chosen printer in place.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != 2) {
					return;
				}
				limparImpressoraMovimentacaoCaixa();
			}
		});
		btnLimparImpressoraMovimentacaoCaixa.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparImpressoraMovimentacaoCaixa
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRelatorioMovCaixa());
		formToolkit.adapt(btnLimparImpressoraMovimentacaoCaixa, true, true);

		final Section sctnResumoVendas = formToolkit.createSection(compositeImpressaoRelatorios, Section.TITLE_BAR);
		final GridData gdSctnResumoVendas = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		// A fixed height of 78 keeps this section level with the movement section next to it in
		// the same row.
		gdSctnResumoVendas.heightHint = 78;
		sctnResumoVendas.setLayoutData(gdSctnResumoVendas);
		formToolkit.paintBordersFor(sctnResumoVendas);
		sctnResumoVendas.setText("Relatório resumo de vendas/caixa/cartões/serviços/pix");

		final Composite compositeResumoVendas = new Composite(sctnResumoVendas, SWT.NONE);
		formToolkit.adapt(compositeResumoVendas);
		formToolkit.paintBordersFor(compositeResumoVendas);
		sctnResumoVendas.setClient(compositeResumoVendas);
		// Seven columns. The first row is margin label spanning 2 + spinner 1 + label 1 + copies 1
		// = 5, and the two empty labels below fill the remaining 2 cells.
		compositeResumoVendas.setLayout(new GridLayout(7, false));

		final Label lblMargemEsquerdaRelatorioResumoCaixa = new Label(compositeResumoVendas, SWT.NONE);
		lblMargemEsquerdaRelatorioResumoCaixa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblMargemEsquerdaRelatorioResumoCaixa.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaRelatorioResumoCaixa, true, true);

		spnMargemRelatorioResumoCaixa = new Spinner(compositeResumoVendas, SWT.BORDER);
		spnMargemRelatorioResumoCaixa.setToolTipText(mensagemMargemEsquerda);
		spnMargemRelatorioResumoCaixa.setMaximum(20);
		spnMargemRelatorioResumoCaixa.setMinimum(0);
		formToolkit.adapt(spnMargemRelatorioResumoCaixa);
		formToolkit.paintBordersFor(spnMargemRelatorioResumoCaixa);

		final Label lblQuantidadeGeradaResumoVendas = new Label(compositeResumoVendas, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaResumoVendas, true, true);
		lblQuantidadeGeradaResumoVendas.setText("Quantidade gerada");

		spinnerQuantidadeGeradaResumoVendas = new Spinner(compositeResumoVendas, SWT.BORDER);
		spinnerQuantidadeGeradaResumoVendas.setMinimum(1);
		spinnerQuantidadeGeradaResumoVendas.setSelection(1);
		spinnerQuantidadeGeradaResumoVendas
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRelatoriosResumos());
		formToolkit.adapt(spinnerQuantidadeGeradaResumoVendas);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaResumoVendas);
		// Empty cells that complete the seven-column first row, so the checkbox starts on a new
		// row.
		new Label(compositeResumoVendas, SWT.NONE);
		new Label(compositeResumoVendas, SWT.NONE);

		btnImprimirResumoVendas = new Button(compositeResumoVendas, SWT.CHECK);
		btnImprimirResumoVendas.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btnImprimirResumoVendas.setText("Imprimir relatório de resumos automaticamente após fechar o caixa");
		btnImprimirResumoVendas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnSelecionarImpressoraRelatorioResumoVendas.setEnabled(btnImprimirResumoVendas.getSelection());
				btnLimparImpressoraRelatorioResumoVendas.setEnabled(btnImprimirResumoVendas.getSelection());
				spinnerQuantidadeGeradaResumoVendas.setEnabled(btnImprimirResumoVendas.getSelection());

				if (!btnImprimirResumoVendas.getSelection()) {
					limparImpressoraResumoVendas();
				}
			}
		});
		// The last layout data set is the one in effect, so the checkbox spans all 7 columns of
		// this grid.
		btnImprimirResumoVendas.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 7, 1));
		formToolkit.adapt(btnImprimirResumoVendas, true, true);

		final Label lblImpressoraResumoVendas = new Label(compositeResumoVendas, SWT.NONE);
		lblImpressoraResumoVendas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraResumoVendas, true, true);
		lblImpressoraResumoVendas.setText(impressora);

		txtImpressoraRelatorioResumoVendas = new Text(compositeResumoVendas, SWT.BORDER);
		txtImpressoraRelatorioResumoVendas.setEnabled(false);
		// Printer row: label 1 + text 4 + two buttons = 7 columns.
		txtImpressoraRelatorioResumoVendas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		formToolkit.adapt(txtImpressoraRelatorioResumoVendas, true, true);

		btnSelecionarImpressoraRelatorioResumoVendas = new Button(compositeResumoVendas, SWT.NONE);
		btnSelecionarImpressoraRelatorioResumoVendas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if (grupoImpressao == null) {
					return;
				}
				viewModel.getParametroImpressao().setGrupoImpressaoRelatorioResumoVendasAndCaixa(grupoImpressao);
				spinnerQuantidadeGeradaResumoVendas.setEnabled(btnImprimirResumoVendas.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraRelatorioResumoVendas.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarImpressoraRelatorioResumoVendas
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRelatoriosResumos());
		formToolkit.adapt(btnSelecionarImpressoraRelatorioResumoVendas, true, true);

		btnLimparImpressoraRelatorioResumoVendas = new Button(compositeResumoVendas, SWT.NONE);
		btnLimparImpressoraRelatorioResumoVendas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != 2) {
					return;
				}
				limparImpressoraResumoVendas();
			}
		});
		btnLimparImpressoraRelatorioResumoVendas.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparImpressoraRelatorioResumoVendas
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRelatoriosResumos());
		formToolkit.adapt(btnLimparImpressoraRelatorioResumoVendas, true, true);

		final Section sctnDetalhamentoVendas = formToolkit.createSection(compositeImpressaoRelatorios,
				Section.TITLE_BAR);
		sctnDetalhamentoVendas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnDetalhamentoVendas);
		sctnDetalhamentoVendas.setText("Relatório de detalhamento de vendas por documento");

		final Composite compositeDetalhamentoVendas = formToolkit.createComposite(sctnDetalhamentoVendas, SWT.NONE);
		formToolkit.paintBordersFor(compositeDetalhamentoVendas);
		sctnDetalhamentoVendas.setClient(compositeDetalhamentoVendas);
		compositeDetalhamentoVendas.setLayout(new GridLayout(1, false));

		// This section has only a checkbox. It has no printer, margin or copy settings and no
		// listener.
		btnGerarRelatorioDetalhamentoVenda = new Button(compositeDetalhamentoVendas, SWT.CHECK);
		btnGerarRelatorioDetalhamentoVenda
				.setText("Imprimir relatório de detalhamento de venda automaticamente após fechar o caixa");
		formToolkit.adapt(btnGerarRelatorioDetalhamentoVenda, true, true);

		final Section sctnSuprimentoSangria = formToolkit.createSection(compositeImpressaoRelatorios,
				Section.TITLE_BAR);
		// Spans two rows of the two-column parent, so this section sits beside both the detail
		// section and the sold-products section.
		sctnSuprimentoSangria.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2));
		formToolkit.paintBordersFor(sctnSuprimentoSangria);
		sctnSuprimentoSangria.setText("Suprimento/Sangria");

		final Composite compositeSuprimentoSangria = new Composite(sctnSuprimentoSangria, SWT.NONE);
		formToolkit.adapt(compositeSuprimentoSangria);
		formToolkit.paintBordersFor(compositeSuprimentoSangria);
		sctnSuprimentoSangria.setClient(compositeSuprimentoSangria);
		// Eight columns. The first row is label, combo, label, margin, label and copies = 6 cells,
		// and the two empty labels below fill it to 8.
		compositeSuprimentoSangria.setLayout(new GridLayout(8, false));

		final Label lblModeloImpressoraSuprimentosSangrias = new Label(compositeSuprimentoSangria, SWT.NONE);
		lblModeloImpressoraSuprimentosSangrias.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblModeloImpressoraSuprimentosSangrias.setText(modelo);
		formToolkit.adapt(lblModeloImpressoraSuprimentosSangrias, true, true);

		cvImpressoraRelatorioSuprimentoSangriaCaixa = new ComboViewer(compositeSuprimentoSangria, SWT.READ_ONLY);
		final Combo comboImpressoraRelatorioSuprimSangriaCaixa = cvImpressoraRelatorioSuprimentoSangriaCaixa
				.getCombo();
		final GridData gdComboImpressoraRelatorioSupriSangiraCaixa = new GridData(SWT.LEFT, SWT.CENTER, false, false,
				1, 1);
		gdComboImpressoraRelatorioSupriSangiraCaixa.widthHint = 100;
		comboImpressoraRelatorioSuprimSangriaCaixa.setLayoutData(gdComboImpressoraRelatorioSupriSangiraCaixa);
		cvImpressoraRelatorioSuprimentoSangriaCaixa.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}
		});
		cvImpressoraRelatorioSuprimentoSangriaCaixa.setContentProvider(ArrayContentProvider.getInstance());
		// This combo lists the getTipoImpressaoBobina() models and has no selection listener. Its
		// margin spinner is never enabled or disabled by the model choice.
		cvImpressoraRelatorioSuprimentoSangriaCaixa.setInput(TipoImpressoraEnum.getTipoImpressaoBobina());
		formToolkit.paintBordersFor(comboImpressoraRelatorioSuprimSangriaCaixa);

		final Label lblMargemEsquerdaRelatorioComprovanteSangria = new Label(compositeSuprimentoSangria, SWT.NONE);
		lblMargemEsquerdaRelatorioComprovanteSangria.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaRelatorioComprovanteSangria, true, true);

		spnMargemRelatorioComprovanteSangria = new Spinner(compositeSuprimentoSangria, SWT.BORDER);
		spnMargemRelatorioComprovanteSangria.setToolTipText(mensagemMargemEsquerda);
		spnMargemRelatorioComprovanteSangria.setMaximum(20);
		spnMargemRelatorioComprovanteSangria.setMinimum(0);
		formToolkit.adapt(spnMargemRelatorioComprovanteSangria);
		formToolkit.paintBordersFor(spnMargemRelatorioComprovanteSangria);

		final Label lblQuantidadeGeradaSangria = new Label(compositeSuprimentoSangria, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaSangria, true, true);
		lblQuantidadeGeradaSangria.setText("Quantidade gerada");

		spinnerQuantidadeGeradaSangria = new Spinner(compositeSuprimentoSangria, SWT.BORDER);
		spinnerQuantidadeGeradaSangria.setMinimum(1);
		spinnerQuantidadeGeradaSangria.setSelection(1);
		spinnerQuantidadeGeradaSangria
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteComprovanteSangria());
		formToolkit.adapt(spinnerQuantidadeGeradaSangria);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaSangria);

		// Filler cells that close the first row, so the checkbox below starts its own row.
		new Label(compositeSuprimentoSangria, SWT.NONE);
		new Label(compositeSuprimentoSangria, SWT.NONE);

		btnImprimirAutomaticamenteSangriaSuprimento = new Button(compositeSuprimentoSangria, SWT.CHECK);
		formToolkit.adapt(btnImprimirAutomaticamenteSangriaSuprimento, true, true);
		btnImprimirAutomaticamenteSangriaSuprimento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		btnImprimirAutomaticamenteSangriaSuprimento
				.setText("Imprimir relatório de suprimento/sangria automaticamente após fechar o caixa");

		btnImprimirComprovanteSangria = new Button(compositeSuprimentoSangria, SWT.CHECK);
		btnImprimirComprovanteSangria.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		btnImprimirComprovanteSangria.setText("Imprimir relatório de comprovante de sangria automaticamente");
		btnImprimirComprovanteSangria.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnSelecionarImpressoraRelatorioComprovanteSangria.setEnabled(btnImprimirComprovanteSangria.getSelection());
				btnLimparImpressoraRelatorioComprovanteSangria.setEnabled(btnImprimirComprovanteSangria.getSelection());
				spinnerQuantidadeGeradaSangria.setEnabled(btnImprimirComprovanteSangria.getSelection());

				if (!btnImprimirComprovanteSangria.getSelection()) {
					limparImpressoraSangria();
				}
			}
		});
		// This layout data replaces the one set at creation, so the checkbox spans the full 8
		// columns.
		btnImprimirComprovanteSangria.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		formToolkit.adapt(btnImprimirComprovanteSangria, true, true);

		final Label lblImpressoraComprovanteSangria = new Label(compositeSuprimentoSangria, SWT.NONE);
		lblImpressoraComprovanteSangria.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraComprovanteSangria, true, true);
		lblImpressoraComprovanteSangria.setText(impressora);

		txtImpressoraRelatorioComprovanteSangria = new Text(compositeSuprimentoSangria, SWT.BORDER);
		txtImpressoraRelatorioComprovanteSangria.setEnabled(false);
		// Printer row: label 1 + text 5 + two buttons = 8 columns.
		txtImpressoraRelatorioComprovanteSangria.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraRelatorioComprovanteSangria, true, true);

		btnSelecionarImpressoraRelatorioComprovanteSangria = new Button(compositeSuprimentoSangria, SWT.NONE);
		btnSelecionarImpressoraRelatorioComprovanteSangria.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if (grupoImpressao == null) {
					return;
				}
				viewModel.getParametroImpressao().setGrupoImpressaoComprovanteSangria(grupoImpressao);
				spinnerQuantidadeGeradaSangria.setEnabled(btnImprimirComprovanteSangria.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraRelatorioComprovanteSangria.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarImpressoraRelatorioComprovanteSangria
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteComprovanteSangria());
		formToolkit.adapt(btnSelecionarImpressoraRelatorioComprovanteSangria, true, true);

		btnLimparImpressoraRelatorioComprovanteSangria = new Button(compositeSuprimentoSangria, SWT.NONE);
		btnLimparImpressoraRelatorioComprovanteSangria.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != 2) {
					return;
				}
				limparImpressoraSangria();
			}
		});
		btnLimparImpressoraRelatorioComprovanteSangria.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparImpressoraRelatorioComprovanteSangria
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteComprovanteSangria());
		formToolkit.adapt(btnLimparImpressoraRelatorioComprovanteSangria, true, true);

		final Section sctnRelatorioProdutosVendidos = formToolkit.createSection(compositeImpressaoRelatorios,
				Section.TITLE_BAR);
		sctnRelatorioProdutosVendidos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnRelatorioProdutosVendidos);
		sctnRelatorioProdutosVendidos.setText("Relatório de produtos vendidos");

		final Composite compositeRelatorioProdutosVendidos = formToolkit.createComposite(sctnRelatorioProdutosVendidos,
				SWT.NONE);
		formToolkit.paintBordersFor(compositeRelatorioProdutosVendidos);
		sctnRelatorioProdutosVendidos.setClient(compositeRelatorioProdutosVendidos);
		// Eight columns: label, combo, label, margin, label and copies spanning 3 make 8. The
		// printer row below is 1 + 5 + 1 + 1.
		compositeRelatorioProdutosVendidos.setLayout(new GridLayout(8, false));

		final Label lblModeloProdutosVendidos = new Label(compositeRelatorioProdutosVendidos, SWT.NONE);
		lblModeloProdutosVendidos.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModeloProdutosVendidos, true, true);
		lblModeloProdutosVendidos.setText(modelo);

		cvTipoFolhaRelatorioProdutosVendidos = new ComboViewer(compositeRelatorioProdutosVendidos, SWT.READ_ONLY);
		cvTipoFolhaRelatorioProdutosVendidos.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				final TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper
						.getObject(cvTipoFolhaRelatorioProdutosVendidos.getSelection());
				// The A4 sheet disables the margin; every other model enables it.
				if (impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_A4)) {
					spnMargemEsquerdaProdutosVendidos.setEnabled(false);
				} else {
					spnMargemEsquerdaProdutosVendidos.setEnabled(true);
				}
			}
		});
		cvTipoFolhaRelatorioProdutosVendidos.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}
		});
		cvTipoFolhaRelatorioProdutosVendidos.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoFolhaRelatorioProdutosVendidos.setInput(TipoImpressoraEnum.getTipoImpressao58mm());
		final Combo comboImpressoraProdutosVendidos = cvTipoFolhaRelatorioProdutosVendidos.getCombo();
		final GridData gdComboTipoFolhaRelatorioProdutosVendidos = new GridData(SWT.FILL, SWT.CENTER, false, false, 1,
				1);
		gdComboTipoFolhaRelatorioProdutosVendidos.widthHint = 100;
		comboImpressoraProdutosVendidos.setLayoutData(gdComboTipoFolhaRelatorioProdutosVendidos);
		// SWT's Combo.select does not send a selection event, so this preselection does not run
		// the listener above. The margin spinner keeps its own enabled state until the user
		// changes the combo.
		comboImpressoraProdutosVendidos.select(0);
		formToolkit.paintBordersFor(comboImpressoraProdutosVendidos);

		final Label lblMargemEsquerdaProdutosVendiso = new Label(compositeRelatorioProdutosVendidos, SWT.NONE);
		lblMargemEsquerdaProdutosVendiso.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaProdutosVendiso, true, true);

		// This margin spinner starts at a minimum of 1 with 1 selected, unlike the other margin
		// spinners, which start at 0.
		spnMargemEsquerdaProdutosVendidos = new Spinner(compositeRelatorioProdutosVendidos, SWT.BORDER);
		spnMargemEsquerdaProdutosVendidos.setToolTipText("A margem deve ser entre 0 a 20");
		spnMargemEsquerdaProdutosVendidos.setMaximum(20);
		spnMargemEsquerdaProdutosVendidos.setMinimum(1);
		spnMargemEsquerdaProdutosVendidos.setSelection(1);
		formToolkit.adapt(spnMargemEsquerdaProdutosVendidos);
		formToolkit.paintBordersFor(spnMargemEsquerdaProdutosVendidos);

		final Label lblQuantidadeGeradaProdutosVendidos = new Label(compositeRelatorioProdutosVendidos, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaProdutosVendidos, true, true);
		lblQuantidadeGeradaProdutosVendidos.setText("Quantidade gerada");

		spinnerQuantidadeGeradaProdutosVendidos = new Spinner(compositeRelatorioProdutosVendidos, SWT.BORDER);
		spinnerQuantidadeGeradaProdutosVendidos.setMinimum(1);
		spinnerQuantidadeGeradaProdutosVendidos.setSelection(1);
		spinnerQuantidadeGeradaProdutosVendidos
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRelatorioProdutosVendidos());
		spinnerQuantidadeGeradaProdutosVendidos.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(spinnerQuantidadeGeradaProdutosVendidos);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaProdutosVendidos);

		btnImprimirProdutosVendidosAposFecharCaixa = new Button(compositeRelatorioProdutosVendidos, SWT.CHECK);
		// Spans the full row like the other auto-print checkboxes. Unchecking it clears the
		// sold-products printer.
		btnImprimirProdutosVendidosAposFecharCaixa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		formToolkit.adapt(btnImprimirProdutosVendidosAposFecharCaixa, true, true);
		btnImprimirProdutosVendidosAposFecharCaixa
				.setText("Imprimir relatório de produtos vendidos automaticamente após fechar o caixa");
		btnImprimirProdutosVendidosAposFecharCaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnSelecionarImpressoraProdutosVendidos
						.setEnabled(btnImprimirProdutosVendidosAposFecharCaixa.getSelection());
				btnLimparImpressoraProdutosVendidos.setEnabled(btnImprimirProdutosVendidosAposFecharCaixa.getSelection());
				spinnerQuantidadeGeradaProdutosVendidos
						.setEnabled(btnImprimirProdutosVendidosAposFecharCaixa.getSelection());

				if (!btnImprimirProdutosVendidosAposFecharCaixa.getSelection()) {
					limparImpressoraProdutosVendidos();
				}
			}
		});

		// A grouping option alone on its own row. It does not affect the enabled state of any
		// other widget.
		btnAgruparProdutosVendidos = new Button(compositeRelatorioProdutosVendidos, SWT.CHECK);
		btnAgruparProdutosVendidos.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		formToolkit.adapt(btnAgruparProdutosVendidos, true, true);
		btnAgruparProdutosVendidos.setText("Agrupar produtos vendidos");

		final Label lblImpressora = new Label(compositeRelatorioProdutosVendidos, SWT.NONE);
		lblImpressora.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressora, true, true);
		lblImpressora.setText(impressora);

		txtProdutosVendidos = new Text(compositeRelatorioProdutosVendidos, SWT.BORDER);
		txtProdutosVendidos.setEnabled(false);
		txtProdutosVendidos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtProdutosVendidos, true, true);

		btnSelecionarImpressoraProdutosVendidos = new Button(compositeRelatorioProdutosVendidos, SWT.NONE);
		btnSelecionarImpressoraProdutosVendidos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if (grupoImpressao == null) {
					return;
				}
				viewModel.getParametroImpressao().setGrupoImpressaoRelatorioProdutosVendidos(grupoImpressao);
				spinnerQuantidadeGeradaProdutosVendidos
						.setEnabled(btnImprimirProdutosVendidosAposFecharCaixa.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraProdutosVendidos.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarImpressoraProdutosVendidos
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRelatorioProdutosVendidos());
		formToolkit.adapt(btnSelecionarImpressoraProdutosVendidos, true, true);

		btnLimparImpressoraProdutosVendidos = new Button(compositeRelatorioProdutosVendidos, SWT.NONE);
		btnLimparImpressoraProdutosVendidos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != 2) {
					return;
				}
				limparImpressoraProdutosVendidos();
			}
		});
		btnLimparImpressoraProdutosVendidos.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparImpressoraProdutosVendidos
				.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRelatorioProdutosVendidos());
		formToolkit.adapt(btnLimparImpressoraProdutosVendidos, true, true);

		// These eight empty labels add one blank row of eight cells to the grid of the movement
		// section. They come last, so they append after its printer row rather than before it.
		new Label(compositeImpressaoRelatorio, SWT.NONE);
		new Label(compositeImpressaoRelatorio, SWT.NONE);
		new Label(compositeImpressaoRelatorio, SWT.NONE);
		new Label(compositeImpressaoRelatorio, SWT.NONE);
		new Label(compositeImpressaoRelatorio, SWT.NONE);
		new Label(compositeImpressaoRelatorio, SWT.NONE);
		new Label(compositeImpressaoRelatorio, SWT.NONE);
		new Label(compositeImpressaoRelatorio, SWT.NONE);
	}

}
