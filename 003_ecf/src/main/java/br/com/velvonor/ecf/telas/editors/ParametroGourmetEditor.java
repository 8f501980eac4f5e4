/*
 * Builds and runs the SWT form editor for the gourmet parameter record: section by section it lays
 * out widgets for account view, order panel passwords, order receipt, reversal receipt and account
 * check printing. init stores the edited parameter in the view model, addComponents then creates
 * the widgets, and initDataBinding ties each widget to one property of that parameter through POJO
 * observables. The listeners change the parameter through setters and then call initDataBinding
 * again, because POJO observables do not see setter changes on their own. Saving and dirty state
 * go to the view model, and the panel password lot goes to LoteSenhaPainelService.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.LoteSenhaPainelService;
import br.com.velvonor.ecf.aplicacao.services.SenhaPainelService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroGourmetViewModel;
import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressao;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet.ParametroGourmet;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet.VisualizacaoProdutosGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.dominio.modelo.senhaPainel.LoteSenhaPainel;
import br.com.velvonor.ecf.dominio.modelo.senhaPainel.SenhaPainel;
import br.com.velvonor.ecf.telas.dialogs.NovaSequenciaSenhaPainelDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroGourmetEditorInput;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewersObservables;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Every widget reads and writes the single ParametroGourmet held by viewModel, so its state is
 * shared by all the listeners and the bindings below.
 */
public class ParametroGourmetEditor extends VelvonorEditor {

    /**
     * Replaced by a new context on each initDataBinding call, so it holds only the bindings from
     * the latest call.
     */
    protected DataBindingContext bindingContext;
    public static final String ID = "br.com.velvonor.ecf.telas.editors.ParametroGourmetEditor"; //$NON-NLS-1$
    /**
     * Created with the default Display when the editor is built, before any widget exists, and
     * used to style every section, composite and control in addComponents.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    /**
     * Created in the constructor and filled with the edited parameter in init, which must run
     * before addComponents reads it.
     */
    private ParametroGourmetViewModel viewModel;
    /**
     * One service per editor, used only by the new sequence button to find, close and save
     * password lots.
     */
    private LoteSenhaPainelService serviceLote = new LoteSenhaPainelService();
    private Button btnSalvamentoAutomaticoConta;
    private Button btnImpressaoComprovanteEstorno;
    private Button btnImprimirAutomaticamenteCupom;
    private Button btnNotificarProdutoSemGrupoImpressao;
    private Button btnGerarComprovante;
    private Button btnImprimirAutomaticamenteConferenciaConta;
    private Button btnSelecionarImpressoraConferenciaConta;
    private Button btnLimparImpressoraConferenciaConta;
    private ComboViewer cvVisualizacaoProdutos;
    private ComboViewer cvTipoImpressoraConferenciaConta;
    private ComboViewer cvTipoImpressoraComprovanteEstorno;
    private ComboViewer cvTipoImpressoraComprovantePedido;
    private Spinner spnMargemEsquerdaConferenciaMesa;
    private Spinner spnMargemEsquerdaComprovantePedido;
    private Spinner spnMargemEsquerdaComprovanteEstorno;
    private Text txtImpressoraConferenciaConta;
    private Spinner spinnerComprovantePedido;
    private Spinner spinnerComprovanteEstorno;
    private Spinner spinnerConferenciaConta;
    private Button btnGerarComprovanteEstornoItem;
    private Text txtImpressoraConferenciaEstorno;
    private Button btnSelecionarImpressoraConferenciaEstorno;
    private Button btnLimparImpressoraConferenciaEstorno;
    private Button btnUtilizarSenhaPainelPedidos;
    private ComboViewer cvTipoSenha;
    private Text txtInicioSequencia;
    private Button btnConfirmarGeracaoSenha;
    private Button btnIniciarSequencia;
    private Text txtUltimaSenha;
    private Button btnImprimirComprovanteCozinhaUnitario;
    private ComboViewer cvVisualizacaoAdicionais;
    /**
     * Kept as a field, unlike the other combos, because the products view listener and the end of
     * addComponents switch its enabled state.
     */
    private Combo comboVisualizacaoAdicionais;

    /**
     * The view model is created here so that init can hand it the parameter from the editor input.
     */
    public ParametroGourmetEditor() {
	viewModel = new ParametroGourmetViewModel();
    }

    /**
     * Closes the editor only when the save status is OK. On any other status the editor stays
     * open, so the user can correct the data and try again.
     */
    @Override
    protected void salvarRegistro() {
	if (viewModel.salvarRegistro().isOK()) {
	    closeThisEditor();
	}
    }

    /**
     * The delete button is hidden in init, so this editor has no delete path.
     */
    @Override
    protected void excluirDesativarRegistro() {
	// nothing to do 

    }

