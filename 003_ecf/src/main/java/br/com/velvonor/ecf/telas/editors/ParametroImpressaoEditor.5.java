package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroImpressaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressao;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.wb.swt.ResourceManager;

/**
 * Editor page for print parameters; this part builds the "Financeiro" tab with sections for
 * receipt, promissory note, account statement, bank slip and installment receipt printing.
 */
public class ParametroImpressaoEditor extends VelvonorEditor {

	protected FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private ParametroImpressaoViewModel viewModel;

	private String modelo = "Modelo";
	private String impressora = "Impressora";
	private String margemEsquerda = "Margem esquerda";
	private String mensagemMargemEsquerda = "A margem deve ser entre 0 a 20";
	private String perguntaRemoverImpressora = "Deseja realmente remover a impressora?";
	private TabFolder tabFolderPreferencias;
	private Button btnImpressoAutomaticaRecibo;
	private Button btnImpressoAutomaticaParcelas;
	private Button btnImpressoAutomaticaPromissoria;
	private Button btnImpressoAutomaticaBoleto;
	private Button btnSelecionarImpressoraPromissoria;
	private Button btnLimparImpressoraPromissoria;
	private Button btnSelecionarImpressoraRecibo;
	private Button btnSelecionarImpressoraParcelas;
	private Button btnLimparImpressoraRecibo;
	private Button btnLimparImpressoraParcelas;
	private ComboViewer cvImpressoraRecibo;
	private ComboViewer cvImpressoraPromissoria;
	private ComboViewer cvImpressoraParcelas;
	private Spinner spnMargemRecibo;
	private Spinner spnMargemPromissoria;
	private Spinner spnMargemParcelas;
	private Spinner spnMargemEsquerdaExtratoContas;
	private Spinner spinnerComprovanteRecibo;
	private Spinner spinnerComprovanteParcelas;
	private Spinner spinnerQuantidadeGeradaComprovantePromissoria;
	private Text txtImpressoraRecibo;
	private Text txtImpressoraParcelas;
	private Text txtImpressoraPromissoria;

	/**
	 * Builds the "Financeiro" tab inside tabFolderPreferencias, which must be created before this
	 * is called. It ends by calling initDataBinding and ativarDesativarComboPedido, so every field
	 * those touch has to be assigned by then.
	 */
	private void createTabItemFinanceiro() {
		TabItem tbtmFinanceiro = new TabItem(tabFolderPreferencias, SWT.NONE);
		tbtmFinanceiro.setText("Financeiro");
		tbtmFinanceiro.setImage(ResourceManager.getPluginImage("financeiro/maquinaCard16.png"));

		Composite compositeFinanceiro = formToolkit.createComposite(tabFolderPreferencias, SWT.NONE);
		tbtmFinanceiro.setControl(compositeFinanceiro);
		formToolkit.paintBordersFor(compositeFinanceiro);
		compositeFinanceiro.setLayout(new GridLayout(2, false));

		Section sctnImpressoRecibo = formToolkit.createSection(compositeFinanceiro, Section.TITLE_BAR);
		sctnImpressoRecibo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnImpressoRecibo);
		sctnImpressoRecibo.setText("Comprovante recibo");
		sctnImpressoRecibo.setExpanded(true);

		Composite impressaoRecibo = formToolkit.createComposite(sctnImpressoRecibo, SWT.NONE);
		formToolkit.paintBordersFor(impressaoRecibo);
		sctnImpressoRecibo.setClient(impressaoRecibo);
		impressaoRecibo.setLayout(new GridLayout(8, false));

