/*
 * Provides the editing screen for one fiscal document. It builds a tabbed SWT/Forms layout, binds
 * its widgets to the document held by a DocumentoFiscalViewModel, and saves or deletes through
 * that view model. The species chosen in the type combo decides which extra tab exists and which
 * child object the document carries: a transport tab for notas fiscais, a conhecimento de
 * transporte tab with its cte object, or an energy/consumption tab with its FornecimentoConsumo.
 * Every tab rebuild is followed by a new initDataBinding, because each binding observes the widget
 * and model instances that exist when it is made. After each add, edit or removal of an item, note
 * or payment, the editor re-sums values into document totals, recalculates through the view model
 * and rebinds so the POJO-backed fields show the new numbers; verificarBotao ties the save and
 * payment buttons to total versus amount paid.
 */
package br.com.velvonor.ecf.telas.editors;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.UnidadeMedidaService;
import br.com.velvonor.ecf.aplicacao.viewmodel.DocumentoFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.EspecieDocumentoEnum;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.FormaPagamentoDocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.ItemDocumentoFiscal;
import br.com.velvonor.ecf.telas.dialogs.AdicionarItemDocumentoDialog;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.FormaFreteEnum;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.aplicacao.services.MunicipioService;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.CstIcmsCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoTomadorCteEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.TipoConhecimentoTransporte;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.NFConhecimentoTransporteDocReferenciado;
import br.com.velvonor.ecf.telas.dialogs.AdicionarNotaFiscalDocumentoFiscal;
import br.com.velvonor.ecf.telas.widgets.MunicipioAutoComplete;
import java.text.DateFormat;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.TransportadorService;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.DocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.ClasseConsumoEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.GrupoTensaoEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.TipoAssinanteEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.TipoLigacaoEnum;
import br.com.velvonor.ecf.dominio.modelo.transportador.Veiculo;
import br.com.velvonor.ecf.telas.editors.editorsInput.DocumentoFiscalEditorInput;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.FornecimentoConsumo;
import java.math.BigDecimal;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.ConhecimentoTransporteDocumentoRef;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.telas.dialogs.FormaPagamentoDFDialog;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import org.eclipse.jface.dialogs.IDialogConstants;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;

/**
 * Widgets are kept as fields because the tab builders create them in one method, while the save
 * check, the clear helpers and initDataBinding read them later. Fields that belong to a tab not
 * yet built stay null. The code paths that use them are guarded by the same species checks that
 * decide whether the tab exists.
 */
public class DocumentoFiscalEditor extends VelvonorEditor {

	/**
	 * Context from the latest initDataBinding call. updateDataBind disposes it before asking
	 * initDataBinding for a new one, so the field holds the bindings made against the widgets and
	 * model objects present at that rebuild.
	 */
	DataBindingContext bindingContext;
	/**
	 * Public identifier for this editor, spelled as the class's fully qualified name.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.editors.DocumentoFiscalEditor";

	/**
	 * Single toolkit, tied to the default display, through which every section, form composite and
	 * adapted control in the editor is created or painted.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Holds the document being edited plus the find, save, delete, validation and
	 * total-calculation operations. init replaces its document before any widget is built, so
	 * builders and bindings read the loaded or new document.
	 */
	private DocumentoFiscalViewModel viewModel = new DocumentoFiscalViewModel();
	/**
	 * Receives the clone and dialog failures caught by the item and note handlers.
	 */
	private static Logger log = Logger.getLogger(DocumentoFiscalEditor.class);

	/**
	 * Units of measure, loaded once when the editor object is created rather than when the
	 * transport tab is built. They feed the volume species combo, whose shown text (each unit's
	 * display name) is what gets stored on the document.
	 */
	private List<UnidadeMedida> unidade = new UnidadeMedidaService().findAll();
	/**
	 * Stored codes for the final-consumer flag. The combo's label provider shows "1" as Sim and
	 * any other value, here "0", as Não. The binding writes the chosen code string itself to the
	 * document's consumidorFinal property.
	 */
	private List<String> consumidorFinal = Arrays.asList("0", "1");

	// ==========================//
	// DADOS DO TOMADOR DO SERVIÇO //
	// ========================== //
	private Section sctnTomador;

    /* Composites */
	private Composite compositeDadosDestinatario;
	/**
	 * Issuer panel. limparDadosEmitente blanks every child of it whose class is exactly Text.
	 */
	private Composite compositeDadosEmitente;
	/**
	 * Top composite handed in by the base editor. The ativarDesativar methods relayout it after a
	 * tab is disposed and rebuilt.
	 */
	private Composite compositePrincipal;
	/**
	 * Carrier panel of the transport tab. limparDadosTransportador blanks its plain Text children.
	 */
	private Composite compositeTransportadora;

	/**
	 * Client of the Total section. salvarRegistro scans its money fields to require totals on
	 * transport documents. It is set only after tabItemTotalizador has run.
	 */
	private Composite compositeTotal;
	/**
	 * Client of the ICMS totals section. salvarRegistro also scans it when the view model reports
	 * an interstate service.
	 */
	private Composite compositeICMS;
	/**
	 * Volume fields of the transport tab. bloquearCamposTransporte enables, disables and blanks
	 * its children, matching them by exact widget class.
	 */
	private Composite compositeVolumes;

    /* Combos */
	private ComboViewer cvTipoDoc;
	/**
	 * Freight form combo. Its selection is bound to formaFrete, and a change runs
	 * bloquearCamposTransporte.
	 */
	private ComboViewer cvTipoFrete;
	/**
	 * Bound to the cte's tipoTomador. A selection runs verificaTomador to open or collapse the
	 * tomador section.
	 */
	private ComboViewer cvTomadorCTE;
	private ComboViewer cvTipoCTE;
	// Energia
	private ComboViewer cvClasseDeConsumo;
	private ComboViewer cvTipoLigacao;
	private ComboViewer cvTipoAssinante;
	private ComboViewer cvGrupoTensao;
	private ComboViewer cvEspecieVolume;
	private ComboViewer cvConsumidorFinal;

    /* ControlFolders */
	private TabFolder tabFolder;

    /* TableViewers */
	private TableViewer tvItens;
	private TableViewer tvNotaCTE;
	/**
	 * Species-specific tab items. Each stays null until its builder runs, and the ativarDesativar
	 * methods dispose it when the document type changes.
	 */
	private TabItem tbtmEnergiaConsumo;
	private TabItem tbtmCTE;
	private TabItem tbtmTransporte;
	/**
	 * Totals tab. initDataBinding binds the totals fields only when this is non-null, so it also
	 * serves as the flag that those fields exist.
	 */
	private TabItem tbtmTotalizadores;
	/**
	 * Volume quantity. A MoneyTextField, bound to quantidadeTransportada with the money
	 * strategies.
	 */
	private Text txtQuantidade;

    /* Dados Gerais */
	private Text txtDataEmissao;
	private Text txtNumeroDoc;
	private Text txtChaveAcesso;
	private Text txtSerie;
	private Text txtDataEntrada;
	// Dados do Emitente
	private Text txtRazaoSocialEmitente;
	private Text txtCNPJEmitente;
	private Text txtEnderecoEmitente;
	private Text txtBairroEmitente;
	private Text txtCidadeEmitente;
	private Text txtEstadoEmitente;
	private Text txtInsEstadualEmitente;
	private Text txtCepEmitente;
	// Dados do Destinatário
	private Text txtRazaoSocialDest;
	private Text txtCNPJDest;
	private Text txtEnderecoDest;
	private Text txtBairroDest;
	private Text txtInscEstadualDest;
	private Text txtCidadeDest;
	private Text txtEstadoDest;
	private Text txtCepDest;
	// Dados menores
	private Text txtDadosAdicionais;
	/**
	 * Shown through a binding that does not listen to typing. The typed code reaches the document
	 * only through setarCFOP when the field loses focus.
	 */
	private Text txtCfop;
	private Text txtNatOp;

    /* Totalizador */
	private Text txtVlTotalItens;
	//Dados e transportador
	private Text txtRazaoSocialTransport;
	private Text txtEnderecoTransport;
	private Text txtCnpjTransport;
	private Text txtCidadeTransport;
	private Text txtInscEstadualTransp;
	private Text txtEstadoTransport;
	private Text txtCodANTTTrasport;
	private Text txtPlacaTransport;
	private Text txtUFVeiculoTransport;
	// Totalizadores
	private Text txtTotalBaseCalcICMS;
	private Text txtTotalBaseCalcICMSST;
	private Text txtVlTotalICMS;
	private Text txtVlTotalICMSST;
	private Text txtVlTotalICMSInterestadualparaUFDest;
	private Text txtVlTotalFCPUFDest;
	private Text txtVlTotalICMSInteresUFRement;
	private Text txtVlTotalIPI;
	private Text txtVlTotalPIS;
	private Text txtVlTotalCOFINS;
	private Text txtVlTotalFrete;
	private Text txtVlTotalSeguro;
	private Text txtDesconto;
	private Text txtVlTotalOutrasDep;
	private Text txtVlTotalItensDoc;
	/**
	 * Document total. Gaining focus recalculates totals, rebinds and re-evaluates the payment and
	 * save buttons.
	 */
	private Text txtVlTotalDoc;
	// Energia
	private Text txtVlFornecidoConsumoServico;
	private Text txtVlSobreTerceiros;
	private Text txtVlDespesasAcessoriasEner;
	private Text txtVlNTribICMS;
	//Componente conhecimento de transporte
	private Text txtTomadorCTE;
	private Text txtMunicipioInicio;
	private Text txtMunicipioTermino;
	private Text txtRemetenteCTE;	
	private Text txtPesoBruto;
	private Text txtPesoLiq;
	private Text txtNumeracao;
	private Text txtMarca;	
	/**
	 * Carrier and vehicle buttons are fields so bloquearCamposTransporte can disable them when the
	 * freight form is SEMFRETE.
	 */
	private Button btnSelectTransportador;
	private Button btnRemoverTransport;
	private Button btnSelecionarVeiculo;
	private Button btnRemoverVeiculo;

    /* Botao para efetuar os pagamentos */
	private Button btnPagamento;
	// Energia
	private Composite compositeDadosGeraisEner;
	// Tabela de pagamento
	private TableViewer tvPagamento;	
	//Atributos para CTE
	private Text txtBasecalcicmscte;
	private Text txtPercentBC;
	private Text txtVlICMSCTE;;
	private Text txtAliqICMSCTE;;
	/**
	 * CST choice for the cte's ICMS. bloqueaCamposICMSCte enables the four ICMS fields for it, or
	 * disables and zeroes them.
	 */
	private ComboViewer cvCSTICMS;
	

	/**
	 * Validates species-specific data before saving and stops at the first problem, showing a
	 * message. First, the save button must be enabled. Transport documents need an access key (for
	 * the two electronic species) and non-zero totals. Consumption notes need their four values,
	 * from which the document total is computed. Notas fiscais copy the volume species and need at
	 * least one payment. Only then does the view model save, and an OK status closes the editor.
	 */
	@Override
	protected void salvarRegistro() {
		// verificarBotao disables the save button while a positive document total differs from the
		// amount paid. A disabled button therefore means payment is incomplete, and this check
		// reuses that state instead of comparing the values again.
		if(!this.btnSalvar.isEnabled()) {
			MessageHelper.openError("Informe a forma de pagamento do documento fiscal");
			return;
		}
		if (viewModel.isConhecimentoTransporte()) { //Validação para os impostos	
			// Only the two electronic transport species need the access key here. Any other
			// transport species skips straight to the totals check.
			if(viewModel.getDocumentoFiscal().getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALCTE) || viewModel.getDocumentoFiscal().getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALCTEOS)){
				if(viewModel.getDocumentoFiscal().getChaveAcesso() == null) { 
					MessageHelper.openError("Informe a chave de acesso do documento fiscal eletrônico.");
					return;
				}
			}
			