    /**
     * Builds the five sections in a two column grid, then binds them, enables the extras combo and
     * shows the last password. The binding has to come after every widget exists, because
     * initDataBinding reads all the widget fields.
     */
    @Override
    protected void addComponents(Composite compositeTop) {
	setTitulo("Parâmetros gourmet");
	setImagem(ImageCache.getImage("parametros/paramGourmet32.png"));

	// Two columns: account and order receipt on the left, the order panel on the right across two
	// rows, and reversal and account check below.
	compositeTop.setLayout(new GridLayout(2, false));

	Section sctnParametrosContaGourmet = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
	GridData gdsctnParametrosContaGourmet = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
	// The width hint of 516 keeps the account section at a set width in the two column top grid.
	gdsctnParametrosContaGourmet.widthHint = 516;
	sctnParametrosContaGourmet.setLayoutData(gdsctnParametrosContaGourmet);
	formToolkit.paintBordersFor(sctnParametrosContaGourmet);
	sctnParametrosContaGourmet.setText("Conta de cliente");

	Composite compositeParametrosContaGourmet = new Composite(sctnParametrosContaGourmet, SWT.NONE);
	formToolkit.adapt(compositeParametrosContaGourmet);
	formToolkit.paintBordersFor(compositeParametrosContaGourmet);
	sctnParametrosContaGourmet.setClient(compositeParametrosContaGourmet);
	// Two columns, one for the label and one for the control; the checkboxes further down span
	// both.
	compositeParametrosContaGourmet.setLayout(new GridLayout(2, false));

	Label lblVisualizacaoProdutos = new Label(compositeParametrosContaGourmet, SWT.NONE);
	lblVisualizacaoProdutos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
	formToolkit.adapt(lblVisualizacaoProdutos, true, true);
	lblVisualizacaoProdutos.setText("Visualização de produtos");

	cvVisualizacaoProdutos = new ComboViewer(compositeParametrosContaGourmet, SWT.READ_ONLY);
	Combo comboVisualizacaoProdutos = cvVisualizacaoProdutos.getCombo();
	comboVisualizacaoProdutos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
	// The content provider takes the enum array passed to setInput, and the label provider shows
	// each constant through getDescricao.
	cvVisualizacaoProdutos.setContentProvider(ArrayContentProvider.getInstance());
	cvVisualizacaoProdutos.setLabelProvider(new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		return ((VisualizacaoProdutosGourmetEnum) element).getDescricao();
	    }
	});
	// Keeps the extras combo in step with the products view. INDIVIDUAL enables it; any other
	// choice disables it and forces the extras view back to INDIVIDUAL.
	comboVisualizacaoProdutos.addSelectionListener(new SelectionListener() {

	    @Override
	    public void widgetSelected(SelectionEvent e) {
		// The helper gives back the selected enum constant from the viewer selection.
		VisualizacaoProdutosGourmetEnum elemento = SelectionHelper.getObject(cvVisualizacaoProdutos.getSelection());
		if (elemento.equals(VisualizacaoProdutosGourmetEnum.INDIVIDUAL)) {
		    comboVisualizacaoAdicionais.setEnabled(true);
		} else {
		    comboVisualizacaoAdicionais.setEnabled(false);
		    // The value is set straight on the parameter, so the disabled extras combo would still
		    // show the old choice without a rebind.
		    viewModel.getParametroContaGourmet().setVisualizacaoAdicionais(VisualizacaoProdutosGourmetEnum.INDIVIDUAL);
		    // Rebinding copies the model into every widget, so the extras combo now shows
		    // INDIVIDUAL.
		    initDataBinding();
		}
	    }

	    @Override
	    public void widgetDefaultSelected(SelectionEvent e) {
	    }
	});
	cvVisualizacaoProdutos.setInput(VisualizacaoProdutosGourmetEnum.values());
	formToolkit.paintBordersFor(comboVisualizacaoProdutos);

	Label lblVisualizacaoAdicionais = new Label(compositeParametrosContaGourmet, SWT.NONE);
	lblVisualizacaoAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
	formToolkit.adapt(lblVisualizacaoAdicionais, true, true);
	lblVisualizacaoAdicionais.setText("Visualização de Adicionais");

	cvVisualizacaoAdicionais = new ComboViewer(compositeParametrosContaGourmet, SWT.READ_ONLY);
	comboVisualizacaoAdicionais = cvVisualizacaoAdicionais.getCombo();
	comboVisualizacaoAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
	cvVisualizacaoAdicionais.setContentProvider(ArrayContentProvider.getInstance());
	cvVisualizacaoAdicionais.setLabelProvider(new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		return ((VisualizacaoProdutosGourmetEnum) element).getDescricao();
	    }
	});
	// Both view combos take every constant of the same enum, so products and extras choose from
	// the same list.
	cvVisualizacaoAdicionais.setInput(VisualizacaoProdutosGourmetEnum.values());
	formToolkit.paintBordersFor(comboVisualizacaoAdicionais);

	btnSalvamentoAutomaticoConta = new Button(compositeParametrosContaGourmet, SWT.CHECK);
	btnSalvamentoAutomaticoConta.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
	formToolkit.adapt(btnSalvamentoAutomaticoConta, true, true);
	btnSalvamentoAutomaticoConta.setText("Salvar automaticamente a conta");

	btnImprimirComprovanteCozinhaUnitario = new Button(compositeParametrosContaGourmet, SWT.CHECK);
	btnImprimirComprovanteCozinhaUnitario.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
	formToolkit.adapt(btnImprimirComprovanteCozinhaUnitario, true, true);
	btnImprimirComprovanteCozinhaUnitario.setText("Imprimir comprovante da cozinha em modo unitário");

	Section sctnPainelPedidos = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
	// Spans two rows of the top grid, so the order panel section sits to the right of both the
	// account section and the order receipt section.
	sctnPainelPedidos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2));
	formToolkit.paintBordersFor(sctnPainelPedidos);
	sctnPainelPedidos.setText("Painel de pedidos");

	Composite compositePainelPedidos = new Composite(sctnPainelPedidos, SWT.NONE);
	formToolkit.adapt(compositePainelPedidos);
	formToolkit.paintBordersFor(compositePainelPedidos);
	sctnPainelPedidos.setClient(compositePainelPedidos);
	// Four columns: each checkbox spans all four, and the type combo spans three beside its label,
	// giving 1 + 3 = 4.
	compositePainelPedidos.setLayout(new GridLayout(4, false));

	btnUtilizarSenhaPainelPedidos = new Button(compositePainelPedidos, SWT.CHECK);
	btnUtilizarSenhaPainelPedidos.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
	formToolkit.adapt(btnUtilizarSenhaPainelPedidos, true, true);
	btnUtilizarSenhaPainelPedidos.setText("Utilizar senha no painel de pedidos");
	// Enables the confirm checkbox and the new sequence button only while the password option is
	// on.
	btnUtilizarSenhaPainelPedidos.addSelectionListener(new SelectionListener() {

	    @Override
	    public void widgetSelected(SelectionEvent e) {
		// SWT calls listeners in the order they were added, and this one comes before
		// initDataBinding binds the checkbox, so the model still holds the value from before the
		// click; negating it gives the new checked state.
		boolean bloquear = !viewModel.getParametroContaGourmet().isUtilizarSenhaPainel();
		btnConfirmarGeracaoSenha.setEnabled(bloquear);
		btnIniciarSequencia.setEnabled(bloquear);
	    }

	    @Override
	    public void widgetDefaultSelected(SelectionEvent e) {
	    }
	});

	Label lblTipoSenha = new Label(compositePainelPedidos, SWT.NONE);
	lblTipoSenha.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	lblTipoSenha.setText("Tipo da senha");
	formToolkit.adapt(lblTipoSenha, true, true);

	cvTipoSenha = new ComboViewer(compositePainelPedidos, SWT.READ_ONLY);
	Combo combo = cvTipoSenha.getCombo();
	// Always disabled: the password type is shown here but changed only through the new sequence
	// dialog, which writes it into the parameter.
	combo.setEnabled(false);
	GridData gdcombo = new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1);
	gdcombo.widthHint = 178;
	combo.setLayoutData(gdcombo);
	cvTipoSenha.setContentProvider(ArrayContentProvider.getInstance());
	// The content provider takes the TipoSenha constants, and the label provider below shows their
	// descriptions.
	cvTipoSenha.setInput(ParametroGourmet.TipoSenha.values());
	cvTipoSenha.setLabelProvider(new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		return ((ParametroGourmet.TipoSenha) element).getDescricao();
	    }
	});
	formToolkit.paintBordersFor(combo);

	Label lblInicioSequencia = new Label(compositePainelPedidos, SWT.NONE);
	lblInicioSequencia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	lblInicioSequencia.setText("Início da sequência");
	formToolkit.adapt(lblInicioSequencia, true, true);

	txtInicioSequencia = new Text(compositePainelPedidos, SWT.BORDER);
	// Read-only display of the start of the current sequence, set by the new sequence dialog and
	// shown through the binding.
	txtInicioSequencia.setEnabled(false);
	GridData gdtxtInicioSequencia = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
	gdtxtInicioSequencia.widthHint = 6;
	txtInicioSequencia.setLayoutData(gdtxtInicioSequencia);
	formToolkit.adapt(txtInicioSequencia, true, true);

	Label lblUltimaSenha = new Label(compositePainelPedidos, SWT.NONE);
	lblUltimaSenha.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	lblUltimaSenha.setText("Última senha gerada");
	formToolkit.adapt(lblUltimaSenha, true, true);

	txtUltimaSenha = new Text(compositePainelPedidos, SWT.BORDER);
	// Read-only display filled once by buscarUltimaSenhaGerada at the end of addComponents; it is
	// blank when no password was found.
	txtUltimaSenha.setEnabled(false);
	GridData gdtxtUltimaSenha = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
	gdtxtUltimaSenha.widthHint = 19;
	txtUltimaSenha.setLayoutData(gdtxtUltimaSenha);
	formToolkit.adapt(txtUltimaSenha, true, true);

	btnConfirmarGeracaoSenha = new Button(compositePainelPedidos, SWT.CHECK);
	btnConfirmarGeracaoSenha.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
	btnConfirmarGeracaoSenha.setText("Solicitar na venda para gerar senha do pedido");
	formToolkit.adapt(btnConfirmarGeracaoSenha, true, true);

	btnIniciarSequencia = new Button(compositePainelPedidos, SWT.NONE);
	btnIniciarSequencia.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
	formToolkit.adapt(btnIniciarSequencia, true, true);
	btnIniciarSequencia.setText("Iniciar nova sequência");
	// Opens the dialog for a new password sequence. On OK it replaces the open lot, copies the
	// type and start into the parameter and saves it.
	btnIniciarSequencia.addSelectionListener(new SelectionListener() {

	    @Override
	    public void widgetSelected(SelectionEvent e) {
		LoteSenhaPainel loteAtual = serviceLote.findLoteAberto();
		// With no open lot the dialog starts on SEQUENCIAL; otherwise it starts on the open lot's
		// type, so the current type is kept by default.
		NovaSequenciaSenhaPainelDialog dialog = new NovaSequenciaSenhaPainelDialog(loteAtual == null ? ParametroGourmet.TipoSenha.SEQUENCIAL : loteAtual.getTipoSenha());
		if (dialog.open() == Window.OK) {
		    // The current lot is closed before the new one is saved, so the new lot takes the
		    // place of the one that was open.
		    serviceLote.fecharLoteAtual();
		    serviceLote.saveOrUpdate(dialog.getLote());
		    // The new lot's type and start are copied into the parameter so that the read-only
		    // fields in this section match the lot.
		    viewModel.getParametroContaGourmet().setTipoSenhaPainel(dialog.getLote().getTipoSenha());
		    viewModel.getParametroContaGourmet().setInicioSequenciaPainel(dialog.getLote().getInicioSequencia());
		    // The parameter is saved right away, so the new type and start are stored as soon as
		    // the dialog ends, without the editor's save button.
		    viewModel.salvarRegistro();

		    MessageHelper.openInformation("Nova sequência iniciada com sucesso!");
		    // Rebinding shows the new type and start, which were set on the parameter through
		    // setters the widgets cannot observe.
		    initDataBinding();
		}
	    }

	    @Override
	    public void widgetDefaultSelected(SelectionEvent e) {
	    }
	});

	Section sctnComprovantePedido = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
	GridData gdSctnComprovantePedido = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
	// The height hint of 164 sets the height of the order receipt section in the top grid.
	gdSctnComprovantePedido.heightHint = 164;
	sctnComprovantePedido.setLayoutData(gdSctnComprovantePedido);
	formToolkit.paintBordersFor(sctnComprovantePedido);
	sctnComprovantePedido.setText("Comprovante do pedido");

	Composite compositeComprovantePedido = new Composite(sctnComprovantePedido, SWT.NONE);
	formToolkit.adapt(compositeComprovantePedido);
	formToolkit.paintBordersFor(compositeComprovantePedido);
	sctnComprovantePedido.setClient(compositeComprovantePedido);
	// Six columns hold one row of model, margin and quantity, each as a label and a control pair
	// (3 × 2 = 6).
	compositeComprovantePedido.setLayout(new GridLayout(6, false));

	Label lblTipoImpressao = new Label(compositeComprovantePedido, SWT.NONE);
	formToolkit.adapt(lblTipoImpressao, true, true);
	lblTipoImpressao.setText("Modelo");

	cvTipoImpressoraComprovantePedido = new ComboViewer(compositeComprovantePedido, SWT.READ_ONLY);
	Combo comboTipoImpressoraComprovantePedido = cvTipoImpressoraComprovantePedido.getCombo();
	GridData gdcomboTipoImpressoraComprovantePedido = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
	gdcomboTipoImpressoraComprovantePedido.widthHint = 171;
	comboTipoImpressoraComprovantePedido.setLayoutData(gdcomboTipoImpressoraComprovantePedido);
	cvTipoImpressoraComprovantePedido.setContentProvider(ArrayContentProvider.getInstance());
	cvTipoImpressoraComprovantePedido.setLabelProvider(new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		return ((TipoImpressoraEnum) element).getImpressora();
	    }
	});
	// Only the printer types returned by getTipoImpressaoBobina are offered, and each is shown by
	// its getImpressora text.
	cvTipoImpressoraComprovantePedido.setInput(TipoImpressoraEnum.getTipoImpressaoBobina());
	formToolkit.paintBordersFor(comboTipoImpressoraComprovantePedido);

	Label lblMargemEsquerda = new Label(compositeComprovantePedido, SWT.NONE);
	formToolkit.adapt(lblMargemEsquerda, true, true);
	lblMargemEsquerda.setText("Margem a esquerda");

	spnMargemEsquerdaComprovantePedido = new Spinner(compositeComprovantePedido, SWT.BORDER);
	// The left margin can run from 0 to 20.
	spnMargemEsquerdaComprovantePedido.setMaximum(20);
	spnMargemEsquerdaComprovantePedido.setMinimum(0);
	formToolkit.adapt(spnMargemEsquerdaComprovantePedido);
	formToolkit.paintBordersFor(spnMargemEsquerdaComprovantePedido);

	Label lblQuantidadeGeradaComprovantePedido = new Label(compositeComprovantePedido, SWT.NONE);
	formToolkit.adapt(lblQuantidadeGeradaComprovantePedido, true, true);
	lblQuantidadeGeradaComprovantePedido.setText("Quantidade gerada");

	spinnerComprovantePedido = new Spinner(compositeComprovantePedido, SWT.BORDER);
	// The copy count starts at 1 and can't go below 1, so at least one receipt is always
	// requested.
	spinnerComprovantePedido.setMinimum(1);
	spinnerComprovantePedido.setSelection(1);
	formToolkit.adapt(spinnerComprovantePedido);
	formToolkit.paintBordersFor(spinnerComprovantePedido);

	btnImprimirAutomaticamenteCupom = new Button(compositeComprovantePedido, SWT.CHECK);

	btnImprimirAutomaticamenteCupom.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
	formToolkit.adapt(btnImprimirAutomaticamenteCupom, true, true);
	btnImprimirAutomaticamenteCupom.setText("Imprimir automaticamente comprovante de pedido");
	// The checkbox spans four of the six columns, and these two empty labels fill the last two (4
	// + 2 = 6), so the next checkbox starts on a new row.
	new Label(compositeComprovantePedido, SWT.NONE);
	new Label(compositeComprovantePedido, SWT.NONE);

	btnGerarComprovante = new Button(compositeComprovantePedido, SWT.CHECK);
	// Turning off the receipt view also turns off automatic printing: if automatic printing is
	// checked and the view box is now clear, both the checkbox and the model are set to false.
	btnGerarComprovante.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		if (btnImprimirAutomaticamenteCupom.getSelection() && ! btnGerarComprovante.getSelection()) {
		    btnImprimirAutomaticamenteCupom.setSelection(false);
		    // The model is set as well because a programmatic setSelection raises no selection
		    // event, so the binding would not copy the cleared box into the parameter.
		    viewModel.getParametroContaGourmet().setImprimirAutomaticamenteComprovantePedido(false);
		}
	    }
	});
	btnGerarComprovante.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
	formToolkit.adapt(btnGerarComprovante, true, true);
	btnGerarComprovante.setText("Visualizar comprovante do pedido ao salvar pedido");

	GridData gdComboTipoImpressoraComprovantePedido = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
	gdComboTipoImpressoraComprovantePedido.widthHint = 171;

	GridData gdComboTipoImpressora = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
	gdComboTipoImpressora.widthHint = 160;
	// Two more empty labels fill the row after the view checkbox, again 4 + 2 = 6 columns.
	new Label(compositeComprovantePedido, SWT.NONE);
	new Label(compositeComprovantePedido, SWT.NONE);

	btnNotificarProdutoSemGrupoImpressao = new Button(compositeComprovantePedido, SWT.CHECK);
	btnNotificarProdutoSemGrupoImpressao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
	formToolkit.adapt(btnNotificarProdutoSemGrupoImpressao, true, true);
	btnNotificarProdutoSemGrupoImpressao.setText("Notificar quando o produto não tiver grupo de impressão");
	// These two labels close the notify checkbox row in the same way.
	new Label(compositeComprovantePedido, SWT.NONE);
	new Label(compositeComprovantePedido, SWT.NONE);

	Section sctnComprovanteEstorno = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
	sctnComprovanteEstorno.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
	formToolkit.paintBordersFor(sctnComprovanteEstorno);
	sctnComprovanteEstorno.setText("Comprovante de estorno");

	Composite compositeComprovanteEstorno = new Composite(sctnComprovanteEstorno, SWT.NONE);
	formToolkit.adapt(compositeComprovanteEstorno);
	formToolkit.paintBordersFor(compositeComprovanteEstorno);
	sctnComprovanteEstorno.setClient(compositeComprovanteEstorno);
	// Eight columns: model label and combo, margin label and spinner, quantity label and a spinner
	// spanning three (1+1+1+1+1+3 = 8); the checkboxes span all 8, and the printer row is label 1,
	// text 5 and two buttons.
	compositeComprovanteEstorno.setLayout(new GridLayout(8, false));

	Label lblTipoImpressaoComprovanteEstorno = new Label(compositeComprovanteEstorno, SWT.NONE);
	lblTipoImpressaoComprovanteEstorno.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	formToolkit.adapt(lblTipoImpressaoComprovanteEstorno, true, true);
	lblTipoImpressaoComprovanteEstorno.setText("Modelo");

	cvTipoImpressoraComprovanteEstorno = new ComboViewer(compositeComprovanteEstorno, SWT.READ_ONLY);
	Combo comboTipoImpressoraComprovanteEstorno = cvTipoImpressoraComprovanteEstorno.getCombo();
	cvTipoImpressoraComprovanteEstorno.setContentProvider(ArrayContentProvider.getInstance());
	cvTipoImpressoraComprovanteEstorno.setLabelProvider(new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		return ((TipoImpressoraEnum) element).getImpressora();
	    }
	});
	cvTipoImpressoraComprovanteEstorno.setInput(TipoImpressoraEnum.getTipoImpressaoBobina());
	GridData gdComboTipoImpressoraComprovanteEstorno = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
	gdComboTipoImpressoraComprovanteEstorno.widthHint = 160;
	comboTipoImpressoraComprovanteEstorno.setLayoutData(gdComboTipoImpressoraComprovanteEstorno);
	formToolkit.paintBordersFor(comboTipoImpressoraComprovanteEstorno);

	Label lblMargemEsquerdaComprovanteEstorno = new Label(compositeComprovanteEstorno, SWT.NONE);
	formToolkit.adapt(lblMargemEsquerdaComprovanteEstorno, true, true);
	lblMargemEsquerdaComprovanteEstorno.setText("Margem a esquerda");

	spnMargemEsquerdaComprovanteEstorno = new Spinner(compositeComprovanteEstorno, SWT.BORDER);
	spnMargemEsquerdaComprovanteEstorno.setMaximum(20);
	spnMargemEsquerdaComprovanteEstorno.setMinimum(0);
	formToolkit.adapt(spnMargemEsquerdaComprovanteEstorno);
	formToolkit.paintBordersFor(spnMargemEsquerdaComprovanteEstorno);

	Label lblQuantidadeGerada = new Label(compositeComprovanteEstorno, SWT.NONE);
	formToolkit.adapt(lblQuantidadeGerada, true, true);
	lblQuantidadeGerada.setText("Quantidade gerada");

	spinnerComprovanteEstorno = new Spinner(compositeComprovanteEstorno, SWT.BORDER);
	spinnerComprovanteEstorno.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
	spinnerComprovanteEstorno.setMinimum(1);
	spinnerComprovanteEstorno.setSelection(1);
	// The copy count is enabled only when printing the reversal receipt is on in the parameter;
	// later the print checkbox listener keeps it in step.
	spinnerComprovanteEstorno.setEnabled(viewModel.getParametroContaGourmet().isImprimirComprovanteEstorno());

	formToolkit.adapt(spinnerComprovanteEstorno);
	formToolkit.paintBordersFor(spinnerComprovanteEstorno);

	btnGerarComprovanteEstornoItem = new Button(compositeComprovanteEstorno, SWT.CHECK);
	btnGerarComprovanteEstornoItem.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
	formToolkit.adapt(btnGerarComprovanteEstornoItem, true, true);
	btnGerarComprovanteEstornoItem.setText("Visualizar comprovante de estorno de item");

	btnImpressaoComprovanteEstorno = new Button(compositeComprovanteEstorno, SWT.CHECK);
	btnImpressaoComprovanteEstorno.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
	btnImpressaoComprovanteEstorno.setText("Imprimir comprovante de estorno de item");
	// Enables the printer buttons and the copy count only while the print box is checked.
	// Unchecking it also clears the chosen print group and resets the count.
	btnImpressaoComprovanteEstorno.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		btnSelecionarImpressoraConferenciaEstorno.setEnabled(btnImpressaoComprovanteEstorno.getSelection());
		btnLimparImpressoraConferenciaEstorno.setEnabled(btnImpressaoComprovanteEstorno.getSelection());
		spinnerComprovanteEstorno.setEnabled(btnImpressaoComprovanteEstorno.getSelection());
		if (!btnImpressaoComprovanteEstorno.getSelection()) {
		    // Clearing here means a turned-off reversal print does not keep an old print group.
		    limparImpressoraComprovanteEstorno();
		}
	    }
	});
	formToolkit.adapt(btnImpressaoComprovanteEstorno, true, true);

	Label lblImpressoraConferenciaEstorno = new Label(compositeComprovanteEstorno, SWT.NONE);
	lblImpressoraConferenciaEstorno.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	formToolkit.adapt(lblImpressoraConferenciaEstorno, true, true);
	lblImpressoraConferenciaEstorno.setText("Impressora");

	txtImpressoraConferenciaEstorno = new Text(compositeComprovanteEstorno, SWT.BORDER);
	// Always disabled: the printer name is filled only through the search button and the binding
	// to the print group.
	txtImpressoraConferenciaEstorno.setEnabled(false);
	txtImpressoraConferenciaEstorno.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
	formToolkit.adapt(txtImpressoraConferenciaEstorno, true, true);

	btnSelecionarImpressoraConferenciaEstorno = new Button(compositeComprovanteEstorno, SWT.NONE);
	// Opens the print group dialog and stores the chosen group in the parameter. A cancelled
	// dialog returns null and leaves everything as it was.
	btnSelecionarImpressoraConferenciaEstorno.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
		if (grupoImpressao == null) {
		    return;
		}
		viewModel.getParametroContaGourmet().setGrupoImpressaoComprovanteEstornoItem(grupoImpressao);
		// The copy count follows the print checkbox, so choosing a group does not enable it while
		// printing is off.
		spinnerComprovanteEstorno.setEnabled(btnImpressaoComprovanteEstorno.getSelection());
		// Rebinding makes the text field show the code and name of the printer in the new group.
		initDataBinding();
	    }
	});
	btnSelecionarImpressoraConferenciaEstorno.setImage(ImageEnum.ICONE_BUSCAR.getImage());
	// Starts enabled only when the parameter already has reversal printing on; from then on the
	// print checkbox listener updates it.
	btnSelecionarImpressoraConferenciaEstorno.setEnabled(viewModel.getParametroContaGourmet().isImprimirComprovanteEstorno());
	formToolkit.adapt(btnSelecionarImpressoraConferenciaEstorno, true, true);

	btnLimparImpressoraConferenciaEstorno = new Button(compositeComprovanteEstorno, SWT.NONE);
	// Asks first, and only then clears the reversal print group, its text and its copy count.
	btnLimparImpressoraConferenciaEstorno.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		int questionYesNo = MessageHelper.openQuestionYesNo("Deseja realmente remover a impressora?");
		// Only a result of YES_ID from the question goes on to remove the printer. Any other answer
		// leaves the group as it is.
		if (questionYesNo != IDialogConstants.YES_ID) {
		    return;
		}
		limparImpressoraComprovanteEstorno();
	    }
	});
	btnLimparImpressoraConferenciaEstorno.setImage(ImageEnum.ICONE_LIMPAR.getImage());
	// Starts in the same state as the search button, following the reversal print flag.
	btnLimparImpressoraConferenciaEstorno.setEnabled(viewModel.getParametroContaGourmet().isImprimirComprovanteEstorno());
	formToolkit.adapt(btnLimparImpressoraConferenciaEstorno, true, true);

	Section sctnConferenciaConta = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
	sctnConferenciaConta.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
	formToolkit.paintBordersFor(sctnConferenciaConta);
	sctnConferenciaConta.setText("Conferência de conta");

	Composite compositeConferenciaConta = new Composite(sctnConferenciaConta, SWT.NONE);
	formToolkit.adapt(compositeConferenciaConta);
	formToolkit.paintBordersFor(compositeConferenciaConta);
	sctnConferenciaConta.setClient(compositeConferenciaConta);
	// Eight columns, laid out the same way as the reversal section: 1+1+1+1+1+3 in the first row,
	// 8 for the checkbox, then 1+5+1+1 for the printer row.
	compositeConferenciaConta.setLayout(new GridLayout(8, false));

	Label lblTipoImpressaoConferenciaConta = new Label(compositeConferenciaConta, SWT.NONE);
	lblTipoImpressaoConferenciaConta.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	formToolkit.adapt(lblTipoImpressaoConferenciaConta, true, true);
	lblTipoImpressaoConferenciaConta.setText("Modelo");

	cvTipoImpressoraConferenciaConta = new ComboViewer(compositeConferenciaConta, SWT.READ_ONLY);
	Combo comboTipoImpressoraConferenciaConta = cvTipoImpressoraConferenciaConta.getCombo();
	// This layout data is replaced three lines down, so the combo ends up with the 171 width hint
	// and not 160.
	comboTipoImpressoraConferenciaConta.setLayoutData(gdComboTipoImpressora);
	GridData gdComboTipoImpressoraConferenciaConta = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
	gdComboTipoImpressoraConferenciaConta.widthHint = 171;
	comboTipoImpressoraConferenciaConta.setLayoutData(gdComboTipoImpressoraConferenciaConta);
	cvTipoImpressoraConferenciaConta.setContentProvider(ArrayContentProvider.getInstance());
	cvTipoImpressoraConferenciaConta.setLabelProvider(new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		return ((TipoImpressoraEnum) element).getImpressora();
	    }
	});
	// The account check combo also offers only the printer types from getTipoImpressaoBobina.
	cvTipoImpressoraConferenciaConta.setInput(TipoImpressoraEnum.getTipoImpressaoBobina());
	formToolkit.paintBordersFor(comboTipoImpressoraConferenciaConta);

	// The local variable from the order receipt section is reused for the margin label of this
	// section.
	lblMargemEsquerda = new Label(compositeConferenciaConta, SWT.NONE);
	formToolkit.adapt(lblMargemEsquerda, true, true);
	lblMargemEsquerda.setText("Margem a esquerda");

	spnMargemEsquerdaConferenciaMesa = new Spinner(compositeConferenciaConta, SWT.BORDER);
	spnMargemEsquerdaConferenciaMesa.setMaximum(20);
	spnMargemEsquerdaConferenciaMesa.setMinimum(0);
	formToolkit.adapt(spnMargemEsquerdaConferenciaMesa);
	formToolkit.paintBordersFor(spnMargemEsquerdaConferenciaMesa);

	Label lblQuantidadeGeradaConferenciaConta = new Label(compositeConferenciaConta, SWT.NONE);
	formToolkit.adapt(lblQuantidadeGeradaConferenciaConta, true, true);
	lblQuantidadeGeradaConferenciaConta.setText("Quantidade gerada");

	spinnerConferenciaConta = new Spinner(compositeConferenciaConta, SWT.BORDER);
	spinnerConferenciaConta.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
	spinnerConferenciaConta.setMinimum(1);
	spinnerConferenciaConta.setSelection(1);
	// The copy count starts enabled only when automatic account check printing is on in the
	// parameter.
	spinnerConferenciaConta.setEnabled(viewModel.getParametroContaGourmet().isImprimirAutomaticamenteConferenciaConta());
	formToolkit.adapt(spinnerConferenciaConta);
	formToolkit.paintBordersFor(spinnerConferenciaConta);
	btnImprimirAutomaticamenteConferenciaConta = new Button(compositeConferenciaConta, SWT.CHECK);
	btnImprimirAutomaticamenteConferenciaConta.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
	btnImprimirAutomaticamenteConferenciaConta.setText("Imprimir automaticamente a conferência de conta");
	// Enables the printer buttons and the copy count only while automatic printing is checked.
	// Unchecking clears the account check print group and resets the count.
	btnImprimirAutomaticamenteConferenciaConta.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		btnSelecionarImpressoraConferenciaConta.setEnabled(btnImprimirAutomaticamenteConferenciaConta.getSelection());
		btnLimparImpressoraConferenciaConta.setEnabled(btnImprimirAutomaticamenteConferenciaConta.getSelection());
		spinnerConferenciaConta.setEnabled(btnImprimirAutomaticamenteConferenciaConta.getSelection());
		if (!btnImprimirAutomaticamenteConferenciaConta.getSelection()) {
		    limparImpressoraConferenciaConta();
		}
	    }
	});
	formToolkit.adapt(btnImprimirAutomaticamenteConferenciaConta, true, true);

	Label lblImpressoraConferenciaConta = new Label(compositeConferenciaConta, SWT.NONE);
	lblImpressoraConferenciaConta.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	formToolkit.adapt(lblImpressoraConferenciaConta, true, true);
	lblImpressoraConferenciaConta.setText("Impressora");

	txtImpressoraConferenciaConta = new Text(compositeConferenciaConta, SWT.BORDER);
	// Always disabled: the printer name comes only from the chosen print group through the
	// binding.
	txtImpressoraConferenciaConta.setEnabled(false);
	txtImpressoraConferenciaConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
	formToolkit.adapt(txtImpressoraConferenciaConta, true, true);

	btnSelecionarImpressoraConferenciaConta = new Button(compositeConferenciaConta, SWT.NONE);
	// Stores the group chosen in the dialog as the account check printer. If the dialog returns
	// null, nothing changes.
	btnSelecionarImpressoraConferenciaConta.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		GrupoImpressao grupoImpressao = DialogHelper.openGrupoImpressaoSelecionDialog();
		if (grupoImpressao == null) {
		    return;
		}
		viewModel.getParametroContaGourmet().setGrupoImpressaoConferenciaConta(grupoImpressao);
		spinnerConferenciaConta.setEnabled(btnImprimirAutomaticamenteConferenciaConta.getSelection());
		// Rebinding makes the printer field show the group just set on the parameter.
		initDataBinding();
	    }
	});
	btnSelecionarImpressoraConferenciaConta.setImage(ImageEnum.ICONE_BUSCAR.getImage());
	// Follows the automatic printing flag at creation; the checkbox listener keeps it in step
	// later.
	btnSelecionarImpressoraConferenciaConta.setEnabled(viewModel.getParametroContaGourmet().isImprimirAutomaticamenteConferenciaConta());
	formToolkit.adapt(btnSelecionarImpressoraConferenciaConta, true, true);

	btnLimparImpressoraConferenciaConta = new Button(compositeConferenciaConta, SWT.NONE);
	// Clears the account check printer only after the user confirms with YES_ID.
	btnLimparImpressoraConferenciaConta.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		int questionYesNo = MessageHelper.openQuestionYesNo("Deseja realmente remover a impressora?");
		// Only a result of YES_ID from the question goes on to remove the printer. Any other answer
		// leaves the group as it is.
		if (questionYesNo != IDialogConstants.YES_ID) {
		    return;
		}
		limparImpressoraConferenciaConta();

	    }
	});
	btnLimparImpressoraConferenciaConta.setImage(ImageEnum.ICONE_LIMPAR.getImage());
	btnLimparImpressoraConferenciaConta.setEnabled(viewModel.getParametroContaGourmet().isImprimirAutomaticamenteConferenciaConta());
	formToolkit.adapt(btnLimparImpressoraConferenciaConta, true, true);

	// Adds a toolbar action that asks the view model to start the app server. The last argument is
	// true only when the parameter already has an id, that is, when it has been saved.
	addBotao("Iniciar serviço App", new Action() {
	    @Override
	    public void run() {
		viewModel.iniciarServidorApp();
	    }
	}, "assets/internet/network32.png", viewModel.getParametroContaGourmet().getId() != null);
	// Binding runs after all widgets exist and copies the parameter into them, so the checks below
	// see the values loaded from the model.
	initDataBinding();
	// Set after binding, so the extras combo starts enabled only when the bound products view is
	// INDIVIDUAL; the products listener changes it only on user selection.
	comboVisualizacaoAdicionais.setEnabled(SelectionHelper.getObject(cvVisualizacaoProdutos.getSelection()).equals(VisualizacaoProdutosGourmetEnum.INDIVIDUAL));
	// Last step: fills the read-only last password field from the password service.
	buscarUltimaSenhaGerada();
    }

    /**
     * Clears the reversal print group on the parameter and empties its text directly, since the
     * binding won't see the setter change. The copy count goes back to 1 and is enabled only while
     * the print box is checked.
     */
    private void limparImpressoraComprovanteEstorno() {
	viewModel.getParametroContaGourmet().setGrupoImpressaoComprovanteEstornoItem(null);
	txtImpressoraConferenciaEstorno.setText("");
	spinnerComprovanteEstorno.setEnabled(btnImpressaoComprovanteEstorno.getSelection());
	spinnerComprovanteEstorno.setSelection(1);
    }

    /**
     * Same steps as the reversal clear, for the account check printer: group to null, blank text,
     * count back to 1, enabled by the automatic print box.
     */
    private void limparImpressoraConferenciaConta() {
	viewModel.getParametroContaGourmet().setGrupoImpressaoConferenciaConta(null);
	txtImpressoraConferenciaConta.setText("");
	spinnerConferenciaConta.setEnabled(btnImprimirAutomaticamenteConferenciaConta.getSelection());
	spinnerConferenciaConta.setSelection(1);
    }

    /**
     * Runs before addComponents, so the parameter is in the view model by the time the widgets
     * read it. The input must be a ParametroGourmetEditorInput, or the cast throws
     * ClassCastException.
     */
    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
	ParametroGourmetEditorInput oei = (ParametroGourmetEditorInput) input;
	viewModel.setParametroContaGourmet(oei.getParametroGourmet());
	// Only save is offered; excluirDesativarRegistro has no action for this editor.
	setShowExcluir(false);
	setShowSalvar(true);
	setSite(site);
	setInput(input);
    }

    /**
     * Reads the last password made by the password service and shows its value as text. If there
     * is none, the field keeps its empty text.
     */
    private void buscarUltimaSenhaGerada() {
	SenhaPainelService serviceSenhaPainel = new SenhaPainelService();
	SenhaPainel ultimaSenha = serviceSenhaPainel.getUltimaSenhaGerada();
	if (ultimaSenha != null) {
	    txtUltimaSenha.setText(ultimaSenha.getSenha().toString());
	}
    }

    /**
     * Dirty state comes only from the view model, not from the widgets or the bindings.
     */
    @Override
    public boolean isDirty() {
	return viewModel.isDirty();
    }

    /**
     * Builds a new context and binds each widget to one property of the parameter, two ways with
     * default strategies. At bind time each widget takes the model's value, which is why listeners
     * call this method again after changing the parameter through setters. The property names are
     * strings looked up on the parameter, so they must match its getters and setters.
     */
    protected DataBindingContext initDataBinding() {
	bindingContext = new DataBindingContext();
	IObservableValue<Boolean> observeTextBtnSalvamentoAutomaticoContaObserveWidget = WidgetProperties.selection().observe(btnSalvamentoAutomaticoConta);
	IObservableValue<Object> salvamentoAutomaticoViewModelgetParametroContaGourmetObserveValue = PojoProperties.value("salvamentoAutomatico").observe(viewModel.getParametroContaGourmet());
	bindingContext.bindValue(observeTextBtnSalvamentoAutomaticoContaObserveWidget, salvamentoAutomaticoViewModelgetParametroContaGourmetObserveValue, null, null);
	IObservableValue<Boolean> observeTextBtnImpressaoComprovanteEstornoObserveWidget = WidgetProperties.selection().observe(btnImpressaoComprovanteEstorno);
	IObservableValue<Object> imprimirComprovanteEstornoViewModelgetParametroContaGourmetObserveValue = PojoProperties.value("imprimirComprovanteEstorno").observe(viewModel.getParametroContaGourmet());
	bindingContext.bindValue(observeTextBtnImpressaoComprovanteEstornoObserveWidget, imprimirComprovanteEstornoViewModelgetParametroContaGourmetObserveValue, null, null);
	// The products combo binds its single selection, so the model holds an enum constant and not a
	// text.
	IObservableValue<Object> observeTextComboVisualizacaoProdutosObserveWidget = ViewersObservables.observeSingleSelection(cvVisualizacaoProdutos);
	IObservableValue<Object> visualicaoProdutosViewModelgetParametroContaGourmetObserveValue = PojoProperties.value("visualizacaoProdutos").observe(viewModel.getParametroContaGourmet());
	bindingContext.bindValue(observeTextComboVisualizacaoProdutosObserveWidget, visualicaoProdutosViewModelgetParametroContaGourmetObserveValue, null, null);
	IObservableValue<Object> observeTextComboVisualizacaoAdicionaisObserveWidget = ViewersObservables.observeSingleSelection(cvVisualizacaoAdicionais);
	IObservableValue<Object> visualicaoAdicionaisViewModelgetParametroContaGourmetObserveValue = PojoProperties.value("visualizacaoAdicionais").observe(viewModel.getParametroContaGourmet());
	bindingContext.bindValue(observeTextComboVisualizacaoAdicionaisObserveWidget, visualicaoAdicionaisViewModelgetParametroContaGourmetObserveValue, null, null);
	IObservableValue<Boolean> observeSelectionBtnGerarComprovanteObserveWidget = WidgetProperties.selection().observe(btnGerarComprovante);
	IObservableValue<Object> gerarComprovantePedidoAoSalvarViewModelgetParametroContaGourmetObserveValue = PojoProperties.value("gerarComprovantePedidoAoSalvar").observe(viewModel.getParametroContaGourmet());
	bindingContext.bindValue(observeSelectionBtnGerarComprovanteObserveWidget, gerarComprovantePedidoAoSalvarViewModelgetParametroContaGourmetObserveValue, null, null);
	IObservableValue<Boolean> observeSelectionBtnImprimirAutomaticamenteCupomObserveWidget = WidgetProperties.selection().observe(btnImprimirAutomaticamenteCupom);
	IObservableValue<Object> imprimirAutomaticamenteComprovantePedidoViewModelgetParametroContaGourmetObserveValue = PojoProperties.value("imprimirAutomaticamenteComprovantePedido").observe(viewModel.getParametroContaGourmet());
	bindingContext.bindValue(observeSelectionBtnImprimirAutomaticamenteCupomObserveWidget, imprimirAutomaticamenteComprovantePedidoViewModelgetParametroContaGourmetObserveValue, null, null);
	IObservableValue<Boolean> observeSelectionBtnNotificarProdutoSemGrupoImpressaoObserveWidget = WidgetProperties.selection().observe(btnNotificarProdutoSemGrupoImpressao);
	IObservableValue<Object> notificarProdutoSemGrupoImpressaoViewModelgetParametroContaGourmetObserveValue = PojoProperties.value("notificarProdutosSemGrupoImpressao").observe(viewModel.getParametroContaGourmet());
	bindingContext.bindValue(observeSelectionBtnNotificarProdutoSemGrupoImpressaoObserveWidget, notificarProdutoSemGrupoImpressaoViewModelgetParametroContaGourmetObserveValue, null, null);
	// The enabled state of the automatic print box is bound to the same
	// gerarComprovantePedidoAoSalvar value as the view box, so automatic printing can be chosen
	// only while viewing at save is on.
	IObservableValue<Boolean> observeEnabledBtnImprimirAutomaticamenteCupomObserveWidget = WidgetProperties.enabled().observe(btnImprimirAutomaticamenteCupom);
	bindingContext.bindValue(observeEnabledBtnImprimirAutomaticamenteCupomObserveWidget, gerarComprovantePedidoAoSalvarViewModelgetParametroContaGourmetObserveValue, null, null);
	IObservableValue<Object> observeTextComboTipoImpressoraObserveWidget = ViewersObservables.observeSingleSelection(cvTipoImpressoraConferenciaConta);
	IObservableValue<Object> tipoImpressoraViewModelgetParametroContaGourmetObserveValue = PojoProperties.value("tipoImpressora").observe(viewModel.getParametroContaGourmet());
	bindingContext.bindValue(observeTextComboTipoImpressoraObserveWidget, tipoImpressoraViewModelgetParametroContaGourmetObserveValue, null, null);
	// The account check margin spinner is tied to margemLeft, and the order and reversal margins
	// below have their own properties.
	IObservableValue<Integer> observeMargemEsquerdaTableObserveWidget = WidgetProperties.selection().observe(spnMargemEsquerdaConferenciaMesa);
	IObservableValue<Object> margemEsquerdaHandlergetParametrosEmpresaObserveValue = PojoProperties.value("margemLeft").observe(viewModel.getParametroContaGourmet());
	bindingContext.bindValue(observeMargemEsquerdaTableObserveWidget, margemEsquerdaHandlergetParametrosEmpresaObserveValue, null, null);
	IObservableValue<Object> observeTextComboTipoImpressoraComprovantePedidoObserveWidget = ViewersObservables.observeSingleSelection(cvTipoImpressoraComprovantePedido);
	IObservableValue<Object> tipoImpressoraComprovantePedidoViewModelgetParametroContaGourmetObserveValue = PojoProperties.value("tipoImpressoraComprovantePedido").observe(viewModel.getParametroContaGourmet());
	bindingContext.bindValue(observeTextComboTipoImpressoraComprovantePedidoObserveWidget, tipoImpressoraComprovantePedidoViewModelgetParametroContaGourmetObserveValue, null, null);
	IObservableValue<Integer> observeMargemEsquerdaComprovantePedidoTableObserveWidget = WidgetProperties.selection().observe(spnMargemEsquerdaComprovantePedido);
	IObservableValue<Object> margemEsquerdaComprovantePedidoHandlergetParametrosEmpresaObserveValue = PojoProperties.value("margemLeftComprovantePedido").observe(viewModel.getParametroContaGourmet());
	bindingContext.bindValue(observeMargemEsquerdaComprovantePedidoTableObserveWidget, margemEsquerdaComprovantePedidoHandlergetParametrosEmpresaObserveValue, null, null);
	IObservableValue<Boolean> observeSelectionBtnImprimirAutomaticamenteConferenciaContaObserveWidget = WidgetProperties.selection().observe(btnImprimirAutomaticamenteConferenciaConta);
	IObservableValue<Object> imprimirAutomaticamenteConferenciaContaViewModelgetParametroContaGourmetObserveValue = PojoProperties.value("imprimirAutomaticamenteConferenciaConta")
		.observe(viewModel.getParametroContaGourmet());
	bindingContext.bindValue(observeSelectionBtnImprimirAutomaticamenteConferenciaContaObserveWidget, imprimirAutomaticamenteConferenciaContaViewModelgetParametroContaGourmetObserveValue, null, null);
	IObservableValue<String> observeTextTxtImpressoraConferenciaContaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtImpressoraConferenciaConta);
	// The nested path shows the code and name of the printer in the account check print group; a
	// new group shows up here only after a rebind.
	IObservableValue<Object> grupoImpressaoConferenciaContaViewModelgetParametroImpressaoObserveValue = PojoProperties.value("grupoImpressaoConferenciaConta.codigoNomeImpressora")
		.observe(viewModel.getParametroContaGourmet());
	bindingContext.bindValue(observeTextTxtImpressoraConferenciaContaObserveWidget, grupoImpressaoConferenciaContaViewModelgetParametroImpressaoObserveValue, null, null);
	IObservableValue<Integer> observeMargemEsquerdaComprovanteEstornoTableObserveWidget = WidgetProperties.selection().observe(spnMargemEsquerdaComprovanteEstorno);
	IObservableValue<Object> margemEsquerdaComprovanteEstornoHandlergetParametrosEmpresaObserveValue = PojoProperties.value("margemLeftComprovanteEstorno").observe(viewModel.getParametroContaGourmet());
	bindingContext.bindValue(observeMargemEsquerdaComprovanteEstornoTableObserveWidget, margemEsquerdaComprovanteEstornoHandlergetParametrosEmpresaObserveValue, null, null);
	IObservableValue<Object> observeTextComboTipoImpressoraComprovanteEstornoObserveWidget = ViewersObservables.observeSingleSelection(cvTipoImpressoraComprovanteEstorno);
	IObservableValue<Object> tipoImpressoraComprovanteEstornoViewModelgetParametroContaGourmetObserveValue = PojoProperties.value("tipoImpressoraComprovanteEstorno").observe(viewModel.getParametroContaGourmet());
	bindingContext.bindValue(observeTextComboTipoImpressoraComprovanteEstornoObserveWidget, tipoImpressoraComprovanteEstornoViewModelgetParametroContaGourmetObserveValue, null, null);
	// The reversal view checkbox is bound to gerarComprovanteEstorno on the parameter.
	IObservableValue<Boolean> observeSelectionBtnGerarConferenciaContaObserveWidget = WidgetProperties.selection().observe(btnGerarComprovanteEstornoItem);
	IObservableValue<Object> gerarConferenciaContaViewModelgetParametroContaGourmetObserveValue = PojoProperties.value("gerarComprovanteEstorno").observe(viewModel.getParametroContaGourmet());
	bindingContext.bindValue(observeSelectionBtnGerarConferenciaContaObserveWidget, gerarConferenciaContaViewModelgetParametroContaGourmetObserveValue, null, null);
	IObservableValue<String> observeTextTxtImpressoraComprovatenEstornoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtImpressoraConferenciaEstorno);
	// The reversal printer field shows the nested code and name of the reversal item print group
	// in the same way.
	IObservableValue<Object> grupoImpressaoComprovanteEstornoViewModelgetParametroImpressaoObserveValue = PojoProperties.value("grupoImpressaoComprovanteEstornoItem.codigoNomeImpressora")
		.observe(viewModel.getParametroContaGourmet());
	bindingContext.bindValue(observeTextTxtImpressoraComprovatenEstornoObserveWidget, grupoImpressaoComprovanteEstornoViewModelgetParametroImpressaoObserveValue, null, null);
	IObservableValue<Boolean> observeTextBtnUtilizarSenhaPainelPedidosObserveWidget = WidgetProperties.selection().observe(btnUtilizarSenhaPainelPedidos);
	IObservableValue<Object> utilizarSenhaPainelPedidosViewModelgetParametroContaGourmetObserveValue = PojoProperties.value("utilizarSenhaPainel").observe(viewModel.getParametroContaGourmet());
	bindingContext.bindValue(observeTextBtnUtilizarSenhaPainelPedidosObserveWidget, utilizarSenhaPainelPedidosViewModelgetParametroContaGourmetObserveValue, null, null);
	// The disabled password type combo and start field are bound so that they show the values the
	// new sequence dialog copies into the parameter.
	IObservableValue<Object> observeTextComboTipoSenhaObserveWidget = ViewersObservables.observeSingleSelection(cvTipoSenha);
	IObservableValue<Object> tipoSenhaViewModelgetParametroContaGourmetObserveValue = PojoProperties.value("tipoSenhaPainel").observe(viewModel.getParametroContaGourmet());
	bindingContext.bindValue(observeTextComboTipoSenhaObserveWidget, tipoSenhaViewModelgetParametroContaGourmetObserveValue, null, null);
	IObservableValue<String> observeTextTxtInicioSequenciaObserveWidget = WidgetProperties.text(24).observe(txtInicioSequencia);
	IObservableValue<Object> inicioSequenciaServicegetContaGourmetObserveValue = PojoProperties.value("inicioSequenciaPainel").observe(viewModel.getParametroContaGourmet());
	bindingContext.bindValue(observeTextTxtInicioSequenciaObserveWidget, inicioSequenciaServicegetContaGourmetObserveValue, null, null);
	IObservableValue<Boolean> observeTextBtnSolicitarSenhaPainelPedidoObserveWidget = WidgetProperties.selection().observe(btnConfirmarGeracaoSenha);
	IObservableValue<Object> solicitarSenhaPainelPedidoViewModelgetParametroContaGourmetObserveValue = PojoProperties.value("solicitarSenhaPainel").observe(viewModel.getParametroContaGourmet());
	bindingContext.bindValue(observeTextBtnSolicitarSenhaPainelPedidoObserveWidget, solicitarSenhaPainelPedidoViewModelgetParametroContaGourmetObserveValue, null, null);
	IObservableValue<Boolean> observeSelectionBtnImprimirComprovanteCozinhaUnitarioObserveWidget = WidgetProperties.selection().observe(btnImprimirComprovanteCozinhaUnitario);
	IObservableValue<Object> imprimirComprovanteCozinhaUnitarioViewModelgetParametroContaGourmetObserveValue = PojoProperties.value("imprimirComprovanteCozinhaUnitario").observe(viewModel.getParametroContaGourmet());
	bindingContext.bindValue(observeSelectionBtnImprimirComprovanteCozinhaUnitarioObserveWidget, imprimirComprovanteCozinhaUnitarioViewModelgetParametroContaGourmetObserveValue, null, null);
	// The three copy count spinners are bound to their own print count properties, one each for
	// order receipt, reversal receipt and account check.
	IObservableValue<Integer> observeQtdComprovanteReciboTableObserveWidget = WidgetProperties.selection().observe(spinnerComprovantePedido);
	IObservableValue<Object> qtdComprovanteReciboHandlergetParametrosEmpresaObserveValue = PojoProperties.value("printNumberComprovantePedido").observe(viewModel.getParametroContaGourmet());
	bindingContext.bindValue(observeQtdComprovanteReciboTableObserveWidget, qtdComprovanteReciboHandlergetParametrosEmpresaObserveValue, null, null);
	IObservableValue<Integer> observeQtdComprovanteEstornoTableObserveWidget = WidgetProperties.selection().observe(spinnerComprovanteEstorno);
	IObservableValue<Object> qtdComprovanteEstornoHandlergetParametrosEmpresaObserveValue = PojoProperties.value("printNumberComprovanteEstorno").observe(viewModel.getParametroContaGourmet());
	bindingContext.bindValue(observeQtdComprovanteEstornoTableObserveWidget, qtdComprovanteEstornoHandlergetParametrosEmpresaObserveValue, null, null);
	IObservableValue<Integer> observeQtdConferenciaContaTableObserveWidget = WidgetProperties.selection().observe(spinnerConferenciaConta);
	IObservableValue<Object> qtdConferenciaContaHandlergetParametrosEmpresaObserveValue = PojoProperties.value("printNumberConferenciaConta").observe(viewModel.getParametroContaGourmet());
	bindingContext.bindValue(observeQtdConferenciaContaTableObserveWidget, qtdConferenciaContaHandlergetParametrosEmpresaObserveValue, null, null);
	// The context is returned and also kept in bindingContext, so both point to the bindings of
	// the latest call.
	return bindingContext;
    }
}
