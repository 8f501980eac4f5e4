package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.services.UnidadeMedidaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.DocumentoFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.FormaFreteEnum;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import java.util.List;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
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
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Editor for a fiscal document. Only the transport tab builder is defined here; every widget it
 * creates writes into the document held by viewModel.
 */
public class DocumentoFiscalEditor extends VelvonorEditor {

	/**
	 * The toolkit is bound to the default display at construction, so the editor must be created
	 * on a thread where Display.getDefault() gives the UI display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private DocumentoFiscalViewModel viewModel = new DocumentoFiscalViewModel();
	/**
	 * Measurement units are loaded once, when the field is initialized. Units added later do not
	 * show in the volume species combo until a new editor is created.
	 */
	private List<UnidadeMedida> unidade = new UnidadeMedidaService().findAll();
	private Composite compositeTransportadora;
	private Composite compositeVolumes;
	private ComboViewer cvTipoFrete;
	private ComboViewer cvEspecieVolume;
	private TabFolder tabFolder;
	private TabItem tbtmTransporte;
	private Text txtQuantidade;
	private Text txtRazaoSocialTransport;
	private Text txtEnderecoTransport;
	private Text txtCnpjTransport;
	private Text txtCidadeTransport;
	private Text txtInscEstadualTransp;
	private Text txtEstadoTransport;
	private Text txtCodANTTTrasport;
	private Text txtPlacaTransport;
	private Text txtUFVeiculoTransport;
	private Text txtPesoBruto;
	private Text txtPesoLiq;
	private Text txtNumeracao;
	private Text txtMarca;
	private Button btnSelectTransportador;
	private Button btnRemoverTransport;
	private Button btnSelecionarVeiculo;
	private Button btnRemoverVeiculo;