		Label lblModeloImpressoraRecibo = new Label(impressaoRecibo, SWT.NONE);
		lblModeloImpressoraRecibo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModeloImpressoraRecibo, true, true);
		lblModeloImpressoraRecibo.setText(modelo);

		cvImpressoraRecibo = new ComboViewer(impressaoRecibo, SWT.READ_ONLY);
		cvImpressoraRecibo.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// The cast assumes the selection is always a TipoImpressoraEnum. If
				// SelectionHelper.getObject returns null for an empty selection, equals() throws
				// here, so calling setSelection with an empty selection on this viewer would fail.
				TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper.getObject(cvImpressoraRecibo.getSelection());
				// The margin spinner is only editable for non-A4 models; an A4 selection disables
				// it but keeps whatever value it already holds.
				if(impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_A4)) {
					// This listener refers to spnMargemRecibo, which is assigned further down.
					// That works only because the viewer gets no selection before the spinner
					// exists; selecting a default earlier would hit a null field.
					spnMargemRecibo.setEnabled(false);
				} else {
					spnMargemRecibo.setEnabled(true);
				}
			}
		});
		Combo comboImpressoraRecibo = cvImpressoraRecibo.getCombo();
		cvImpressoraRecibo.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}

		});
		GridData gdComboImpressoraRecibo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboImpressoraRecibo.widthHint = 100;
		comboImpressoraRecibo.setLayoutData(gdComboImpressoraRecibo);
		formToolkit.paintBordersFor(comboImpressoraRecibo);
		cvImpressoraRecibo.setContentProvider(ArrayContentProvider.getInstance());
		// The choices come from getTipoImpressao58mm(). The A4 check above only matters if that
		// list includes IMPRESSAO_A4.
		cvImpressoraRecibo.setInput(TipoImpressoraEnum.getTipoImpressao58mm());

		Label lblMargemEsquerdaRecibo = new Label(impressaoRecibo, SWT.NONE);
		lblMargemEsquerdaRecibo.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaRecibo, true, true);

		spnMargemRecibo = new Spinner(impressaoRecibo, SWT.BORDER);
		formToolkit.adapt(spnMargemRecibo);
		formToolkit.paintBordersFor(spnMargemRecibo);
		spnMargemRecibo.setToolTipText(mensagemMargemEsquerda);
		// Bounds 0 to 20 match the tooltip text in mensagemMargemEsquerda.
		spnMargemRecibo.setMaximum(20);
		spnMargemRecibo.setMinimum(0);
		
		Label lblQuantidadeGeradaComprovanteRecibo = new Label(impressaoRecibo, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaComprovanteRecibo, true, true);
		lblQuantidadeGeradaComprovanteRecibo.setText("Quantidade gerada");
		
		spinnerComprovanteRecibo = new Spinner(impressaoRecibo, SWT.BORDER);
		// Setting the selection to 1 works because a new Spinner's default range starts at 0. No
		// minimum is set, so the user can still lower this count to 0, unlike the promissory note
		// spinner.
		spinnerComprovanteRecibo.setSelection(1);
		// Reads the view model while the widgets are being built, so viewModel and its
		// getParametroImpressao() must already be non-null when createTabItemFinanceiro runs, or
		// this throws a NullPointerException.
		spinnerComprovanteRecibo.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRecibo());
		formToolkit.adapt(spinnerComprovanteRecibo);
		formToolkit.paintBordersFor(spinnerComprovanteRecibo);
		// Two empty labels pad the 8-column grid so the check box below starts on a new row;
		// removing them shifts every following control.
		new Label(impressaoRecibo, SWT.NONE);
		new Label(impressaoRecibo, SWT.NONE);
		
		btnImpressoAutomaticaRecibo = new Button(impressaoRecibo, SWT.CHECK);
		btnImpressoAutomaticaRecibo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		btnImpressoAutomaticaRecibo.setText("Impressão automática do recibo");
		// Turning automatic printing off also clears the chosen printer group, so an unchecked box
		// never leaves a stale printer behind. Turning it on only re-enables the controls.
		btnImpressoAutomaticaRecibo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				btnSelecionarImpressoraRecibo.setEnabled(btnImpressoAutomaticaRecibo.getSelection());
				btnLimparImpressoraRecibo.setEnabled(btnImpressoAutomaticaRecibo.getSelection());
				spinnerComprovanteRecibo.setEnabled(btnImpressoAutomaticaRecibo.getSelection());
				if (!btnImpressoAutomaticaRecibo.getSelection()) {
					limparImpressoraRecibo();
				}
			}

		});
		formToolkit.adapt(btnImpressoAutomaticaRecibo, true, true);

		Label lblImpressoraRecibo = new Label(impressaoRecibo, SWT.NONE);
		lblImpressoraRecibo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraRecibo, true, true);
		lblImpressoraRecibo.setText(impressora);

		txtImpressoraRecibo = new Text(impressaoRecibo, SWT.BORDER);
		// Read-only display of the chosen printer group; it changes only through the select and
		// clear buttons.
		txtImpressoraRecibo.setEnabled(false);
		txtImpressoraRecibo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraRecibo, true, true);

		btnSelecionarImpressoraRecibo = new Button(impressaoRecibo, SWT.NONE);
		btnSelecionarImpressoraRecibo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result means the dialog was cancelled, and the current printer group
				// stays unchanged.
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if (grupoImpressao == null)
					return;

				viewModel.getParametroImpressao().setGrupoImpressaoRecibo(grupoImpressao);
				spinnerComprovanteRecibo.setEnabled(btnImpressoAutomaticaRecibo.getSelection());
				// Rebinding here pushes the newly chosen group into the read-only printer text
				// field.
				initDataBinding();
			}

		});
		btnSelecionarImpressoraRecibo.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// The select and clear buttons start out enabled according to the saved automatic-print
		// flag, matching the check box listener's later behaviour.
		btnSelecionarImpressoraRecibo.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRecibo());
		formToolkit.adapt(btnSelecionarImpressoraRecibo, true, true);

		btnLimparImpressoraRecibo = new Button(impressaoRecibo, SWT.NONE);
		btnLimparImpressoraRecibo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only an explicit Yes clears the printer; No or closing the dialog leaves it
				// unchanged.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID)
					return;
				
				limparImpressoraRecibo();
			}

		});
		btnLimparImpressoraRecibo.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparImpressoraRecibo.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRecibo());
		formToolkit.adapt(btnLimparImpressoraRecibo, true, true);

		Section sctnImpressoPromissoria = formToolkit.createSection(compositeFinanceiro, Section.TITLE_BAR);
		sctnImpressoPromissoria.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnImpressoPromissoria);
		sctnImpressoPromissoria.setText("Comprovante promissória");
		sctnImpressoPromissoria.setExpanded(true);

		Composite impressaoPromissoria = formToolkit.createComposite(sctnImpressoPromissoria, SWT.NONE);
		formToolkit.paintBordersFor(impressaoPromissoria);
		sctnImpressoPromissoria.setClient(impressaoPromissoria);
		impressaoPromissoria.setLayout(new GridLayout(8, false));

		Label lblModeloImpressoraPromissoria = new Label(impressaoPromissoria, SWT.NONE);
		lblModeloImpressoraPromissoria.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModeloImpressoraPromissoria, true, true);
		lblModeloImpressoraPromissoria.setText(modelo);
		
		cvImpressoraPromissoria = new ComboViewer(impressaoPromissoria, SWT.READ_ONLY);
		cvImpressoraPromissoria.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Same A4 rule as the receipt section. It fails in the same way if the selection
				// is empty, and it relies on spnMargemPromissoria being assigned before any
				// selection is made.
				TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper.getObject(cvImpressoraPromissoria.getSelection());
				if(impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_A4)) {
					spnMargemPromissoria.setEnabled(false);
				} else {
					spnMargemPromissoria.setEnabled(true);
				}
			}
		});
		Combo comboImpressoraPromissoria = cvImpressoraPromissoria.getCombo();
		cvImpressoraPromissoria.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}

		});
		GridData gdComboImpressoraPromissoria = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboImpressoraPromissoria.widthHint = 100;
		comboImpressoraPromissoria.setLayoutData(gdComboImpressoraPromissoria);
		formToolkit.paintBordersFor(comboImpressoraPromissoria);
		cvImpressoraPromissoria.setContentProvider(ArrayContentProvider.getInstance());
		cvImpressoraPromissoria.setInput(TipoImpressoraEnum.getTipoImpressao58mm());

		Label lblMargemEsquerdaPromissoria = new Label(impressaoPromissoria, SWT.NONE);
		lblMargemEsquerdaPromissoria.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaPromissoria, true, true);

		spnMargemPromissoria = new Spinner(impressaoPromissoria, SWT.BORDER);
		formToolkit.adapt(spnMargemPromissoria);
		formToolkit.paintBordersFor(spnMargemPromissoria);
		// Unlike the receipt and installment sections, this spinner gets no 0 to 20 bounds here,
		// so only the tooltip states the limit.
		spnMargemPromissoria.setToolTipText(mensagemMargemEsquerda);
		
		Label lblQuantidadeGeradaPromissoria = new Label(impressaoPromissoria, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaPromissoria, true, true);
		lblQuantidadeGeradaPromissoria.setText("Quantidade gerada");
		
		spinnerQuantidadeGeradaComprovantePromissoria = new Spinner(impressaoPromissoria, SWT.BORDER);
		// The minimum is 1, so the number of promissory note copies can never go down to zero.
		spinnerQuantidadeGeradaComprovantePromissoria.setMinimum(1);
		spinnerQuantidadeGeradaComprovantePromissoria.setSelection(1);
		// This spinner spans 3 columns instead of using filler labels, which finishes the 8-column
		// row before the check box.
		spinnerQuantidadeGeradaComprovantePromissoria.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		spinnerQuantidadeGeradaComprovantePromissoria.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamentePromissoria());
		formToolkit.adapt(spinnerQuantidadeGeradaComprovantePromissoria);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaComprovantePromissoria);

		btnImpressoAutomaticaPromissoria = new Button(impressaoPromissoria, SWT.CHECK);
		btnImpressoAutomaticaPromissoria.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 8, 1));
		// This box spans all 8 columns so it always sits on its own row.
		btnImpressoAutomaticaPromissoria.setText("Impressão automática após salva");
		btnImpressoAutomaticaPromissoria.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				btnSelecionarImpressoraPromissoria.setEnabled(btnImpressoAutomaticaPromissoria.getSelection());
				btnLimparImpressoraPromissoria.setEnabled(btnImpressoAutomaticaPromissoria.getSelection());
				spinnerQuantidadeGeradaComprovantePromissoria.setEnabled(btnImpressoAutomaticaPromissoria.getSelection());
				if (!btnImpressoAutomaticaPromissoria.getSelection()) {
					// Clearing the printer when unchecking mirrors the receipt section.
					limparImpressoraPromissoria();
				}
			}

		});
		formToolkit.adapt(btnImpressoAutomaticaPromissoria, true, true);

		Label lblImpressoraPromissoria = new Label(impressaoPromissoria, SWT.NONE);
		lblImpressoraPromissoria.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraPromissoria, true, true);
		lblImpressoraPromissoria.setText(impressora);

		txtImpressoraPromissoria = new Text(impressaoPromissoria, SWT.BORDER);
		txtImpressoraPromissoria.setEnabled(false);
		txtImpressoraPromissoria.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraPromissoria, true, true);

		btnSelecionarImpressoraPromissoria = new Button(impressaoPromissoria, SWT.NONE);
		btnSelecionarImpressoraPromissoria.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// A cancelled dialog returns null and changes nothing.
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if (grupoImpressao == null)
					return;

				viewModel.getParametroImpressao().setGrupoImpressaoPromissoria(grupoImpressao);
				spinnerQuantidadeGeradaComprovantePromissoria.setEnabled(btnImpressoAutomaticaPromissoria.getSelection());
				initDataBinding();
			}

		});
		btnSelecionarImpressoraPromissoria.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarImpressoraPromissoria.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamentePromissoria());
		formToolkit.adapt(btnSelecionarImpressoraPromissoria, true, true);

		btnLimparImpressoraPromissoria = new Button(impressaoPromissoria, SWT.NONE);
		btnLimparImpressoraPromissoria.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removal requires confirmation, as in the receipt section.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID)
					return;

				limparImpressoraPromissoria();
			}

		});
		btnLimparImpressoraPromissoria.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparImpressoraPromissoria.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamentePromissoria());
		formToolkit.adapt(btnLimparImpressoraPromissoria, true, true);
		
		Section sctnExtratoContas = formToolkit.createSection(compositeFinanceiro, Section.TITLE_BAR);
		sctnExtratoContas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnExtratoContas);
		sctnExtratoContas.setText("Relatório extrato de contas");
		
		Composite compositeExtratoContas = formToolkit.createComposite(sctnExtratoContas, SWT.NONE);
		formToolkit.paintBordersFor(compositeExtratoContas);
		sctnExtratoContas.setClient(compositeExtratoContas);
		compositeExtratoContas.setLayout(new GridLayout(2, false));
		
		Label lblMargemEsquerdaExtratoContas = new Label(compositeExtratoContas, SWT.NONE);
		formToolkit.adapt(lblMargemEsquerdaExtratoContas, true, true);
		lblMargemEsquerdaExtratoContas.setText(margemEsquerda);
		
		// No bounds or tooltip are set here, so this margin uses the Spinner defaults.
		spnMargemEsquerdaExtratoContas = new Spinner(compositeExtratoContas, SWT.BORDER);
		formToolkit.adapt(spnMargemEsquerdaExtratoContas);
		formToolkit.paintBordersFor(spnMargemEsquerdaExtratoContas);
		
		Section sctnBoletoBancrio = formToolkit.createSection(compositeFinanceiro, Section.TITLE_BAR);
		sctnBoletoBancrio.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnBoletoBancrio);
		sctnBoletoBancrio.setText("Boleto bancário");
		
		Composite compositeBoletoBancario = formToolkit.createComposite(sctnBoletoBancrio, SWT.NONE);
		formToolkit.paintBordersFor(compositeBoletoBancario);
		sctnBoletoBancrio.setClient(compositeBoletoBancario);
		compositeBoletoBancario.setLayout(new GridLayout(1, false));
		
		// This check box has no listener or enabling logic; its state depends only on data
		// binding.
		btnImpressoAutomaticaBoleto = new Button(compositeBoletoBancario, SWT.CHECK);
		formToolkit.adapt(btnImpressoAutomaticaBoleto, true, true);
		btnImpressoAutomaticaBoleto.setText("Impressão automatica do boleto bancário apos emissão");
		
		Section sctnComprovanteParcela = formToolkit.createSection(compositeFinanceiro, Section.TITLE_BAR);
		sctnComprovanteParcela.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnComprovanteParcela);
		sctnComprovanteParcela.setText("Comprovante de Parcela");
		
		Composite impressaoCompParcelas = formToolkit.createComposite(sctnComprovanteParcela, SWT.NONE);
		formToolkit.paintBordersFor(impressaoCompParcelas);
		sctnComprovanteParcela.setClient(impressaoCompParcelas);
		impressaoCompParcelas.setLayout(new GridLayout(8, false));
		
		Label lblModeloImpressoraParcelas = new Label(impressaoCompParcelas, SWT.NONE);
		lblModeloImpressoraParcelas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModeloImpressoraParcelas, true, true);
		lblModeloImpressoraParcelas.setText(modelo);
		
		cvImpressoraParcelas = new ComboViewer(impressaoCompParcelas, SWT.READ_ONLY);
		cvImpressoraParcelas.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Same A4 rule and the same empty-selection caveat as the other model combos.
				TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper.getObject(cvImpressoraParcelas.getSelection());
				if(impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_A4)) {
					spnMargemParcelas.setEnabled(false);
				} else {
					spnMargemParcelas.setEnabled(true);
				}
			}
		});
		Combo comboImpressoraParcelas = cvImpressoraParcelas.getCombo();
		cvImpressoraParcelas.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}

		});
		GridData gdcomboImpressoraParcelas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdcomboImpressoraParcelas.widthHint = 100;
		comboImpressoraParcelas.setLayoutData(gdcomboImpressoraParcelas);
		formToolkit.paintBordersFor(comboImpressoraParcelas);
		cvImpressoraParcelas.setContentProvider(ArrayContentProvider.getInstance());
		cvImpressoraParcelas.setInput(TipoImpressoraEnum.getTipoImpressao58mm());
		
		Label lblMargemEsquerdaParcelas = new Label(impressaoCompParcelas, SWT.NONE);
		lblMargemEsquerdaParcelas.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaParcelas, true, true);
		
		spnMargemParcelas = new Spinner(impressaoCompParcelas, SWT.BORDER);
		formToolkit.adapt(spnMargemParcelas);
		formToolkit.paintBordersFor(spnMargemParcelas);
		spnMargemParcelas.setToolTipText(mensagemMargemEsquerda);
		// Bounds 0 to 20 match the tooltip message.
		spnMargemParcelas.setMaximum(20);
		spnMargemParcelas.setMinimum(0);
		
		Label lblQuantidadeGeradaComprovanteParcelas = new Label(impressaoCompParcelas, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaComprovanteParcelas, true, true);
		lblQuantidadeGeradaComprovanteParcelas.setText("Quantidade gerada");
		
		spinnerComprovanteParcelas = new Spinner(impressaoCompParcelas, SWT.BORDER);
		// There is no minimum here, so 0 copies can be entered.
		spinnerComprovanteParcelas.setSelection(1);
		spinnerComprovanteParcelas.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteParcelas());
		formToolkit.adapt(spinnerComprovanteParcelas);
		formToolkit.paintBordersFor(spinnerComprovanteParcelas);
		// Filler labels complete the 8-column row, as in the receipt section.
		new Label(impressaoCompParcelas, SWT.NONE);
		new Label(impressaoCompParcelas, SWT.NONE);
		
		btnImpressoAutomaticaParcelas = new Button(impressaoCompParcelas, SWT.CHECK);
		btnImpressoAutomaticaParcelas.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		btnImpressoAutomaticaParcelas.setText("Impressão automática do comprovante de parcelas");
		btnImpressoAutomaticaParcelas.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				btnSelecionarImpressoraParcelas.setEnabled(btnImpressoAutomaticaParcelas.getSelection());
				btnLimparImpressoraParcelas.setEnabled(btnImpressoAutomaticaParcelas.getSelection());
				spinnerComprovanteParcelas.setEnabled(btnImpressoAutomaticaParcelas.getSelection());
				if (!btnImpressoAutomaticaParcelas.getSelection()) {
					// Unchecking automatic printing clears the installment printer group.
					limparImpressoraParcelas();
				}
			}

		});
		formToolkit.adapt(btnImpressoAutomaticaParcelas, true, true);
		
		Label lblImpressoraParcelas = new Label(impressaoCompParcelas, SWT.NONE);
		lblImpressoraParcelas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraParcelas, true, true);
		lblImpressoraParcelas.setText(impressora);
		
		txtImpressoraParcelas = new Text(impressaoCompParcelas, SWT.BORDER);
		txtImpressoraParcelas.setEnabled(false);
		txtImpressoraParcelas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraParcelas, true, true);
		
		btnSelecionarImpressoraParcelas = new Button(impressaoCompParcelas, SWT.NONE);
		btnSelecionarImpressoraParcelas.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result from the dialog means cancel, and the existing group is kept.
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if (grupoImpressao == null)
					return;

				viewModel.getParametroImpressao().setGrupoImpressaoParcelas(grupoImpressao);
				spinnerComprovanteParcelas.setEnabled(btnImpressoAutomaticaParcelas.getSelection());
				// Refreshes the bound fields so the printer text shows the new group.
				initDataBinding();
			}

		});
		btnSelecionarImpressoraParcelas.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarImpressoraParcelas.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteParcelas());
		formToolkit.adapt(btnSelecionarImpressoraParcelas, true, true);
		
		btnLimparImpressoraParcelas = new Button(impressaoCompParcelas, SWT.NONE);
		btnLimparImpressoraParcelas.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only a Yes answer clears the installment printer.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != IDialogConstants.YES_ID)
					return;
				
				limparImpressoraParcelas();
			}

		});
		btnLimparImpressoraParcelas.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparImpressoraParcelas.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteParcelas());
		formToolkit.adapt(btnLimparImpressoraParcelas, true, true);
		
		// The binding runs only after all three sections exist, because it fills fields from every
		// section. ativarDesativarComboPedido follows it so it sees the values the binding just
		// set.
		initDataBinding();
		ativarDesativarComboPedido();
	}

}
