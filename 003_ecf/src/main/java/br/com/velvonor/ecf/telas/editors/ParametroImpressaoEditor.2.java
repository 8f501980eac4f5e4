package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroImpressaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressao;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ModeloEtiquetaEnderecamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;

import com.google.common.collect.Lists;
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
 * Editor for the print parameters. Each document section pairs an automatic-print checkbox with
 * buttons that pick or clear a print group, and a "Quantidade gerada" spinner.
 */
public class ParametroImpressaoEditor extends VelvonorEditor {
	
	protected FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private ParametroImpressaoViewModel viewModel;
	
	private String modelo = "Modelo";
	private String  impressora ="Impressora";
	private String margemEsquerda ="Margem esquerda";
	private String mensagemMargemEsquerda ="A margem deve ser entre 0 a 20";
	private String perguntaRemoverImpressora = "Deseja realmente remover a impressora?";
	private TabFolder tabFolderPreferencias;
	private Button btnAcionarGuilhotinhaAutomaticamente;

	private Button btnPerguntarSeDesejaImprimir;

	private Button btnImpressoAutomaticaCondicional;

	private Button btnImpressoAutomaticaDevolucaoTroca;

	private Button btnImpressoAutomaticaExtratoCfe;

	private Button btnImpressaoAutomaticaVale;

	private Button btnImpressoAutomaticaNFCe;

	private Button btnImpressaoAutomaticaNFe;

	private Button btnImpressoAutomaticaAuxiliarVenda;

	private Button btnSelecionarImpressoraDanfeNFCe;

	private Button btnSelecionarImpressoraDanfe;

	private Button btnSelecionarImpressoraExtratoCfe;

	private Button btnSelecionarImpressoraAuxVenda;

	private Button btnSelecionarImpressoraTermoCondicional;

	private Button btnSelecionarImpressoraDevolucaoTroca;

	private Button btnSelecionarImpressoraValeCompras;
	private Button btnLimparImpressoraDanfeNFCe;
	private Button btnLimparImpressoraDanfe;
	private Button btnLimparImpressoraExtratoCfe;
	private Button btnLimparImpressoraAuxVenda;
	private Button btnLimparImpressoraTermoCondicional;
	private Button btnLimparImpressoraDevolucaoTroca;
	private Button btnLimparImpressoraValeCompras;
	private Button btnImprimirEtiquetaEnderecamento;
	private Button btnImprimirAutomaticamenteComprovanteAdiantamentoConta;
	private Button btnSelecionarImpressoraComprovanteAdiantamento;
	private Button btnLimparComprovanteAdiantamento;
	private Button btnAgruparComprovanteAuxiliar;
	private Button btnValeDevolucao;
	private Button btnAutoAuxServico;
	private Button btnExportarObservacaoAuxServico;
	private Button btnImpressoraAuxServico;
	private Button btnLimparAuxServico;
	private Button btnImprimirSaldoCliente;

	private Button btnMostrarValoresPagarNFC;

	private ComboViewer cvImpressoraNfce;

	private ComboViewer cvImpressoraAuxVenda;

	private ComboViewer cvImpressoraCondicional;

	private ComboViewer cvImpressoraDevolucaoTroca;

	private ComboViewer cvImpressoraExtratoCfe;

	private ComboViewer cvImpressoraValeCompra;

	private ComboViewer cvImpressoraAuxServico;

	private ComboViewer cvImpressoraAdiantamento;
	private ComboViewer cvTipoEtiquetaEnderecamento;

	private Spinner spnMargemDanfeNfce;
	private Spinner spnQuantidadeItensFoco;
	private Spinner spnMargemAux;
	private Spinner spnMargemCondicional;
	private Spinner spnMargemDevolucaoTroca;
	private Spinner spnrMargemExtratoCfe;
	private Spinner spnMargemVale;
	private Spinner spnAuxServico;
	private Spinner spnMargemAdiantamento;

	private Spinner spinnerQuantidadeGeradaComprovanteAuxiliarVenda;

	private Spinner spinnerQuantidadeGeradaDanfe;

	private Spinner spinnerQuantidadeGeradaCfe;

	private Spinner spinnerQuantidadeGeradaCondicional;

	private Spinner spinnerQuantidadeGeradaDevolucao;

	private Spinner spinnerValeCompra;

	private Spinner spinnerQuantidadeDanfeNfc;

	private Spinner spinnerQuantidadeAuxServico;

	private Text txtImpressoraDanfeNfce;

	private Text txtImpressoraDanfe;

	private Text txtImpressoraAuxVenda;

	private Text txtImpressoraExtratoCfe;

	private Text txtImpressoraTermoCondicional;

	private Text txtImpressoraDevolucaoTroca;

	private Text txtImpressoraValeCompras;

	private Text txtImpressoraAdiantamento;

	private Text txtImpressoraAuxServico;


	/*
	 * Builds the "Vendas" tab: the print options for each sale document and
	 * the buttons that select or clear its printer.
	 */
	private void createTabItemVendas()  {
		// Builds the "Vendas" tab. Every widget reads viewModel.getParametroImpressao() while it
		// is built, so viewModel must be set before this runs, or the first such read throws.
		TabItem tbtmImpressaoVendas = new TabItem(tabFolderPreferencias, SWT.NONE);
		tbtmImpressaoVendas.setText("Vendas");
		tbtmImpressaoVendas.setImage(ResourceManager.getPluginImage("nfc/nfc16.png"));

		Composite compositeImpressaoVendas = new Composite(tabFolderPreferencias, SWT.NONE);
		tbtmImpressaoVendas.setControl(compositeImpressaoVendas);
		formToolkit.paintBordersFor(compositeImpressaoVendas);
		compositeImpressaoVendas.setLayout(new GridLayout(2, false));
		
		Section sctnGuilhotinaimpressoraNo = formToolkit.createSection(compositeImpressaoVendas, Section.TITLE_BAR);
		sctnGuilhotinaimpressoraNo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnGuilhotinaimpressoraNo);
		sctnGuilhotinaimpressoraNo.setText("Guilhotina (impressora térmica)");
		
		Composite compositeGuilhotina = new Composite(sctnGuilhotinaimpressoraNo, SWT.NONE);
		formToolkit.adapt(compositeGuilhotina);
		formToolkit.paintBordersFor(compositeGuilhotina);
		sctnGuilhotinaimpressoraNo.setClient(compositeGuilhotina);
		GridLayout gl_compositeGuilhotina = new GridLayout(1, false);
		compositeGuilhotina.setLayout(gl_compositeGuilhotina);
		
		btnAcionarGuilhotinhaAutomaticamente = new Button(compositeGuilhotina, SWT.CHECK);
		formToolkit.adapt(btnAcionarGuilhotinhaAutomaticamente, true, true);
		btnAcionarGuilhotinhaAutomaticamente.setText("Acionar guilhotina automaticamente após a impressão");
		
