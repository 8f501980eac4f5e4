/*
 * Modal point-of-sale dialog where the operator picks the card machine and card brand for a
 * payment and types the authorization number (NSU). createDialogArea fills the machine combo from
 * MaquinaCartaoService and the brand combo from every BandeiraCartaoEnum value, then builds two
 * bordered text fields. Picking a machine runs montaMaquina, which copies that machine's CPF/CNPJ
 * into the read-only acquirer field. Any button press first runs montarCartao, which copies the
 * selections and texts into fields that callers read through the getters once the dialog returns.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.AdicionarBordaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.BordaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.MaquinaCartaoService;
import br.com.velvonor.ecf.aplicacao.utils.ColorsEnum;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.meiopagamento.BandeiraCartaoEnum;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class InformarMaquinaCartaoPDVDialog extends VelvonorPDVDialog {

	/**
	 * Used only to adapt widgets and paint borders, and created from the default display when the
	 * dialog object is constructed.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/* Atributos de tela */
	private Combo comboMaquina;
	private Combo comboBandeira;
	/**
	 * Viewers over the two combos; montaMaquina and montarCartao read their selections.
	 */
	private ComboViewer cvMaquina;
	private ComboViewer cvBandeira;
	private StyledText txtNumAutorizacaoOperacao;
	private StyledText txtCnpjCredenciadoraCartao;

	public ComboViewer cvTipoTaxa;

	/**
	 * Filled by montarCartao on a button press, and all four stay null until then.
	 */
	private BandeiraCartaoEnum bandeira;
	private MaquinaCartao maquina;
	private String numeroTransacao;
	private String cnpjCredenciadora;

	/**
	 * The three colors are stored before any widget exists, so they are already set when
	 * createDialogArea runs and reads the button-bar color.
	 */
	public InformarMaquinaCartaoPDVDialog() {
		super();
		setBackgroundTop(ColorsEnum.TOPO_PDV.getColor());
		setBackgroundBody(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());
		setBackgroundButtonBar(ColorsEnum.BACKGROUND_PDV.getColor());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Uses the platform widget background when no button-bar color was set.
		parent.setBackground(getBackgroundButtonBar() != null ? getBackgroundButtonBar() : SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
		Composite compositeCartao = (Composite) super.createDialogArea(parent);
		compositeCartao.setBackground(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());
		// Lets the card area grow with the dialog in both directions.
		compositeCartao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout glCompositeCartao = new GridLayout(1, false);
		glCompositeCartao.marginWidth = 10;
		compositeCartao.setLayout(glCompositeCartao);
		formToolkit.paintBordersFor(compositeCartao);
		compositeCartao.setBackground(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());

		Label lblCarto = new Label(compositeCartao, SWT.NONE);
		GridData gd_lblCarto = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_lblCarto.horizontalIndent = 5;
		lblCarto.setLayoutData(gd_lblCarto);
		lblCarto.setText("Cartão");
		lblCarto.setFont(SWTResourceManager.getFont("Open Sans Semibold", 11, SWT.BOLD));
		formToolkit.adapt(lblCarto, true, true);
		lblCarto.setBackground(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());

		Label lblMaquina = new Label(compositeCartao, SWT.NONE);
		lblMaquina.setFont(SWTResourceManager.getFont("Open Sans Semibold", 9, SWT.BOLD));
		GridData gd_lblMaquina = new GridData(SWT.LEFT, SWT.FILL, true, false, 1, 1);
		gd_lblMaquina.horizontalIndent = 3;
		gd_lblMaquina.verticalIndent = 10;
		lblMaquina.setLayoutData(gd_lblMaquina);
		lblMaquina.setText("Máquina:");
		lblMaquina.setBackground(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());

		// Read-only, so the operator can only pick one of the loaded machines and never type a new
		// one.
		cvMaquina = new ComboViewer(compositeCartao, SWT.READ_ONLY);

		cvMaquina.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				// Each entry shows the machine's getCodigoDescricao text, and the cast holds
				// because the input is the list of MaquinaCartao objects from the service.
				return ((MaquinaCartao) element).getCodigoDescricao();
			}
		});

		cvMaquina.setContentProvider(ArrayContentProvider.getInstance());
		// The machine list is loaded from the service once, when the area is built, and is not
		// reloaded while the dialog is open.
		cvMaquina.setInput(new MaquinaCartaoService().findAll());

		comboMaquina = cvMaquina.getCombo();
		comboMaquina.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Keeps the acquirer CNPJ in step with whichever machine is now selected.
				montaMaquina();
			}
		});
		comboMaquina.setFont(SWTResourceManager.getFont("Open Sans Semibold", 10, SWT.BOLD));

		GridData gd_comboMaquina = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_comboMaquina.horizontalIndent = 3;
		comboMaquina.setLayoutData(gd_comboMaquina);
		// Preselects the first machine so montaMaquina has something to read at the end of this
		// method; SWT ignores the call when the list is empty.
		comboMaquina.select(0);
		comboMaquina.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {

			}
		});

		Label lblBandeira = new Label(compositeCartao, SWT.NONE);
		lblBandeira.setFont(SWTResourceManager.getFont("Open Sans Semibold", 9, SWT.BOLD));
		GridData gd_lblBandeira = new GridData(SWT.LEFT, SWT.FILL, true, false, 1, 1);
		gd_lblBandeira.horizontalIndent = 3;
		lblBandeira.setLayoutData(gd_lblBandeira);
		lblBandeira.setText("Bandeira:");
		lblBandeira.setBackground(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());

		cvBandeira = new ComboViewer(compositeCartao, SWT.READ_ONLY);

		cvBandeira.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				return ((BandeiraCartaoEnum) element).getDescricaoForma();
			}
		});

		cvBandeira.setContentProvider(ArrayContentProvider.getInstance());
		// Every enum constant is offered in declaration order, and the first is preselected below,
		// so a brand is chosen even if the operator never touches this combo.
		cvBandeira.setInput(BandeiraCartaoEnum.values());

		comboBandeira = cvBandeira.getCombo();
		comboBandeira.setFont(SWTResourceManager.getFont("Open Sans Semibold", 10, SWT.BOLD));

		GridData gd_comboBandeira = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_comboBandeira.horizontalIndent = 3;
		comboBandeira.setLayoutData(gd_comboBandeira);
		comboBandeira.select(0);
		comboBandeira.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {

			}
		});

		Label lblNAutorizaoDa = new Label(compositeCartao, SWT.NONE);
		lblNAutorizaoDa.setFont(SWTResourceManager.getFont("Open Sans Semibold", 9, SWT.BOLD));
		GridData gd_lblNAutorizaoDa = new GridData(SWT.LEFT, SWT.FILL, true, false, 2, 1);
		gd_lblNAutorizaoDa.horizontalIndent = 3;
		lblNAutorizaoDa.setLayoutData(gd_lblNAutorizaoDa);
		lblNAutorizaoDa.setText("Nº Autorização da operação - NSU");
		lblNAutorizaoDa.setBackground(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());

		// The text sits inside a wrapper composite with 1-pixel margins and spacing, which leaves
		// a thin frame around it for the border widgets added below.
		Composite compositeBorderTxtNumAutOperacao = new Composite(compositeCartao, SWT.NONE);
		GridData gd_compositeBorderTxtNumAutOperacao = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_compositeBorderTxtNumAutOperacao.horizontalIndent = 3;
		compositeBorderTxtNumAutOperacao.setLayoutData(gd_compositeBorderTxtNumAutOperacao);
		GridLayout gdCompositeBorderTxtNumAutOperacao = new GridLayout(1, false);
		gdCompositeBorderTxtNumAutOperacao.verticalSpacing = 1;
		gdCompositeBorderTxtNumAutOperacao.marginWidth = 1;
		gdCompositeBorderTxtNumAutOperacao.marginHeight = 1;
		gdCompositeBorderTxtNumAutOperacao.horizontalSpacing = 1;
		compositeBorderTxtNumAutOperacao.setLayout(gdCompositeBorderTxtNumAutOperacao);

		txtNumAutorizacaoOperacao = new StyledText(compositeBorderTxtNumAutOperacao, SWT.NONE);
		txtNumAutorizacaoOperacao.setFont(SWTResourceManager.getFont("Open Sans Semibold", 10, SWT.NORMAL));
		txtNumAutorizacaoOperacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// The NSU is capped at 20 characters, and no other format check is made on it here.
		txtNumAutorizacaoOperacao.setTextLimit(20);
		txtNumAutorizacaoOperacao.setMargins(5, 5, 5, 5);
		txtNumAutorizacaoOperacao.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {

			}
		});

		AdicionarBordaHelper bordaCompositeBorderTxtNumAutOperacao = new AdicionarBordaHelper(compositeBorderTxtNumAutOperacao, SWT.NONE);
		// Both border widgets are excluded from the grid and given zero height, so they take no
		// space in the wrapper's layout. BordaHelper receives them, and its two calls that follow
		// also take the wrapper and the text. The CNPJ field below repeats this same setup.
		GridData gdBordaCompositeBorderTxtNumAutOperacao = new GridData(SWT.FILL, SWT.FILL, false, false, 5, 1);
		gdBordaCompositeBorderTxtNumAutOperacao.exclude = true;
		gdBordaCompositeBorderTxtNumAutOperacao.heightHint = 0;
		bordaCompositeBorderTxtNumAutOperacao.setLayoutData(gdBordaCompositeBorderTxtNumAutOperacao);

		AdicionarBordaHelper bordaTxtNumAutOperacao = new AdicionarBordaHelper(compositeBorderTxtNumAutOperacao, SWT.NONE);
		GridData gdBordaTxtNumAutOperacao = new GridData(SWT.FILL, SWT.FILL, false, false, 5, 1);
		gdBordaTxtNumAutOperacao.exclude = true;
		gdBordaTxtNumAutOperacao.heightHint = 0;
		bordaTxtNumAutOperacao.setLayoutData(gdBordaTxtNumAutOperacao);

		BordaHelper bordaHelperCompositeBorderTxtNumAutOperacao = new BordaHelper(bordaCompositeBorderTxtNumAutOperacao, bordaTxtNumAutOperacao);
		bordaHelperCompositeBorderTxtNumAutOperacao.activeBorda(compositeBorderTxtNumAutOperacao, txtNumAutorizacaoOperacao, true, true, null);
		bordaHelperCompositeBorderTxtNumAutOperacao.activeBordaEvents(compositeBorderTxtNumAutOperacao, txtNumAutorizacaoOperacao);

		Label lblCnpjCredenciadoraCartao = new Label(compositeCartao, SWT.NONE);
		lblCnpjCredenciadoraCartao.setFont(SWTResourceManager.getFont("Open Sans Semibold", 9, SWT.BOLD));
		GridData gd_lblCnpjCredenciadoraCartao = new GridData(SWT.LEFT, SWT.FILL, true, false, 2, 1);
		gd_lblCnpjCredenciadoraCartao.horizontalIndent = 3;
		lblCnpjCredenciadoraCartao.setLayoutData(gd_lblCnpjCredenciadoraCartao);
		lblCnpjCredenciadoraCartao.setText("CNPJ Credenciadora de cartão");
		lblCnpjCredenciadoraCartao.setBackground(ColorsEnum.BACKGROUND_COMPOSITE_PDV.getColor());

		Composite compositeBorderTxtCnpjCredenciadoraCartao = new Composite(compositeCartao, SWT.NONE);
		GridData gd_compositeBorderTxtCnpjCredenciadoraCartao = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_compositeBorderTxtCnpjCredenciadoraCartao.horizontalIndent = 3;
		compositeBorderTxtCnpjCredenciadoraCartao.setLayoutData(gd_compositeBorderTxtCnpjCredenciadoraCartao);
		GridLayout gdCompositeBorderTxtCnpjCredenciadoraCartao = new GridLayout(1, false);
		gdCompositeBorderTxtCnpjCredenciadoraCartao.verticalSpacing = 1;
		gdCompositeBorderTxtCnpjCredenciadoraCartao.marginWidth = 1;
		gdCompositeBorderTxtCnpjCredenciadoraCartao.marginHeight = 1;
		gdCompositeBorderTxtCnpjCredenciadoraCartao.horizontalSpacing = 1;
		compositeBorderTxtCnpjCredenciadoraCartao.setLayout(gdCompositeBorderTxtCnpjCredenciadoraCartao);

		txtCnpjCredenciadoraCartao = new StyledText(compositeBorderTxtCnpjCredenciadoraCartao, SWT.NONE);
		txtCnpjCredenciadoraCartao.setFont(SWTResourceManager.getFont("Open Sans Semibold", 10, SWT.BOLD));
		// Disabled so the operator cannot type here, and its text comes only from montaMaquina.
		txtCnpjCredenciadoraCartao.setEnabled(false);
		txtCnpjCredenciadoraCartao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		txtCnpjCredenciadoraCartao.setMargins(5, 5, 5, 5);
		txtCnpjCredenciadoraCartao.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {

			}
		});

		AdicionarBordaHelper bordaCompositeBorderTxtCnpjCredenciadoraCartao = new AdicionarBordaHelper(compositeBorderTxtCnpjCredenciadoraCartao, SWT.NONE);
		GridData gdBordaCompositeBorderTxtCnpjCredenciadoraCartao = new GridData(SWT.FILL, SWT.FILL, false, false, 5, 1);
		gdBordaCompositeBorderTxtCnpjCredenciadoraCartao.exclude = true;
		gdBordaCompositeBorderTxtCnpjCredenciadoraCartao.heightHint = 0;
		bordaCompositeBorderTxtCnpjCredenciadoraCartao.setLayoutData(gdBordaCompositeBorderTxtCnpjCredenciadoraCartao);

		AdicionarBordaHelper bordaTxtCnpjCredenciadoraCartao = new AdicionarBordaHelper(compositeBorderTxtCnpjCredenciadoraCartao, SWT.NONE);
		GridData gdBordaTxtCnpjCredenciadoraCartao = new GridData(SWT.FILL, SWT.FILL, false, false, 5, 1);
		gdBordaTxtCnpjCredenciadoraCartao.exclude = true;
		gdBordaTxtCnpjCredenciadoraCartao.heightHint = 0;
		bordaTxtCnpjCredenciadoraCartao.setLayoutData(gdBordaTxtCnpjCredenciadoraCartao);

		BordaHelper bordaHelperCompositeBorderTxtCnpjCredenciadoraCartao = new BordaHelper(bordaCompositeBorderTxtCnpjCredenciadoraCartao, bordaTxtCnpjCredenciadoraCartao);
		bordaHelperCompositeBorderTxtCnpjCredenciadoraCartao.activeBorda(compositeBorderTxtCnpjCredenciadoraCartao, txtCnpjCredenciadoraCartao, true, true, null);
		bordaHelperCompositeBorderTxtCnpjCredenciadoraCartao.activeBordaEvents(compositeBorderTxtCnpjCredenciadoraCartao, txtCnpjCredenciadoraCartao);

		// This is called at build time; the machine combo's selection listener calls it again
		// when another machine is picked, refreshing the CNPJ field.
		montaMaquina();

		return compositeCartao;
	}

	public void montaMaquina() {
		// This reads the selected machine, initially the first one set by select(0) in
		// createDialogArea, so it must run after the combo is filled. If the list is empty, there is no selection and the CNPJ
		// field stays blank.
		MaquinaCartao maquinaSelecionada = (MaquinaCartao) SelectionHelper.getObject(cvMaquina.getSelection());
		// With no selection the CNPJ field keeps whatever text it already had.
		if (maquinaSelecionada != null) {
			// The field's text is replaced by the exact string stored on the machine's
			// client/supplier record, with no formatting applied by this code.
			txtCnpjCredenciadoraCartao.setText(maquinaSelecionada.getClienteFornecedor().getCpfCnpj());
		}
	}

	/**
	 * SelectionHelper.getObject turns each viewer's selection into the chosen element, which is
	 * cast to its model type. The two texts are copied as they stand, even when empty.
	 */
	public void montarCartao() {
		bandeira = (BandeiraCartaoEnum) SelectionHelper.getObject(cvBandeira.getSelection());
		maquina = (MaquinaCartao) SelectionHelper.getObject(cvMaquina.getSelection());
		numeroTransacao = txtNumAutorizacaoOperacao.getText();
		cnpjCredenciadora = txtCnpjCredenciadoraCartao.getText();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The values are captured for every button, cancel included, before the superclass handles
		// the id. The getters therefore report the widgets as they were at the moment of the
		// press.
		montarCartao();
		super.buttonPressed(buttonId);
	}

	@Override
	protected Point getInitialSize() {
		// Initial size in pixels, width then height.
		return new Point(350, 430);
	}

	@Override
	public String getTitleDialog() {
		return "Máquina e bandeira";
	}

	@Override
	public String getMessageDialog(String message) {
		// A message passed in by the caller is used as is, and null gets the default prompt.
		return (message != null ? message : "Selecione a máquina e a bandeira do cartão");
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("pdv/pagamento36.png");
	}

	/**
	 * These getters return the values copied by montarCartao, not the current state of the
	 * widgets.
	 */
	public MaquinaCartao getMaquina() {
		return maquina;
	}

	public BandeiraCartaoEnum getBandeira() {
		return bandeira;
	}

	public String getNumeroTransacao() {
		return numeroTransacao;
	}

	public String getCnpjCredenciadora() {
		return cnpjCredenciadora;
	}
}