			// x counts money fields that are still blank or zero. A single such field is enough to
			// block the save.
			Control[] controls;
			Control[] total = compositeTotal.getChildren();
			Control[] icms = compositeICMS.getChildren();
			int x = 0;
			// Counts MoneyTextFields in the Total section whose text is empty, "0,00" or "0". The
			// class must equal MoneyTextField exactly, so labels are skipped. Example: with the
			// items total at 1.500,00 and the document total at 0,00, x becomes 1 and the save
			// stops.
			for (Control control : total) {
				if (control.getClass().equals(MoneyTextField.class)) {
					if (((MoneyTextField) control).getText().isEmpty() || ((MoneyTextField) control).getText().equals("0,00") || ((MoneyTextField) control).getText().equals("0")) {
						x++;
					}
				}
			}
			// For interstate services the ICMS section's money fields must be filled as well. They
			// use the same emptiness test and add to the same counter.
			if (viewModel.isPrestacaoInterrestadual()) {
				controls = icms;
				for (Control control : controls) {
					if (control.getClass().equals(MoneyTextField.class)) {
						if (((MoneyTextField) control).getText().isEmpty() || ((MoneyTextField) control).getText().equals("0,00") || ((MoneyTextField) control).getText().equals("0")) {
							x++;
						}
					}
				}
			}
			// Any blank total selects the tab at index 3 and aborts. That index is the totals tab
			// when the folder holds general data, items, the species tab and then totals, which is
			// the order both addComponents and the type combo produce. With every total filled,
			// the view model recalculates the document totals before saving.
			if (x > 0) {
				tabFolder.setSelection(3);
				MessageHelper.openInformation("Informe os valores totais");
				return;
			} else
				viewModel.calcularTotalizadoresDocumentoFiscal();			
		}
		
		// Consumption notes need all four value fields on the energy tab to hold a non-zero
		// amount. y counts the blank ones, using the same text test as the transport totals.
		if(viewModel.isNotaConsumo()) {
			Control[] consumoEnergia = compositeDadosGeraisEner.getChildren();
			int y = 0;
			for(Control control : consumoEnergia) {
				if(control.getClass().equals(MoneyTextField.class)) {
					if(((MoneyTextField) control).getText().isEmpty() || ((MoneyTextField) control).getText().equals("0,00") || ((MoneyTextField) control).getText().equals("0")) {
						y++;
					}
				}
			}
			// A blank value selects tab index 2, the species tab after general data and items.
			// When all four are filled, calcularValorEnergia writes the document total and product
			// total from them.
			if(y > 0) {
				tabFolder.setSelection(2);
				MessageHelper.openInformation("Informe os valores de consumo/energia");
				return;
			}
			else calcularValorEnergia();
		}
		
		// The combo text is a unit's display name. That string is what the document stores, and
		// atualizaVolumes later matches it back against the combo's items.
		if(viewModel.isNotaFiscal()) {
			// A espécie do volume é copiada do texto do combo
			if(this.cvEspecieVolume.getCombo() != null)
				viewModel.getDocumentoFiscal().setEspecieVolume(this.cvEspecieVolume.getCombo().getText());
			// A nota fiscal cannot be saved without at least one payment, even when the save
			// button is enabled.
			if (this.viewModel.getDocumentoFiscal().getPagamentos().isEmpty()) {
				MessageHelper.openInformation("Informe a forma de pagamento do documento fiscal");
				return;
			}
		}
		
		// The editor closes only after an OK status and the success message. Otherwise it stays
		// open with what was typed.
		if (viewModel.salvarRegistro().isOK()) {
			MessageHelper.openInformation("Documento salvo com sucesso!");
			closeThisEditor();
		}
	}

	/**
	 * Deletes through the view model. On success a message is shown and the editor closes. Any
	 * exception is shown with its message and printed, and the editor stays open on the same
	 * document.
	 */
	@Override
	protected void excluirDesativarRegistro() {
		try {
			viewModel.excluir();
			MessageHelper.openInformation("Documento excluído com sucesso!");
			closeThisEditor();
		} catch (Exception e) {
			MessageHelper.openErrorStatus("Ocorreu um erro ao excluir o registro", e.getMessage());
			e.printStackTrace();
		}
	}


    /**
     * Builds the tabs every document has (general data and items), the payments table and the
     * payment button. Then it adds the tabs that depend on the loaded document's species, fills
     * the read-only panels and creates the bindings. The species tab is created before the totals
     * tab so salvarRegistro's tab indexes hold. initDataBinding runs last because it observes
     * widgets that must already exist.
     */
    @Override
    protected void addComponents(Composite compositeTop) {
        // Kept so the ativarDesativar methods can relayout the whole editor after swapping tabs.
        compositePrincipal = compositeTop;

        compositePrincipal.setLayout(new GridLayout(1, false));

        // Tabs are appended to this folder in creation order, which fixes their indexes: general
        // data 0, items 1, then the species tab and the totals tab.
        tabFolder = new TabFolder(compositePrincipal, SWT.NONE);
        GridData gd_tabFolder = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd_tabFolder.heightHint = 500;
        gd_tabFolder.widthHint = 300;

        tabFolder.setLayoutData(gd_tabFolder);

        TabItem tbtmDadosGerais = new TabItem(tabFolder, SWT.NONE);
        tbtmDadosGerais.setText("Dados gerais");

        final Composite compositeGeral = new Composite(tabFolder, SWT.NONE);
        tbtmDadosGerais.setControl(compositeGeral);

        formToolkit.paintBordersFor(compositeGeral);
        compositeGeral.setLayout(new GridLayout(2, false));

        Section sctnDadosGerais = formToolkit.createSection(compositeGeral, Section.TITLE_BAR);
        GridData gd_sctnDadosGerais = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        gd_sctnDadosGerais.widthHint = 766;
        sctnDadosGerais.setLayoutData(gd_sctnDadosGerais);
        formToolkit.paintBordersFor(sctnDadosGerais);
        sctnDadosGerais.setText("Dados Gerais");
        sctnDadosGerais.setExpanded(true);

        Composite compositeDadosGerais = formToolkit.createComposite(sctnDadosGerais, SWT.NONE);
        formToolkit.paintBordersFor(compositeDadosGerais);
        sctnDadosGerais.setClient(compositeDadosGerais);
        compositeDadosGerais.setLayout(new GridLayout(8, false));

        Label lblTipoDoc = formToolkit.createLabel(compositeDadosGerais, "Tipo do Documento", SWT.NONE);
        lblTipoDoc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

        // Lists the species from EspecieDocumentoEnum.getDocumentos(). The selection is bound to
        // the document's especie in initDataBinding.
        cvTipoDoc = new ComboViewer(compositeDadosGerais, SWT.READ_ONLY);
        cvTipoDoc.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return super.getText(((EspecieDocumentoEnum) element).toString());
            }
        });
        cvTipoDoc.setContentProvider(ArrayContentProvider.getInstance());

        Combo comboTipoDoc = cvTipoDoc.getCombo();
        cvTipoDoc.setInput(EspecieDocumentoEnum.getDocumentos());
        // Each check reads the document's species, not the combo, so it relies on the species
        // binding having already copied the new selection into the document. The matching handler
        // replaces the species tab and its child object. The totals tab is rebuilt last so it
        // again follows the species tab.
        comboTipoDoc.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                if (viewModel.isNotaConsumo()) {
                    ativarDesativarEnergiaConsumo();
                }

                if (viewModel.isConhecimentoTransporte()) {
                    ativarDesativarConhecimentoTransporte();
                }

                if (viewModel.isNotaFiscal()) {
                    ativarDesativarTransporteNF();
                }

                if (viewModel.getDocumentoFiscal().getEspecie() != null) {
                    ativarDesativarTotalizador();
                }
            }
        });
        comboTipoDoc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        formToolkit.paintBordersFor(comboTipoDoc);

        Label lblNumeroDoc = new Label(compositeDadosGerais, SWT.NONE);
        lblNumeroDoc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblNumeroDoc, true, true);
        lblNumeroDoc.setText("Nº Documento");

        // NumberTextField is used as a Text for the numeric document fields. Its text is bound to
        // the document's numero.
        txtNumeroDoc = new NumberTextField(compositeDadosGerais, SWT.BORDER);
        txtNumeroDoc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtNumeroDoc, true, true);

        /* Data de emissao */
        Label lbldataEmissao = formToolkit.createLabel(compositeDadosGerais, "Data de emissão", SWT.NONE);
        lbldataEmissao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lbldataEmissao.setSize(71, 17);

        // The date widget wraps a Text. Its control is what initDataBinding binds, converting with
        // the pattern dd/MM/yyyy HH:mm:ss in both directions.
        VelvonorFormattedDateText velvonorFormattedDateText = new VelvonorFormattedDateText(
                compositeDadosGerais);
        txtDataEmissao = velvonorFormattedDateText.getControl();
        // This matches the GridData used for the other fields.
        txtDataEmissao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        /* Data de emissao */

        Label lblChaveAcesso = new Label(compositeDadosGerais, SWT.NONE);
        lblChaveAcesso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblChaveAcesso, true, true);
        lblChaveAcesso.setText("Chave de acesso");

        // Bound as plain text to chaveAcesso, which salvarRegistro requires for the electronic
        // transport species.
        txtChaveAcesso = new NumberTextField(compositeDadosGerais, SWT.BORDER);
        txtChaveAcesso.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
        formToolkit.adapt(txtChaveAcesso, true, true);

        Label lblSerie = new Label(compositeDadosGerais, SWT.NONE);
        lblSerie.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblSerie, true, true);
        lblSerie.setText("Série");

        txtSerie = new NumberTextField(compositeDadosGerais, SWT.BORDER);
        txtSerie.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(txtSerie, true, true);

        Label lblDataEntrada = new Label(compositeDadosGerais, SWT.NONE);
        lblDataEntrada.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblDataEntrada, true, true);
        lblDataEntrada.setText("Data de entrada");

        // Entry date. Same widget and conversion pattern as the emission date, bound to
        // dataEntrada.
        VelvonorFormattedDateText velvonorFormattedDateText_1 = new VelvonorFormattedDateText(
                compositeDadosGerais);
        txtDataEntrada = velvonorFormattedDateText_1.getControl();
        txtDataEntrada.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        Label lblCfop = new Label(compositeDadosGerais, SWT.NONE);
        lblCfop.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCfop, true, true);
        lblCfop.setText("CFOP");

        txtCfop = new NumberTextField(compositeDadosGerais, SWT.BORDER);
        // Leaving the field looks the code up. If it is found, the CFOP object is stored and its
        // description shown. initDataBinding then runs again because the CFOP text binding
        // observes the CFOP object that existed when bindings were made, and only a rebind picks
        // up a newly assigned one.
        txtCfop.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                setarCFOP();
                initDataBinding();
            }
        });
        GridData gd_txtCfop = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_txtCfop.widthHint = 97;
        txtCfop.setLayoutData(gd_txtCfop);
        formToolkit.adapt(txtCfop, true, true);

        Label lblNatOp = new Label(compositeDadosGerais, SWT.NONE);
        lblNatOp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblNatOp, true, true);
        lblNatOp.setText("Descrição da natureza");

        // setarCFOP fills it with the CFOP description. It is also bound to naturezaOperacao and
        // left editable, so the user can change that text afterwards.
        txtNatOp = new Text(compositeDadosGerais, SWT.BORDER);
        txtNatOp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1));
        txtNatOp.setToolTipText("Informe a descrição da natureza da operação contida no cabeçalho do documento fiscal");
        formToolkit.adapt(txtNatOp, true, true);

        Section sctnEmitente = formToolkit.createSection(compositeGeral, Section.TITLE_BAR);
        GridData gd_sctnEmitente = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
        gd_sctnEmitente.widthHint = 763;
        sctnEmitente.setLayoutData(gd_sctnEmitente);
        formToolkit.paintBordersFor(sctnEmitente);
        sctnEmitente.setText("Dados do Emitente");
        sctnEmitente.setExpanded(true);

        compositeDadosEmitente = formToolkit.createComposite(sctnEmitente, SWT.NONE);
        formToolkit.paintBordersFor(compositeDadosEmitente);
        sctnEmitente.setClient(compositeDadosEmitente);
        compositeDadosEmitente.setLayout(new GridLayout(8, false));

        Label lblRazaoSocialEmitente = new Label(compositeDadosEmitente, SWT.NONE);
        lblRazaoSocialEmitente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblRazaoSocialEmitente, true, true);
        lblRazaoSocialEmitente.setText("Razão social");

        // Issuer fields are disabled. setEmitente fills them from the chosen supplier, and they
        // are never typed into.
        txtRazaoSocialEmitente = new Text(compositeDadosEmitente, SWT.BORDER);
        txtRazaoSocialEmitente.setEnabled(false);
        GridData gd_txtRazaoSocialEmitente = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
        gd_txtRazaoSocialEmitente.widthHint = 347;
        txtRazaoSocialEmitente.setLayoutData(gd_txtRazaoSocialEmitente);
        formToolkit.adapt(txtRazaoSocialEmitente, true, true);

        Button btnSelecionarEmitente = new Button(compositeDadosEmitente, SWT.NONE);
        // Opens the shared client/supplier chooser. If the view model's validation status is not
        // OK, nothing changes. Otherwise the choice becomes the document's supplier and fills the
        // issuer panel.
        btnSelecionarEmitente.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                ClienteFornecedor EmitenteSelecionado = DialogHelper
                        .openClienteFornecedorAllTipoSelectionDialog();

                if (!viewModel.validarClienteFornecedor(EmitenteSelecionado).isOK()) {
                    return;
                }

                viewModel.getDocumentoFiscal().setFornecedor(EmitenteSelecionado);
                setEmitente(EmitenteSelecionado);
            }
        });
        btnSelecionarEmitente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        formToolkit.adapt(btnSelecionarEmitente, true, true);

        Button btnLimparEmitente = new Button(compositeDadosEmitente, SWT.NONE);
        // Clears the document's supplier and every Text in the issuer panel. The select and clear
        // buttons themselves are left as they are.
        btnLimparEmitente.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                limparDadosEmitente();
            }
        });

        btnLimparEmitente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        formToolkit.adapt(btnLimparEmitente, true, true);

        Label lblCnpjEmitente = new Label(compositeDadosEmitente, SWT.NONE);
        lblCnpjEmitente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCnpjEmitente, true, true);
        lblCnpjEmitente.setText("CNPJ");

        txtCNPJEmitente = new Text(compositeDadosEmitente, SWT.BORDER);
        txtCNPJEmitente.setEnabled(false);
        txtCNPJEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(txtCNPJEmitente, true, true);

        Label lblEnderecoEmitente = new Label(compositeDadosEmitente, SWT.NONE);
        lblEnderecoEmitente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblEnderecoEmitente, true, true);
        lblEnderecoEmitente.setText("Endereço");

        txtEnderecoEmitente = new Text(compositeDadosEmitente, SWT.BORDER);
        txtEnderecoEmitente.setEnabled(false);
        GridData gd_txtEnderecoEmitente = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_txtEnderecoEmitente.widthHint = 227;
        txtEnderecoEmitente.setLayoutData(gd_txtEnderecoEmitente);
        formToolkit.adapt(txtEnderecoEmitente, true, true);

        Label lblBairroEmitente = new Label(compositeDadosEmitente, SWT.NONE);
        lblBairroEmitente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblBairroEmitente, true, true);
        lblBairroEmitente.setText("Bairro");

        txtBairroEmitente = new Text(compositeDadosEmitente, SWT.BORDER);
        txtBairroEmitente.setEnabled(false);
        txtBairroEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtBairroEmitente, true, true);
        // Two empty labels fill the last cells of the 8-column row (three label/field pairs use
        // six cells) so the next label starts a new row.
        new Label(compositeDadosEmitente, SWT.NONE);
        new Label(compositeDadosEmitente, SWT.NONE);

        Label lblIEEmitente = new Label(compositeDadosEmitente, SWT.NONE);
        lblIEEmitente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblIEEmitente, true, true);
        lblIEEmitente.setText("Ins. Estadual");

        txtInsEstadualEmitente = new Text(compositeDadosEmitente, SWT.BORDER);
        txtInsEstadualEmitente.setEnabled(false);
        txtInsEstadualEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtInsEstadualEmitente, true, true);

        Label lblCidade = new Label(compositeDadosEmitente, SWT.NONE);
        lblCidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCidade, true, true);
        lblCidade.setText("Cidade");

        txtCidadeEmitente = new Text(compositeDadosEmitente, SWT.BORDER);
        txtCidadeEmitente.setEnabled(false);
        txtCidadeEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(txtCidadeEmitente, true, true);

        Label lblEstado = new Label(compositeDadosEmitente, SWT.NONE);
        lblEstado.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblEstado, true, true);
        lblEstado.setText("Estado");

        txtEstadoEmitente = new Text(compositeDadosEmitente, SWT.BORDER);
        txtEstadoEmitente.setEnabled(false);
        txtEstadoEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(txtEstadoEmitente, true, true);
        new Label(compositeDadosEmitente, SWT.NONE);
        new Label(compositeDadosEmitente, SWT.NONE);

        Label lblCep = new Label(compositeDadosEmitente, SWT.NONE);
        lblCep.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCep, true, true);
        lblCep.setText("CEP");

        txtCepEmitente = new Text(compositeDadosEmitente, SWT.BORDER);
        txtCepEmitente.setEnabled(false);
        txtCepEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(txtCepEmitente, true, true);

        Section sctnDadosDestinatario = formToolkit.createSection(compositeGeral, Section.TITLE_BAR);
        sctnDadosDestinatario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        formToolkit.paintBordersFor(sctnDadosDestinatario);
        sctnDadosDestinatario.setText("Dados Destinátario");
        sctnDadosDestinatario.setExpanded(true);

        compositeDadosDestinatario = formToolkit.createComposite(sctnDadosDestinatario, SWT.NONE);
        formToolkit.paintBordersFor(compositeDadosDestinatario);
        sctnDadosDestinatario.setClient(compositeDadosDestinatario);
        compositeDadosDestinatario.setLayout(new GridLayout(9, false));

        Label lblRazaoSocialDest = new Label(compositeDadosDestinatario, SWT.NONE);
        lblRazaoSocialDest.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblRazaoSocialDest, true, true);
        lblRazaoSocialDest.setText("Razão social");

        txtRazaoSocialDest = new Text(compositeDadosDestinatario, SWT.BORDER);
        txtRazaoSocialDest.setEnabled(false);
        GridData gd_txtRazaoSocialDest = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
        gd_txtRazaoSocialDest.widthHint = 240;
        txtRazaoSocialDest.setLayoutData(gd_txtRazaoSocialDest);
        formToolkit.adapt(txtRazaoSocialDest, true, true);

        Button btnSelecionarDestinatario = new Button(compositeDadosDestinatario, SWT.NONE);
        // Same flow as the issuer chooser, except that the validated choice becomes the document's
        // cliente and fills the recipient panel.
        btnSelecionarDestinatario.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                ClienteFornecedor destinatarioSelecionado = DialogHelper
                        .openClienteFornecedorAllTipoSelectionDialog();

                if (!viewModel.validarClienteFornecedor(destinatarioSelecionado).isOK()) {
                    return;
                }

                viewModel.getDocumentoFiscal().setCliente(destinatarioSelecionado);
                setDestinatario(destinatarioSelecionado);
            }
        });
        btnSelecionarDestinatario.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        formToolkit.adapt(btnSelecionarDestinatario, true, true);

        Button btnLimparDestinatario = new Button(compositeDadosDestinatario, SWT.NONE);
        // Clears the document's cliente and every plain Text in the recipient panel.
        btnLimparDestinatario.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                limparDestinatario();
            }
        });

        btnLimparDestinatario.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        formToolkit.adapt(btnLimparDestinatario, true, true);

        Label lblCNPJDest = new Label(compositeDadosDestinatario, SWT.NONE);
        lblCNPJDest.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCNPJDest, true, true);
        lblCNPJDest.setText("CNPJ");

        txtCNPJDest = new Text(compositeDadosDestinatario, SWT.BORDER);
        txtCNPJDest.setEnabled(false);
        txtCNPJDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtCNPJDest, true, true);

        Label lblEndereco = new Label(compositeDadosDestinatario, SWT.NONE);
        lblEndereco.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblEndereco, true, true);
        lblEndereco.setText("Endereço");

        txtEnderecoDest = new Text(compositeDadosDestinatario, SWT.BORDER);
        txtEnderecoDest.setEnabled(false);
        GridData gd_txtEnderecoDest = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
        gd_txtEnderecoDest.widthHint = 230;
        txtEnderecoDest.setLayoutData(gd_txtEnderecoDest);
        formToolkit.adapt(txtEnderecoDest, true, true);

        Label lblBairro = new Label(compositeDadosDestinatario, SWT.NONE);
        lblBairro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblBairro, true, true);
        lblBairro.setText("Bairro");

        txtBairroDest = new Text(compositeDadosDestinatario, SWT.BORDER);
        txtBairroDest.setEnabled(false);
        txtBairroDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(txtBairroDest, true, true);
        new Label(compositeDadosDestinatario, SWT.NONE);
        new Label(compositeDadosDestinatario, SWT.NONE);

        Label lblInsEstadualDest = new Label(compositeDadosDestinatario, SWT.NONE);
        lblInsEstadualDest.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblInsEstadualDest.setText("Ins. Estadual");
        formToolkit.adapt(lblInsEstadualDest, true, true);

        txtInscEstadualDest = new Text(compositeDadosDestinatario, SWT.BORDER);
        txtInscEstadualDest.setEnabled(false);
        txtInscEstadualDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(txtInscEstadualDest, true, true);

        Label lblCidadeDest = new Label(compositeDadosDestinatario, SWT.NONE);
        lblCidadeDest.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCidadeDest, true, true);
        lblCidadeDest.setText("Cidade");

        txtCidadeDest = new Text(compositeDadosDestinatario, SWT.BORDER);
        txtCidadeDest.setEnabled(false);
        txtCidadeDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        formToolkit.adapt(txtCidadeDest, true, true);

        Label lblEstadoDest = new Label(compositeDadosDestinatario, SWT.NONE);
        lblEstadoDest.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblEstadoDest, true, true);
        lblEstadoDest.setText("Estado");

        txtEstadoDest = new Text(compositeDadosDestinatario, SWT.BORDER);
        txtEstadoDest.setEnabled(false);
        txtEstadoDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(txtEstadoDest, true, true);
        new Label(compositeDadosDestinatario, SWT.NONE);
        new Label(compositeDadosDestinatario, SWT.NONE);

        Label lblCepDesti = new Label(compositeDadosDestinatario, SWT.NONE);
        lblCepDesti.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCepDesti, true, true);
        lblCepDesti.setText("CEP");

        txtCepDest = new Text(compositeDadosDestinatario, SWT.BORDER);
        txtCepDest.setEnabled(false);
        txtCepDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(txtCepDest, true, true);

        Label lblConsumidorFinal = new Label(compositeDadosDestinatario, SWT.NONE);
        formToolkit.adapt(lblConsumidorFinal, true, true);
        lblConsumidorFinal.setText("Consumidor final");

        cvConsumidorFinal = new ComboViewer(compositeDadosDestinatario, SWT.READ_ONLY);
        // Only the code "1" shows as Sim. Any other element, including "0", shows as Não.
        cvConsumidorFinal.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                if (element.equals("1")) {
                    return "Sim";
                }

                return "Não";
            }
        });
        cvConsumidorFinal.setContentProvider(ArrayContentProvider.getInstance());
        cvConsumidorFinal.setInput(consumidorFinal);

        Combo comboConsumidorFinal = cvConsumidorFinal.getCombo();
        GridData gd_comboConsumidorFinal = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
        gd_comboConsumidorFinal.widthHint = 162;
        comboConsumidorFinal.setLayoutData(gd_comboConsumidorFinal);
        formToolkit.paintBordersFor(comboConsumidorFinal);
        // Empty labels pad the rest of the grid after the combo, so the next section starts on its
        // own row.
        new Label(compositeDadosDestinatario, SWT.NONE);
        new Label(compositeDadosDestinatario, SWT.NONE);
        new Label(compositeDadosDestinatario, SWT.NONE);
        new Label(compositeDadosDestinatario, SWT.NONE);
        new Label(compositeDadosDestinatario, SWT.NONE);
        new Label(compositeDadosDestinatario, SWT.NONE);

        Section sctnInformacoesAdicionais = formToolkit.createSection(compositeGeral,
                Section.TITLE_BAR);

        GridData gd_sctnInformacoesAdicionais = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd_sctnInformacoesAdicionais.widthHint = 435;
        sctnInformacoesAdicionais.setLayoutData(gd_sctnInformacoesAdicionais);

        formToolkit.paintBordersFor(sctnInformacoesAdicionais);
        sctnInformacoesAdicionais.setText("Informações Adicionais do Documento");
        sctnInformacoesAdicionais.setExpanded(true);

        Composite compositeInfAdicionais = new Composite(sctnInformacoesAdicionais, SWT.NONE);
        formToolkit.adapt(compositeInfAdicionais);
        formToolkit.paintBordersFor(compositeInfAdicionais);
        sctnInformacoesAdicionais.setClient(compositeInfAdicionais);
        compositeInfAdicionais.setLayout(new GridLayout(1, false));

        // Multi-line, wrapping field bound to the document's infAdicionais.
        txtDadosAdicionais = new Text(compositeInfAdicionais, SWT.BORDER | SWT.WRAP | SWT.MULTI);
        GridData gd_txtVlTotal = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gd_txtVlTotal.widthHint = 401;
        gd_txtVlTotal.heightHint = 69;
        txtDadosAdicionais.setLayoutData(gd_txtVlTotal);
        formToolkit.adapt(txtDadosAdicionais, true, true);

        // The payments section sits in a scrolled composite. Its minimum size is the section's
        // preferred size, so a long payment list scrolls instead of stretching the general tab.
        final ScrolledComposite scrolledComposite = new ScrolledComposite(compositeGeral,
                SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        formToolkit.adapt(scrolledComposite);
        formToolkit.paintBordersFor(scrolledComposite);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);

        Section sctnPagamento = formToolkit.createSection(scrolledComposite, Section.TITLE_BAR);
        formToolkit.paintBordersFor(sctnPagamento);
        sctnPagamento.setText("Pagamentos");

        // Starts on the document's formaPagamento collection through ArrayContentProvider.
        // atualizarTabelaPagamento later swaps in an observable list of the pagamentos property,
        // which the same provider accepts as an ordinary collection.
        tvPagamento = new TableViewer(sctnPagamento, SWT.BORDER | SWT.FULL_SELECTION);
        Table tablePagamento = tvPagamento.getTable();
        tablePagamento.setLinesVisible(true);
        tablePagamento.setHeaderVisible(true);
        formToolkit.paintBordersFor(tablePagamento);
        tvPagamento.setContentProvider(ArrayContentProvider.getInstance());

        tvPagamento.setInput(viewModel.getDocumentoFiscal().getFormaPagamento());

        sctnPagamento.setClient(tablePagamento);

        TableViewerColumn tvcFormaPagamento = new TableViewerColumn(tvPagamento, SWT.NONE);
        // Shows the payment form's description, with an icon chosen by getImageFormaPagamento.
        tvcFormaPagamento.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((FormaPagamentoDocumentoFiscal) element).getFormaPagamento().getDescricaoForma();
            }

            @Override
            public Image getImage(Object element) {
                return getImageFormaPagamento((FormaPagamentoDocumentoFiscal) element);
            }
        });
        TableColumn tblclmnFormaDePagamento = tvcFormaPagamento.getColumn();
        tblclmnFormaDePagamento = tvcFormaPagamento.getColumn();
        tblclmnFormaDePagamento.setWidth(178);
        tblclmnFormaDePagamento.setText("Forma de pagamento");

        TableViewerColumn tvcValorPagamento = new TableViewerColumn(tvPagamento, SWT.NONE);
        tvcValorPagamento.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Shows the value in the default locale's currency format, unlike the item
                // columns, which use the two-decimal helper.
                return NumberFormat.getCurrencyInstance()
                        .format(((FormaPagamentoDocumentoFiscal) element).getValorTotal());
            }
        });
        TableColumn tblclmnValorPagamento = tvcValorPagamento.getColumn();
        tblclmnValorPagamento.setWidth(100);
        tblclmnValorPagamento.setText("Valor");
        // Right-click menu whose only entry removes the selected payment and subtracts its value
        // from the amount paid.
        Menu menuPagamento = new Menu(tablePagamento);
        tablePagamento.setMenu(menuPagamento);

        MenuItem mntmRemoverPagamento = new MenuItem(menuPagamento, SWT.NONE);
        mntmRemoverPagamento.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                removerFormaPagamento();
            }
        });
        mntmRemoverPagamento.setText("Excluir pagamento");
        mntmRemoverPagamento.setImage(ImageEnum.ICONE_REMOVER.getImage());
        // The scrolled composite needs both its content and a minimum size before it can show
        // scrollbars once the section outgrows the visible area.
        scrolledComposite.setContent(sctnPagamento);
        scrolledComposite.setMinSize(sctnPagamento.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        TabItem tbtmItens = new TabItem(tabFolder, SWT.NONE);
        tbtmItens.setText("Itens");

        // Items tab. The table is wide, so the tab scrolls both ways, and the vertical bar moves
        // in larger steps.
        final ScrolledComposite scrolledItens = new ScrolledComposite(tabFolder,
                SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledItens.getVerticalBar().setIncrement(15);
        tbtmItens.setControl(scrolledItens);
        scrolledItens.setExpandHorizontal(true);
        scrolledItens.setExpandVertical(true);
        final Composite compositeItens = new Composite(scrolledItens, SWT.NONE);
        GridLayout gl_composite_2 = new GridLayout(1, false);
        compositeItens.setLayout(gl_composite_2);

        Composite composite = new Composite(compositeItens, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(composite);
        formToolkit.paintBordersFor(composite);
        composite.setLayout(new GridLayout(1, false));

        Section sctnAdcItem = formToolkit.createSection(composite, Section.TITLE_BAR);
        sctnAdcItem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnAdcItem);
        sctnAdcItem.setText("Adicionar Item");
        sctnAdcItem.setExpanded(true);

        Composite composite_1 = formToolkit.createComposite(sctnAdcItem, SWT.NONE);
        formToolkit.paintBordersFor(composite_1);
        sctnAdcItem.setClient(composite_1);
        composite_1.setLayout(new GridLayout(2, false));

        Button btnAdicionarItem = formToolkit.createButton(composite_1, "Adicionar Item", SWT.NONE);
        // Opens the add-item dialog. On OK the new item is appended, and totals and bindings are
        // refreshed.
        btnAdicionarItem.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                abrirDialogItem();
            }
        });
        btnAdicionarItem.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

        Button btnAtualizaTableItens = new Button(composite_1, SWT.NONE);
        // Rebuilds the table input from the document, re-sums product totals into the items total
        // field, and recomputes the tax totals, which also recalculates and rebinds the form.
        btnAtualizaTableItens.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                atualizarTabelaProdutos();
                atualizarTotalizador(viewModel.getDocumentoFiscal().getItensDocumento());
                atualizarTotalTributos();
            }
        });
        btnAtualizaTableItens.setImage(ImageEnum.ICONE_RECARREGAR.getImage());
        formToolkit.adapt(btnAtualizaTableItens, true, true);

        final Table tableItens;

        tvItens = new TableViewer(compositeItens, SWT.BORDER | SWT.FULL_SELECTION);
        // ObservableListContentProvider accepts only an IObservableList. The table stays empty
        // until atualizarTabelaProdutos sets the observed itensDocumento list as input.
        tvItens.setContentProvider(new ObservableListContentProvider());

        // Edits an item in place. The selected object is cloned first and the dialog edits the
        // original. On OK the edited object goes back at its index. On cancel the clone takes that
        // slot, so changes made inside the dialog are dropped.
        tvItens.addDoubleClickListener(new IDoubleClickListener() {

            @Override
            public void doubleClick(DoubleClickEvent event) {
                IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
                if (selecao.isEmpty()) {
                    return;
                }
                int i;
                List<ItemDocumentoFiscal> itens = viewModel.getDocumentoFiscal().getItensDocumento();
                ItemDocumentoFiscal selecionado = (ItemDocumentoFiscal) selecao.getFirstElement();

                // Finds the item's position by equals. The selection comes from this table, whose
                // input is the same document list.
                for (i = 0; i < itens.size(); i++) {
                    if (itens.get(i).equals(selecionado)) {
                        break;
                    }
                }

                try {
                    ItemDocumentoFiscal selecionadoAntigo = selecionado.clone();
                    AdicionarItemDocumentoDialog dialogItemNota = new AdicionarItemDocumentoDialog(
                            selecionado);
                    if (dialogItemNota.open() == Window.OK) {
                        itens.set(i, selecionado);
                    } else {
                        itens.set(i, selecionadoAntigo);
                    }

                    // After either outcome the totals are recalculated, the table refreshed and
                    // the tax and product totals re-summed, so the totals fields match the items
                    // again.
                    viewModel.calcularTotalizadoresDocumentoFiscal();
                    atualizarTabelaProdutos();
                    atualizarTotalTributos();
                    atualizarTotalizador(viewModel.getDocumentoFiscal().getItensDocumento());
                } catch (CloneNotSupportedException e) {
                    log.error(e.getMessage(), e);
                    MessageHelper.openError("Ocorreu um erro ao clonar o objeto");
                }
            }
        });

        tableItens = tvItens.getTable();
        // The Delete key removes the selected item, same as the context menu.
        tableItens.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.character == SWT.DEL) {
                    removerItemNota();
                }
            }
        });

        GridData gd_tableItens = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
        gd_tableItens.widthHint = 1277;
        gd_tableItens.heightHint = 372;
        tableItens.setLayoutData(gd_tableItens);
        tableItens.setSize(0, 0);
        tableItens.setLinesVisible(true);
        tableItens.setHeaderVisible(true);
        formToolkit.paintBordersFor(tableItens);

        // Each column casts the row to ItemDocumentoFiscal. The value columns pass through
        // zeroIfNull and formatarBigDecimal, so an unset value shows as zero with two decimals.
        TableViewerColumn tvcCodigoInterno = new TableViewerColumn(tvItens, SWT.NONE);
        tvcCodigoInterno.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemDocumentoFiscal) element).getCodigo();
            }
        });
        TableColumn tblclmnCodigoInterno = tvcCodigoInterno.getColumn();
        tblclmnCodigoInterno.setWidth(100);
        tblclmnCodigoInterno.setText("Cód. Interno");

        TableViewerColumn tvcDescricao = new TableViewerColumn(tvItens, SWT.NONE);
        tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemDocumentoFiscal) element).getDescricaoItem();
            }
        });
        TableColumn tblclmnDescricao = tvcDescricao.getColumn();
        tblclmnDescricao.setWidth(100);
        tblclmnDescricao.setText("Descrição");

        TableViewerColumn tvcQuantidade = new TableViewerColumn(tvItens, SWT.NONE);
        tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {

            // One formatter is created with the column's provider and reused for every row.
            DecimalFormat formatter = FormatterHelper.createDecimalFormat(4);

            @Override
            public String getText(Object element) {
                return formatter.format(((ItemDocumentoFiscal) element).getQuantidadeComercial());
            }
        });
        TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
        tblclmnQuantidade.setWidth(100);
        tblclmnQuantidade.setText("Quantidade");

        TableViewerColumn tvcCfop = new TableViewerColumn(tvItens, SWT.NONE);
        tvcCfop.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Reads the code from the item's CFOP object without a null check, so each item
                // needs a CFOP to be painted. The CST columns below work the same way.
                return ((ItemDocumentoFiscal) element).getCfop().getCodigo();
            }
        });
        TableColumn tblclmnCfop = tvcCfop.getColumn();
        tblclmnCfop.setWidth(100);
        tblclmnCfop.setText("CFOP");

        TableViewerColumn tvcValorUnitario = new TableViewerColumn(tvItens, SWT.NONE);
        tvcValorUnitario.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorUnitarioComercial()));
            }
        });
        TableColumn tblclmnValorUnitario = tvcValorUnitario.getColumn();
        tblclmnValorUnitario.setWidth(117);
        tblclmnValorUnitario.setText("Valor unitário");

        TableViewerColumn tvcValorTotal = new TableViewerColumn(tvItens, SWT.NONE);
        tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorTotalProduto()));
            }
        });
        TableColumn tblclmnValorTotal = tvcValorTotal.getColumn();
        tblclmnValorTotal.setWidth(100);
        tblclmnValorTotal.setText("Valor total");

        TableViewerColumn tvcDesconto = new TableViewerColumn(tvItens, SWT.NONE);
        tvcDesconto.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorDesconto()));
            }
        });
        TableColumn tblclmnDesconto = tvcDesconto.getColumn();
        tblclmnDesconto.setWidth(100);
        tblclmnDesconto.setText("Vl. Desconto");

        TableViewerColumn tvcFrete = new TableViewerColumn(tvItens, SWT.NONE);
        tvcFrete.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorFrete()));
            }
        });
        TableColumn tblclmnFrete = tvcFrete.getColumn();
        tblclmnFrete.setWidth(100);
        tblclmnFrete.setText("Vl. Frete");

        TableViewerColumn tvcSeguro = new TableViewerColumn(tvItens, SWT.NONE);
        tvcSeguro.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorSeguro()));
            }
        });
        TableColumn tblclmnSeguro = tvcSeguro.getColumn();
        tblclmnSeguro.setWidth(100);
        tblclmnSeguro.setText("Vl. Seguro");

        TableViewerColumn tvcOutrasDespesas = new TableViewerColumn(tvItens, SWT.NONE);
        tvcOutrasDespesas.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorOutrasDespesas()));
            }
        });
        TableColumn tblclmnOutrasDespesas = tvcOutrasDespesas.getColumn();
        tblclmnOutrasDespesas.setWidth(100);
        tblclmnOutrasDespesas.setText("Vl. Outras despesas");

        TableViewerColumn tvcMovimentacaoFisica = new TableViewerColumn(tvItens, SWT.NONE);
        tvcMovimentacaoFisica.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                String movimentacao = ((ItemDocumentoFiscal) element).getMovimentacaoFisica();

                // Movimentação física code "0" shows Sim, and any other code shows Não. equals is
                // called on the code, so it must be set.
                if (movimentacao.equals("0")) {
                    return "Sim";
                }

                return "Não";
            }
        });
        TableColumn tblclmnMovimentacaoFisica = tvcMovimentacaoFisica.getColumn();
        tblclmnMovimentacaoFisica.setWidth(100);
        tblclmnMovimentacaoFisica.setText("Movimentação Física");

        TableViewerColumn tvcNcm = new TableViewerColumn(tvItens, SWT.NONE);
        tvcNcm.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemDocumentoFiscal) element).getNumeroNCM();
            }
        });
        TableColumn tblclmnNcm = tvcNcm.getColumn();
        tblclmnNcm.setWidth(100);
        tblclmnNcm.setText("NCM");

        TableViewerColumn tvcCest = new TableViewerColumn(tvItens, SWT.NONE);
        tvcCest.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemDocumentoFiscal) element).getCest();
            }
        });
        TableColumn tblclmnCest = tvcCest.getColumn();
        tblclmnCest.setWidth(100);
        tblclmnCest.setText("CEST");

        TableViewerColumn tvcCSTICMS = new TableViewerColumn(tvItens, SWT.NONE);
        tvcCSTICMS.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemDocumentoFiscal) element).getCstIcms().getCodigo();
            }
        });
        TableColumn tblclmnCstIcms = tvcCSTICMS.getColumn();
        tblclmnCstIcms.setWidth(100);
        tblclmnCstIcms.setText("CST ICMS");

        TableViewerColumn tvcBaseCalcICMS = new TableViewerColumn(tvItens, SWT.NONE);
        tvcBaseCalcICMS.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorBCIcms()));
            }
        });
        TableColumn tblclmnBaseCalcICMS = tvcBaseCalcICMS.getColumn();
        tblclmnBaseCalcICMS.setWidth(100);
        tblclmnBaseCalcICMS.setText("Base calc. ICMS");

        TableViewerColumn tvcAliqIcms = new TableViewerColumn(tvItens, SWT.NONE);
        tvcAliqIcms.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getAliquotaIcms()));
            }
        });
        TableColumn tblclmnAliIcms = tvcAliqIcms.getColumn();
        tblclmnAliIcms.setWidth(100);
        tblclmnAliIcms.setText("Aliq. ICMS");

        TableViewerColumn tvcVlICMS = new TableViewerColumn(tvItens, SWT.NONE);
        tvcVlICMS.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorIcms()));
            }
        });
        TableColumn tblclmnVlICMS = tvcVlICMS.getColumn();
        tblclmnVlICMS.setWidth(100);
        tblclmnVlICMS.setText("Vl. ICMS");

        TableViewerColumn tvcCSTIPI = new TableViewerColumn(tvItens, SWT.NONE);
        tvcCSTIPI.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemDocumentoFiscal) element).getCstIpi().getCodigo();
            }
        });
        TableColumn tblclmnCSTIPI = tvcCSTIPI.getColumn();
        tblclmnCSTIPI.setWidth(100);
        tblclmnCSTIPI.setText("CST IPI");

        TableViewerColumn tvcBaseCalcIPI = new TableViewerColumn(tvItens, SWT.NONE);
        tvcBaseCalcIPI.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorBCIpi()));
            }
        });
        TableColumn tblclmnBaseCalcIPI = tvcBaseCalcIPI.getColumn();
        tblclmnBaseCalcIPI.setWidth(100);
        tblclmnBaseCalcIPI.setText("Base calc. IPI");

        TableViewerColumn tvcAliqIPI = new TableViewerColumn(tvItens, SWT.NONE);
        tvcAliqIPI.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getAliquotaIpi()));
            }
        });
        TableColumn tblclmnAliqIPI = tvcAliqIPI.getColumn();
        tblclmnAliqIPI.setWidth(100);
        tblclmnAliqIPI.setText("Aliq. IPI");

        TableViewerColumn tvcVlIPI = new TableViewerColumn(tvItens, SWT.NONE);
        tvcVlIPI.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorIpi()));
            }
        });
        TableColumn tblclmnVlIPI = tvcVlIPI.getColumn();
        tblclmnVlIPI.setWidth(100);
        tblclmnVlIPI.setText("Vl. IPI");

        TableViewerColumn tvcCSTPIS = new TableViewerColumn(tvItens, SWT.NONE);
        tvcCSTPIS.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemDocumentoFiscal) element).getCstPis().getCodigo();
            }
        });
        TableColumn tblclmnCSTPIS = tvcCSTPIS.getColumn();
        tblclmnCSTPIS.setWidth(100);
        tblclmnCSTPIS.setText("CST PIS");

        TableViewerColumn tvcBaseCalcPIS = new TableViewerColumn(tvItens, SWT.NONE);
        tvcBaseCalcPIS.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorBCPis()));
            }
        });
        TableColumn tblclmnBaseCalcPIS = tvcBaseCalcPIS.getColumn();
        tblclmnBaseCalcPIS.setWidth(100);
        tblclmnBaseCalcPIS.setText("Base calc. PIS");

        TableViewerColumn tvcAliqPIS = new TableViewerColumn(tvItens, SWT.NONE);
        tvcAliqPIS.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getAliquotaPis()));
            }
        });
        TableColumn tblclmnAliqPIS = tvcAliqPIS.getColumn();
        tblclmnAliqPIS.setWidth(100);
        tblclmnAliqPIS.setText("Aliq. PIS");

        TableViewerColumn tvcVlPIS = new TableViewerColumn(tvItens, SWT.NONE);
        tvcVlPIS.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorPis()));
            }
        });
        TableColumn tblclmnVlPIS = tvcVlPIS.getColumn();
        tblclmnVlPIS.setWidth(100);
        tblclmnVlPIS.setText("Vl. PIS");

        TableViewerColumn tvcCSTCOFINS = new TableViewerColumn(tvItens, SWT.NONE);
        tvcCSTCOFINS.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemDocumentoFiscal) element).getCstCofins().getCodigo();
            }
        });
        TableColumn tblclmnCSTCOFINS = tvcCSTCOFINS.getColumn();
        tblclmnCSTCOFINS.setWidth(100);
        tblclmnCSTCOFINS.setText("CST COFINS");

        TableViewerColumn tvcBaseCalcCOFINS = new TableViewerColumn(tvItens, SWT.NONE);
        tvcBaseCalcCOFINS.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorBCCofins()));
            }
        });
        TableColumn tblclmnBaseCalcCOFINS = tvcBaseCalcCOFINS.getColumn();
        tblclmnBaseCalcCOFINS.setWidth(100);
        tblclmnBaseCalcCOFINS.setText("Base calc. COFINS");

        TableViewerColumn tvcAliqCOFINS = new TableViewerColumn(tvItens, SWT.NONE);
        tvcAliqCOFINS.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getAliquotaCofins()));
            }
        });
        TableColumn tblclmnAliqCOFINS = tvcAliqCOFINS.getColumn();
        tblclmnAliqCOFINS.setWidth(100);
        tblclmnAliqCOFINS.setText("Aliq. COFINS");

        TableViewerColumn tvcVlCOFINS = new TableViewerColumn(tvItens, SWT.NONE);
        tvcVlCOFINS.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorCofins()));
            }
        });
        TableColumn tblclmnVlCOFINS = tvcVlCOFINS.getColumn();
        tblclmnVlCOFINS.setWidth(100);
        tblclmnVlCOFINS.setText("Vl. COFINS");

        TableViewerColumn tvcBaseCalcICMSST = new TableViewerColumn(tvItens, SWT.NONE);
        tvcBaseCalcICMSST.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorBCIcmsSt()));
            }
        });
        TableColumn tblclmnBaseCalcICMSST = tvcBaseCalcICMSST.getColumn();
        tblclmnBaseCalcICMSST.setWidth(100);
        tblclmnBaseCalcICMSST.setText("Base calc. ICMS ST");

        TableViewerColumn tvcAliqICMSST = new TableViewerColumn(tvItens, SWT.NONE);
        tvcAliqICMSST.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getAliquotaIcmsST()));
            }
        });
        TableColumn tblclmnAliqICMSST = tvcAliqICMSST.getColumn();
        tblclmnAliqICMSST.setWidth(100);
        tblclmnAliqICMSST.setText("Aliq. ICMS ST");

        TableViewerColumn tvcVlICMSST = new TableViewerColumn(tvItens, SWT.NONE);
        tvcVlICMSST.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorIcmsST()));
            }
        });
        TableColumn tblclmnVlICMSST = tvcVlICMSST.getColumn();
        tblclmnVlICMSST.setWidth(100);
        tblclmnVlICMSST.setText("Vl. ICMS ST");

        TableViewerColumn tvcVlFCPUFDest = new TableViewerColumn(tvItens, SWT.NONE);
        tvcVlFCPUFDest.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorFcpUfDest()));
            }
        });
        TableColumn tblclmnVlFCPUFDest = tvcVlFCPUFDest.getColumn();
        tblclmnVlFCPUFDest.setWidth(100);
        tblclmnVlFCPUFDest.setText("Vl. FCP UF Dest");

        TableViewerColumn tvcVlICMSUFDest = new TableViewerColumn(tvItens, SWT.NONE);
        tvcVlICMSUFDest.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorIcmsUfDest()));
            }
        });
        TableColumn tblclmnVlICMSUFDest = tvcVlICMSUFDest.getColumn();
        tblclmnVlICMSUFDest.setWidth(100);
        tblclmnVlICMSUFDest.setText("Vl. ICMS UF Destino");

        TableViewerColumn tvcVlICMSUFRemet = new TableViewerColumn(tvItens, SWT.NONE);
        tvcVlICMSUFRemet.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return formatarBigDecimal(zeroIfNull(((ItemDocumentoFiscal) element)
                        .getValorIcmsUfRemet()));
            }
        });
        TableColumn tblclmnVlICMSUFRemet = tvcVlICMSUFRemet.getColumn();
        tblclmnVlICMSUFRemet.setWidth(100);
        tblclmnVlICMSUFRemet.setText("Vl. ICMS UF Remet");

        // Context menu on the items table. Its only entry runs the same removal as the Delete key.
        Menu menu = new Menu(tableItens);
        tableItens.setMenu(menu);

        MenuItem mntmExcluirItem = new MenuItem(menu, SWT.NONE);
        mntmExcluirItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                removerItemNota();
            }
        });
        mntmExcluirItem.setText("Remover Item");

        // Holds the items total, shown under the table.
        Composite compositeTotalizador = new Composite(compositeItens, SWT.NONE);
        compositeTotalizador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(compositeTotalizador);
        formToolkit.paintBordersFor(compositeTotalizador);
        compositeTotalizador.setLayout(new GridLayout(1, false));

        Section sctnTotalizadorItens = formToolkit.createSection(compositeTotalizador,
                Section.TITLE_BAR);
        sctnTotalizadorItens.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        sctnTotalizadorItens.setBounds(0, 0, 118, 23);
        formToolkit.paintBordersFor(sctnTotalizadorItens);
        sctnTotalizadorItens.setText("Totalizador ");
        sctnTotalizadorItens.setExpanded(true);

        Composite composit = formToolkit.createComposite(sctnTotalizadorItens, SWT.NONE);
        formToolkit.paintBordersFor(composit);
        sctnTotalizadorItens.setClient(composit);
        composit.setLayout(new GridLayout(4, false));

        Label lblvlTotalItens = formToolkit.createLabel(composit, "Valor total itens", SWT.NONE);
        lblvlTotalItens.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

        // Shows the sum of the items' product totals. atualizarTotalizador sets it directly, and
        // it is not part of the data binding.
        txtVlTotalItens = new MoneyTextField(composit, SWT.BORDER);
        GridData gd_txtVlTotalItens = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_txtVlTotalItens.widthHint = 154;
        txtVlTotalItens.setLayoutData(gd_txtVlTotalItens);
        formToolkit.adapt(txtVlTotalItens, true, true);

        new Label(composit, SWT.NONE);
        new Label(composit, SWT.NONE);
        scrolledItens.setContent(compositeItens);
        scrolledItens.setMinSize(compositeItens.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        // Adds a button through the base editor. Its action opens the payment dialog, and its
        // enabled state comes from verificarBotao.
        btnPagamento = addBotao("Pagamento | F7", new Action() {
            @Override
            public void run() {
                abrirFormasPagamento();
            }
        }, "assets/venda/money32.png", true);

        /* Ativar ou desativar o botao de pagamento */
        btnPagamento.setEnabled(verificarBotao());

        // Species tabs are built before the totals tab here too, matching the order the type combo
        // listener produces.
        if (viewModel.isConhecimentoTransporte()) {
            tabItemConhecimentoTransp();
        }

        if (viewModel.isNotaConsumo()) {
            tabItemEnergiaConsumo();
        }

        if (viewModel.isNotaFiscal()) {
            tabItemTransporteNF();
            bloquearCamposTransporte();
        }

        // For a loaded document with items, the items total field and valorTotalProdutos are set
        // from those items.
        if (!viewModel.getDocumentoFiscal().getItensDocumento().isEmpty()) {
            atualizarTotalizador(viewModel.getDocumentoFiscal().getItensDocumento());
        }

        // Fills the issuer panel from the stored supplier of a loaded document.
        if (viewModel.getDocumentoFiscal().getFornecedor() != null) {
            setEmitente(viewModel.getDocumentoFiscal().getFornecedor());
        }

        // Only a saved document (one with an id) gets the totals tab right away. A new document
        // gets it once a species is picked in the type combo.
        if (viewModel.getDocumentoFiscal().getId() != null) {
            tabItemTotalizador();
        }

        // Switches the payments table to an observable list of the document's pagamentos.
        if (viewModel.getDocumentoFiscal().getPagamentos() != null) {
            atualizarTabelaPagamento();
        }

        // Bindings are made only after every widget for the current species exists, since
        // initDataBinding observes them directly.
        initDataBinding();
        // Sets the observed item list as the items table's input and re-evaluates the payment
        // button.
        atualizarTabelaProdutos();
        // Fills the recipient panel from the logged-in company's client/supplier record. The call
        // changes only the text fields, not the document's cliente.
        setDestinatario(EmpresaHelper.getEmpresaLogada().getCliFor());
    }

	// Builds the "Totalizadores" tab with the ICMS, IPI, PIS/COFINS, freight/other expenses and total sections.
	private void tabItemTotalizador(){
		// The tab is appended after whatever tabs already exist, so callers build the species tab
		// first to keep totals at index 3.
		tbtmTotalizadores = new TabItem(tabFolder, SWT.NONE);
		tbtmTotalizadores.setText("Totalizadores");
		Composite compositeTotalizadores = new Composite(tabFolder, SWT.NONE);
		tbtmTotalizadores.setControl(compositeTotalizadores);
		formToolkit.paintBordersFor(compositeTotalizadores);
		compositeTotalizadores.setLayout(new GridLayout(2, false));

		Section sctnICMS = formToolkit.createSection(compositeTotalizadores, ExpandableComposite.TITLE_BAR);
		sctnICMS.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnICMS);
		sctnICMS.setText("ICMS");
		sctnICMS.setExpanded(true);

		// Stored as a field because salvarRegistro scans these money fields for interstate
		// transport documents.
		compositeICMS = formToolkit.createComposite(sctnICMS, SWT.NONE);
		formToolkit.paintBordersFor(compositeICMS);
		sctnICMS.setClient(compositeICMS);
		compositeICMS.setLayout(new GridLayout(4, false));

		Label lblTotalBCIcms = new Label(compositeICMS, SWT.NONE);
		lblTotalBCIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalBCIcms, true, true);
		lblTotalBCIcms.setText("Base Calc. ICMS");

		// The totals fields hold no logic of their own. initDataBinding binds each one to a
		// document total property, and the values change only through those bindings and the
		// recalculation-plus-rebind steps.
		txtTotalBaseCalcICMS = new MoneyTextField(compositeICMS, SWT.BORDER);
		GridData gd_txtTotalBaseCalcICMS = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtTotalBaseCalcICMS.widthHint = 201;
		txtTotalBaseCalcICMS.setLayoutData(gd_txtTotalBaseCalcICMS);
		formToolkit.adapt(txtTotalBaseCalcICMS, true, true);

		Label lblVlTotalICMSInterestadualUFDest = new Label(compositeICMS, SWT.NONE);
		lblVlTotalICMSInterestadualUFDest.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalICMSInterestadualUFDest, true, true);
		lblVlTotalICMSInterestadualUFDest.setText("Valor total do ICMS interestadual para o estado de destino");

		txtVlTotalICMSInterestadualparaUFDest = new MoneyTextField(compositeICMS, SWT.BORDER);
		GridData gd_txtVlTotalICMSInterestadualparaUFDest = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtVlTotalICMSInterestadualparaUFDest.widthHint = 201;
		txtVlTotalICMSInterestadualparaUFDest.setLayoutData(gd_txtVlTotalICMSInterestadualparaUFDest);
		formToolkit.adapt(txtVlTotalICMSInterestadualparaUFDest, true, true);

		Label lblTotalBCIcmsST = new Label(compositeICMS, SWT.NONE);
		lblTotalBCIcmsST.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalBCIcmsST, true, true);
		lblTotalBCIcmsST.setText("Base Calc. ICMS ST");

		txtTotalBaseCalcICMSST = new MoneyTextField(compositeICMS, SWT.BORDER);
		txtTotalBaseCalcICMSST.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtTotalBaseCalcICMSST, true, true);

		Label lblVlTotalFCPDest = new Label(compositeICMS, SWT.NONE);
		lblVlTotalFCPDest.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalFCPDest, true, true);
		lblVlTotalFCPDest.setText("Valor do fundo de combate a pobreza do estado de destino");

		txtVlTotalFCPUFDest = new MoneyTextField(compositeICMS, SWT.BORDER);
		txtVlTotalFCPUFDest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtVlTotalFCPUFDest, true, true);

		Label lblVlTotalICMS = new Label(compositeICMS, SWT.NONE);
		lblVlTotalICMS.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblVlTotalICMS.setText("Valor ICMS");
		formToolkit.adapt(lblVlTotalICMS, true, true);

		txtVlTotalICMS = new MoneyTextField(compositeICMS, SWT.BORDER);
		txtVlTotalICMS.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtVlTotalICMS, true, true);

		Label lblVlTotalICMSInteresUFRement = new Label(compositeICMS, SWT.NONE);
		lblVlTotalICMSInteresUFRement.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalICMSInteresUFRement, true, true);
		lblVlTotalICMSInteresUFRement.setText("Valor total do ICMS interestadual para a UF do remetente");

		txtVlTotalICMSInteresUFRement = new MoneyTextField(compositeICMS, SWT.BORDER);
		txtVlTotalICMSInteresUFRement.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		formToolkit.adapt(txtVlTotalICMSInteresUFRement, true, true);

		Label lblVlTotalICMSST = new Label(compositeICMS, SWT.NONE);
		lblVlTotalICMSST.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalICMSST, true, true);
		lblVlTotalICMSST.setText("Valor ICMS ST");

		txtVlTotalICMSST = new MoneyTextField(compositeICMS, SWT.BORDER);
		txtVlTotalICMSST.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtVlTotalICMSST, true, true);

		new Label(compositeICMS, SWT.NONE);
		new Label(compositeICMS, SWT.NONE);

		Section sctnIPI = formToolkit.createSection(compositeTotalizadores, ExpandableComposite.TITLE_BAR);
		GridData gd_sctnIPI = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_sctnIPI.widthHint = 460;
		sctnIPI.setLayoutData(gd_sctnIPI);
		formToolkit.paintBordersFor(sctnIPI);
		sctnIPI.setText("IPI");
		sctnIPI.setExpanded(true);

		Composite compositeIPI = formToolkit.createComposite(sctnIPI, SWT.NONE);
		formToolkit.paintBordersFor(compositeIPI);
		sctnIPI.setClient(compositeIPI);
		compositeIPI.setLayout(new GridLayout(2, false));

		Label lblVlTotalIPI = new Label(compositeIPI, SWT.NONE);
		lblVlTotalIPI.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalIPI, true, true);
		lblVlTotalIPI.setText("Valor total IPI");

		txtVlTotalIPI = new MoneyTextField(compositeIPI, SWT.BORDER);
		GridData gd_txtVlTotalIPI = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtVlTotalIPI.widthHint = 231;
		txtVlTotalIPI.setLayoutData(gd_txtVlTotalIPI);
		formToolkit.adapt(txtVlTotalIPI, true, true);

		// Fills the second grid column next to the IPI section so the PIS/COFINS section starts a
		// new row.
		new Label(compositeTotalizadores, SWT.NONE);

		Section sctnPISCOFINS = formToolkit.createSection(compositeTotalizadores, ExpandableComposite.TITLE_BAR);
		sctnPISCOFINS.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnPISCOFINS);
		sctnPISCOFINS.setText("PIS/COFINS");
		sctnPISCOFINS.setExpanded(true);

		Composite compositePISCOFINS = formToolkit.createComposite(sctnPISCOFINS, SWT.NONE);
		formToolkit.paintBordersFor(compositePISCOFINS);
		sctnPISCOFINS.setClient(compositePISCOFINS);
		compositePISCOFINS.setLayout(new GridLayout(2, false));

		Label lblvlTotalPIS = formToolkit.createLabel(compositePISCOFINS, "Valor total PIS", SWT.NONE);
		lblvlTotalPIS.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtVlTotalPIS = new MoneyTextField(compositePISCOFINS, SWT.BORDER);
		GridData gd_txtVlTotalPIS = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtVlTotalPIS.widthHint = 194;
		txtVlTotalPIS.setLayoutData(gd_txtVlTotalPIS);
		formToolkit.adapt(txtVlTotalPIS, true, true);

		Label lblVlTotalCOFINS = formToolkit.createLabel(compositePISCOFINS, "Valor Total COFINS", SWT.NONE);
		lblVlTotalCOFINS.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtVlTotalCOFINS = new MoneyTextField(compositePISCOFINS, SWT.BORDER);
		txtVlTotalCOFINS.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtVlTotalCOFINS, true, true);

		new Label(compositeTotalizadores, SWT.NONE);

		Section sctnFreteOutrasDep = formToolkit.createSection(compositeTotalizadores, ExpandableComposite.TITLE_BAR);
		sctnFreteOutrasDep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnFreteOutrasDep);
		sctnFreteOutrasDep.setText("Frete/Outras Despesas");
		sctnFreteOutrasDep.setExpanded(true);

		Composite compositeFreteOutrasDep = formToolkit.createComposite(sctnFreteOutrasDep, SWT.NONE);
		formToolkit.paintBordersFor(compositeFreteOutrasDep);
		sctnFreteOutrasDep.setClient(compositeFreteOutrasDep);
		compositeFreteOutrasDep.setLayout(new GridLayout(4, false));

		Label lblVlTotalFrete = new Label(compositeFreteOutrasDep, SWT.NONE);
		lblVlTotalFrete.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalFrete, true, true);
		lblVlTotalFrete.setText("Valor total frete");

		txtVlTotalFrete = new MoneyTextField(compositeFreteOutrasDep, SWT.BORDER);
		GridData gd_txtVlTotalFrete = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtVlTotalFrete.widthHint = 198;
		txtVlTotalFrete.setLayoutData(gd_txtVlTotalFrete);
		formToolkit.adapt(txtVlTotalFrete, true, true);

		Label lblDesconto = new Label(compositeFreteOutrasDep, SWT.NONE);
		lblDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDesconto, true, true);
		lblDesconto.setText("Desconto");

		txtDesconto = new MoneyTextField(compositeFreteOutrasDep, SWT.BORDER);
		GridData gd_txtDesconto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtDesconto.widthHint = 222;
		txtDesconto.setLayoutData(gd_txtDesconto);
		formToolkit.adapt(txtDesconto, true, true);

		Label lblVlTotalSeguro = new Label(compositeFreteOutrasDep, SWT.NONE);
		lblVlTotalSeguro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalSeguro, true, true);
		lblVlTotalSeguro.setText("Valor total seguro");

		txtVlTotalSeguro = new MoneyTextField(compositeFreteOutrasDep, SWT.BORDER);
		txtVlTotalSeguro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtVlTotalSeguro, true, true);

		Label lblVlTotalOutrasDesp = new Label(compositeFreteOutrasDep, SWT.NONE);
		lblVlTotalOutrasDesp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalOutrasDesp, true, true);
		lblVlTotalOutrasDesp.setText("Valor total outras despesas acessórias");

		txtVlTotalOutrasDep = new MoneyTextField(compositeFreteOutrasDep, SWT.BORDER);
		txtVlTotalOutrasDep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtVlTotalOutrasDep, true, true);

		new Label(compositeTotalizadores, SWT.NONE);

		Section sctnTotal = formToolkit.createSection(compositeTotalizadores, ExpandableComposite.TITLE_BAR);
		sctnTotal.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnTotal);
		sctnTotal.setText("Total");
		sctnTotal.setExpanded(true);

		// Stored as a field because salvarRegistro requires these two money fields to be non-zero
		// on transport documents.
		compositeTotal = formToolkit.createComposite(sctnTotal, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotal);
		sctnTotal.setClient(compositeTotal);
		compositeTotal.setLayout(new GridLayout(2, false));

		Label lblVlTotalItens = new Label(compositeTotal, SWT.NONE);
		lblVlTotalItens.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalItens, true, true);
		// Transport documents label the first total as the transport service value. Other species
		// label it as the items total. Both are bound to valorTotalProdutos.
		lblVlTotalItens.setText( viewModel.isConhecimentoTransporte() ? "Valor total serviço de transporte" : "Valor total itens");

		txtVlTotalItensDoc = new MoneyTextField(compositeTotal, SWT.BORDER);
		GridData gd_txtVlTotalItensDoc = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtVlTotalItensDoc.widthHint = 165;
		txtVlTotalItensDoc.setLayoutData(gd_txtVlTotalItensDoc);
		formToolkit.adapt(txtVlTotalItensDoc, true, true);
		
		Label lblVlTotalDoc = new Label(compositeTotal, SWT.NONE);
		lblVlTotalDoc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalDoc, true, true);
		lblVlTotalDoc.setText("Valor total documento");

		txtVlTotalDoc = new MoneyTextField(compositeTotal, SWT.BORDER);
		txtVlTotalDoc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Recalculates the totals when the document total field gets focus
		txtVlTotalDoc.addFocusListener(new FocusAdapter() {
			// After the view model recalculates, the form is rebound so the POJO-backed fields
			// show the new values. The payment button is then re-evaluated, which also sets the
			// save button from total versus paid.
			@Override
			public void focusGained(FocusEvent e) {
				viewModel.calcularTotalizadoresDocumentoFiscal();
				updateDataBind();
				btnPagamento.setEnabled(verificarBotao());
			}
		});
		formToolkit.adapt(txtVlTotalDoc, true, true);

		new Label(compositeTotalizadores, SWT.NONE);
	}


	// Builds the transport tab: freight form, carrier, volumes and vehicle.
	private void tabItemTransporteNF() {
		// Built for notas fiscais at load and by ativarDesativarTransporteNF. The widgets it
		// creates are the ones bloquearCamposTransporte and initDataBinding's nota fiscal block
		// use.
		tbtmTransporte = new TabItem(tabFolder, SWT.NONE);
		tbtmTransporte.setText("Transporte");

		Composite compositeTransporte = new Composite(tabFolder, SWT.NONE);
		tbtmTransporte.setControl(compositeTransporte);
		formToolkit.paintBordersFor(compositeTransporte);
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

		cvTipoFrete = new ComboViewer(compositeDadosTransport, SWT.READ_ONLY);
		cvTipoFrete.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return super.getText(((FormaFreteEnum) element).toString());
			}
		});
		cvTipoFrete.setContentProvider(ArrayContentProvider.getInstance());
		Combo comboTipoFrete = cvTipoFrete.getCombo();
		// The new selection is already in formaFrete through the combo binding. The rebind pushes
		// model values back to the widgets, and bloquearCamposTransporte then reads formaFrete
		// from the document to lock or unlock the carrier, vehicle and volume fields.
		comboTipoFrete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateDataBind();
				bloquearCamposTransporte();
			}
		});
		formToolkit.paintBordersFor(comboTipoFrete);
		// Offers every FormaFreteEnum value. The selection binds to the document's formaFrete.
		cvTipoFrete.setInput(FormaFreteEnum.values());

		Section sctnTransportador = formToolkit.createSection(compositeDadosTransport, ExpandableComposite.TITLE_BAR);
		sctnTransportador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnTransportador);
		sctnTransportador.setText("Transportador(a)");
		sctnTransportador.setExpanded(true);

		compositeTransportadora = formToolkit.createComposite(sctnTransportador, SWT.NONE);
		formToolkit.paintBordersFor(compositeTransportadora);
		sctnTransportador.setClient(compositeTransportadora);
		compositeTransportadora.setLayout(new GridLayout(7, false));

		btnSelectTransportador = new Button(compositeTransportadora, SWT.NONE);
		// Only a confirmed choice changes the document's carrier and its fields. Cancelling the
		// list leaves the current carrier untouched.
		btnSelectTransportador.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Transportador selecionado = abrirSelecaoTransportador();
				if (selecionado != null) {
					viewModel.getDocumentoFiscal().setTransportador(selecionado);
					atualizaDadosTransportadora(selecionado);
				}
			}
		});
		GridData gd_btnSelectTransportador = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_btnSelectTransportador.widthHint = 234;
		btnSelectTransportador.setLayoutData(gd_btnSelectTransportador);
		formToolkit.adapt(btnSelectTransportador, true, true);
		btnSelectTransportador.setText("Selecionar Transportador(a)");
		btnSelectTransportador.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

		btnRemoverTransport = new Button(compositeTransportadora, SWT.NONE);
		// Removes the carrier from the document and blanks the carrier fields.
		btnRemoverTransport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				limparDadosTransportador();
			}
		});
		formToolkit.adapt(btnRemoverTransport, true, true);
		btnRemoverTransport.setText("Remover");
		btnRemoverTransport.setImage(ImageEnum.ICONE_REMOVER.getImage());

		// Four empty labels complete the 7-column row after the two buttons (spanning two cells
		// and one cell), so the carrier fields start on the next row.
		new Label(compositeTransportadora, SWT.NONE);
		new Label(compositeTransportadora, SWT.NONE);
		new Label(compositeTransportadora, SWT.NONE);
		new Label(compositeTransportadora, SWT.NONE);

		Label lblRazaoSocialTransportador = new Label(compositeTransportadora, SWT.NONE);
		lblRazaoSocialTransportador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblRazaoSocialTransportador, true, true);
		lblRazaoSocialTransportador.setText("Razão Social");

		// Carrier fields are disabled and only display the chosen carrier, filled by
		// atualizaDadosTransportadora.
		txtRazaoSocialTransport = new Text(compositeTransportadora, SWT.BORDER);
		GridData gd_txtRazaoSocialTransport = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_txtRazaoSocialTransport.widthHint = 307;
		txtRazaoSocialTransport.setLayoutData(gd_txtRazaoSocialTransport);
		formToolkit.adapt(txtRazaoSocialTransport, true, true);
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

		Section sctnVolumes = formToolkit.createSection(compositeDadosTransport, ExpandableComposite.TITLE_BAR);
		GridData gd_sctnVolumes = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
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

		// Quantity and weights use MoneyTextField and are bound to BigDecimal properties with the
		// money strategies. Numeração and marca are plain strings.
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
				return super.getText(((UnidadeMedida) element).getNomeExibicao());
			}
		});
		cvEspecieVolume.setContentProvider(ArrayContentProvider.getInstance());
		// The unit list loaded at construction. The label provider shows each unit's display name,
		// which becomes the stored especieVolume text.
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
		// Stores whatever the vehicle selection dialog returns as the document's vehicle, then
		// refreshes the plate, ANTT code and state fields from the document.
		btnSelecionarVeiculo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getDocumentoFiscal().setVeiculo(selecionarVeiculo());
				atualizarVeiculo();
			}
		});
		formToolkit.adapt(btnSelecionarVeiculo, true, true);
		btnSelecionarVeiculo.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

		btnRemoverVeiculo = new Button(compositeVeiculo, SWT.NONE);
		// Acts only when a vehicle is set. It clears the vehicle and blanks its three fields.
		btnRemoverVeiculo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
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

		new Label(compositeVeiculo, SWT.NONE);
		new Label(compositeVeiculo, SWT.NONE);
		txtPlacaTransport.setEnabled(false);

		Label lblEstaduoVeiculoTranspor = new Label(compositeVeiculo, SWT.NONE);
		lblEstaduoVeiculoTranspor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEstaduoVeiculoTranspor, true, true);
		lblEstaduoVeiculoTranspor.setText("Estado");

		txtUFVeiculoTransport = new Text(compositeVeiculo, SWT.BORDER);
		txtUFVeiculoTransport.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtUFVeiculoTransport, true, true);

		new Label(compositeVeiculo, SWT.NONE);
		new Label(compositeVeiculo, SWT.NONE);
		txtUFVeiculoTransport.setEnabled(false);
		
		// For a loaded document, the carrier panel, volume species and vehicle fields are filled
		// from stored values before the bindings are made.
		if(viewModel.getDocumentoFiscal().getTransportador() != null) {
			atualizaDadosTransportadora(viewModel.getDocumentoFiscal().getTransportador());
		}
		atualizaVolumes();
		atualizarVeiculo();

	}

	/**
	 * Builds the conhecimento de transporte tab: type, start and end municipalities, tomador type,
	 * sender, ICMS values, an optional tomador section and the table of transported notes. Nearly
	 * every handler reads or writes the document's cte object, so that object must exist.
	 * ativarDesativarConhecimentoTransporte creates a new one before calling this.
	 */
	private void tabItemConhecimentoTransp() {
		
		tbtmCTE = new TabItem(tabFolder, SWT.NONE);
		tbtmCTE.setText("Conhecimento de transporte");
		
		Composite compositeCTE = new Composite(tabFolder, SWT.NONE);
		tbtmCTE.setControl(compositeCTE);
		formToolkit.paintBordersFor(compositeCTE);
		compositeCTE.setLayout(new GridLayout(2, false));
		
		Section sctnDadosGeraisConhecimento = formToolkit.createSection(compositeCTE, Section.TITLE_BAR);
		sctnDadosGeraisConhecimento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnDadosGeraisConhecimento);
		sctnDadosGeraisConhecimento.setText("Dados gerais");
		sctnDadosGeraisConhecimento.setExpanded(true);
		
		Composite compositeDadosGeraisCTE = formToolkit.createComposite(sctnDadosGeraisConhecimento, SWT.NONE);
		formToolkit.paintBordersFor(compositeDadosGeraisCTE);
		sctnDadosGeraisConhecimento.setClient(compositeDadosGeraisCTE);
		compositeDadosGeraisCTE.setLayout(new GridLayout(4, false));
		
		Label lblTipoDoConhecimento = new Label(compositeDadosGeraisCTE, SWT.NONE);
		lblTipoDoConhecimento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoDoConhecimento, true, true);
		lblTipoDoConhecimento.setText("Tipo do conhecimento de transporte");
		
		// Inicio da coluna tipo do conhecimento de transporte
		cvTipoCTE = new ComboViewer(compositeDadosGeraisCTE, SWT.READ_ONLY);
		// Shows each enum value through its toString. The selection binds to the cte's tipo.
		cvTipoCTE.setLabelProvider(new LabelProvider() {
			
			@Override
			public String getText(Object element) {
				return super.getText(((TipoConhecimentoTransporte) element).toString());
			}
		});
		cvTipoCTE.setContentProvider(ArrayContentProvider.getInstance());
		Combo comboTipoCTE = cvTipoCTE.getCombo();
		GridData gd_comboTipoCTE = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_comboTipoCTE.widthHint = 282;
		comboTipoCTE.setLayoutData(gd_comboTipoCTE);
		formToolkit.paintBordersFor(comboTipoCTE);
		cvTipoCTE.setInput(TipoConhecimentoTransporte.values());
		
		// Fim da coluna tipo do conhecimento de transporte
		
		// Inicio da coluna municipio
		Label lblMunicipioInicio = new Label(compositeDadosGeraisCTE, SWT.NONE);
		lblMunicipioInicio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblMunicipioInicio, true, true);
		lblMunicipioInicio.setText("Município início");
		
		txtMunicipioInicio = new Text(compositeDadosGeraisCTE, SWT.BORDER);
		txtMunicipioInicio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtMunicipioInicio, true, true);
		
		// Accepting a proposal splits its content on " - ": a proposal of the form "Name - UF"
		// gives the city at index 0 and the state abbreviation at index 1. Both are used to look
		// up the municipality stored as the cte's load municipality, so every proposal must
		// contain that separator.
		new MunicipioAutoComplete(txtMunicipioInicio, new IContentProposalListener() {
			
			@Override
			public void proposalAccepted(IContentProposal proposal) {
				String[] cidadeEstado = proposal.getContent().split(" - ");
				viewModel.getDocumentoFiscal().getCte()
						.setMunicipioCarga(new MunicipioService().getByCidadeEstadoSigla(cidadeEstado[0], cidadeEstado[1]));
				
			}
		});
		
		
		// Fim da coluna municipio
		
		Label lblTomadorDoServio = formToolkit.createLabel(compositeDadosGeraisCTE, "Tomador do serviço", SWT.NONE);
		lblTomadorDoServio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		//Inicio tomador do servico
		cvTomadorCTE = new ComboViewer(compositeDadosGeraisCTE, SWT.READ_ONLY);
		cvTomadorCTE.setLabelProvider(new LabelProvider() {
			
			@Override
			public String getText(Object element) {
				return super.getText(((TipoTomadorCteEnum) element).toString());
			}
		});
		cvTomadorCTE.setContentProvider(ArrayContentProvider.getInstance());
		Combo comboTomadorCTE = cvTomadorCTE.getCombo();
		// verificaTomador reads tipoTomador from the cte, relying on the combo binding to have
		// stored the new selection first.
		comboTomadorCTE.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				verificaTomador();			
			}
		});
		comboTomadorCTE.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(comboTomadorCTE);
		cvTomadorCTE.setInput(TipoTomadorCteEnum.values());
		//Fim tomador do servico
		
		// Inicio Coluna municipio termino
		
		Label lblMunicpioTrmino = new Label(compositeDadosGeraisCTE, SWT.NONE);
		lblMunicpioTrmino.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblMunicpioTrmino, true, true);
		lblMunicpioTrmino.setText("Município término");
		
		txtMunicipioTermino = new Text(compositeDadosGeraisCTE, SWT.BORDER);
		txtMunicipioTermino.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtMunicipioTermino, true, true);
		
		
		// Same split-and-lookup as the start municipality, but the result is stored as the cte's
		// municipioTermino.
		new MunicipioAutoComplete(txtMunicipioTermino, new IContentProposalListener() {
			
			@Override
			public void proposalAccepted(IContentProposal proposal) {
				String[] cidadeEstado = proposal.getContent().split(" - ");
				viewModel.getDocumentoFiscal().getCte()
						.setMunicipioTermino(new MunicipioService().getByCidadeEstadoSigla(cidadeEstado[0], cidadeEstado[1]));
				
			}
		});
		
		// Fim Coluna municipio termino
		

		Section sctnRemetente = formToolkit.createSection(compositeCTE, Section.TITLE_BAR);
		GridData gd_sctnRemetente = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_sctnRemetente.widthHint = 774;
		sctnRemetente.setLayoutData(gd_sctnRemetente);
		formToolkit.paintBordersFor(sctnRemetente);
		sctnRemetente.setText("Remetente");
		
		Composite compositeRemetenteCTE = formToolkit.createComposite(sctnRemetente, SWT.NONE);
		formToolkit.paintBordersFor(compositeRemetenteCTE);
		sctnRemetente.setClient(compositeRemetenteCTE);
		compositeRemetenteCTE.setLayout(new GridLayout(2, false));
		
		// Inicio botao adicionar remetente
		Button btnAdcRemetenteCTE = formToolkit.createButton(compositeRemetenteCTE, "Adicionar remetente", SWT.NONE);
		// After the view model accepts the chosen client/supplier, it becomes the cte's remetente
		// and the read-only field shows its fantasia/CPF/CNPJ text. The same text is also bound
		// through the remetente.fantasiaCpfCnpj path.
		btnAdcRemetenteCTE.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor remetenteSelecionado = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				if(!viewModel.validarClienteFornecedor(remetenteSelecionado).isOK())
					return;
				
				viewModel.getDocumentoFiscal().getCte().setRemetente(remetenteSelecionado);
				txtRemetenteCTE.setText(remetenteSelecionado.getFantasiaCpfCnpj());
			}
		});
		btnAdcRemetenteCTE.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		// Fim botao adicionar remetente
		
		//Inicio botao de remover
		Button btnRemoverRemetenteCTE = formToolkit.createButton(compositeRemetenteCTE, "Remover remetente", SWT.NONE);
		// Clears the sender on the cte and in the field.
		btnRemoverRemetenteCTE.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getDocumentoFiscal().getCte().setRemetente(null);
				txtRemetenteCTE.setText("");
			}
		});
		btnRemoverRemetenteCTE.setImage(ImageEnum.ICONE_REMOVER.getImage());
		//Fim botao de remover
		
		//Inicio do campo remetente
		txtRemetenteCTE = new Text(compositeRemetenteCTE, SWT.BORDER);
		// Neither editable nor enabled: the sender is set only through the add and remove buttons
		// and the binding.
		txtRemetenteCTE.setEditable(false);
		txtRemetenteCTE.setEnabled(false);
		txtRemetenteCTE.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(txtRemetenteCTE, true, true);
		//Fim do campo de remetente
		
		Section sctnImpostoCTE = formToolkit.createSection(compositeCTE, Section.TITLE_BAR);
		sctnImpostoCTE.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2));
		formToolkit.paintBordersFor(sctnImpostoCTE);
		sctnImpostoCTE.setText("Valores do ICMS");
		
		//Inico dos valores do ICMS
		Composite compositeValoresICMS = new Composite(sctnImpostoCTE, SWT.NONE);
		formToolkit.adapt(compositeValoresICMS);
		formToolkit.paintBordersFor(compositeValoresICMS);
		sctnImpostoCTE.setClient(compositeValoresICMS);
		compositeValoresICMS.setLayout(new GridLayout(4, false));
	
		
		
		Label lblCstIcms = new Label(compositeValoresICMS, SWT.NONE);
		lblCstIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCstIcms, true, true);
		lblCstIcms.setText("CST ICMS");
		
		cvCSTICMS = new ComboViewer(compositeValoresICMS, SWT.READ_ONLY);
		cvCSTICMS.setContentProvider(ArrayContentProvider.getInstance());
		cvCSTICMS.setLabelProvider(new LabelProvider(){

			@Override
			public String getText(Object element) {
				CstIcmsCteEnum cstIcms = (CstIcmsCteEnum) element;
				return cstIcms.getCodigoDescricao();
			}
			
		});
		// Offers the CSTs returned by getCstsParaRegime. Each shows its code and description, and
		// the selection binds to the cte's cstIcms.
		cvCSTICMS.setInput(CstIcmsCteEnum.getCstsParaRegime());
		Combo comboCSTICMS = cvCSTICMS.getCombo();
		// The new CST is already in the cte through the combo binding. The rebind refreshes the
		// widgets, and bloqueaCamposICMSCte then reads the CST to enable the ICMS fields, or
		// disable and zero them.
		comboCSTICMS.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateDataBind();
				bloqueaCamposICMSCte();
			}
		});
		GridData gd_comboCSTICMS = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gd_comboCSTICMS.widthHint = 340;
		comboCSTICMS.setLayoutData(gd_comboCSTICMS);
		formToolkit.paintBordersFor(comboCSTICMS);
		
		Label lblBaseCalc = formToolkit.createLabel(compositeValoresICMS, "Base Calc.", SWT.NONE);
		lblBaseCalc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		// The four ICMS values are MoneyTextFields bound to the cte's baseCalcIcms, percRedBcIcms,
		// valorIcms and aliquotaIcms.
		txtBasecalcicmscte = new MoneyTextField(compositeValoresICMS, SWT.BORDER);
		GridData gd_txtBasecalcicmscte = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtBasecalcicmscte.widthHint = 98;
		txtBasecalcicmscte.setLayoutData(gd_txtBasecalcicmscte);
		formToolkit.adapt(txtBasecalcicmscte, true, true);
		
		Label lblPercRedBaseCalc = new Label(compositeValoresICMS, SWT.NONE);
		lblPercRedBaseCalc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPercRedBaseCalc, true, true);
		lblPercRedBaseCalc.setText("Percentual Redução BC");
		
		txtPercentBC = new MoneyTextField(compositeValoresICMS, SWT.BORDER);
		txtPercentBC.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtPercentBC, true, true);
		
		Label lblVlIcms = new Label(compositeValoresICMS, SWT.NONE);
		lblVlIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlIcms, true, true);
		lblVlIcms.setText("Vl. ICMS");
		
		txtVlICMSCTE = new MoneyTextField(compositeValoresICMS, SWT.BORDER);
		GridData gd_txtVlICMSCTE = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtVlICMSCTE.widthHint = 112;
		txtVlICMSCTE.setLayoutData(gd_txtVlICMSCTE);
		formToolkit.adapt(txtVlICMSCTE, true, true);
		
		Label lblAliqICMSCTE = new Label(compositeValoresICMS, SWT.NONE);
		lblAliqICMSCTE.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAliqICMSCTE, true, true);
		lblAliqICMSCTE.setText("Aliquota ICMS");
		
		txtAliqICMSCTE = new MoneyTextField(compositeValoresICMS, SWT.BORDER);
		txtAliqICMSCTE.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtAliqICMSCTE, true, true);
		
		//Fim dos valores do ICMS
		
		
		// Inicio da Section Tomador 
		sctnTomador = formToolkit.createSection(compositeCTE, Section.TITLE_BAR);
		sctnTomador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnTomador);
		sctnTomador.setText("Tomador");
		// Collapsed by default. verificaTomador expands it only for the OUTROS tomador type.
		sctnTomador.setExpanded(false);
		
		
		// Inicio da composite tomador
		Composite compositeTomadorCTE = formToolkit.createComposite(sctnTomador, SWT.NONE);
		formToolkit.paintBordersFor(compositeTomadorCTE);
		sctnTomador.setClient(compositeTomadorCTE);
		compositeTomadorCTE.setLayout(new GridLayout(2, false));
		
		//Inicio do botao adicionar tomador da nota
		Button btnAdctomadorcte = formToolkit.createButton(compositeTomadorCTE, "Adicionar tomador", SWT.NONE);
		// Chooses a client/supplier as the cte's tomador and shows it with its municipality.
		btnAdctomadorcte.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarTomador();				
			}
		});
		btnAdctomadorcte.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		//Fim do botao adicionar tomador da nota
		
		//Inicio do botao remover tomador da nota
		Button btnRemoverTomadorCTE = formToolkit.createButton(compositeTomadorCTE, "Remover tomador", SWT.NONE);
		// Clears the tomador on the cte and in the field.
		btnRemoverTomadorCTE.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getDocumentoFiscal().getCte().setTomador(null);
				txtTomadorCTE.setText("");
			}
		});
		btnRemoverTomadorCTE.setImage(ImageEnum.ICONE_REMOVER.getImage());
		//Fim do botao remover tomador da nota
		
		//Inicio do campo text tomador da nota
		txtTomadorCTE = new Text(compositeTomadorCTE, SWT.BORDER);
		txtTomadorCTE.setEditable(false);
		txtTomadorCTE.setEnabled(false);
		txtTomadorCTE.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(txtTomadorCTE, true, true);
		// Fim do campo text tomador da nota
		
		//Fim da composite tomador
		
		// Fim da Section Tomador
		
		//Inicio da section notas transportadas
		Section sctnNotasTransportada = formToolkit.createSection(compositeCTE, Section.TITLE_BAR);
		sctnNotasTransportada.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));
		formToolkit.paintBordersFor(sctnNotasTransportada);
		sctnNotasTransportada.setText("Notas transportadas");
		sctnNotasTransportada.setExpanded(true);
		
		//Inicio da Composite notas transportadas
		Composite compositeNotaTransportada = formToolkit.createComposite(sctnNotasTransportada, SWT.NONE);
		formToolkit.paintBordersFor(compositeNotaTransportada);
		sctnNotasTransportada.setClient(compositeNotaTransportada);
		compositeNotaTransportada.setLayout(new GridLayout(2, false));
		
		//Inicio do botao adicionar nota
		Button btnAdicionarNota = formToolkit.createButton(compositeNotaTransportada, "Adicionar", SWT.NONE);
		btnAdicionarNota.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				abrirDialogNotaCTE();
			}
		});
		btnAdicionarNota.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		// Fim do botao adicionar nota
		
		// Inicio do botao remover nota
		
		Button btnRemover = new Button(compositeNotaTransportada, SWT.NONE);
		btnRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removerNotaCTE();
			}
		});
		formToolkit.adapt(btnRemover, true, true);
		btnRemover.setText("Remover");
		btnRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		/// Fim do botao remover nota
		formToolkit.adapt(btnRemover, true, true);
		
		//Inicio da tabela 
		tvNotaCTE = new TableViewer(compositeNotaTransportada, SWT.BORDER | SWT.FULL_SELECTION);
		// Needs an IObservableList input, which atualizarTabelaNotaFiscal builds from the cte's
		// notasTransportadas.
		tvNotaCTE.setContentProvider(new ObservableListContentProvider());
		// Edits a transported note in place, with a clone kept for a cancelled dialog, then
		// refreshes the table. Unlike the item editor, no totals are recalculated here.
		tvNotaCTE.addDoubleClickListener(new IDoubleClickListener() {
			
			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
				if(selecao.isEmpty())
					return;
				
				List<NFConhecimentoTransporteDocReferenciado> itens = viewModel.getDocumentoFiscal().getCte().getNotasTransportadas();
				NFConhecimentoTransporteDocReferenciado selecionado = (NFConhecimentoTransporteDocReferenciado) selecao.getFirstElement();
				
				// Advances to the index of the selected note by equals. The selection comes from
				// this table, whose input is the same list.
				int i = 0;
				while (i < itens.size() && !itens.get(i).equals(selecionado)) {
					i++;
				}
				
				try {
					// Guarda uma copia para restaurar a nota se o dialogo for cancelado
					NFConhecimentoTransporteDocReferenciado selecionadoAntigo = selecionado.clone();
					AdicionarNotaFiscalDocumentoFiscal dialogItemNota = new AdicionarNotaFiscalDocumentoFiscal(selecionado);
					if(dialogItemNota.open() == Dialog.OK)
						itens.set(i, selecionado);
					else
						itens.set(i, selecionadoAntigo);
					
					atualizarTabelaNotaFiscal();
				} catch (CloneNotSupportedException e) {
					log.error(e.getMessage(), e);
					MessageHelper.openError("Ocorreu um erro ao clonar o objeto");
				}
			}
		});
		Table tableNotasCTE = tvNotaCTE.getTable();
		// The Delete key removes the selected note, same as the Remover button.
		tableNotasCTE.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.character == SWT.DEL)
					removerNotaCTE();
			}
		});
		
		tableNotasCTE.setLinesVisible(true);
		tableNotasCTE.setHeaderVisible(true);
		tableNotasCTE.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableNotasCTE);
		
		//Coluna da tabela.
		TableViewerColumn tvcNumero = new TableViewerColumn(tvNotaCTE, SWT.NONE);
		tvcNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Calls toString on the note number, so each note needs a number to be painted.
				return ((NFConhecimentoTransporteDocReferenciado) element).getNumero().toString();
			}
		});
		TableColumn tblclmnNumero = tvcNumero.getColumn();
		tblclmnNumero.setWidth(133);
		tblclmnNumero.setText("Número");
		
		//Coluna da tabela.
		TableViewerColumn tvcSerie = new TableViewerColumn(tvNotaCTE, SWT.NONE);
		tvcSerie.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NFConhecimentoTransporteDocReferenciado) element).getSerie();
			}
		});
		TableColumn tblclmnSerie = tvcSerie.getColumn();
		tblclmnSerie.setWidth(86);
		tblclmnSerie.setText("Serie");
		
		//Coluna da tabela.
		TableViewerColumn tvcModelo = new TableViewerColumn(tvNotaCTE, SWT.NONE);
		tvcModelo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NFConhecimentoTransporteDocReferenciado) element).getModelo().getDescricao();
			}
		});
		TableColumn tblclmnModelo = tvcModelo.getColumn();
		tblclmnModelo.setWidth(100);
		tblclmnModelo.setText("Modelo");
		
		// Coluna da tabela.
		TableViewerColumn tvcValor = new TableViewerColumn(tvNotaCTE, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return formatarBigDecimal(((NFConhecimentoTransporteDocReferenciado) element).getValorNota());
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(100);
		tblclmnValor.setText("Valor");
		
		// Coluna da tabela.
		TableViewerColumn tvcValorMercadoria = new TableViewerColumn(tvNotaCTE, SWT.NONE);
		tvcValorMercadoria.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return formatarBigDecimal(((NFConhecimentoTransporteDocReferenciado) element).getValorMercadoria());
			}
		});
		TableColumn tblclmnValorMercadorias = tvcValorMercadoria.getColumn();
		tblclmnValorMercadorias.setWidth(154);
		tblclmnValorMercadorias.setText("Valor mercadorias");
		
		// Coluna da tabela.
		TableViewerColumn tvcQtdItens = new TableViewerColumn(tvNotaCTE, SWT.NONE);
		tvcQtdItens.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return formatarBigDecimal(((NFConhecimentoTransporteDocReferenciado) element).getQuantidadeVolume());
			}
		});
		TableColumn tblclmnQtdItens = tvcQtdItens.getColumn();
		tblclmnQtdItens.setWidth(154);
		tblclmnQtdItens.setText("Quantidade itens");
		
		// Coluna da tabela.
		TableViewerColumn tvcDataEmissao = new TableViewerColumn(tvNotaCTE, SWT.NONE);
		tvcDataEmissao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Formats the emission date with the default locale's date style, without the
				// time.
				return DateFormat.getDateInstance().format(((NFConhecimentoTransporteDocReferenciado) element).getDataEmissao());
			}
		});
		TableColumn tblclmnDataEmisso = tvcDataEmissao.getColumn();
		tblclmnDataEmisso.setWidth(121);
		tblclmnDataEmisso.setText("Data emissão");
		
		// Coluna da tabela.
		TableViewerColumn tvcPesoBruto = new TableViewerColumn(tvNotaCTE, SWT.NONE);
		tvcPesoBruto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return formatarBigDecimal(((NFConhecimentoTransporteDocReferenciado) element).getPesoBruto());
			}
		});
		TableColumn tblclmnPesoBruto = tvcPesoBruto.getColumn();
		tblclmnPesoBruto.setWidth(100);
		tblclmnPesoBruto.setText("Peso bruto");
		
		// Coluna da tabela.
		TableViewerColumn tvcPesoLiq = new TableViewerColumn(tvNotaCTE, SWT.NONE);
		tvcPesoLiq.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return formatarBigDecimal(((NFConhecimentoTransporteDocReferenciado) element).getPesoLiquido());	
			}
			
		});
		TableColumn tblclmnPesoLiq = tvcPesoLiq.getColumn();
		tblclmnPesoLiq.setWidth(100);
		tblclmnPesoLiq.setText("Peso liquido");
		
		//Fim da tabela 
		
		//Fim da composite de notas transportadas
		// Fim da section de notas transportadas
		
		if (!viewModel.getDocumentoFiscal().getCte().getNotasTransportadas().isEmpty())
			atualizarTabelaNotaFiscal();
		
		// Applies the stored tomador type once, so a loaded OUTROS document opens with its tomador
		// section expanded and filled.
		verificaTomador();
	}

	/**
	 * Builds the energy/consumption tab. Four money fields are bound to the document's
	 * FornecimentoConsumo, and the consumption class, connection type, voltage group and
	 * subscriber type combos are bound to the same object. The four values are what salvarRegistro
	 * requires and calcularValorEnergia sums into the document total.
	 */
	private void tabItemEnergiaConsumo() {
		tbtmEnergiaConsumo = new TabItem(tabFolder, SWT.NONE);
		tbtmEnergiaConsumo.setText("Energia/Consumo");

		Composite compositeEnergiaConsumo = new Composite(tabFolder, SWT.NONE);
		tbtmEnergiaConsumo.setControl(compositeEnergiaConsumo);
		formToolkit.paintBordersFor(compositeEnergiaConsumo);
		compositeEnergiaConsumo.setLayout(new GridLayout(1, false));

		Section sctnFornecimentoConsumo = formToolkit.createSection(compositeEnergiaConsumo,
				Section.TITLE_BAR);
		sctnFornecimentoConsumo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnFornecimentoConsumo);
		sctnFornecimentoConsumo.setText("Valores");
		sctnFornecimentoConsumo.setExpanded(true);

		// Stored as a field because salvarRegistro requires every MoneyTextField in it to be
		// non-zero before saving a consumption note.
		compositeDadosGeraisEner = formToolkit.createComposite(sctnFornecimentoConsumo, SWT.NONE);
		formToolkit.paintBordersFor(compositeDadosGeraisEner);
		sctnFornecimentoConsumo.setClient(compositeDadosGeraisEner);
		compositeDadosGeraisEner.setLayout(new GridLayout(2, false));

		Label lblVlTotalEnergiaConsumo = new Label(compositeDadosGeraisEner, SWT.NONE);
		lblVlTotalEnergiaConsumo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlTotalEnergiaConsumo, true, true);
		lblVlTotalEnergiaConsumo.setText("Valor Fornecido/Consumo/Serviço");
		txtVlFornecidoConsumoServico = new MoneyTextField(compositeDadosGeraisEner, SWT.BORDER);
		GridData gd_txtVlFornecidoConsumoServico = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
		gd_txtVlFornecidoConsumoServico.widthHint = 146;
		txtVlFornecidoConsumoServico.setLayoutData(gd_txtVlFornecidoConsumoServico);
		formToolkit.adapt(txtVlFornecidoConsumoServico, true, true);

		Label lblVlSobreTerceiros = new Label(compositeDadosGeraisEner, SWT.NONE);
		lblVlSobreTerceiros.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlSobreTerceiros, true, true);
		lblVlSobreTerceiros.setText("Valor sobre terceiros");
		txtVlSobreTerceiros = new MoneyTextField(compositeDadosGeraisEner, SWT.BORDER);
		txtVlSobreTerceiros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtVlSobreTerceiros, true, true);

		Label lblVlDespesasAcessorias = new Label(compositeDadosGeraisEner, SWT.NONE);
		lblVlDespesasAcessorias.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlDespesasAcessorias, true, true);
		lblVlDespesasAcessorias.setText("Valor despesas acessórias");
		txtVlDespesasAcessoriasEner = new MoneyTextField(compositeDadosGeraisEner, SWT.BORDER);
		txtVlDespesasAcessoriasEner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtVlDespesasAcessoriasEner, true, true);

		Label lblVlDoServicoNaoTributadoICMS = new Label(compositeDadosGeraisEner, SWT.NONE);
		lblVlDoServicoNaoTributadoICMS.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVlDoServicoNaoTributadoICMS, true, true);
		lblVlDoServicoNaoTributadoICMS.setText("Valor do serviço não tributado por ICMS");
		txtVlNTribICMS = new MoneyTextField(compositeDadosGeraisEner, SWT.BORDER);
		txtVlNTribICMS.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtVlNTribICMS, true, true);

		Section sctnEnergiaAgua = formToolkit.createSection(compositeEnergiaConsumo,
				Section.TITLE_BAR);
		sctnEnergiaAgua.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnEnergiaAgua);
		sctnEnergiaAgua.setText("Energia/Água");

		Composite compositeEnergiaAgua = new Composite(sctnEnergiaAgua, SWT.NONE);
		formToolkit.adapt(compositeEnergiaAgua);
		formToolkit.paintBordersFor(compositeEnergiaAgua);
		sctnEnergiaAgua.setClient(compositeEnergiaAgua);
		compositeEnergiaAgua.setLayout(new GridLayout(2, false));

		Label lblClasseConsumo = new Label(compositeEnergiaAgua, SWT.NONE);
		lblClasseConsumo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblClasseConsumo, true, true);
		lblClasseConsumo.setText("Classe de consumo");
		cvClasseDeConsumo = new ComboViewer(compositeEnergiaAgua, SWT.READ_ONLY);
		cvClasseDeConsumo.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return super.getText(((ClasseConsumoEnum) element).toString());
			}
		});
		cvClasseDeConsumo.setContentProvider(ArrayContentProvider.getInstance());
		// The class options depend on the species: water notes get the water classes, electric
		// energy notes the energy classes, and any other species every value. The species must be
		// set when the tab is built.
		cvClasseDeConsumo.setInput(viewModel.getDocumentoFiscal().getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALAGUA)
				? ClasseConsumoEnum.getConsumosAgua()
						: viewModel.getDocumentoFiscal().getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALENERGIAELETRICA)
							? ClasseConsumoEnum.getConsumosEnergia(): ClasseConsumoEnum.values());
		Combo comboClaseDeConsumo = cvClasseDeConsumo.getCombo();
		comboClaseDeConsumo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboClaseDeConsumo);

		Section sctnEnergia = formToolkit.createSection(compositeEnergiaAgua,
				Section.TITLE_BAR);
		sctnEnergia.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnEnergia);
		sctnEnergia.setText("Energia");

		Composite compositeEnergia = new Composite(sctnEnergia, SWT.NONE);
		formToolkit.adapt(compositeEnergia);
		formToolkit.paintBordersFor(compositeEnergia);
		sctnEnergia.setClient(compositeEnergia);
		compositeEnergia.setLayout(new GridLayout(2, false));

		Label lblTipoLigacao = new Label(compositeEnergia, SWT.NONE);
		lblTipoLigacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoLigacao, true, true);
		lblTipoLigacao.setText("Tipo de ligação");

		// Connection type, voltage group and subscriber type each offer all enum values and bind
		// to the matching FornecimentoConsumo property.
		cvTipoLigacao = new ComboViewer(compositeEnergia, SWT.READ_ONLY);
		cvTipoLigacao.setLabelProvider(new LabelProvider(){
			public String getText(Object element) {
				return super.getText(((TipoLigacaoEnum) element).toString());
			}
		});
		cvTipoLigacao.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoLigacao.setInput(TipoLigacaoEnum.values());
		Combo comboTipoLigacao = cvTipoLigacao.getCombo();
		comboTipoLigacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboTipoLigacao);

		Label lblGrupoTensao = new Label(compositeEnergia, SWT.NONE);
		lblGrupoTensao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblGrupoTensao, true, true);
		lblGrupoTensao.setText("Grupo de tensão");

		cvGrupoTensao = new ComboViewer(compositeEnergia, SWT.READ_ONLY);
		cvGrupoTensao.setLabelProvider(new LabelProvider(){
			public String getText(Object element) {
				return super.getText(((GrupoTensaoEnum) element).toString());
			}
		});
		cvGrupoTensao.setContentProvider(ArrayContentProvider.getInstance());
		cvGrupoTensao.setInput(GrupoTensaoEnum.values());
		Combo comboGrupoTensao = cvGrupoTensao.getCombo();
		comboGrupoTensao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboGrupoTensao);

		Section sctnComunicacao = formToolkit.createSection(compositeEnergiaConsumo,
				Section.TITLE_BAR);
		sctnComunicacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnComunicacao);
		sctnComunicacao.setText("Comunicação");
		sctnComunicacao.setExpanded(true);

		Composite compositeComunicacao = new Composite(sctnComunicacao, SWT.NONE);
		formToolkit.adapt(compositeComunicacao);
		formToolkit.paintBordersFor(compositeComunicacao);
		sctnComunicacao.setClient(compositeComunicacao);
		compositeComunicacao.setLayout(new GridLayout(2, false));

		Label lblTipoDoAssinante = new Label(compositeComunicacao, SWT.NONE);
		lblTipoDoAssinante.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoDoAssinante, true, true);
		lblTipoDoAssinante.setText("Tipo do assinante");

		cvTipoAssinante = new ComboViewer(compositeComunicacao, SWT.READ_ONLY);
		cvTipoAssinante.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return super.getText(((TipoAssinanteEnum) element).toString());
			}
		});
		cvTipoAssinante.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoAssinante.setInput(TipoAssinanteEnum.values());
		Combo comboTipoAssinante = cvTipoAssinante.getCombo();
		comboTipoAssinante.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboTipoAssinante);
	}

	/**
	 * Expects a DocumentoFiscalEditorInput. A document with an id is reloaded through the view
	 * model by that id, so the editor works on a freshly found instance rather than the one in the
	 * input. Anything else, including an input without a document, starts a new DocumentoFiscal.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {

		DocumentoFiscalEditorInput doc = ((DocumentoFiscalEditorInput) input);
		if (doc.getDocumentoFiscal() != null && doc.getDocumentoFiscal().getId() != null) {
			viewModel.setDocumentoFiscal(viewModel.find(((DocumentoFiscalEditorInput) input).getDocumentoFiscal().getId()));
		} else {
			viewModel.setDocumentoFiscal(new DocumentoFiscal());
		}
		// Site and input must be recorded in init for the editor part to be set up.
		setSite(site);
		setInput(input);
	}

	/**
	 * Dirty state comes from the view model, not from the widgets.
	 */
	@Override
	public boolean isDirty() {
		return viewModel.isDirty();
	}

	/**
	 * Lists every vehicle from the transport service in a selection dialog labelled "plate - ANTT
	 * code". String.valueOf shows a missing plate as the text null. Returns the first selected
	 * vehicle when the dialog is confirmed, otherwise null.
	 */
	private Veiculo selecionarVeiculo() {
		List<Veiculo> veiculos = new TransportadorService().findAllVeiculos();
		ElementListSelectionDialog element = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider() {

			@Override
			public String getText(Object element) {
				Veiculo vei = (Veiculo) element;
				return new StringBuilder(String.valueOf(vei.getPlaca())).append(" - ").append(vei.getCodigoAntt()).toString();
			}

		});
		element.setElements(veiculos.toArray());
		element.setMessage("Selecione um veículo");
		element.setTitle("Veiculos cadastrados");
		if (element.open() == Window.OK) {
			return (Veiculo) element.getFirstResult();
		}
		return null;
	}
	
	/**
	 * With SEMFRETE, the carrier and vehicle buttons are disabled, the vehicle and carrier are
	 * removed from the document, and every volume field is blanked and disabled. Any other freight
	 * form re-enables them without restoring values. formaFrete must be set, since equals is
	 * called on it.
	 */
	private void bloquearCamposTransporte() {
		if (viewModel.getDocumentoFiscal().getFormaFrete().equals(FormaFreteEnum.SEMFRETE)) {
			btnSelectTransportador.setEnabled(false);
			btnRemoverTransport.setEnabled(false);
			btnRemoverVeiculo.setEnabled(false);
			btnSelecionarVeiculo.setEnabled(false);
			viewModel.getDocumentoFiscal().setVeiculo(null);
			limparDadosTransportador();
			atualizarVeiculo();
			// Children are matched by exact class, so a MoneyTextField is not caught by the Text
			// test and needs its own branch. The volume combo is disabled but keeps its text.
			for(Control control : compositeVolumes.getChildren()){
			   if(control.getClass().equals(Text.class)){
				   ((Text) control).setEnabled(false);
				   ((Text) control).setText("");
			   }
			   if(control.getClass().equals(MoneyTextField.class)){
				   ((MoneyTextField) control).setEnabled(false);
				   ((MoneyTextField) control).setText("");
			   }
			   if(control.getClass().equals(Combo.class)){
				   ((Combo) control).setEnabled(false);
			   }
			}
		} else {
			// Re-enables everything the SEMFRETE branch locked. Values blanked earlier stay blank.
			btnSelectTransportador.setEnabled(true);
			btnRemoverTransport.setEnabled(true);
			btnRemoverVeiculo.setEnabled(true);
			btnSelecionarVeiculo.setEnabled(true);
			for(Control control : compositeVolumes.getChildren()){
			   if(control.getClass().equals(Text.class)){
				   ((Text) control).setEnabled(true);
			   }
			   if(control.getClass().equals(MoneyTextField.class)){
				   ((MoneyTextField) control).setEnabled(true);
			   }
			   if(control.getClass().equals(Combo.class)){
				   ((Combo) control).setEnabled(true);
			   }
			}
		}
	}
	
	/**
	 * Copies the document's vehicle into the ANTT code, plate and state fields, or blanks all
	 * three when there is none. The vehicle's municipality must be set to read its state.
	 */
	private void atualizarVeiculo() {
		Veiculo v = viewModel.getDocumentoFiscal().getVeiculo();
		
		if (viewModel.getDocumentoFiscal().getVeiculo() != null) {
			txtCodANTTTrasport.setText(v.getCodigoAntt());
			txtPlacaTransport.setText(v.getPlaca());
			txtUFVeiculoTransport.setText(v.getMunicipio().getMunicipioSiglaEstado());
		} else {
			txtCodANTTTrasport.setText("");
			txtPlacaTransport.setText("");
			txtUFVeiculoTransport.setText("");
		}
	}
	
	/**
	 * On a read-only SWT combo, setText is ignored unless the string is one of the items. The
	 * stored text therefore shows only when it still matches a unit's display name.
	 */
	private void atualizaVolumes() {
		if (viewModel.getDocumentoFiscal().getEspecieVolume() != null) {
			cvEspecieVolume.getCombo().setText(viewModel.getDocumentoFiscal().getEspecieVolume());
		}
	}
	
	/**
	 * The chosen client/supplier becomes the cte's tomador only after the view model's validation
	 * returns OK. The field then shows "fantasia/CPF/CNPJ, municipality-state".
	 */
	private void selecionarTomador() {
		ClienteFornecedor tomador = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
		
		if (!viewModel.validarClienteFornecedor(tomador).isOK()) {
			return;
		}
						
		viewModel.getDocumentoFiscal().getCte().setTomador(tomador);
		txtTomadorCTE.setText(tomador.getFantasiaCpfCnpj() + ", " + tomador.getMunicipio().getMunicipioEstado());
		
	}
	
	/**
	 * Lets the value columns format an unset amount as zero.
	 */
	private BigDecimal zeroIfNull(BigDecimal numero) {
		if (numero == null) {
			return BigDecimal.ZERO;
		}
		
		return numero;
	}
	
	/**
	 * A fresh observable of the itensDocumento property is made on every call, so the table
	 * follows the list object the document holds now. The payment button is re-evaluated because
	 * adding or editing items can change the document total.
	 */
	private void atualizarTabelaProdutos() {
		IObservableList<ItemDocumentoFiscal> itensDocumentoFiscalOberveList = PojoProperties.list("itensDocumento").observe(viewModel.getDocumentoFiscal());
		tvItens.setInput(itensDocumentoFiscalOberveList);
		tvItens.refresh();
		btnPagamento.setEnabled(verificarBotao());
	}
	
	/**
	 * Same pattern for the cte's notasTransportadas. The cte must exist.
	 */
	private void atualizarTabelaNotaFiscal() {
		IObservableList<NFConhecimentoTransporteDocReferenciado> nfConhecimentoTransporteDocOberveList = PojoProperties.list("notasTransportadas").observe(viewModel.getDocumentoFiscal().getCte());
		tvNotaCTE.setInput(nfConhecimentoTransporteDocOberveList);
		tvNotaCTE.refresh();
	}
	
	/**
	 * Same pattern for the document's pagamentos list.
	 */
	private void atualizarTabelaPagamento() {
		IObservableList<FormaPagamentoDocumentoFiscal> formaPagamentoDocumentoFiscalOberveList = PojoProperties.list("pagamentos").observe(viewModel.getDocumentoFiscal());
		tvPagamento.setInput(formaPagamentoDocumentoFiscalOberveList);
		tvPagamento.refresh();
	}
	
	/**
	 * Subtracts the removed payment's value from the amount paid before removing it. Example: paid
	 * 200,00, removing a 80,00 payment leaves 120,00. If nothing is selected, only a message is
	 * shown.
	 */
	private void removerFormaPagamento() {
		FormaPagamentoDocumentoFiscal pagamento = (FormaPagamentoDocumentoFiscal) SelectionHelper.getObject((IStructuredSelection) tvPagamento.getSelection());
		
		if (pagamento == null) {
			MessageHelper.openInformation("Nenhum pagamento selecionado");
			return;
		}
		
		viewModel.getDocumentoFiscal().setValorTotalPago(viewModel.getDocumentoFiscal().getValorTotalPago().subtract(pagamento.getValorTotal()));
		viewModel.getDocumentoFiscal().removerPagamento(pagamento);
		tvPagamento.refresh();
		
		// With paid now below a positive total, verificarBotao turns the payment button back on
		// and the save button off.
		btnPagamento.setEnabled(verificarBotao());
		
		initDataBinding();
	}
	
	/**
	 * Removes the selected item, recalculates, refreshes the table and re-sums product and tax
	 * totals, which rebinds the form. If nothing is selected, only a message is shown and the
	 * document is unchanged.
	 */
	protected void removerItemNota() {
		ItemDocumentoFiscal item = (ItemDocumentoFiscal) SelectionHelper.getObject((IStructuredSelection) tvItens.getSelection());
		
		if (item == null) {
			MessageHelper.openInformation("Nenhuma produto selecionado!");
			return;
		}
		
		viewModel.getDocumentoFiscal().removerItem(item);
		viewModel.calcularTotalizadoresDocumentoFiscal();
		tvItens.refresh();
		atualizarTotalizador(viewModel.getDocumentoFiscal().getItensDocumento());
		atualizarTotalTributos();
		initDataBinding();
	}
	
	/**
	 * Opens the item dialog for the current document. On OK the new item is linked to the
	 * document, given the next position and appended, and then the table, product total, tax
	 * totals, bindings and document totals are refreshed. Any exception is logged, printed and
	 * shown with its stack trace.
	 */
	public void abrirDialogItem() {
		try {
			AdicionarItemDocumentoDialog dialog = new AdicionarItemDocumentoDialog(viewModel.getDocumentoFiscal());
			
			if (dialog.open() == Window.OK) {
				ItemDocumentoFiscal itemDocumentoFiscal = dialog.getItemDocumentoFiscal();
				itemDocumentoFiscal.setDocumentoFiscal(viewModel.getDocumentoFiscal());
				// Positions are 1-based and taken from the list size before the add. Example: with
				// three items, the new one gets position 4.
				itemDocumentoFiscal.setPosicaoItem(viewModel.getDocumentoFiscal().getItensDocumento().size()+1);
				viewModel.getDocumentoFiscal().getItensDocumento().add(itemDocumentoFiscal);
				
				atualizarTabelaProdutos();
				atualizarTotalizador(viewModel.getDocumentoFiscal().getItensDocumento());
				atualizarTotalTributos();
				initDataBinding();
				// A final recalculation runs after the rebind. The tax step before it has already
				// recalculated and rebound once.
				viewModel.calcularTotalizadoresDocumentoFiscal();
			}
		} catch (Exception e) {
			log.info(e);
			e.printStackTrace();
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o dialog", e.toString(), ExceptionHelper.getStackTrace(e));
		}
	}
	
	/**
	 * Opens the note dialog for the current document. On OK the note is linked to the cte, added
	 * through the cte and the table is refreshed. Any exception is logged and shown like the item
	 * dialog.
	 */
	public void abrirDialogNotaCTE() {
		try {
			AdicionarNotaFiscalDocumentoFiscal dialog = new AdicionarNotaFiscalDocumentoFiscal(viewModel.getDocumentoFiscal());
			
			if (dialog.open() == Window.OK) {
				NFConhecimentoTransporteDocReferenciado nfCTE = dialog.getNf();
				nfCTE.setConhecimentoTransporte(viewModel.getDocumentoFiscal().getCte());
				viewModel.getDocumentoFiscal().getCte().addNota(nfCTE);
				
				atualizarTabelaNotaFiscal();
			
				initDataBinding();
			}
		} catch (Exception e) {
			log.info(e);
			e.printStackTrace();
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o dialog", e.toString(), ExceptionHelper.getStackTrace(e));
		}
	}
	
	/**
	 * Removes the selected note through the cte, refreshes the table and rebinds. If nothing is
	 * selected, only a message is shown.
	 */
	protected void removerNotaCTE() {
		NFConhecimentoTransporteDocReferenciado nota = (NFConhecimentoTransporteDocReferenciado) SelectionHelper.getObject((IStructuredSelection) tvNotaCTE.getSelection());
		
		if (nota == null) {
			MessageHelper.openInformation("Nenhuma nota selecionada");
			return;
		}
		
		viewModel.getDocumentoFiscal().getCte().removerNota(nota);
		tvNotaCTE.refresh();
		initDataBinding();
	}

	/**
	 * Sums getValorTotalProduto over the given items, shows the result in the items total field
	 * and stores it as the document's valorTotalProdutos. Each item needs a product total here,
	 * since it is added directly. Example: items of 10,00 and 5,50 give 15,50.
	 */
	public void atualizarTotalizador(List<ItemDocumentoFiscal> itens) {
		BigDecimal vlTotal = BigDecimal.ZERO;
		
		for (ItemDocumentoFiscal item : itens) {
			vlTotal = vlTotal.add(item.getValorTotalProduto());
		}
		
		txtVlTotalItens.setText(formatarBigDecimal(vlTotal));
		viewModel.getDocumentoFiscal().setValorTotalProdutos(vlTotal);
	}
	
	/**
	 * Lists every carrier in a selection dialog labelled "trade name - CNPJ". Returns the first
	 * selected carrier on OK, null otherwise.
	 */
	public Transportador abrirSelecaoTransportador() {
		List<Transportador> clientes = new TransportadorService().findAll();

		ElementListSelectionDialog element = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider() {
		@Override
		public String getText(Object element) {
		    Transportador clifor = (Transportador) element;
		    return clifor.getNomeFantasia() + " - " + clifor.getCnpj();
		}
		});
		element.setElements(clientes.toArray());
		element.setMessage("Selecione um transportador");
		element.setTitle("Transportadoras");
		
		return element.open() == ElementListSelectionDialog.OK ? (Transportador) element.getFirstResult() : null;

	}	
	
	/**
	 * Somatorio dos tributos dos itens para os totalizadores do documento.
	 */
	private void atualizarTotalTributos() {
		
		// One accumulator per document total, each starting at zero so a document with no items
		// gets zeros everywhere.
		BigDecimal valorICMS = BigDecimal.ZERO;
		BigDecimal valorBCICMS = BigDecimal.ZERO;
		BigDecimal valorIPI = BigDecimal.ZERO;
		BigDecimal valorPIS = BigDecimal.ZERO;
		BigDecimal valorCOFINS = BigDecimal.ZERO;
		BigDecimal valorICMSST = BigDecimal.ZERO;
		BigDecimal valorBCICMSST = BigDecimal.ZERO;
		BigDecimal fcpUFDest = BigDecimal.ZERO;
		BigDecimal icmsUFDest = BigDecimal.ZERO;
		BigDecimal icmsUFReme = BigDecimal.ZERO;
		BigDecimal frete = BigDecimal.ZERO;
		BigDecimal seguro = BigDecimal.ZERO;
		BigDecimal outrasDespesas = BigDecimal.ZERO;
		BigDecimal desconto = BigDecimal.ZERO;
				
		// A null tax or value on an item is skipped rather than treated as an error. Example: ICMS
		// 10,00 on one item and null on another sums to 10,00.
		for (ItemDocumentoFiscal item : viewModel.getDocumentoFiscal().getItensDocumento()) {
			
			if (item.getValorIcms() != null) {
				valorICMS = valorICMS.add(item.getValorIcms());
			}
			
			if (item.getValorBCIcms() != null) {
				valorBCICMS = valorBCICMS.add(item.getValorBCIcms());
			}
			
			if (item.getValorIpi() != null) {
				valorIPI = valorIPI.add(item.getValorIpi());
			}
			
			if (item.getValorPis() != null) {
				valorPIS = valorPIS.add(item.getValorPis());
			}
			
			if (item.getValorCofins() != null) {
				valorCOFINS = valorCOFINS.add(item.getValorCofins());
			}
			
			if (item.getValorIcmsST() != null) {
				valorICMSST = valorICMSST.add(item.getValorIcmsST());
			}
			
			if (item.getValorBCIcmsST() != null) {
				valorBCICMSST = valorBCICMSST.add(item.getValorBCIcmsST());
			}
			
			if (item.getValorFcpUfDest() != null) {
				fcpUFDest = fcpUFDest.add(item.getValorFcpUfDest());
			}
			
			if (item.getValorIcmsUfDest() != null) {
				icmsUFDest = icmsUFDest.add(item.getValorIcmsUfDest());
			}
			
			if (item.getValorIcmsUfRemet() != null) {
				icmsUFReme = icmsUFReme.add(item.getValorIcmsUfRemet());
			}
			
			if (item.getValorSeguro() != null) {
				seguro = seguro.add(item.getValorSeguro());
			}
			
			if (item.getValorFrete() != null) {
				frete = frete.add(item.getValorFrete());
			}
			
			if (item.getValorOutrasDespesas() != null) {
				outrasDespesas = outrasDespesas.add(item.getValorOutrasDespesas());
			}
			
			// Other expenses collect both valorOutrasDespesas and outroValor from each item.
			if (item.getOutroValor() != null) {
				outrasDespesas = outrasDespesas.add(item.getOutroValor());
			}
			
			if (item.getValorDesconto() != null) {
				desconto = desconto.add(item.getValorDesconto());
			}
		}
		
		 // The sums overwrite the document's totals, so values typed into the totals tab are
		 // replaced each time this runs.
		 viewModel.getDocumentoFiscal().setValorIcms(valorICMS);
		 viewModel.getDocumentoFiscal().setBaseCalcIcms(valorBCICMS);
		 viewModel.getDocumentoFiscal().setValorTotalIpi(valorIPI);
		 viewModel.getDocumentoFiscal().setValorTotalPis(valorPIS);
		 viewModel.getDocumentoFiscal().setValorTotalCofins(valorCOFINS);
		 viewModel.getDocumentoFiscal().setValorICMSST(valorICMSST);
		 viewModel.getDocumentoFiscal().setBaseCalcIcmsSt(valorBCICMSST);
		 viewModel.getDocumentoFiscal().setValorFundoCombatePobrezaDaUFDestino(fcpUFDest);
		 viewModel.getDocumentoFiscal().setValorIcmsUFDestino(icmsUFDest);
		 viewModel.getDocumentoFiscal().setValorIcmsUFRemetente(icmsUFReme);
		 viewModel.getDocumentoFiscal().setValorTotalSeguro(seguro);
		 viewModel.getDocumentoFiscal().setValorTotalFrete(frete);
		 viewModel.getDocumentoFiscal().setValorTotalOutrasDespesas(outrasDespesas);		 
		 viewModel.getDocumentoFiscal().setValorTotalDescontos(desconto);
		 
		 // The view model recalculates derived totals from these sums. The rebind then pushes all
		 // of them to the fields, since the POJO bindings do not see model changes on their own.
		 viewModel.calcularTotalizadoresDocumentoFiscal();
		 updateDataBind();
	}
	
	// Total do documento de fornecimento/consumo (energia) a partir dos valores informados
	private void calcularValorEnergia() {
		
		// Works on the document's FornecimentoConsumo, which the species switch creates. Each of
		// its four values must be set, since they are added to zero directly.
		FornecimentoConsumo f = viewModel.getDocumentoFiscal().getFornecimentoConsumo();
		BigDecimal vlTerceiros = BigDecimal.ZERO;
		BigDecimal despesasAcessorias = BigDecimal.ZERO;
		BigDecimal vlFornecimentoConsumo = BigDecimal.ZERO;
		BigDecimal vlNaoTributadoICMS = BigDecimal.ZERO;
		BigDecimal vlTotalDoc = BigDecimal.ZERO;
		
		vlTerceiros = vlTerceiros.add(f.getValorCobradoTerceiros());
		despesasAcessorias = despesasAcessorias.add(f.getValorDespesasAcessorias());
		vlFornecimentoConsumo = vlFornecimentoConsumo.add(f.getValorFornecidoConsumido());
		vlNaoTributadoICMS = vlNaoTributadoICMS.add(f.getValorServicoNaoTributadoIcms());
		
		// The document total is the sum of the four values. Example: 100,00 consumed plus 20,00
		// third-party plus 5,00 accessory plus 3,00 untaxed gives 128,00.
		vlTotalDoc = vlTotalDoc.add(vlTerceiros);
		vlTotalDoc = vlTotalDoc.add(vlFornecimentoConsumo);
		vlTotalDoc = vlTotalDoc.add(despesasAcessorias);
		vlTotalDoc = vlTotalDoc.add(vlNaoTributadoICMS);
		
		f.setValorCobradoTerceiros(vlTerceiros);
		f.setValorDespesasAcessorias(despesasAcessorias);
		f.setValorFornecidoConsumido(vlFornecimentoConsumo);
		f.setValorServicoNaoTributadoIcms(vlNaoTributadoICMS);
		// The consumed value alone also becomes valorTotalProdutos, which the totals tab shows as
		// the items total.
		viewModel.getDocumentoFiscal().setValorTotalDocumento(vlTotalDoc);
		viewModel.getDocumentoFiscal().setValorTotalProdutos(vlFornecimentoConsumo);
		
		updateDataBind();
	}

    /**
     * Returns whether the payment button should be enabled and sets the save button to the
     * opposite state. The document total is compared with the amount paid using compareTo, so
     * 100.0 and 100.00 count as equal.
     */
    private boolean verificarBotao() {
	if(viewModel.getDocumentoFiscal() != null) {
	    // Without a total or an amount paid there is nothing to pay yet: save is on, payment is
	    // off.
	    if(viewModel.getDocumentoFiscal().getValorTotalDocumento() == null || viewModel.getDocumentoFiscal().getValorTotalPago() == null) {
		btnSalvar.setEnabled(true);
		return false;
	    }
	    // Fully paid: save is on, payment is off. Example: total 200,00 and paid 200,00.
	    if(viewModel.getDocumentoFiscal().getValorTotalDocumento().compareTo(viewModel.getDocumentoFiscal().getValorTotalPago()) == 0) {
		btnSalvar.setEnabled(true);
		return false;
	    }
	    // A positive total that differs from the amount paid keeps payment open and blocks saving.
	    // Example: total 200,00, paid 50,00.
	    if(viewModel.getDocumentoFiscal().getValorTotalDocumento().compareTo(BigDecimal.ZERO) > 0) {
		btnSalvar.setEnabled(false);
		return true;
	    }
	}
	// Reached for a total of zero or less that differs from the amount paid, such as total 0,00
	// with 30,00 paid: save is on, payment is off.
	btnSalvar.setEnabled(true);
	return false;
    }

    /**
     * Disposes any existing totals tab and, when a species is set, builds a new one at the end of
     * the folder. Then it relays out and rebinds, because the totals fields are new widget
     * instances.
     */
    private void ativarDesativarTotalizador() {
	if(tbtmTotalizadores != null) {
	    tbtmTotalizadores.dispose();
	}
	if(viewModel.getDocumentoFiscal().getEspecie() != null) {
	    tabItemTotalizador();
	    compositePrincipal.layout(true);
	    initDataBinding();
	}
    }

    /**
     * Disposes all three species tabs. For a nota fiscal, it clears the cte and consumption
     * objects, builds the transport tab, relays out and rebinds.
     */
    private void ativarDesativarTransporteNF() {
	if(tbtmTransporte != null) {
	    tbtmTransporte.dispose();
	}
	if(tbtmEnergiaConsumo != null) {
	    tbtmEnergiaConsumo.dispose();
	}
	if(tbtmCTE != null) {
	    tbtmCTE.dispose();
	}
	if(viewModel.isNotaFiscal()) {
	    viewModel.getDocumentoFiscal().setCte(null);
	    viewModel.getDocumentoFiscal().setFornecimentoConsumo(null);
	    tabItemTransporteNF();
	    compositePrincipal.layout(true);
	    initDataBinding();
	}
    }

    /**
     * Disposes all three species tabs. For a consumption note, it gives the document a new, empty
     * FornecimentoConsumo, clears the cte, builds the energy tab and rebinds. Values entered under
     * an earlier consumption object are dropped with it.
     */
    private void ativarDesativarEnergiaConsumo() {
	if(tbtmEnergiaConsumo != null) {
	    tbtmEnergiaConsumo.dispose();
	}
	if(tbtmCTE != null) {
	    tbtmCTE.dispose();
	}
	if(tbtmTransporte != null) {
	    tbtmTransporte.dispose();
	}
	if(viewModel.isNotaConsumo()) {
	    viewModel.getDocumentoFiscal().setFornecimentoConsumo(new FornecimentoConsumo());
	    viewModel.getDocumentoFiscal().setCte(null);
	    tabItemEnergiaConsumo();
	    compositePrincipal.layout(true);
	    initDataBinding();
	}
    }

    /**
     * Disposes all three species tabs. For a transport document, it gives the document a new,
     * empty cte and clears the consumption object before building the tab, because the tab's
     * handlers and bindings need the cte to exist.
     */
    private void ativarDesativarConhecimentoTransporte() {
	if(tbtmCTE != null) {
	    tbtmCTE.dispose();
	}
	if(tbtmEnergiaConsumo != null) {
	    tbtmEnergiaConsumo.dispose();
	}
	if(tbtmTransporte != null) {
	    tbtmTransporte.dispose();
	}
	if(viewModel.isConhecimentoTransporte()) {
	    viewModel.getDocumentoFiscal().setCte(new ConhecimentoTransporteDocumentoRef());
	    viewModel.getDocumentoFiscal().setFornecimentoConsumo(null);
	    tabItemConhecimentoTransp();
	    compositePrincipal.layout(true);
	    initDataBinding();
	}
    }

    /**
     * Fills the disabled carrier fields from the chosen carrier. The carrier's municipality and
     * its state must be set.
     */
    private void atualizaDadosTransportadora(Transportador transportador) {
	txtRazaoSocialTransport.setText(transportador.getRazaoSocial());
	txtCnpjTransport.setText(transportador.getCnpj());
	String numero = transportador.getNumero();
	txtEnderecoTransport.setText(transportador.getEndereco() + ", " + numero);
	txtCidadeTransport.setText(transportador.getMunicipio().getNome());
	// A missing state registration shows as an empty field.
	txtInscEstadualTransp.setText(transportador.getInscricaoEstadual() != null ? transportador.getInscricaoEstadual() : "");
	txtEstadoTransport.setText(transportador.getMunicipio().getEstado().getNome());
    }

    /**
     * Fills the recipient panel from a client/supplier. A missing registration, number or CEP
     * shows as empty, while address, neighbourhood, municipality and state must be present.
     */
    private void setDestinatario(ClienteFornecedor destinatario) {
	txtRazaoSocialDest.setText(destinatario.getNomeRazao());
	txtCNPJDest.setText(destinatario.getCpfCnpj());
	txtInscEstadualDest.setText(destinatario.getInscricaoEstadual() != null ? destinatario.getInscricaoEstadual() : "");
	final String numero = destinatario.getNumero();
	// Address is shown as "address, number", with an empty number when none is stored.
	txtEnderecoDest.setText(destinatario.getEndereco().concat(", ").concat(numero != null ? numero : ""));
	txtBairroDest.setText(destinatario.getBairro());
	txtCepDest.setText(destinatario.getCep() != null ? destinatario.getCep() : "");
	txtCidadeDest.setText(destinatario.getMunicipio().getNome());
	txtEstadoDest.setText(destinatario.getMunicipio().getEstado().getNome());
    }

    /**
     * Fills the issuer panel with the same rules as the recipient panel. The parameter name is
     * reused from that method.
     */
    private void setEmitente(ClienteFornecedor destinatario) {
	txtRazaoSocialEmitente.setText(destinatario.getNomeRazao());
	txtCNPJEmitente.setText(destinatario.getCpfCnpj());
	txtInsEstadualEmitente.setText(destinatario.getInscricaoEstadual() != null ? destinatario.getInscricaoEstadual() : "");
	final String numero = destinatario.getNumero();
	txtEnderecoEmitente.setText(destinatario.getEndereco().concat(", ").concat(numero != null ? numero : ""));
	txtBairroEmitente.setText(destinatario.getBairro());
	txtCepEmitente.setText(destinatario.getCep() != null ? destinatario.getCep() : "");
	txtCidadeEmitente.setText(destinatario.getMunicipio().getNome());
	txtEstadoEmitente.setText(destinatario.getMunicipio().getEstado().getNome());
    }

    /**
     * Removes the document's carrier and blanks every child of the carrier panel whose class is
     * exactly Text.
     */
    private void limparDadosTransportador() {
	viewModel.getDocumentoFiscal().setTransportador(null);
	Control[] campos = compositeTransportadora.getChildren();
	for(Control control : campos) {
	    if(control.getClass().equals(Text.class)) {
		((Text) control).setText("");
	    }
	}
    }

    /**
     * Same clearing pattern for the issuer: the document's supplier is set to null and the
     * issuer's Text fields are blanked.
     */
    private void limparDadosEmitente() {
	viewModel.getDocumentoFiscal().setFornecedor(null);
	Control[] campos = compositeDadosEmitente.getChildren();
	for(Control control : campos) {
	    if(control.getClass().equals(Text.class)) {
		((Text) control).setText("");
	    }
	}
    }

    /**
     * Same clearing pattern for the recipient, setting the document's cliente to null.
     */
    private void limparDestinatario() {
	viewModel.getDocumentoFiscal().setCliente(null);
	Control[] campos = compositeDadosDestinatario.getChildren();
	for(Control control : campos) {
	    if(control.getClass().equals(Text.class)) {
		((Text) control).setText("");
	    }
	}
    }

    /**
     * CSTs 40, 41, 51 and the simples nacional code lock the four ICMS fields and zero their
     * values. Any other CST unlocks them without changing their values. The cte must have a CST
     * set.
     */
    private void bloqueaCamposICMSCte() {
	if(!viewModel.getDocumentoFiscal().getCte().getCstIcms().equals(CstIcmsCteEnum.ICMS_40)
		&& !viewModel.getDocumentoFiscal().getCte().getCstIcms().equals(CstIcmsCteEnum.ICMS_41)
		&& !viewModel.getDocumentoFiscal().getCte().getCstIcms().equals(CstIcmsCteEnum.ICMS_51)
		&& !viewModel.getDocumentoFiscal().getCte().getCstIcms().equals(CstIcmsCteEnum.ICMS_SIMPLES_NACIONAL)) {
	    txtAliqICMSCTE.setEnabled(true);
	    txtVlICMSCTE.setEnabled(true);
	    txtPercentBC.setEnabled(true);
	    txtBasecalcicmscte.setEnabled(true);
	} else {
	    txtAliqICMSCTE.setEnabled(false);
	    txtVlICMSCTE.setEnabled(false);
	    txtPercentBC.setEnabled(false);
	    txtBasecalcicmscte.setEnabled(false);
	    // The zeros are written to the cte and then rebound so the disabled fields show them.
	    viewModel.getDocumentoFiscal().getCte().setAliquotaIcms(BigDecimal.ZERO);
	    viewModel.getDocumentoFiscal().getCte().setValorIcms(BigDecimal.ZERO);
	    viewModel.getDocumentoFiscal().getCte().setPercRedBcIcms(BigDecimal.ZERO);
	    viewModel.getDocumentoFiscal().getCte().setBaseCalcIcms(BigDecimal.ZERO);
	    updateDataBind();
	}
    }

    /**
     * Does nothing while no tomador type is chosen. OUTROS expands the tomador section and shows a
     * stored tomador with its municipality. Any other type collapses the section but keeps
     * whatever tomador the cte holds.
     */
    private void verificaTomador() {
	if(viewModel.getDocumentoFiscal().getCte().getTipoTomador() != null) {
	    if(viewModel.getDocumentoFiscal().getCte().getTipoTomador().equals(TipoTomadorCteEnum.OUTROS)) {
		sctnTomador.setExpanded(true);
		if(viewModel.getDocumentoFiscal().getCte().getTomador() != null) {
		    txtTomadorCTE.setText(viewModel.getDocumentoFiscal().getCte().getTomador().getFantasiaCpfCnpj() + ", " + viewModel.getDocumentoFiscal().getCte().getTomador().getMunicipio().getMunicipioEstado());
		}
	    } else {
		sctnTomador.setExpanded(false);
	    }
	}
    }

    /**
     * Looks up the typed CFOP code. On a match it stores the CFOP on the document and copies its
     * description into the nature-of-operation field. An empty field or an unknown code shows an
     * error, and for an unknown code focus returns to the field.
     */
    private void setarCFOP() {
	final String cfop = txtCfop.getText();
	if(cfop.isEmpty() || cfop.equals("")) {
	    MessageHelper.openError("Informe o CFOP");
	    return;
	}
	// Only an exact code match from the service is accepted. A field holding only spaces is not
	// treated as empty and goes to the lookup.
	final CFOP cfopBusca = new CFOPService().findByCodigo(cfop);
	if(cfopBusca != null) {
	    viewModel.getDocumentoFiscal().setCfop(cfopBusca);
	    txtNatOp.setText(cfopBusca.getDescricao());
	} else {
	    MessageHelper.openError("CFOP " + cfop + " não encontrado");
	    txtCfop.forceFocus();
	}
    }

    /**
     * Rounds through the money helper first, then formats with the two-decimal pattern, so
     * displayed values always show two decimals.
     */
    private static String formatarBigDecimal(BigDecimal valor) {
	return FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valor));
    }

    /**
     * Opens the payment dialog for the document's total, unless that total is negative. A
     * confirmed payment is added and linked to the document. The amount paid is then recomputed
     * from all payments, for example 120,00 and 80,00 give 200,00.
     */
    public void abrirFormasPagamento() {
	if(viewModel.getDocumentoFiscal().getValorTotalDocumento().compareTo(BigDecimal.ZERO) < 0) {
	    return;
	}
	final FormaPagamentoDFDialog dialog = new FormaPagamentoDFDialog(viewModel.getDocumentoFiscal(), viewModel.getDocumentoFiscal().getValorTotalDocumento());
	if(dialog.open() == IDialogConstants.OK_ID) {
	    if(dialog.getForma() != null) {
		viewModel.getDocumentoFiscal().adicionarPagamento(dialog.getForma());
		dialog.getForma().setDocumentoFiscal(viewModel.getDocumentoFiscal());
		atualizarTabelaPagamento();
		BigDecimal valor = BigDecimal.ZERO;
		for(final FormaPagamentoDocumentoFiscal forma : viewModel.getDocumentoFiscal().getPagamentos()) {
		    valor = valor.add(forma.getValorTotal());
		}
		viewModel.getDocumentoFiscal().setValorTotalPago(valor);
	    }
	}
	// The buttons are re-evaluated only once payments reach the total exactly. verificarBotao then
	// disables payment and enables saving.
	if(viewModel.getDocumentoFiscal().getValorTotalDocumento().compareTo(viewModel.getDocumentoFiscal().getValorTotalPago()) == 0) {
	    btnPagamento.setEnabled(verificarBotao());
	}
    }

    /**
     * Disposing the old context removes its bindings' listeners. Building a new one copies every
     * model value into its widget, which is how recalculated totals reach the form.
     */
    public void updateDataBind() {
	if(bindingContext != null) {
	    bindingContext.dispose();
	}
	bindingContext = initDataBinding();
    }

    /**
     * Maps each payment form to a 16-pixel icon. Credit and debit cards share one image, and
     * OUTROS reuses the cash image. Any other form gets no icon.
     */
    public static Image getImageFormaPagamento(FormaPagamentoDocumentoFiscal forma) {
	if(forma.getFormaPagamento().equals(FormaPagamentoEnum.DINHEIRO)) {
	    return ImageCache.getImage("caixa/cash16.png");
	} else if(forma.getFormaPagamento().equals(FormaPagamentoEnum.CHEQUE)) {
	    return ImageCache.getImage("cheque/cheque16.png");
	} else if(forma.getFormaPagamento().equals(FormaPagamentoEnum.CARTAOCREDITO)) {
	    return ImageCache.getImage("financeiro/maquinaCard16.png");
	} else if(forma.getFormaPagamento().equals(FormaPagamentoEnum.CARTAODEBITO)) {
	    return ImageCache.getImage("financeiro/maquinaCard16.png");
	} else if(forma.getFormaPagamento().equals(FormaPagamentoEnum.VALE)) {
	    return ImageCache.getImage("vale/valePresente16.png");
	} else if(forma.getFormaPagamento().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
	    return ImageCache.getImage("financeiro/person_credit16.png");
	} else if(forma.getFormaPagamento().equals(FormaPagamentoEnum.OUTROS)) {
	    return ImageCache.getImage("caixa/cash16.png");
	}
	return null;
    }

	/*
 * Editor for a fiscal document. initDataBinding() wires the form's combos and text fields
 * to the fiscal document held by the view model, with conversions for dates and money values.
 */
	

	
	
	protected DataBindingContext initDataBinding() {
		// A new context is stored in the field and returned. Each bindValue below first copies the
		// model value into the widget, which is why the rebind calls elsewhere refresh the screen.
		bindingContext  = new DataBindingContext();
		// Combo viewers bind their single selection to enum or string properties. The bindings up
		// to the totals block exist for every species and are made on every call.
		IObservableValue<Object> observeTextComboEspecieObserveWidget = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvTipoDoc);
		IObservableValue<Object> especieviewModelgetDocumentoFiscalObserveValue = PojoProperties.value("especie").observe(viewModel.getDocumentoFiscal());
		bindingContext.bindValue(observeTextComboEspecieObserveWidget, especieviewModelgetDocumentoFiscalObserveValue, null, null);
		IObservableValue<Object> observeTextcvConsumidorFinalObserveWidget = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvConsumidorFinal);
		IObservableValue<Object> cvConsumidorFinalgetDocumentoFiscalObserveValue = PojoProperties.value("consumidorFinal").observe(viewModel.getDocumentoFiscal());
		bindingContext.bindValue(observeTextcvConsumidorFinalObserveWidget, cvConsumidorFinalgetDocumentoFiscalObserveValue, null, null);
		IObservableValue<String> observeTextTxtNumeroObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtNumeroDoc);
		IObservableValue<Object> numeroDocGetDocumentoFiscalObserveValue = PojoProperties.value("numero").observe(viewModel.getDocumentoFiscal());
		bindingContext.bindValue(observeTextTxtNumeroObserveWidget, numeroDocGetDocumentoFiscalObserveValue, null, null);
		IObservableValue<String> observeTextTxtDataEmissaoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtDataEmissao);
		IObservableValue<Object> dataEmissaoviewModelgetDocumentoFiscalObserveValue = PojoProperties.value("dataEmissaoDocumento").observe(viewModel.getDocumentoFiscal());
		// Both date fields use the helper's string-to-date and date-to-string strategies with the
		// same pattern, so stored dates round-trip through the text.
		bindingContext.bindValue(observeTextTxtDataEmissaoObserveWidget, dataEmissaoviewModelgetDocumentoFiscalObserveValue, DataBindHelper.stringToDateConverter("dd/MM/yyyy HH:mm:ss"), DataBindHelper.dateToStringConverter("dd/MM/yyyy HH:mm:ss"));
		IObservableValue<String> observeTextTxtChaveDeAcessoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtChaveAcesso);
		IObservableValue<Object> chaveAcessoViewModelGetDocumentoFiscalObserveValue = PojoProperties.value("chaveAcesso").observe(viewModel.getDocumentoFiscal());
		bindingContext.bindValue(observeTextTxtChaveDeAcessoObserveWidget, chaveAcessoViewModelGetDocumentoFiscalObserveValue, null, null);
		IObservableValue<String> observeTextTxtSeriebserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtSerie);
		IObservableValue<Object> serieViewModelGetDocumentoFiscalObserveValue = PojoProperties.value("serie").observe(viewModel.getDocumentoFiscal());
		bindingContext.bindValue(observeTextTxtSeriebserveWidget, serieViewModelGetDocumentoFiscalObserveValue, null, null);
		IObservableValue<String> observeTextTxtDataEntradaObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtDataEntrada);
		IObservableValue<Object> dataEntradaviewModelgetDocumentoFiscalObserveValue = PojoProperties.value("dataEntrada").observe(viewModel.getDocumentoFiscal());
		bindingContext.bindValue(observeTextTxtDataEntradaObserveWidget,
				dataEntradaviewModelgetDocumentoFiscalObserveValue,
				DataBindHelper.stringToDateConverter("dd/MM/yyyy HH:mm:ss"),
				DataBindHelper.dateToStringConverter("dd/MM/yyyy HH:mm:ss"));
		// Observed with SWT.NONE, the text observable fires on no event, so typing does not write
		// back through this binding. setarCFOP assigns the CFOP object on focus loss instead.
		IObservableValue<String> observeTextTxtCfopObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.NONE).observe(txtCfop);
		// Observes the code of the CFOP object the document holds now. A different CFOP needs a
		// new binding, which the CFOP focus listener makes.
		IObservableValue<Object> cfopGetViewModelgetCteObserveValue = PojoProperties.value("codigo").observe(viewModel.getDocumentoFiscal().getCfop());
		bindingContext.bindValue(observeTextTxtCfopObserveWidget, cfopGetViewModelgetCteObserveValue, null, null);
		IObservableValue<String> observeTextTxtNatOpObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtNatOp);
		IObservableValue<Object> natOpGetViewModelgetCteObserveValue = PojoProperties.value("naturezaOperacao").observe(viewModel.getDocumentoFiscal());
		bindingContext.bindValue(observeTextTxtNatOpObserveWidget, natOpGetViewModelgetCteObserveValue, null, null);
		IObservableValue<String> observeTextTxtDadosAdcObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtDadosAdicionais);
		IObservableValue<Object> txtDadosAdcGetDocumentoFiscalObserveValue = PojoProperties.value("infAdicionais").observe(viewModel.getDocumentoFiscal());
		bindingContext.bindValue(observeTextTxtDadosAdcObserveWidget, txtDadosAdcGetDocumentoFiscalObserveValue, null, null);
		
			// The totals fields exist only after tabItemTotalizador, so whether the tab item
			// exists decides whether they are bound.
			if(tbtmTotalizadores!=null){
				IObservableValue<String>  observeTextTxtVlTotalItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtTotalBaseCalcICMS);
				IObservableValue<Object>  txtVlTotalGetDocumentoFiscalObserveValue = PojoProperties.value("baseCalcIcms").observe(viewModel.getDocumentoFiscal());
				// Each money field uses the helper's string-to-BigDecimal strategy toward the
				// model and its money-string strategy toward the widget. The two numeric arguments
				// are passed to that helper unchanged.
				bindingContext.bindValue(observeTextTxtVlTotalItensObserveWidget, txtVlTotalGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTextTxtICMSUFDestItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalICMSInterestadualparaUFDest);
				IObservableValue<Object>  txtICMSUFDestGetDocumentoFiscalObserveValue = PojoProperties.value("valorIcmsUFDestino").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTextTxtICMSUFDestItensObserveWidget, txtICMSUFDestGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTextTxtBCICMSSTItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtTotalBaseCalcICMSST);
				IObservableValue<Object>  txtBCICMSSTGetDocumentoFiscalObserveValue = PojoProperties.value("baseCalcIcmsSt").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTextTxtBCICMSSTItensObserveWidget, txtBCICMSSTGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTextTxtTotalFCPUFDestItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalFCPUFDest);
				IObservableValue<Object>  txtTotalFCPUFDestGetDocumentoFiscalObserveValue = PojoProperties.value("valorFundoCombatePobrezaDaUFDestino").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTextTxtTotalFCPUFDestItensObserveWidget, txtTotalFCPUFDestGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTextTxtTotalICMSItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalICMS);
				IObservableValue<Object>  txtTotalICMSGetDocumentoFiscalObserveValue = PojoProperties.value("valorIcms").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTextTxtTotalICMSItensObserveWidget, txtTotalICMSGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTexttxtVlTotalICMSInteresUFRementItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalICMSInteresUFRement);
				IObservableValue<Object>  txtVlTotalICMSInteresUFRementGetDocumentoFiscalObserveValue = PojoProperties.value("valorIcmsUFRemetente").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTexttxtVlTotalICMSInteresUFRementItensObserveWidget, txtVlTotalICMSInteresUFRementGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTexttxtVlTotalICMSSTItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalICMSST);
				IObservableValue<Object>  txtVlTotalICMSSTGetDocumentoFiscalObserveValue = PojoProperties.value("valorICMSST").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTexttxtVlTotalICMSSTItensObserveWidget, txtVlTotalICMSSTGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTexttxtVlTotalIPIItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalIPI);
				IObservableValue<Object>  txtVlTotalIPIGetDocumentoFiscalObserveValue = PojoProperties.value("valorTotalIpi").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTexttxtVlTotalIPIItensObserveWidget, txtVlTotalIPIGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTexttxtVlTotalPISItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalPIS);
				IObservableValue<Object>  txtVlTotalPISGetDocumentoFiscalObserveValue = PojoProperties.value("valorTotalPis").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTexttxtVlTotalPISItensObserveWidget, txtVlTotalPISGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTexttxtVlTotalCOFINSItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalCOFINS);
				IObservableValue<Object>  txtVlTotalCOFINSGetDocumentoFiscalObserveValue = PojoProperties.value("valorTotalCofins").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTexttxtVlTotalCOFINSItensObserveWidget, txtVlTotalCOFINSGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTexttxtVlTotalFreteItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalFrete);
				IObservableValue<Object>  txtVlTotalFreteGetDocumentoFiscalObserveValue = PojoProperties.value("valorTotalFrete").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTexttxtVlTotalFreteItensObserveWidget, txtVlTotalFreteGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTexttxtDescontoItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtDesconto);
				IObservableValue<Object>  txtDescontoGetDocumentoFiscalObserveValue = PojoProperties.value("valorTotalDescontos").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTexttxtDescontoItensObserveWidget, txtDescontoGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTexttxtVlTotalSeguroItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalSeguro);
				IObservableValue<Object>  txtVlTotalSeguroGetDocumentoFiscalObserveValue = PojoProperties.value("valorTotalSeguro").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTexttxtVlTotalSeguroItensObserveWidget, txtVlTotalSeguroGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTexttxtVlTotalOutrasDepItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalOutrasDep);
				IObservableValue<Object>  txtVlTotalOutrasDepGetDocumentoFiscalObserveValue = PojoProperties.value("valorTotalOutrasDespesas").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTexttxtVlTotalOutrasDepItensObserveWidget, txtVlTotalOutrasDepGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTexttxtVlTotalItensDocItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalItensDoc);
				IObservableValue<Object>  txtVlTotalItensDocDepGetDocumentoFiscalObserveValue = PojoProperties.value("valorTotalProdutos").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTexttxtVlTotalItensDocItensObserveWidget, txtVlTotalItensDocDepGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
				IObservableValue<String>  observeTexttxtVlTotalDocItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlTotalDoc);
				IObservableValue<Object>  txtVlTotalDocDepGetDocumentoFiscalObserveValue = PojoProperties.value("valorTotalDocumento").observe(viewModel.getDocumentoFiscal());
				bindingContext.bindValue(observeTexttxtVlTotalDocItensObserveWidget, txtVlTotalDocDepGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
			}	
		// The transport tab's widgets exist only for notas fiscais, so these bindings are limited
		// to that species.
		if (viewModel.isNotaFiscal()) {
			IObservableValue<Object> observeTextcvTipoFreteObserveWidget = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvTipoFrete);
			IObservableValue<Object> cvTipoFreteviewModelgetDocumentoFiscalObserveValue = PojoProperties.value("formaFrete").observe(viewModel.getDocumentoFiscal());
			bindingContext.bindValue(observeTextcvTipoFreteObserveWidget, cvTipoFreteviewModelgetDocumentoFiscalObserveValue, null, null);
			
			IObservableValue<String>  observeTexttxtQuantidadeItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtQuantidade);
			IObservableValue<Object>  txtQuantidadeGetDocumentoFiscalObserveValue = PojoProperties.value("quantidadeTransportada").observe(viewModel.getDocumentoFiscal());
			bindingContext.bindValue(observeTexttxtQuantidadeItensObserveWidget, txtQuantidadeGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
			// Binds the combo's text, not its selection, because the document stores the unit's
			// display string. salvarRegistro copies the same text before saving.
			IObservableValue<String> observeTextcvEspecieVolumeObserveWidget = (IObservableValue<String>) WidgetProperties.text().observe(cvEspecieVolume.getCombo());
			IObservableValue<Object> cvEspecieVolumeviewModelgetDocumentoFiscalObserveValue = PojoProperties.value("especieVolume").observe(viewModel.getDocumentoFiscal());
			bindingContext.bindValue(observeTextcvEspecieVolumeObserveWidget, cvEspecieVolumeviewModelgetDocumentoFiscalObserveValue, null, null);
			IObservableValue<String>  observeTexttxtPesoBrutoItensObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtPesoBruto);
			IObservableValue<Object>  txtPesoBrutoGetDocumentoFiscalObserveValue = PojoProperties.value("pesoBruto").observe(viewModel.getDocumentoFiscal());
			bindingContext.bindValue(observeTexttxtPesoBrutoItensObserveWidget, txtPesoBrutoGetDocumentoFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
			IObservableValue<String>  observeTexttxtNumeracaoObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtNumeracao);
			IObservableValue<Object>  txtNumeracaoGetViewModelgetCteObserveValue = PojoProperties.value("numeracaoVolumes").observe(viewModel.getDocumentoFiscal());
			bindingContext.bindValue(observeTexttxtNumeracaoObserveWidget, txtNumeracaoGetViewModelgetCteObserveValue, null, null);
			IObservableValue<String>  observeTexttxtPesoLiqObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtPesoLiq);
			IObservableValue<Object>  txtPesoLiqGetViewModelgetCteObserveValue = PojoProperties.value("pesoLiq").observe(viewModel.getDocumentoFiscal());
			bindingContext.bindValue(observeTexttxtPesoLiqObserveWidget, txtPesoLiqGetViewModelgetCteObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
			IObservableValue<String>  observeTexttxtMarcaObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtMarca);
			IObservableValue<Object>  txtMarcaGetViewModelgetCteObserveValue = PojoProperties.value("marcaVolumes").observe(viewModel.getDocumentoFiscal());
			bindingContext.bindValue(observeTexttxtMarcaObserveWidget, txtMarcaGetViewModelgetCteObserveValue, null, null);
		}
		// Observes the cte object present now. Replacing the cte, as the species switch does,
		// needs a new binding, which that switch makes at once.
		if (viewModel.isConhecimentoTransporte()) {
			
			IObservableValue<Object>  observeTextCvTomadorCTEObserveWidget = (IObservableValue<Object> ) ViewerProperties.singleSelection().observe(cvTomadorCTE);
			IObservableValue<Object>  cvTomadorviewModelgetDocumentoFiscalObserveValue = PojoProperties.value("tipoTomador").observe(viewModel.getDocumentoFiscal().
					getCte());
			bindingContext.bindValue(observeTextCvTomadorCTEObserveWidget, cvTomadorviewModelgetDocumentoFiscalObserveValue, null, null);
			IObservableValue<String>  observeTextTxtMunicipioTermiObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtMunicipioTermino);
			// Nested paths read the municipality's name-and-state text through the cte. The
			// autocomplete listeners, not this binding, set the municipality objects.
			IObservableValue<Object>  municipioTerGetViewModelgetCteObserveValue = PojoProperties.value("municipioTermino.municipioSiglaEstado").observe(viewModel.getDocumentoFiscal().getCte());
			bindingContext.bindValue(observeTextTxtMunicipioTermiObserveWidget, municipioTerGetViewModelgetCteObserveValue, null, null);
			IObservableValue<String>  observeTexttxtMunicipioInicioObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtMunicipioInicio);
			IObservableValue<Object>  txtMunicipioInicioGetViewModelgetCteObserveValue = PojoProperties.value("municipioCarga.municipioSiglaEstado").observe(viewModel.getDocumentoFiscal().getCte());
			bindingContext.bindValue(observeTexttxtMunicipioInicioObserveWidget, txtMunicipioInicioGetViewModelgetCteObserveValue, null, null);
			IObservableValue<Object>  observeTextcvTipoCTEObserveWidget = (IObservableValue<Object> ) ViewerProperties.singleSelection().observe(cvTipoCTE);
			IObservableValue<Object>  cvTipoCTEviewModelgetDocumentoFiscalObserveValue = PojoProperties.value("tipo").observe(viewModel.getDocumentoFiscal().getCte());
			bindingContext.bindValue(observeTextcvTipoCTEObserveWidget, cvTipoCTEviewModelgetDocumentoFiscalObserveValue, null, null);
			IObservableValue<String>  observeTexttxtRemetenteCTEObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtRemetenteCTE);
			// Shows the sender's fantasia/CPF/CNPJ through a nested path, the same text the add
			// button writes into the field.
			IObservableValue<Object>  txtRemetenteCTEGetViewModelgetCteObserveValue = PojoProperties.value("remetente.fantasiaCpfCnpj").observe(viewModel.getDocumentoFiscal().getCte());
			bindingContext.bindValue(observeTexttxtRemetenteCTEObserveWidget, txtRemetenteCTEGetViewModelgetCteObserveValue, null, null);
			IObservableValue<Object>  observeTextcvCSTICMSCTEObserveWidget = (IObservableValue<Object> ) ViewerProperties.singleSelection().observe(cvCSTICMS);
			IObservableValue<Object>  cvCSTICMSviewModelgetDocumentoFiscalObserveValue = PojoProperties.value("cstIcms").observe(viewModel.getDocumentoFiscal().getCte());
			bindingContext.bindValue(observeTextcvCSTICMSCTEObserveWidget, cvCSTICMSviewModelgetDocumentoFiscalObserveValue, null, null);
			IObservableValue<String>  observeTexttxtBasecalcicmscteObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtBasecalcicmscte);
			IObservableValue<Object>  txtBasecalcicmscteGetViewModelgetCteObserveValue = PojoProperties.value("baseCalcIcms").observe(viewModel.getDocumentoFiscal().getCte());
			bindingContext.bindValue(observeTexttxtBasecalcicmscteObserveWidget, txtBasecalcicmscteGetViewModelgetCteObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
			IObservableValue<String>  observeTexttxtPercentBCObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtPercentBC);
			IObservableValue<Object>  txtPercentBCGetViewModelgetCteObserveValue = PojoProperties.value("percRedBcIcms").observe(viewModel.getDocumentoFiscal().getCte());
			bindingContext.bindValue(observeTexttxtPercentBCObserveWidget, txtPercentBCGetViewModelgetCteObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
			IObservableValue<String>  observeTexttxtVlICMSCTEObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlICMSCTE);
			IObservableValue<Object>  txtVlICMSCTEGetViewModelgetCteObserveValue = PojoProperties.value("valorIcms").observe(viewModel.getDocumentoFiscal().getCte());
			bindingContext.bindValue(observeTexttxtVlICMSCTEObserveWidget, txtVlICMSCTEGetViewModelgetCteObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
			IObservableValue<String>  observeTexttxtAliqICMSCTEObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtAliqICMSCTE);
			IObservableValue<Object>  txtAliqICMSCTEGetViewModelgetCteObserveValue = PojoProperties.value("aliquotaIcms").observe(viewModel.getDocumentoFiscal().getCte());
			bindingContext.bindValue(observeTexttxtAliqICMSCTEObserveWidget, txtAliqICMSCTEGetViewModelgetCteObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
		}
		
		// Consumption bindings observe the document's FornecimentoConsumo object, which
		// ativarDesativarEnergiaConsumo creates before rebinding.
		if (viewModel.isNotaConsumo()) {
			IObservableValue<String>  observeTexttxtVlFornecidoConsumoServicoObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlFornecidoConsumoServico);
			IObservableValue<Object>  txtVlFornecidoConsumoServicoGetViewModelgetCteObserveValue = PojoProperties.value("valorFornecidoConsumido").observe(viewModel.getDocumentoFiscal().getFornecimentoConsumo());
			bindingContext.bindValue(observeTexttxtVlFornecidoConsumoServicoObserveWidget, txtVlFornecidoConsumoServicoGetViewModelgetCteObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
			IObservableValue<String>  observeTexttxtVlSobreTerceirosObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlSobreTerceiros);
			IObservableValue<Object>  txtVlSobreTerceirosGetViewModelgetCteObserveValue = PojoProperties.value("valorCobradoTerceiros").observe(viewModel.getDocumentoFiscal().getFornecimentoConsumo());
			bindingContext.bindValue(observeTexttxtVlSobreTerceirosObserveWidget, txtVlSobreTerceirosGetViewModelgetCteObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
			IObservableValue<String>  observeTexttxtVlDespesasAcessoriasEnerObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlDespesasAcessoriasEner);
			IObservableValue<Object>  txtVlDespesasAcessoriasEnerGetViewModelgetCteObserveValue = PojoProperties.value("valorDespesasAcessorias").observe(viewModel.getDocumentoFiscal().getFornecimentoConsumo());
			bindingContext.bindValue(observeTexttxtVlDespesasAcessoriasEnerObserveWidget, txtVlDespesasAcessoriasEnerGetViewModelgetCteObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
			IObservableValue<String>  observeTexttxtVlNTribICMSObserveWidget = (IObservableValue<String> ) WidgetProperties.text(SWT.Modify).observe(txtVlNTribICMS);
			IObservableValue<Object>  txtVlNTribICMSGetViewModelgetCteObserveValue = PojoProperties.value("valorServicoNaoTributadoIcms").observe(viewModel.getDocumentoFiscal().getFornecimentoConsumo());
			bindingContext.bindValue(observeTexttxtVlNTribICMSObserveWidget, txtVlNTribICMSGetViewModelgetCteObserveValue, DataBindHelper.stringToBigDecimalConverter(),  DataBindHelper.bigDecimalToMoneyStringConverter(14, 2));
			IObservableValue<Object> observeTextcvClasseDeConsumoObserveWidget = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvClasseDeConsumo);
			IObservableValue<Object> cvClasseDeConsumoviewModelgetDocumentoFiscalObserveValue = PojoProperties.value("classeConsumo").observe(viewModel.getDocumentoFiscal().getFornecimentoConsumo());
			bindingContext.bindValue(observeTextcvClasseDeConsumoObserveWidget, cvClasseDeConsumoviewModelgetDocumentoFiscalObserveValue, null, null);
			IObservableValue<Object>  observeTextcvTipoLigacaoObserveWidget = (IObservableValue<Object> ) ViewerProperties.singleSelection().observe(cvTipoLigacao);
			IObservableValue<Object>  cvTipoLigacaoviewModelgetDocumentoFiscalObserveValue = PojoProperties.value("tipoLigacao").observe(viewModel.getDocumentoFiscal().getFornecimentoConsumo());
			bindingContext.bindValue(observeTextcvTipoLigacaoObserveWidget, cvTipoLigacaoviewModelgetDocumentoFiscalObserveValue, null, null);
			IObservableValue<Object> observeTextcvGrupoTensaoObserveWidget = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvGrupoTensao);
			IObservableValue<Object> cvGrupoTensaoviewModelgetDocumentoFiscalObserveValue = PojoProperties.value("grupoTensao").observe(viewModel.getDocumentoFiscal().getFornecimentoConsumo());
			bindingContext.bindValue(observeTextcvGrupoTensaoObserveWidget, cvGrupoTensaoviewModelgetDocumentoFiscalObserveValue, null, null);
			IObservableValue<Object> observeTextcvTipoAssinanteObserveWidget = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvTipoAssinante);
			IObservableValue<Object> cvTipoAssinanteviewModelgetDocumentoFiscalObserveValue = PojoProperties.value("tipoAssinante").observe(viewModel.getDocumentoFiscal().getFornecimentoConsumo());
			bindingContext.bindValue(observeTextcvTipoAssinanteObserveWidget, cvTipoAssinanteviewModelgetDocumentoFiscalObserveValue, null, null);
		}
		// The same context is kept in the field, so updateDataBind can dispose it before the next
		// rebuild.
		return bindingContext ;
	}
	
}