		Section sctnImpressoesGerais = formToolkit.createSection(compositeImpressaoVendas, Section.TITLE_BAR);
		sctnImpressoesGerais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnImpressoesGerais);
		sctnImpressoesGerais.setText("Impressões Gerais");
		
		Composite compositeImpressoesGerais = new Composite(sctnImpressoesGerais, SWT.NONE);
		formToolkit.adapt(compositeImpressoesGerais);
		formToolkit.paintBordersFor(compositeImpressoesGerais);
		sctnImpressoesGerais.setClient(compositeImpressoesGerais);
		compositeImpressoesGerais.setLayout(new GridLayout(2, false));
		
		btnPerguntarSeDesejaImprimir = new Button(compositeImpressoesGerais, SWT.CHECK);
		formToolkit.adapt(btnPerguntarSeDesejaImprimir, true, true);
		btnPerguntarSeDesejaImprimir.setText("Perguntar se deseja imprimir");
		// "Perguntar se deseja imprimir" and the automatic-print checkboxes of NFC-e, NF-e, CF-e
		// SAT, auxiliar venda and devolução/troca exclude each other: while asking is on, those
		// checkboxes are disabled. The condicional, vale-compra, adiantamento and auxiliar de
		// serviço checkboxes are not touched here.
		btnPerguntarSeDesejaImprimir.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The focus-item count spinner only takes input while asking is on.
				spnQuantidadeItensFoco.setEnabled(btnPerguntarSeDesejaImprimir.getSelection());
				btnImpressoAutomaticaAuxiliarVenda.setEnabled(!btnPerguntarSeDesejaImprimir.getSelection());
				
				btnImpressoAutomaticaNFCe.setEnabled(!btnPerguntarSeDesejaImprimir.getSelection());
				
				btnImpressoAutomaticaExtratoCfe.setEnabled(!btnPerguntarSeDesejaImprimir.getSelection());
				btnImpressoAutomaticaDevolucaoTroca.setEnabled(!btnPerguntarSeDesejaImprimir.getSelection());
				btnImpressaoAutomaticaNFe.setEnabled(!btnPerguntarSeDesejaImprimir.getSelection());
				
				// With asking off, each select and clear button follows its own checkbox again.
				// Otherwise a button enabled during asking would stay usable for a document that
				// no longer prints automatically.
				if(btnPerguntarSeDesejaImprimir.getSelection()==false) {
				
					btnSelecionarImpressoraDanfe.setEnabled(btnImpressaoAutomaticaNFe.getSelection());
					btnSelecionarImpressoraAuxVenda.setEnabled(btnImpressoAutomaticaAuxiliarVenda.getSelection());
					btnSelecionarImpressoraDanfeNFCe.setEnabled(btnImpressoAutomaticaNFCe.getSelection());
					btnSelecionarImpressoraDevolucaoTroca.setEnabled(btnImpressoAutomaticaDevolucaoTroca.getSelection());
					btnSelecionarImpressoraExtratoCfe.setEnabled(btnImpressoAutomaticaExtratoCfe.getSelection());
					
					btnLimparImpressoraAuxVenda.setEnabled(btnImpressoAutomaticaAuxiliarVenda.getSelection());
					btnLimparImpressoraDanfe.setEnabled(btnImpressaoAutomaticaNFe.getSelection());
					btnLimparImpressoraDanfeNFCe.setEnabled(btnImpressoAutomaticaNFCe.getSelection());
					btnLimparImpressoraDevolucaoTroca.setEnabled(btnImpressoAutomaticaDevolucaoTroca.getSelection());
					btnLimparImpressoraExtratoCfe.setEnabled(btnImpressoAutomaticaExtratoCfe.getSelection());
				
				}else {
					btnSelecionarImpressoraDanfe.setEnabled(true);
					btnSelecionarImpressoraAuxVenda.setEnabled(true);
					btnSelecionarImpressoraDanfeNFCe.setEnabled(true);
					btnSelecionarImpressoraDevolucaoTroca.setEnabled(true);
					btnSelecionarImpressoraExtratoCfe.setEnabled(true);
					
					btnLimparImpressoraAuxVenda.setEnabled(true);
					btnLimparImpressoraDanfe.setEnabled(true);
					btnLimparImpressoraDanfeNFCe.setEnabled(true);
					btnLimparImpressoraDevolucaoTroca.setEnabled(true);
					btnLimparImpressoraExtratoCfe.setEnabled(true);
				
				}
				
				
			}
		});
		// Empty label filling the second grid cell, so the next label starts a new row.
		new Label(compositeImpressoesGerais, SWT.NONE);
		
		Label lblQuantidadeItensFoco = new Label(compositeImpressoesGerais, SWT.NONE);
		lblQuantidadeItensFoco.setText("Quantidade de itens para definir o foco");
		formToolkit.adapt(lblQuantidadeItensFoco, true, true);
		
		spnQuantidadeItensFoco = new Spinner(compositeImpressoesGerais, SWT.BORDER);
		formToolkit.adapt(spnQuantidadeItensFoco);
		formToolkit.paintBordersFor(spnQuantidadeItensFoco);
		// Range 0 to 20. setMaximum runs first so that 20 never falls outside the bounds while the
		// minimum is set.
		spnQuantidadeItensFoco.setMaximum(20);
		spnQuantidadeItensFoco.setMinimum(0);
		
		//DANFE NFC-e -------------------------------------------------
		
		Section sctnImpressoDeNfce = formToolkit.createSection(compositeImpressaoVendas, Section.TITLE_BAR);
		sctnImpressoDeNfce.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnImpressoDeNfce);
		sctnImpressoDeNfce.setText("DANFE NFC-e");
		
		Composite impressaoNfce = formToolkit.createComposite(sctnImpressoDeNfce, SWT.NONE);
		formToolkit.paintBordersFor(impressaoNfce);
		sctnImpressoDeNfce.setClient(impressaoNfce);
		// Eight columns. The checkboxes below span all 8, and the printer text spans 5 so that the
		// text and its two buttons fill one row after the label.
		impressaoNfce.setLayout(new GridLayout(8, false));

		Label lblModelo = new Label(impressaoNfce, SWT.NONE);
		lblModelo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModelo, true, true);
		lblModelo.setText(modelo);

		cvImpressoraNfce = new ComboViewer(impressaoNfce, SWT.READ_ONLY);
		// A4 output disables the left margin spinner, and every other printer type enables it. The
		// cast assumes the combo only ever holds TipoImpressoraEnum values from its input.
		cvImpressoraNfce.addSelectionChangedListener(event -> {
			TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper.getObject(cvImpressoraNfce.getSelection());
			if(!impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_A4)){
				spnMargemDanfeNfce.setEnabled(true);
			} else {
				spnMargemDanfeNfce.setEnabled(false);
			}
		});
		Combo comboImpressora = cvImpressoraNfce.getCombo();
		cvImpressoraNfce.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}
		});
		GridData gdComboImpressora = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboImpressora.widthHint = 100;
		comboImpressora.setLayoutData(gdComboImpressora);
		formToolkit.paintBordersFor(comboImpressora);
		cvImpressoraNfce.setContentProvider(ArrayContentProvider.getInstance());
		// Offers the list returned by getTipoImpressao58mm; the label of each entry comes from
		// getImpressora.
		cvImpressoraNfce.setInput(TipoImpressoraEnum.getTipoImpressao58mm());
		
		
		Label lblMargemEsquerdaDanfe = new Label(impressaoNfce, SWT.NONE);
		lblMargemEsquerdaDanfe.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaDanfe, true, true);
		
		spnMargemDanfeNfce = new Spinner(impressaoNfce, SWT.BORDER);
		formToolkit.adapt(spnMargemDanfeNfce);
		formToolkit.paintBordersFor(spnMargemDanfeNfce);
		spnMargemDanfeNfce.setToolTipText(mensagemMargemEsquerda);
		// Left margin from 0 to 20, the same range as the tooltip text in mensagemMargemEsquerda.
		spnMargemDanfeNfce.setMaximum(20);
		spnMargemDanfeNfce.setMinimum(0);
		
		Label lblQuantidadeGeradaDanfeNfc = new Label(impressaoNfce, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaDanfeNfc, true, true);
		lblQuantidadeGeradaDanfeNfc.setText("Quantidade gerada");
		
		spinnerQuantidadeDanfeNfc = new Spinner(impressaoNfce, SWT.BORDER);
		spinnerQuantidadeDanfeNfc.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		// The minimum is set before the selection, so the copy count starts at 1 and can never go
		// below 1.
		spinnerQuantidadeDanfeNfc.setMinimum(1);
		spinnerQuantidadeDanfeNfc.setSelection(1);
		// Copy count can only be edited while automatic NFC-e printing is stored as on.
		spinnerQuantidadeDanfeNfc.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteNFCe());
		formToolkit.adapt(spinnerQuantidadeDanfeNfc);
		formToolkit.paintBordersFor(spinnerQuantidadeDanfeNfc);

		btnImpressoAutomaticaNFCe = new Button(impressaoNfce, SWT.CHECK);
		btnImpressoAutomaticaNFCe.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		btnImpressoAutomaticaNFCe.setText("Impressão automática após a transmissão da NFC-e");
		btnImpressoAutomaticaNFCe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Turning automatic printing on or off switches the select and clear buttons and
				// the copy count with it.
				btnSelecionarImpressoraDanfeNFCe.setEnabled(btnImpressoAutomaticaNFCe.getSelection());
				btnLimparImpressoraDanfeNFCe.setEnabled(btnImpressoAutomaticaNFCe.getSelection());
				spinnerQuantidadeDanfeNfc.setEnabled(btnImpressoAutomaticaNFCe.getSelection());
				
				// Unchecking also clears the chosen print group, without the confirmation that the
				// clear button asks for.
				if(!btnImpressoAutomaticaNFCe.getSelection()) {
					limparImpressoraDanfeNfc();
				}
				
			}
		});
		formToolkit.adapt(btnImpressoAutomaticaNFCe, true, true);

		// Starts disabled when the saved parameters ask before printing, matching the rule in the
		// ask listener.
		btnImpressoAutomaticaNFCe.setEnabled(!viewModel.getParametroImpressao().isPerguntarSeDesejaImprimir());

		btnMostrarValoresPagarNFC = new Button(impressaoNfce, SWT.CHECK);
		btnMostrarValoresPagarNFC.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		formToolkit.adapt(btnMostrarValoresPagarNFC, true, true);
		btnMostrarValoresPagarNFC.setText("Imprimir saldo de contas do cliente no comprovante");
		
		Label lblImpressoraDanfeNfce = new Label(impressaoNfce, SWT.NONE);
		lblImpressoraDanfeNfce.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraDanfeNfce, true, true);
		lblImpressoraDanfeNfce.setText(impressora);
		
		txtImpressoraDanfeNfce = new Text(impressaoNfce, SWT.BORDER);
		txtImpressoraDanfeNfce.setEnabled(false);
		txtImpressoraDanfeNfce.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraDanfeNfce, true, true);
		
		btnSelecionarImpressoraDanfeNFCe = new Button(impressaoNfce, SWT.NONE);
		btnSelecionarImpressoraDanfeNFCe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A cancelled dialog returns null and leaves the current group as it is.
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if(grupoImpressao == null) {
					return;
				}
				viewModel.getParametroImpressao().setGrupoImpressaoDanfeNfce(grupoImpressao);
				// Re-reads the checkbox after a selection, then initDataBinding refreshes the
				// widgets from the view model so the printer text shows the new group.
				spinnerQuantidadeDanfeNfc.setEnabled(btnImpressoAutomaticaNFCe.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraDanfeNFCe.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// This call and the next both set the enabled state, and the later one decides it. The
		// button ends up enabled only when the logged-in company's parameters exist and ask before
		// printing.
		btnSelecionarImpressoraDanfeNFCe.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteNFCe());
		// Checks for null first, because getParametroImpressaoEmpresaLogada may return no
		// parameters.
		btnSelecionarImpressoraDanfeNFCe.setEnabled(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null && ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isPerguntarSeDesejaImprimir());
		formToolkit.adapt(btnSelecionarImpressoraDanfeNFCe, true, true);
		
		btnLimparImpressoraDanfeNFCe = new Button(impressaoNfce, SWT.NONE);
		btnLimparImpressoraDanfeNFCe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any answer other than 2 keeps the current printer.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != 2) {
					return;
				}
				
				limparImpressoraDanfeNfc();
			}
		});
		btnLimparImpressoraDanfeNFCe.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// As with the select button, the following call decides the final enabled state.
		btnLimparImpressoraDanfeNFCe.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteNFCe());
		btnLimparImpressoraDanfeNFCe.setEnabled(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null &&  ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isPerguntarSeDesejaImprimir());
		formToolkit.adapt(btnLimparImpressoraDanfeNFCe, true, true);
		
		// DANFE NFe -----------------------------------------------------------------------
		
		Section sctnImpressoDeNFe = formToolkit.createSection(compositeImpressaoVendas, Section.TITLE_BAR);
		sctnImpressoDeNFe.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnImpressoDeNFe);
		sctnImpressoDeNFe.setText("DANFE");
		
		Composite impressaoNfe = formToolkit.createComposite(sctnImpressoDeNFe, SWT.NONE);
		formToolkit.paintBordersFor(impressaoNfe);
		sctnImpressoDeNFe.setClient(impressaoNfe);
		// Six columns: the NF-e checkbox spans 2 cells, the copy count 3, and the address-label
		// checkbox all 6.
		impressaoNfe.setLayout(new GridLayout(6, false));

		btnImpressaoAutomaticaNFe = new Button(impressaoNfe, SWT.CHECK);
		btnImpressaoAutomaticaNFe.setText("Impressão automática após a transmissão da NF-e");
		btnImpressaoAutomaticaNFe.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btnImpressaoAutomaticaNFe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same coupling as the NFC-e checkbox: the buttons and copy count follow the
				// checkbox, and unchecking clears the group.
				btnSelecionarImpressoraDanfe.setEnabled(btnImpressaoAutomaticaNFe.getSelection());
				btnLimparImpressoraDanfe.setEnabled(btnImpressaoAutomaticaNFe.getSelection());
				spinnerQuantidadeGeradaDanfe.setEnabled(btnImpressaoAutomaticaNFe.getSelection());
				
				if(!btnImpressaoAutomaticaNFe.getSelection()) {
					limparImpressoraDanfeNf();
				}
				
			}
		});

		formToolkit.adapt(btnImpressaoAutomaticaNFe, true, true);

		// Disabled while the saved parameters ask before printing.
		btnImpressaoAutomaticaNFe.setEnabled(!viewModel.getParametroImpressao().isPerguntarSeDesejaImprimir());
		
		Label lblQuantidadeGeradaDanfe = new Label(impressaoNfe, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaDanfe, true, true);
		lblQuantidadeGeradaDanfe.setText("Quantidade gerada");
		
		spinnerQuantidadeGeradaDanfe = new Spinner(impressaoNfe, SWT.BORDER);
		spinnerQuantidadeGeradaDanfe.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		spinnerQuantidadeGeradaDanfe.setMinimum(1);
		spinnerQuantidadeGeradaDanfe.setSelection(1);
		spinnerQuantidadeGeradaDanfe.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteNFe());
		formToolkit.adapt(spinnerQuantidadeGeradaDanfe);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaDanfe);

		Label lblImpressoraDanfe = new Label(impressaoNfe, SWT.NONE);
		lblImpressoraDanfe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraDanfe, true, true);
		lblImpressoraDanfe.setText(impressora);
		
		txtImpressoraDanfe = new Text(impressaoNfe, SWT.BORDER);
		txtImpressoraDanfe.setEnabled(false);
		txtImpressoraDanfe.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtImpressoraDanfe, true, true);
		
		btnSelecionarImpressoraDanfe = new Button(impressaoNfe, SWT.NONE);
		
		btnSelecionarImpressoraDanfe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if(grupoImpressao == null) {
					return;
				}
				viewModel.getParametroImpressao().setGrupoImpressaoDanfe(grupoImpressao);
				spinnerQuantidadeGeradaDanfe.setEnabled(btnImpressaoAutomaticaNFe.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraDanfe.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Overridden by the next call, which bases the state on the logged-in company asking
		// before printing.
		btnSelecionarImpressoraDanfe.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteNFe());
		btnSelecionarImpressoraDanfe.setEnabled(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null && ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isPerguntarSeDesejaImprimir());
		formToolkit.adapt(btnSelecionarImpressoraDanfe, true, true);
		
		btnLimparImpressoraDanfe = new Button(impressaoNfe, SWT.NONE);
		btnLimparImpressoraDanfe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any answer other than 2 keeps the current printer.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != 2) {
					return;
				}
				
				limparImpressoraDanfeNf();
			}
		});
		btnLimparImpressoraDanfe.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// The next call decides the final enabled state.
		btnLimparImpressoraDanfe.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteNFe());
		btnLimparImpressoraDanfe.setEnabled(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null &&  ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isPerguntarSeDesejaImprimir());
		formToolkit.adapt(btnLimparImpressoraDanfe, true, true);

		btnImprimirEtiquetaEnderecamento = new Button(impressaoNfe, SWT.CHECK);
		btnImprimirEtiquetaEnderecamento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		btnImprimirEtiquetaEnderecamento.setText("Solicitar impressão de etiqueta de endereçamento ao salvar a NF-e");
		formToolkit.adapt(btnImprimirEtiquetaEnderecamento, true, true);

		Label lblTamanhoEtiquetaEnderecamento = new Label(impressaoNfe, SWT.NONE);
		lblTamanhoEtiquetaEnderecamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTamanhoEtiquetaEnderecamento, true, true);
		lblTamanhoEtiquetaEnderecamento.setText("Tamanho da etiqueta");

		cvTipoEtiquetaEnderecamento = new ComboViewer(impressaoNfe, SWT.READ_ONLY);
		Combo comboTipoEtiquetaEnderecamento = cvTipoEtiquetaEnderecamento.getCombo();
		comboTipoEtiquetaEnderecamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboTipoEtiquetaEnderecamento);
		cvTipoEtiquetaEnderecamento.setContentProvider(ArrayContentProvider.getInstance());
		// Lists every ModeloEtiquetaEnderecamentoEnum value, labelled by getDescricao.
		cvTipoEtiquetaEnderecamento.setInput(ModeloEtiquetaEnderecamentoEnum.values());
		cvTipoEtiquetaEnderecamento.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ModeloEtiquetaEnderecamentoEnum) element).getDescricao();
			}
		});

		//EXTRATO CFE -------------------------------------------------------------------------------
		Section sctnImpressoExtratoCfe = formToolkit.createSection(compositeImpressaoVendas, Section.TITLE_BAR);
		sctnImpressoExtratoCfe.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnImpressoExtratoCfe);
		sctnImpressoExtratoCfe.setText("Extrato CF-e SAT");
		
		Composite impressaoExtratoCfe = formToolkit.createComposite(sctnImpressoExtratoCfe, SWT.NONE);
		formToolkit.paintBordersFor(impressaoExtratoCfe);
		sctnImpressoExtratoCfe.setClient(impressaoExtratoCfe);
		impressaoExtratoCfe.setLayout(new GridLayout(8, false));
		
		Label lblModeloImpressoraCfe = new Label(impressaoExtratoCfe, SWT.NONE);
		lblModeloImpressoraCfe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModeloImpressoraCfe, true, true);
		lblModeloImpressoraCfe.setText(modelo);
		
		cvImpressoraExtratoCfe = new ComboViewer(impressaoExtratoCfe, SWT.READ_ONLY);
		// A4 disables the margin and any other type enables it. The condition is the inverse of
		// the NFC-e listener's, with the same result.
		cvImpressoraExtratoCfe.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper.getObject(cvImpressoraExtratoCfe.getSelection());
				if(impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_A4)){
					spnrMargemExtratoCfe.setEnabled(false);
				} else {
					spnrMargemExtratoCfe.setEnabled(true);
				}
			}
		});
		Combo comboImpressoraExtratoCfe = cvImpressoraExtratoCfe.getCombo();
		cvImpressoraExtratoCfe.setContentProvider(ArrayContentProvider.getInstance());
		cvImpressoraExtratoCfe.setInput(TipoImpressoraEnum.getTipoImpressao58mm());
		cvImpressoraExtratoCfe.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}
		});
		GridData gdComboImpressoraCfe = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboImpressoraCfe.widthHint = 100;
		comboImpressoraExtratoCfe.setLayoutData(gdComboImpressoraCfe);
		formToolkit.paintBordersFor(comboImpressoraExtratoCfe);
		
		Label lblMargemEsquerdaExtratoCfe = new Label(impressaoExtratoCfe, SWT.NONE);
		lblMargemEsquerdaExtratoCfe.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaExtratoCfe, true, true);
		
		spnrMargemExtratoCfe = new Spinner(impressaoExtratoCfe, SWT.BORDER);
		formToolkit.adapt(spnrMargemExtratoCfe);
		formToolkit.paintBordersFor(spnrMargemExtratoCfe);
		spnrMargemExtratoCfe.setToolTipText(mensagemMargemEsquerda);
		spnrMargemExtratoCfe.setMaximum(20);
		spnrMargemExtratoCfe.setMinimum(0);
		
		Label lblQuantidadeGeradaCfe = new Label(impressaoExtratoCfe, SWT.NONE);
		lblQuantidadeGeradaCfe.setText("Quantidade gerada");
		formToolkit.adapt(lblQuantidadeGeradaCfe, true, true);
		
		spinnerQuantidadeGeradaCfe = new Spinner(impressaoExtratoCfe, SWT.BORDER);
		spinnerQuantidadeGeradaCfe.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		spinnerQuantidadeGeradaCfe.setMinimum(1);
		spinnerQuantidadeGeradaCfe.setSelection(1);
		spinnerQuantidadeGeradaCfe.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteExtratoCfe());
		formToolkit.adapt(spinnerQuantidadeGeradaCfe);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaCfe);
		
		btnImpressoAutomaticaExtratoCfe = new Button(impressaoExtratoCfe, SWT.CHECK);
		btnImpressoAutomaticaExtratoCfe.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		btnImpressoAutomaticaExtratoCfe.setText("Impressão automática após transmissão do CF-e SAT");
		btnImpressoAutomaticaExtratoCfe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Enables or disables the CF-e SAT select and clear buttons and copy count
				// together, and clears the group when unchecked.
				btnSelecionarImpressoraExtratoCfe.setEnabled(btnImpressoAutomaticaExtratoCfe.getSelection());
				btnLimparImpressoraExtratoCfe.setEnabled(btnImpressoAutomaticaExtratoCfe.getSelection());
				spinnerQuantidadeGeradaCfe.setEnabled(btnImpressoAutomaticaExtratoCfe.getSelection());
				
				if(!btnImpressoAutomaticaExtratoCfe.getSelection()) {
					limparImpressoraExtratoCfe();
				}
				
			}
		});
		formToolkit.adapt(btnImpressoAutomaticaExtratoCfe, true, true);

		// Disabled while the saved parameters ask before printing.
		btnImpressoAutomaticaExtratoCfe.setEnabled(!viewModel.getParametroImpressao().isPerguntarSeDesejaImprimir());

		Label lblImpressoraExtratoCfe = new Label(impressaoExtratoCfe, SWT.NONE);
		lblImpressoraExtratoCfe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraExtratoCfe, true, true);
		lblImpressoraExtratoCfe.setText(impressora);
		
		txtImpressoraExtratoCfe = new Text(impressaoExtratoCfe, SWT.BORDER);
		txtImpressoraExtratoCfe.setEnabled(false);
		txtImpressoraExtratoCfe.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraExtratoCfe, true, true);
		
		btnSelecionarImpressoraExtratoCfe = new Button(impressaoExtratoCfe, SWT.NONE);
		btnSelecionarImpressoraExtratoCfe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if(grupoImpressao == null) {
					return;
				}
				viewModel.getParametroImpressao().setGrupoImpressaoExtratoCfe(grupoImpressao);
				spinnerQuantidadeGeradaCfe.setEnabled(btnImpressoAutomaticaExtratoCfe.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraExtratoCfe.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// The next call decides the final enabled state from the logged-in company's parameters.
		btnSelecionarImpressoraExtratoCfe.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteExtratoCfe());
		btnSelecionarImpressoraExtratoCfe.setEnabled(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null && ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isPerguntarSeDesejaImprimir());
		formToolkit.adapt(btnSelecionarImpressoraExtratoCfe, true, true);
		
		btnLimparImpressoraExtratoCfe = new Button(impressaoExtratoCfe, SWT.NONE);
		btnLimparImpressoraExtratoCfe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any answer other than 2 keeps the current printer.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != 2) {
					return;
				}

				limparImpressoraExtratoCfe();
			}
		});
		btnLimparImpressoraExtratoCfe.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// The next call decides the final enabled state.
		btnLimparImpressoraExtratoCfe.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteExtratoCfe());
		btnLimparImpressoraExtratoCfe.setEnabled(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null &&  ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isPerguntarSeDesejaImprimir());
		formToolkit.adapt(btnLimparImpressoraExtratoCfe, true, true);

		//IMPRESSO DE AUXILIAR VENDA--------------------------------------------------------------
		Section sctnImpressoDeAuxVenda = formToolkit.createSection(compositeImpressaoVendas, Section.TITLE_BAR);
		sctnImpressoDeAuxVenda.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnImpressoDeAuxVenda);
		sctnImpressoDeAuxVenda.setText("Comprovante auxiliar venda");
		
		Composite impressaoAuxVenda = formToolkit.createComposite(sctnImpressoDeAuxVenda, SWT.NONE);
		formToolkit.paintBordersFor(impressaoAuxVenda);
		sctnImpressoDeAuxVenda.setClient(impressaoAuxVenda);
		impressaoAuxVenda.setLayout(new GridLayout(8, false));
		
		Label lblModeloImpressoraAuxVenda = new Label(impressaoAuxVenda, SWT.NONE);
		lblModeloImpressoraAuxVenda.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModeloImpressoraAuxVenda, true, true);
		lblModeloImpressoraAuxVenda.setText(modelo);
		
		cvImpressoraAuxVenda = new ComboViewer(impressaoAuxVenda, SWT.READ_ONLY);
		cvImpressoraAuxVenda.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// A4 disables the margin for the auxiliar venda receipt.
				TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper.getObject(cvImpressoraAuxVenda.getSelection());
				if(!impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_A4)){
					spnMargemAux.setEnabled(true);
				} else {
					spnMargemAux.setEnabled(false);
				}
			}
		});
		Combo comboImpressoraAuxVenda = cvImpressoraAuxVenda.getCombo();
		cvImpressoraAuxVenda.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}
		});
		GridData gdComboImpressoraAuxVenda = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboImpressoraAuxVenda.widthHint = 100;
		comboImpressoraAuxVenda.setLayoutData(gdComboImpressoraAuxVenda);
		formToolkit.paintBordersFor(comboImpressoraAuxVenda);
		cvImpressoraAuxVenda.setContentProvider(ArrayContentProvider.getInstance());
		cvImpressoraAuxVenda.setInput(TipoImpressoraEnum.getTipoImpressao58mm());
		
		Label lblMargemEsquerdaAux = new Label(impressaoAuxVenda, SWT.NONE);
		lblMargemEsquerdaAux.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaAux, true, true);
		
		spnMargemAux = new Spinner(impressaoAuxVenda, SWT.BORDER);
		formToolkit.adapt(spnMargemAux);
		formToolkit.paintBordersFor(spnMargemAux);
		spnMargemAux.setToolTipText(mensagemMargemEsquerda);
		spnMargemAux.setMaximum(20);
		spnMargemAux.setMinimum(0);
		
		Label lblQuantidadeGeradaComprovanteAuxiliarVenda = new Label(impressaoAuxVenda, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaComprovanteAuxiliarVenda, true, true);
		lblQuantidadeGeradaComprovanteAuxiliarVenda.setText("Quantidade gerada");
		
		spinnerQuantidadeGeradaComprovanteAuxiliarVenda = new Spinner(impressaoAuxVenda, SWT.BORDER);
		spinnerQuantidadeGeradaComprovanteAuxiliarVenda.setMinimum(1);
		spinnerQuantidadeGeradaComprovanteAuxiliarVenda.setSelection(1);
		spinnerQuantidadeGeradaComprovanteAuxiliarVenda.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteAuxiliarVenda());
		spinnerQuantidadeGeradaComprovanteAuxiliarVenda.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(spinnerQuantidadeGeradaComprovanteAuxiliarVenda);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaComprovanteAuxiliarVenda);
		
		btnImpressoAutomaticaAuxiliarVenda = new Button(impressaoAuxVenda, SWT.CHECK);
		btnImpressoAutomaticaAuxiliarVenda.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		btnImpressoAutomaticaAuxiliarVenda.setText("Impressão automática após finalizada a venda");
		btnImpressoAutomaticaAuxiliarVenda.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Couples the buttons and copy count to the checkbox, and clears the group when
				// unchecked.
				btnSelecionarImpressoraAuxVenda.setEnabled(btnImpressoAutomaticaAuxiliarVenda.getSelection());
				btnLimparImpressoraAuxVenda.setEnabled(btnImpressoAutomaticaAuxiliarVenda.getSelection());
				spinnerQuantidadeGeradaComprovanteAuxiliarVenda.setEnabled(btnImpressoAutomaticaAuxiliarVenda.getSelection());
				
				if(!btnImpressoAutomaticaAuxiliarVenda.getSelection()) {
					limparImpressoraAuxiliarVendas();
				}
			}
		});
		formToolkit.adapt(btnImpressoAutomaticaAuxiliarVenda, true, true);
		// Disabled while the saved parameters ask before printing.
		btnImpressoAutomaticaAuxiliarVenda.setEnabled(!viewModel.getParametroImpressao().isPerguntarSeDesejaImprimir());

		btnImprimirSaldoCliente = new Button(impressaoAuxVenda, SWT.CHECK);
		btnImprimirSaldoCliente.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		formToolkit.adapt(btnImprimirSaldoCliente, true, true);
		btnImprimirSaldoCliente.setText("Imprimir saldo de contas do cliente no comprovante");

		btnAgruparComprovanteAuxiliar = new Button(impressaoAuxVenda, SWT.CHECK);
		btnAgruparComprovanteAuxiliar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		formToolkit.adapt(btnAgruparComprovanteAuxiliar, true, true);
		btnAgruparComprovanteAuxiliar.setText("Agrupar produtos");
		
		Label lblImpressoraAuxiliarVenda = new Label(impressaoAuxVenda, SWT.NONE);
		lblImpressoraAuxiliarVenda.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraAuxiliarVenda, true, true);
		lblImpressoraAuxiliarVenda.setText(impressora);
		
		txtImpressoraAuxVenda = new Text(impressaoAuxVenda, SWT.BORDER);
		txtImpressoraAuxVenda.setEnabled(false);
		txtImpressoraAuxVenda.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraAuxVenda, true, true);
		
		btnSelecionarImpressoraAuxVenda = new Button(impressaoAuxVenda, SWT.NONE);
		btnSelecionarImpressoraAuxVenda.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if(grupoImpressao == null) {
					return;
				}
				viewModel.getParametroImpressao().setGrupoImpressaoAuxiliarVenda(grupoImpressao);
				spinnerQuantidadeGeradaComprovanteAuxiliarVenda.setEnabled(btnImpressoAutomaticaAuxiliarVenda.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraAuxVenda.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// The next call decides the final enabled state.
		btnSelecionarImpressoraAuxVenda.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteAuxiliarVenda());
		btnSelecionarImpressoraAuxVenda.setEnabled(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null && ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isPerguntarSeDesejaImprimir());
		formToolkit.adapt(btnSelecionarImpressoraAuxVenda, true, true);
		
		btnLimparImpressoraAuxVenda = new Button(impressaoAuxVenda, SWT.NONE);
		btnLimparImpressoraAuxVenda.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any answer other than 2 keeps the current printer.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != 2) {
					return;
				}
				
				limparImpressoraAuxiliarVendas();
			}
		});
		btnLimparImpressoraAuxVenda.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// The next call decides the final enabled state.
		btnLimparImpressoraAuxVenda.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteAuxiliarVenda());
		btnLimparImpressoraAuxVenda.setEnabled(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null &&  ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isPerguntarSeDesejaImprimir());
		formToolkit.adapt(btnLimparImpressoraAuxVenda, true, true);
		formToolkit.adapt(lblImpressoraAuxiliarVenda, true, true);
		
		//IMPRESSO DE DEVOLUCAO/TROCA DE PRODUTO-------------------------------------------------
		Section sctnDevolucaoTroca = formToolkit.createSection(compositeImpressaoVendas, Section.TITLE_BAR);
		sctnDevolucaoTroca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnDevolucaoTroca);
		sctnDevolucaoTroca.setText("Devolução/Troca de produto");
		
		Composite compositeDevolucaoTroca = formToolkit.createComposite(sctnDevolucaoTroca, SWT.NONE);
		formToolkit.paintBordersFor(compositeDevolucaoTroca);
		sctnDevolucaoTroca.setClient(compositeDevolucaoTroca);
		compositeDevolucaoTroca.setLayout(new GridLayout(8, false));
		
		Label lblModeloImpressoraDevolucaoTroca = new Label(compositeDevolucaoTroca, SWT.NONE);
		lblModeloImpressoraDevolucaoTroca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModeloImpressoraDevolucaoTroca, true, true);
		lblModeloImpressoraDevolucaoTroca.setText(modelo);
		
		cvImpressoraDevolucaoTroca = new ComboViewer(compositeDevolucaoTroca, SWT.READ_ONLY);
		cvImpressoraDevolucaoTroca.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper.getObject(cvImpressoraDevolucaoTroca.getSelection());
				// A4 disables the devolução/troca margin.
				if(impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_A4)){
					spnMargemDevolucaoTroca.setEnabled(false);
				} else {
					spnMargemDevolucaoTroca.setEnabled(true);
				}
			}
		});
		Combo comboImpressoraDevolucaoTroca = cvImpressoraDevolucaoTroca.getCombo();
		cvImpressoraDevolucaoTroca.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}
		});
		GridData gdComboImpressoraDevolucaoTroca = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboImpressoraDevolucaoTroca.widthHint = 100;
		comboImpressoraDevolucaoTroca.setLayoutData(gdComboImpressoraDevolucaoTroca);
		formToolkit.paintBordersFor(comboImpressoraDevolucaoTroca);
		cvImpressoraDevolucaoTroca.setContentProvider(ArrayContentProvider.getInstance());
		cvImpressoraDevolucaoTroca.setInput(TipoImpressoraEnum.getTipoImpressao58mm());
		
		
		Label lblMargemEsquerdaDevolucaoTroca = new Label(compositeDevolucaoTroca, SWT.NONE);
		lblMargemEsquerdaDevolucaoTroca.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaDevolucaoTroca, true, true);
		
		spnMargemDevolucaoTroca = new Spinner(compositeDevolucaoTroca, SWT.BORDER);
		formToolkit.adapt(spnMargemDevolucaoTroca);
		formToolkit.paintBordersFor(spnMargemDevolucaoTroca);
		spnMargemDevolucaoTroca.setToolTipText(mensagemMargemEsquerda);
		spnMargemDevolucaoTroca.setMaximum(20);
		spnMargemDevolucaoTroca.setMinimum(0);
		
		Label lblQuantidadeGeradaDevolucao = new Label(compositeDevolucaoTroca, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaDevolucao, true, true);
		lblQuantidadeGeradaDevolucao.setText("Quantidade gerada");
		
		spinnerQuantidadeGeradaDevolucao = new Spinner(compositeDevolucaoTroca, SWT.BORDER);
		spinnerQuantidadeGeradaDevolucao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		spinnerQuantidadeGeradaDevolucao.setMinimum(1);
		spinnerQuantidadeGeradaDevolucao.setSelection(1);
		spinnerQuantidadeGeradaDevolucao.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteDevolucaoTroca());
		formToolkit.adapt(spinnerQuantidadeGeradaDevolucao);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaDevolucao);
		
		btnImpressoAutomaticaDevolucaoTroca = new Button(compositeDevolucaoTroca, SWT.CHECK);
		btnImpressoAutomaticaDevolucaoTroca.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 8, 1));
		btnImpressoAutomaticaDevolucaoTroca.setText("Impressão automática do comprovante de devolução/troca");
		btnImpressoAutomaticaDevolucaoTroca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Couples the buttons and copy count to the checkbox, and clears the group when
				// unchecked.
				btnSelecionarImpressoraDevolucaoTroca.setEnabled(btnImpressoAutomaticaDevolucaoTroca.getSelection());
				btnLimparImpressoraDevolucaoTroca.setEnabled(btnImpressoAutomaticaDevolucaoTroca.getSelection());
				spinnerQuantidadeGeradaDevolucao.setEnabled(btnImpressoAutomaticaDevolucaoTroca.getSelection());
				
				if(!btnImpressoAutomaticaDevolucaoTroca.getSelection()) {
					limparImpressoraDevolucao();
				}
				
			}
		});
		formToolkit.adapt(btnImpressoAutomaticaDevolucaoTroca, true, true);

		// Disabled while the saved parameters ask before printing.
		btnImpressoAutomaticaDevolucaoTroca.setEnabled(!viewModel.getParametroImpressao().isPerguntarSeDesejaImprimir());
		
		btnValeDevolucao = new Button(compositeDevolucaoTroca, SWT.CHECK);
		// The vale checkbox spans 3 cells, and the five empty labels after it fill the other 5
		// cells of the 8-column row.
		btnValeDevolucao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(btnValeDevolucao, true, true);
		btnValeDevolucao.setText("Impressão automática do vale");
		new Label(compositeDevolucaoTroca, SWT.NONE);
		new Label(compositeDevolucaoTroca, SWT.NONE);
		new Label(compositeDevolucaoTroca, SWT.NONE);
		new Label(compositeDevolucaoTroca, SWT.NONE);
		new Label(compositeDevolucaoTroca, SWT.NONE);

		Label lblImpressoraDevolucaoTroca = new Label(compositeDevolucaoTroca, SWT.NONE);
		lblImpressoraDevolucaoTroca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraDevolucaoTroca, true, true);
		lblImpressoraDevolucaoTroca.setText(impressora);
		
		txtImpressoraDevolucaoTroca = new Text(compositeDevolucaoTroca, SWT.BORDER);
		txtImpressoraDevolucaoTroca.setEnabled(false);
		txtImpressoraDevolucaoTroca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraDevolucaoTroca, true, true);
		
		btnSelecionarImpressoraDevolucaoTroca = new Button(compositeDevolucaoTroca, SWT.NONE);
		btnSelecionarImpressoraDevolucaoTroca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if(grupoImpressao == null) {
					return;
				}
				viewModel.getParametroImpressao().setGrupoImpressaoDevolucaoTroca(grupoImpressao);
				spinnerQuantidadeGeradaDevolucao.setEnabled(btnImpressoAutomaticaDevolucaoTroca.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraDevolucaoTroca.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// The next call decides the final enabled state.
		btnSelecionarImpressoraDevolucaoTroca.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteDevolucaoTroca());
		btnSelecionarImpressoraDevolucaoTroca.setEnabled(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null && ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isPerguntarSeDesejaImprimir());
		formToolkit.adapt(btnSelecionarImpressoraDevolucaoTroca, true, true);
		
		btnLimparImpressoraDevolucaoTroca = new Button(compositeDevolucaoTroca, SWT.NONE);
		btnLimparImpressoraDevolucaoTroca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any answer other than 2 keeps the current printer.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != 2) {
					return;
				}
				
				limparImpressoraDevolucao();
			}
		});
		btnLimparImpressoraDevolucaoTroca.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// The next call decides the final enabled state.
		btnLimparImpressoraDevolucaoTroca.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteDevolucaoTroca());
		btnLimparImpressoraDevolucaoTroca.setEnabled(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null &&  ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isPerguntarSeDesejaImprimir());
		formToolkit.adapt(btnLimparImpressoraDevolucaoTroca, true, true);
		
		//IMPRESSO DE TERMO DE CONDICIONAL -------------------------------------------------------
		
		Section sctnImpressoTermoCondicional = formToolkit.createSection(compositeImpressaoVendas, Section.TITLE_BAR);
		sctnImpressoTermoCondicional.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnImpressoTermoCondicional);
		sctnImpressoTermoCondicional.setText("Termo de condicional");
		
		Composite compositeImpressaoTermoCondicional = formToolkit.createComposite(sctnImpressoTermoCondicional, SWT.NONE);
		formToolkit.paintBordersFor(compositeImpressaoTermoCondicional);
		sctnImpressoTermoCondicional.setClient(compositeImpressaoTermoCondicional);
		compositeImpressaoTermoCondicional.setLayout(new GridLayout(8, false));
		
		Label lblImpressoraCondicional = new Label(compositeImpressaoTermoCondicional, SWT.NONE);
		lblImpressoraCondicional.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraCondicional, true, true);
		lblImpressoraCondicional.setText(modelo);
		
		cvImpressoraCondicional = new ComboViewer(compositeImpressaoTermoCondicional, SWT.READ_ONLY);
		cvImpressoraCondicional.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper.getObject(cvImpressoraCondicional.getSelection());
				if(impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_A4)){
					spnMargemCondicional.setEnabled(false);
				} else {
					spnMargemCondicional.setEnabled(true);
				}
			}
		});
		Combo comboImpressoraCondicional = cvImpressoraCondicional.getCombo();
		cvImpressoraCondicional.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}
		});
		GridData gdComboImpressoraCondicional = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboImpressoraCondicional.widthHint = 100;
		comboImpressoraCondicional.setLayoutData(gdComboImpressoraCondicional);
		formToolkit.paintBordersFor(comboImpressoraCondicional);
		cvImpressoraCondicional.setContentProvider(ArrayContentProvider.getInstance());
		// Unlike the other sections, this one lists 80mm, 58mm and A4 explicitly.
		cvImpressoraCondicional.setInput(Lists.newArrayList(TipoImpressoraEnum.IMPRESSAO_80MM, TipoImpressoraEnum.IMPRESSAO_58MM, TipoImpressoraEnum.IMPRESSAO_A4));
		
		Label lblMargemEsquerdaCondicional = new Label(compositeImpressaoTermoCondicional, SWT.NONE);
		lblMargemEsquerdaCondicional.setText(margemEsquerda);
		formToolkit.adapt(lblMargemEsquerdaCondicional, true, true);
		
		spnMargemCondicional = new Spinner(compositeImpressaoTermoCondicional, SWT.BORDER);
		formToolkit.adapt(spnMargemCondicional);
		formToolkit.paintBordersFor(spnMargemCondicional);
		spnMargemCondicional.setToolTipText(mensagemMargemEsquerda);
		spnMargemCondicional.setMaximum(20);
		spnMargemCondicional.setMinimum(0);
		
		Label lblQuantidadeGeradaTermoCondicional = new Label(compositeImpressaoTermoCondicional, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaTermoCondicional, true, true);
		lblQuantidadeGeradaTermoCondicional.setText("Quantidade gerada");
		
		spinnerQuantidadeGeradaCondicional = new Spinner(compositeImpressaoTermoCondicional, SWT.BORDER);
		spinnerQuantidadeGeradaCondicional.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		spinnerQuantidadeGeradaCondicional.setMinimum(1);
		spinnerQuantidadeGeradaCondicional.setSelection(1);
		spinnerQuantidadeGeradaCondicional.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteTermoCondicional());
		formToolkit.adapt(spinnerQuantidadeGeradaCondicional);
		formToolkit.paintBordersFor(spinnerQuantidadeGeradaCondicional);
		
		// The ask-before-printing flag does not disable this checkbox, neither here nor in the ask
		// listener.
		btnImpressoAutomaticaCondicional = new Button(compositeImpressaoTermoCondicional, SWT.CHECK);
		btnImpressoAutomaticaCondicional.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		btnImpressoAutomaticaCondicional.setText("Impressão automática após salvo o condicional");
		btnImpressoAutomaticaCondicional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Couples the buttons and copy count to the checkbox, and clears the group when
				// unchecked.
				btnSelecionarImpressoraTermoCondicional.setEnabled(btnImpressoAutomaticaCondicional.getSelection());
				btnLimparImpressoraTermoCondicional.setEnabled(btnImpressoAutomaticaCondicional.getSelection());
				spinnerQuantidadeGeradaCondicional.setEnabled(btnImpressoAutomaticaCondicional.getSelection());
				
				if(!btnImpressoAutomaticaCondicional.getSelection()) {
					limparImpressoraGeradaCondicional();
				}
				
			}
		});
		formToolkit.adapt(btnImpressoAutomaticaCondicional, true, true);
		
		Label lblImpressoraTermoCondicional = new Label(compositeImpressaoTermoCondicional, SWT.NONE);
		lblImpressoraTermoCondicional.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraTermoCondicional, true, true);
		lblImpressoraTermoCondicional.setText(impressora);
		
		txtImpressoraTermoCondicional = new Text(compositeImpressaoTermoCondicional, SWT.BORDER);
		txtImpressoraTermoCondicional.setEnabled(false);
		txtImpressoraTermoCondicional.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraTermoCondicional, true, true);
		
		btnSelecionarImpressoraTermoCondicional = new Button(compositeImpressaoTermoCondicional, SWT.NONE);
		btnSelecionarImpressoraTermoCondicional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if(grupoImpressao == null) {
					return;
				}
				viewModel.getParametroImpressao().setGrupoImpressaoTermoCondicional(grupoImpressao);
				spinnerQuantidadeGeradaCondicional.setEnabled(btnImpressoAutomaticaCondicional.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraTermoCondicional.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Here the select button follows only the saved automatic-print flag, with no
		// ask-before-printing override.
		btnSelecionarImpressoraTermoCondicional.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteTermoCondicional());
		formToolkit.adapt(btnSelecionarImpressoraTermoCondicional, true, true);
		
		btnLimparImpressoraTermoCondicional = new Button(compositeImpressaoTermoCondicional, SWT.NONE);
		btnLimparImpressoraTermoCondicional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any answer other than 2 keeps the current printer.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != 2) {
					return;
				}
				
				limparImpressoraGeradaCondicional();
			}
		});
		btnLimparImpressoraTermoCondicional.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparImpressoraTermoCondicional.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteTermoCondicional());
		formToolkit.adapt(btnLimparImpressoraTermoCondicional, true, true);
		
		//IMPRESSAO DE VALE-COMPRA ------------------------------------------------------------------------------------
		
		Section sectionValeCompra = formToolkit.createSection(compositeImpressaoVendas, Section.TITLE_BAR);
		sectionValeCompra.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sectionValeCompra);
		sectionValeCompra.setText("Vale-compra");
		
		Composite compositeValeCompras = formToolkit.createComposite(sectionValeCompra, SWT.NONE);
		formToolkit.paintBordersFor(compositeValeCompras);
		sectionValeCompra.setClient(compositeValeCompras);
		compositeValeCompras.setLayout(new GridLayout(8, false));
		
		Label lblModeloImpressoraValeCompras = new Label(compositeValeCompras, SWT.NONE);
		lblModeloImpressoraValeCompras.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModeloImpressoraValeCompras, true, true);
		lblModeloImpressoraValeCompras.setText(modelo);
		
		cvImpressoraValeCompra = new ComboViewer(compositeValeCompras, SWT.READ_ONLY);
		cvImpressoraValeCompra.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper.getObject(cvImpressoraValeCompra.getSelection());
				if(impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_A4)){
					spnMargemVale.setEnabled(false);
				} else {
					spnMargemVale.setEnabled(true);
				}
			}
		});
		Combo comboValeCompra = cvImpressoraValeCompra.getCombo();
		cvImpressoraValeCompra.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}
		});
		GridData gdComboValeCompra = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboValeCompra.widthHint = 100;
		comboValeCompra.setLayoutData(gdComboValeCompra);
		formToolkit.paintBordersFor(comboValeCompra);
		cvImpressoraValeCompra.setContentProvider(ArrayContentProvider.getInstance());
		// Offers the same list as the NFC-e combo.
		cvImpressoraValeCompra.setInput(TipoImpressoraEnum.getTipoImpressao58mm());
		
		Label lblMargemEsquerda = new Label(compositeValeCompras, SWT.NONE);
		formToolkit.adapt(lblMargemEsquerda, true, true);
		lblMargemEsquerda.setText(margemEsquerda);
		
		spnMargemVale = new Spinner(compositeValeCompras, SWT.BORDER);
		spnMargemVale.setToolTipText(mensagemMargemEsquerda);
		spnMargemVale.setMaximum(20);
		spnMargemVale.setMinimum(0);
		formToolkit.adapt(spnMargemVale);
		formToolkit.paintBordersFor(spnMargemVale);
		
		Label lblQuantidadeGeradaValeCompra = new Label(compositeValeCompras, SWT.NONE);
		formToolkit.adapt(lblQuantidadeGeradaValeCompra, true, true);
		lblQuantidadeGeradaValeCompra.setText("Quantidade gerada");
		
		spinnerValeCompra = new Spinner(compositeValeCompras, SWT.BORDER);
		spinnerValeCompra.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		spinnerValeCompra.setMinimum(1);
		spinnerValeCompra.setSelection(1);
		spinnerValeCompra.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRelatorioVale());
		formToolkit.adapt(spinnerValeCompra);
		formToolkit.paintBordersFor(spinnerValeCompra);
		
		btnImpressaoAutomaticaVale = new Button(compositeValeCompras, SWT.CHECK);
		btnImpressaoAutomaticaVale.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		btnImpressaoAutomaticaVale.setText("Impressão automática após salvo o vale-compra");
		btnImpressaoAutomaticaVale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Couples the buttons and copy count to the checkbox, and clears the group when
				// unchecked.
				btnSelecionarImpressoraValeCompras.setEnabled(btnImpressaoAutomaticaVale.getSelection());
				btnLimparImpressoraValeCompras.setEnabled(btnImpressaoAutomaticaVale.getSelection());
				spinnerValeCompra.setEnabled(btnImpressaoAutomaticaVale.getSelection());
				
				if(!btnImpressaoAutomaticaVale.getSelection()) {
					limparImpressoraValeCompra();
				}
				
			}
		});
		formToolkit.adapt(btnImpressaoAutomaticaVale, true, true);
		
		Label lblImpressoraValeCompras = new Label(compositeValeCompras, SWT.NONE);
		lblImpressoraValeCompras.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpressoraValeCompras, true, true);
		lblImpressoraValeCompras.setText(impressora);
		
		txtImpressoraValeCompras = new Text(compositeValeCompras, SWT.BORDER);
		txtImpressoraValeCompras.setEnabled(false);
		txtImpressoraValeCompras.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtImpressoraValeCompras, true, true);
		
		btnSelecionarImpressoraValeCompras = new Button(compositeValeCompras, SWT.NONE);
		btnSelecionarImpressoraValeCompras.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if(grupoImpressao == null) {
					return;
				}
				viewModel.getParametroImpressao().setGrupoImpressaoValeCompras(grupoImpressao);
				spinnerValeCompra.setEnabled(btnImpressaoAutomaticaVale.getSelection());
				initDataBinding();
			}
		});
		btnSelecionarImpressoraValeCompras.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Follows only the saved automatic-print flag.
		btnSelecionarImpressoraValeCompras.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRelatorioVale());
		formToolkit.adapt(btnSelecionarImpressoraValeCompras, true, true);
		
		btnLimparImpressoraValeCompras = new Button(compositeValeCompras, SWT.NONE);
		btnLimparImpressoraValeCompras.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any answer other than 2 keeps the current printer.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != 2) {
					return;
				}
				
				limparImpressoraValeCompra();
			}
		});
		btnLimparImpressoraValeCompras.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparImpressoraValeCompras.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteRelatorioVale());
		formToolkit.adapt(btnLimparImpressoraValeCompras, true, true);
		
		//impressao de auxiliar de servico---------------------------------------------------------------------------------
		
		Section sctnAuxiliarServico = formToolkit.createSection(compositeImpressaoVendas, Section.TITLE_BAR);
		sctnAuxiliarServico.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnAuxiliarServico);
		sctnAuxiliarServico.setText("Auxiliar de serviço");
		
		Composite compositeAuxServico = formToolkit.createComposite(sctnAuxiliarServico, SWT.NONE);
		formToolkit.paintBordersFor(compositeAuxServico);
		sctnAuxiliarServico.setClient(compositeAuxServico);
		// Eleven columns. The widgets of this section are added in two parts, before and after the
		// adiantamento section, and all land in this composite in order.
		compositeAuxServico.setLayout(new GridLayout(11, false));
		
		Label lblImpressoraAuxServico = formToolkit.createLabel(compositeAuxServico, impressora, SWT.NONE);
		lblImpressoraAuxServico.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		cvImpressoraAuxServico = new ComboViewer(compositeAuxServico, SWT.READ_ONLY);
		cvImpressoraAuxServico.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				TipoImpressoraEnum impressoraSelecionada = (TipoImpressoraEnum) SelectionHelper.getObject(cvImpressoraAuxServico.getSelection());
				// Only 80mm and 58mm enable the margin; any other type, A4 included, disables it.
				if(impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_80MM) || impressoraSelecionada.equals(TipoImpressoraEnum.IMPRESSAO_58MM)){
					spnAuxServico.setEnabled(true);
					
				} else {
					spnAuxServico.setEnabled(false);
					
				}
			}
		});
		cvImpressoraAuxServico.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}
		});
		Combo comboAuxServico = cvImpressoraAuxServico.getCombo();
		GridData gdComboAuxServico = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboAuxServico.widthHint = 100;
		comboAuxServico.setLayoutData(gdComboAuxServico);
		formToolkit.paintBordersFor(comboAuxServico);
		cvImpressoraAuxServico.setContentProvider(ArrayContentProvider.getInstance());
		cvImpressoraAuxServico.setInput(TipoImpressoraEnum.getTipoImpressao58mm());
		
		Label lblMargemEsqAuxServico = formToolkit.createLabel(compositeAuxServico, margemEsquerda, SWT.NONE);
		lblMargemEsqAuxServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		spnAuxServico = new Spinner(compositeAuxServico, SWT.BORDER);
		spnAuxServico.setMaximum(20);
		spnAuxServico.setMinimum(0);
		formToolkit.adapt(spnAuxServico);
		formToolkit.paintBordersFor(spnAuxServico);
		
		// This section is created between the two parts of the auxiliar de serviço section. Its
		// position in the parent grid is the order of creation.
		Section sctnComprovanteDeAdiantamento = formToolkit.createSection(compositeImpressaoVendas, Section.TITLE_BAR);
		sctnComprovanteDeAdiantamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnComprovanteDeAdiantamento);
		sctnComprovanteDeAdiantamento.setText("Comprovante de adiantamento");

		Composite composite = formToolkit.createComposite(sctnComprovanteDeAdiantamento, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnComprovanteDeAdiantamento.setClient(composite);
		composite.setLayout(new GridLayout(6, false));

		Label lblModeloComprovanteAdiantamento = new Label(composite, SWT.NONE);
		lblModeloComprovanteAdiantamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblModeloComprovanteAdiantamento.setText("Modelo");
		formToolkit.adapt(lblModeloComprovanteAdiantamento, true, true);

		cvImpressoraAdiantamento = new ComboViewer(composite, SWT.READ_ONLY);
		Combo comboModeloAdiantamento = cvImpressoraAdiantamento.getCombo();
		cvImpressoraAdiantamento.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoImpressoraEnum) element).getImpressora();
			}
		});
		cvImpressoraAdiantamento.setContentProvider(ArrayContentProvider.getInstance());
		// Offers the list returned by getTipoImpressaoBobina. This combo has no listener, so the
		// margin spinner here stays enabled for every choice.
		cvImpressoraAdiantamento.setInput(TipoImpressoraEnum.getTipoImpressaoBobina());
		GridData gd_comboModeloAdiantamento = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_comboModeloAdiantamento.widthHint = 100;
		comboModeloAdiantamento.setLayoutData(gd_comboModeloAdiantamento);
		formToolkit.paintBordersFor(comboModeloAdiantamento);

		Label lblMargemEsquerdaAdiantamento = new Label(composite, SWT.NONE);
		lblMargemEsquerdaAdiantamento.setText("Margem esquerda");
		formToolkit.adapt(lblMargemEsquerdaAdiantamento, true, true);

		spnMargemAdiantamento = new Spinner(composite, SWT.BORDER);
		spnMargemAdiantamento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		spnMargemAdiantamento.setToolTipText("A margem deve ser entre 0 a 20");
		spnMargemAdiantamento.setMaximum(20);
		spnMargemAdiantamento.setMinimum(0);
		formToolkit.adapt(spnMargemAdiantamento);
		formToolkit.paintBordersFor(spnMargemAdiantamento);

		btnImprimirAutomaticamenteComprovanteAdiantamentoConta = new Button(composite, SWT.CHECK);
		btnImprimirAutomaticamenteComprovanteAdiantamentoConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the select and clear buttons follow this checkbox. It has no copy count,
				// and unchecking does not clear the group.
				btnSelecionarImpressoraComprovanteAdiantamento.setEnabled(btnImprimirAutomaticamenteComprovanteAdiantamentoConta.getSelection());
				btnLimparComprovanteAdiantamento.setEnabled(btnImprimirAutomaticamenteComprovanteAdiantamentoConta.getSelection());
			}
		});
		btnImprimirAutomaticamenteComprovanteAdiantamentoConta.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		btnImprimirAutomaticamenteComprovanteAdiantamentoConta.setText("Impressao automática após salvo o adiantamento");

		formToolkit.adapt(btnImprimirAutomaticamenteComprovanteAdiantamentoConta, true, true);

		Label lblImpressoraAdiantamento = new Label(composite, SWT.NONE);
		lblImpressoraAdiantamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblImpressoraAdiantamento.setText("Impressora");
		formToolkit.adapt(lblImpressoraAdiantamento, true, true);

		txtImpressoraAdiantamento = new Text(composite, SWT.BORDER);
		txtImpressoraAdiantamento.setEnabled(false);
		txtImpressoraAdiantamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtImpressoraAdiantamento, true, true);

		btnSelecionarImpressoraComprovanteAdiantamento = new Button(composite, SWT.NONE);
		btnSelecionarImpressoraComprovanteAdiantamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if(grupoImpressao == null) {
					return;
				}
				// A cancelled dialog keeps the current group. Otherwise the group is stored and
				// the widgets are refreshed.
				viewModel.getParametroImpressao().setGrupoComprovanteAdiantamentoContaGourmet(grupoImpressao);
				initDataBinding();
			}
		});
		btnSelecionarImpressoraComprovanteAdiantamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarImpressoraComprovanteAdiantamento.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteComprovanteAdiantamentoContaGourmet());

		btnLimparComprovanteAdiantamento = new Button(composite, SWT.NONE);
		formToolkit.adapt(btnLimparComprovanteAdiantamento, true, true);
		btnLimparComprovanteAdiantamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any answer other than 2 keeps the group. A confirmed answer sets the group to
				// null and refreshes the widgets.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != 2) {
					return;
				}

				viewModel.getParametroImpressao().setGrupoComprovanteAdiantamentoContaGourmet(null);
				initDataBinding();

			}
		});
		btnLimparComprovanteAdiantamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparComprovanteAdiantamento.setEnabled(viewModel.getParametroImpressao().isImprimirAutomaticamenteComprovanteAdiantamentoContaGourmet());
		// Empty label filling the cell beside the adiantamento section in the 2-column parent
		// grid.
		new Label(compositeImpressaoVendas, SWT.NONE);
		
		// From here on the auxiliar de serviço widgets continue in compositeAuxServico, after its
		// margin spinner.
		Label lblQuantidadeGeradaAuxServico = new Label(compositeAuxServico, SWT.NONE);
		lblQuantidadeGeradaAuxServico.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lblQuantidadeGeradaAuxServico, true, true);
		lblQuantidadeGeradaAuxServico.setText("Quantidade gerada");
		
		spinnerQuantidadeAuxServico = new Spinner(compositeAuxServico, SWT.BORDER);
		spinnerQuantidadeAuxServico.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		spinnerQuantidadeAuxServico.setMinimum(1);
		spinnerQuantidadeAuxServico.setSelection(1);
		// Copy count is editable only when isGerarComprovanteAuxiliarServico is on.
		spinnerQuantidadeAuxServico.setEnabled(viewModel.getParametroImpressao().isGerarComprovanteAuxiliarServico());
		formToolkit.adapt(spinnerQuantidadeAuxServico);
		formToolkit.paintBordersFor(spinnerQuantidadeAuxServico);
		// Empty labels padding the row so the next checkbox starts on a new row of the 11-column
		// grid.
		new Label(compositeAuxServico, SWT.NONE);
		new Label(compositeAuxServico, SWT.NONE);

		btnAutoAuxServico = new Button(compositeAuxServico, SWT.CHECK);
		btnAutoAuxServico.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		formToolkit.adapt(btnAutoAuxServico, true, true);
		btnAutoAuxServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Couples the select and clear buttons and the copy count to the checkbox, and
				// clears the group when unchecked.
				btnLimparAuxServico.setEnabled(btnAutoAuxServico.getSelection());
				btnImpressoraAuxServico.setEnabled(btnAutoAuxServico.getSelection());
				spinnerQuantidadeAuxServico.setEnabled(btnAutoAuxServico.getSelection());
				
				if(!btnAutoAuxServico.getSelection()) {
					limparImpressoraAuxiliarServico();
				}
				
			}
		});
		btnAutoAuxServico.setText("Impressão automática após a finalização do auxiliar de serviço");
		new Label(compositeAuxServico, SWT.NONE);
		new Label(compositeAuxServico, SWT.NONE);
		new Label(compositeAuxServico, SWT.NONE);
		new Label(compositeAuxServico, SWT.NONE);
		new Label(compositeAuxServico, SWT.NONE);

		btnExportarObservacaoAuxServico = new Button(compositeAuxServico, SWT.CHECK);
		btnExportarObservacaoAuxServico.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		formToolkit.adapt(btnExportarObservacaoAuxServico, true, true);
		btnExportarObservacaoAuxServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The value is read and discarded, so this listener changes nothing.
				btnExportarObservacaoAuxServico.getSelection();
			}
		});
		btnExportarObservacaoAuxServico.setText("Exportar observações para o auxiliar de serviço");
		new Label(compositeAuxServico, SWT.NONE);
		new Label(compositeAuxServico, SWT.NONE);
		new Label(compositeAuxServico, SWT.NONE);
		new Label(compositeAuxServico, SWT.NONE);
		new Label(compositeAuxServico, SWT.NONE);

		Label lblImpres = new Label(compositeAuxServico, SWT.NONE);
		lblImpres.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblImpres, true, true);
		lblImpres.setText(impressora);
		
		txtImpressoraAuxServico = new Text(compositeAuxServico, SWT.BORDER);
		txtImpressoraAuxServico.setEnabled(false);
		// Spans 8 cells, so the label, the text and the two buttons fill the 11 columns.
		txtImpressoraAuxServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1));
		formToolkit.adapt(txtImpressoraAuxServico, true, true);

		btnImpressoraAuxServico = new Button(compositeAuxServico, SWT.NONE);
		formToolkit.adapt(btnImpressoraAuxServico, true, true);
		btnImpressoraAuxServico.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnImpressoraAuxServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
				if(grupoImpressao == null) {
					return;
				}
				viewModel.getParametroImpressao().setGrupoImpressaoAuxServico(grupoImpressao);
				spinnerQuantidadeAuxServico.setEnabled(btnAutoAuxServico.getSelection());
				initDataBinding();
			}
		});
		// Starts enabled only when isGerarComprovanteAuxiliarServico is on.
		btnImpressoraAuxServico.setEnabled(viewModel.getParametroImpressao().isGerarComprovanteAuxiliarServico());
		
		btnLimparAuxServico = new Button(compositeAuxServico, SWT.NONE);
		formToolkit.adapt(btnLimparAuxServico, true, true);
		btnLimparAuxServico.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparAuxServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any answer other than 2 keeps the current printer.
				if (MessageHelper.openQuestionYesNo(perguntaRemoverImpressora) != 2) {
					return;
				}
				
				limparImpressoraAuxiliarServico();
			}
		});
		btnLimparAuxServico.setEnabled(viewModel.getParametroImpressao().isGerarComprovanteAuxiliarServico());
		// Empty labels padding the last row of the 2-column parent grid.
		new Label(compositeImpressaoVendas, SWT.NONE);
		new Label(compositeImpressaoVendas, SWT.NONE);
		
	}
}