	// Builds the transport tab: freight form, carrier, volumes and vehicle.
	private void tabItemTransporteNF() {
		tbtmTransporte = new TabItem(tabFolder, SWT.NONE);
		tbtmTransporte.setText("Transporte");

		Composite compositeTransporte = new Composite(tabFolder, SWT.NONE);
		tbtmTransporte.setControl(compositeTransporte);
		formToolkit.paintBordersFor(compositeTransporte);
		// Two columns, matching the horizontal span of 2 that the sections below use to fill the
		// full width.
		compositeTransporte.setLayout(new GridLayout(2, false));

		Section sctnTransporte = formToolkit.createSection(compositeTransporte, ExpandableComposite.TITLE_BAR);
		sctnTransporte.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(sctnTransporte);
		sctnTransporte.setText("Dados do Transporte");
		sctnTransporte.setExpanded(true);

		Composite compositeDadosTransport = formToolkit.createComposite(sctnTransporte, SWT.NONE);
		formToolkit.paintBordersFor(compositeDadosTransport);
		sctnTransporte.setClient(compositeDadosTransport);
		compositeDadosTransport.setLayout(new GridLayout(2, false));

		Label lblTipoTransporte = new Label(compositeDadosTransport, SWT.NONE);
		formToolkit.adapt(lblTipoTransporte, true, true);
		lblTipoTransporte.setText("Forma de frete");

		// READ_ONLY keeps the user to the FormaFreteEnum values and stops free text that has no
		// enum value behind it.
		cvTipoFrete = new ComboViewer(compositeDadosTransport, SWT.READ_ONLY);
		cvTipoFrete.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// The cast assumes the input is exactly FormaFreteEnum.values(), as set below. Any
				// other input type would throw ClassCastException here.
				return super.getText(((FormaFreteEnum) element).toString());
			}
		});
		cvTipoFrete.setContentProvider(ArrayContentProvider.getInstance());
		Combo comboTipoFrete = cvTipoFrete.getCombo();
		// The order matters. The selection is pushed into the model before
		// bloquearCamposTransporte runs, so field locking works from the freight form just chosen
		// and not the previous one.
		comboTipoFrete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateDataBind();
				bloquearCamposTransporte();
			}
		});
		formToolkit.paintBordersFor(comboTipoFrete);
		// The input is set after the label and content providers, since a ComboViewer needs both
		// before it can render its items.
		cvTipoFrete.setInput(FormaFreteEnum.values());

		Section sctnTransportador = formToolkit.createSection(compositeDadosTransport, ExpandableComposite.TITLE_BAR);
		sctnTransportador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnTransportador);
		sctnTransportador.setText("Transportador(a)");
		sctnTransportador.setExpanded(true);

		compositeTransportadora = formToolkit.createComposite(sctnTransportador, SWT.NONE);
		formToolkit.paintBordersFor(compositeTransportadora);
		sctnTransportador.setClient(compositeTransportadora);
		// The grid has seven columns. The span-2 select button, the Remover button and four filler
		// labels make up the first row, so each label and field pair starts on the next row.
		compositeTransportadora.setLayout(new GridLayout(7, false));

		btnSelectTransportador = new Button(compositeTransportadora, SWT.NONE);
		btnSelectTransportador.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null return means the user cancelled, and the current carrier is kept as it
				// is.
				Transportador selecionado = abrirSelecaoTransportador();
				if (selecionado != null) {
					viewModel.getDocumentoFiscal().setTransportador(selecionado);
					atualizaDadosTransportadora(selecionado);
				}
			}
		});
		// Spans two of the seven columns. Changing the span would shift every following widget,
		// because the filler count below assumes this layout.
		GridData gd_btnSelectTransportador = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_btnSelectTransportador.widthHint = 234;
		btnSelectTransportador.setLayoutData(gd_btnSelectTransportador);
		formToolkit.adapt(btnSelectTransportador, true, true);
		btnSelectTransportador.setText("Selecionar Transportador(a)");
		btnSelectTransportador.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

		btnRemoverTransport = new Button(compositeTransportadora, SWT.NONE);
		btnRemoverTransport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				limparDadosTransportador();
			}
		});
		formToolkit.adapt(btnRemoverTransport, true, true);
		btnRemoverTransport.setText("Remover");
		btnRemoverTransport.setImage(ImageEnum.ICONE_REMOVER.getImage());

		// These four empty labels fill out the first row (2 + 1 + 4 = 7 cells). Removing one would
		// misalign every later label and field.
		new Label(compositeTransportadora, SWT.NONE);
		new Label(compositeTransportadora, SWT.NONE);
		new Label(compositeTransportadora, SWT.NONE);
		new Label(compositeTransportadora, SWT.NONE);

		Label lblRazaoSocialTransportador = new Label(compositeTransportadora, SWT.NONE);
		lblRazaoSocialTransportador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblRazaoSocialTransportador, true, true);
		lblRazaoSocialTransportador.setText("Razão Social");

		txtRazaoSocialTransport = new Text(compositeTransportadora, SWT.BORDER);
		GridData gd_txtRazaoSocialTransport = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_txtRazaoSocialTransport.widthHint = 307;
		txtRazaoSocialTransport.setLayoutData(gd_txtRazaoSocialTransport);
		formToolkit.adapt(txtRazaoSocialTransport, true, true);
		// The carrier fields are display only. They are filled from the selected Transportador and
		// cannot be typed into.
		txtRazaoSocialTransport.setEnabled(false);

		Label lblCNPJTransport = new Label(compositeTransportadora, SWT.NONE);
		lblCNPJTransport.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCNPJTransport, true, true);
		lblCNPJTransport.setText("CNPJ");

		txtCnpjTransport = new Text(compositeTransportadora, SWT.BORDER);
		GridData gd_txtCnpjTransport = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtCnpjTransport.widthHint = 220;
		txtCnpjTransport.setLayoutData(gd_txtCnpjTransport);
		formToolkit.adapt(txtCnpjTransport, true, true);
		txtCnpjTransport.setEnabled(false);

		Label lblInscEstadualTransport = new Label(compositeTransportadora, SWT.NONE);
		lblInscEstadualTransport.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblInscEstadualTransport, true, true);
		lblInscEstadualTransport.setText("Insc. Estadual");

		txtInscEstadualTransp = new Text(compositeTransportadora, SWT.BORDER);
		GridData gd_txtInscEstadualTransp = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtInscEstadualTransp.widthHint = 288;
		txtInscEstadualTransp.setLayoutData(gd_txtInscEstadualTransp);
		formToolkit.adapt(txtInscEstadualTransp, true, true);
		txtInscEstadualTransp.setEnabled(false);

		Label lblEnderecoTransport = new Label(compositeTransportadora, SWT.NONE);
		lblEnderecoTransport.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEnderecoTransport, true, true);
		lblEnderecoTransport.setText("Endereço");

		txtEnderecoTransport = new Text(compositeTransportadora, SWT.BORDER);
		GridData gd_txtEnderecoTransport = new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1);
		gd_txtEnderecoTransport.widthHint = 178;
		txtEnderecoTransport.setLayoutData(gd_txtEnderecoTransport);
		formToolkit.adapt(txtEnderecoTransport, true, true);
		txtEnderecoTransport.setEnabled(false);

		Label lblCidadeTransport = new Label(compositeTransportadora, SWT.NONE);
		lblCidadeTransport.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCidadeTransport, true, true);
		lblCidadeTransport.setText("Cidade");

		txtCidadeTransport = new Text(compositeTransportadora, SWT.BORDER);
		GridData gd_txtCidadeTransport = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtCidadeTransport.widthHint = 229;
		txtCidadeTransport.setLayoutData(gd_txtCidadeTransport);
		formToolkit.adapt(txtCidadeTransport, true, true);
		txtCidadeTransport.setEnabled(false);

		Label lblEstadoTransport = new Label(compositeTransportadora, SWT.NONE);
		lblEstadoTransport.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEstadoTransport, true, true);
		lblEstadoTransport.setText("Estado");

		txtEstadoTransport = new Text(compositeTransportadora, SWT.BORDER);
		txtEstadoTransport.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtEstadoTransport, true, true);
		txtEstadoTransport.setEnabled(false);

		// The Volumes section is not set to expanded, unlike the other sections, so it starts
		// collapsed.
		Section sctnVolumes = formToolkit.createSection(compositeDadosTransport, ExpandableComposite.TITLE_BAR);
		GridData gd_sctnVolumes = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		// The widthHint is small, but grabbing is off and horizontal FILL with span 2 still
		// stretches the section to the parent's width.
		gd_sctnVolumes.widthHint = 93;
		sctnVolumes.setLayoutData(gd_sctnVolumes);
		formToolkit.paintBordersFor(sctnVolumes);
		sctnVolumes.setText("Volumes");

		compositeVolumes = formToolkit.createComposite(sctnVolumes, SWT.NONE);
		formToolkit.paintBordersFor(compositeVolumes);
		sctnVolumes.setClient(compositeVolumes);
		compositeVolumes.setLayout(new GridLayout(4, false));

		Label lblQuantidade = formToolkit.createLabel(compositeVolumes, "Quantidade", SWT.NONE);
		lblQuantidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		// Quantity and the weights use MoneyTextField rather than a plain Text, so they take that
		// widget's numeric input handling.
		txtQuantidade = new MoneyTextField(compositeVolumes, SWT.BORDER);
		GridData gd_txtQuantidade = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtQuantidade.widthHint = 174;
		txtQuantidade.setLayoutData(gd_txtQuantidade);
		formToolkit.adapt(txtQuantidade, true, true);

		Label lblEspecieVolume = new Label(compositeVolumes, SWT.NONE);
		lblEspecieVolume.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEspecieVolume, true, true);
		lblEspecieVolume.setText("Especie volume");

		cvEspecieVolume = new ComboViewer(compositeVolumes, SWT.READ_ONLY);
		cvEspecieVolume.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// The cast holds because the input is the list of UnidadeMedida loaded in the
				// unidade field.
				return super.getText(((UnidadeMedida) element).getNomeExibicao());
			}
		});
		cvEspecieVolume.setContentProvider(ArrayContentProvider.getInstance());
		// If findAll returns an empty list, the combo is simply empty. If it returns null, this
		// input call is given null.
		cvEspecieVolume.setInput(unidade);
		Combo comboEspecieVolume = cvEspecieVolume.getCombo();
		GridData gd_comboEspecieVolume = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_comboEspecieVolume.widthHint = 321;
		comboEspecieVolume.setLayoutData(gd_comboEspecieVolume);
		formToolkit.paintBordersFor(comboEspecieVolume);

		Label lblPesoBruto = new Label(compositeVolumes, SWT.NONE);
		lblPesoBruto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPesoBruto, true, true);
		lblPesoBruto.setText("Peso bruto");

		txtPesoBruto = new MoneyTextField(compositeVolumes, SWT.BORDER);
		txtPesoBruto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtPesoBruto, true, true);

		Label lblNumeracao = new Label(compositeVolumes, SWT.NONE);
		lblNumeracao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumeracao, true, true);
		lblNumeracao.setText("Numeração");

		txtNumeracao = new Text(compositeVolumes, SWT.BORDER);
		txtNumeracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtNumeracao, true, true);

		Label lblPesoLiq = new Label(compositeVolumes, SWT.NONE);
		lblPesoLiq.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPesoLiq, true, true);
		lblPesoLiq.setText("Peso liquido");

		txtPesoLiq = new MoneyTextField(compositeVolumes, SWT.BORDER);
		txtPesoLiq.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtPesoLiq, true, true);

		Label lblMarca = new Label(compositeVolumes, SWT.NONE);
		lblMarca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblMarca, true, true);
		lblMarca.setText("Marca");

		txtMarca = new Text(compositeVolumes, SWT.BORDER);
		txtMarca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtMarca, true, true);

		Section sctnVeiculoTransport = formToolkit.createSection(compositeDadosTransport, ExpandableComposite.TITLE_BAR);
		GridData gd_sctnVeiculoTransport = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd_sctnVeiculoTransport.widthHint = 278;
		sctnVeiculoTransport.setLayoutData(gd_sctnVeiculoTransport);
		formToolkit.paintBordersFor(sctnVeiculoTransport);
		sctnVeiculoTransport.setText("Veiculo");
		sctnVeiculoTransport.setExpanded(true);

		Composite compositeVeiculo = formToolkit.createComposite(sctnVeiculoTransport, SWT.NONE);
		formToolkit.paintBordersFor(compositeVeiculo);
		sctnVeiculoTransport.setClient(compositeVeiculo);
		compositeVeiculo.setLayout(new GridLayout(4, false));

		Label lblCodAntt = new Label(compositeVeiculo, SWT.NONE);
		lblCodAntt.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCodAntt, true, true);
		lblCodAntt.setText("Cód. ANTT");

		txtCodANTTTrasport = new Text(compositeVeiculo, SWT.BORDER);
		GridData gd_txtCodANTTTrasport = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtCodANTTTrasport.widthHint = 163;
		txtCodANTTTrasport.setLayoutData(gd_txtCodANTTTrasport);
		formToolkit.adapt(txtCodANTTTrasport, true, true);
		txtCodANTTTrasport.setEnabled(false);

		btnSelecionarVeiculo = new Button(compositeVeiculo, SWT.NONE);
		btnSelecionarVeiculo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Whatever selecionarVeiculo returns is stored directly, with no null check.
				// Cancelling the selection, if that returns null, clears the current vehicle,
				// unlike the carrier button.
				viewModel.getDocumentoFiscal().setVeiculo(selecionarVeiculo());
				atualizarVeiculo();
			}
		});
		formToolkit.adapt(btnSelecionarVeiculo, true, true);
		btnSelecionarVeiculo.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

		btnRemoverVeiculo = new Button(compositeVeiculo, SWT.NONE);
		btnRemoverVeiculo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The guard skips a redundant model write and screen refresh when no vehicle is
				// set.
				if (viewModel.getDocumentoFiscal().getVeiculo() != null) {
					viewModel.getDocumentoFiscal().setVeiculo(null);
					atualizarVeiculo();
				} 
			}
		});
		formToolkit.adapt(btnRemoverVeiculo, true, true);
		btnRemoverVeiculo.setImage(ImageEnum.ICONE_REMOVER.getImage());

		Label lblPlacaVeiculoTransport = new Label(compositeVeiculo, SWT.NONE);
		lblPlacaVeiculoTransport.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPlacaVeiculoTransport, true, true);
		lblPlacaVeiculoTransport.setText("Placa");

		txtPlacaTransport = new Text(compositeVeiculo, SWT.BORDER);
		txtPlacaTransport.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtPlacaTransport, true, true);

		// Two empty labels fill the last two of four columns, so Estado starts on a new row in
		// compositeVeiculo.
		new Label(compositeVeiculo, SWT.NONE);
		new Label(compositeVeiculo, SWT.NONE);
		// Disabled after the filler labels. The order has no effect on layout, and the field stays
		// display only, filled by atualizarVeiculo.
		txtPlacaTransport.setEnabled(false);

		Label lblEstaduoVeiculoTranspor = new Label(compositeVeiculo, SWT.NONE);
		lblEstaduoVeiculoTranspor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEstaduoVeiculoTranspor, true, true);
		lblEstaduoVeiculoTranspor.setText("Estado");

		txtUFVeiculoTransport = new Text(compositeVeiculo, SWT.BORDER);
		txtUFVeiculoTransport.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtUFVeiculoTransport, true, true);

		// Fillers completing the row, as above.
		new Label(compositeVeiculo, SWT.NONE);
		new Label(compositeVeiculo, SWT.NONE);
		txtUFVeiculoTransport.setEnabled(false);
		
		// The widgets are loaded from the model only after all of them exist, since the refresh
		// methods write into these fields. The carrier refresh runs only when one is set, while
		// volumes and vehicle are always refreshed.
		if(viewModel.getDocumentoFiscal().getTransportador() != null) {
			atualizaDadosTransportadora(viewModel.getDocumentoFiscal().getTransportador());
		}
		atualizaVolumes();
		atualizarVeiculo();

	}

}
